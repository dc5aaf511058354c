// Stand-in for the Play Store app's install-referrer service, a host app that these machines lack.
// It installs itself into Robolectric's package manager and service binding so that the real
// installreferrer client connects to it, and answers with the referrer it was set up with.
package com.android.vending;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public final class PlayStore {
	public static final String PACKAGE = "com.android.vending";

	/** Returns the referrer service's component. */
	public static ComponentName install(Application app, final String referrerUrl, final long referrerClickTime,
			final long installBeginTime, final boolean instantParam) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = 80837300;
		shadowOf(app.getPackageManager()).installPackage(info);

		ComponentName service = new ComponentName(PACKAGE,
				"com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service,
				new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
		shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
			@Override
			public Bundle c(Bundle request) {
				Bundle details = new Bundle();
				details.putString("install_referrer", referrerUrl);
				details.putLong("referrer_click_timestamp_seconds", referrerClickTime);
				details.putLong("install_begin_timestamp_seconds", installBeginTime);
				details.putBoolean("google_play_instant", instantParam);
				return details;
			}
		});
		return service;
	}
}
