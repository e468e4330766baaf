/*
 * Lays out a TextureView child so the camera picture keeps its aspect ratio inside this frame, and
 * maps rectangles from view coordinates back to frame coordinates. setPreviewSize stores the
 * upright frame size and posts a relayout. onLayout then sizes and places the texture through
 * scale() and offsetX(), and mapToFrame uses the same two helpers to reverse that mapping. While
 * the texture has no surface, showFrame keeps a Bitmap of the latest frame and dispatchDraw paints
 * it over the texture's bounds.
 */
package com.mideto.apptecher.Model.baidu.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.mideto.apptecher.Model.baidu.ImageFrame;

/**
 * 相机预览视图：FIT_WIDTH 宽度铺满（顶部对齐），FIT_HEIGHT 高度铺满（水平居中），保持画面宽高比。
 * 相机画面显示在 TextureView 上；TextureView 尚不可用（如无硬件加速）时在其上绘制最近一帧
 */
public class PreviewView extends FrameLayout {

    public enum ScaleType {
        FIT_WIDTH,
        FIT_HEIGHT,
    }

    private ScaleType scaleType = ScaleType.FIT_WIDTH;
    private final TextureView textureView;
    /**
     * Both stay 0 until setPreviewSize is called, so scale() returns 0 and onLayout lets the
     * texture fill the whole view.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set only while the texture is unavailable, and cleared by the first showFrame call after it
     * becomes available.
     */
    private Bitmap lastFrame;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * 转正后的相机画面尺寸
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        // Posting makes the relayout run on the view's UI thread, whatever thread calls this
        // method.
        post(this::requestLayout);
    }

    /**
     * 转正后的一帧画面，仅在 TextureView 不可用时绘制
     */
    public void showFrame(ImageFrame frame) {
        // Once the texture has a surface the camera draws into it directly, so the fallback bitmap
        // is dropped and dispatchDraw stops painting it.
        if (textureView.isAvailable()) {
            lastFrame = null;
            return;
        }
        lastFrame = Bitmap.createBitmap(frame.getArgb(), frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bitmap lands on top of the texture, stretched to the
        // texture's current bounds.
        super.dispatchDraw(canvas);
        if (lastFrame != null) {
            canvas.drawBitmap(lastFrame, null, new Rect(textureView.getLeft(), textureView.getTop(),
                    textureView.getRight(), textureView.getBottom()), null);
        }
    }

    /**
     * 画面在本视图中的缩放比例（视图像素 / 画面像素），尺寸未知时为 0
     */
    private float scale() {
        if (previewWidth == 0 || getWidth() == 0) {
            return 0;
        }
        // Example: a view 1080 wide with a 480x640 frame in FIT_WIDTH gives 1080/480 = 2.25, so
        // the picture becomes 1080x1440.
        return scaleType == ScaleType.FIT_WIDTH
                ? (float) getWidth() / previewWidth : (float) getHeight() / previewHeight;
    }

    private float offsetX() {
        // Half the width left over after scaling. Example in FIT_HEIGHT: a 1080x1920 view and a
        // 480x640 frame give scale 3 and a picture 1440 wide, so the offset is (1080-1440)/2 =
        // -180 and the picture overflows both sides equally.
        return (getWidth() - previewWidth * scale()) / 2;
    }

    /**
     * 把视图坐标中的区域换算为画面坐标，尺寸未知时返回 null
     */
    public RectF mapToFrame(RectF rect) {
        float scale = scale();
        if (scale == 0) {
            return null;
        }
        // FIT_WIDTH is left-aligned, so only FIT_HEIGHT subtracts the offset. y is never shifted
        // because both modes align to the top. Example with scale 3 and dx -180: view x 540 maps
        // to (540+180)/3 = 240, the centre of a 480-wide frame.
        float dx = scaleType == ScaleType.FIT_WIDTH ? 0 : offsetX();
        return new RectF((rect.left - dx) / scale, rect.top / scale, (rect.right - dx) / scale, rect.bottom / scale);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float scale = scale();
        if (scale == 0) {
            textureView.layout(0, 0, right - left, bottom - top);
            return;
        }
        int x = scaleType == ScaleType.FIT_WIDTH ? 0 : Math.round(offsetX());
        // In FIT_WIDTH the height may be larger or smaller than the view, so the picture is
        // cropped at the bottom or leaves empty space below it.
        textureView.layout(x, 0, x + Math.round(previewWidth * scale), Math.round(previewHeight * scale));
    }
}
