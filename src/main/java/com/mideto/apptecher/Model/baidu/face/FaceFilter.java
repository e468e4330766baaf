package com.mideto.apptecher.Model.baidu.face;

import android.graphics.Bitmap;

/**
 * 跟踪人脸的进入、更新与离开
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

    public class TrackedModel {
        private Event event;

        public Event getEvent() {
            return event;
        }

        public boolean meetCriteria() {
            return false;
        }

        public Bitmap cropFace() {
            return null;
        }
    }
}
