/*
 * Collects hardware, OS, network and telephony identifiers into a DeviceInfo and derives one
 * hashed device identifier from them. getDeviceInfo fills model, release and SDK level, then MAC
 * address and Android ID. It then runs two collectors that write into the same DeviceInfo:
 * getDeviceStates parses `getprop` output, and getTelephoneMap queries TelephonyManager. Each
 * collector also returns its own key map, and getUnique picks the first non-empty IMEI, MEID or
 * serial from those maps and returns its MD5 through Md5Utils. Every probe swallows its failures
 * and yields an empty string or empty map instead.
 */
package com.mideto.apptecher.Model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mideto.apptecher.Entity.DeviceInfo;
import com.mideto.apptecher.Model.cloud.Md5Utils;
import com.mideto.apptecher.Model.cloud.ValidUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * 获取手机信息工具类
 *
 */
public class MobileInfoModel {

    /**
     * 获取设备信息
     *
     * @param context 安卓上下文对象
     * @return
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        // A null context returns a DeviceInfo on which no setter has been called.
        DeviceInfo dInfo = new DeviceInfo();
        if (null == context) {
            return dInfo;
        }
        dInfo.setModel(Build.MODEL);
        dInfo.setRelease(Build.VERSION.RELEASE);
        dInfo.setSdkVersion(String.valueOf(Build.VERSION.SDK_INT));
        dInfo.setMac(getMacAddress(context));
        dInfo.setAndroidId(getAndroidId(context));
        //尽最大可能获取UID
        LinkedHashMap<String, String> sysInfos = getDeviceStates(dInfo);
        // Order matters: getDeviceStates runs first and getTelephoneMap only writes DeviceInfo
        // fields that are still empty, so values found by `getprop` take priority over telephony
        // values.
        LinkedHashMap<String, String> sysInfoArray = getTelephoneMap(context, dInfo);
        String uid = getUnique(context, sysInfos, sysInfoArray);
        dInfo.setUnique(uid);
        //补充serialNumber
        if (TextUtils.isEmpty(dInfo.getSerialNumber())) {
            // Retried as a last step because both collectors may have stored no serial; the result
            // can still be empty.
            dInfo.setSerialNumber(getBuildSerialNumber(context));
        }
        return dInfo;
    }

    //系列号，IMEI码,IMSI码
    private static LinkedHashMap<String, String> getDeviceStates(DeviceInfo info) {
        // Keys in the returned map are "meid", "serial", "imei" and "imsi", each stored at most
        // once with the first non-empty value found.
        LinkedHashMap<String, String> sysInfoMap = new LinkedHashMap<>();
        try {
            // Each `getprop` line is expected in the form [name]: [value]; matching uses contains,
            // so any line whose text holds the key fragment counts.
            Process p = Runtime.getRuntime().exec("getprop");
            InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
            LineNumberReader localLineNumberReader = new LineNumberReader(inputStreamReader);
            String str = "";
            //最多读取 499 行，读到 IMEI 后提前结束
            for (int i = 1; i < 500; i++) {
                try {
                    // At end of stream readLine returns null, which the empty check below skips,
                    // so without an IMEI the loop still runs all 499 iterations.
                    str = localLineNumberReader.readLine();
                } catch (IOException e) {
                    continue;
                }
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                str = str.trim();
                // A later matching line replaces a stored value only while that value is empty.
                if (str.contains("meid") && TextUtils.isEmpty(sysInfoMap.get("meid"))) {
                    //MEID码
                    str = getProcessValue(str);
                    sysInfoMap.put("meid", str);
                    info.setMeid(str);
                } else if ((str.contains("gsm.serial") || str.contains("ro.serialno") || str.contains("ro.boot.serialno")) && TextUtils.isEmpty(sysInfoMap.get("serial"))) {
                    //硬件序列号
                    str = getProcessValue(str);
                    // Only the first space-separated token of the value is kept as the serial.
                    String[] strs = str.split(" ");
                    str = strs.length > 0 ? strs[0].trim() : "";
                    sysInfoMap.put("serial", str);
                    info.setSerialNumber(str);
                } else if (str.contains("gsm.mtk.imei1") && TextUtils.isEmpty(sysInfoMap.get("imei"))) {
                    //IMEI码
                    str = getProcessValue(str);
                    sysInfoMap.put("imei", str);
                    info.setImei(str);
                } else if (str.contains("gsm.sim.operator.imsi") && TextUtils.isEmpty(sysInfoMap.get("imsi"))) {
                    //IMSI码
                    str = getProcessValue(str);
                    sysInfoMap.put("imsi", str);
                    info.setImsi(str);
                }
                // The scan stops early only once an IMEI is stored; MEID, serial or IMSI alone
                // never end it.
                if (!TextUtils.isEmpty(sysInfoMap.get("imei"))) {
                    break;
                }
            }
            // Reached only when no exception escapes; the outer catch returns whatever the map
            // held so far.
            p.destroy();
        } catch (Exception e) {
        }
        return sysInfoMap;
    }

    /**
     * 获取 [] 中间的字符串
     *
     * @param source
     * @return
     */
    private static String getProcessValue(String source) {
        // Splits on ":" and uses only the second piece, so a value that itself contains a colon is
        // cut there. The pattern needs a first character other than [ and a last character other
        // than ], so a find on "[123]" would give 123. A line with no colon yields "".
        String[] strs = source.split(":");
        String str = strs.length > 1 ? ValidUtils.matche("[^\\[](.)*[^\\]]", strs[1].trim()) : "";
        return str;
    }

