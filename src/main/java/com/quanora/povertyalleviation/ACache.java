/*
 * Keeps string values in files under the app's cache directory, one file per key, named by the
 * key's hashCode. put writes an expiry timestamp line followed by the value, as UTF-8. getAsString
 * reads the whole file back, parses that first line, deletes the file once its time has passed and
 * returns the text after the first newline. I/O and parse errors are printed and then ignored: a
 * failed put writes nothing, and a failed read returns null.
 */
package com.quanora.povertyalleviation;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file cache: one file per key under cacheDir/ACache. The first line of a file holds the
 * expiry time in millis ("-1" = never), the rest is the value.
 */
public class ACache {
	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		put(key, value, -1);
	}

	public void put(String key, String value, int saveTimeSeconds) {
		// The multiplication uses 1000L so it runs in long and large second counts do not wrap;
		// for example, 60 seconds stores now + 60000. Any negative value stores -1 (never
		// expires), and 0 expires as soon as the clock moves past now.
		long expiry = saveTimeSeconds < 0 ? -1 : System.currentTimeMillis() + saveTimeSeconds * 1000L;
		cacheDir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(newFile(key));
			out.write((expiry + "\n" + value).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			String text = bytes.toString("UTF-8");
			int nl = text.indexOf('\n');
			// The expiry is the text before the first newline, so a value that itself contains
			// newlines is returned whole; a file with no newline makes substring throw, which the
			// catch turns into null.
			long expiry = Long.parseLong(text.substring(0, nl));
			if (expiry != -1 && System.currentTimeMillis() > expiry) {
				// The stream is closed before the delete; the close in finally runs again
				// afterwards, which is harmless for a FileInputStream.
				close(in);
				file.delete();
				return null;
			}
			return text.substring(nl + 1);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	private File newFile(String key) {
		// Keys are not stored, only their hashCode in decimal, so two keys with the same hashCode
		// map to the same file.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
