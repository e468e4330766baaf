/*
 * Converts a JSON login response into an RTCAuthInfo with nested data and TURN objects. It reads
 * the top-level server, uck and muck fields and a required "data" object holding ids, channel,
 * token, user details, an optional "turn" object and an optional "gslb" string array. Missing
 * optional fields get defaults: 0 for numbers, "" for strings, and 1 for communicationType and
 * functionalModule. A missing "data" object or a value of the wrong type raises JSONException,
 * which is printed and makes the method return null.
 */
package com.mideto.apptecher.Model;

import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonUtils {

    /**
     * 解析登录数据
     *
     * @param data
     */
    public static RTCAuthInfo parserLoginJson(String data) {
        RTCAuthInfo authInfo = new RTCAuthInfo();
        RTCAuthInfo.RTCAuthInfo_Data authData = new RTCAuthInfo.RTCAuthInfo_Data();
        RTCAuthInfo.RTCAuthInfo_Data.RTCAuthInfo_Data_Turn turn = new RTCAuthInfo.RTCAuthInfo_Data.RTCAuthInfo_Data_Turn();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Each has() guard only covers absence; a present value that cannot be read as the
            // requested type still throws.
            int server = jsonObject.has("server") ? jsonObject.getInt("server") : 0;
            String uck = jsonObject.has("uck") ? jsonObject.getString("uck") : "";
            String muck = jsonObject.has("muck") ? jsonObject.getString("muck") : "";
            // Not guarded, so a response without "data" goes to the catch and returns null.
            JSONObject obj = jsonObject.getJSONObject("data");
            String appid = obj.has("appid") ? obj.getString("appid") : "";
            String userid = obj.has("userid") ? obj.getString("userid") : "";
           String userHeadUrl = obj.has("joinUserHeadUrl") ? obj.getString("joinUserHeadUrl") : "";
            String userName = obj.has("joinUserName") ? obj.getString("joinUserName") : "";
            String sponsorId = obj.has("sponsorId") ? obj.getString("sponsorId") : "";
            String businessId = obj.has("businessId") ? obj.getString("businessId") : "";
            int isSponsor = obj.has("isSponsor") ? obj.getInt("isSponsor") : 0;
            String channelId = obj.has("channelId") ? obj.getString("channelId") : "";
            int communicationType = obj.has("communicationType") ? obj.getInt("communicationType") : 1;
            int functionalModule = obj.has("functionalModule") ? obj.getInt("functionalModule") : 1;
            String nonce = obj.has("nonce") ? obj.getString("nonce") : "";
            long timestamp = obj.has("timestamp") ? obj.getLong("timestamp") : 0L;
            String token = obj.has("token") ? obj.getString("token") : "";
            String key = obj.has("key") ? obj.getString("key") : "";
            // Stay empty when there is no "turn" object; a turn object is still attached to the
            // data below in that case.
            String turnuserName = "";
            String turnPwd = "";
            if (obj.has("turn")) {
                JSONObject jsonObject1 = obj.getJSONObject("turn");
                turnuserName = jsonObject1.has("username") ? jsonObject1.getString("username") : "";
                turnPwd = jsonObject1.has("password") ? jsonObject1.getString("password") : "";
            }
            // Stays null when "gslb" is absent, so setGslb is skipped and the data keeps its own
            // gslb value.
            List<String> stringsList = null;
            if (obj.has("gslb")) {
                JSONArray array = obj.getJSONArray("gslb");
                stringsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    stringsList.add(array.getString(i));
                }
            }
            authInfo.setServer(server);
            authData.setAppid(appid);
            authData.setUserid(userid);
            authData.setNonce(nonce);
            authData.setTimestamp(timestamp);
            authData.setToken(token);
            authData.setKey(key);
            authData.setChannelId(channelId);
            authData.setCommunicationType(communicationType);
            authData.joinUserHeadUrl=userHeadUrl;
            authData.joinUserName=userName;
            authData.businessId=businessId;
            authData.isSponsor=isSponsor;
            authData.sponsorId=sponsorId;
            authData.setFunctionalModule(functionalModule);
            if (null != stringsList)
                authData.setGslb(stringsList.toArray(new String[stringsList.size()]));
            turn.setUsername(turnuserName);
            turn.setPassword(turnPwd);
            authData.setTurn(turn);
            authInfo.setData(authData);
            authInfo.uck = uck;
            authInfo.muck = muck;
            return authInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException.
        return null;
    }
}
