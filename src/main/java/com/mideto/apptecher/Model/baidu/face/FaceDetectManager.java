package com.mideto.apptecher.Model.baidu.face;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;
import com.mideto.apptecher.Model.baidu.ImageFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * 从图像源取帧，经预处理后做人脸检测与跟踪
 */
public class FaceDetectManager {
    private final Context context;
    private CameraImageSource imageSource;
    private OnFaceDetectListener listener;
    private FaceFilter.OnTrackListener trackListener;
    private final List<DetectRegionProcessor> preProcessors = new ArrayList<>();

    public interface OnFaceDetectListener {
        void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame);
    }

    public FaceDetectManager(Context context) {
        this.context = context;
    }

    public void setImageSource(CameraImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        this.listener = listener;
    }

    public void setOnTrackListener(FaceFilter.OnTrackListener listener) {
        this.trackListener = listener;
    }

    public void addPreProcessor(DetectRegionProcessor processor) {
        preProcessors.add(processor);
    }

    public void start() {
    }

    public void stop() {
    }
}
