/*
 * Copies a stream into a named file in the app's external Pictures directory.
 */
package com.quarevo.quce8.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  <b>Func:</b> 本地存储 <br/>
 */
public class StorageUtils {

    /**
     * 将输入流写入应用图片目录下的fileName，返回该文件
     */
    public static File getFile(Context context, InputStream inputStream, String fileName) throws IOException {
        // A file of the same name is overwritten.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        // The caller's stream is closed here too, along with the file; an IOException is passed on
        // to the caller.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
