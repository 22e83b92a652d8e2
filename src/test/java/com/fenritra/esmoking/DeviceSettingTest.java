/*
 * Checks the device settings screen from start to finish through the AppTest harness. After login,
 * the test opens the screen from the main screen's device id and sees the name and password the
 * harness's device reports. It then saves new values and checks that they reach the device and the
 * stored user name. Finally it checks that accepting the follow-up dialog clears the stored id and
 * password and leads back to login.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;

import com.fenritra.AppTest;
import com.fenritra.login.LoginActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

public class DeviceSettingTest extends AppTest {

	@Test
	public void renameAndNewPasswordGoToTheDeviceThenLogInAgain() {
		MainActivity main = login();
		main.findViewById(R.id.main_bluetooth_divece_id).performClick();
		DeviceSettingActivity setting = follow(main, DeviceSettingActivity.class);
		assertEquals("Vape", text(setting, R.id.device_name_text));
		assertEquals("1234", text(setting, R.id.device_psd_text));
		type(setting, R.id.device_name_text, "Night");
		type(setting, R.id.device_psd_text, "5678");
		setting.findViewById(R.id.top_confirm_btn).performClick();
		AlertDialog again = waitAlert();
		assertEquals(string(R.string.show_message_39), title(again));
		assertEquals("Night", device.name);
		assertEquals("5678", device.password);
		assertEquals("Night", PreferenceHelper.get(app, Constants.ESMOKING_USER_NAME));
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One step of the phone lets the work queued by the dialog button run before the stored id
		// and password are read.
		phone.step();
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKING_USER_ID));
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKING_USER_PASSWORD));
		follow(setting, LoginActivity.class);
	}
}
