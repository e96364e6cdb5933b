/*
 * Resolves a picked or captured image Uri to a readable file path. File Uris give their path
 * directly; content Uris first try the provider's DATA column and fall back to copying the stream
 * into the cache directory.
 */
package com.quarevo.quce8.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *  <b>Func:</b> Uri转文件路径 <br/>
 */
public class FilePathNewUtil {

    /**
     * 文件Uri取其路径；媒体库Uri取其文件路径；其他内容Uri（本应用FileProvider、文档选择器等）
     * 复制到缓存目录后返回副本路径。取不到时返回null
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme test ignores case, so FILE and file match alike; other schemes such as http
        // give null.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String path = getDataColumn(context, uri);
            // The DATA path is used only if a file is there; a path that no longer points to a
            // file falls through to the copy.
            if (!StringUtil.isEmpty(path) && new File(path).exists()) {
                return path;
            }
            return copyToCache(context, uri);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Providers without the column may return no cursor or throw; either means no path.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        // The timestamp makes each copy a new file; the .jpg suffix is given whatever the content
        // is.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        // Both streams are closed by try-with-resources, also when the copy fails part way.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream; copying in 8 KB chunks keeps memory flat for large
            // pictures.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
