/*
 * Shows a detail screen with three tabs for voltage, resistance and power, each with a current
 * value, an averaged value and a history list. onCreate binds the views, applies one shared
 * typeface, then initData picks the starting tab from the "divMark" intent extra, fills the values
 * from preferences and asks AsynSmokeVrpLoader for history. The loader replies through the handler
 * with message what 10 carrying a list, and solveVrpData gives that list to three list adapters.
 * Which tab is selected is kept only in the title backgrounds, text colours and area visibility.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.asyn.AsynSmokeVrpLoader;
import com.fenritra.bean.VrpInfo;
import com.fenritra.esmoking.adapter.VrpPowerAdapter;
import com.fenritra.esmoking.adapter.VrpResistanceAdapter;
import com.fenritra.esmoking.adapter.VrpVoltageAdapter;
import com.fenritra.until.Constants;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import java.util.List;

public class VrpDetailActivity extends Activity {

	/**
	 * Title views act as tab headers. Clicking one restyles all three and shows only its matching
	 * area.
	 */
	private TextView vrp_voltage_title, vrp_resistance_title, vrp_power_title;
	private LinearLayout vrp_voltage_area, vrp_resistance_area, vrp_power_area;

	private TextView vrp_voltage_current_value, vrp_voltage_average_value;
	private ListView vrp_voltage_listview;

	private TextView vrp_resistance_current_value, vrp_resistance_average_value;
	private ListView vrp_resistance_listview;

	private TextView vrp_power_current_value, vrp_power_average_value;
	private ListView vrp_power_listview;

	/**
	 * Last history list delivered by the handler. It stays null until a what 10 message arrives,
	 * and the same instance backs all three adapters.
	 */
	private List<VrpInfo> list;

	private Context context;
	/**
	 * Built with the handler, so its results come back as messages to this activity rather than as
	 * return values.
	 */
	private AsynSmokeVrpLoader asynSmokeVrpLoader;

	private VrpVoltageAdapter voltageAdapter;
	private VrpResistanceAdapter resistanceAdapter;
	private VrpPowerAdapter powerAdapter;

	private ImageView top_back_img;

	/**
	 * Order matters: findViewsById must run before initData and setListener, because both
	 * dereference the view fields it fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vrp_detail);
		findViewsById();
		initData();
		setListener();
	}

	/**
	 * 根据id查找控件
	 */

	private void findViewsById() {
		top_back_img = (ImageView) findViewById(R.id.top_back_img);

		vrp_voltage_title = (TextView) findViewById(R.id.vrp_voltage_title);
		vrp_resistance_title = (TextView) findViewById(R.id.vrp_resistance_title);
		vrp_power_title = (TextView) findViewById(R.id.vrp_power_title);

		vrp_voltage_area = (LinearLayout) findViewById(R.id.vrp_voltage_area);
		vrp_voltage_current_value = (TextView) findViewById(R.id.vrp_voltage_current_value);
		vrp_voltage_average_value = (TextView) findViewById(R.id.vrp_voltage_average_value);
		vrp_voltage_listview = (ListView) findViewById(R.id.vrp_voltage_listview);

		vrp_resistance_area = (LinearLayout) findViewById(R.id.vrp_resistance_area);
		vrp_resistance_current_value = (TextView) findViewById(R.id.vrp_resistance_current_value);
		vrp_resistance_average_value = (TextView) findViewById(R.id.vrp_resistance_average_value);
		vrp_resistance_listview = (ListView) findViewById(R.id.vrp_resistance_listview);

		vrp_power_area = (LinearLayout) findViewById(R.id.vrp_power_area);
		vrp_power_current_value = (TextView) findViewById(R.id.vrp_power_current_value);
		vrp_power_average_value = (TextView) findViewById(R.id.vrp_power_average_value);
		vrp_power_listview = (ListView) findViewById(R.id.vrp_power_listview);
		
		
		

		// These six label fields are declared lower in the class, outside this method. They are
		// looked up here so that initTextStyle can style them.
		vrp_voltage_current_text = (TextView) findViewById(R.id.vrp_voltage_current_text);
		vrp_voltage_average_text = (TextView) findViewById(R.id.vrp_voltage_average_text);
		vrp_resistance_current_text = (TextView) findViewById(R.id.vrp_resistance_current_text);
		vrp_resistance_average_text = (TextView) findViewById(R.id.vrp_resistance_average_text);
		vrp_power_current_text = (TextView) findViewById(R.id.vrp_power_current_text);
		vrp_power_average_text = (TextView) findViewById(R.id.vrp_power_average_text);
		
		// Runs last, because it dereferences every title, value and label view found above.
		initTextStyle();
	}
	
	
	/**
	 * Applies FontUtil's normal typeface to fifteen views: the three titles, plus the current and
	 * average value and label of each quantity. The history list views are not touched here.
	 */
	void initTextStyle(){
		Typeface normTypeface = FontUtil.instance(getApplicationContext()).getNormalTypeface();
		vrp_voltage_title.setTypeface(normTypeface);
		vrp_resistance_title.setTypeface(normTypeface);
		vrp_power_title.setTypeface(normTypeface);
		
		vrp_voltage_current_value.setTypeface(normTypeface);
		vrp_voltage_current_text.setTypeface(normTypeface);
		vrp_voltage_average_text.setTypeface(normTypeface);
		vrp_voltage_average_value.setTypeface(normTypeface);
		
		vrp_resistance_current_value.setTypeface(normTypeface);
		vrp_resistance_current_text.setTypeface(normTypeface);
		vrp_resistance_average_text.setTypeface(normTypeface);
		vrp_resistance_average_value.setTypeface(normTypeface);
		
		vrp_power_current_value.setTypeface(normTypeface);
		vrp_power_current_text.setTypeface(normTypeface);
		vrp_power_average_text.setTypeface(normTypeface);
		vrp_power_average_value.setTypeface(normTypeface);
	}
	


	/**
	 * Package-private label views for the "current" and "average" captions, filled in
	 * findViewsById.
	 */
	TextView vrp_voltage_current_text;
	TextView vrp_voltage_average_text;
	TextView vrp_resistance_current_text;
	TextView vrp_resistance_average_text;
	TextView vrp_power_current_text;
	TextView vrp_power_average_text;

	/**
	 * context is assigned first, since the loader and setValueShow both read it. setValueShow runs
	 * before the loader call, so the stored averages appear at once and the history lists fill in
	 * later when the handler is called.
	 */
	private void initData() {
		context = this;
		asynSmokeVrpLoader = new AsynSmokeVrpLoader(context, handler);
		initViewByMark();
		setValueShow();
		asynSmokeVrpLoader.getVrpNewHundredData();
	}

	/**
	 * Matches the extra against "voltage", "resistance" and "power". Because the literal is the
	 * receiver of equals, a missing extra matches no branch. Any unmatched value leaves the titles
	 * and areas as the layout defines them.
	 */
	private void initViewByMark() {
		String divMark = getIntent().getStringExtra("divMark");
		if ("voltage".equals(divMark)) {
			vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_selected);
			vrp_voltage_title.setTextColor(getResources().getColor(
					R.color.default_orange));
			vrp_resistance_title
					.setBackgroundResource(R.drawable.bg_b_plan_default);
			vrp_resistance_title.setTextColor(getResources().getColor(
					R.color.default_white));
			vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_default);
			vrp_power_title.setTextColor(getResources().getColor(
					R.color.default_white));

			vrp_voltage_area.setVisibility(View.VISIBLE);
			vrp_resistance_area.setVisibility(View.GONE);
			vrp_power_area.setVisibility(View.GONE);
		} else if ("resistance".equals(divMark)) {
			vrp_voltage_title
					.setBackgroundResource(R.drawable.bg_a_plan_default);
			vrp_voltage_title.setTextColor(getResources().getColor(
					R.color.default_white));
			vrp_resistance_title
					.setBackgroundResource(R.drawable.bg_b_plan_selected);
			vrp_resistance_title.setTextColor(getResources().getColor(
					R.color.default_orange));
			vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_default);
			vrp_power_title.setTextColor(getResources().getColor(
					R.color.default_white));

			vrp_voltage_area.setVisibility(View.GONE);
			vrp_resistance_area.setVisibility(View.VISIBLE);
			vrp_power_area.setVisibility(View.GONE);
		} else if ("power".equals(divMark)) {
			vrp_voltage_title
					.setBackgroundResource(R.drawable.bg_a_plan_default);
			vrp_voltage_title.setTextColor(getResources().getColor(
					R.color.default_white));
			vrp_resistance_title
					.setBackgroundResource(R.drawable.bg_b_plan_default);
			vrp_resistance_title.setTextColor(getResources().getColor(
					R.color.default_white));
			vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_selected);
			vrp_power_title.setTextColor(getResources().getColor(
					R.color.default_orange));

			vrp_voltage_area.setVisibility(View.GONE);
			vrp_resistance_area.setVisibility(View.GONE);
			vrp_power_area.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 在界面上显示当前平均数据
	 */
	private void setValueShow() {
		// 电压数据设置
		int vrpServerNum = PreferenceHelper.getInt(context, Constants.VRP_SERVER_NUM);
		// One pair of counts weights all three quantities, so the voltage, resistance and power
		// averages share the same server/local split.
		int vrpLocalNum = PreferenceHelper.getInt(context, Constants.VRP_LOCAL_NUM);

		String curVoltage = PreferenceHelper.get(context,
				Constants.ESMOKING_VOLTAGE_VALUE);
		float vrpServerVoltageValue = PreferenceHelper.getFloat(context,
				Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE);
		float vrpLocalVoltageAverageValue = PreferenceHelper.getFloat(context,
				Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
		// Count-weighted mean of the server and local averages, rounded to one decimal by
		// Math.round(x*10)/10.0. Example: 3 server readings averaging 3.7 and 1 local reading of
		// 4.2 give (11.1+4.2)/4 = 3.825, which becomes 38.25, rounds to 38 and shows as 3.8. If
		// both counts are 0, float division gives NaN, Math.round returns 0, and "0.0V" is shown.
		float voltageAverageValue = (float) (Math
				.round(((vrpServerNum * vrpServerVoltageValue + vrpLocalNum * vrpLocalVoltageAverageValue) / (vrpServerNum + vrpLocalNum)) * 10) / 10.0);

		// The current value is the stored string with the unit appended. It is not recomputed or
		// rounded.
		vrp_voltage_current_value.setText(curVoltage + "V");
		vrp_voltage_average_value.setText(voltageAverageValue + "V");

		// 电阻的数据设置
		String curResistance = PreferenceHelper.get(context,
				Constants.ESMOKING_RESISTANCE_VALUE);
		float vrpServerResistanceValue = PreferenceHelper.getFloat(context,
				Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE);
		float vrpLocalResistanceAverageValue = PreferenceHelper.getFloat(
				context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
		// Same weighted mean and one-decimal rounding as the voltage, using the resistance
		// averages.
		float resistanceAverageValue = (float) (Math
				.round(((vrpServerNum * vrpServerResistanceValue + vrpLocalNum * vrpLocalResistanceAverageValue) / (vrpServerNum + vrpLocalNum)) * 10) / 10.0);

		vrp_resistance_current_value.setText(curResistance + "Ω");
		vrp_resistance_average_value.setText(resistanceAverageValue + "Ω");

		// 电功率的数据设置
		String curPower = PreferenceHelper.get(context,
				Constants.ESMOKING_POWER_VALUE);
		float vrpServerPowerValue = PreferenceHelper.getFloat(context,
				Constants.VRP_SERVER_POWER_AVERAGE_VALUE);
		float vrpLocalPowerAverageValue = PreferenceHelper.getFloat(context,
				Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
		// Same weighted mean and rounding again, using the power averages.
		float powerAverageValue = (float) (Math
				.round(((vrpServerNum * vrpServerPowerValue + vrpLocalNum * vrpLocalPowerAverageValue) / (vrpServerNum + vrpLocalNum)) * 10) / 10.0);

		vrp_power_current_value.setText(curPower + "W");
		vrp_power_average_value.setText(powerAverageValue + "W");

	}

	/**
	 * The three titles share one listener, which tells them apart by view id.
	 */
	private void setListener() {
		top_back_img.setOnClickListener(backListener);

		vrp_voltage_title.setOnClickListener(selectClickListener);
		vrp_resistance_title.setOnClickListener(selectClickListener);
		vrp_power_title.setOnClickListener(selectClickListener);
	}

	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only closes this activity. Nothing is saved or sent back.
			finish();
		}
	};

	/**
	 * Repeats the three-way styling of initViewByMark, keyed by view id instead of the intent
	 * extra. A change to the tab look has to be made in both places to keep them matching.
	 */
	private OnClickListener selectClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vrp_voltage_title:
				vrp_voltage_title
						.setBackgroundResource(R.drawable.bg_a_plan_selected);
				vrp_voltage_title.setTextColor(getResources().getColor(
						R.color.default_orange));
				vrp_resistance_title
						.setBackgroundResource(R.drawable.bg_b_plan_default);
				vrp_resistance_title.setTextColor(getResources().getColor(
						R.color.default_white));
				vrp_power_title
						.setBackgroundResource(R.drawable.bg_c_plan_default);
				vrp_power_title.setTextColor(getResources().getColor(
						R.color.default_white));

				vrp_voltage_area.setVisibility(View.VISIBLE);
				vrp_resistance_area.setVisibility(View.GONE);
				vrp_power_area.setVisibility(View.GONE);
				break;
			case R.id.vrp_resistance_title:
				vrp_voltage_title
						.setBackgroundResource(R.drawable.bg_a_plan_default);
				vrp_voltage_title.setTextColor(getResources().getColor(
						R.color.default_white));
				vrp_resistance_title
						.setBackgroundResource(R.drawable.bg_b_plan_selected);
				vrp_resistance_title.setTextColor(getResources().getColor(
						R.color.default_orange));
				vrp_power_title
						.setBackgroundResource(R.drawable.bg_c_plan_default);
				vrp_power_title.setTextColor(getResources().getColor(
						R.color.default_white));

				vrp_voltage_area.setVisibility(View.GONE);
				vrp_resistance_area.setVisibility(View.VISIBLE);
				vrp_power_area.setVisibility(View.GONE);
				break;
			case R.id.vrp_power_title:
				vrp_voltage_title
						.setBackgroundResource(R.drawable.bg_a_plan_default);
				vrp_voltage_title.setTextColor(getResources().getColor(
						R.color.default_white));
				vrp_resistance_title
						.setBackgroundResource(R.drawable.bg_b_plan_default);
				vrp_resistance_title.setTextColor(getResources().getColor(
						R.color.default_white));
				vrp_power_title
						.setBackgroundResource(R.drawable.bg_c_plan_selected);
				vrp_power_title.setTextColor(getResources().getColor(
						R.color.default_orange));

				vrp_voltage_area.setVisibility(View.GONE);
				vrp_resistance_area.setVisibility(View.GONE);
				vrp_power_area.setVisibility(View.VISIBLE);
				break;
			// Clicks from any other view are ignored.
			default:
				break;
			}
		}
	};

	/**
	 * Anonymous Handler built with the no-arg constructor, so it runs handleMessage on the looper
	 * of the thread that creates the activity. Only what 10 is acted on, and msg.obj is cast to
	 * the list without a check.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Each what 10 message replaces the list and rebuilds every adapter, so a later
				// delivery fully replaces the shown history.
				list = (List<VrpInfo>) msg.obj;
				solveVrpData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查询到100条历史数据后，进行数据处理
	 */
	private void solveVrpData() {
		// 电压数据的显示
		voltageAdapter = new VrpVoltageAdapter(context, list);
		// All three adapters get the same list instance, each built fresh on every call, so the
		// three tabs always show one data set.
		vrp_voltage_listview.setAdapter(voltageAdapter);

		// 电阻数据的显示
		resistanceAdapter = new VrpResistanceAdapter(context,list);
		vrp_resistance_listview.setAdapter(resistanceAdapter);

		// 功率数据的显示
		powerAdapter = new VrpPowerAdapter(context, list);
		vrp_power_listview.setAdapter(powerAdapter);
	}
}
