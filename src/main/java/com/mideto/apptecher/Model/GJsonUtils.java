/*
 * Wraps one lazily created default Gson for turning objects into JSON and strings into a
 * JsonObject, plus a bracket check for whether text looks like JSON.
 */
package com.mideto.apptecher.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class GJsonUtils {

    private static Gson fGson;

    /**
     * 共用一个Gson
     */
    public static Gson getGson() {
        // Created on first use and then shared by every call.
        if (fGson == null) {
            fGson = new GsonBuilder()
                    .create();
        }
        return fGson;
    }

    /**
     * 将 object 转 Json
     */
    public static String toJson(Object o) {

        return getGson().toJson(o);
    }
    /**
     * 将 String 转 JsonObject，解析失败返回null
     */
    public static JsonObject StringtoJson(String o) {
        try{
            JsonObject obj = getGson().fromJson(o, JsonObject.class);
            return obj;
        }catch (Exception error){
            // Invalid text, or JSON whose top level is not an object, such as an array, gives null
            // instead of an exception.
            return null;
        }

    }

    /**
     * 判断是否是Json格式返回
     */
    public static boolean isJsonType(String content) {
        if (content == null || content.trim() == "")
            return false;

        content = content.trim();
        // Only the first and last characters are checked, so "{bad}" counts as JSON while "{x"
        // does not.
        return (content.startsWith("{") && content.endsWith("}")) || (content.startsWith("[") && content.endsWith("]"));
    }
}
