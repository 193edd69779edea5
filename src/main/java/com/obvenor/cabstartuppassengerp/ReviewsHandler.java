/*
 * Shows one review at a time from a JSON array in an activity's name, comment and rating views,
 * with back and forward arrows stepping through them. currentPosition is the shared index: the
 * arrows move it within 0 to length-1, setReview fills the views from that entry, and
 * checkConditions swaps each arrow's image between a highlighted state and an end state.
 */
package com.obvenor.cabstartuppassengerp;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewsHandler implements View.OnClickListener {
	
	private JSONArray array;
	private TextView name;
	private RatingBar ratingBar;
	private EditText reviewText;
	private int currentPosition = 0;
	private ImageView backWard, forWard;
	
	
	public ReviewsHandler(AppCompatActivity activity, JSONArray array) {
		super();
		this.array = array;
		name = (TextView) activity.findViewById(R.id.tv_name_of_viewer);
		ratingBar = (RatingBar) activity.findViewById(R.id.rt_ecceptance_listitem);
		// Display only: the bar shows the review's rating and the user cannot change it.
		ratingBar.setEnabled(false);
		reviewText = (EditText) activity.findViewById(R.id.review_text);
		backWard = (ImageView) activity.findViewById(R.id.backward);
		forWard = (ImageView) activity.findViewById(R.id.forward);
		
		backWard.setOnClickListener(this);
		forWard.setOnClickListener(this);
		
		// With a null or empty array no review is shown and the arrows keep their layout images.
		if(array != null && array.length() !=0){
			checkConditions();
			setReview(currentPosition);
			System.out.println("reviewHandle called");
		}
		
	}
	
	@Override
	public void onClick(View clickView) {
		
		// Clicks do nothing with fewer than two reviews, since there is nowhere to move.
		if(array != null && array.length() >= 2){

		switch (clickView.getId()) {
		
		case R.id.backward:
			if(currentPosition != 0){
				currentPosition--;
				setReview(currentPosition);

			}
			checkConditions();
			
			break;
		case R.id.forward:
			if(currentPosition != array.length()-1){
				currentPosition++;
				setReview(currentPosition);
			}
			checkConditions();
			break;

		default:
			break;
		}
	}
	}
	
	private void setReview(int currentPosition) {
		try {
			// Reads pass_name, txtb_comments and txtb_stars, with the stars given as a numeric
			// string such as "4.5". A missing key stops at that field, so the later views keep
			// showing the previous review.
			JSONObject json = array.getJSONObject(currentPosition);
			name.setText(json.getString("pass_name"));
			reviewText.setText(json.getString("txtb_comments"));
			ratingBar.setRating(Float.valueOf(json.getString("txtb_stars")));
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void checkConditions(){
		if(array.length() == 0 || currentPosition == -1)
			return;
		else if(currentPosition == 0 && array.length() == 1){
			removeHightLightLeft(); removeHightLightRight();
		}
		else if(currentPosition == 0){
			removeHightLightLeft();
			setHightLightRight();
		}
		else if(currentPosition == array.length()-1){
			setHightLightLeft();
			removeHightLightRight();
		}
		else{
			setHightLightLeft();
			setHightLightRight();
		}
	} 
	
	private void setHightLightRight(){
		forWard.setImageResource(R.drawable.more_right_highted);
	}
	private void setHightLightLeft(){
		backWard.setImageResource(R.drawable.more_left_highted);
	}
	private void removeHightLightRight(){
		forWard.setImageResource(R.drawable.end_right);
	}
	private void removeHightLightLeft(){
		backWard.setImageResource(R.drawable.end_left);
	}
}
