/*
 * Runs a camera face check, sends the best face match to an identify service, and opens a result
 * screen for one of several business flows. onCreate turns the JSON "result" extra into the static
 * Urlresuldata, then uses its facetype and the isdevorrelease extra to choose the camera type and
 * the face group. initView connects a camera source to FaceDetectManager. The detect listener
 * judges face size and head pose, sets mGoodDetect and shows tips; the track listener uploads one
 * frame once mGoodDetect holds. upload picks the highest-scoring user, compares that score with a
 * threshold read from MmkvTools for the facetype, starts LoginResultActivity or
 * LoginfalseResultActivity with flow-specific extras, and finishes. mUploading blocks repeat
 * uploads, and the lifecycle methods stop and restart detection and the wave animation.
 */
package com.mideto.apptecher;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.baidu.idl.facesdk.FaceInfo;
import com.google.gson.Gson;
import com.mideto.apptecher.Model.AppPublicModel;
import com.mideto.apptecher.Model.baidu.APIService;
import com.mideto.apptecher.Model.baidu.FaceSDKManager;
import com.mideto.apptecher.Model.baidu.ImageFrame;
import com.mideto.apptecher.Model.baidu.LocationService;
import com.mideto.apptecher.Model.baidu.face.CameraImageSource;
import com.mideto.apptecher.Model.baidu.face.DetectRegionProcessor;
import com.mideto.apptecher.Model.baidu.face.FaceDetectManager;
import com.mideto.apptecher.Model.baidu.face.FaceFilter;
import com.mideto.apptecher.Model.baidu.face.PreviewView;
import com.mideto.apptecher.Model.baidu.face.camera.PermissionCallback;
import com.mideto.apptecher.Model.baidu.face.exception.FaceError;
import com.mideto.apptecher.Model.baidu.face.model.RegResult;
import com.mideto.apptecher.Model.baidu.face.model.ResponseResult;
import com.mideto.apptecher.Model.baidu.face.utils.ImageSaveUtil;
import com.mideto.apptecher.Model.baidu.face.utils.ImageUtil;
import com.mideto.apptecher.Model.baidu.face.utils.OnResultListener;
import com.mideto.apptecher.Model.baidu.face.widget.BrightnessTools;
import com.mideto.apptecher.Model.baidu.face.widget.FaceRoundView;
import com.mideto.apptecher.Model.baidu.face.widget.WaveHelper;
import com.mideto.apptecher.Model.baidu.face.widget.WaveView;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.Model.qiNiu.qiNiupload;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detection callbacks change the fields below and send their UI work through runOnUiThread, so
 * the fields act as flags shared by the camera callbacks and the UI thread.
 */
public class DetectLoginActivity extends AppCompatActivity {
    /**
     * Static, so the value outlives this activity instance. It is parsed in onCreate and parsed
     * again from the same intent extra in upload. insertMMKVLog, insertDianMingMMKVLog and onError
     * read it to build log keys and text.
     */
    public static ResponseResult.Urlresult Urlresuldata;
    /**
     * The raw "result" JSON from the launching intent. The kaika/jiedong and kaoji failure
     * branches pass it on as the "Loginresult" extra.
     */
    public String Loginresult;
    /**
     * Overwritten in each facetype branch from a different MmkvTools config key. The best match
     * score must be strictly greater than it to count as a pass.
     */
    public double standardScore;
    /**
     * The log text built in the kaoqin branches and in onError, then saved through one of the MMKV
     * log helpers.
     */
    public String description;
    /**
     * Comes from the "isdevorrelease" intent extra and defaults to 2. The value 2 selects
     * "group_teacher"/"group_client"; any other value selects the "group_132" variants. It is
     * forwarded to every result activity.
     */
    public Integer isdevorrelease;
    private String qiniurl;
    private TextView nameTextView;
    /**
     * The face group sent with every identify call. It stays null when the "result" extra does not
     * parse.
     */
    public String groupid;
    private PreviewView previewView;
    private FaceDetectManager faceDetectManager;
    private FaceRoundView rectView;
    private View mInitView;
    private LocationService locationService;
    private ImageView mSuccessView;

