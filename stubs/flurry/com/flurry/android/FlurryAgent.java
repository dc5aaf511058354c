// Stand-in for the Flurry analytics SDK, an outside service: no served version has
// Builder.withReportLocation. It sends nothing; it logs the API key it is started with and the
// version name the app reports.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void setVersionName(String versionName) {
		Log.i(TAG, "version name " + versionName);
	}

	public static final class Builder {
		public Builder withReportLocation(boolean reportLocation) {
			return this;
		}

		public Builder withCaptureUncaughtExceptions(boolean captureExceptions) {
			return this;
		}

		public Builder withLogEnabled(boolean logEnabled) {
			return this;
		}

		public Builder withSessionForceStart(boolean sessionForceStart) {
			return this;
		}

		public void build(Context context, String apiKey) {
			Log.i(TAG, "started with API key " + apiKey);
		}
	}
}