    //尽最大可能获取UID
    private static String getUnique(Context context, LinkedHashMap<String, String> sysInfoMap, LinkedHashMap<String, String> sysInfoArray) {
        // Priority is getprop IMEI, then getprop MEID, then getprop serial or
        // getBuildSerialNumber, and only then the telephony map's IMEI, MEID and serial.
        String uid;
        if (!TextUtils.isEmpty(sysInfoMap.get("imei"))) {
            //IMEI码
            uid = sysInfoMap.get("imei");
            return Md5Utils.encrypt(uid);
        } else if (!TextUtils.isEmpty(sysInfoMap.get("meid"))) {
            //MEID码
            uid = sysInfoMap.get("meid");
            return Md5Utils.encrypt(uid);
        } else {
            //硬件序列号
            uid = !TextUtils.isEmpty(sysInfoMap.get("serial")) ? sysInfoMap.get("serial") : getBuildSerialNumber(context);
            // Returns here whenever getBuildSerialNumber gives a value, so the telephony-map
            // branches below run only when all the earlier sources are empty.
            if (!TextUtils.isEmpty(uid)) {
                return Md5Utils.encrypt(uid);
            }
        }
        // containsKey is enough because getTelephoneMap stores only non-empty values.
        if (sysInfoArray.containsKey("imei")) {
            //IMEI码
            uid = sysInfoArray.get("imei");
            return Md5Utils.encrypt(uid);
        } else if (sysInfoArray.containsKey("meid")) {
            //MEID码
            uid = sysInfoArray.get("meid");
            return Md5Utils.encrypt(uid);
        } else if (sysInfoArray.containsKey("serial")) {
            //硬件序列号
            uid = sysInfoArray.get("serial");
            return Md5Utils.encrypt(uid);
        }
        // Empty when no source yielded an identifier.
        return "";
    }

