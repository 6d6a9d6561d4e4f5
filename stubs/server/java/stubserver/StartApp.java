// Starts the app here: the stand-in API server on 127.0.0.1 and the launcher activity under Robolectric
// (this machine's stand-in for a device), following the splash to the home screen and printing each screen.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.IndexActivity2;
import com.quanora.povertyalleviation.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		ViewGroup banner = (ViewGroup) splash.findViewById(R.id.convenientBanner);
		waitFor("the start pictures", () -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
		print("Splash (IndexActivity2), " + ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() + " pictures", splash);
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(100);
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("the splash opened no screen");
		}
		print("Home (MainActivity)", Robolectric.buildActivity(MainActivity.class, next).setup().get());
	}

	private static void print(String title, Activity activity) {
		System.out.println("== " + title + " ==\n" + texts(activity.getWindow().getDecorView()));
	}
}
