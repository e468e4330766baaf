package com.mideto.apptecher.Model.cloud;

import android.text.TextUtils;

/**
 * 判断对象类
 * 1.判断集合对象是否为空
 * 2.判断字节集合是否为空
 * 3.判断多个String对象是否为空
 */
public class ObjectJudge {

    /**
     * 判断集合是否为空
     * @param array
     * @param <T>
     * @return
     */
    public static <T> boolean isNullOrEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断字节集合是否为空
     * @param array
     * @return
     */
    public static boolean isNullOrEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 判断多个字符串对象是否为空
     * @param strings
     * @return
     */
    public static boolean isEmpty(String ... strings) {
        // A call with no arguments counts as empty and returns true.
        if (isNullOrEmpty(strings)) return true;
        for (String string : strings) {
            // Returns true as soon as any one string is null or empty. The result is false only
            // when every string has text.
            if (TextUtils.isEmpty(string)) {
                return true;
            }
        } return false;
    }
}
