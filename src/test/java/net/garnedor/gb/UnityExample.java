/*
 * Runs the app's group and install-referrer calls against an inventory file named by the
 * "inventory" system property and prints what they return. Optional properties choose mounted
 * external storage and a Play Store referrer with its click and install times and instant flag.
 */
package net.garnedor.gb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.PlayStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.garnedor.installreferrer.InstallReferrer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Does the game's Unity part once the app has launched; README.md gives the command. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		File inventory = new File(app.getFilesDir(), "upd");
		if (Boolean.getBoolean("mounted")) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			inventory = new File(app.getExternalFilesDir(null), "updaa");
		}
		// Paths.get throws if "inventory" is unset, and without REPLACE_EXISTING the copy fails
		// when the target file already exists.
		Files.copy(Paths.get(System.getProperty("inventory")), inventory.toPath());
		System.out.println("Native_abUserInventory: " + GarnedorApplication.Native_abUserInventory());
		System.out.println("Native_GetGType: " + GarnedorApplication.Native_GetGType());

		String referrer = System.getProperty("referrer");
		// Without a referrer no service is installed, so the callback gets a status message, zeros
		// and false.
		if (referrer != null) {
			PlayStore.install(app, referrer, Long.getLong("click", 0), Long.getLong("install", 0),
					Boolean.getBoolean("instant"));
		}
		InstallReferrer.self.getInstallReferrer(app, false, (url, clickTime, installTime, instant) ->
				System.out.println("referrer: " + url + ", click " + clickTime + ", install " + installTime
						+ ", instant " + instant));
		// Runs the queued main-looper work, so the service connection and the printing callback
		// finish before run returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
