/*
 * Makes the file a camera app writes into and the Uri handed to it.
 */
package com.quarevo.quce8.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 *  <b>Func:</b> 图片文件 <br/>
 */
public class ImageUtil {

    /**
     * 拍照用的图片文件：应用外部存储的DCIM目录下 prefix_时间戳.jpg（文件由相机写入）
     */
    public static File createImgFile(Context context, String prefix) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // The millisecond timestamp keeps names apart between shots.
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 文件的Uri：API 24 起用本应用的FileProvider，之前用文件Uri
     */
    public static Uri getUriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(file);
        }
        // The authority has to match the FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, "com.quarevo.quce8.fileprovider", file);
    }
}
