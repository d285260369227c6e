/*
 * Helpers for creating directories and for copying raw resources into the app's private ll_model
 * directory.
 */
package com.belleria.faceu.sdk.common.tool;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 创建目录(含上级目录)
     *
     * @return 目录存在或创建成功
     */
    public static boolean makeDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first, because mkdirs returns false for a path that already
        // exists.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 将raw中的模型文件复制到私有目录ll_model下，文件名为资源名
     *
     * @param ids raw资源id，0表示资源不存在，跳过
     * @return 模型目录路径
     */
    public static String getRawFilePath(Context context, int... ids) {
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        for (int id : ids) {
            if (id == 0) {
                continue;
            }
            // The copy is named after the resource entry and overwritten on every call; an
            // IOException deletes the partial file and moves on to the next id, and the returned
            // path ends with a slash either way.
            File file = new File(dir, context.getResources().getResourceEntryName(id));
            try (InputStream in = context.getResources().openRawResource(id);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
            }
        }
        return dir.getPath() + "/";
    }
}
