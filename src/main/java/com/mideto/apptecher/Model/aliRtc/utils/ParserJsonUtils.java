/*
 * Turns the server's login response body into an RTCAuthInfo. It copies the top-level server, uck
 * and muck values plus the fields of the nested data object, including its turn credentials and
 * gslb list. Each optional field falls back to a default when absent. Any JSONException makes the
 * whole parse return null instead of a partial object.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

import com.mideto.apptecher.Model.aliRtc.bean.RTCAuthInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonUtils {

    /**
     * Only "data" is required. A body that is not JSON, that lacks data, or that holds a value of
     * the wrong kind for a typed getter throws JSONException and yields null. Example:
     * {"server":2,"data":{"channelId":"c1"}} gives server 2, channelId "c1", communicationType 1,
     * functionalModule 1, isSponsor 0 and timestamp 0. The remaining strings are empty, and turn
     * gets an empty username and password.
     */
    public static RTCAuthInfo parserLoginJson(String body) {
        RTCAuthInfo rtcAuthInfo = new RTCAuthInfo();
        // data and turn are created up front but attached only after every field has been read, so
        // no partly filled result escapes when parsing fails.
        RTCAuthInfo.RTCAuthInfo_Data data = new RTCAuthInfo.RTCAuthInfo_Data();
        RTCAuthInfo.RTCAuthInfo_Data.RTCAuthInfo_Data_Turn turn = new RTCAuthInfo.RTCAuthInfo_Data.RTCAuthInfo_Data_Turn();

        try {
            JSONObject jsonObject = new JSONObject(body);

            int server = 0;
            String uck = "";
            String muck = "";
            if (jsonObject.has("server")) {
                server = jsonObject.getInt("server");
            }
            if (jsonObject.has("uck")) {
                uck = jsonObject.getString("uck");
            }
            if (jsonObject.has("muck")) {
                muck = jsonObject.getString("muck");
            }
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String appId = "";
            String userId = "";
            String nonce = "";
            long timestamp = 0;
            String token = "";
            String key = "";
            String channelId = "";
            int functionalModule = 1;
            int communicationType = 1;
            String joinUserHeadUrl="";
            String joinUserName="";
            String sponsorId="";
            String businessId="";
            int isSponsor=0;

            if (dataObject.has("appid")) {
                appId = dataObject.getString("appid");
            }
            if (dataObject.has("userid")) {
                userId = dataObject.getString("userid");
            }
            if (dataObject.has("joinUserHeadUrl")) {
                joinUserHeadUrl = dataObject.getString("joinUserHeadUrl");
            }
            if (dataObject.has("joinUserName")) {
                joinUserName = dataObject.getString("joinUserName");
            }
            if (dataObject.has("sponsorId")) {
                sponsorId = dataObject.getString("sponsorId");
            }
            if (dataObject.has("businessId")) {
                businessId = dataObject.getString("businessId");
            }
            if (dataObject.has("isSponsor")) {
                isSponsor = dataObject.getInt("isSponsor");
            }
            if (dataObject.has("channelId")) {
                channelId = dataObject.getString("channelId");
            }
            if (dataObject.has("communicationType")) {
                communicationType = dataObject.getInt("communicationType");
            }
            if (dataObject.has("functionalModule")) {
                functionalModule = dataObject.getInt("functionalModule");
            }
            if (dataObject.has("nonce")) {
                nonce = dataObject.getString("nonce");
            }
            // timestamp is read as a long, so values beyond int range are kept.
            if (dataObject.has("timestamp")) {
                timestamp = dataObject.getLong("timestamp");
            }
            if (dataObject.has("token")) {
                token = dataObject.getString("token");
            }
            if (dataObject.has("key")) {
                key = dataObject.getString("key");
            }

            String username = "";
            String password = "";
            // A missing turn object still leaves the empty username and password below, and data
            // always receives a turn object from this parser.
            if (dataObject.has("turn")) {
                JSONObject object = dataObject.getJSONObject("turn");
                if (object.has("username")) {
                    username = object.getString("username");
                }
                if (object.has("password")) {
                    password = object.getString("password");
                }
            }

            // gslb stays null when the key is missing, so setGslb is skipped and the data object
            // keeps its own default. An empty array gives a zero-length array instead.
            List<String> gslb = null;
            if (dataObject.has("gslb")) {
                JSONArray array = dataObject.getJSONArray("gslb");
                gslb = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    gslb.add(array.getString(i));
                }
            }

            rtcAuthInfo.setServer(server);

            data.setAppid(appId);
            data.setUserid(userId);
            data.setNonce(nonce);
            data.setTimestamp(timestamp);
            data.setToken(token);
            data.setKey(key);
            data.setChannelId(channelId);
            data.setCommunicationType(communicationType);
            data.joinUserHeadUrl=joinUserHeadUrl;
            data.joinUserName=joinUserName;
            data.businessId=businessId;
            data.isSponsor=isSponsor;
            data.sponsorId=sponsorId;
            data.setFunctionalModule(functionalModule);
            if (gslb != null) {
                data.setGslb(gslb.toArray(new String[gslb.size()]));
            }

            turn.setUsername(username);
            turn.setPassword(password);

            data.setTurn(turn);
            rtcAuthInfo.setData(data);
            rtcAuthInfo.uck = uck;
            rtcAuthInfo.muck = muck;

        } catch (JSONException e) {
            // Failure is signalled only by null, so callers must check before using the result.
            e.printStackTrace();
            return null;
        }

        return rtcAuthInfo;
    }
}
