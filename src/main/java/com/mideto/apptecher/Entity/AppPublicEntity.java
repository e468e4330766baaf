package com.mideto.apptecher.Entity;

/**
 * 应用公共常量
 */
public class AppPublicEntity {
    //微信开放平台 AppID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
