/*
 * Shows a loading dialog reading 正在加载中... when the activity is created, and closes it when the
 * activity is destroyed.
 */
package com.mideto.apptecher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

public class LoadingActivity extends Activity{
    public Context context;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        dialog = new LoadingDialog(this);
        dialog.setLoadingText("正在加载中...").show();
    }

    @Override
    protected void onDestroy() {
        // The dialog is bound to this activity, so it is closed before teardown.
        dialog.close();
        super.onDestroy();
    }
}
