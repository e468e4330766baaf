/*
 * Static helpers for an Android client that talks to a web API. They post JSON through OkHttp with
 * the WebView cookie store's cookies, and keep a per-package RSA key pair in preferences. They
 * decrypt the server-issued AES key and IV with that private key, cache them in MMKV, then encrypt
 * values with them. The AES entries are named "UUID_<uuid>_AES_KEY" and "UUID_<uuid>_AES_IV": the
 * decrypt methods build the name from DeviceUuidFactory, while EncryptValueByAesKeyIv uses the
 * static RefUUIDString, so that field must hold the same UUID and both decrypt methods must have
 * run first. Request signing, package and process queries, a first-run flag and window styling sit
 * alongside.
 */
package com.mideto.apptecher.Model;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.mideto.apptecher.Model.netcore.encryptions.RSAEncrypt;
import com.mideto.apptecher.Model.netcore.encryptions.RSAPrivatePublicInfo;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.qiniu.util.StringUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class AppPublicModel {

    /**
     * Media type given to every POST body built in PostJsonDataToWebApi.
     */
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    //用于查找缓存AES KEY, IV的UUID
    public static String RefUUIDString;

    //以JSON方式POST数据到WebApi
    public static void PostJsonDataToWebApi(final String webApiUrl, JSONObject jsonObject, Callback callback) throws Exception {

        // Validation throws a plain Exception before any network work, so every caller has to
        // catch Exception.
        if (webApiUrl == null || webApiUrl.trim().isEmpty()) {
            throw new Exception("webApiUrl 不能为空");
        }

        if (jsonObject == null) {
            throw new Exception("jsonObject 不能为空");
        }

        // Cookies are read from the WebView CookieManager for this exact URL, so a session set up
        // in a WebView is carried into these requests; when there are none the header is left out
        // entirely.
        String cookies = CookieManager.getInstance().getCookie(webApiUrl);
        // A fresh client is built on every call; no connection pool or settings are shared between
        // calls.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());

        Request request = null;

        if (cookies == null || cookies.isEmpty()) {
            request = new Request.Builder().url(webApiUrl).post(body).build();
        } else {
            request = new Request.Builder().addHeader("cookie", cookies).url(webApiUrl).post(body).build();
        }

        // The call is enqueued asynchronously, so this method returns before any response and the
        // callback runs on an OkHttp worker thread, not the caller's thread.
        Call newCall = okHttpClient.newCall(request);

        if (callback != null) {
            newCall.enqueue(callback);
        } else {
            // With no callback supplied the outcome is only logged under the tag "test".
            newCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApiUrl +" failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body in one go and can be called only once per
                    // response.
                    Log.i("test", response.body().string());
                }
            });
        }
    }


    /**
     * 用本地RSA私钥解密服务端下发的AES_KEY并保存
     */
    public static void DecryptServerAesKeyValue(Context context) {
        // GetLocalRSAPrivateKey creates and stores a new key pair if none exists, so decryption
        // only succeeds when the server encrypted with the public key from that same pair.
        String uuidString = new DeviceUuidFactory(context).getDeviceUuidString();
        String privateKeyString = GetLocalRSAPrivateKey(context);
        try {

            String aesKeyName = "UUID_" + uuidString + "_AES_KEY";
            // The stored server value is Base64 text of the RSA ciphertext.
            byte[] encryptedBytes = Base64.decode(MmkvTools.getInstance().getAppServerConfigs(aesKeyName), Base64.DEFAULT);
            byte[] decryptedBytes = RSAEncrypt.decrypt(RSAEncrypt.loadPrivateKeyByStr(privateKeyString), encryptedBytes);
            // The RSA plaintext is itself Base64 text, so it is decoded a second time before being
            // turned into the usable key string.
            String ret = new String(Base64.decode(new String(decryptedBytes), Base64.DEFAULT));
            // The decrypted key is written under the same name it was read from, so later reads
            // get plaintext instead of ciphertext.
            MmkvTools.getInstance().setString(aesKeyName, ret);
        } catch (Exception e) {
            // Any failure is only printed and happens before the write, so the stored entry stays
            // as it was.
            e.printStackTrace();
        }
    }

    /**
     * 用本地RSA私钥解密服务端下发的AES_IV并保存
     */
    public static void DecryptServerAesIvValue(Context context) {
        String uuidString = new DeviceUuidFactory(context).getDeviceUuidString();
        String privateKeyString = GetLocalRSAPrivateKey(context);
        try {

            // Same two-stage decode as the key method, applied to the IV entry.
            String aesIvName = "UUID_" + uuidString + "_AES_IV";
            byte[] encryptedBytes = Base64.decode(MmkvTools.getInstance().getAppServerConfigs(aesIvName), Base64.DEFAULT);
            byte[] decryptedBytes = RSAEncrypt.decrypt(RSAEncrypt.loadPrivateKeyByStr(privateKeyString), encryptedBytes);
            String ret = new String(Base64.decode(new String(decryptedBytes), Base64.DEFAULT));
            MmkvTools.getInstance().setString(aesIvName, ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //用缓存的AES KEY, IV加密
    public static String EncryptValueByAesKeyIv(String EncryptValue) {
        try {
            // The name is built from RefUUIDString; if that field was never set, Java
            // concatenation yields "UUID_null_AES_IV" and no matching entry is found.
            String aesIvName = "UUID_" + RefUUIDString + "_AES_IV";
            String aesIvValue = MmkvTools.getInstance().getAppServerConfigs(aesIvName);

            String aesKeyName = "UUID_" + RefUUIDString + "_AES_KEY";
            String aesKeyValue = MmkvTools.getInstance().getAppServerConfigs(aesKeyName);

            // CrossPlatformEncryption turns the cached key and IV strings into 32- and 16-byte
            // buffers and returns Base64 ciphertext.
            CrossPlatformEncryption cr = new CrossPlatformEncryption();
            String retString = cr.encrypt(EncryptValue, aesKeyValue, aesIvValue);

            return retString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned on any failure, including a missing key or IV.
        return null;
    }


    // 获取本地RSA加密的公钥
    public static String GetLocalRSAPublicKey(Context context) {
        String PackageName = AppPublicModel.getAppPackageName(context);
        String RsaKeyName = "HiNetCloud_RSA_PublicKey_" + PackageName;
        // Reads with "" as the default, so an absent entry comes back as the empty string.
        Object RSAPublicKey = NCSharedPreferencesUtils.get(context, RsaKeyName, "");
        if (RSAPublicKey == null || RSAPublicKey == "") {

            // When the public key is missing, a whole new pair is generated and both halves are
            // stored, replacing any stored private key too, so the two halves always match.
            RSAPrivatePublicInfo rsaPrivatePublicInfo = RSAEncrypt.genKeyPair();

            //缓存 RSA KEY 值
            String temPrivateRsaKey = "HiNetCloud_RSA_PrivateKey_" + PackageName;
            String temPublicRsaKey = "HiNetCloud_RSA_PublicKey_" + PackageName;

            NCSharedPreferencesUtils.put(context, temPrivateRsaKey, rsaPrivatePublicInfo.PrivateKeyString);
            NCSharedPreferencesUtils.put(context, temPublicRsaKey, rsaPrivatePublicInfo.PublicKeyString);

            RSAPublicKey = rsaPrivatePublicInfo.PublicKeyString;
        }

        if (RSAPublicKey == null)
            return "";
        else
            return RSAPublicKey.toString();
    }


    // 获取本地RSA加密的私钥
    public static String GetLocalRSAPrivateKey(Context context) {
        String PackageName = AppPublicModel.getAppPackageName(context);
        String RsaKeyName = "HiNetCloud_RSA_PrivateKey_" + PackageName;
        // Mirror of GetLocalRSAPublicKey; whichever of the two runs first on a fresh install
        // creates the pair that both later read.
        Object RSAPrivateKey = NCSharedPreferencesUtils.get(context, RsaKeyName, "");
        if (RSAPrivateKey == null || RSAPrivateKey == "") {

            RSAPrivatePublicInfo rsaPrivatePublicInfo = RSAEncrypt.genKeyPair();

            //缓存 RSA KEY 值
            String temPrivateRsaKey = "HiNetCloud_RSA_PrivateKey_" + PackageName;
            String temPublicRsaKey = "HiNetCloud_RSA_PublicKey_" + PackageName;

            NCSharedPreferencesUtils.put(context, temPrivateRsaKey, rsaPrivatePublicInfo.PrivateKeyString);
            NCSharedPreferencesUtils.put(context, temPublicRsaKey, rsaPrivatePublicInfo.PublicKeyString);

            RSAPrivateKey = rsaPrivatePublicInfo.PrivateKeyString;
        }

        if (RSAPrivateKey == null)
            return "";
        else
            return RSAPrivateKey.toString();
    }

    /**
     * 是否是debug版本
     */
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // True only when the manifest marks the app debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // Any failure reports a non-debug build.
            return false;
        }
    }

    /**
     * 获取应用程序名称
     */
    public static synchronized String getAppDisplayName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is the label's resource id; a label given as a literal string has id 0,
            // getString then throws, and the method returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取应用程序包名
     */
    public static synchronized String getAppPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // Null on failure, which would make GetLocalRSAPublicKey and GetLocalRSAPrivateKey
            // build names ending in "null".
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取 versionName
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断该App是否在运行于后台
     * context.getPackageName():获取的是当前项目的包名, 这个方法 谁调用就是谁的包名
     */
    public static boolean isRunBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first process whose name equals the package name decides the answer, and only
        // IMPORTANCE_BACKGROUND counts as background; other non-foreground levels give false.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.processName.equals(context.getPackageName())) {

                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }


    /*
        判断应用是否在前台运行
     */
    public static boolean isRunForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (appProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取程序是否第一次运行
     *
     * @return true表示第一次运行，false表示不是第一次运行
     */
    public static boolean GetIsOneGetInto(SharedPreferences settings, SharedPreferences.Editor editor) {
        // A missing flag reads as true, so the very first call reports a first run.
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        if (isFirstRun) {
//第一次运行
            editor.putBoolean("isFirstRun", false);
            // commit writes false synchronously, so every later call with the same preferences
            // returns false.
            editor.commit();
            return true;// 返回true代表第一次运行，需要跳转到引导界面

        } else {
            return false;// 返回false代表不是第一次运行
        }
    }


    /**
     * 顶部视觉色和底部操作栏
     */
    public static void initNoticeColumn(Activity activity) {

        Window window = activity.getWindow();
        if (window != null) {
            // 状态栏设为黑色
            window.setStatusBarColor(Color.BLACK);
            // Sets a translucent pixel format and forces hardware acceleration on this window
            // only.
            window.setFormat(PixelFormat.TRANSLUCENT);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }


    /**
     * 获取从当前日期起往前30天的日期数组（参数未使用）
     */
    public static List<String> getDatesByYearAndMonth(int year, int month) {
        List<String> dates = new ArrayList<String>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Produces exactly 30 "yyyy/MM/dd" strings, newest first: index 0 is today and index 29 is
        // 29 days earlier.
        int j = 30;
        for (int i = 0; i < j; i++) {

            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date date = cal.getTime();
            String dateStr = format.format(date);
            dates.add(dateStr.trim());

            // Calendar.add rolls over month and year boundaries, so the list crosses them without
            // gaps.
            cal.add(Calendar.DATE, -1);
        }
        return dates;
    }


    /**
     * 根据appKey，appSecret，timestamp生成签名
     * <p>
     * String posString 为Body 值
     */
    public static String GetSignature(String posString, String appKey, String appSecret, String timestamp) {
        String origStr;
        // posString must not be null; an empty string means a request without a body.
        if (posString.equals(""))
            // GET请求，没有内容
            origStr = String.format("zz_appkey=%s&zz_timestamp=%s", appKey, timestamp);
        else
            // POST请求，有内容
            origStr = String.format("%s&zz_appkey=%s&zz_timestamp=%s", posString, appKey, timestamp);


        // Splitting on "&" treats the body as key=value pairs, so a body that itself contains "&"
        // is sorted piece by piece.
        String[] strArr = origStr.split("&");
        // Pieces are ordered with a Chinese-locale Collator rather than plain character order; for
        // example "b=2&zz_appkey=K&zz_timestamp=T" sorts to b=2, zz_appkey=K, zz_timestamp=T.
        Arrays.sort(strArr, Collator.getInstance(Locale.CHINA));
        String newStr = StringUtils.join(strArr, "&");

        // The secret is appended after sorting, so it always comes last, as in
        // "b=2&zz_appkey=K&zz_timestamp=T&zz_appsecret=S", and the 32-character hex digest is
        // returned upper-cased.
        String md5 = MD5(String.format("%s&zz_appsecret=%s", newStr, appSecret));
        return md5.toUpperCase();
    }


    /**
     * 返回毫秒时间戳字符串
     */
    public static String GetTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds since the epoch as decimal text, intended as the timestamp argument of
        // GetSignature.
        return String.valueOf(calendar.getTimeInMillis());
    }


    /**
     * 计算出字符串的MD5
     */
    public static String MD5(String str) {
        MessageDigest messageDigest = null;
        String md5Str = "";
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            messageDigest.update(str.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer("");
            int temp = 0x00;
            for (int i = 0; i < bytes.length; i++) {
                // A Java byte is signed, so 256 is added to map it into 0..255; for example -1
                // becomes 255 and prints as "ff".
                temp = bytes[i];
                if (temp < 0) {
                    temp += 256;
                }
                // Values below 16 get a leading zero so every byte yields two digits; 10 prints as
                // "0a", giving 32 lowercase hex characters in all.
                if (temp < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(temp));
            }
            md5Str = stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the empty string is returned.
            System.out.println(e);
        }
        return md5Str;
    }


    //JKLJ AppKey 与 AppSecret
    public static final String JKLJAppKey = "YOUR_JKLJ_APP_KEY";
    public static final String JKLJAppSecret = "YOUR_JKLJ_APP_SECRET";

    // 是否小米设备
    public static boolean isMIUI() {
        // Compares Build.MANUFACTURER with a fixed name, ignoring case.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }


    // 是否OPPO设备
    public static boolean isOPPO() {
        // Same manufacturer test as isMIUI, against a different name.
        if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }

    //获取JKLJ AppKey
    public static String getJKLJAppKey() {
        return JKLJAppKey;
    }

    //获取JKLJ AppSecret
    public static String getJKLJAppSecret() {
        return JKLJAppSecret;
    }

}
