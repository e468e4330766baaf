/*
 * Connects a camera source to face detection: start installs a frame listener on the source, and
 * each frame goes through the added region processors in order, runs through the shared
 * FaceTracker, is reported raw to the detect listener and is then passed to the FaceFilter that
 * drives track callbacks. setImageSource must be called before start, otherwise start does
 * nothing.
 */
package com.mideto.apptecher.Model.baidu.face;

import android.content.Context;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.mideto.apptecher.Model.baidu.FaceSDKManager;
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
    private FaceFilter faceFilter;
    private final List<DetectRegionProcessor> preProcessors = new ArrayList<>();

    public interface OnFaceDetectListener {
        void onDetectFace(int retCode, FaceInfo[] infos, ImageFrame frame);
    }

    public FaceDetectManager(Context context) {
        this.context = context;
        // The filter and process use the same tracker, since FaceSDKManager returns one instance.
        faceFilter = new FaceFilter(FaceSDKManager.getInstance().getFaceTracker(context));
    }

    public void setImageSource(CameraImageSource imageSource) {
        this.imageSource = imageSource;
    }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        this.listener = listener;
    }

    public void setOnTrackListener(FaceFilter.OnTrackListener listener) {
        faceFilter.setOnTrackListener(listener);
    }

    public void addPreProcessor(DetectRegionProcessor processor) {
        preProcessors.add(processor);
    }

    public void start() {
        if (imageSource == null) {
            return;
        }
        imageSource.setOnFrameAvailableListener(new CameraImageSource.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(ImageFrame frame) {
                process(frame);
            }
        });
        imageSource.start();
    }

    public void stop() {
        if (imageSource != null) {
            // Clearing the listener first means frames delivered after this point are no longer
            // processed.
            imageSource.setOnFrameAvailableListener(null);
            imageSource.stop();
        }
    }

    private void process(ImageFrame frame) {
        for (DetectRegionProcessor processor : preProcessors) {
            frame = processor.process(frame, imageSource.getPreviewView());
        }
        FaceTracker tracker = FaceSDKManager.getInstance().getFaceTracker(context);
        // Face positions refer to the frame after region cropping, not the full camera frame, and
        // that cropped frame is what is passed on.
        int retCode = tracker.detect(frame.getArgb(), frame.getWidth(), frame.getHeight());
        FaceInfo[] infos = tracker.get_TrackedFaceInfo();
        if (listener != null) {
            listener.onDetectFace(retCode, infos, frame);
        }
        // Runs after the detect listener, so track callbacks for a frame always follow its raw
        // detection callback.
        faceFilter.filter(retCode, infos, frame);
    }
}
