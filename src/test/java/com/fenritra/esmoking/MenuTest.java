/*
 * Checks the menu screen. Each of its five buttons must start its own screen. Logging out must
 * clear the stored user id, Bluetooth address, password and voltage, return to login and finish
 * both the menu and a main screen that is open behind it.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.fenritra.AppTest;
import com.fenritra.login.LoginActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

public class MenuTest extends AppTest {

	@Test
	public void menuOpensEachScreenAndLogoutReturnsToLogin() {
		MenuActivity menu = launch(MenuActivity.class);
		int[] buttons = { R.id.menu_chart_btn, R.id.menu_plan_btn, R.id.menu_map_btn, R.id.menu_feedback_btn, R.id.menu_more_btn };
		Class<?>[] screens = { ChartActivity.class, PlanActivity.class, ShopMapActivity.class, FeedbackActivity.class, AboutActivity.class };
		// Buttons and expected screens are paired by index. Each tap is checked against the next
		// started activity before the following tap.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		// Seeds each value that logout should clear, so the empty strings checked afterwards show
		// it did so.
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		PreferenceHelper.setParam(app, Constants.ESMOKLING_BLUETOOTH_MAC, ADDRESS);
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_PASSWORD, "1234");
		PreferenceHelper.setParam(app, Constants.ESMOKING_VOLTAGE_VALUE, "4.0");
		// The main screen is launched as well, so the test can check that logout finishes it too.
		MainActivity main = launch(MainActivity.class);
		menu.findViewById(R.id.menu_logout_btn).performClick();
		AlertDialog confirm = waitAlert();
		assertEquals(string(R.string.show_message_23), title(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One step lets the confirm button's queued work run before the preferences are read.
		phone.step();
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKING_USER_ID));
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKLING_BLUETOOTH_MAC));
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKING_USER_PASSWORD));
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKING_VOLTAGE_VALUE));
		follow(menu, LoginActivity.class);
		assertTrue(menu.isFinishing());
		assertTrue(main.isFinishing());
	}
}
