package com.jalrito.videocutter.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File operations on the app's folders.
 */
public class FileOps {

    /**
     * A missing folder is created first, so a new app folder counts as writable.
     */
    public static boolean canWrite(File folder, Context context) {
        return (folder.isDirectory() || folder.mkdirs()) && folder.canWrite();
    }

    /**
     * Deletes a file, or a folder with everything in it. False when it did not exist or could not
     * be deleted.
     */
    public static Boolean deleteFile(File file, Context context) {
        clearDir(file, context);
        return file.delete();
    }

    public static boolean recreateDir(File dir, Context context) {
        deleteFile(dir, context);
        return dir.mkdirs();
    }

    /**
     * Deletes what a folder holds and keeps the folder.
     */
    public static void clearDir(File dir, Context context) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child, context);
            }
        }
    }

    public static OutputStream openOutputStream(File file, Context context) throws IOException {
        return new FileOutputStream(file);
    }
}
