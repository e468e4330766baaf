/*
 * Holds one frame's ARGB pixels row by row, pixel (x, y) at index y * width + x; the array is kept
 * as given and shared.
 */
package com.mideto.apptecher.Model.baidu;

/**
 * 一帧 ARGB 图像
 */
public class ImageFrame {
    private int[] argb;
    private int width;
    private int height;

    public ImageFrame(int[] argb, int width, int height) {
        this.argb = argb;
        this.width = width;
        this.height = height;
    }

    public int[] getArgb() {
        return argb;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
