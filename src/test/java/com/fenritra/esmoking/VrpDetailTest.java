/*
 * Checks the power panel of VrpDetailActivity and its switch to resistance. Three readings go into
 * the app's data source, and the current and average figures go into preferences. The detail
 * screen then opens on the power panel, and its values and list rows are compared. Finally, a tap
 * on the resistance title must bring up that panel.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenritra.AppTest;
import com.fenritra.bean.VrpInfo;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class VrpDetailTest extends AppTest {

	@Test
	public void detailShowsCurrentAndAverageValuesAndTheLastReadings() {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		// MainActivity is launched first; the readings below are written through its static
		// myDataSource.
		launch(MainActivity.class);
		for (int i = 0; i < 3; i++) {
			VrpInfo reading = new VrpInfo();
			// Dividing by 10.0 keeps this in double arithmetic, giving voltages 3.5, 3.6 and 3.7;
			// i / 10 would be integer division and give 3.5 each time.
			reading.setVoltage(3.5 + i / 10.0);
			reading.setResistance(1.5);
			reading.setPower(8.0 + i);
			reading.setTime("2024-03-0" + (i + 1) + " 10:00:00");
			MainActivity.myDataSource.insertVrpdata(reading);
		}
		PreferenceHelper.setParam(app, Constants.ESMOKING_RESISTANCE_VALUE, "1.5");
		PreferenceHelper.setParam(app, Constants.ESMOKING_POWER_VALUE, "10.0");
		// The expected 9.5W matches the count-weighted mean of these figures: (90 × 9.0 + 10 ×
		// 14.0) / 100 = 950 / 100 = 9.5.
		PreferenceHelper.setIntParam(app, Constants.VRP_SERVER_NUM, 90);
		PreferenceHelper.setFloatParam(app, Constants.VRP_SERVER_POWER_AVERAGE_VALUE, 9.0f);
		PreferenceHelper.setIntParam(app, Constants.VRP_LOCAL_NUM, 10);
		PreferenceHelper.setFloatParam(app, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE, 14.0f);
		final VrpDetailActivity detail = phone.launch(VrpDetailActivity.class,
				new Intent(app, VrpDetailActivity.class).putExtra("divMark", "power"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.vrp_power_area).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.vrp_voltage_area).getVisibility());
		assertEquals("10.0W", text(detail, R.id.vrp_power_current_value));
		assertEquals("9.5W", text(detail, R.id.vrp_power_average_value));
		final ListView powers = (ListView) detail.findViewById(R.id.vrp_power_listview);
		until("the readings", new Callable<Boolean>() {
			public Boolean call() {
				return powers.getAdapter() != null && powers.getAdapter().getCount() == 3;
			}
		});
		// populateItems has Robolectric lay out the rows so getChildAt returns them; row 0 is the
		// reading inserted last, i = 2, with power 8.0 + 2 = 10.0.
		shadowOf(powers).populateItems();
		assertEquals("10.0W", text(powers.getChildAt(0), R.id.vrp_item_value_text));
		assertEquals("2024-03-03 10:00:00", text(powers.getChildAt(0), R.id.vrp_item_time_text));

		detail.findViewById(R.id.vrp_resistance_title).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.vrp_resistance_area).getVisibility());
		assertEquals("1.5\u03a9", text(detail, R.id.vrp_resistance_current_value));
		ListView resistances = (ListView) detail.findViewById(R.id.vrp_resistance_listview);
		// Every reading has resistance 1.5, so the first row shows 1.5Ω whatever the order.
		shadowOf(resistances).populateItems();
		assertEquals("1.5\u03a9", text(resistances.getChildAt(0), R.id.vrp_item_value_text));
	}
}
