package com.mideto.apptecher.Model.baidu;

/**
 * 定位服务（人脸识别页面持有该字段，暂未使用）
 */
public class LocationService {
}
