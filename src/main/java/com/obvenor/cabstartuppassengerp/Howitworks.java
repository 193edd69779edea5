/*
 * Shows the how-it-works screen: the layout's ViewPager is filled by a HowitworksAdapter built
 * from this activity's context.
 */
package com.obvenor.cabstartuppassengerp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.obvenor.passenger.otherclasses.HowitworksAdapter;

public class Howitworks extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.howitworks);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		HowitworksAdapter mAdapter = new HowitworksAdapter(Howitworks.this);
		viewPager.setAdapter(mAdapter);
		
	
	}
	
}