    private static final int MSG_INITVIEW = 1001;
    private static final int MSG_DETECTTIME = 1002;
    private int mScreenW;
    private int mScreenH;
    private String mCurTips;
    /**
     * Set by the detect listener only when face width, pitch and yaw all pass, and read by the
     * track listener. It is cleared right after an upload starts, so each good stretch sends at
     * most one frame.
     */
    private boolean mGoodDetect = false;
    /**
     * Set in onStop so that onResume knows it must call faceDetectManager.start() again.
     */
    private boolean mDetectStoped = false;
    private boolean mDetectTime = true;
    /**
     * True while an identify request is in flight. It makes upload return early and makes the
     * detect listener skip UI updates. Failure paths reset it; success paths finish the activity.
     */
    private boolean mUploading = false;
    /**
     * Time of the last tip text change. It keeps the tip label from changing more than once every
     * 1000 ms.
     */
    private long mLastTipsTime = 0;
    /**
     * Counts the frames that reached the identify step. The null-result and onError paths give up
     * and finish once it reaches 3.
     */
    private int mDetectCount = 0;
    /**
     * Starts at -1, so the first face whose id differs from it counts as a face change and resets
     * the success icon and the wave view.
     */
    private int mCurFaceId = -1;
    private Handler mHandler;
    private WaveHelper mWaveHelper;
    private WaveView mWaveview;
    /**
     * Added as a pre-processor in initView. Its detection rectangle is set only in start(), once
     * the face circle has been laid out.
     */
    private DetectRegionProcessor cropProcessor = new DetectRegionProcessor();
    /**
     * Pitch and yaw limit in degrees for the tips in the detect listener. init() passes the same
     * 15 to the tracker's angle threshold.
     */
    private static final double ANGLE = 15;      // 人脸的欧拉角，压低或抬起
    /**
     * A default that initWaveview replaces before the border is drawn.
     */
    private int mBorderColor = Color.parseColor("#28FFFFFF");
    private int mBorderWidth = 0;
    private ImageView closeIv;
    public  String cbcode;
    /**
     * Holds the best score from the last parsed identify response. onError writes it into the
     * failure log text, and it is 0.0 if no response has been parsed yet.
     */
    private double facevalue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_detected);
        // Must exist before initView, which attaches the image source, listeners and pre-processor
        // to it.
        faceDetectManager = new FaceDetectManager(DetectLoginActivity.this);
        // Screen size must be known before start() computes the detection rectangle.
        AppPublicModel.initNoticeColumn(DetectLoginActivity.this);
        initScreen();
        // Requests the access token early, so that it is likely ready by the first identify call.
        // onError requests it again on error code 110.
        APIService.getInstance().initGetAccessToken();
        Gson gson = new Gson();
        Intent intents = getIntent();
        String lgintenet = intents.getStringExtra("result");
        Loginresult = lgintenet;
        // Gson returns null for a null string, so a missing "result" extra skips camera setup
        // entirely.
        Urlresuldata = gson.fromJson(lgintenet, ResponseResult.Urlresult.class);
        if (Urlresuldata != null) {
            isdevorrelease = intents.getIntExtra("isdevorrelease", 2);
            // These three facetypes use camera type 1 and the teacher groups; every other facetype
            // uses camera type 0 and the client groups. Note that equals is called on facetype, so
            // it must be present in the JSON.
            if (Urlresuldata.facetype.equals("kaoqin")||Urlresuldata.facetype.equals("facelogin")||Urlresuldata.facetype.equals("liaotian")){
                initView(1);
                if (isdevorrelease == 2) {
                    groupid = "group_teacher";
                } else {
                    groupid = "group_132teacher";
                }
            }else{
                initView(0);
                if (isdevorrelease == 2) {
                    groupid = "group_client";
                } else {
                    groupid = "group_132client";
                }
            }

        }
        // The static handler holds only a weak reference, so the delayed message cannot keep a
        // finished activity alive.
        mHandler = new InnerHandler(DetectLoginActivity.this);
        // After 500 ms, MSG_INITVIEW hides the mInitView overlay.
        mHandler.sendEmptyMessageDelayed(MSG_INITVIEW, 500);

    }

    /**
     * Reads the display size in pixels. start() uses it to size the crop rectangle for either
     * orientation.
     */
    private void initScreen() {
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        mScreenW = metrics.widthPixels;
        mScreenH = metrics.heightPixels;


    }

    /**
     * Wires the camera source, the detect and track listeners, the permission callback, the layout
     * listeners and the SDK settings. The cameraType argument is passed unchanged to
     * CameraImageSource.
     */
    private void initView(int cameraType) {
        mInitView = findViewById(R.id.camera_layout);
        previewView = (PreviewView) findViewById(R.id.preview_view);
        rectView = (FaceRoundView) findViewById(R.id.rect_view);

        CameraImageSource cameraImageSource = new CameraImageSource(this, cameraType);
        cameraImageSource.setPreviewView(previewView);
        faceDetectManager.setImageSource(cameraImageSource);

        // Runs for every processed frame. It maps the result code and the first face to a tip
        // string and to mGoodDetect, then updates the UI on the main thread.
        faceDetectManager.setOnFaceDetectListener(new FaceDetectManager.OnFaceDetectListener() {
            @Override
            public void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame) {
                // 仅在上传的时候屏蔽回调刷新UI，减少资源抢占
                if (mUploading) {
                    return;
                }
                String str = "";
                if (retCode == 0) {
                    if (infos != null) {
                        // Only the first face in the array is checked; any other faces are
                        // ignored.
                        FaceInfo info = infos[0];
                        if (info != null) {
                            boolean isCompleteNum = false;
                            boolean isYawOK = false;
                            boolean isPitchOK = false;
                            if (info != null && frame != null) {
                                // The face width is compared with the frame width. For a 640 px
                                // frame, a face of 576 px or more gets the zoom-out tip, 256 px or
                                // less gets the zoom-in tip, and anything in between passes.
                                if (info.mWidth >= frame.getWidth() * 0.9) {
                                    str = getResources().getString(R.string.detect_zoom_out);
                                } else if (info.mWidth <= frame.getWidth() * 0.4) {
                                    str = getResources().getString(R.string.detect_zoom_in);
                                } else {
                                    isCompleteNum = true;
                                }
                            }
                            if (info != null) {
                                // headPose[0] is compared with ±ANGLE for the up/down tips. The
                                // yaw check below runs afterwards and overwrites str, so a yaw tip
                                // beats a pitch tip, and either beats a size tip.
                                if (info.headPose[0] >= ANGLE) {
                                    str = getResources().getString(R.string.detect_head_up);
                                } else if (info.headPose[0] <= -ANGLE) {
                                    str = getResources().getString(R.string.detect_head_down);
                                } else {
                                    isPitchOK = true;
                                }
                                // headPose[1] is checked the same way for the left/right tips.
                                // Values strictly between -15 and 15 pass.
                                if (info.headPose[1] >= ANGLE) {
                                    str = getResources().getString(R.string.detect_head_left);
                                } else if (info.headPose[1] <= -ANGLE) {
                                    str = getResources().getString(R.string.detect_head_right);
                                } else {
                                    isYawOK = true;
                                }
                                // All three checks must pass. For example, a width of 0.5 times
                                // the frame, pitch 3 and yaw -20 fails on yaw, so mGoodDetect
                                // becomes false.
                                if (isCompleteNum && isPitchOK && isYawOK) {
                                    mGoodDetect = true;
                                } else {
                                    mGoodDetect = false;
                                }
                            }
                        }
                    }
                } else if (retCode == 1) {
                    str = getResources().getString(R.string.detect_head_up);
                } else if (retCode == 2) {
                    str = getResources().getString(R.string.detect_head_down);
                } else if (retCode == 3) {
                    str = getResources().getString(R.string.detect_head_left);
                } else if (retCode == 4) {
                    str = getResources().getString(R.string.detect_head_right);
                } else if (retCode == 5) {
                    str = getResources().getString(R.string.detect_low_light);
                } else if (retCode == 6) {
                    str = getResources().getString(R.string.detect_face_in);
                } else if (retCode == 7) {
                    str = getResources().getString(R.string.detect_face_in);
                } else if (retCode == 10) {
                    str = getResources().getString(R.string.detect_keep);
                } else if (retCode == 11) {
                    str = getResources().getString(R.string.detect_occ_right_eye);
                } else if (retCode == 12) {
                    str = getResources().getString(R.string.detect_occ_left_eye);
                } else if (retCode == 13) {
                    str = getResources().getString(R.string.detect_occ_nose);
                } else if (retCode == 14) {
                    str = getResources().getString(R.string.detect_occ_mouth);
                } else if (retCode == 15) {
                    str = getResources().getString(R.string.detect_right_contour);
                } else if (retCode == 16) {
                    str = getResources().getString(R.string.detect_left_contour);
                } else if (retCode == 17) {
                    str = getResources().getString(R.string.detect_chin_contour);
                }

                // A face change is a new face_id or no face at all. In both cases the success icon
                // and the wave animation are hidden until the new face qualifies.
                boolean changeFace = false;
                if (infos != null && infos[0] != null) {
                    FaceInfo info = infos[0];
                    if (info.face_id != mCurFaceId) {
                        changeFace = true;
                    }
                    // Remembered for the next callback, so that a face keeping the same id does
                    // not reset the UI again.
                    mCurFaceId = infos[0].face_id;
                } else {
                    changeFace = true;
                }
                if (changeFace) {
                    showProgressBar(false);
                    onRefreshSuccessView(false);
                }
                if (!mGoodDetect || retCode != 0) {
                    if (changeFace) {
                        showProgressBar(false);
                        onRefreshSuccessView(false);
                    }
                }
                // The draw state is true only for codes 6 and 7 and for negative codes.
                if (retCode == 6 || retCode == 7 || retCode < 0) {
                    rectView.processDrawState(true);
                } else {
                    rectView.processDrawState(false);
                }
                mCurTips = str;
                // Copied into a final local so the Runnable below captures this frame's code.
                final int finalRetCode = retCode;
                runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        // Without this throttle, the tip would flicker on every frame. Tips that
                        // arrive within a second of the last change are dropped, not queued.
                        if (System.currentTimeMillis() - mLastTipsTime > 1000) {
                            // 刷新界面提示语
                            nameTextView.setText(mCurTips);
                            mLastTipsTime = System.currentTimeMillis();
                        }
                        // mGoodDetect is read again on the UI thread. A good frame with code 0
                        // clears the tip and shows the success icon and the wave.
                        if (mGoodDetect) {
                            if (finalRetCode == 0) {
                                // 可以开始采集了
                                nameTextView.setText("");
                                onRefreshSuccessView(true);
                                showProgressBar(true);
                            }
                        }
                    }
                });
                // 未检测到人脸
                if (infos == null) {
                    // With no face, the flag is cleared so the track listener cannot upload a
                    // stale good state.
                    mGoodDetect = false;
                }
            }
        });

        faceDetectManager.setOnTrackListener(new FaceFilter.OnTrackListener() {
            @Override
            public void onTrack(FaceFilter.TrackedModel model) {
                // Both the tracker's own criteria and the size and pose checks above must hold.
                if (model.meetCriteria() && mGoodDetect) {// 符合截图要求
                    upload(model);
                    // Cleared after the call, so later tracked frames do nothing until the detect
                    // listener finds another good frame.
                    mGoodDetect = false;// 上传一张就行，这里设置为不符合，不再进行截图上传了
                }
            }
        });

        cameraImageSource.getCameraControl().setPermissionCallback(new PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                // Asks for CAMERA with request code 100 and returns true.
                ActivityCompat.requestPermissions(DetectLoginActivity.this,
                        new String[]{Manifest.permission.CAMERA}, 100);
                return true;
            }
        });
        ViewTreeObserver observer2 = rectView.getViewTreeObserver();
        // start() needs the measured face circle from rectView, so it waits for the first layout
        // pass. The listener removes itself so that start() runs only once.
        observer2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                start();
                rectView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        cameraImageSource.getCameraControl().setPreviewView(previewView);
        // The crop processor is attached here. Its rectangle stays unset until start() runs after
        // layout.
        faceDetectManager.addPreProcessor(cropProcessor);
        // Portrait fits the preview to the width and landscape fits it to the height, matching the
        // two crop-rectangle formulas in start().
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            previewView.setScaleType(PreviewView.ScaleType.FIT_WIDTH);
        } else {
            previewView.setScaleType(PreviewView.ScaleType.FIT_HEIGHT);
        }
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();

        // The current display rotation is passed on so the camera preview matches the screen
        // orientation.
        cameraImageSource.getCameraControl().setDisplayOrientation(rotation);
        nameTextView = (TextView) findViewById(R.id.name_text_view);
        closeIv = findViewById(R.id.closeIv);
        // Closing the screen only finishes the activity; no result is set.
        closeIv.setOnClickListener((View v) -> {
            finish();
        });

        mSuccessView = (ImageView) findViewById(R.id.success_image);
        // Places the success icon on the top edge of the face circle, centered horizontally, once
        // layout is known. For example, with centerX 540, top 300 and a 100 px icon, the margins
        // are left 490 and top 250.
        mSuccessView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The tag records that the margins have been set, so that any later layout pass
                // does not recompute them.
                if (mSuccessView.getTag() == null) {
                    Rect faceRect = rectView.getFaceRoundRect();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSuccessView.getLayoutParams();
                    int dimen = (int)getResources().getDimension(R.dimen.success_width);
                    params.setMargins(faceRect.centerX() - dimen / 2, faceRect.top - dimen / 2, 0, 0);
                    mSuccessView.setLayoutParams(params);
                    mSuccessView.setTag("setlayout");
                }
                // The icon starts hidden. onRefreshSuccessView later switches it between VISIBLE
                // and INVISIBLE.
                mSuccessView.setVisibility(View.GONE);
                mSuccessView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Tracker settings and screen brightness are applied after all views and listeners are in
        // place.
        init();
    }

    /**
     * Adds a circular wave view to root_view. It is sized to the face circle and placed at the
     * circle's top-left corner through margins.
     */
    private void initWaveview(Rect faceRect) {
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.root_view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(faceRect.width(), faceRect.height());
        // The left and top margins put the view at the face circle's position; the right and
        // bottom margins repeat the same values.
        params.setMargins(faceRect.left, faceRect.top, faceRect.left, faceRect.top);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mWaveview = new WaveView(this);
        rootView.addView(mWaveview, params);
        mWaveHelper = new WaveHelper(mWaveview);
        mWaveview.setShapeType(WaveView.ShapeType.CIRCLE);
        String color = "#28f16d7a";
        mWaveview.setWaveColor(Color.parseColor("#28FFFFFF"), Color.parseColor("#3cFFFFFF"));
        // The border color is replaced here, but mBorderWidth is still 0 when setBorder is called.
        mBorderColor = Color.parseColor(color);
        mWaveview.setBorder(mBorderWidth, mBorderColor);
    }

    /**
     * Despite its name, this hides the init overlay by making it INVISIBLE. The handler calls it
     * 500 ms after onCreate.
     */
    private void visibleView() {
        mInitView.setVisibility(View.INVISIBLE);
    }

    private void initBrightness() {
        int brightness = BrightnessTools.getScreenBrightness(this);
        // Brightness is only ever raised to 200, never lowered. A screen already at 200 or above
        // is left unchanged.
        if (brightness < 200) {
            BrightnessTools.setBrightness(this, 200);
        }
    }


    private void init() {
        // Tracker settings are a minimum face size of 200, quality checking on, a threshold of 15
        // for each of the three angles, and live verification on.
        FaceSDKManager.getInstance().getFaceTracker(this).set_min_face_size(200);
        FaceSDKManager.getInstance().getFaceTracker(this).set_isCheckQuality(true);
        FaceSDKManager.getInstance().getFaceTracker(this).set_eulur_angle_thr(15, 15, 15);
        FaceSDKManager.getInstance().getFaceTracker(this).set_isVerifyLive(true);
        initBrightness();
    }

    /**
     * Sets the crop rectangle from the laid-out face circle, starts detection, then creates the
     * wave view. Until this runs, mWaveview is null, which is why the callers check it.
     */
    private void start() {
        Rect faceRect = rectView.getFaceRoundRect();
        int margin = getResources().getDimensionPixelOffset(R.dimen.preview_margin);
        int offset = getResources().getDimensionPixelOffset(R.dimen.detect_out);
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            // For example, screen width 1080, margin 40, offset 20, and a face circle with top 300
            // and width 800 give sideLength 1000. The rectangle is then left 20, top
            // 300-100-40+20=180, right 980, bottom 180+980=1160.
            int sideLength = mScreenW - margin * 2;
            RectF detectedRect = new RectF(offset,
                    faceRect.top - (sideLength - faceRect.width()) / 2 - margin + offset,
                    sideLength - offset,
                    faceRect.top - (sideLength - faceRect.width()) / 2 - margin + offset + sideLength - offset);
            cropProcessor.setDetectedRect(detectedRect);
        } else {

            // Landscape uses a band the height of the screen around the horizontal center, shifted
            // right by offset. For a 1920×1080 screen with offset 20, this gives left 440 and
            // right 1520, over the full height.
            RectF detectedRect = new RectF(mScreenW / 2 - mScreenH / 2 + offset, 0,
                    mScreenW / 2 + mScreenH / 2 + offset, mScreenH);
            cropProcessor.setDetectedRect(detectedRect);
        }
        // Detection starts only after the crop rectangle is set, so the first frames are already
        // cropped.
        faceDetectManager.start();
        initWaveview(faceRect);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detection is stopped and mDetectStoped is set, so onResume can restart it.
        faceDetectManager.stop();
        mDetectStoped = true;//停止后刷新UI
        onRefreshSuccessView(false);
        if (mWaveview != null) {
            mWaveview.setVisibility(View.GONE);
            mWaveHelper.cancel();
        }
    }

    /**
     * Sends one tracked face for identification and sends the user to a result screen based on the
     * facetype, the best score and the matched id. It runs once per good stretch because the track
     * listener clears mGoodDetect.
     */
    private void upload(FaceFilter.TrackedModel model) {
        // A second tracked frame that arrives during a request is logged and dropped.
        if (mUploading) {
            Log.d("devuser", "is uploading");
            return;
        }
        mUploading = true;
        // If the face has left, the UI is reset and the guard released without sending anything or
        // counting an attempt.
        if (model.getEvent() == FaceFilter.Event.OnLeave) {
            onRefreshSuccessView(false);
            showProgressBar(false);
            mUploading = false;
            return;
        }
        // The count goes up before the request, so failed, null and rejected attempts all count
        // toward the limit of 3.
        mDetectCount++;
        Log.i("test","识别次数："+mDetectCount);

        try {
            Bitmap image = model.cropFace();
            // A uniquely named .jpg in the default temp directory. The resized face goes here, is
            // sent to identify, and its path is forwarded as "screenImg".
            final File file = File.createTempFile("" + UUID.randomUUID().toString(), ".jpg");
            // The crop is resized to 200×200 before it is written to the file that identify
            // receives.
            ImageUtil.resize(image, file, 200, 200);
            final Bitmap finalImage = image;
            // The full-size crop is also saved separately under the fixed name "head_tmp.jpg",
            // replacing it on each attempt.
            ImageSaveUtil.saveCameraBitmap(DetectLoginActivity.this, finalImage, "head_tmp.jpg");
            APIService.getInstance().identify(new OnResultListener<RegResult>() {
                @Override
                public void onResult(RegResult result) throws Exception {
                    // A null result deletes the temp file and frees the guard. After three
                    // attempts the user sees a toast and the screen closes; before that, the next
                    // good frame retries.
                    if (result == null) {
                        mUploading = false;
                        deleteFace(file);
                        if (mDetectCount >= 3) {
                            Toast.makeText(DetectLoginActivity.this, "人脸校验不通过,请确认是否已上传底图", Toast.LENGTH_LONG).show();
                            finish();
                        }
                        return;
                    }
                    String json = result.getJsonRes();
                    if (TextUtils.isEmpty(json)) {
                        mUploading = false;
                        return;
                    }
                    String userid = "";
                    String userinfo = "";
                    double maxscore = 0.0;
                    try {
                        // Scans result.user_list for the highest score. For example, scores 72.5
                        // then 88.1 give maxscore 88.1 and that entry's user_id and user_info. The
                        // comparison is strict and starts from 0.0, so ties keep the earlier
                        // entry, and a list with no positive score leaves userid empty.
                        JSONObject resultObject = new JSONObject(json).optJSONObject("result");
                        if (resultObject != null) {
                            JSONArray userinfo_array = resultObject.optJSONArray("user_list");
                            for (int index = 0, length = userinfo_array.length(); index < length; index++) {
                                JSONObject user_info = (JSONObject) userinfo_array.get(index);
                                if (user_info != null) {
                                    double user_score = user_info.getDouble("score");
                                    
                                    if (user_score > maxscore) {
                                        maxscore = user_score;
                                        facevalue = maxscore;
                                        userid = user_info.getString("user_id");
                                        userid = user_info.getString("user_id");
                                        userinfo = user_info.getString("user_info");
                                   }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    Intent getintent = getIntent();
                    String interne = getintent.getStringExtra("result");
                    // The intent extra is parsed again, so Urlresuldata matches this activity's
                    // intent even if another instance replaced the static field.
                    Urlresuldata = gson.fromJson(interne, ResponseResult.Urlresult.class);
                    if (Urlresuldata != null) {
                        // Each facetype branch reads its own threshold key. A missing or
                        // non-numeric config value makes parseDouble throw.
                        if (Urlresuldata.facetype.equals("kaoqin")) {
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("baiduFaceScore"));
                            // The pass test is strict: with a threshold of 80, a score of 80.0
                            // fails and 80.01 passes.
                            if (maxscore > standardScore) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());
                                // DakaType "local" selects the first label and any other value
                                // selects the second; the label goes into the log text.
                                String Locations=Urlresuldata.DakaType.equals("local")?"本地打卡":"异地打卡";
                                description = Urlresuldata.CurrentName + "于" + formatter.format(curDate).trim() + "在"
                                        + Urlresuldata.Situation + "进行" + Urlresuldata.title + "-"+Locations+"操作,人脸识别成功，识别度" + maxscore;
                                //得到日期对象的格式化。
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                Date date = new Date(System.currentTimeMillis());
                                //得到日期字符串
                                String datete = sdf.format(date).trim();
                                
                                // The log id has the form userid-yyyy/MM/dd-kaoqin, so each user
                                // gets one MMKV instance per day. insertMMKVLog then keys each
                                // entry by a millisecond timestamp.
                                String logid = Urlresuldata.userid + "-" + datete + "-" + "kaoqin";
                                insertMMKVLog(description, logid);
                                mDetectTime = false;//关闭识别
                                qiNiupload qiniu = new qiNiupload();
                                // The qiNiupload token is fetched before the result activity
                                // starts and is passed along as "qiniutoken".
                                String qiniutoken = qiniu.getToken();
                                Intent intent = new Intent();
                                Intent intent1 = getIntent();
                                String loginresult = intent1.getStringExtra("result");
                                // Even above the threshold, the success screen opens only when the
                                // matched id equals the expected userid. An empty or different id
                                // opens the failure screen, and "login_success" is true in every
                                // case.
                                if (TextUtils.isEmpty(userid)) {

                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);

                                    Log.i("test", "页面：" + "1");
                                } else if (userid.equals(Urlresuldata.userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginResultActivity.class);
                                    intent.putExtra("result", true);
                                    Log.i("test", "页面：" + "2");
                                } else {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                    Log.i("test", "页面：" + "3");
                                }

                                intent.putExtra("isdevorrelease", isdevorrelease);
                                intent.putExtra("login_success", true);
                                intent.putExtra("user_info", userinfo);
                                intent.putExtra("uid", userid);
                                intent.putExtra("score", maxscore);
                                intent.putExtra("Loginresult", loginresult);
                                Log.i("test", "截图地址：" + file);
                                // The temp file is not deleted on this path, because the result
                                // activity receives its path.
                                intent.putExtra("screenImg", file.toString());
                                intent.putExtra("qiniutoken", qiniutoken);
                                startActivity(intent);
                                finish();

                            } else {
                            	// Below the threshold, the failure screen opens directly. Because
                            	// the activity finishes here, a kaoqin user gets only one scored
                            	// attempt.
                            	Log.i("test", "页面：" + "4/数量："+mDetectCount);
                                // Prevents a second result screen from opening if an earlier
                                // callback already started finishing the activity.
                                if (!isFinishing()){
                                    Gson gson1 = new Gson();
                                    Intent getintent1 = getIntent();
                                    String interne1 = getintent1.getStringExtra("result");
                                    Urlresuldata = gson1.fromJson(interne1, ResponseResult.Urlresult.class);
                                    String loginresult = getIntent().getStringExtra("result");
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
                                    Date curDate = new Date(System.currentTimeMillis());
                                     String Locations=Urlresuldata.DakaType.equals("local")?"本地打卡":"异地打卡";
                                    description = Urlresuldata.CurrentName + "于" + formatter.format(curDate).trim() + "在"
                                            + Urlresuldata.Situation + "进行" + Urlresuldata.title + "-"+Locations+"操作";
                                    // The failure note is appended before the entry is stored
                                    // under the same daily kaoqin log id as the success case.
                                    description = description + ",人脸校验不通过,请确认是否已上传底图。";
                                  
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    //得到日期对象的格式化。
                                    Date date = new Date(System.currentTimeMillis());
                                    //得到日期字符串
                                    String datete = sdf.format(date).trim();
                                    String logid = Urlresuldata.userid + "-" + datete + "-" + "kaoqin";
                                    insertMMKVLog(description, logid);
                                    mUploading = false;
                                    Intent intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                    intent.putExtra("login_success", true);
                                    intent.putExtra("user_info", userinfo);
                                    intent.putExtra("uid", userid);
                                    intent.putExtra("score", maxscore);
                                    intent.putExtra("Loginresult", loginresult);
                                    intent.putExtra("isdevorrelease", isdevorrelease);
                                    intent.putExtra("screenImg", file.toString());
                                    qiNiupload qiniu1 = new qiNiupload();
                                    String qiniutoken = qiniu1.getToken();
                                    intent.putExtra("qiniutoken", qiniutoken);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else if (Urlresuldata.facetype.equals("kaika") || (Urlresuldata.facetype.equals("jiedong"))) {
                            // Removes only the first "-" in cbcode before comparing. For example,
                            // "AB-12-3" becomes "AB12-3", and "AB12" stays unchanged. Here the
                            // matched id is compared with this cbcode, not with
                            // Urlresuldata.userid.
                            if (Urlresuldata.cbcode.contains("-")) {
                                int my = Urlresuldata.cbcode.indexOf("-");//先查出"-"的位置
                                String qianti = Urlresuldata.cbcode.substring(0, my);
                                Log.i("test", "前端字符：" + qianti);
                                String housui = Urlresuldata.cbcode.substring(my + 1, Urlresuldata.cbcode.length());
                                Log.i("test", "后端字符：" + housui);
                                cbcode = qianti + housui;
                            } else {
                                cbcode = Urlresuldata.cbcode;
                            }
                            // kaika, jiedong and kaoji all read the "OpenCardFaceScore" threshold.
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("OpenCardFaceScore"));
                            if (maxscore > standardScore) {
                                String loginresult = getIntent().getStringExtra("result");
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                } else if (userid.equals(cbcode)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginResultActivity.class);
                                    intent.putExtra("result", true);
                                } else {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                }

                                intent.putExtra("cbid", Urlresuldata.cbid);
                                // The original cbcode, with its dash, is forwarded; the dash-free
                                // copy is used only for the comparison.
                                intent.putExtra("cbcode", Urlresuldata.cbcode);
                                intent.putExtra("cbtype", Urlresuldata.cbtype);
                                intent.putExtra("ctname", Urlresuldata.ctname);
                                intent.putExtra("operatorid", Urlresuldata.operatorid);
                                intent.putExtra("isdevorrelease", isdevorrelease);
                                intent.putExtra("Loginresult", loginresult);
                                intent.putExtra("login_success", true);
                                intent.putExtra("user_info", userinfo);
                                intent.putExtra("uid", userid);
                                intent.putExtra("score", maxscore);
                                Log.i("test", "截图地址：" + file);
                                intent.putExtra("screenImg", file.toString());
                                qiNiupload qiniu1 = new qiNiupload();
                                String qiniutoken = qiniu1.getToken();
                                intent.putExtra("qiniutoken", qiniutoken);
                                startActivity(intent);
                                finish();
                            } else {

                                if (!isFinishing()){
                                    mUploading = false;
                                    Intent intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);

                                    intent.putExtra("login_success", true);
                                    intent.putExtra("user_info", userinfo);
                                    intent.putExtra("uid", userid);
                                    intent.putExtra("score", maxscore);
                                    // Uses the Loginresult field set in onCreate, which comes from
                                    // the same "result" extra the success branch reads again.
                                    intent.putExtra("Loginresult", Loginresult);
                                    intent.putExtra("isdevorrelease", isdevorrelease);
                                    intent.putExtra("screenImg", file.toString());
                                    qiNiupload qiniu = new qiNiupload();
                                    String qiniutoken = qiniu.getToken();
                                    intent.putExtra("qiniutoken", qiniutoken);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        } else if (Urlresuldata.facetype.equals("dianming")) {
                            if (Urlresuldata.cbcode.contains("-")) {
                                int my = Urlresuldata.cbcode.indexOf("-");//先查出"-"的位置
                                String qianti = Urlresuldata.cbcode.substring(0, my);
                                Log.i("test", "前端字符：" + qianti);
                                String housui = Urlresuldata.cbcode.substring(my + 1, Urlresuldata.cbcode.length());
                                Log.i("test", "后端字符：" + housui);
                                cbcode = qianti + housui;
                            } else {
                                cbcode = Urlresuldata.cbcode;
                            }
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("DianMingFaceScore"));
                            if (maxscore > standardScore) {
                                String loginresult = getIntent().getStringExtra("result");
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                } else if (userid.equals(cbcode)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginResultActivity.class);
                                    intent.putExtra("result", true);
                                } else {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                }
                                intent.putExtra("cbid", Urlresuldata.cbid);
                                intent.putExtra("cbcode", Urlresuldata.cbcode);
                                intent.putExtra("cbtype", Urlresuldata.cbtype);
                                intent.putExtra("ctname", Urlresuldata.ctname);
                                intent.putExtra("operatorid", Urlresuldata.operatorid);
                                intent.putExtra("sucpid", Urlresuldata.sucpid);
                                intent.putExtra("suid", Urlresuldata.suid);
                                intent.putExtra("utid", Urlresuldata.utid);
                                intent.putExtra("isdevorrelease", isdevorrelease);
                                intent.putExtra("Loginresult", loginresult);
                                intent.putExtra("login_success", true);
                                intent.putExtra("user_info", userinfo);
                                intent.putExtra("uid", userid);
                                intent.putExtra("score", maxscore);
                                Log.i("test", "截图地址：" + file);
                                intent.putExtra("screenImg", file.toString());
                                qiNiupload qiniu1 = new qiNiupload();
                                String qiniutoken = qiniu1.getToken();
                                intent.putExtra("qiniutoken", qiniutoken);
                                startActivity(intent);
                                finish();
                            } else {
                                // The failure screen for dianming gets the same extras as the
                                // success screen, so it can still identify the roll-call record.
                                if (!isFinishing()){
                                    String loginresult = getIntent().getStringExtra("result");
                                    Log.i("DetectLoginActivity", "onResult ok" + loginresult);
                                    mDetectTime = false;
                                    Intent intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                    intent.putExtra("cbid", Urlresuldata.cbid);
                                    intent.putExtra("cbcode", Urlresuldata.cbcode);
                                    intent.putExtra("cbtype", Urlresuldata.cbtype);
                                    intent.putExtra("ctname", Urlresuldata.ctname);
                                    intent.putExtra("operatorid", Urlresuldata.operatorid);
                                    intent.putExtra("sucpid", Urlresuldata.sucpid);
                                    intent.putExtra("suid", Urlresuldata.suid);
                                    intent.putExtra("utid", Urlresuldata.utid);
                                    intent.putExtra("isdevorrelease", isdevorrelease);
                                    intent.putExtra("Loginresult", loginresult);
                                    intent.putExtra("login_success", true);
                                    intent.putExtra("user_info", userinfo);
                                    intent.putExtra("uid", userid);
                                    intent.putExtra("score", maxscore);
                                    Log.i("test", "截图地址：" + file);
                                    intent.putExtra("screenImg", file.toString());
                                    qiNiupload qiniu1 = new qiNiupload();
                                    String qiniutoken = qiniu1.getToken();
                                    intent.putExtra("qiniutoken", qiniutoken);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        } else if (Urlresuldata.facetype.equals("facelogin")) {
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("LoginFaceScore"));
                            if (maxscore > standardScore) {
                                String loginresult = getIntent().getStringExtra("result");
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                } else if (userid.equals(Urlresuldata.userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginResultActivity.class);
                                    intent.putExtra("result", true);
                                } else {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                }
                                intent.putExtra("DINGWEI", Urlresuldata.DINGWEI);
                                intent.putExtra("Situation", Urlresuldata.Situation);
                                intent.putExtra("facetype", Urlresuldata.facetype);
                                intent.putExtra("operatorname", Urlresuldata.operatorname);
                                intent.putExtra("userid", Urlresuldata.userid);
                                intent.putExtra("yuming", Urlresuldata.yuming);
                                intent.putExtra("Loginresult", loginresult);
                                intent.putExtra("login_success", true);
                                intent.putExtra("uid", userid);
                                intent.putExtra("score", maxscore);
                                intent.putExtra("isdevorrelease", isdevorrelease);
                                Log.i("test", "截图地址：" + file);
                                intent.putExtra("screenImg", file.toString());
                                qiNiupload qiniu1 = new qiNiupload();
                                String qiniutoken = qiniu1.getToken();
                                intent.putExtra("qiniutoken", qiniutoken);
                                startActivity(intent);
                                finish();
                            } else {
                                if (!isFinishing()){
                                    String loginresult = getIntent().getStringExtra("result");
                                    Intent intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                    intent.putExtra("DINGWEI", Urlresuldata.DINGWEI);
                                    intent.putExtra("Situation", Urlresuldata.Situation);
                                    intent.putExtra("facetype", Urlresuldata.facetype);
                                    intent.putExtra("operatorname", Urlresuldata.operatorname);
                                    intent.putExtra("userid", Urlresuldata.userid);
                                    intent.putExtra("yuming", Urlresuldata.yuming);
                                    intent.putExtra("Loginresult", loginresult);
                                    intent.putExtra("login_success", true);
                                    intent.putExtra("user_info", userinfo);
                                    intent.putExtra("uid", userid);
                                    intent.putExtra("score", maxscore);
                                    intent.putExtra("isdevorrelease", isdevorrelease);
                                    Log.i("test", "截图地址：" + file);
                                    intent.putExtra("screenImg", file.toString());
                                    qiNiupload qiniu1 = new qiNiupload();
                                    String qiniutoken = qiniu1.getToken();
                                    intent.putExtra("qiniutoken", qiniutoken);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        } else if (Urlresuldata.facetype.equals("liaotian")) {
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("LoginFaceScore"));
                            if (maxscore > standardScore) {
                                String loginresult = getIntent().getStringExtra("result");
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                } else if (userid.equals(Urlresuldata.userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginResultActivity.class);
                                    intent.putExtra("result", true);
                                } else {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                }
                                intent.putExtra("businessid", Urlresuldata.businessid);
                                intent.putExtra("businessType", Urlresuldata.businessType);
                                intent.putExtra("facetype", Urlresuldata.facetype);
                                intent.putExtra("operatorname", Urlresuldata.operatorname);
                                intent.putExtra("address", Urlresuldata.address);
                                intent.putExtra("isdevorrelease", isdevorrelease);
                                intent.putExtra("jingwei", Urlresuldata.jingwei);
                                intent.putExtra("Loginresult", loginresult);
                                intent.putExtra("login_success", true);
                                intent.putExtra("uid", userid);
                                intent.putExtra("score", maxscore);
                                Log.i("test", "截图地址：" + file);
                                intent.putExtra("screenImg", file.toString());
                                qiNiupload qiniu1 = new qiNiupload();
                                String qiniutoken = qiniu1.getToken();
                                intent.putExtra("qiniutoken", qiniutoken);
                                startActivity(intent);
                                finish();
                            } else {
                                if (!isFinishing()){
                                    String loginresult = getIntent().getStringExtra("result");

                                    Intent intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                    intent.putExtra("businessid", Urlresuldata.businessid);
                                    intent.putExtra("businessType", Urlresuldata.businessType);
                                    intent.putExtra("facetype", Urlresuldata.facetype);
                                    intent.putExtra("operatorname", Urlresuldata.operatorname);
                                    intent.putExtra("address", Urlresuldata.address);
                                    intent.putExtra("isdevorrelease", isdevorrelease);
                                    intent.putExtra("jingwei", Urlresuldata.jingwei);
                                    intent.putExtra("Loginresult", loginresult);
                                    intent.putExtra("login_success", true);
                                    intent.putExtra("uid", userid);
                                    intent.putExtra("score", maxscore);
                                    Log.i("test", "截图地址：" + file);
                                    intent.putExtra("screenImg", file.toString());
                                    qiNiupload qiniu1 = new qiNiupload();
                                    String qiniutoken = qiniu1.getToken();
                                    intent.putExtra("qiniutoken", qiniutoken);
                                    startActivity(intent);
                                    finish();
                                }

                            }
                        } else if (Urlresuldata.facetype.equals("kaoji")) {
                            if (Urlresuldata.cbcode.contains("-")) {
                                int my = Urlresuldata.cbcode.indexOf("-");//先查出"-"的位置
                                String qianti = Urlresuldata.cbcode.substring(0, my);
                                Log.i("test", "前端字符：" + qianti);
                                String housui = Urlresuldata.cbcode.substring(my + 1, Urlresuldata.cbcode.length());
                                Log.i("test", "后端字符：" + housui);
                                cbcode = qianti + housui;
                            } else {
                                cbcode = Urlresuldata.cbcode;
                            }
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("OpenCardFaceScore"));
                            if (maxscore > standardScore) {
                                String loginresult = getIntent().getStringExtra("result");
                                Intent intent = new Intent();
                                if (TextUtils.isEmpty(userid)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                } else if (userid.equals(cbcode)) {
                                    intent = new Intent(DetectLoginActivity.this, LoginResultActivity.class);
                                    intent.putExtra("result", true);
                                } else {
                                    intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                }
                                intent.putExtra("CTID", Urlresuldata.CTID);
                                intent.putExtra("cbcode", Urlresuldata.cbcode);
                                intent.putExtra("ctname", Urlresuldata.ctname);
                                intent.putExtra("BGRRID", Urlresuldata.BGRRID);
                                intent.putExtra("TEXT", Urlresuldata.TEXT);
                                intent.putExtra("isdevorrelease", isdevorrelease);
                                intent.putExtra("Loginresult", loginresult);
                                intent.putExtra("login_success", true);
                                intent.putExtra("user_info", userinfo);
                                intent.putExtra("uid", userid);
                                intent.putExtra("score", maxscore);
                                Log.i("test", "截图地址：" + file);
                                intent.putExtra("screenImg", file.toString());
                                qiNiupload qiniu1 = new qiNiupload();
                                String qiniutoken = qiniu1.getToken();
                                intent.putExtra("qiniutoken", qiniutoken);
                                startActivity(intent);
                                finish();
                            } else {
                                // This failure branch sends only the generic extras, not the
                                // kaoji-specific ones.
                                if (!isFinishing()) {
                                    mUploading = false;
                                    Intent intent = new Intent(DetectLoginActivity.this, LoginfalseResultActivity.class);
                                    intent.putExtra("login_success", true);
                                    intent.putExtra("user_info", userinfo);
                                    intent.putExtra("uid", userid);
                                    intent.putExtra("score", maxscore);
                                    intent.putExtra("Loginresult", Loginresult);
                                    intent.putExtra("isdevorrelease", isdevorrelease);
                                    intent.putExtra("screenImg", file.toString());
                                    qiNiupload qiniu = new qiNiupload();
                                    String qiniutoken = qiniu.getToken();
                                    intent.putExtra("qiniutoken", qiniutoken);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }


                    }

                }

                @Override
                public void onError(FaceError error) {
                    error.printStackTrace();
                    mUploading = false;
                    deleteFace(file);
                    // For code 110 the token is requested again and a toast is shown, then the
                    // attempt-count check below still runs.
                    if (error.getErrorCode() == 110) {
                        APIService.getInstance().initGetAccessToken();
                        Toast.makeText(DetectLoginActivity.this, "人脸校验不通过，错误原因：校验码失效。请重新进行识别。", Toast.LENGTH_SHORT).show();

                    }
                    // Code 216611 ends the screen at once through setResult, returning
                    // login_success false with the error code and message to the caller instead of
                    // opening a result activity.
                    if (error.getErrorCode() == 216611) {
                        mDetectTime = false;//关闭识别
                        Intent intent = new Intent();
                        intent.putExtra("login_success", false);
                        intent.putExtra("error_code", error.getErrorCode());
                        intent.putExtra("error_msg", error.getErrorMessage());
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    // Before the third attempt, errors only reset state, so the next good frame
                    // retries. From the third attempt on, the screen closes after the messages
                    // below.
                    if (mDetectCount >= 3) {
                        mDetectTime = false;//关闭识别
                        Log.i("test","b"+error.getErrorCode()+"/"+mDetectCount);
                        // Code 10000 shows only a toast. Every other code writes a log entry and
                        // then shows a toast with the code.
                        if (error.getErrorCode()==10000){
                        	Toast.makeText(DetectLoginActivity.this, "人脸校验不通过,请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }else{
                        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        	//得到日期对象的格式化。
                        	Date date = new Date(System.currentTimeMillis());
                        	// The notice label is filled only for dianming, yet the entry is
                        	// always stored under a "DianMing" log id, whatever the facetype.
                        	String noticetype = Urlresuldata.facetype.equals("dianming") ? "点名人脸识别" : "";
                        	description = Urlresuldata.ctname + "于" + sdf.format(date).trim() + "在"
                        			+ Urlresuldata.Situation + "进行" + noticetype + "操作,人脸识别失败，识别度：" + facevalue + ",错误码：" + error.getErrorCode();
                        	String logid = Urlresuldata.userid + "-" + sdf.format(date).trim() + "-" + "DianMing";
                        	Log.i("test","点名："+logid);
                        	insertDianMingMMKVLog(description, logid);
                        	Toast.makeText(DetectLoginActivity.this, "人脸校验不通过,错误码:" + error.getErrorCode(), Toast.LENGTH_LONG).show();
                        	
                        }
                        finish();
                    }
                }
            }, file, groupid);
            
        } catch (IOException e) {
            // If creating or resizing the temp file fails, the guard is released so a later frame
            // can retry.
            mUploading = false;
            e.printStackTrace();
        } catch(ArrayIndexOutOfBoundsException e){
            
            e.printStackTrace();
        }

    }

    /**
     * Opens the MMKV instance named by logid and stores loginlog under a key of the form
     * userid-timestamp-DianMing. The timestamp has millisecond precision, so repeated calls within
     * one day add entries instead of overwriting them.
     */
    public void insertDianMingMMKVLog(String loginlog, String logid) {
        Date startDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        String start = formatter.format(startDate).trim();
        String TEXT = Urlresuldata.userid + "-" + start + "-" + "DianMing";
        MMKV kv = MMKV.mmkvWithID(logid);
        kv.encode(TEXT, loginlog);
        // Reads back the value that was just written, into a local variable.
        String resultString = kv.decodeString(TEXT, null);
    }


    /**
     * Starts or stops the wave animation on the UI thread, because the detection callbacks call it
     * from other threads. It does nothing until start() has created the wave view.
     */
    private void showProgressBar(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    if (mWaveview != null) {
                        mWaveview.setVisibility(View.VISIBLE);
                        mWaveHelper.start();
                    }
                } else {
                    if (mWaveview != null) {
                        mWaveview.setVisibility(View.GONE);
                        mWaveHelper.cancel();
                    }
                }
            }
        });
    }

    /**
     * The file is deleted only if it exists, and the return value of delete is ignored.
     */
    private void deleteFace(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }


   
    @Override
    protected void onPause() {
        // The animation is cancelled on pause, but detection keeps running until onStop.
        super.onPause();
        if (mWaveview != null) {
            mWaveHelper.cancel();
            mWaveview.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Detection restarts only after an onStop. The first resume after onCreate skips it,
        // because the layout listener calls start().
        mDetectTime = true;//重新识别
        if (mDetectStoped) {
            faceDetectManager.start();
        }
        mDetectStoped = false;
    }

    /**
     * Switches the success icon between VISIBLE and INVISIBLE on the UI thread; INVISIBLE keeps
     * the icon's layout space, unlike GONE.
     */
    private void onRefreshSuccessView(final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    mSuccessView.setVisibility(View.VISIBLE);
                } else {
                    mSuccessView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * Works like insertDianMingMMKVLog, but its keys end in "kaoqin". The kaoqin branches of
     * upload call it with a daily log id.
     */
    public  void insertMMKVLog(String loginlog,String logid) {
        Date startDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        String start = formatter.format(startDate).trim();
        String TEXT = Urlresuldata.userid + "-" + start + "-" + "kaoqin";
        MMKV kv = MMKV.mmkvWithID(logid);
        kv.encode(TEXT, loginlog);
        String resultString = kv.decodeString(TEXT, null);

    }

    /**
     * Static, so a queued delayed message holds only a weak reference and never the activity
     * itself.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<DetectLoginActivity> mWeakReference;

        public InnerHandler(DetectLoginActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is collected are dropped.
            if (mWeakReference == null || mWeakReference.get() == null) {
                return;
            }
            DetectLoginActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // Hides the init overlay; onCreate sends this 500 ms after setup.
                case MSG_INITVIEW:
                    activity.visibleView();
                    break;
                // Sets mDetectTime back to true on the activity when this message is handled.
                case MSG_DETECTTIME:
                    activity.mDetectTime = true;
                    break;
                default:
                    break;
            }
        }
    }

}
