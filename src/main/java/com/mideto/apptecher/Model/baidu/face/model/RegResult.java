/*
 * Holds one raw JSON string through a plain getter and setter. It is null until setJsonRes is
 * called.
 */
package com.mideto.apptecher.Model.baidu.face.model;

/**
 * 人脸搜索结果，保留服务端返回的 JSON
 */
public class RegResult {
    private String jsonRes;

    public String getJsonRes() {
        return jsonRes;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }
}
