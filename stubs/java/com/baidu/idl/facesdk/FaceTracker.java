/*
 * Stand-in for the Baidu face tracker (com.baidu.idl.facesdk), which is native code. It keeps the
 * settings that the app makes and finds one face per frame the plain way: the face is the
 * bounding box of the pixels that differ from the frame's border colour (its top-left pixel).
 * A face keeps its face_id while it stays (its box overlaps the one of the frame before).
 */
package com.baidu.idl.facesdk;

import android.content.Context;
import android.graphics.Rect;

public class FaceTracker {
    /** detect(): a face found and fit for use */
    public static final int OK = 0;
    /** detect(): the face is too dark (quality check on) */
    public static final int LOW_LIGHT = 5;
    /** detect(): no face in the frame */
    public static final int NO_FACE = 6;
    /** detect(): the face touches the frame's edge, part of it is out */
    public static final int FACE_OUT = 7;

    private static final int COLOR_TOLERANCE = 48;
    private static final int MIN_LUMA = 40;

    private int minFaceSize;
    private boolean checkQuality;
    private boolean verifyLive;
    private int pitchThreshold;
    private int yawThreshold;
    private int rollThreshold;

    private FaceInfo[] tracked;
    private Rect lastBox;
    private int lastFaceId;

    public FaceTracker(Context context) {
    }

    /**
     * detect here never reads the minimum face size or the pitch, yaw and roll limits, while the
     * Baidu tracker turns away faces that are too small or turned past those angles.
     */
    public void set_min_face_size(int size) { minFaceSize = size; }
    public void set_isCheckQuality(boolean check) { checkQuality = check; }
    public void set_isVerifyLive(boolean verify) { verifyLive = verify; }
    public void set_eulur_angle_thr(int pitch, int yaw, int roll) {
        pitchThreshold = pitch;
        yawThreshold = yaw;
        rollThreshold = roll;
    }

    public int get_min_face_size() { return minFaceSize; }

    /** Looks for the face in one ARGB frame; returns OK or why the face is not usable. */
    public synchronized int detect(int[] argb, int width, int height) {
        int border = argb[0];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (differs(argb[y * width + x], border)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            tracked = null;
            lastBox = null;
            return NO_FACE;
        }
        Rect box = new Rect(left, top, right + 1, bottom + 1);
        if (lastBox == null || !Rect.intersects(lastBox, box)) {
            lastFaceId++;
        }
        lastBox = box;
        // headPose stays at zeros because this stub never measures the head's angles, unlike the
        // Baidu tracker, which fills them in for each tracked face.
        FaceInfo info = new FaceInfo();
        info.face_id = lastFaceId;
        info.mCenter_x = box.centerX();
        info.mCenter_y = box.centerY();
        info.mWidth = box.width();
        tracked = new FaceInfo[]{info};
        if (left == 0 || top == 0 || right == width - 1 || bottom == height - 1) {
            return FACE_OUT;
        }
        if (checkQuality && meanLuma(argb, width, box) < MIN_LUMA) {
            return LOW_LIGHT;
        }
        return OK;
    }

    /** the faces of the last detect(), null when none */
    public synchronized FaceInfo[] get_TrackedFaceInfo() {
        return tracked;
    }

    private static boolean differs(int a, int b) {
        return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) > COLOR_TOLERANCE
                || Math.abs((a >> 8 & 255) - (b >> 8 & 255)) > COLOR_TOLERANCE
                || Math.abs((a & 255) - (b & 255)) > COLOR_TOLERANCE;
    }

    private static int meanLuma(int[] argb, int width, Rect box) {
        long sum = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                int c = argb[y * width + x];
                sum += (299 * (c >> 16 & 255) + 587 * (c >> 8 & 255) + 114 * (c & 255)) / 1000;
            }
        }
        return (int) (sum / ((long) box.width() * box.height()));
    }
}
