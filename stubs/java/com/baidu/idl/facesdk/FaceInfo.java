/*
 * Stand-in for the Baidu face tracker's result (com.baidu.idl.facesdk): one tracked face.
 */
package com.baidu.idl.facesdk;

public class FaceInfo {
    public int face_id;
    public int mCenter_x;
    public int mCenter_y;
    public int mWidth;
    // pitch, yaw, roll in degrees
    public float[] headPose = new float[3];
}
