/*
 * Base for Robolectric tests that drive the app on a simulated phone against a local server stub.
 * Each test starts with the server reset, the network off and one device added at ADDRESS. Helpers
 * seed the server through the app's own HTTP call, wait on conditions through the phone with a
 * ten-second limit, and walk the login flow from device search to a connected main screen. The
 * server is static, built on the first test and kept, with its address published as a system
 * property; the phone is rebuilt for each test and shut down after it.
 */
package com.fenritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.esmoking.MainActivity;
import com.fenritra.host.Phone;
import com.fenritra.login.LoginActivity;
import com.fenritra.stubs.EcigDevice;
import com.fenritra.stubs.JkServer;
import com.fenritra.until.HttpUtils;
import com.tallevia.esmoking.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A phone with the /JK server and one e-cigarette ("#Vape", password 1234) nearby; the network is
 * off unless a test turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String ADDRESS = "C8:FD:19:00:00:01";
	/** the user id the app makes of the device's chip id */
	protected static final String USER_ID = "1A2B3C4D";
	/**
	 * Shared by every test in the run and reset in setUpPhone rather than rebuilt.
	 */
	protected static JkServer server;
	protected Phone phone;
	protected EcigDevice device;
	protected Context app;

	@Before
	public void setUpPhone() throws Exception {
		if (server == null) {
			server = new JkServer(0, 1, null);
			// Set only when the server is first built, so the address stays the same for the whole
			// run.
			System.setProperty("esmoking.server", server.getAddress());
		}
		server.reset();
		app = RuntimeEnvironment.getApplication();
		phone = new Phone();
		// Tests that need the server turn the network on themselves.
		phone.setNetwork(false);
		device = phone.addDevice(ADDRESS, "Vape");
	}

	@After
	public void tearDownPhone() {
		phone.shutdown();
	}

	/** posts a form to the server as the app does, for what an earlier session would have sent */
	protected static JSONObject post(String endpoint, String... namesAndValues) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name. For example ("a","1","b","2") posts a=1 and b=2.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		// Posts to the server address + "/JK/" + endpoint and parses the reply as one JSON object,
		// so a reply that is not an object throws.
		return new JSONObject(HttpUtils.httpPostData(server.getAddress() + "/JK/" + endpoint, form));
	}

	/** a token the server gave the device in an earlier session */
	protected static String serverToken() throws Exception {
		// Logs in as USER_ID with an empty type and returns the reply's "access" field.
		return post("noAuthLogin", "deviceid", USER_ID, "type", "").getString("access");
	}

	protected void until(String what, Callable<Boolean> condition) {
		phone.until(what, 10000, condition);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	protected void waitToast(final int id) {
		// Compares against the latest toast only, so an earlier matching toast that another has
		// replaced does not count.
		until("toast " + string(id), new Callable<Boolean>() {
			public Boolean call() {
				return string(id).equals(toast());
			}
		});
	}

	protected AlertDialog waitAlert() {
		until("an alert", new Callable<Boolean>() {
			public Boolean call() {
				// The latest dialog must also be showing, so an earlier alert that was dismissed
				// does not end the wait.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String title(AlertDialog alert) {
		return shadowOf(alert).getTitle().toString();
	}

	protected <T extends Activity> T launch(Class<T> activityClass) {
		return phone.launch(activityClass, new Intent(app, activityClass));
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(final Activity from, Class<T> expected) {
		until(from.getClass().getSimpleName() + " to start an activity", new Callable<Boolean>() {
			public Boolean call() {
				// Waits only until some start is pending; the class of what started is checked
				// afterwards.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Activity next = phone.follow(from);
		assertEquals(expected, next.getClass());
		// The cast is reached only after the class check has passed.
		return (T) next;
	}

	/** the login screen after Search found the device */
	protected LoginActivity search() {
		final LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.login_search_device_img).performClick();
		until("the device listed", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) login.findViewById(R.id.login_device_listview);
				// Waits for exactly one row, the single device added in setUpPhone.
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		return login;
	}

	/** taps the listed device */
	protected static void tapRow(LoginActivity login) {
		ListView list = (ListView) login.findViewById(R.id.login_device_listview);
		// Builds the row views so that child 0 exists to be clicked.
		shadowOf(list).populateItems();
		list.getChildAt(0).performClick();
	}

	/** taps the listed device; returns the password dialog once the device asked for it */
	protected Dialog tapDevice(LoginActivity login) {
		tapRow(login);
		// Any showing dialog ends this wait; it is taken to be the password dialog.
		until("the password dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** logs in to the device with its password and returns the main screen, connected */
	protected MainActivity login() {
		LoginActivity login = search();
		Dialog passcode = tapDevice(login);
		((EditText) passcode.findViewById(R.id.login_password_text)).setText(device.password);
		passcode.findViewById(R.id.login_tomain_btn).performClick();
		MainActivity main = follow(login, MainActivity.class);
		waitConnected(main);
		return main;
	}

	protected void waitConnected(final MainActivity main) {
		until("the main screen connected", new Callable<Boolean>() {
			public Boolean call() {
				// The status icon's tag is the signal: "connected" here, and "disconnect" after
				// powerOffAndWait.
				return "connected".equals(main.findViewById(R.id.main_bluetooth_status_img).getTag());
			}
		});
	}

	/** powers the device off and waits for the main screen to show the link lost */
	protected void powerOffAndWait(final MainActivity main) {
		device.powerOff();
		until("the link lost", new Callable<Boolean>() {
			public Boolean call() {
				return "disconnect".equals(main.findViewById(R.id.main_bluetooth_status_img).getTag());
			}
		});
	}

	protected static void assertShown(Activity activity, int id) {
		// Checks only this view's own visibility, not that of its parents.
		assertTrue(activity.findViewById(id).getVisibility() == View.VISIBLE);
	}
}
