/*
 * Checks how GarnedorApplication picks an A/B group, from the stored "gtype" preference, from a
 * MessagePack inventory file or at random, and which version name it then logs under the
 * FlurryAgent tag. Robolectric creates the app and runs onCreate before each test, and tests that
 * change stored state call onCreate again. save writes the inventory that the app reads, and
 * reportedVersion reads back the last name logged. Tests share the "pref" preferences and the
 * "upd" file, so most first set or remove "gtype".
 */
package net.garnedor.gb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GarnedorApplicationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
	private final File inventory = new File(app.getFilesDir(), "upd");

	/**
	 * Overwrites the file with {"ThePackedUserUnifiedInventory": [{"ab": {X}}]}, where X is
	 * {"other": 0} when index is null and otherwise {"ABTestingIndex": [1, 1, index]}. For
	 * example, save(file, 3) puts 3 at position 2, which the tests expect to give "B".
	 */
	private static void save(File file, Integer index) throws IOException {
		MessagePacker packer = MessagePack.newDefaultPacker(new FileOutputStream(file));
		packer.packMapHeader(1).packString("ThePackedUserUnifiedInventory").packArrayHeader(1)
				.packMapHeader(1).packString("ab").packMapHeader(1);
		if (index == null) {
			packer.packString("other").packInt(0);
		} else {
			packer.packString("ABTestingIndex").packArrayHeader(3).packInt(1).packInt(1).packInt(index);
		}
		packer.close();
	}

	/**
	 * Throws IndexOutOfBoundsException if nothing has been logged under the tag, because get(-1)
	 * is then called.
	 */
	private static String reportedVersion() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void launchWithNothingStoredStoresARandomGroupAndReportsIt() {
		// No group is stored here, so the group chosen at launch must also be the suffix of the
		// logged version name.
		String group = GarnedorApplication.Native_GetGType();
		assertTrue(group.matches("[AB]"));
		assertEquals("version name 1.0.0.10029_" + group, reportedVersion());
	}

	@Test
	public void launchKeepsAStoredGroup() throws IOException {
		prefs.edit().putString("gtype", "B").commit();
		save(inventory, 0);
		// The inventory's index 0 alone would give "A", so a logged "B" shows that the stored
		// preference wins.
		app.onCreate();
		assertEquals("version name 1.0.0.10029_B", reportedVersion());
	}

	@Test
	public void launchWithNoGroupStoredTakesItFromTheInventory() throws IOException {
		prefs.edit().remove("gtype").commit();
		save(inventory, 0);
		app.onCreate();
		assertEquals("version name 1.0.0.10029_A", reportedVersion());
		// The group taken from the inventory is also kept for later calls.
		assertEquals("A", GarnedorApplication.Native_GetGType());
	}

	@Test
	public void indexTwoOfABTestingIndexPicksAndStoresTheGroup() throws IOException {
		save(inventory, 0);
		assertEquals("A", GarnedorApplication.Native_abUserInventory());
		assertEquals("A", GarnedorApplication.Native_GetGType());
		// The inventory is read again on each call, so an overwritten file replaces the "A" found
		// before.
		save(inventory, 3);
		assertEquals("B", GarnedorApplication.Native_abUserInventory());
		assertEquals("B", GarnedorApplication.Native_GetGType());
	}

	@Test
	public void inventoryWithoutAnIndexGivesNoneAndStoresNothing() throws IOException {
		prefs.edit().remove("gtype").commit();
		save(inventory, null);
		assertEquals("none", GarnedorApplication.Native_abUserInventory());
		assertEquals("none", GarnedorApplication.Native_GetGType());
	}

	@Test
	public void malformedInventoryStoresARandomGroup() throws IOException {
		prefs.edit().remove("gtype").commit();
		// An empty map has no inventory key at all, unlike save(inventory, null).
		MessagePack.newDefaultPacker(new FileOutputStream(inventory)).packMapHeader(0).close();
		assertTrue(GarnedorApplication.Native_abUserInventory().matches("[AB]"));
	}

	@Test
	public void mountedStorageReadsTheExternalInventory() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Internal index 1 and external index 0 differ, so the expected "A" matches the external
		// "updaa" file, not "upd".
		save(inventory, 1);
		save(new File(app.getExternalFilesDir(null), "updaa"), 0);
		assertEquals("A", GarnedorApplication.Native_abUserInventory());
	}
}
