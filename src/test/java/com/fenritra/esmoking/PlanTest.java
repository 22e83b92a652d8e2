/*
 * Checks the plan screen and the plan setting screen against the stored plan and the harness's
 * device. The list tests wait for the week's plan to be stored after login. They then edit a row's
 * value, confirm it, and poll device.plan and MainActivity.myDataSource for the result. The
 * setting tests cover the same value for seven days, an even ramp, and a value per day. They also
 * check the refusals for a value below today's count, a disconnected device, and rows scrolled off
 * a short screen.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenritra.AppTest;
import com.fenritra.bean.DayData;
import com.fenritra.until.DateUtil;
import com.tallevia.esmoking.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class PlanTest extends AppTest {

	/**
	 * The date offset days from today, as the integer key used by device.plan and the data source.
	 */
	private static int day(int offset) {
		return Integer.valueOf(DateUtil.getSpecifyDay(offset));
	}

	/**
	 * Gives the device a plan of puffs for each of the seven days from today through six days
	 * ahead.
	 */
	private void devicePlan(int puffs) {
		for (int i = 0; i < 7; i++) {
			device.plan.put(day(i), puffs);
		}
	}

	/** the plan screen with the stored plan's rows listed */
	private PlanActivity plans(final int rows) {
		final PlanActivity plan = launch(PlanActivity.class);
		// The list is filled in the background, so the test polls until the adapter exists and
		// holds the expected number of rows.
		until("the plan listed", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) plan.findViewById(R.id.plan_show_list);
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		// Robolectric lays out the rows only after populateItems, and getChildAt needs those row
		// views.
		shadowOf((ListView) plan.findViewById(R.id.plan_show_list)).populateItems();
		return plan;
	}

	private void waitStoredPlan(final int date, final int puffs) {
		until("a plan of " + puffs + " on " + date, new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.myDataSource.getDataByOneDate(date).getNum_plan() == puffs;
			}
		});
	}

	/** types value into row and taps its confirm button */
	private void edit(PlanActivity plan, int row, String value) {
		// The row is a child index among the laid-out views. It matches the list position only
		// while the list has not scrolled.
		View item = ((ListView) plan.findViewById(R.id.plan_show_list)).getChildAt(row);
		((EditText) item.findViewById(R.id.plan_item_value)).setText(value);
		item.findViewById(R.id.plan_item_value_confirm).performClick();
	}

	@Test
	public void editingADaySendsTheWeekToTheDevice() {
		devicePlan(20);
		login();
		// Waiting for the sixth day ahead shows that the whole week from the device has been
		// stored before the list is opened.
		waitStoredPlan(day(6), 20);
		PlanActivity plan = plans(7);
		// Row 1 is tomorrow. Only that day changes to 15, and day(2) on the device keeps 20.
		edit(plan, 1, "15");
		until("the device's plan for tomorrow", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(15).equals(device.plan.get(day(1)));
			}
		});
		assertEquals(15, MainActivity.myDataSource.getDataByOneDate(day(1)).getNum_plan());
		assertEquals(Integer.valueOf(20), device.plan.get(day(2)));

		plan.findViewById(R.id.top_setting_img).performClick();
		// With seven days listed, the setting screen starts on day(7), the day after the last one
		// shown.
		assertEquals(String.valueOf(day(7)), follow(plan, PlanSettingActivity.class).getIntent().getStringExtra("startDate"));
	}

	@Test
	public void aDayEditedBeforeTheListScrollsIsStillSent() {
		devicePlan(20);
		login();
		waitStoredPlan(day(6), 20);
		// An eighth stored day makes the list one row longer than the seven the device supplied.
		DayData eighth = new DayData();
		eighth.setDate(day(7));
		eighth.setNum_plan(20);
		MainActivity.myDataSource.insertOrUpdatePlanValue(eighth);
		PlanActivity plan = plans(8);
		ListView list = (ListView) plan.findViewById(R.id.plan_show_list);
		// The value is typed into tomorrow's row view before that view is rebound.
		View tomorrow = list.getChildAt(1);
		((EditText) tomorrow.findViewById(R.id.plan_item_value)).setText("15");
		// scrolled to the eighth day and back, the list binds the first row's view to each
		View first = list.getChildAt(0);
		list.getAdapter().getView(7, first, list);
		list.getAdapter().getView(0, first, list);
		// The confirm is tapped on the saved tomorrow view after the rebinding, and 15 still has
		// to reach tomorrow on the device.
		tomorrow.findViewById(R.id.plan_item_value_confirm).performClick();
		until("the device's plan for tomorrow", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(15).equals(device.plan.get(day(1)));
			}
		});
	}

	@Test
	public void todayCannotGoBelowTodaysCountNorChangeWhileDisconnected() {
		devicePlan(20);
		int[] hours = new int[24];
		Arrays.fill(hours, -1);
		// 5 puffs at hour 0 make today's count 5, which is the floor for today's plan.
		hours[0] = 5;
		device.counts.put(day(0), hours);
		final MainActivity main = login();
		until("today's count", new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.todayActualNum == 5;
			}
		});
		waitStoredPlan(day(6), 20);
		PlanActivity plan = plans(7);
		// A plan of 4 is below today's 5 and is refused with a toast. A plan of 5 equals the count
		// and is stored.
		edit(plan, 0, "4");
		assertEquals(string(R.string.show_message_25), toast());
		edit(plan, 0, "5");
		waitStoredPlan(day(0), 5);
		// the field takes no more digits than a plan can hold
		edit(plan, 2, "1234567890");
		// Only the first nine digits, 123456789, are stored.
		waitStoredPlan(day(2), 123456789);
		// After the device powers off, an edit is refused with a toast and tomorrow keeps its
		// stored plan of 20.
		powerOffAndWait(main);
		edit(plan, 1, "12");
		assertEquals(string(R.string.show_message_27), toast());
		assertEquals(20, MainActivity.myDataSource.getDataByOneDate(day(1)).getNum_plan());
	}

	private PlanSettingActivity setting(String startDate) {
		Intent intent = new Intent(app, PlanSettingActivity.class).putExtra("startDate", startDate);
		// The start date goes to the setting screen as a string extra, as the plan screen sends
		// it.
		PlanSettingActivity setting = phone.launch(PlanSettingActivity.class, intent);
		// today's count comes from the database in the background
		phone.run(300);
		return setting;
	}

	private void confirm(PlanSettingActivity setting) {
		// Taps confirm and accepts the dialog that follows. The shadow is then reset so a later
		// waitAlert finds the next dialog and not this one. A final step lets the accepted work
		// run.
		setting.findViewById(R.id.top_confirm_btn).performClick();
		AlertDialog alert = waitAlert();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		phone.step();
	}

	@Test
	public void samePlanForSevenDaysIsSavedAndSentToTheDevice() {
		login();
		final PlanActivity plan = launch(PlanActivity.class);
		// With no plan stored, the plan screen shows its no-plan text.
		until("no plan shown", new Callable<Boolean>() {
			public Boolean call() {
				return plan.findViewById(R.id.plan_show_no_plan_text).getVisibility() == View.VISIBLE;
			}
		});
		plan.findViewById(R.id.top_setting_img).performClick();
		PlanSettingActivity setting = follow(plan, PlanSettingActivity.class);
		// When no plan exists, the setting screen starts on today.
		assertEquals(DateUtil.getToday(), setting.getIntent().getStringExtra("startDate"));
		type(setting, R.id.plan_setting_a_edit, "10");
		confirm(setting);
		// Day(6) is the last of the seven days, so polling for it waits for the whole week to
		// reach the device.
		until("the plan on the device", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(10).equals(device.plan.get(day(6)));
			}
		});
		assertTrue(setting.isFinishing());
		assertEquals(Integer.valueOf(10), device.plan.get(day(0)));
		waitStoredPlan(day(6), 10);
	}

	@Test
	public void rampGoesEvenlyFromTheFirstToTheLastValue() {
		login();
		// Starting on tomorrow, the seven days run from day(1) to day(7).
		PlanSettingActivity setting = setting(String.valueOf(day(1)));
		setting.findViewById(R.id.plan_setting_b_title).performClick();
		type(setting, R.id.plan_setting_b_edit_one, "20");
		type(setting, R.id.plan_setting_b_edit_two, "8");
		confirm(setting);
		waitStoredPlan(day(7), 8);
		List<DayData> plans = MainActivity.myDataSource.getDataByDateRange(day(1), day(7));
		// From 20 down to 8 over seven days is six equal steps of (8 - 20) / 6 = -2.
		int[] expected = { 20, 18, 16, 14, 12, 10, 8 };
		for (int i = 0; i < 7; i++) {
			assertEquals(expected[i], plans.get(i).getNum_plan());
		}
	}

	@Test
	public void perDayPlanChecksEachRowAndTodayAgainstTodaysCount() {
		int[] hours = new int[24];
		Arrays.fill(hours, -1);
		// 9 puffs at hour 0 make today's count 9. This is checked below against the first row,
		// which is today.
		hours[0] = 9;
		device.counts.put(day(0), hours);
		login();
		waitStoredActual(day(0), 9);
		final PlanSettingActivity setting = setting(DateUtil.getToday());
		setting.findViewById(R.id.plan_setting_c_title).performClick();
		final ListView rows = (ListView) setting.findViewById(R.id.plan_setting_c_listview);
		shadowOf(rows).populateItems();
		// Focusing a row marks its image as selected. The first row uses its own first_ drawables.
		rows.getChildAt(0).findViewById(R.id.plan_setting_item_value_text).requestFocus();
		assertEquals(R.drawable.plan_setting_item_img_first_selected,
				shadowOf(rows.getChildAt(0).findViewById(R.id.plan_setting_item_img).getBackground()).getCreatedFromResId());
		// Moving focus to row 3 sets row 0 back to its default image and selects row 3.
		rows.getChildAt(3).findViewById(R.id.plan_setting_item_value_text).requestFocus();
		assertEquals(R.drawable.plan_setting_item_img_first_default,
				shadowOf(rows.getChildAt(0).findViewById(R.id.plan_setting_item_img).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.plan_setting_item_img_selected,
				shadowOf(rows.getChildAt(3).findViewById(R.id.plan_setting_item_img).getBackground()).getCreatedFromResId());


		// Rows get 10 to 16. Today's row is then set to 8, below the count of 9, so the confirm is
		// refused with a toast.
		for (int i = 0; i < 7; i++) {
			((EditText) rows.getChildAt(i).findViewById(R.id.plan_setting_item_value_text)).setText(String.valueOf(10 + i));
		}
		((EditText) rows.getChildAt(0).findViewById(R.id.plan_setting_item_value_text)).setText("8");
		confirm(setting);
		assertEquals(string(R.string.show_message_25), toast());
		((EditText) rows.getChildAt(0).findViewById(R.id.plan_setting_item_value_text)).setText("9");
		confirm(setting);
		waitStoredPlan(day(6), 16);
		assertEquals(9, MainActivity.myDataSource.getDataByOneDate(day(0)).getNum_plan());
	}

	@Test
	public void perDayPlanScrolledOnAShortScreenAsksForTheDaysOffScreen() {
		login();
		// A 240dp-high screen makes the seven rows longer than the list can show, so it must
		// scroll.
		RuntimeEnvironment.setQualifiers("+h240dp");
		PlanSettingActivity setting = setting(DateUtil.getToday());
		setting.findViewById(R.id.plan_setting_c_title).performClick();
		phone.step();
		ListView rows = (ListView) setting.findViewById(R.id.plan_setting_c_listview);
		// the first day is being edited as the list scrolls it away
		rows.getChildAt(0).findViewById(R.id.plan_setting_item_value_text).requestFocus();
		// Selecting row 3 scrolls the list, so the first visible position is no longer 0.
		rows.setSelection(3);
		phone.step();
		assertTrue(rows.getFirstVisiblePosition() > 0);
		confirm(setting);
		// With days scrolled off screen, the confirm gets this toast.
		assertEquals(string(R.string.show_message_11), toast());
	}

	/**
	 * Polls until the stored count for date equals puffs, because the day is stored in the
	 * background after login.
	 */
	private void waitStoredActual(final int date, final int puffs) {
		until(puffs + " puffs stored for " + date, new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.myDataSource.getDataByOneDate(date).getNum_actual() == puffs;
			}
		});
	}
}
