/*
 * Video statistic names queried for each user's media information.
 */
package com.mideto.apptecher.Model.aliRtc.utils;

public class AliRtcConstants {
    // getMediaInfoWithUserId 查询的视频信息项
    public static final String[] VIDEO_INFO_KEYS = {"Width", "Height", "FPS", "LossRate"};
}
