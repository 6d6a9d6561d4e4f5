package com.quanora.povertyalleviation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.ApiServer;

/** Starts the stand-in API server once on 127.0.0.1 and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final File DATA = new File("stubs/server/api-data.json");
	private static ApiServer server;
	private static int port;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = new ApiServer(DATA);
			port = server.start(0);
			System.setProperty("povertyalleviation.server", "http://127.0.0.1:" + port + "/");
		}
	}

	/** Serves another data file on the same address. */
	protected static void restartServer(File data) {
		server.stop();
		server = new ApiServer(data);
		server.start(port);
	}

	/** The default server data, to change and serve(). */
	protected static JsonObject data() throws Exception {
		return JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** Serves the given data instead of the default. */
	protected static void serve(JsonObject data) throws Exception {
		File changed = File.createTempFile("api-data", ".json");
		changed.deleteOnExit();
		Files.write(changed.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		restartServer(changed);
	}

	protected static void stopServer() {
		server.stop();
	}

	@After
	public void restoreServer() {
		server.stop();
		server = new ApiServer(DATA);
		server.start(port);
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The texts of the visible TextViews under the view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
