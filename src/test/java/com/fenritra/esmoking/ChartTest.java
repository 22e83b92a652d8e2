/*
 * Checks the chart screen against days stored through MainActivity's data source. It covers the
 * date shown, the life, cigarette and money figures for the day and the week, stepping back
 * through days and weeks, and the year tab. charts() waits until the year axis has been drawn
 * before any check. In both tests the expected figures keep 15 puffs per cigarette and a life
 * figure twice the cigarette count.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.fenritra.AppTest;
import com.fenritra.bean.DayData;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

import java.util.concurrent.Callable;

public class ChartTest extends AppTest {

	/** a stored day of puffs, in the morning half */
	private void day(String date, int puffs) {
		DayData day = new DayData();
		day.setDate(Integer.valueOf(date));
		day.setHalf_date(0);
		day.setNum_09(puffs);
		// All puffs go into hour 9 of the morning half, one record per date.
		MainActivity.myDataSource.insertOrUpdateDayData(day);
	}

	private ChartActivity charts() {
		final ChartActivity chart = launch(ChartActivity.class);
		until("the charts", new Callable<Boolean>() {
			public Boolean call() {
				// A single child in the year axis area marks that the chart setup has finished.
				return ((ViewGroup) chart.findViewById(R.id.chart_year_axis_area)).getChildCount() == 1;
			}
		});
		return chart;
	}

	private String figures(ChartActivity chart, int life, int cigarettes, int money) {
		return text(chart, life) + "|" + text(chart, cigarettes) + "|" + text(chart, money);
	}

	private String figures(String life, String cigarettes, String money) {
		// Builds the expected text from the same string resources, so only the numbers are under
		// test.
		return string(R.string.chart_text_info_1) + life + string(R.string.chart_text_info_2) + "|" + string(R.string.chart_text_info_3) + cigarettes
				+ string(R.string.chart_text_info_4) + "|" + string(R.string.chart_text_info_5) + money;
	}

	@Test
	public void chartsShowTheStoredDaysAndStepThroughThem() {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		launch(MainActivity.class);
		String today = DateUtil.getToday();
		String weekAgo = DateUtil.getDifferDate(today, -7);
		day(weekAgo, 150);
		day(today, 300);
		ChartActivity chart = charts();
		String shown = today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6, 8);
		assertEquals(shown, text(chart, R.id.chart_general_dates1));
		// 300 puffs today give 20 cigarettes and 40 life; the week holds only today, because the
		// other day is seven days back.
		assertEquals(figures("40", "20", "4.0"), figures(chart, R.id.chart_day_life_text, R.id.chart_day_cigarette_text, R.id.chart_day_money_text));
		assertEquals(figures("40", "20", "4.0"), figures(chart, R.id.chart_week_life_text, R.id.chart_week_cigarette_text, R.id.chart_week_money_text));

		// One step back jumps straight to the previous stored date a week earlier, where 150 puffs
		// give 10 cigarettes.
		chart.findViewById(R.id.chart_day_to_left).performClick();
		assertEquals(weekAgo.substring(0, 4) + "-" + weekAgo.substring(4, 6) + "-" + weekAgo.substring(6, 8), text(chart, R.id.chart_general_dates1));
		assertEquals(figures("20", "10", "2.0"), figures(chart, R.id.chart_day_life_text, R.id.chart_day_cigarette_text, R.id.chart_day_money_text));
		chart.findViewById(R.id.chart_week_to_left).performClick();
		assertEquals(figures("20", "10", "2.0"), figures(chart, R.id.chart_week_life_text, R.id.chart_week_cigarette_text, R.id.chart_week_money_text));

		// The year tab shows its area, titled with the current year.
		chart.findViewById(R.id.top_year_text).performClick();
		assertShown(chart, R.id.chart_year_area);
		assertEquals(today.substring(0, 4), text(chart, R.id.chart_general_dates4));
	}

	@Test
	public void savingsUseThePriceFromThePersonalSettingsCappedAt31Point5() {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		launch(MainActivity.class);
		day(DateUtil.getToday(), 180);
		PreferenceHelper.setParam(app, Constants.ESMOKING_CIGARETTE_PRICE, "10");
		ChartActivity chart = charts();
		// 180 puffs give 12 cigarettes; a price of 10 gives 2.2 saved, while 40, above the cap
		// named in the test, gives 0.0 in a freshly opened chart.
		assertEquals(figures("24", "12", "2.2"), figures(chart, R.id.chart_day_life_text, R.id.chart_day_cigarette_text, R.id.chart_day_money_text));
		PreferenceHelper.setParam(app, Constants.ESMOKING_CIGARETTE_PRICE, "40");
		chart = charts();
		assertEquals(figures("24", "12", "0.0"), figures(chart, R.id.chart_day_life_text, R.id.chart_day_cigarette_text, R.id.chart_day_money_text));
	}
}
