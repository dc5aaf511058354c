/*
 * Picks an A/B group label for the user and tags analytics with it at startup. abwork returns the
 * group saved under "gtype" in the private "pref" preferences. While that value is "none", it
 * derives "A" or "B" from a MessagePack inventory file and saves it, and a file that cannot be
 * read or parsed yields a random saved group instead. The static Native_ methods reach this logic
 * through the instance held in app.
 */
package net.garnedor.gb;

import android.content.SharedPreferences;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ImmutableStringValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

public class GarnedorApplication extends MultiDexApplication {
	private static GarnedorApplication app = null;
	private static String TAG = "Unity";
	private static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so the static Native_ wrappers have an instance; before onCreate app is null
		// and they would throw NullPointerException.
		app = this;

		String gType = abwork();
		new FlurryAgent.Builder()
				.withReportLocation(true)
				.withCaptureUncaughtExceptions(true)
				.withLogEnabled(true)
				.withSessionForceStart(true)
				.build(this, FLURRY_API_KEY);
		// The group is resolved before this line because it becomes part of the reported version,
		// e.g. "1.0.0.10029_A".
		FlurryAgent.setVersionName(BuildConfig.VERSION_NAME + "_" + gType);
	}

	// ---- extract msgpack inventory

	private boolean isExternalStorageReadable() {
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ||
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY));
	}

	public String abwork()
	{
		String gType = GetGType();
		if (gType.equals("none")) {
			gType = abUserInventory();
		}

		return gType;
	}

	public String abUserInventory()
	{
		File packedAccountFile;
		String packedAccountFilename = "upd";
		String gType = "none";

		try {
			// Either mounted state selects "updaa" in the app's external files directory;
			// otherwise the internal "upd" file is read.
			if (isExternalStorageReadable()) {
				packedAccountFile = new File(getExternalFilesDir(null), packedAccountFilename + "aa");
			} else {
				packedAccountFile = new File(getFilesDir(), packedAccountFilename);
			}

			MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(new FileInputStream(packedAccountFile));
			while (unpacker.hasNext()) {
				unpacker.getNextFormat();
				ImmutableStringValue upuiKey = ValueFactory.newString("ThePackedUserUnifiedInventory");
				ImmutableStringValue abtiKey = ValueFactory.newString("ABTestingIndex");
				Map<Value,Value> map = unpacker.unpackValue().asMapValue().map();
				Map<Value,Value> tl = map.get(upuiKey).asArrayValue().get(0).asMapValue().map();

				// Uses the first entry whose map holds "ABTestingIndex"; break only leaves this
				// loop, so a later top-level value can overwrite the group.
				for(Value mK : tl.keySet()) {
					Value mV = tl.get(mK);
					Map<Value,Value> tlm = mV.asMapValue().map();
					if (tlm.containsKey(abtiKey)) {
						// Only the third element of the index array counts: 0 maps to "A", any
						// other integer to "B".
						int abt2 = tlm.get(abtiKey).asArrayValue().get(2).asIntegerValue().asInt();
						gType = (abt2 == 0) ? "A" : "B";
						SetGType(gType);
						break;
					}
				}
			}
			unpacker.close();
		} catch (IOException | RuntimeException e) {
			// A missing, unreadable or malformed file assigns a random group and stores it. A readable
			// file with no index returns "none" and stores nothing.
			gType = SetRandomGType();
			e.printStackTrace();
		}

		return gType;
	}

	private void SetGType(String gtype) {
		SharedPreferences m = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
		SharedPreferences.Editor work = m.edit();
		work.putString("gtype", gtype);
		work.apply();
	}

	private void ClearGType() {
		SharedPreferences m = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
		SharedPreferences.Editor work = m.edit();
		work.putString("gtype", "none").commit();
	}

	public String GetGType() {
		SharedPreferences m = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
		return m.getString("gtype", "none");
	}

	private String SetRandomGType() {
		String gType;
		SharedPreferences m = getApplicationContext().getSharedPreferences("pref", MODE_PRIVATE);
		// Math.random is in [0,1), so the product truncates to 0 or 1; e.g. 0.73 gives 1.46, cast
		// to 1, so "B".
		int abt2 = (int) (Math.random() * 2);
		gType = (abt2 == 0) ? "A" : "B";
		SharedPreferences.Editor work = m.edit();
		work.putString("gtype", gType);
		work.apply();
		return gType;
	}

	public static String Native_abUserInventory() {
		return app.abUserInventory();
	}

	public static String Native_GetGType() {
		return app.GetGType();
	}
}
