/*
 * File helpers for attachments. They find or create a cache subdirectory, name a timestamped image
 * or video file in a public pictures folder, copy a content Uri into a file, and copy a file into
 * the public downloads folder. Each method works on its own and reports failure by returning null
 * or throwing.
 */
package com.symezo.android.utils.attachments;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.symezo.android.App;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class FileUtils {

	/**
	 * Internal cache is preferred, with external cache as the fallback. mkdirs returns false when
	 * the directory already exists, so the exists and isDirectory check tells that apart from a
	 * real failure, which returns null.
	 */
	public static File getCacheDir(Context context, String cacheName) {
		File cacheFile;

		File cacheDir = context.getCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getExternalCacheDir();
		}

		if (cacheDir == null) {
			cacheFile = null;
			Timber.e("Can't find default cache dir:" + cacheName);
		} else {
			cacheFile = new File(cacheDir, cacheName);
			if (!cacheFile.mkdirs() && (!cacheFile.exists() || !cacheFile.isDirectory())) {
				cacheFile = null;
				Timber.e("Can't create cache dir:" + cacheName);
			}
		}

		return cacheFile;
	}

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Create a file Uri for saving an image or video
	 */
	public static Uri getOutputMediaFileUri(int type) {
		return Uri.fromFile(getOutputMediaFile(type));
	}


	/**
	 * Create a File for saving an image (type 1) or video (type 2)
	 */
	private static File getOutputMediaFile(int type) {
		if (!isExternalStorageWritable()) {
			throw new java.lang.IllegalStateException("External storage isn't mounted");
		}

		// The folder name comes from string resource 2131296837. Missing storage or a failed
		// mkdirs throws IllegalStateException.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), App.getContext().getString(2131296837));

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
			throw new java.lang.IllegalStateException("Failed to create pictures directory");
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (type == 1) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == 2) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
		} else {
			// Any type other than 1 or 2 gives null.
			mediaFile = null;
		}

		return mediaFile;
	}

	public static File copyFileFromUri(Context context, Uri fromUri, File toFile)
			throws IOException {
		ContentResolver contentResolver = context.getContentResolver();

		// Data is copied in 1 KB chunks and any existing toFile is overwritten. Nested finally
		// blocks close out before in, and both are closed even when a read or write throws. The
		// IOException is passed on to the caller.
		InputStream in = new BufferedInputStream(contentResolver.openInputStream(fromUri));
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(toFile));
			try {
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1){
					out.write(buf, 0, len);
				}
				out.flush();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}

		return toFile;
	}

	public static File copyFileToDownloads(File file, String fileName) {
		File copyFile;
		File downloadDir = Environment.getExternalStoragePublicDirectory(Environment
				.DIRECTORY_DOWNLOADS);
		if (downloadDir.exists() || downloadDir.mkdirs()) {
			// The prefix is the current millis modulo 1000. Example: 1234567 ms plus "a.pdf" gives
			// "567_a.pdf". The prefix ranges from 0 to 999, so names can repeat.
			copyFile = new File(downloadDir, String.valueOf(System.currentTimeMillis() % 1000)
					+ "_" + fileName);

			try {
				Files.copy(file, copyFile);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy returns null, the same as a downloads folder that can't be
				// created.
				copyFile = null;
			}
		} else {
			copyFile = null;
		}

		return copyFile;
	}
}
