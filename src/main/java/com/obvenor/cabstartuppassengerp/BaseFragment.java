/*
 * Fragment counterpart of BaseActivity: it caches the toolbar, title and back views from the
 * fragment's own view in onViewCreated. setToolbar, setTitle and setEnableHomeButton therefore
 * work only after that callback and when the layout has those ids. The back view and the home menu
 * item both call the host activity's onBackPressed, and getRestAdapter reads the shared adapter
 * from the application.
 */
package com.obvenor.cabstartuppassengerp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.utills.MyApplication;

import retrofit.RestAdapter;

public class BaseFragment extends Fragment {
    private Toolbar actionBar;
    private TextView title;
    private ImageView back;

    /**
     * Lookups run on each view creation, so the cached views follow the fragment's current view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBar = (Toolbar) view.findViewById(R.id.tool_bar);
        title = (TextView) view.findViewById(R.id.action_bar_tv);
        back = (ImageView) view.findViewById(R.id.back);
    }

    /**
     * Assumes the host activity is an AppCompatActivity.
     */
    public void setToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar
                (actionBar);
    }

    public Toolbar getToolBar() {
        return actionBar;
    }

    protected void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    protected RestAdapter getRestAdapter() {
        // Casts the application context to MyApplication, so the fragment must be attached to an
        // activity.
        return ((MyApplication) getActivity().getApplicationContext()).getRestAdapter();
    }

    /**
     * Shows or hides the back view; a click calls the host activity's onBackPressed.
     */
    protected void setEnableHomeButton(boolean value) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        if(value)
            back.setVisibility(View.VISIBLE);
        else
            back.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
