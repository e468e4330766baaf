/*
 * Parsed video list; each non-static inner entry holds id, URL, publisher nickname and title
 * strings.
 */
package com.mideto.apptecher.Entity;

/**
 * ShortViedo 接口返回的视频列表
 */
public class ShortViedoResponse {
    public ShortViedoResponseData[] data;

    public class ShortViedoResponseData {
        public String msvlid;// 视频ID
        public String qiniuurl;// 视频地址
        public String spuname;// 发布者昵称
        public String name;// 视频标题
    }
}
