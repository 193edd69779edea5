/*
 * Feeds a ViewPager four fixed pages from parallel arrays. getCount takes the image array's
 * length, and instantiateItem reads the same position from all three arrays. Each page view is
 * itself the key object returned to the pager, and isViewFromObject and destroyItem rely on that.
 */
package com.obvenor.passenger.otherclasses;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.cabstartuppassengerp.R;

/**
 * The "how it works" pages: each page shows a picture, a title, a short text and its
 * position, inflated from howitworks_page.
 */
public class HowitworksAdapter extends PagerAdapter {

	/**
	 * Index i in IMAGES, TITLES and TEXTS is one page. A page must be added to all three arrays,
	 * or instantiateItem goes out of range.
	 */
	private static final int[] IMAGES = { R.drawable.f, R.drawable.f1, R.drawable.ic_cab_man,
			R.drawable.ic_payment_card };
	private static final String[] TITLES = { "Set your pickup", "Set your drop off",
			"Book a driver", "Ride and pay" };
	private static final String[] TEXTS = {
			"Move the map or tap the pickup bar to choose where the driver collects you.",
			"Tap the drop off bar and choose a saved, nearby or popular place.",
			"Pick a car type, check the distance and fare, then press book. A nearby driver accepts your call.",
			"Follow your driver on the map, enjoy the ride and pay by cash or card at the end." };

	private Context context;
	private LayoutInflater inflater;

	public HowitworksAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = inflater.inflate(R.layout.howitworks_page, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.howitworks_image);
		TextView title = (TextView) page.findViewById(R.id.howitworks_title);
		TextView text = (TextView) page.findViewById(R.id.howitworks_text);
		TextView pageNo = (TextView) page.findViewById(R.id.howitworks_page_no);
		image.setImageResource(IMAGES[position]);
		title.setText(TITLES[position]);
		text.setText(TEXTS[position]);
		// Counting starts from one, so position 0 of 4 shows "1 / 4".
		pageNo.setText((position + 1) + " / " + getCount());
		// The page is added to the container here because inflate was told not to attach it.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
