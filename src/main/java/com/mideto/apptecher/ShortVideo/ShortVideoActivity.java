/*
 * Opens the short-video screen from a JSON extra. The extra is parsed into a ShortVideoData, its
 * siid and spuid go into static fields, and its video becomes the only entry of four parallel
 * lists handed to MainAdapter on the VideoPlayRecyclerView, which then loads neighbouring videos
 * itself. A missing extra or null parse shows a toast and closes the screen. onDestroy releases
 * the adapter's player, and ShortVideo posts a signed downward paging request whose results are
 * appended to the activity's URL and id lists.
 */
package com.mideto.apptecher.ShortVideo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mideto.apptecher.Entity.ShortViedoResponse;
import com.mideto.apptecher.Model.AppPublicModel;
import com.mideto.apptecher.Model.GJsonUtils;
import com.mideto.apptecher.Model.baidu.face.model.ResponseResult;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.R;
import com.mideto.apptecher.ShortVideo.media.VideoPlayRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoActivity extends Activity {
    private VideoPlayRecyclerView mRvVideo;
    private MainAdapter adapter;
    public final static String VIDEO_DATA = "video_data";
    public final static String VIDEO_ID = "video_id";
    public final static String CURRENT_URL = "current_url";
    public final static String CURRENT_NICK = "current_nick";
    public final static String CURRENT_VIDEO_NAME = "current_video_name";
    /**
     * These are static, so every instance shares them, and each onCreate that parses a
     * ShortVideoData overwrites them.
     */
    public static String siid,spuid;
    /**
     * Each list is seeded with one entry in initView and passed by reference to the adapter.
     */
    private List<String> murllist = new ArrayList<String>();
    private List<String> midlist = new ArrayList<String>();private List<String> mnicklist = new ArrayList<String>();
    private List<String> mvideonamelist = new ArrayList<String>();
    private List<String> upmList = new ArrayList<String>();private List<String> upmidlist = new ArrayList<String>();
    private List<String> upnicklist = new ArrayList<String>();private List<String> upvideonamelist = new ArrayList<String>();
    private static  ResponseResult.ShortVideoData shortVideoData;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netcloud_video_main_list);
        AppPublicModel.initNoticeColumn(this);

        String data = getIntent().getStringExtra(VIDEO_DATA);
        // A missing extra gives a null string, which Gson parses to null, so control goes to the
        // else branch.
        shortVideoData = gson.fromJson(data, ResponseResult.ShortVideoData.class);
        if (shortVideoData != null){
            siid=shortVideoData.siid;
            spuid=shortVideoData.spuid;
            initView(shortVideoData.video_id,shortVideoData.current_url,shortVideoData.current_nick,shortVideoData.current_video_name);
        }
        else {
            Toast.makeText(this,"播放出错，请重试",Toast.LENGTH_SHORT).show();
            finish();
        }

    }


    /**
     * This must run after setContentView, because it looks up the back button and the
     * RecyclerView.
     */
    private void initView(String msvlid,String curl,String nickname,String videoname) {

        findViewById(R.id.ibBack).setOnClickListener(v -> finish());
        // Each list holds one item at index 0, so the first selected page is both the top and the
        // bottom page, and the adapter requests pages in both directions.
        murllist.add(curl);
        midlist.add(msvlid);
        mnicklist.add(nickname);
        mvideonamelist.add(videoname);

        Log.i("test","执行适配器");
        mRvVideo = (VideoPlayRecyclerView) findViewById(R.id.rvVideo);
        adapter = new MainAdapter(this,murllist,midlist,mnicklist,mvideonamelist,siid,spuid);
        mRvVideo.setAdapter(adapter);
        Log.i("test","执行适配器成功");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter stays null when onCreate closed the screen early, so the check avoids
        // calling through a null reference.
        if (adapter != null) adapter.release();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int s = msg.what;
        }
    };

    /**
     * Requests up to 5 items after mid, like the adapter's downward load but with no SIID or SPUID
     * in the body; an id of 0 sends nothing.
     */
    public void ShortVideo(int mid){
        if (mid==0){return;}
        try {
            final String timestamp = AppPublicModel.GetTimestamp();
            String appKey = AppPublicModel.getJKLJAppKey();
            String appSecret = AppPublicModel.getJKLJAppSecret();
            String signature = AppPublicModel.GetSignature("", appKey, appSecret, timestamp);

            final String shortviedo_url = String.format("%sShortViedo?zz_appkey=%s&zz_timestamp=%s&zz_signature=%s",
                    MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"),
                    appKey, timestamp, signature);

            JSONObject body = new JSONObject();
            body.put("CURRENTID",mid);
            body.put("PAGESIZE",5);
            body.put("TYPELOGO","DOWN");

            AppPublicModel.PostJsonDataToWebApi(shortviedo_url, body, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", shortviedo_url + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String bodystr = response.body().string();
                    Log.i("test","body:"+bodystr);

                    ShortViedoResponse r = GJsonUtils.getGson().fromJson(bodystr, ShortViedoResponse.class);
                    // A null result or null data returns without touching the lists.
                    if (r == null)
                        return;
                    if (r.data == null)
                        return;
                    // Appends only the URL and id of each returned item, on the thread that runs
                    // the callback.
                    for (int i=0;i<r.data.length;i++){

                        murllist.add(r.data[i].qiniuurl);
                        midlist.add(r.data[i].msvlid);
                        Log.i("test","七牛云地址："+r.data[i].qiniuurl);
                    }
                    // Message 1 goes to mHandler, which reads the message code and takes no
                    // further step.
                    mHandler.sendEmptyMessage(1);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up tvNickname in the activity's own layout and sets its text directly.
     */
    public void ShowNick(String nickname){
        TextView textView = findViewById(R.id.tvNickname);
        textView.setText(nickname);
    }
}
