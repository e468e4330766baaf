package com.mideto.apptecher.Model.beans;

/**
 * Each data item is one courseware entry. Every field is a String, so kjtype and kjtime must be
 * parsed by the caller.
 */
public class SuOnlineclassCourserwareListResponse {
    public String code;// String 返回代码
    public SuOnlineclassCourserwareListResponseData[] data;

    public class SuOnlineclassCourserwareListResponseData{
        public String kjcode;// String 文件Md5
        public String kjid;// String 课件ID
        public String kjmiaoshu;// String 课件描述
        public String kjname;// String 课件名称
        public String kjtime;// String 课件时长(教学文件不返回此值)
        public String kjtype;// String 课件类型(1视频,2音频,3教学)
        public String kjurl;// String 课件地址
    }
}
