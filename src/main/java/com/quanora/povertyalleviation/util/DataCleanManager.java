/*
 * Measures and empties the app's internal and external cache folders and turns byte counts into
 * short display strings. getAllFileSize adds getFolderSize for both folders and formats the total
 * with getFormatSize. cleanDataShowNoticeDialog asks for confirmation in a CustomDialog. On
 * confirm it empties both folders with deleteContents, writes the new size into the given TextView
 * and shows a toast. The external folder is skipped whenever getExternalCacheDir returns null.
 */
package com.quanora.povertyalleviation.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.quanora.povertyalleviation.view.CustomDialog;

import java.io.File;
import java.util.Locale;

//缓存大小计算与清除
public class DataCleanManager {

	/** Size of the app's cache folders, e.g. "12.0KB". */
	public static String getAllFileSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void cleanDataShowNoticeDialog(final Context context, final TextView textView) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("确定清除缓存吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteContents(context.getCacheDir());
				if (context.getExternalCacheDir() != null) {
					deleteContents(context.getExternalCacheDir());
				}
				// The size is measured again rather than set to zero, so any file that failed to
				// delete still shows in the label.
				textView.setText(getAllFileSize(context));
				Toast.makeText(context, "清除成功", Toast.LENGTH_SHORT).show();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Adds up file lengths recursively. A null or missing path counts as 0, and so does a
	 * directory whose listFiles returns null.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	// Deletes what is inside the folder, not the folder itself.
	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			// Runs after the recursive call because File.delete cannot remove a directory that
			// still has children.
			f.delete();
		}
	}

	/**
	 * Picks the largest unit whose value is at least 1. For example, 500 gives "500.0Byte", 1536
	 * gives 1.5 KB ("1.5KB") and 3145728 gives "3.0MB". Locale.US makes the decimal separator a
	 * dot.
	 */
	private static String getFormatSize(long size) {
		double kb = size / 1024.0;
		if (kb < 1) {
			return size + ".0Byte";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return String.format(Locale.US, "%.1fKB", kb);
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return String.format(Locale.US, "%.1fMB", mb);
		}
		return String.format(Locale.US, "%.1fGB", gb);
	}
}
