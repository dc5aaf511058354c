/*
 * Fetches Play Store install referrer details and reports them through a StringObjectCallback.
 * getInstallReferrer opens an asynchronous connection, and the listener turns each handled setup
 * result into one onResult call. Real timestamps are passed only on success; other handled results
 * pass a message string with zeros and false.
 */
package net.garnedor.installreferrer;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallReferrer {
	public final static String KEY_REFERRER = "referrer";
	private final static String PREF_FILE = "net.garnedor.installreferrer";

	public static StringObjectCallback b_callback;
	public static InstallReferrer self = new InstallReferrer();
	public static String referrer = null;

	public void getInstallReferrer(final Context context, boolean flag, final StringObjectCallback callback) {
		// Also kept in the static b_callback, so each call replaces the callback stored by the
		// previous one.
		b_callback = callback;
		final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						try {
							ReferrerDetails response = referrerClient.getInstallReferrer();
							String referrerUrl = response.getInstallReferrer();
							// Both timestamps come from the Seconds getters, so they are in
							// seconds, not milliseconds.
							long referrerClickTime = response.getReferrerClickTimestampSeconds();
							long appInstallTime = response.getInstallBeginTimestampSeconds();
							boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
							callback.onResult(referrerUrl, referrerClickTime, appInstallTime, instantExperienceLaunched);
						} catch (RemoteException e) {
							e.printStackTrace();
							callback.onResult("RemoteException", 0, 0, false);
						}
						// Reached after both the success and RemoteException paths.
						referrerClient.endConnection();
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app.
						callback.onResult("API not available on the current Play Store app.", 0, 0, false);
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection could not be established.
						callback.onResult("SERVICE_UNAVAILABLE", 0, 0, false);
						// Response codes other than these three get no onResult call at all.
						break;
				}
			}
			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});

	}

}
