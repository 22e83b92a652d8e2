/*
 * Drives the login screen through the Phone and device that AppTest provides. The search lists
 * advertised devices whose names pass the app's filter. A row tap either asks for a password or
 * goes straight to MainActivity, and a correct login leaves the user, address, name, firmware and
 * type in preferences. Refusals are checked by toast text and by no activity being started.
 */
package com.fenritra.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.EditText;
import android.widget.ListView;

import com.fenritra.AppTest;
import com.fenritra.ble.BLeService;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTest {

	@Test
	public void searchListsTheDevice() {
		LoginActivity login = search();
		ListView list = (ListView) login.findViewById(R.id.login_device_listview);
		// populateItems makes the ListView build its row views so getChildAt(0) can be read.
		shadowOf(list).populateItems();
		assertEquals("Vape", text(list.getChildAt(0), R.id.login_item_device_name_text));
	}

	@Test
	public void searchListsOnlyNamesStartingWithHashOrJdf() {
		LoginActivity login = search();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String[][] nearby = { { "00:11:22:33:44:01", "#A#12" }, { "00:11:22:33:44:02", "JDF" }, { "00:11:22:33:44:03", "Phone" } };
		for (String[] other : nearby) {
			BluetoothDevice device = adapter.getRemoteDevice(other[0]);
			shadowOf(device).setName(other[1]);
			// Each advertisement goes straight to every LE scan callback the app has registered,
			// with RSSI -70 and an empty scan record; step() then runs the main-looper tasks the
			// callbacks posted.
			for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
				scan.onLeScan(device, -70, new byte[0]);
			}
		}
		phone.step();
		assertEquals(3, ((ListView) login.findViewById(R.id.login_device_listview)).getAdapter().getCount());
		// The names are not kept as advertised: "#A#12" is stored as "A12" and "JDF" as "IEC",
		// while "Phone" gets no entry.
		assertEquals("A12", BLeService.deviceMap.get("00:11:22:33:44:01"));
		assertEquals("IEC", BLeService.deviceMap.get("00:11:22:33:44:02"));
		assertFalse(BLeService.deviceMap.containsKey("00:11:22:33:44:03"));
	}

	@Test
	public void searchWithBluetoothOffTurnsItOnThenSearches() {
		phone.bluetoothOff();
		final LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.login_search_device_img).performClick();
		// Checked right after the click, before any step, so the adapter must be enabled within
		// the click handling itself.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		until("the device listed", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) login.findViewById(R.id.login_device_listview);
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
	}

	@Test
	public void rightPasswordOpensTheMainScreen() {
		login();
		assertEquals(USER_ID, PreferenceHelper.get(app, Constants.ESMOKING_USER_ID));
		assertEquals(ADDRESS, PreferenceHelper.get(app, Constants.ESMOKLING_BLUETOOTH_MAC));
		assertEquals("Vape", PreferenceHelper.get(app, Constants.ESMOKING_USER_NAME));
		assertEquals(21, PreferenceHelper.getInt(app, Constants.ESMOKING_FIRMWARE_VERSION));
		assertEquals("ESM01", PreferenceHelper.get(app, Constants.ESMOKING_DEVICE_TYPE));
		// The device's date, as a number, must equal today's date string from DateUtil.
		assertEquals(DateUtil.getToday(), String.valueOf(device.today()));
	}

	@Test
	public void wrongOrEmptyPasswordIsRefused() {
		LoginActivity login = search();
		Dialog passcode = tapDevice(login);
		EditText password = (EditText) passcode.findViewById(R.id.login_password_text);
		password.setText("9999");
		passcode.findViewById(R.id.login_tomain_btn).performClick();
		// A wrong password and an empty one give different toasts, and either way the dialog stays
		// up and no activity is started.
		assertEquals(string(R.string.show_message_4), toast());
		password.setText("");
		passcode.findViewById(R.id.login_tomain_btn).performClick();
		assertTrue(ShadowToast.showedToast(string(R.string.show_message_2)));
		assertTrue(passcode.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void deviceWithoutPasswordEntersAtOnce() {
		// With the device's password null, tapping the row is enough to reach a connected
		// MainActivity.
		device.password = null;
		LoginActivity login = search();
		tapRow(login);
		waitConnected(follow(login, MainActivity.class));
	}

	@Test
	public void oldFirmwareEntersWithoutAskingThePassword() {
		// Firmware 19 here, against the 21 read back after the password login above; the row tap
		// alone reaches MainActivity.
		device.firmware = 19;
		LoginActivity login = search();
		tapRow(login);
		waitConnected(follow(login, MainActivity.class));
	}

	@Test
	public void noConnectionInTenSecondsSaysSo() {
		LoginActivity login = search();
		device.powerOff();
		tapRow(login);
		// Phone.until counts wall-clock time, so this waits up to 12 real seconds for the
		// show_message_36 toast after the device is powered off.
		phone.until("the timeout toast", 12000, new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.show_message_36).equals(toast());
			}
		});
	}

	@Test
	public void tryOpensTheMainScreenWithoutADevice() {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.login_try_btn).performClick();
		MainActivity main = follow(login, MainActivity.class);
		assertEquals("0%", text(main, R.id.main_battery_percent_text));
		// With no device, the battery text stays at 0% and the Bluetooth image carries the
		// "disconnect" tag.
		assertEquals("disconnect", main.findViewById(R.id.main_bluetooth_status_img).getTag());
	}
}
