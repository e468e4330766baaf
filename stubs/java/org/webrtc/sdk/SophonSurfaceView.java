/*
 * Stand-in for the Alibaba RTC SDK's render surface (org.webrtc.sdk): a plain SurfaceView.
 */
package org.webrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {
    public SophonSurfaceView(Context context) {
        super(context);
    }
}
