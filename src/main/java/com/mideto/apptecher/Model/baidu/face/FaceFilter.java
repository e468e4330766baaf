/*
 * Turns per-frame detection results into enter, update and leave events keyed by face_id: filter
 * compares the ids in the new frame with those kept from the previous one, fires leave events
 * first, then enter or update events, and keeps the new set for the next frame. A TrackedModel
 * persists while its face stays, carrying the latest info, frame and detection code.
 */
package com.mideto.apptecher.Model.baidu.face;

import android.graphics.Bitmap;

import com.baidu.idl.facesdk.FaceInfo;
import com.baidu.idl.facesdk.FaceTracker;
import com.mideto.apptecher.Model.baidu.ImageFrame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 跟踪人脸的进入、更新与离开：按 face_id 区分人脸，每帧对每张人脸回调一次
 */
public class FaceFilter {

    public enum Event {
        OnEnter,
        OnUpdate,
        OnLeave,
    }

    public interface OnTrackListener {
        void onTrack(TrackedModel model);
    }

    private final FaceTracker tracker;
    private OnTrackListener listener;
    /**
     * Faces seen in the previous frame, keyed by face_id.
     */
    private final Map<Integer, TrackedModel> trackedModels = new HashMap<>();

    public FaceFilter(FaceTracker tracker) {
        this.tracker = tracker;
    }

    public void setOnTrackListener(OnTrackListener listener) {
        this.listener = listener;
    }

    /**
     * 一帧的检测结果：新出现的人脸 OnEnter，仍在的 OnUpdate，消失的 OnLeave
     */
    public void filter(int retCode, FaceInfo[] infos, ImageFrame frame) {
        Map<Integer, TrackedModel> current = new HashMap<>();
        if (infos != null) {
            for (FaceInfo info : infos) {
                // Removing matched ids leaves only vanished faces in trackedModels; a repeated id
                // in one frame becomes a new entry that replaces the earlier one in current.
                TrackedModel model = trackedModels.remove(info.face_id);
                if (model == null) {
                    model = new TrackedModel();
                    model.event = Event.OnEnter;
                } else {
                    model.event = Event.OnUpdate;
                }
                model.info = info;
                model.frame = frame;
                model.retCode = retCode;
                current.put(info.face_id, model);
            }
        }
        // Each departed model is removed before its OnLeave callback and still holds the info and
        // frame from its last sighting.
        for (Iterator<TrackedModel> it = trackedModels.values().iterator(); it.hasNext(); ) {
            TrackedModel left = it.next();
            left.event = Event.OnLeave;
            it.remove();
            notifyTrack(left);
        }
        // trackedModels is empty here, so it now holds exactly this frame's faces.
        trackedModels.putAll(current);
        for (TrackedModel model : current.values()) {
            notifyTrack(model);
        }
    }

    private void notifyTrack(TrackedModel model) {
        if (listener != null) {
            listener.onTrack(model);
        }
    }

    /**
     * Inner rather than static so meetCriteria can read the outer tracker's minimum face size.
     */
    public class TrackedModel {
        private Event event;
        private FaceInfo info;
        private ImageFrame frame;
        private int retCode;

        public Event getEvent() {
            return event;
        }

        /**
         * 可用于识别：人脸仍在、检测无问题、不小于跟踪器的最小人脸尺寸
         */
        public boolean meetCriteria() {
            return event != Event.OnLeave && retCode == FaceTracker.OK && info.mWidth >= tracker.get_min_face_size();
        }

        /**
         * 当前帧中以人脸中心为中心、边长为人脸宽度的区域（超出画面的部分截去）
         */
        public Bitmap cropFace() {
            // A face centered at (100, 120) with width 80 gives a square from (60, 80) to (140,
            // 160); near the left edge, center x 20 gives left 0 and right 60.
            int half = info.mWidth / 2;
            int left = Math.max(0, info.mCenter_x - half);
            int top = Math.max(0, info.mCenter_y - half);
            int right = Math.min(frame.getWidth(), info.mCenter_x - half + info.mWidth);
            int bottom = Math.min(frame.getHeight(), info.mCenter_y - half + info.mWidth);
            return Bitmap.createBitmap(frame.getArgb(), top * frame.getWidth() + left, frame.getWidth(),
                    right - left, bottom - top, Bitmap.Config.ARGB_8888);
        }
    }
}
