/*
 * Turns five car-type icons found in a view into a single-choice selector. A click resets every
 * icon to its normal drawable, looks up the clicked view's tag in a map of items keyed by string
 * resources, and shows that item's selected drawable. The matched item is then passed to an
 * optional callback. The map is filled when the constructor runs, after the click handlers are
 * attached.
 */
package com.obvenor.cabstartuppassengerp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

public class CarsMenu implements View.OnClickListener {

	public static interface OnClickListener {
		void onClick(Item item);
	}

	public static interface Item {
		String getTag();

		int normalRes();

		int selectRes();
	}

	public static class MenuItem implements Item {

		private String tag;
		private int normalRes;
		private int selectedRes;

		public MenuItem(String tag, int normalRes, int selectedRes) {
			this.tag = tag;
			this.normalRes = normalRes;
			this.selectedRes = selectedRes;
		}

		@Override
		public String getTag() {
			return tag;
		}

		@Override
		public int normalRes() {
			return normalRes;
		}

		@Override
		public int selectRes() {
			return selectedRes;
		}
	}

	/**
	 * Keys are the localized names from string resources, and each key equals its item's tag, so a
	 * view's tag must match one of these strings to be found.
	 */
	private HashMap<String, MenuItem> map = new HashMap<String, MenuItem>();
	private ImageView normalIcon, estateIcon, mpvIcon, miniBusIcon,
			executiveIcon;
	private OnClickListener listener;

	/**
	 * The view must contain all five ids, or findViewById returns null and the following
	 * setOnClickListener call throws. The listener may be null.
	 */
	public CarsMenu(View view, OnClickListener listener) {
		normalIcon = (ImageView) view.findViewById(R.id.normal);
		normalIcon.setOnClickListener(this);
		estateIcon = (ImageView) view.findViewById(R.id.estate);
		estateIcon.setOnClickListener(this);
		mpvIcon = (ImageView) view.findViewById(R.id.mpv);
		mpvIcon.setOnClickListener(this);
		miniBusIcon = (ImageView) view.findViewById(R.id.minibus);
		miniBusIcon.setOnClickListener(this);
		executiveIcon = (ImageView) view.findViewById(R.id.executive);
		executiveIcon.setOnClickListener(this);
		this.listener = listener;
		addItems(view.getContext());
	}

	private void addItems(Context context) {
		map.put(context.getString(R.string.normal), new MenuItem(context
				.getString(R.string.normal), R.drawable.ic_normal,
				R.drawable.ic_normal_selected));
		map.put(context.getString(R.string.estate), new MenuItem(context
				.getString(R.string.estate), R.drawable.ic_estate,
				R.drawable.ic_estate_selected));
		map.put(context.getString(R.string.mpv), new MenuItem(context
				.getString(R.string.mpv), R.drawable.ic_mpv,
				R.drawable.ic_mpv_selected));
		map.put(context.getString(R.string.minibus), new MenuItem(context
				.getString(R.string.minibus), R.drawable.ic_minibus,
				R.drawable.ic_minibus_selected));
		map.put(context.getString(R.string.Executive), new MenuItem(context
				.getString(R.string.Executive),
				R.drawable.ic_exective,
				R.drawable.ic_exective_selected));
	}

	public void resetViews() {
		normalIcon.setImageResource(R.drawable.ic_normal);
		estateIcon.setImageResource(R.drawable.ic_estate);
		mpvIcon.setImageResource(R.drawable.ic_mpv);
		miniBusIcon.setImageResource(R.drawable.ic_minibus);
		executiveIcon.setImageResource(R.drawable.ic_exective);
	}

	@Override
	public void onClick(View v) {
		// Resetting first keeps at most one icon showing its selected drawable.
		resetViews();
		// A tag that matches no key, null included, gives no item, so every icon stays normal and
		// no callback fires.
		String tag = (String) v.getTag();
		MenuItem item = map.get(tag);
		if (item != null) {
			((ImageView) v).setImageResource(item.selectRes());
			if (listener != null) {
				listener.onClick(item);
			}
		}
	}

}
