/*
 * Failure screen with two buttons. One sends the user to the home screen and ends the process; the
 * other opens MainActivity again. Both buttons use this activity as their click listener, and
 * onClick tells them apart by comparing references.
 */
package com.mideto.apptecher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.mideto.apptecher.Model.AppPublicModel;

public class FailureActivity extends AppCompatActivity implements View.OnClickListener {
    public Button backBtn;
    public Button cxBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failure);
        AppPublicModel.initNoticeColumn(this);
        backBtn = findViewById(R.id.back_btn);
        cxBtn = findViewById(R.id.resetsaomiao_btn);
        cxBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (backBtn == v){
            // Starts the home launcher, then System.exit ends the whole app process rather than
            // only this activity.
            Intent launcherIntent=new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_HOME);
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launcherIntent);
            System.exit(0);
        }else if (cxBtn ==v){
            // This activity is not finished here, so it stays beneath the new MainActivity.
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }
}
