/*
 * Shows the bundled teacher-policy.html asset in a full-size AgentWeb view inside the layout's web
 * container. The page is loaded once in onCreate, with no progress bar, and links that would open
 * other apps are disallowed. PrivateDialog2's consent flow opens this screen from the
 * user-agreement link of its second dialog.
 */
package com.mideto.apptecher.PrivateDialog;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mideto.apptecher.R;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;

public class ProtocolActivity extends AppCompatActivity {

    public AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);

        LinearLayout ll = (LinearLayout) this.findViewById(R.id.web);
        agentWeb = AgentWeb.with(this)//传入Activity or Fragment
                .setAgentWebParent(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件
                .closeIndicator() //关闭进度条
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)//禁止打开其他应用
                .createAgentWeb()
                .ready()
                .go("file:android_asset/teacher-policy.html");

    }
}
