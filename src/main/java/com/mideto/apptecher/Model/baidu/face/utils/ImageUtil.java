/*
 * Downscales a Bitmap to fit inside a bounding box, keeping its aspect ratio, and writes the
 * result as JPEG with quality 90.
 */
package com.mideto.apptecher.Model.baidu.face.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 将图片缩放到不超过 maxWidth x maxHeight（保持宽高比）后以 JPEG 写入 file
     */
    public static void resize(Bitmap bitmap, File file, int maxWidth, int maxHeight) throws IOException {
        // Capping at 1 means the image is never enlarged. Example: 4000x3000 into 1280x1280 gives
        // min(0.32, 0.4267) = 0.32, so the output is 1280x960.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        // Math.max keeps each side at least 1 pixel, even for a very thin image.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // IO errors are not caught here; they reach the caller through the throws clause.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
