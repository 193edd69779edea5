/*
 * Shared base for activities: it finds the toolbar, title and back views lazily, installs the
 * toolbar as the support action bar and exposes the app-wide RestAdapter. The home menu item and
 * the back view both route to onBackPressed. The lookups depend on the subclass layout having the
 * ids tool_bar, action_bar_tv and back.
 */
package com.obvenor.cabstartuppassengerp;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvenor.utills.MyApplication;

import retrofit.RestAdapter;

public class BaseActivity extends AppCompatActivity {
    private Toolbar actionBar;
    private TextView title;
    private ImageView back;

    /**
     * The toolbar is looked up once and cached; later calls reuse it.
     */
    public void setToolbar() {
        if (actionBar == null) {
            actionBar = (Toolbar) findViewById(R.id.tool_bar);
        }
        setSupportActionBar(actionBar);
    }

    public Toolbar getToolBar() {
        return actionBar;
    }

    protected void setTitle(String titleStr) {
        if (title == null) {
            title = (TextView) findViewById(R.id.action_bar_tv);
        }
        title.setText(titleStr);
    }


    /**
     * Requires setToolbar to have run first, because the back view is searched for inside
     * actionBar.
     */
    protected void showBack(boolean isShow) {
        if (back == null) {
            back = (ImageView) actionBar.findViewById(R.id.back);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (isShow)
            back.setVisibility(View.VISIBLE);
        else back.setVisibility(View.GONE);
    }

    protected RestAdapter getRestAdapter() {
        // Assumes the application class is MyApplication; the cast fails otherwise.
        return ((MyApplication) getApplication()).getRestAdapter();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The action bar's home item is treated like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
