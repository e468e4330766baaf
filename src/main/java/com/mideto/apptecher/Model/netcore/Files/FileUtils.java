/*
 * Builds dir/fileName paths under the external storage root and copies an InputStream into such a
 * path. GetFileFullName is the one path rule shared by the existence check and the writer.
 */
package com.mideto.apptecher.Model.netcore.Files;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 外部存储上 目录/文件名 形式的文件读写
 */
public class FileUtils {

    public static String GetFileFullName(String fileName, String dir) {
        // Takes the file name first and the directory second, the reverse of the argument order in
        // write2SDFromInput.
        return new File(new File(Environment.getExternalStorageDirectory(), dir), fileName).getPath();
    }

    public static boolean isFileExist(String fileName, String dir) {
        return new File(GetFileFullName(fileName, dir)).exists();
    }

    /**
     * 将输入流写入 dir/fileName，失败时返回 null
     */
    public static File write2SDFromInput(String dir, String fileName, InputStream input) {
        File file = new File(GetFileFullName(fileName, dir));
        // Creates any missing parent directories. mkdirs returns false when they already exist,
        // and that result is ignored.
        file.getParentFile().mkdirs();
        // Both streams are closed when the copy ends, including the caller's input, so the caller
        // cannot use that input again.
        try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // The partly written file is deleted, so isFileExist does not report a half-written
            // file.
            file.delete();
            return null;
        }
    }
}
