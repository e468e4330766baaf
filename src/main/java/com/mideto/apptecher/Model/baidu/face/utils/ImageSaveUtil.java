/*
 * Writes a Bitmap as JPEG into the app's internal files directory under a given name, and reads it
 * back by the same name, so the two calls pair by file name.
 */
package com.mideto.apptecher.Model.baidu.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按文件名在应用私有目录保存和读取图片
 */
public class ImageSaveUtil {

    public static void saveCameraBitmap(Context context, Bitmap bitmap, String fileName) {
        // A null bitmap does nothing and leaves any earlier file with that name untouched.
        if (bitmap == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            // Quality 100. Opening the stream replaces an existing file, and try-with-resources
            // closes the stream even if compression fails.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件不存在时返回 null
     */
    public static Bitmap loadCameraBitmap(Context context, String fileName) {
        try (FileInputStream in = new FileInputStream(new File(context.getFilesDir(), fileName))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // Any IO failure yields null, including a missing file. A file that exists but cannot
            // be decoded also gives null, from decodeStream.
            return null;
        }
    }
}
