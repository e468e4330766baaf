/*
 * Regex helpers that collect each distinct, non-empty whole-match text of a pattern in an input,
 * in order of first appearance; matche returns only the first such match, and both return an empty
 * result when the pattern or input is empty.
 */
package com.mideto.apptecher.Model.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidUtils {

    public static String matche(String pattern, String input) {
        if (ObjectJudge.isEmpty(pattern, input))
            return "";
        List<String> list = matches(pattern, input);
        if (list == null || list.isEmpty())
            return "";
        return list.get(0);
    }

    public static List<String> matches(String pattern, String input) {
        List<String> list = new ArrayList<>();
        if (ObjectJudge.isEmpty(pattern, input))
            return list;
        Pattern reg = Pattern.compile(pattern);
        Matcher matcher = reg.matcher(input);
        while (matcher.find()) {
            // Both branches add the whole match, since group(0) and group() are the same text, so
            // capture groups in the pattern never change what is collected.
            if (matcher.groupCount() > 0) {
                String str = matcher.group(0);
                // The contains check keeps the list free of duplicates, at the cost of a linear
                // scan per match.
                if (!TextUtils.isEmpty(str) && !list.contains(str)) {
                    list.add(str);
                }
            } else {
                String str = matcher.group();
                if (!TextUtils.isEmpty(str) && !list.contains(str)) {
                    list.add(str);
                }
            }
        }
        return list;
    }
}
