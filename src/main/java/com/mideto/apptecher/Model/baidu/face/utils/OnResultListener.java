/*
 * Callback with two outcomes. onResult may throw, so whoever invokes it must handle that; onError
 * receives a FaceError.
 */
package com.mideto.apptecher.Model.baidu.face.utils;

import com.mideto.apptecher.Model.baidu.face.exception.FaceError;

/**
 * 人脸服务请求的回调，在主线程执行
 */
public interface OnResultListener<T> {
    void onResult(T result) throws Exception;

    void onError(FaceError error);
}
