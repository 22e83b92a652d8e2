/*
 * Checks the personal settings screen against the test server. It seeds the server with a user's
 * settings, opens the screen with that user's id and token, and waits for them to show. It then
 * uses the top-right button to enter edit mode, changes the sex, name and price, and saves. It
 * checks the locally stored record and price, the server's copy after the upload, and the upload
 * mark.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fenritra.AppTest;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class SettingTest extends AppTest {

	@Test
	public void settingsComeFromTheServerAndAreSavedAndUploaded() throws Exception {
		String token = serverToken();
		// Stores these settings on the server for the user the token belongs to. The screen loads
		// them when it opens.
		post("updateUserInfo", "access", token, "name", "Bo", "gender", "0", "age", "41", "flavor", "Mint", "nicotine", "6mg",
				"brand", "Red", "price", "9.5");
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, token);
		// The network has to be on for the screen to fetch the settings.
		phone.setNetwork(true);
		final SettingActivity setting = launch(SettingActivity.class);
		until("the server's settings", new Callable<Boolean>() {
			public Boolean call() {
				return "Bo".equals(text(setting, R.id.more_personal_name_edit));
			}
		});
		// A gender of "0" from the server is shown as the man label.
		assertEquals(string(R.string.more_select_man), text(setting, R.id.more_personal_sex_edit));
		assertEquals("9.5", PreferenceHelper.get(app, Constants.ESMOKING_CIGARETTE_PRICE));
		// Fields are locked until the top-right button switches the screen into edit mode.
		assertFalse(setting.findViewById(R.id.more_cigarette_price_edit).isEnabled());

		setting.findViewById(R.id.top_right_text).performClick();
		assertTrue(setting.findViewById(R.id.more_cigarette_price_edit).isEnabled());
		setting.findViewById(R.id.more_personal_sex_edit).performClick();
		AlertDialog sex = waitAlert();
		// Item 1 of the sex dialog is woman, which is later stored and uploaded as gender 1.
		shadowOf(sex).clickOnItem(1);
		assertEquals(string(R.string.more_select_woman), text(setting, R.id.more_personal_sex_edit));
		type(setting, R.id.more_personal_name_edit, "Bea");
		type(setting, R.id.more_cigarette_price_edit, "11");
		// A second tap on the top-right button saves, leaves edit mode and sets the label back to
		// more_info_edit.
		setting.findViewById(R.id.top_right_text).performClick();
		assertEquals(string(R.string.more_info_edit), text(setting, R.id.top_right_text));
		// The saved record is the user id, then name, gender, age, flavor, nicotine, brand and
		// price, joined by '#'.
		assertEquals(USER_ID + "#Bea#1#41#Mint#6mg#Red#11", PreferenceHelper.get(app, Constants.ESMOKING_MORE_INFO));
		assertEquals("11", PreferenceHelper.get(app, Constants.ESMOKING_CIGARETTE_PRICE));
		// The upload runs in the background, so the test polls the server until the new name
		// arrives.
		until("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return "Bea".equals(server.getUserInfo(USER_ID).get("name"));
			}
		});
		assertEquals("1", server.getUserInfo(USER_ID).get("gender"));
		// After the upload succeeds, the upload mark is 0.
		assertEquals(0, PreferenceHelper.getInt(app, Constants.ESMOKING_USERINFO_UPLOAD_MARK));
	}
}
