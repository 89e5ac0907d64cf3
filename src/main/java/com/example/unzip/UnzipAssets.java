/*
 * Copies a zip packed in the app's assets onto storage entry by entry, through one 4 KB buffer.
 */
package com.example.unzip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipAssets {
	/**
	 * Unpacks the zip asset assetName into outputDirectory, creating its folders. With isReWrite
	 * false, a file that is already there is left as it is.
	 */
	public static void unZip(Context context, String assetName, String outputDirectory,
			boolean isReWrite) throws IOException {
		new File(outputDirectory).mkdirs();
		ZipInputStream zipInputStream = new ZipInputStream(context.getAssets().open(assetName));
		try {
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			// getNextEntry skips whatever of the previous entry was left unread, which is how a
			// file kept because isReWrite is false is passed over.
			while ((entry = zipInputStream.getNextEntry()) != null) {
				File file = new File(outputDirectory, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else if (isReWrite || !file.exists()) {
					// Folders are made here as well, since a zip may list a file without a folder
					// entry before it.
					file.getParentFile().mkdirs();
					OutputStream outputStream = new FileOutputStream(file);
					try {
						int count;
						// read gives -1 at the end of the current entry, so this loop copies one
						// entry and stops.
						while ((count = zipInputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, count);
						}
					} finally {
						outputStream.close();
					}
				}
			}
		} finally {
			zipInputStream.close();
		}
	}
}
