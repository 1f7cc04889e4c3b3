/*
 * Resolves a Uri to a local file path. A file Uri gives its own path. A content Uri first tries
 * the media DATA column, and otherwise its content is copied into the cache directory. queryColumn
 * reads one column from the first row, and copyToCache calls it again to get the display name.
 */
package com.ixrorel.app.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uri 工具
 */
public class UriTool {

    /**
     * Uri 对应的本地文件路径：file 直接取路径；content 先查媒体库的 DATA 列，
     * 查不到时把内容复制到缓存目录并返回副本的路径。失败返回 null
     */
    public static String getFileRealPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated like a plain file path, and any scheme other than file
        // or content yields null.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
            return null;
        ContentResolver resolver = context.getContentResolver();
        String path = queryColumn(resolver, uri, MediaStore.MediaColumns.DATA);
        // The DATA path is used only if that file exists; otherwise the content is copied.
        if (path != null && new File(path).exists())
            return path;
        return copyToCache(context, uri);
    }

    private static String queryColumn(ContentResolver resolver, Uri uri, String column) {
        // The cursor closes automatically. A provider that rejects the column throws a
        // RuntimeException, which ends here as null.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (RuntimeException e) {
            // 提供方没有该列
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = queryColumn(context.getContentResolver(), uri, OpenableColumns.DISPLAY_NAME);
        if (name == null || name.isEmpty())
            name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        // The name keeps only letters, digits, dot, underscore and dash and gets a millisecond
        // prefix, so "my song.mp3" becomes "<millis>_my_song.mp3" and repeated copies get separate
        // files.
        name = System.currentTimeMillis() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        File dir = new File(context.getCacheDir(), "uri");
        if (!dir.exists() && !dir.mkdirs())
            return null;
        File file = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                return null;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
