/*
 * Shows a title and message passed as "title" and "msg" extras in an action dialog. Its button
 * dismisses the dialog and finishes the activity; when extras are missing, both values stay null
 * and are passed on as they are.
 */
package com.obvenor.cabstartuppassengerp;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.obvenor.utills.Dialogs;

public class AdminNotification extends ActionBarActivity {

    private String msg,title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            msg=getIntent().getExtras().getString("msg");
            title=getIntent().getExtras().getString("title");

        }
        final Dialogs nDialog=new Dialogs(this);
        nDialog.showActionDialog(this, title,msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nDialog!=null&&nDialog.isShowing()){
                    nDialog.dialogDismiss();
                }
                finish();
            }
        });
    }

}
