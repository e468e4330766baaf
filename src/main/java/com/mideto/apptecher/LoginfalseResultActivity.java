/*
 * Shows the result screen after a face-recognition attempt and lets the user go back or scan
 * again. onCreate reads the intent extras and parses the JSON string extra into the static
 * Urlresuldata. It then calls displayData, which picks a branch by facetype. Each branch fills the
 * text views and checks, in turn, the login_success flag, the uid extra, whether that uid matches
 * the expected id, and whether the score reaches a threshold read from MmkvTools. A Handler ticks
 * once per second and finishes the screen after 30 ticks. The rescan button rebuilds a JSON object
 * from the same parsed fields and passes it to DetectLoginActivity.
 */
package com.mideto.apptecher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.mideto.apptecher.Model.AppPublicModel;
import com.mideto.apptecher.Model.baidu.face.model.ResponseResult;
import com.mideto.apptecher.Model.baidu.face.utils.ImageSaveUtil;
import com.mideto.apptecher.Model.mmkv.MmkvTools;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so both buttons land in onClick, which tells them apart by
 * reference.
 */
public class LoginfalseResultActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Seconds left on the countdown. The handler decrements it before showing it, so the first
     * label shown reads 29, not 30.
     */
    private int time = 30;
    private TextView resultTv;
    private TextView uidTv;
    /**
     * This is static, so it holds the result parsed by the most recent onCreate, and onClick reads
     * it to rebuild the rescan request.
     */
    public static ResponseResult.Urlresult Urlresuldata;
    private TextView nameTv;
    private TextView typeTv;
    private TextView localhostTv;
    public Button backBtn;
    public Button resetsaomiaoBtn;
    private ImageView headIv;
    private TextView txt;
    public String cbcode;
    public String ScreenImg;
    public String Loginresult;
    /**
     * Score taken from the intent, compared against a per-facetype threshold in displayData.
     */
    public double score;
    /**
     * Holds the score as text from formatDouble, e.g. 79.999 becomes "79.99".
     */
    public String fomatscore;
    public double standardScore;
    /**
     * Built only in the attendance branch: a sentence with name, time, place and check-in kind,
     * with the failure reason appended.
     */
    public String description;
    /**
     * Defaults to 2 when the extra is absent, and is forwarded unchanged in the rescan request for
     * some facetypes.
     */
    public Integer isdevorrelease;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so ticks
     * run on the main thread and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: tick 1 sets time to 29 and shows "29…"; tick 30 sets it to 0, shows "0…" and
            // finishes the screen.
            time--;
            txt.setText(time+"秒后自动退出");

            // Reached after 30 ticks, about 30 seconds after onCreate, unless the user left
            // earlier through a button.
            if(time==0){
                finish();
                mHandler.removeMessages(0);
            }

            // Every tick queues the next one a second later with the same what-code 0 that
            // removeMessages uses.
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_result);

       AppPublicModel.initNoticeColumn(LoginfalseResultActivity.this);

        Intent intent = getIntent();
        // JSON text that Gson turns into Urlresuldata below; its facetype field decides every
        // later branch.
        Loginresult = intent.getStringExtra("Loginresult");
        ScreenImg = intent.getStringExtra("screenImg");
        // With no score extra the score is 0, so any positive threshold gives the below-threshold
        // message.
        score = intent.getDoubleExtra("score", 0);
        isdevorrelease = intent.getIntExtra("isdevorrelease", 2);

        Urlresuldata = new Gson().fromJson(Loginresult, ResponseResult.Urlresult.class);

        // Views must be looked up before addListener and displayData use them, and txt must be set
        // before the first tick one second later.
        findView();
        txt = (TextView) findViewById(R.id.countdown_tv);
        mHandler.sendEmptyMessageDelayed(0, 1000);
        addListener();

        // Any exception from displayData is only printed, e.g. a failed threshold parse or a short
        // order code. The screen then keeps whatever views were already filled, and the countdown
        // still runs.
        try {
            displayData();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 初始化控件
     */
    private void findView() {
        resultTv = (TextView) findViewById(R.id.result_tv);
        uidTv = (TextView) findViewById(R.id.uid_tv);
        headIv = (ImageView) findViewById(R.id.head_iv);
        localhostTv = (TextView) findViewById(R.id.localhost_tv);
        typeTv = (TextView) findViewById(R.id.type_tv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        backBtn = (Button) findViewById(R.id.back_btn);
        resetsaomiaoBtn = (Button) findViewById(R.id.resetsaomiao_btn);

    }

    /**
     * 设置返回的传递数据
     * @throws Exception
     */
    private void displayData() throws Exception {
        // The pattern has literal Chinese date markers and uses the default locale; it only feeds
        // the description text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);


        // A standalone check rather than part of the chain below. An attendance result also runs
        // through that chain but matches none of its facetype values.
        if (Urlresuldata.facetype.equals("kaoqin")){//考勤打卡回调
            String nameDaka = "";
            // DakaType picks the label added to description and, further down, whether ShopName or
            // Situation is shown as the address.
            if (Urlresuldata.DakaType.equals("local")){
                nameDaka = "本地打卡";

            }else {
                nameDaka = "异地打卡";
            }
            // The timestamp is taken when the screen opens, not when recognition happened.
            description = Urlresuldata.CurrentName+"于"+sdf.format(date).trim()+"在"+Urlresuldata.Situation+"进行"+Urlresuldata.title+"-"+nameDaka+"操作";

            Intent mIntent = getIntent();
            if (mIntent != null) {
                // A missing login_success extra counts as false and gives the network-failure
                // message.
                boolean loginSuccess = mIntent.getBooleanExtra("login_success", false);
                if(loginSuccess){
                    String uid = mIntent.getStringExtra("uid");
                    // An empty or missing uid stops here, so the other detail views keep their
                    // layout text.
                    if(TextUtils.isEmpty(uid)){
                        resultTv.setText("考勤打卡失败，请检查是否已上传考勤打卡底图。");
                        description = description+"考勤打卡失败，请检查是否已上传考勤打卡底图。";
                    }else{
                        uidTv.setText("用户账号："+uid);
                        if (Urlresuldata.DakaType.equals("local")){
                            localhostTv.setText("识别地址："+Urlresuldata.ShopName);
                        }else {
                            localhostTv.setText("识别地址："+Urlresuldata.Situation);
                        }
                        typeTv.setText("识别类型：考勤打卡");
                        // Names longer than three characters are cut to the first three: a
                        // five-character name shows its first three only.
                        if (Urlresuldata.CurrentName.length()>3){
                            nameTv.setText("识别人员：" + Urlresuldata.CurrentName.substring(0,3));
                        }else{
                            nameTv.setText("识别人员：" + Urlresuldata.CurrentName);
                        }
                        Bitmap bitmap = ImageSaveUtil.loadCameraBitmap(LoginfalseResultActivity.this, "head_tmp.jpg");
                        if(bitmap!=null){
                            headIv.setImageBitmap(bitmap);
                        }
                        // The recognised uid must equal the userid carried in the parsed JSON; a
                        // mismatch skips the score check.
                        if(!uid.equals(Urlresuldata.userid)){
                            resultTv.setText("考勤打卡失败，当前人员同底图不匹配!");
                            description = description+"考勤打卡失败，当前人员同底图不匹配!";

                        }else{
                            // The threshold is a string config parsed as a double; a non-numeric
                            // value throws and is caught in onCreate. Example: score 79.5 with
                            // threshold 80 shows 79.5 as below passing. A score equal to the
                            // threshold sets no message, and resultTv keeps its layout text.
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("baiduFaceScore"));
                            if(score<standardScore){
                                fomatscore = formatDouble(score);
                                resultTv.setText("考勤打卡失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                                description = description+"考勤打卡失败，当前人脸识别度："+fomatscore+",小于合格分数。";
                            }
                        }
                    }
                }else{
                    resultTv.setText("考勤打卡失败，请确保您的网络通畅！");
                    description = description+"考勤打卡失败，请确保您的网络通畅！";
                }
            }
            new LoginResultActivity();
        }


        // These four facetypes share one path and differ only in the type label, the message text
        // and the threshold key.
        if (Urlresuldata.facetype.equals("kaika")||Urlresuldata.facetype.equals("jiedong")||Urlresuldata.facetype.equals("dianming")||Urlresuldata.facetype.equals("kaoji")){
            Intent mIntent = getIntent();
            if (mIntent != null) {
                boolean loginSuccess = mIntent.getBooleanExtra("login_success", false);
                if(loginSuccess){
                    String uid = mIntent.getStringExtra("uid");
                    // Only the first hyphen is removed: "AB-1234-56" gives "AB" plus "1234-56",
                    // i.e. "AB1234-56".
                    if (Urlresuldata.cbcode.contains("-")){
                        int intex3 = Urlresuldata.cbcode.indexOf("-");
                        String cbcodeone = Urlresuldata.cbcode;
                        String cbcodetwo = cbcodeone.substring(0,intex3);//前端字符
                        Log.i("test", "前端字符："+cbcodetwo);
                        String cbcodethree = cbcodeone.substring(intex3+1,cbcodeone.length());
                        Log.i("test", "后端字符："+cbcodethree);
                        // The stored cbcode is the hyphen-stripped form, and the uid is compared
                        // against it below; the rescan request still sends the raw code.
                        cbcode = cbcodetwo+cbcodethree;
                    }else{
                        cbcode = Urlresuldata.cbcode;
                    }
                    // With no uid, only the type and result lines are set for the matching
                    // facetype.
                    if(TextUtils.isEmpty(uid)){
                        if (Urlresuldata.facetype.equals("kaika")){
                            typeTv.setText("识别类型：订单开卡");
                            resultTv.setText("开卡失败，请检查是否已上传订单头像。");
                        }else if(Urlresuldata.facetype.equals("jiedong")){
                            typeTv.setText("识别类型：订单解冻");
                            resultTv.setText("解冻失败，请检查是否已上传订单头像。");
                        }else if(Urlresuldata.facetype.equals("dianming")){
                            typeTv.setText("识别类型：教学点名");
                            resultTv.setText("人脸识别失败，请检查是否已上传订单头像。");
                        }else if(Urlresuldata.facetype.equals("kaoji")){
                            typeTv.setText("识别类型：考级发放");
                            resultTv.setText("人脸识别失败，请检查是否已上传订单头像。");
                        }
                    }else{
                        if (Urlresuldata.ctname.length()>3){
                            nameTv.setText("识别人员：" + Urlresuldata.ctname.substring(0,3));
                        }else{
                            nameTv.setText("识别人员：" + Urlresuldata.ctname);
                        }
                        // Shows the last six characters: "AB12345678" gives "345678". A code
                        // shorter than six characters throws StringIndexOutOfBoundsException,
                        // caught in onCreate, so the views after this line stay unset.
                        int length = cbcode.length();
                        String substring = cbcode.substring(length - 6, length);
                        uidTv.setText("订单尾号："+substring);
                        localhostTv.setText("识别地址："+Urlresuldata.Situation);
                        Bitmap bitmap = ImageSaveUtil.loadCameraBitmap(LoginfalseResultActivity.this, "head_tmp.jpg");
                        if(bitmap!=null){
                            headIv.setImageBitmap(bitmap);
                        }
                        // Compared with the hyphen-free code built above, so a uid without the
                        // hyphen still matches.
                        if(!uid.equals(cbcode)){
                            if (Urlresuldata.facetype.equals("kaika")){
                                typeTv.setText("识别类型：订单开卡");
                                resultTv.setText("开卡失败，当前人员同底图不匹配!");
                            }else if(Urlresuldata.facetype.equals("jiedong")){
                                typeTv.setText("识别类型：订单解冻");
                                resultTv.setText("解冻失败，当前人员同底图不匹配!");
                            }else if(Urlresuldata.facetype.equals("dianming")){
                                typeTv.setText("识别类型：教学点名");
                                resultTv.setText("人脸识别失败，当前人员同底图不匹配!");
                            }else if(Urlresuldata.facetype.equals("kaoji")){
                                typeTv.setText("识别类型：考级发放");
                                resultTv.setText("人脸识别失败，当前人员同底图不匹配!");
                            }

                        }else{
                            if (Urlresuldata.facetype.equals("kaika")){
                                // The first two types read the threshold key "OpenCardFaceScore",
                                // and the last two read "DianMingFaceScore".
                                standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("OpenCardFaceScore"));
                                if(score<standardScore){
                                    typeTv.setText("识别类型：订单开卡");
                                    fomatscore = formatDouble(score);
                                    resultTv.setText("订单开卡失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                                }
                            }else if(Urlresuldata.facetype.equals("jiedong")){
                                standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("OpenCardFaceScore"));
                                if(score<standardScore){
                                    typeTv.setText("识别类型：订单解冻");
                                    fomatscore = formatDouble(score);
                                    resultTv.setText("订单解冻失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                                }
                            }else if(Urlresuldata.facetype.equals("dianming")){
                                standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("DianMingFaceScore"));
                                if(score<standardScore){
                                    typeTv.setText("识别类型：教学点名");
                                    fomatscore = formatDouble(score);
                                    resultTv.setText("人脸识别失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                                }
                            }else if(Urlresuldata.facetype.equals("kaoji")){
                                standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("DianMingFaceScore"));
                                if(score<standardScore){
                                    typeTv.setText("识别类型：考级发放");
                                    fomatscore = formatDouble(score);
                                    resultTv.setText("人脸识别失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                                }
                            }
                        }
                    }
                }else{
                    // This is the message when login_success is false or absent for these four
                    // types.
                    resultTv.setText("人脸识别失败，当前识别度小于人脸识别阈值！");
                }
            }
        } else if (Urlresuldata.facetype.equals("facelogin")){ // 刷脸登录的回调
            Intent mIntent = getIntent();
            if (mIntent != null) {

                boolean loginSuccess = mIntent.getBooleanExtra("login_success", false);
                if(loginSuccess){

                    String uid = mIntent.getStringExtra("uid");
                    if(TextUtils.isEmpty(uid)){
                        resultTv.setText("刷脸登录失败，请检查是否已上传底图。");
                    }else{
                        // Shows userid from the parsed JSON, not the uid extra; the two are
                        // compared a few lines below.
                        uidTv.setText("用户账号："+Urlresuldata.userid);
                        localhostTv.setText("识别地址："+Urlresuldata.Situation);
                        typeTv.setText("识别类型：账号登录");
                        if (Urlresuldata.operatorname.length()>3){
                            nameTv.setText("识别人员：" + Urlresuldata.operatorname.substring(0,3));
                        }else{
                            nameTv.setText("识别人员：" + Urlresuldata.operatorname);
                            }
                        Bitmap bitmap = ImageSaveUtil.loadCameraBitmap(LoginfalseResultActivity.this, "head_tmp.jpg");
                        if(bitmap!=null){
                            headIv.setImageBitmap(bitmap);
                        }
                        if(!uid.equals(Urlresuldata.userid)){

                            resultTv.setText("刷脸登录失败，当前人员同底图不匹配。");
                        }else{
                            // Login and chat recognition both use the "LoginFaceScore" threshold.
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("LoginFaceScore"));
                            if(score<standardScore){
                                fomatscore = formatDouble(score);
                                resultTv.setText("刷脸登录失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                            }
                        }
                    }
                }else{
                    resultTv.setText("刷脸登录失败，当前识别度小于人脸识别阈值！");

                }
            }
        } else if (Urlresuldata.facetype.equals("liaotian")){
            Intent mIntent = getIntent();
            if (mIntent != null) {

                boolean loginSuccess = mIntent.getBooleanExtra("login_success", false);
                if(loginSuccess){

                    String uid = mIntent.getStringExtra("uid");
                    if(TextUtils.isEmpty(uid)){
                        resultTv.setText("聊天人脸识别失败，请检查是否已上传底图。");
                    }else{
                        uidTv.setText("用户账号："+Urlresuldata.userid);
                        localhostTv.setText("识别地址："+Urlresuldata.address);
                        typeTv.setText("识别类型：聊天识别");
                        if (Urlresuldata.operatorname.length()>3){
                            nameTv.setText("识别人员：" + Urlresuldata.operatorname.substring(0,3));
                        }else{
                            nameTv.setText("识别人员：" + Urlresuldata.operatorname);
                        }
                        Bitmap bitmap = ImageSaveUtil.loadCameraBitmap(LoginfalseResultActivity.this, "head_tmp.jpg");
                        if(bitmap!=null){
                            headIv.setImageBitmap(bitmap);
                        }
                        if(!uid.equals(Urlresuldata.userid)){

                            resultTv.setText("聊天人脸识别失败，当前人员同底图不匹配。");

                        }else{
                            standardScore = Double.parseDouble(MmkvTools.getInstance().getAppServerConfigs("LoginFaceScore"));
                            if(score<standardScore){
                                fomatscore = formatDouble(score);
                                resultTv.setText("消息体人脸识别失败，当前人脸识别度："+fomatscore+",小于合格分数。");
                            }
                        }
                    }
                }else{
                    resultTv.setText("消息体人脸识别失败，当前识别度小于人脸识别阈值！");

                }
            }
        }
    }
    /**
     * 设置监听
     */
    private void addListener() {
        // Needs findView to have run first, or these fields would be null.
        this.backBtn.setOnClickListener(this);
        this.resetsaomiaoBtn.setOnClickListener(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onClick(View v) {
        // Back just closes the screen; the countdown handler is not touched here.
        if(backBtn == v){//返回
            finish();
        }else if(resetsaomiaoBtn == v){//重新扫描
            // Each facetype sends its own set of keys. A facetype matching none of the branches
            // makes rescan do nothing.
            if (Urlresuldata.facetype.equals("kaoqin")){
                JSONObject object = new JSONObject();
                try {
                    object.put("title", Urlresuldata.title);
                    object.put("TYPE",Urlresuldata.TYPE);
                    object.put("DINGWEI",Urlresuldata.DINGWEI);
                    object.put("UCK",Urlresuldata.UCK);
                    object.put("userid",Urlresuldata.userid);
                    object.put("DakaType",Urlresuldata.DakaType);
                    object.put("ShopName",Urlresuldata.ShopName);
                    object.put("Situation",Urlresuldata.Situation);
                    object.put("CurrentName",Urlresuldata.CurrentName);
                    object.put("facetype",Urlresuldata.facetype);
                    object.put("yuming",Urlresuldata.yuming);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // DetectLoginActivity receives the rebuilt JSON under the "result" extra.
                Intent intent = new Intent(LoginfalseResultActivity.this, DetectLoginActivity.class);
                intent.putExtra("result", object.toString());
                startActivity(intent);
                // Finishing after startActivity removes this screen, so going back from the new
                // scan skips it.
                finish();
            } else if (Urlresuldata.facetype.equals("kaika")||Urlresuldata.facetype.equals("jiedong")){
                JSONObject object = new JSONObject();
                try {
                    object.put("cbcode", Urlresuldata.cbcode);
                    object.put("cbid",Urlresuldata.cbid);
                    object.put("cbtype",Urlresuldata.cbtype);
                    object.put("ctname",Urlresuldata.ctname);
                    object.put("facetype",Urlresuldata.facetype);
                    object.put("operatorid",Urlresuldata.operatorid);
                    object.put("operatorname",Urlresuldata.operatorname);
                    object.put("yuming",Urlresuldata.yuming);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LoginfalseResultActivity.this, DetectLoginActivity.class);
                intent.putExtra("result", object.toString());
                startActivity(intent);
                finish();
            }else if (Urlresuldata.facetype.equals("dianming")){
                JSONObject object = new JSONObject();
                try {
                    object.put("cbcode", Urlresuldata.cbcode);
                    object.put("cbid",Urlresuldata.cbid);
                    object.put("cbtype",Urlresuldata.cbtype);
                    object.put("ctname",Urlresuldata.ctname);
                    object.put("facetype",Urlresuldata.facetype);
                    object.put("operatorid",Urlresuldata.operatorid);
                    object.put("operatorname",Urlresuldata.operatorname);
                    object.put("yuming",Urlresuldata.yuming);
                    object.put("sucpid",Urlresuldata.sucpid);
                    object.put("suid",Urlresuldata.suid);
                    object.put("utid",Urlresuldata.utid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LoginfalseResultActivity.this, DetectLoginActivity.class);
                intent.putExtra("result", object.toString());
                startActivity(intent);
                finish();
            }else if (Urlresuldata.facetype.equals("facelogin")){
                JSONObject object = new JSONObject();
                try {
                    object.put("DINGWEI", Urlresuldata.DINGWEI);
                    object.put("Situation",Urlresuldata.Situation);
                    object.put("facetype",Urlresuldata.facetype);
                    object.put("operatorname",Urlresuldata.operatorname);
                    object.put("userid",Urlresuldata.userid);
                    object.put("yuming",Urlresuldata.yuming);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LoginfalseResultActivity.this, DetectLoginActivity.class);
                intent.putExtra("result", object.toString());
                startActivity(intent);
                finish();
            }else if(Urlresuldata.facetype.equals("liaotian")){
                JSONObject object = new JSONObject();
                try {
                    object.put("businessid", Urlresuldata.businessid);
                    object.put("businessType",Urlresuldata.businessType);
                    object.put("facetype",Urlresuldata.facetype);
                    object.put("operatorname",Urlresuldata.operatorname);
                    object.put("userid",Urlresuldata.userid);
                    // The only value not taken from Urlresuldata, along with the kaoji branch; it
                    // comes from the intent extra or defaults to 2.
                    object.put("isdevorrelease",isdevorrelease);
                    object.put("address", Urlresuldata.address);
                    object.put("jingwei",Urlresuldata.jingwei);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LoginfalseResultActivity.this, DetectLoginActivity.class);
                intent.putExtra("result", object.toString());
                startActivity(intent);
                finish();
            }else if (Urlresuldata.facetype.equals("kaoji")){
                JSONObject object = new JSONObject();
                try {
                    object.put("cbcode", Urlresuldata.cbcode);
                    object.put("CTID",Urlresuldata.CTID);
                    object.put("BGRRID",Urlresuldata.BGRRID);
                    object.put("ctname",Urlresuldata.ctname);
                    object.put("facetype",Urlresuldata.facetype);
                    object.put("isdevorrelease",isdevorrelease);
                    object.put("TEXT",Urlresuldata.TEXT);
                    object.put("Situation",Urlresuldata.Situation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(LoginfalseResultActivity.this, DetectLoginActivity.class);
                intent.putExtra("result", object.toString());
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Formats a score with at most two decimals. The default minimum of zero decimals drops
     * trailing zeros: 80.5 shows "80.5" and 80.0 shows "80".
     */
    public static String formatDouble(double d) {
        //设置保留位数
        NumberFormat nf = NumberFormat.getNumberInstance() ;
        nf.setMaximumFractionDigits(2) ;
        // DOWN cuts the extra digits: 79.999 gives "79.99", so a score under the threshold never
        // displays as the threshold. Separators follow the default locale.
        nf.setRoundingMode(RoundingMode.DOWN);
        // The default number format groups digits, so values of 1000 or more would include a
        // grouping separator.
        return nf.format(d) ;
    }
}
