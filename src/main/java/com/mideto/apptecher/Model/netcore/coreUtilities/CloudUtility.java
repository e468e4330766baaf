/*
 * Static helpers for the app: reading its own package and process state, drawing its launcher icon
 * into a Bitmap, keeping an RSA key pair in shared preferences, unwrapping server-supplied AES key
 * and IV values with that private key, AES-encrypting text with them, and posting JSON over
 * OkHttp. The key steps run in order: either RSA getter creates and stores both halves on first
 * use; the two decrypt methods read the RSA-wrapped AES entries and write the unwrapped values
 * back under the same names; EncryptValueByAesKeyIv then reads those names built from the static
 * RefUUIDString.
 */
package com.mideto.apptecher.Model.netcore.coreUtilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;

import com.mideto.apptecher.Model.CrossPlatformEncryption;
import com.mideto.apptecher.Model.DeviceUuidFactory;
import com.mideto.apptecher.Model.NCSharedPreferencesUtils;
import com.mideto.apptecher.Model.aliRtc.activity.AliRtcChatActivity;
import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.mideto.apptecher.Model.netcore.encryptions.RSAEncrypt;
import com.mideto.apptecher.Model.netcore.encryptions.RSAPrivatePublicInfo;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 常用功能类
 * 1.获取当前包信息
 * 2.獲取logo圖
 * 3.指定WebApi提交Json数据
 */
public class CloudUtility {

    //判断是否是Debug版本application
    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application flags; any exception while reading
            // them yields false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    //判断App在前台台还是后台
    public static boolean isRunBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            // Only the first process named after the package decides the answer: true only when
            // its importance is exactly IMPORTANCE_BACKGROUND, so any other level gives false, as
            // does having no matching process.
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

