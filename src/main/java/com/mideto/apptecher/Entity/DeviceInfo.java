/*
 * Plain holder of device properties as public strings: every field has a setter, but only
 * serialNumber, imei, imsi and meid have getters, so readers use the other fields directly.
 */
package com.mideto.apptecher.Entity;

/**
 * 设备信息，由 MobileInfoModel.getDeviceInfo 填充
 */
public class DeviceInfo {
    /**
     * Fields stay null until set; nothing here checks or formats the values.
     */
    public String model;
    public String release;
    public String sdkVersion;
    public String mac;
    public String androidId;
    public String unique;
    public String serialNumber;
    public String imei;
    public String imsi;
    public String meid;

    public void setModel(String model) { this.model = model; }
    public void setRelease(String release) { this.release = release; }
    public void setSdkVersion(String sdkVersion) { this.sdkVersion = sdkVersion; }
    public void setMac(String mac) { this.mac = mac; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public void setUnique(String unique) { this.unique = unique; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public String getSerialNumber() { return serialNumber; }
    public void setImei(String imei) { this.imei = imei; }
    public String getImei() { return imei; }
    public void setImsi(String imsi) { this.imsi = imsi; }
    public String getImsi() { return imsi; }
    public void setMeid(String meid) { this.meid = meid; }
    public String getMeid() { return meid; }
}
