/*
 * Update-flow helpers and tests. newerVersion builds a server data file announcing a newer build.
 * updateDialog and acceptUpdate wait for the update prompt and accept it, and awaitInstall waits
 * for the apk install intent; SettingFragmentTest reuses these helpers. Both tests start the
 * splash activity IndexActivity2 against such data. One expects the served apk to be downloaded in
 * full and an install to be requested; the other expects a missing apk to end in a failure toast
 * with nothing started.
 */
package com.quanora.povertyalleviation.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.IndexActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateTest extends AppTestBase {

	/** A copy of the server data announcing versionCode 2 with the given apk path; the served files stay reachable. */
	public static File newerVersion(String apk) throws Exception {
		// data() rereads the default file, so these edits stay in this copy only.
		JsonObject data = data();
		data.addProperty("versionCode", 2);
		data.addProperty("apk", apk);
		File dir = Files.createTempDirectory("api-data").toFile();
		File files = new File(dir, "files");
		File copy = new File(dir, "api-data.json");
		// deleteOnExit deletes in reverse order of registration, so the copy and the link go
		// before the directory, which must be empty by then.
		dir.deleteOnExit();
		files.deleteOnExit();
		copy.deleteOnExit();
		Files.createSymbolicLink(files.toPath(), new File(DATA.getAbsoluteFile().getParentFile(), "files").toPath());
		Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return copy;
	}

	/** Waits for the "发现新版本" dialog. */
	public static Dialog updateDialog() throws Exception {
		// All three checks are needed, since the latest dialog can be null, already dismissed, or
		// a different dialog.
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现新版本"));
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the "发现新版本" dialog and taps 立即更新 on it. */
	public static void acceptUpdate() throws Exception {
		Dialog dialog = updateDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("立即更新"));
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Waits until the activity asked to install an apk and returns that intent. */
	public static Intent awaitInstall(Activity activity) throws Exception {
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		waitFor("the install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void splashDownloadsTheNewerApkAndAsksToInstallIt() throws Exception {
		restartServer(newerVersion("files/povertyalleviation.apk"));
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		acceptUpdate();
		// Accepting dismissed the prompt, so the latest dialog is now expected to be the download
		// progress.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Intent install = awaitInstall(splash);
		File apk = new File(install.getData().getPath());
		// The same length as the served file shows the whole apk was downloaded.
		assertEquals(new File("stubs/server/files/povertyalleviation.apk").length(), apk.length());
		assertFalse(progress.isShowing());
	}

	@Test
	public void missingApkShowsDownloadFailed() throws Exception {
		restartServer(newerVersion("files/missing.apk"));
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		acceptUpdate();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor("the failure toast", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// A failed download must not send an install request.
		assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
	}
}
