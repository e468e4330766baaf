package com.mideto.apptecher.Model.baidu;

import com.mideto.apptecher.Model.baidu.face.model.RegResult;
import com.mideto.apptecher.Model.baidu.face.utils.OnResultListener;

import java.io.File;

/**
 * 人脸服务接口：获取 access token，按用户组搜索人脸
 */
public class APIService {
    private static volatile APIService instance;

    public static APIService getInstance() {
        if (instance == null) {
            synchronized (APIService.class) {
                if (instance == null) {
                    instance = new APIService();
                }
            }
        }
        return instance;
    }

    public void initGetAccessToken() {
    }

    public void identify(OnResultListener<RegResult> listener, File file, String groupId) {
    }
}
