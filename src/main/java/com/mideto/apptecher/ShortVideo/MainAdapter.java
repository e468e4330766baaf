/*
 * Drives a vertical feed of short videos in which one shared VideoPlayer and one TextureView serve
 * every page. When a page is selected, onPageSelected fills in its nickname and title, starts
 * playback, and starts a worker thread that reads the video's width and height. When that read
 * finishes, mHandler resizes the page and starts playback again. Reaching the first or last page
 * posts a signed paging request, and the reply is merged into four parallel lists (URL, id,
 * nickname, title) that must keep the same length and order, because one position indexes all of
 * them.
 */
package com.mideto.apptecher.ShortVideo;

import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonSyntaxException;
import com.mideto.apptecher.Entity.ShortViedoResponse;
import com.mideto.apptecher.Model.AppPublicModel;
import com.mideto.apptecher.Model.GJsonUtils;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.R;
import com.mideto.apptecher.ShortVideo.media.VideoPlayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends VideoPlayAdapter<MainAdapter.ViewHolder> {
    /**
     * Size of the last video measured by the worker thread, in pixels, or 0 when the read failed.
     * It is written off the main thread and read whenever a holder is built.
     */
    public float videoWidth;
    public float videoHeight;
    private Context mContext;
    /**
     * Four parallel lists indexed by adapter position. They start as the caller's own list
     * objects, so appends made here also show up in the caller's lists until an upward load swaps
     * in new ones.
     */
    private List<String> mList, midlist, mnicklist, mvideonamelist;
    private String siid,spuid;
    /**
     * Position of the page that is playing. An upward load raises it by the number of prepended
     * items so that it keeps pointing at the same video.
     */
    private int mCurrentPosition;
    private VideoPlayer videoPlayer;
    private TextureView textureView;
    /**
     * Holder wrapped around the selected page's view. The player callbacks read this field when
     * they fire, so they act on whichever page is current at that moment.
     */
    private ViewHolder mCurrentHolder;
    /**
     * Root view of the selected page, kept so that mHandler can refill and resize it after the
     * size read finishes.
     */
    public  View mview;
    private TextView textview;

    /**
     * Creates the single player and TextureView up front; playVideo later moves that TextureView
     * into whichever page is selected.
     */
    public MainAdapter(Context context, List<String> list,List<String> midlist,List<String> mnicklist,List<String> mvideonamelist,String siid,String spuid) {
        mContext = context;
        videoPlayer = new VideoPlayer();

        textureView = new TextureView(context);
        videoPlayer.setTextureView(textureView);

        mList = list;
        this.midlist = midlist;
        this.mnicklist = mnicklist;
        this.mvideonamelist = mvideonamelist;
        this.siid = siid;
        this.spuid = spuid;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.netcloud_video_main_item, parent, false);
        // Uses the last measured size truncated to int, so a new page takes the previous video's
        // size, or the default size when that value is 0.
        ViewHolder holder = new ViewHolder(itemView, (int)videoWidth, (int)videoHeight);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        String url=mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onPageSelected(int position, View view) {
        // The order matters here. The size read starts first, the holder is built with whatever
        // size is stored now, and playback starts at once. The worker's message later rebuilds the
        // holder with the new size and calls playVideo a second time.
        mview = view;
        getVideoWidthAndHeightAndVideoTimes(mList.get(position));
        mCurrentPosition = position;
        mCurrentHolder = new ViewHolder(view, (int)videoWidth, (int)videoHeight);

        textview = (TextView) view.findViewById(R.id.tvNickname);
        String nickname = "@" + mnicklist.get(position);
        textview.setText(nickname);

        textview = (TextView) view.findViewById(R.id.tvContent);
        String content = mvideonamelist.get(position);
        textview.setText(content);

        playVideo();
        // The top page requests an upward load and the last page a downward one, both keyed on
        // that page's id parsed as an int. With a single-item list, position 0 is also the last
        // position, so both requests go out.
        if (mCurrentPosition == 0){UpShortVideo(Integer.parseInt(midlist.get(mCurrentPosition)),mList,midlist,siid,spuid);Log.i("test","滑到最顶端");}
        if (mCurrentPosition+1 == mList.size()) {
            ShortVideo(Integer.parseInt(midlist.get(mCurrentPosition)),mList,midlist,siid,spuid);
        }
    }


    /**
     * Asks the server for up to 5 items after mid and appends them; an id of 0 sends nothing. A
     * siid or spuid that is null or "0" becomes an empty string. A non-numeric one makes parseInt
     * throw, the outer catch swallows it, and nothing is requested.
     */
    public void ShortVideo(int mid,final List<String> mList,final List<String> midlist,String siid,String spuid){//下翻加载
        if (mid==0){return;}
        try {
            final String timestamp = AppPublicModel.GetTimestamp();
            String appKey = AppPublicModel.getJKLJAppKey();
            String appSecret = AppPublicModel.getJKLJAppSecret();
            // The signature is computed from the app key, the secret and a fresh timestamp and
            // travels in the query string, while the paging parameters travel in the JSON body.
            String signature = AppPublicModel.GetSignature("", appKey, appSecret, timestamp);

            final String shortviedo_url = String.format("%sShortViedo?zz_appkey=%s&zz_timestamp=%s&zz_signature=%s",
                    MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"),
                    appKey, timestamp, signature);

            JSONObject body = new JSONObject();
            body.put("CURRENTID",mid);
            body.put("PAGESIZE",5);
            body.put("TYPELOGO","DOWN");
            if (siid == null || Integer.parseInt(siid)==0){siid="";}
            if (spuid==null || Integer.parseInt(spuid)==0){spuid="";}
            body.put("SIID",siid);
            body.put("SPUID",spuid);

            AppPublicModel.PostJsonDataToWebApi(shortviedo_url, body, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", shortviedo_url + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String bodystr = response.body().string();
                    Log.i("test","body:"+bodystr);

                    // An unparseable body, a null result or missing data ends the callback and
                    // leaves the lists unchanged.
                    ShortViedoResponse r;
                    try {
                        r = GJsonUtils.getGson().fromJson(bodystr, ShortViedoResponse.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    if (r == null)
                        return;
                    if (r.data == null)
                        return;
                    // 列表在主线程上更新并通知，布局时数据与通知一致
                    mHandler.post(() -> {
                        for (int i=0;i<r.data.length;i++){
                            MainAdapter.this.mList.add(r.data[i].qiniuurl);
                            MainAdapter.this.midlist.add(r.data[i].msvlid);
                            mnicklist.add(r.data[i].spuname);
                            mvideonamelist.add(r.data[i].name);
                            Log.i("test","下翻视频循序："+r.data[i].msvlid);
                        }
                        for (int j=0;j<MainAdapter.this.mList.size();j++){
                            Log.i("test","视频顺序："+MainAdapter.this.mList.get(j));
                        }
                        // The inserted range starts at the old end. With 1 item and 5 returned,
                        // the size becomes 6, so positions 1 to 5 are announced.
                        notifyItemRangeInserted(MainAdapter.this.mList.size() - r.data.length, r.data.length);
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks for up to 5 items before mid and prepends them, using the same id, siid and spuid rules
     * as ShortVideo.
     */
    public void UpShortVideo(int mid,final List<String> mList,final List<String> midlist,String siid,String spuid) {//上翻加载
        if (mid == 0) {
            return;
        }

        try {
            final String timestamp = AppPublicModel.GetTimestamp();
            String appKey = AppPublicModel.getJKLJAppKey();
            String appSecret = AppPublicModel.getJKLJAppSecret();
            String signature = AppPublicModel.GetSignature("", appKey, appSecret, timestamp);

            final String shortviedo_url = String.format("%sShortViedo?zz_appkey=%s&zz_timestamp=%s&zz_signature=%s",
                    MmkvTools.getInstance().getAppServerConfigs("httpBaseUrl"),
                    appKey, timestamp, signature);

            JSONObject body = new JSONObject();
            body.put("CURRENTID", mid);
            body.put("PAGESIZE", 5);
            body.put("TYPELOGO", "UP");
            if (siid == null || Integer.parseInt(siid) == 0) {
                siid = "";
            }
            if (spuid == null || Integer.parseInt(spuid) == 0) {
                spuid = "";
            }
            body.put("SIID", siid);
            body.put("SPUID", spuid);
            AppPublicModel.PostJsonDataToWebApi(shortviedo_url, body, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", shortviedo_url + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String bodystr = response.body().string();
                    Log.i("test", "upbody:" + bodystr);

                    ShortViedoResponse r;
                    try {
                        r = GJsonUtils.getGson().fromJson(bodystr, ShortViedoResponse.class);
                    } catch (JsonSyntaxException e) {
                        return;
                    }
                    if (r == null)
                        return;
                    if (r.data == null)
                        return;
                    // 列表在主线程上更新并通知，布局时数据与通知一致
                    mHandler.post(() -> {
                        // Builds fresh lists with the fetched items first and the old items after,
                        // then swaps them in. From then on the caller's lists no longer track the
                        // adapter's.
                        List<String> upmList = new ArrayList<String>();List<String> upmidlist = new ArrayList<String>();
                        List<String> upnicklist = new ArrayList<String>();List<String> upvideonamelist = new ArrayList<String>();
                        for (int i = 0; i < r.data.length; i++) {
                            upmList.add(r.data[i].qiniuurl);
                            upmidlist.add(r.data[i].msvlid);
                            upnicklist.add(r.data[i].spuname);
                            upvideonamelist.add(r.data[i].name);
                            Log.i("test", "上翻加载视频：" + r.data[i].msvlid);
                            // One increment per prepended item: at position 0 with 5 items
                            // returned, the current position becomes 5, which is still the same
                            // video.
                            mCurrentPosition++;
                        }

                        Log.i("test", "当前位置：" + mCurrentPosition);
                        for (int i = 0; i < MainAdapter.this.mList.size(); i++) {
                            upmList.add(MainAdapter.this.mList.get(i));
                            upmidlist.add(MainAdapter.this.midlist.get(i));
                            upnicklist.add(mnicklist.get(i));
                            upvideonamelist.add(mvideonamelist.get(i));
                            Log.i("test", "原来视频顺序："+MainAdapter.this.midlist.get(i));
                        }
                        MainAdapter.this.mList = upmList;
                        MainAdapter.this.midlist = upmidlist;
                        mnicklist = upnicklist;
                        mvideonamelist = upvideonamelist;
                        for (int j = 0; j < MainAdapter.this.mList.size(); j++) {
                            Log.i("test", "视频顺序：" + MainAdapter.this.mList.get(j));
                        }
                        // The items are announced at positions 0 to n-1, matching the prepend.
                        notifyItemRangeInserted(0, r.data.length);
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Resets the player and shows the loading bar, then plays the URL at mCurrentPosition inside
     * mCurrentHolder, so both fields must be set before this call.
     */
    private void playVideo() {
        Log.i("test","当前位置："+mCurrentPosition);
        videoPlayer.reset();
        mCurrentHolder.pbLoading.setVisibility(View.VISIBLE);
        // Each call installs a new listener in place of the old one. onComplete calls start again,
        // so every video loops.
        videoPlayer.setOnStateChangeListener(new VideoPlayer.OnStateChangeListener() {
            @Override
            public void onReset() {
                mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onProgressUpdate(float progress) {

            }

            @Override
            public void onRenderingStart() {
                mCurrentHolder.ivCover.setVisibility(View.GONE);
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPause() {
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStop() {
                mCurrentHolder.ivCover.setVisibility(View.VISIBLE);
                mCurrentHolder.pbLoading.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onComplete() {
                videoPlayer.start();
            }
        });

        // A view can have only one parent, so the TextureView is detached from the previous page's
        // FrameLayout before being added to this page's flVideo. If it already sits there, nothing
        // moves.
        if (textureView.getParent() != mCurrentHolder.flVideo) {
            if (textureView.getParent() != null) {
                ((FrameLayout) textureView.getParent()).removeView(textureView);
            }
            mCurrentHolder.flVideo.addView(textureView);
        }
        Log.i("test","播放ID："+mList.get(mCurrentPosition));
        videoPlayer.setDataSource(mList.get(mCurrentPosition));
        videoPlayer.prepare();
    }

    /**
     * setDataSource and the metadata extraction both run on the worker thread.
     */
    private void getVideoWidthAndHeightAndVideoTimes(final String path) {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // 在子线程中读取视频宽高，完成后通知主线程刷新
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // An empty header map is passed along with the path, using the overload of
                    // setDataSource that takes request headers.
                    mediaMetadataRetriever.setDataSource(path, new HashMap<String, String>());
                    // 视频的宽度
                    videoWidth = Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    // 视频的高度
                    videoHeight = Float.parseFloat(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    // The message is sent only after both values parse. If extractMetadata returns
                    // null, parseFloat throws and control lands in the catch, which sets both
                    // values to 0 and sends no message, so the playback started by onPageSelected
                    // stands.
                    mHandler.sendEmptyMessage(100);
                } catch (Exception e) {
                    // 防止抛出异常直接崩溃
                    videoWidth = 0;
                    videoHeight = 0;
                } finally {
                    Log.i("zzm", "视频的宽：  " + videoWidth);
                    Log.i("zzm", "视频的高：  " + videoHeight);
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Created with no Looper argument, this Handler uses the Looper of the thread that builds the
     * adapter. It reads mCurrentPosition when the message is handled, so it acts on whichever page
     * is current at that moment, and does nothing once the screen is destroyed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100 comes only from the size read. The cast requires the adapter's Context
            // to be an Activity, and the lists are indexed by mCurrentPosition as it stands when
            // the message is handled.
            if (msg.what == 100 && !((Activity) mContext).isDestroyed()) {
                textview = (TextView) mview.findViewById(R.id.tvNickname);
                String nickname = "@" + mnicklist.get(mCurrentPosition);
                textview.setText(nickname);

                textview = (TextView) mview.findViewById(R.id.tvContent);
                String content = mvideonamelist.get(mCurrentPosition);
                textview.setText(content);

                mCurrentHolder = new ViewHolder(mview, (int)videoWidth, (int)videoHeight);
                playVideo();
            }
        }

    };


    /**
     * Looks up the page's video frame, cover and loading bar, then sizes the frame, centered, to
     * the given pixel size. Its layout params are RelativeLayout ones, so flVideo must sit inside
     * a RelativeLayout.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout flVideo;
        private ImageView ivCover;
        private VideoLoadingProgressbar pbLoading;

        ViewHolder(View itemView, int videoWidth, int videoHeight) {
            super(itemView);
            flVideo = itemView.findViewById(R.id.flVideo);
            ivCover = itemView.findViewById(R.id.ivCover);
            pbLoading = itemView.findViewById(R.id.pbLoading);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // A zero width or height falls back to a default of 500 x 1000 dp. Measured sizes are
            // already pixels. For example, at density 2, a width of 500 dp becomes 1000 px and a
            // 720-wide video stays 720 px.
            if(videoWidth==0){videoWidth=DxConvertDp(500);}
            int actualHeight = videoHeight==0?DxConvertDp(1000):videoHeight;
            int actualWidth = videoWidth;

            layoutParams.height = actualHeight;
            layoutParams.width = actualWidth;
            flVideo.setLayoutParams(layoutParams);
        }
    }
    /**
     * Converts dp to pixels using the screen's display metrics and truncates the result: at
     * density 2.75, 500 dp gives 1375 px.
     */
    public int DxConvertDp(int value){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value,mContext.getResources().getDisplayMetrics());
    }

    /**
     * Frees the shared player; ShortVideoActivity calls this from onDestroy.
     */
    public void release() {
        videoPlayer.release();
    }

    /**
     * The id is the position itself, so after an upward load prepends items, the same video
     * reports a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