    //判断App在前台台还是后台
    public static boolean isRunForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Importance must be exactly IMPORTANCE_FOREGROUND, so a visible but not foreground
            // process gives false; processes under other names are never matched.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // 名为packageName的进程位于前台
                return true;
            }
        }
        return false;
    }

    // 获取程序的名字
    public synchronized static String getAppDisplayName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            int labelRes = info.applicationInfo.labelRes;
            // The label is resolved through its resource ID; when the manifest label is a literal
            // string labelRes is 0, getString throws, and the catch leads to a null return.
            return ctx.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null signals failure here, unlike getVersion, which returns an empty string.
        return null;
    }

    // 获取程序的包名
    public synchronized static String getAppPackageName(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取程序的版本号
    public static String getVersion(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays "" if the package lookup throws; it can still be null when the package has no
        // versionName.
        return versionName;
    }

    // 获取程序的图标
    public synchronized static Bitmap getBitmap(Context ctx) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = ctx.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Drawable d = packageManager.getApplicationIcon(applicationInfo);
        if (!(d instanceof BitmapDrawable)) {
            // An adaptive or vector icon is drawn into a bitmap of its own size
            Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            // Bounds must cover the whole bitmap before draw, or the drawable would paint into an
            // empty or partial area.
            d.setBounds(0, 0, b.getWidth(), b.getHeight());
            d.draw(new Canvas(b));
            return b;
        }
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap b = bd.getBitmap();
        return b;
    }

    /**
     * 获取公钥，如果不存在，在产生一个新的密钥对，配对存储本地，并返回公钥
     *
     * @param context
     * @return
     */
    public static String GetLocalRSAPublicKey(Context context) {
        String packageName = getAppPackageName(context);
        // Storage names are a fixed prefix plus the package name, so each package keeps its own
        // key pair.
        String publicKey = "HiNetCloud_RSA_PublicKey_" + packageName;
        Object Result = NCSharedPreferencesUtils.get(context, publicKey, "");
        // With no stored public key, a whole new pair is generated and both halves are stored, so
        // the private key is overwritten along with it and the two always stay a matching pair.
        if (Result == null || Result == "") {
            RSAPrivatePublicInfo info = RSAEncrypt.genKeyPair();
            String privateKey = "HiNetCloud_RSA_PrivateKey_" + packageName;
            NCSharedPreferencesUtils.put(context, privateKey, info.PrivateKeyString);
            NCSharedPreferencesUtils.put(context, publicKey, info.PublicKeyString);
            Result = info.PublicKeyString;
        }
        // Result can only be null here if the generated pair had no public key string.
        if (Result == null) {
            return "";
        } else {
            return Result.toString();
        }

    }

    /**
     * 获取密钥，如果不存在，在产生一个新的密钥对，配对存储本地，并返回私钥
     *
     * @param context
     * @return
     */
    public static String GetLocalRSAPrivateKey(Context context) {
        String packageName = getAppPackageName(context);
        String privateKey = "HiNetCloud_RSA_PrivateKey_" + packageName;
        Object Result = NCSharedPreferencesUtils.get(context, privateKey, "");
        // Mirrors GetLocalRSAPublicKey: whichever getter runs first creates the pair, and the
        // other then finds its half already stored.
        if (Result == null || Result == "") {
            RSAPrivatePublicInfo info = RSAEncrypt.genKeyPair();
            NCSharedPreferencesUtils.put(context, privateKey, info.PrivateKeyString);
            String publicKey = "HiNetCloud_RSA_PublicKey_" + packageName;
            NCSharedPreferencesUtils.put(context, publicKey, info.PublicKeyString);
            Result = info.PrivateKeyString;
        }
        if (Result == null) {
            return "";
        } else {
            return Result.toString();
        }
    }

    //用私钥解密当前设备在服务器端的新Aes_key的值
    public static void DecryptServerAesKeyValue(Context context) {
        DeviceUuidFactory f = new DeviceUuidFactory(context);
        // The device UUID selects which stored server entries belong to this device.
        String RefRSAString = f.getDeviceUuidString();

        String Result = GetLocalRSAPrivateKey(context);
        PrivateKey privateKey = null;
        try {
            privateKey = RSAEncrypt.loadPrivateKeyByStr(Result);

            // Names have the form "UUID_<device uuid>_AES_KEY", the same pattern
            // EncryptValueByAesKeyIv builds from RefUUIDString.
            String newAesKeyName = "UUID_" + RefRSAString + "_AES_KEY";
            String newAesKeyValue = MmkvTools.getInstance().getAppServerConfigs(newAesKeyName);
            // The value is decoded twice: Base64 gives the RSA ciphertext, decryption gives a
            // string that is itself Base64, and decoding that gives the raw key text; both String
            // conversions use the default charset.
            byte[] encryBefore = Base64.decode(newAesKeyValue, Base64.DEFAULT);
            byte[] data = RSAEncrypt.decrypt(privateKey, encryBefore);

            String deStr = new String(data);
            String RealKey = new String(Base64.decode(deStr, Base64.DEFAULT));
            // Writing the result back is the last step, so if decoding or decryption throws,
            // nothing is stored and the error is only printed.
            MmkvTools.getInstance().setString(newAesKeyName, RealKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //用私钥解密当前设备在服务器端的新Aes_Iv的值
    public static void DecryptServerAesIvValue(Context context) {
        // Same steps as DecryptServerAesKeyValue, for the "_AES_IV" entry instead of the key.
        DeviceUuidFactory f = new DeviceUuidFactory(context);
        String RefRSAString = f.getDeviceUuidString();

        String Result = GetLocalRSAPrivateKey(context);
        PrivateKey privateKey = null;
        try {
            privateKey = RSAEncrypt.loadPrivateKeyByStr(Result);

            String newAesIvName = "UUID_" + RefRSAString + "_AES_IV";
            String newAesIvValue = MmkvTools.getInstance().getAppServerConfigs(newAesIvName);
            byte[] encryBefore = Base64.decode(newAesIvValue, Base64.DEFAULT);
            byte[] data = RSAEncrypt.decrypt(privateKey, encryBefore);

            String deStr = new String(data);
            String RealIv = new String(Base64.decode(deStr,Base64.DEFAULT));
            MmkvTools.getInstance().setString(newAesIvName, RealIv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用本地存储的Aes key和iv加密
     * @param PlainText 需要加密的原文
     * @return string，失败时为null
     */
    public static String EncryptValueByAesKeyIv(String PlainText){
        try {
            String Result = "";
            // Names come from the static RefUUIDString, not DeviceUuidFactory; while it is unset,
            // concatenation yields "UUID_null_AES_IV" and "UUID_null_AES_KEY".
            String refUUID = RefUUIDString;

            String newAesIvName = "UUID_" + refUUID + "_AES_IV";
            String newAesIvValue = MmkvTools.getInstance().getAppServerConfigs(newAesIvName);

            String newAesKeyName = "UUID_" + refUUID + "_AES_KEY";
            String newAesKeyValue = MmkvTools.getInstance().getAppServerConfigs(newAesKeyName);
            CrossPlatformEncryption crossPlatformEncryption = new CrossPlatformEncryption();
            // Any exception from reading the configs or from encrypting is caught below and turned
            // into a null return, while "" stays the initial value only.
            Result = crossPlatformEncryption.encrypt(PlainText, newAesKeyValue, newAesIvValue);

            return Result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Callers set this; it has to equal the device UUID the decrypt methods use, or encryption
     * reads entries under different names.
     */
    public static String RefUUIDString;

    /**
     * 根据URL提交指定Json的值
     *
     * @param webApiUrl
     * @param jsonObject
     * @param callback
     * @throws Exception
     */
    public static void PostJsonDataToWebApi(String webApiUrl, JSONObject jsonObject, Callback callback) throws Exception {
        // A blank URL or null JSON throws before any cookie lookup or network work.
        if (webApiUrl == null || webApiUrl.trim().isEmpty()) {
            throw new Exception("webApiUrl 不能为空");
        }
        if (jsonObject == null) {
            throw new Exception("jsonObject 不能为空");
        }
        // Cookies held by the WebView CookieManager for this URL are forwarded, so the request
        // shares the WebView session; the header is added only when a cookie string exists.
        String cookieValue = CookieManager.getInstance().getCookie(webApiUrl);
        // A new client is built on every call, so calls do not share a connection pool or
        // dispatcher.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        final String webApi = webApiUrl;//获取当前活动的webApi地址
        // The media type comes from AliRtcChatActivity.JSON, and the body is the JSON object's
        // string form.
        RequestBody body = RequestBody.create(AliRtcChatActivity.JSON, jsonObject.toString());
        Request request;
        if (cookieValue == null || cookieValue.isEmpty()) {
            request = new Request.Builder().url(webApiUrl).post(body).build();
        } else {
            request = new Request.Builder().addHeader("cookie", cookieValue).url(webApiUrl).post(body).build();
        }
        Call webApiCall = okHttpClient.newCall(request);
        // enqueue runs the call asynchronously, and OkHttp invokes the callback on a background
        // thread, not the main thread.
        if (callback != null)
            webApiCall.enqueue(callback);
        else
            webApiCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("test", webApi + " failure  : " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and closes it, so the body cannot be read
                    // again.
                    Log.i("test", response.body().string());
                }
            });

    }
}