    //手机系列号，IMEI码
    private static LinkedHashMap<String, String> getTelephoneMap(Context context, DeviceInfo info) {
        // Any exception, such as a SecurityException when phone-state permission is missing, ends
        // collection early while keeping the entries already stored.
        LinkedHashMap<String, String> sysInfos = new LinkedHashMap<>();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String uid = "";
            //IMEI码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getImei exists from API 26; on older levels uid stays "" and getDeviceId below is
            // used instead.
            uid = tm.getImei();}
            if (TextUtils.isEmpty(uid)) {
                // Also used on API 26+ when getImei returns nothing.
                uid = tm.getDeviceId();
            }
            if (!TextUtils.isEmpty(uid)) {
                sysInfos.put("imei", uid);
                if (TextUtils.isEmpty(info.getImei())) {
                    info.setImei(uid);
                }
            }
            //IMSI码
            uid = tm.getSubscriberId();
            if (!TextUtils.isEmpty(uid)) {
                sysInfos.put("imsi", uid);
                if (TextUtils.isEmpty(info.getImsi())) {
                    info.setImsi(uid);
                }
            }
            //MEID码
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                uid = tm.getMeid();
                if (!TextUtils.isEmpty(uid)) {
                    sysInfos.put("meid", uid);
                    if (TextUtils.isEmpty(info.getMeid())) {
                        info.setMeid(uid);
                    }
                }
            }
            //硬件序列号
            uid = getBuildSerialNumber(context);
            // getBuildSerialNumber tries the SIM serial first, so the "serial" key can hold a SIM
            // serial rather than a hardware serial.
            if (!TextUtils.isEmpty(uid)) {
                sysInfos.put("serial", uid);
                if (TextUtils.isEmpty(info.getSerialNumber())) {
                    info.setSerialNumber(uid);
                }
            }
        } catch (Exception e) {
        }
        return sysInfos;
    }

    /**
     * 获取序列号
     *
     * @param context
     * @return
     */
    private static String getBuildSerialNumber(Context context) {
        // Source order is SIM serial, then Build.getSerial on API 26+, then Build.SERIAL.
        String serial = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            serial = tm.getSimSerialNumber();
            if (TextUtils.isEmpty(serial)) {
                // The throw sends an empty SIM serial into the same fallback path as a telephony
                // failure.
                throw new IllegalStateException("no SIM serial");
            }
        } catch (Exception e0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This value is returned as is, without the "unknown" check applied to
                // Build.SERIAL below.
                return Build.getSerial();}
            } catch (Exception e1) {
            }
            serial = Build.SERIAL;
            // The placeholder "unknown" becomes "", so callers only need to test for emptiness.
            if (TextUtils.equals(serial, "unknown")) {
                serial = "";
            }
        }
        return serial;
    }

    /**
     * 获取mac地址
     *
     * @param context
     * @return
     */
    private static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            //结果未被使用
            get6t7MacAddress(context);
            // Interface addresses come back as uppercase hex, with colons except for wlan0; only
            // the busybox fallback below is lowercased, so the format depends on the source used.
            macAddress = getMachineHardwareAddress();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = getLocalMacAddressFromBusybox();
                if (null != macAddress) {
                    macAddress = macAddress.trim();
                    macAddress = macAddress.toLowerCase();
                } else {
                    macAddress = "";
                }
            }
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * 获取AndroidId
     *
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // The lookup can return null when the setting is absent; callers test it with
            // TextUtils.isEmpty.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return androidId;
    }

    /**
     * Switches Wi-Fi on when it is off, reads the MAC from the connection info, then switches
     * Wi-Fi back off after the read; any exception gives "".
     */
    private static String getMacAddress0(Context context) {
        String macAddress = "";
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean disabled = !wifi.isWifiEnabled();
            if (disabled)
                wifi.setWifiEnabled(true);
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null)
                return "";
            macAddress = info.getMacAddress();
            if (disabled)
                wifi.setWifiEnabled(false);
        } catch (Exception e0) {
            return "";
        }
        return macAddress;
    }

    /**
     * 遍历网络接口，取第一个有硬件地址的接口的mac地址；
     * 若该接口为 wlan0，则去掉其中的 ":"
     */

    private static String getMachineHardwareAddress() {
        // Returns the first interface address that is not empty, null when the last interface
        // visited had none, or "" on any failure.
        try {
            Enumeration<NetworkInterface> networkInterfaces = null;
            try {
                networkInterfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                return "";
            }
            if (networkInterfaces == null) {
                return "";
            }
            String baseMacAddress = "";
            NetworkInterface networkInterface = null;
            while (networkInterfaces.hasMoreElements()) {
                networkInterface = networkInterfaces.nextElement();
                if (networkInterface == null) {
                    continue;
                }
                try {
                    // bytesToString returns null for interfaces without a hardware address, such
                    // as loopback, so the loop moves on to the next one.
                    baseMacAddress = bytesToString(networkInterface.getHardwareAddress());
                    if (TextUtils.isEmpty(baseMacAddress)) {
                        continue;
                    } else {
                        break;
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
            // After the loop, networkInterface is the one that supplied the address, or the last
            // one enumerated if none did.
            if (null != networkInterface) {
                if (TextUtils.equals("wlan0", networkInterface.getName())) {
                    if (!TextUtils.isEmpty(baseMacAddress)) {
                        // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; other
                        // interfaces keep their colons.
                        baseMacAddress = baseMacAddress.replaceAll(":", "");
                    }
                }
            }
            return baseMacAddress;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 将源数据的每个字节格式化为16进制字符 , 并以 ":" 间隔输出
     *
     * @param src 源数据
     * @return
     */
    private static String bytesToString(byte[] src) {
        // Returns null for a missing or empty array, and callers treat that as empty.
        if (src == null || src.length == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : src) {
            // %02X prints a byte as unsigned two-digit hex, so {0x0A, (byte) 0xFF} yields "0A:FF"
            // after the trailing colon is removed.
            stringBuilder.append(String.format("%02X:", b));
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * 读取 wlan0 的Mac地址，读不到时读取 eth0 的
     *
     * @param context
     * @return
     */
    private static String get6t7MacAddress(Context context) {
        String str = "";
        String macSerial = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first line read; a null first line ends the loop with macSerial still
            // "".
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            pp.destroy();
        } catch (Exception e) {
        }
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // The first 17 characters fit an address like "00:16:E8:3E:DF:67"; a shorter file
                // throws, and the catch returns the empty value. Only this eth0 path is
                // uppercased.
                return loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                return macSerial;
            }
        }
        return macSerial;
    }

    /**
     * 另一种获取Mac方式
     *
     * @return
     */
    private static String getLocalMacAddressFromBusybox() {
        // callCmd returns the first output line containing "HWaddr", or null when no line does.
        String result = callCmd("busybox ifconfig", "HWaddr");
        if (result == null) {
            return "";
        }
        //对该行数据进行解析
        //例如：eth0      Link encap:Ethernet  HWaddr 00:16:E8:3E:DF:67
        if (result.length() > 0 && result.contains("HWaddr")) {
            // Keeps the text after "HWaddr", up to but not including the line's last character;
            // the leading space is removed by the trim in getMacAddress.
            return result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
        }
        return result;
    }

    /**
     * Returns the first output line that contains filter, or null when the output ends without a
     * match; an exception returns "" or the text gathered so far.
     */
    private static String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            while ((line = br.readLine()) != null
                    && line.contains(filter) == false) {
                result += line;
            }

            // Overwrites the lines gathered in the loop, so only the matching line, or null, is
            // returned.
            result = line;
            proc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the file with the platform default charset.
     */
    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        // read returns -1 at end of stream; the buffer is reused, so only the first readLength
        // characters are appended each time.
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    private static String getDCacheKey() {
        return "YOUR_DCACHE_KEY";
    }
}
