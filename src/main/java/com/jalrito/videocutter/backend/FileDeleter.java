/*
 * Deletes the named path through FileOps.deleteFile and returns its Boolean result.
 */
package com.jalrito.videocutter.backend;

import android.content.Context;

import com.jalrito.videocutter.util.FileOps;

import java.io.File;

public class FileDeleter {
	
	public static Boolean deleteFile(String name, Context context) {
		return FileOps.deleteFile(new File(name),context );
	}

}
