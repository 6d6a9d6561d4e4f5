/*
 * Offers an update in a CustomDialog and, if accepted, downloads the APK from apkUrl into the
 * external cache folder (or the internal one) as update.apk on a background thread. A horizontal
 * progress dialog tracks the download, and the package installer is launched when it finishes. The
 * Handler passed in receives what-codes 3 and 4 and also runs every UI change posted from the
 * download thread, so it has to belong to the main thread. checkUpdateInfo is the entry point.
 */
package com.quanora.povertyalleviation.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.quanora.povertyalleviation.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//版本更新：提示、下载并安装新版本
public class UpdateManager {

	private Context mContext;
	private String apkUrl;
	// Gets 3 when the download starts or the update is declined, and 4 when the download fails.
	private Handler mHandler;
	private ProgressDialog mProgress;

	public UpdateManager(Context context, String apkUrl, Handler handler) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.mHandler = handler;
	}

	public void checkUpdateInfo() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("发现新版本");
		builder.setMessage("是否下载并安装新版本?");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mHandler.sendEmptyMessage(3);
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		mHandler.sendEmptyMessage(3);
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("正在下载");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(100);
		mProgress.setCancelable(false);
		mProgress.show();
		// Falls back to internal cache when external storage is unavailable (getExternalCacheDir
		// returned null).
		File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
		final File apkFile = new File(dir, "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(apkFile);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
							installApk(apkFile);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.dismiss();
						}
					});
					// Sent after the dismiss runnable was posted to the same handler, so the
					// handler sees 4 only once the progress dialog is gone.
					mHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	private void download(File apkFile) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		try {
			// Any status other than 200 throws, which sends the worker into the failure path
			// (dismiss, then message 4).
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[8192];
				long count = 0;
				int n, last = -1;
				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
					count += n;
					// A count of -1 means the server sent no length, and the bar then stays at 0.
					// For example, 4,000,000 bytes read of 8,000,000 gives 50. Count is a long, so
					// count * 100 cannot overflow for large files.
					final int progress = length > 0 ? (int) (count * 100 / length) : 0;
					// Posts only when the whole percent changes, so the main thread gets at most
					// about 101 updates instead of one per 8 KB buffer.
					if (progress != last) {
						last = progress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(progress);
							}
						});
					}
				}
			} finally {
				fos.close();
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
