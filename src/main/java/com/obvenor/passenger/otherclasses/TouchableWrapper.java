package com.obvenor.passenger.otherclasses;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view to learn when the user lets go of the map; at the end of each touch
 * (ACTION_UP) it tells the hosting activity, if that activity implements
 * UpdateMapAfterUserInterection. The touch itself still goes to the map.
 */
public class TouchableWrapper extends FrameLayout {

	private UpdateMapAfterUserInterection updateMapAfterUserInterection;

	public TouchableWrapper(Context context) {
		super(context);
		if (context instanceof UpdateMapAfterUserInterection) {
			updateMapAfterUserInterection = (UpdateMapAfterUserInterection) context;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && updateMapAfterUserInterection != null) {
			updateMapAfterUserInterection.onUpdateMapAfterUserInterection();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Implemented by the activity hosting the map.
	 */
	public interface UpdateMapAfterUserInterection {
		public void onUpdateMapAfterUserInterection();
	}
}
