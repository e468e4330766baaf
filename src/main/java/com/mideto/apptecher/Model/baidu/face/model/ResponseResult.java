/*
 * Groups two holders that have only fields and no logic. Every field is a public String that stays
 * null unless something fills it. Urlresult carries the recognition parameters and ShortVideoData
 * the short video parameters, and their field names are spelled exactly as declared, mixing upper
 * case, lower case and underscores.
 */
package com.mideto.apptecher.Model.baidu.face.model;

/**
 * 启动参数 result 的 JSON 结构
 */
public class ResponseResult {

    /**
     * 人脸识别参数，facetype：kaoqin、kaika、jiedong、dianming、kaoji、facelogin、liaotian
     */
    public static class Urlresult {
        /**
         * Selects the recognition flow; the values listed in the class comment are the ones
         * expected.
         */
        public String facetype;
        public String title;
        public String TYPE;
        public String DINGWEI;
        public String UCK;
        public String userid;
        public String DakaType;
        public String ShopName;
        public String Situation;
        public String CurrentName;
        public String yuming;
        public String cbcode;
        public String cbid;
        public String cbtype;
        public String ctname;
        public String operatorid;
        public String operatorname;
        public String sucpid;
        public String suid;
        public String utid;
        public String businessid;
        public String businessType;
        public String address;
        public String jingwei;
        public String CTID;
        public String BGRRID;
        public String TEXT;
    }

    /**
     * 短视频参数
     */
    public static class ShortVideoData {
        /**
         * These names use underscores, unlike most names in Urlresult; both spellings stand as
         * written.
         */
        public String video_id;
        public String current_url;
        public String current_nick;
        public String current_video_name;
        public String siid;
        public String spuid;
    }
}
