/*
 * Checks the main screen against the harness's device. It covers the readings shown after
 * connecting and the per-day puff counts stored through MainActivity.myDataSource. It also covers
 * the plan lock, catching up on missed days, battery percentages, half-day merging, reconnecting,
 * the smog ring and the screen's buttons. Most tests log in, tell the device what to report, then
 * poll with until() because the readings arrive in the background. Several checks read static
 * state on MainActivity (myDataSource, todayActualNum, DeviceDataList), so they depend on the
 * activity having been launched first.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fenritra.AppTest;
import com.fenritra.bean.DayData;
import com.fenritra.ble.BLeService;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class MainTest extends AppTest {

	/**
	 * Today's date as the integer key that device.counts, device.plan and the data source all use.
	 */
	private int today() {
		return Integer.valueOf(DateUtil.getToday());
	}

	/**
	 * Builds a 24-hour count array with -1 in every hour except the two given. For example,
	 * hours(9, 3, 14, 2) means 3 puffs at 9 and 2 at 14, a day total of 5. If both hours are the
	 * same, the second count wins. Passing -1 as a count leaves that hour empty.
	 */
	private static int[] hours(int hour, int count, int hour2, int count2) {
		int[] hours = new int[24];
		Arrays.fill(hours, -1);
		hours[hour] = count;
		hours[hour2] = count2;
		return hours;
	}

	/**
	 * Reads the battery image's source drawable id through the Robolectric shadow, so the level
	 * picture can be checked.
	 */
	private static int batteryPicture(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.main_battery_img)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void connectingShowsTheDeviceReadingsAndStoresItsDay() {
		final int today = today();
		// 3 puffs at 9 and 2 at 14 make today's count 5. Against a plan of 20, that leaves 15
		// shown as puffs left.
		device.counts.put(today, hours(9, 3, 14, 2));
		device.plan.put(today, 20);
		// Seeds a running voltage mean of 3.5 over 200 earlier readings, so the new reading's
		// effect on it can be checked.
		PreferenceHelper.setIntParam(app, Constants.VRP_LOCAL_NUM, 200);
		PreferenceHelper.setFloatParam(app, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE, 3.5f);
		final MainActivity main = login();
		until("the readings", new Callable<Boolean>() {
			public Boolean call() {
				// All four conditions are polled together because the battery, voltage, stored
				// count and puffs left arrive at different times after connecting.
				return "88%".equals(text(main, R.id.main_battery_percent_text)) && "4.0V".equals(text(main, R.id.main_voltage_value_text))
						&& MainActivity.myDataSource.getDataByOneDate(today).getNum_actual() == 5
						&& "15".equals(text(main, R.id.main_surplus_puff));
			}
		});
		assertEquals("1.5\u03a9", text(main, R.id.main_resistance_value_text));
		assertEquals("10.7W", text(main, R.id.main_power_value_text));
		assertEquals(R.drawable.battery_img_5, batteryPicture(main));
		assertEquals(20, MainActivity.myDataSource.getPlanData().get(0).getNum_plan());
		assertEquals(1, MainActivity.myDataSource.getVrpNewHundredData().size());
		// The reading count goes from 200 to 201 once the new voltage is folded in.
		until("the reading counted", new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceHelper.getInt(app, Constants.VRP_LOCAL_NUM) == 201;
			}
		});
		// a mean over many readings still follows a new one
		assertEquals((200 * 3.5f + 4.0f) / 201, PreferenceHelper.getFloat(app, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE), 0.0001f);
		// 12 is the charge count the harness's device reports.
		assertEquals(12, PreferenceHelper.getInt(app, Constants.ESMOKING_DEVICE_CHARGE_NUM));
	}

	@Test
	public void puffsCountDownToThePlanThenLockUntilUnlocked() {
		final int today = today();
		// 5 puffs at hour 1 and nothing else, against a plan of 6, leaves exactly one puff.
		device.counts.put(today, hours(1, 5, 2, -1));
		device.plan.put(today, 6);
		final MainActivity main = login();
		until("one puff left", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(text(main, R.id.main_surplus_puff)) && main.findViewById(R.id.main_puffs_left_container2).getVisibility() == View.VISIBLE;
			}
		});
		// The sixth puff meets the plan. That brings up the plan-reached alert and the lock image
		// tagged "lock".
		assertTrue(device.puff());
		AlertDialog reached = waitAlert();
		assertEquals(string(R.string.show_message_22), title(reached));
		assertEquals("lock", main.findViewById(R.id.main_plan_lock_img).getTag());
		assertShown(main, R.id.main_plan_lock_img);
		assertEquals(6, MainActivity.myDataSource.getDataByOneDate(today).getNum_actual());
		// While the lock is on, the device refuses a puff.
		assertFalse(device.puff());

		// Tapping the lock opens a confirm dialog. Its positive button lifts the lock once the
		// step has let the dialog show.
		main.findViewById(R.id.main_plan_lock_img).performClick();
		phone.step();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until("the lock lifted", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.main_plan_lock_img).getVisibility() == View.GONE;
			}
		});
		// Clearing the shadow's last dialog means any alert raised from here on is seen by the
		// final check.
		ShadowAlertDialog.reset();
		// The seventh puff goes one over the plan of 6. It is counted both in the store and in
		// todayActualNum.
		assertTrue(device.puff());
		until("over the plan", new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.myDataSource.getDataByOneDate(today).getNum_actual() == 7 && MainActivity.todayActualNum == 7;
			}
		});
		// Running 1100 ms lets the delayed screen refresh happen before the over-plan display is
		// checked.
		phone.run(1100);
		// Over the plan, puffs left shows 0, not a negative number, and neither the lock nor the
		// puffs-left container comes back.
		assertEquals("0", text(main, R.id.main_surplus_puff));
		assertEquals(View.GONE, main.findViewById(R.id.main_plan_lock_img).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_puffs_left_container2).getVisibility());
		assertEquals("reached the plan only once", null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aLaterLoginStoresEveryDayFromTheLastStoredOneThroughToday() {
		// days[0] is three days ago and days[3] is today, built with offsets -3 to 0.
		final int[] days = new int[4];
		for (int i = 0; i < 4; i++) {
			days[i] = Integer.valueOf(DateUtil.getSpecifyDay(i - 3));
		}
		// Launching with a stored user id sets up myDataSource, so a morning half of days[0] with
		// 2 puffs at 08 can be stored. The phone is then shut down before the later login.
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		launch(MainActivity.class);
		DayData stored = new DayData();
		stored.setDate(days[0]);
		stored.setHalf_date(0);
		stored.setNum_08(2);
		MainActivity.myDataSource.insertOrUpdateDayData(stored);
		phone.shutdown();

		// The device reports days[0] as 2 at 08 and 1 at 20. Merged with the stored morning, that
		// day totals 3.
		device.counts.put(days[0], hours(8, 2, 20, 1));
		device.counts.put(days[1], hours(10, 1, 18, 2));
		device.counts.put(days[2], hours(10, 3, 18, 4));
		device.counts.put(days[3], hours(9, 2, 15, 3));
		device.plan.put(days[3], 20);
		// Logging in fetches every day from days[0] through today. Today's 2 + 3 = 5 puffs against
		// a plan of 20 show 15 left.
		final MainActivity main = login();
		until("the days stored", new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.myDataSource.getDataByOneDate(days[3]).getNum_actual() == 5 && "15".equals(text(main, R.id.main_surplus_puff));
			}
		});
		// Totals of the hour counts: days[0] is 2 + 1 = 3, days[1] is 1 + 2 = 3, days[2] is 3 + 4
		// = 7.
		int[] actual = { 3, 3, 7 };
		for (int i = 0; i < 3; i++) {
			DayData day = MainActivity.myDataSource.getDataByOneDate(days[i]);
			assertEquals("day " + days[i], actual[i], day.getNum_actual());
		}
		assertEquals(1, MainActivity.myDataSource.getDataByOneDate(days[1]).getNum_10());
		assertEquals(4, MainActivity.myDataSource.getDataByOneDate(days[2]).getNum_18());
		// Once all days are stored, MainActivity.DeviceDataList holds nothing.
		assertEquals(0, MainActivity.DeviceDataList.size());
	}

	/** the device's 0x83 reply, as BLeService hands it on */
	private void battery(int capacity) {
		// The capacity goes in two bytes after the 0x83 tag, high byte first. For example, 370
		// becomes 0x01 then 0x72.
		app.sendBroadcast(new Intent(Constants.ACTION_DATA_AVAILABLE).putExtra(Constants.EXTRA_DATA,
				new byte[] { (byte) 0x83, (byte) (capacity >> 8), (byte) capacity }));
		// One step lets the app's receiver handle the broadcast before the screen is read.
		phone.step();
	}

	@Test
	public void batteryPercentFollowsTheCapacityAndIgnoresSmallRises() {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		MainActivity main = launch(MainActivity.class);
		// The capacities below give 370 as 50%, 409 as 99% and 430 as 100%. Going from 409 to 410
		// is a rise of 1, so 99% stays. 329 shows 0% and raises the low-battery alert.
		battery(370);
		assertEquals("50%", text(main, R.id.main_battery_percent_text));
		assertEquals(R.drawable.battery_img_3, batteryPicture(main));
		battery(375);
		assertEquals("a rise of 10 or less keeps the reading", "50%", text(main, R.id.main_battery_percent_text));
		battery(409);
		assertEquals("99%", text(main, R.id.main_battery_percent_text));
		battery(410);
		assertEquals("99%", text(main, R.id.main_battery_percent_text));
		battery(430);
		assertEquals("100%", text(main, R.id.main_battery_percent_text));
		assertEquals(R.drawable.battery_img_6, batteryPicture(main));
		battery(329);
		assertEquals("0%", text(main, R.id.main_battery_percent_text));
		assertEquals(R.drawable.battery_img_1, batteryPicture(main));
		assertEquals(string(R.string.show_message_15), title(ShadowAlertDialog.getLatestAlertDialog()));
		ShadowAlertDialog.reset();
		// A second low reading after the alert has been cleared from the shadow raises no new
		// alert.
		battery(300);
		assertEquals("the low-battery alert shows once", null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void halfDayMergeKeepsTheOtherHalfAndSumsPositiveHours() {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		launch(MainActivity.class);
		DayData morning = new DayData();
		// The first morning half has 4 at 03 and -1 at 04.
		morning.setDate(20240301);
		morning.setHalf_date(0);
		morning.setNum_03(4);
		morning.setNum_04(-1);
		MainActivity.myDataSource.insertOrUpdateDayData(morning);
		// The afternoon half of the same date has 2 at 13 and 1 at 20. Storing it leaves the
		// morning half in place.
		DayData afternoon = new DayData();
		afternoon.setDate(20240301);
		afternoon.setHalf_date(1);
		afternoon.setNum_13(2);
		afternoon.setNum_20(1);
		MainActivity.myDataSource.insertOrUpdateDayData(afternoon);
		// A second morning half replaces the first one's hours. The day total is then 6 + 2 + 1 =
		// 9, and the earlier -1 takes nothing away.
		DayData newMorning = new DayData();
		newMorning.setDate(20240301);
		newMorning.setHalf_date(0);
		newMorning.setNum_03(6);
		MainActivity.myDataSource.insertOrUpdateDayData(newMorning);
		DayData day = MainActivity.myDataSource.getDataByOneDate(20240301);
		assertEquals(6, day.getNum_03());
		assertEquals(2, day.getNum_13());
		assertEquals(1, day.getNum_20());
		assertEquals(9, day.getNum_actual());
	}

	@Test
	public void reconnectFindsTheSavedDeviceAgain() {
		final MainActivity main = login();
		powerOffAndWait(main);
		// A battery of 370 lets the reconnection be confirmed by the 50% reading that follows it.
		device.battery = 370;
		device.powerOn();
		main.findViewById(R.id.main_bluetooth_status_img).performClick();
		waitConnected(main);
		until("the battery read again", new Callable<Boolean>() {
			public Boolean call() {
				return "50%".equals(text(main, R.id.main_battery_percent_text));
			}
		});
		// the status is refreshed 10 s after the tap
		phone.run(10500);
		// After the delayed refresh, the status image's tag says the device is still connected.
		assertEquals("connected", main.findViewById(R.id.main_bluetooth_status_img).getTag());
	}

	@Test
	public void aConnectFromTheLoginScreenEndsTheReconnectScan() {
		final MainActivity main = login();
		powerOffAndWait(main);
		// With the device off, tapping the status image starts a Bluetooth LE scan, which shows up
		// as a registered scan callback.
		main.findViewById(R.id.main_bluetooth_status_img).performClick();
		phone.step();
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		// as the login screen asks when a listed device is tapped
		app.startService(new Intent(app, BLeService.class).putExtra("serviceMark", "connect").putExtra("address", ADDRESS));
		phone.step();
		// The connect request from the login side stops that scan, so no LE scan callback is left.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void draggingTheRingSetsTheSmogLevel() {
		final MainActivity main = login();
		View ring = main.findViewById(R.id.simcig_progress_bar);
		long now = SystemClock.uptimeMillis();
		// The drag starts 50 px right of the ring's centre and ends 50 px below it, a quarter turn
		// clockwise on screen. The ring turns that into a 3.6V reading and a device smog value of
		// 25.
		float cx = ring.getWidth() / 2f;
		float cy = ring.getHeight() / 2f;
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx + 50, cy, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, cx, cy + 50, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, cx, cy + 50, 0));
		until("the new voltage", new Callable<Boolean>() {
			public Boolean call() {
				return "3.6V".equals(text(main, R.id.main_voltage_value_text));
			}
		});
		assertEquals(25, device.smog);
	}

	@Test
	public void mainScreenButtonsOpenTheirScreens() {
		MainActivity main = login();
		// The charge count has to arrive first, because the battery dialog's title includes it:
		// info_5, then " 12 ", then info_6.
		until("the charge count", new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceHelper.getInt(app, Constants.ESMOKING_DEVICE_CHARGE_NUM) == 12;
			}
		});
		main.findViewById(R.id.main_battery_img).performClick();
		assertEquals(string(R.string.main_text_info_5) + " 12 " + string(R.string.main_text_info_6), title(waitAlert()));
		main.findViewById(R.id.main_voltage_img).performClick();
		assertEquals("voltage", follow(main, VrpDetailActivity.class).getIntent().getStringExtra("divMark"));
		main.findViewById(R.id.main_bluetooth_divece_id).performClick();
		follow(main, DeviceSettingActivity.class);
		main.findViewById(R.id.main_menu_container).performClick();
		follow(main, MenuActivity.class);

		View background = main.findViewById(R.id.main_bg_layout);
		long now = SystemClock.uptimeMillis();
		// An upward swipe on the background, from y 900 to 300, opens the menu just as the menu
		// button does.
		background.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 900, 0));
		background.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 300, 600, 0));
		background.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 300, 300, 0));
		follow(main, MenuActivity.class);

		// The first back press only shows a toast and leaves the screen open. A second press
		// finishes it.
		main.onBackPressed();
		assertEquals(string(R.string.show_message_12), toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
