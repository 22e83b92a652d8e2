/*
 * Checks what launching the main screen sends to the server and takes from it once the network is
 * on. Each test seeds the server through post() and the app through PreferenceHelper, launches
 * MainActivity, then waits on server or local state, because the sync runs asynchronously. The
 * tests cover day records in both directions, token renewal, profile upload, and merging of the
 * voltage, resistance and power averages.
 */
package com.fenritra.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenritra.AppTest;
import com.fenritra.bean.DayData;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

public class ServerSyncTest extends AppTest {

	@Test
	public void startingTheMainScreenSyncsWithTheServer() throws Exception {
		final String oldToken = serverToken();
		// Dates come as yyyymmdd strings and are compared as integers, the form DayData stores.
		final int oldDay = Integer.valueOf(DateUtil.getSpecifyDay(-20));
		final int yesterday = Integer.valueOf(DateUtil.getSpecifyDay(-1));
		// Seeds a record, 20 days back, that only the server holds and that the app must pull
		// down.
		post("updateDeviceData", "access", oldToken, "data",
				new JSONArray().put(new JSONObject().put("date", oldDay).put("num_plan", 30).put("num_actual", 33)).toString());
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, oldToken);
		PreferenceHelper.setParam(app, Constants.ESMOKING_MORE_INFO, USER_ID + "#Ann#1#30#Mint#6mg#Brand#7.5");
		// Set to 1 before launch; the last assertion expects 0 once the profile has gone up.
		PreferenceHelper.setIntParam(app, Constants.ESMOKING_USERINFO_UPLOAD_MARK, 1);
		phone.setNetwork(true);
		launch(MainActivity.class);
		DayData local = new DayData();
		local.setDate(yesterday);
		local.setHalf_date(0);
		local.setNum_08(12);
		// A record for yesterday that exists only locally and that the sync must push up.
		MainActivity.myDataSource.insertOrUpdateDayData(local);

		phone.until("the sync", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return server.getDays(USER_ID).containsKey(yesterday) && MainActivity.myDataSource.getDataByOneDate(oldDay).getNum_actual() == 33;
			}
		});
		assertEquals(12, server.getDays(USER_ID).get(yesterday).getInt("num_actual"));
		assertEquals(30, MainActivity.myDataSource.getDataByOneDate(oldDay).getNum_plan());
		// The sync also replaces the stored token with a new one.
		assertNotEquals(oldToken, PreferenceHelper.get(app, Constants.ESMOKING_USER_ACCESS));
		assertEquals("Ann", server.getUserInfo(USER_ID).get("name"));
		assertEquals(0, PreferenceHelper.getInt(app, Constants.ESMOKING_USERINFO_UPLOAD_MARK));
	}

	/**
	 * Seeds local VRP state: num readings averaging the given voltage, with resistance fixed at
	 * 1.5 and power at 10.
	 */
	private void localVrp(int num, float voltage) {
		PreferenceHelper.setIntParam(app, Constants.VRP_LOCAL_NUM, num);
		PreferenceHelper.setFloatParam(app, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE, voltage);
		PreferenceHelper.setFloatParam(app, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE, 1.5f);
		PreferenceHelper.setFloatParam(app, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE, 10f);
	}

	@Test
	public void vrpAveragesAreWeightedByCountAndClearedOnlyWhenTheServerTakesThem() throws Exception {
		String token = serverToken();
		post("updateVrpData", "access", token, "voltage", "3.5", "resistance", "1.5", "power", "8.0", "num", "100");
		phone.setNetwork(true);
		localVrp(10, 4.0f);
		// An invalid token makes the upload fail, and the local count must survive that failure.
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, "not-a-token");
		launch(MainActivity.class);
		// Runs for one second instead of waiting on a condition, since nothing should change.
		phone.run(1000);
		assertEquals(10, PreferenceHelper.getInt(app, Constants.VRP_LOCAL_NUM));
		assertEquals("100", server.getVrp(USER_ID).get("num"));

		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, token);
		launch(MainActivity.class);
		phone.until("the merge", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return "110".equals(server.getVrp(USER_ID).get("num"));
			}
		});
		Map<String, String> merged = server.getVrp(USER_ID);
		// The averages are weighted by count: (3.5 × 100 + 4.0 × 10) / 110 = 390/110 for voltage,
		// and (8.0 × 100 + 10 × 10) / 110 = 900/110 for power.
		assertEquals(390f / 110, Float.valueOf(merged.get("voltage")), 0.0001f);
		assertEquals(900f / 110, Float.valueOf(merged.get("power")), 0.0001f);
		phone.until("the merged averages kept as the server's", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return PreferenceHelper.getInt(app, Constants.VRP_SERVER_NUM) == 110;
			}
		});
		// Once merged, the local count resets to 0 and the server's averages are kept locally.
		assertEquals(0, PreferenceHelper.getInt(app, Constants.VRP_LOCAL_NUM));
		assertEquals(390f / 110, PreferenceHelper.getFloat(app, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE), 0.0001f);
	}

	@Test
	public void aMergeWithNoReadingsLeavesNoNaNForTheNextReading() throws Exception {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, serverToken());
		phone.setNetwork(true);
		launch(MainActivity.class);
		// The first launch merges zero local readings; the wait ends once the server's values have
		// been stored back.
		phone.until("the empty merge taken back", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return app.getSharedPreferences("esmoking", 0).contains(Constants.VRP_SERVER_NUM);
			}
		});
		localVrp(1, 4.0f);
		launch(MainActivity.class);
		phone.until("the merge of one reading", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(server.getVrp(USER_ID).get("num"));
			}
		});
		// With one local reading after an empty merge, the averages equal that reading's own
		// values, not NaN from a zero count.
		assertEquals(4.0f, Float.valueOf(server.getVrp(USER_ID).get("voltage")), 0.0001f);
		assertEquals(1.5f, Float.valueOf(server.getVrp(USER_ID).get("resistance")), 0.0001f);
	}
}
