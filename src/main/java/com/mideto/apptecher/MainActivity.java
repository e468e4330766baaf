/*
 * Launch screen that picks the next page once from the launch extra "result" and opens it either
 * at once, when the stored IsPrivatePass flag is "yes", or after the user accepts the privacy
 * dialog, which stores that flag so later launches skip the dialog. getNextIntent reads the JSON
 * and chooses face login, RTC meeting, short video or the failure page; the same Intent serves
 * both paths.
 */
package com.mideto.apptecher;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mideto.apptecher.Model.AppPublicModel;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;
import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;
import com.mideto.apptecher.Model.aliRtc.utils.ParserJsonUtils;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.PrivateDialog.PrivateDialog;
import com.mideto.apptecher.PrivateDialog.ProtocolActivity;
import com.mideto.apptecher.PrivateDialog.TermActivity;
import com.mideto.apptecher.ShortVideo.ShortVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页：先取得隐私政策同意，再按启动参数 result 打开对应页面
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPublicModel.initNoticeColumn(this);
        // Built before the consent check so the direct path and the dialog's accept button start
        // the same Intent.
        Intent spIt = getNextIntent(getIntent().getStringExtra("result"));
        if ("yes".equals(MmkvTools.getInstance().getAppServerConfigs("IsPrivatePass"))) {
            startActivity(spIt);
            // finish removes the launch screen so Back does not return to it.
            finish();
            return;
        }
        PrivateDialog.getInstace().message("").sure("同意").cancle("不同意").setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
            @Override
            public void sureClick() {
                MmkvTools.getInstance().setAppServerConfigs("IsPrivatePass", "yes");
                startActivity(spIt);
                finish();
            }

            @Override
            public void userClick() {
                startActivity(new Intent(MainActivity.this, ProtocolActivity.class));
            }

            @Override
            public void termsClick() {
                startActivity(new Intent(MainActivity.this, TermActivity.class));
            }
        }).create(this, spIt);
    }

    /**
     * 人脸参数（facetype）进入人脸识别，RTC 登录参数（data）进入会议，短视频参数（current_url）进入播放，其余进入失败页
     */
    private Intent getNextIntent(String result) {
        // A null extra or a string that fails to parse leaves json null, which ends at the failure
        // page.
        JSONObject json = null;
        if (result != null) {
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Checks run in this order, so a JSON with both facetype and data opens face login; if
        // data is present but parserLoginJson returns null, the current_url check still runs.
        if (json != null && json.has("facetype")) {
            return new Intent(this, DetectLoginActivity.class).putExtra("result", result);
        }
        if (json != null && json.optJSONObject("data") != null) {
            RTCAuthInfo rtcAuthInfo = ParserJsonUtils.parserLoginJson(result);
            if (rtcAuthInfo != null) {
                Bundle bundle = new Bundle();
                // Microphone capture on and playback off; only the parsed RTCAuthInfo is
                // forwarded, not the raw result string.
                bundle.putBoolean("audioCapture", true);
                bundle.putBoolean("audioPlay", false);
                bundle.putInt("communicationType", rtcAuthInfo.getData().getCommunicationType());
                bundle.putSerializable("rtcAuthInfo", rtcAuthInfo);
                return new Intent(this, AliRtcChatActivity.class).putExtras(bundle);
            }
        }
        if (json != null && json.has("current_url")) {
            return new Intent(this, ShortVideoActivity.class).putExtra(ShortVideoActivity.VIDEO_DATA, result);
        }
        return new Intent(this, FailureActivity.class);
    }
}
