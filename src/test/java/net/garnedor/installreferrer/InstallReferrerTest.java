/*
 * Checks what InstallReferrer passes to its callback when the PlayStore service is installed,
 * absent or unbindable. askReferrer collects the four callback arguments in order and idles the
 * main looper so that the callback has run before the list is returned.
 */
package net.garnedor.installreferrer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.PlayStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private List<Object> askReferrer() {
		List<Object> result = new ArrayList<>();
		InstallReferrer.self.getInstallReferrer(app, false,
				(url, clickTime, installTime, instant) -> result.addAll(List.of(url, clickTime, installTime, instant)));
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void reportsTheReferrerThePlayStoreAnswers() {
		// The values given to install must come back unchanged and in the same order.
		PlayStore.install(app, "utm_source=garnedor", 1700000000L, 1700000100L, true);
		assertEquals(List.of("utm_source=garnedor", 1700000000L, 1700000100L, true), askReferrer());
	}

	@Test
	public void reportsStatusAndZerosWithoutAReferrerService() {
		// With nothing installed, the url argument carries a status message instead of a referrer.
		assertEquals(List.of("API not available on the current Play Store app.", 0L, 0L, false), askReferrer());

		// Marking the returned component unbindable makes binding fail, which gives
		// SERVICE_UNAVAILABLE.
		shadowOf(app).declareComponentUnbindable(PlayStore.install(app, "unused", 1L, 2L, false));
		assertEquals(List.of("SERVICE_UNAVAILABLE", 0L, 0L, false), askReferrer());
	}
}
