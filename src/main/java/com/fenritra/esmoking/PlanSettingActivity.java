/*
 * Lets the user set a seven-day puff plan from the intent's "startDate" extra in one of three
 * modes: one value for every day (a), a straight-line step from a first to a last value (b), or
 * one value typed per day in a list (c). initData builds seven DayData rows and asks
 * AsynSmokeDataLoader for today's data, and the handler stores today's actual count when message
 * 10 arrives. Confirming needs the user's approval and a writable Bluetooth LE state.
 * setPlanValues then checks the visible mode's inputs, fills num_plan on the rows and hands them
 * to the loader. Message 30 closes the activity once the write is done.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeDataLoader;
import com.fenritra.bean.DayData;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

import java.util.ArrayList;
import java.util.List;

public class PlanSettingActivity extends Activity {
	private Context context;
	private ImageView top_back_img;
	private Button top_confirm_btn;

	private TextView plan_setting_a_title;//计划显示方式a
	private ImageView plan_setting_hlep_img;//计划编辑帮助
	private TextView plan_setting_b_title;//计划显示方式b
	private TextView plan_setting_c_title;//计划显示方式c

	/**
	 * Mode whose area is shown and whose inputs setPlanValues reads: "a", "b" or "c". It starts as
	 * "a" and only the title click listener changes it.
	 */
	private String selectedPlan = "a";

	private LinearLayout plan_setting_a_area;
	private EditText plan_setting_a_edit;

	private LinearLayout plan_setting_b_area;
	private EditText plan_setting_b_edit_one;
	private EditText plan_setting_b_edit_two;

	private LinearLayout plan_setting_c_area;
	private ListView plan_setting_c_listview;

	private PlanSettingAdapter adapter;
	
	TextView plan_date_text;
	TextView date_month;
	TextView date_day;
	TextView date_year1;
	TextView date_year2;
	TextView date_year3;
	TextView date_year4;
	
	TextView date_month2;
	TextView date_day2;
	TextView date_year21;
	TextView date_year22;
	TextView date_year23;
	TextView date_year24;

	TextView plan_a_keep_puffs;
	TextView plan_b_from_puffs;
	TextView plan_b_to_puffs;
	TextView plan_c_diy;
	
	/**
	 * Seven rows, one per day from startDate, shared by reference with PlanSettingAdapter;
	 * setPlanValues writes num_plan into them before passing the list to the loader.
	 */
	private List<DayData> settingList;

	private String startDate;
	private String endDate;
	/**
	 * Stays 0 until the handler gets message 10, so before then the checks against it accept any
	 * positive value.
	 */
	private int todayActualNum;	// 今天的计划值不能小于该值
	/**
	 * True only when startDate equals today's date string; only then is the first day's plan
	 * compared with todayActualNum.
	 */
	private boolean todayNumStatus = false;
	
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_setting);
		// Order matters: views are looked up first because initData writes into them and
		// setListener attaches listeners to them.
		findViewsById();
		initData();
		setListener();
	}

	private void findViewsById(){
		top_back_img = (ImageView)findViewById(R.id.top_back_img);
		top_confirm_btn = (Button)findViewById(R.id.top_confirm_btn);

		plan_setting_a_title = (TextView)findViewById(R.id.plan_setting_a_title);
		plan_setting_b_title = (TextView)findViewById(R.id.plan_setting_b_title);
		plan_setting_c_title = (TextView)findViewById(R.id.plan_setting_c_title);
		plan_setting_hlep_img = (ImageView) findViewById(R.id.plan_setting_hlep_img);

		plan_setting_a_area =  (LinearLayout)findViewById(R.id.plan_setting_a_area);
		plan_setting_a_edit = (EditText)findViewById(R.id.plan_setting_a_edit);
		
		plan_date_text = (TextView)findViewById(R.id.plan_date_text);
        date_month = (TextView)findViewById(R.id.date_month);
        date_day = (TextView)findViewById(R.id.date_day);
        date_year1 = (TextView)findViewById(R.id.date_year1);
        date_year2 = (TextView)findViewById(R.id.date_year2);
        date_year3 = (TextView)findViewById(R.id.date_year3);
        date_year4 = (TextView)findViewById(R.id.date_year4);
        
        date_month2 = (TextView)findViewById(R.id.date_month2);
        date_day2 = (TextView)findViewById(R.id.date_day2);
        date_year21 = (TextView)findViewById(R.id.date_year21);
        date_year22 = (TextView)findViewById(R.id.date_year22);
        date_year23 = (TextView)findViewById(R.id.date_year23);
        date_year24 = (TextView)findViewById(R.id.date_year24);

        plan_a_keep_puffs = (TextView)findViewById(R.id.plan_a_keep_puffs);
		plan_setting_b_area = (LinearLayout)findViewById(R.id.plan_setting_b_area);
		plan_setting_b_edit_one = (EditText)findViewById(R.id.plan_setting_b_edit_one);
		plan_setting_b_edit_two = (EditText)findViewById(R.id.plan_setting_b_edit_two);
		
		plan_b_from_puffs = (TextView)findViewById(R.id.plan_b_from_puffs);
		plan_b_to_puffs = (TextView)findViewById(R.id.plan_b_to_puffs);

		plan_setting_c_area = (LinearLayout)findViewById(R.id.plan_setting_c_area);
		plan_setting_c_listview = (ListView)findViewById(R.id.plan_setting_c_listview);
		plan_c_diy = (TextView)findViewById(R.id.plan_c_diy);
		
		// Must run after the lookups above, since it sets the font on the fields they fill.
		initTextStyle();
	}
	
	void initTextStyle(){
		Typeface normTypeface = FontUtil.instance(getApplicationContext()).getNormalTypeface();
		
		plan_setting_a_title.setTypeface(normTypeface);
		plan_setting_b_title.setTypeface(normTypeface);
		plan_setting_c_title.setTypeface(normTypeface);
		
		plan_date_text.setTypeface(normTypeface);
        date_month.setTypeface(normTypeface);
        date_day.setTypeface(normTypeface);
        date_year1.setTypeface(normTypeface);
        date_year2.setTypeface(normTypeface);
        date_year3.setTypeface(normTypeface);
        date_year4.setTypeface(normTypeface);
        
        date_month2.setTypeface(normTypeface);
        date_day2.setTypeface(normTypeface);
        date_year21.setTypeface(normTypeface);
        date_year22.setTypeface(normTypeface);
        date_year23.setTypeface(normTypeface);
        date_year24.setTypeface(normTypeface);
        
        plan_a_keep_puffs.setTypeface(normTypeface);
		plan_setting_a_edit.setTypeface(normTypeface);
		
		plan_b_from_puffs.setTypeface(normTypeface);
		plan_b_to_puffs.setTypeface(normTypeface);

		plan_setting_b_edit_one.setTypeface(normTypeface);
		plan_setting_b_edit_two.setTypeface(normTypeface);
		
		plan_c_diy.setTypeface(normTypeface);
	}

	private void initData(){
		context = this;
		// handler is a field set when the activity is constructed, so it already exists here; the
		// loader reports back through it with messages 10 and 30.
		asynSmokeDataLoader = new AsynSmokeDataLoader(context, handler);
		progressDialog = new ProgressDialog(context);
		startDate = getIntent().getStringExtra("startDate");
		// Offset 6 from startDate with the same helper and base that the loop below uses for
		// offsets 0 to 6, so endDate is the seventh row's date.
		endDate = Util.getDifferDate(startDate, 6);
		String todayStr = DateUtil.getToday();
		PreferenceHelper.setParam(context, Constants.ESMOKING_TODAY, todayStr);
		if (todayStr.equals(startDate)) {
			todayNumStatus = true;
		}
		// The result arrives later, as message 10 on handler, and only then is todayActualNum set.
		asynSmokeDataLoader.getTodayDataFromDB();
		
		// The date string is read as eight characters: year in positions 0 to 3 (one digit per
		// view), month in 4 and 5 (shown as an upper-cased abbreviation), day in 6 and 7.
		String date = String.valueOf(startDate);
		date_year4.setText(date.subSequence(3, 4));
		date_year3.setText(date.subSequence(2, 3));
		date_year2.setText(date.subSequence(1, 2));
		date_year1.setText(date.subSequence(0, 1));
		date_day.setText(date.subSequence(6, 8));
		date_month.setText(DateUtil.getMonthAbbr(date.subSequence(4, 6)).toUpperCase());

		date = String.valueOf(endDate);
		date_year24.setText(date.subSequence(3, 4));
		date_year23.setText(date.subSequence(2, 3));
		date_year22.setText(date.subSequence(1, 2));
		date_year21.setText(date.subSequence(0, 1));
		date_day2.setText(date.subSequence(6, 8));
		date_month2.setText(DateUtil.getMonthAbbr(date.subSequence(4, 6)).toUpperCase());
				
		settingList = new ArrayList<DayData>();

		// One DayData per day, startDate plus 0 to 6, with the date parsed to an int so it can
		// later serve as the Integer tag of that row's EditText.
		for (int i = 0; i < 7; i++) {
			String dateStr = Util.getDifferDate(startDate,i);
			DayData dayData = new DayData();
			dayData.setDate(Integer.valueOf(dateStr));
			settingList.add(dayData);
		}
		adapter = new PlanSettingAdapter(context, plan_setting_c_listview, settingList);
		plan_setting_c_listview.setAdapter(adapter);
	}

	private void setListener(){
		top_back_img.setOnClickListener(backListener);
		top_confirm_btn.setOnClickListener(confirmListener);
		plan_setting_a_title.setOnClickListener(planTitleClickLinstener);
		plan_setting_b_title.setOnClickListener(planTitleClickLinstener);
		plan_setting_c_title.setOnClickListener(planTitleClickLinstener);
		plan_setting_hlep_img.setOnClickListener(helpListener);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// A no-argument Handler uses the looper of the thread that builds it, which here is the
		// thread constructing the activity, so these cases can touch views and the dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10://获取当前数据
				// msg.obj is cast to DayData, and only its actual count is kept.
				DayData todayData = (DayData)msg.obj;
				todayActualNum = todayData.getNum_actual();
				break;
			case 30://计划值写数据库完毕
				// Message 30 follows insertPlanValue: the dialog shown in setPlanValues is closed,
				// "1" is saved under ESMOKING_SETTING_PLAN, and the activity closes.
				progressDialog.dismiss();
				PreferenceHelper.setParam(context,Constants.ESMOKING_SETTING_PLAN, "1");
				finish();
				break;
			default:
				break;
			}

		};
	};
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private View.OnClickListener planTitleClickLinstener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case marks one title as selected, resets the other two and shows only the
			// matching input area, so the visible area always matches selectedPlan.
			switch (v.getId()) {
			case R.id.plan_setting_a_title:
				selectedPlan = "a";
				plan_setting_a_title.setBackgroundResource(R.drawable.myplan_abc_selected);
				plan_setting_b_title.setBackgroundResource(R.drawable.my_plan_abc_normal);
				plan_setting_c_title.setBackgroundResource(R.drawable.my_plan_abc_normal);
				plan_setting_a_area.setVisibility(View.VISIBLE);
				plan_setting_b_area.setVisibility(View.GONE);
				plan_setting_c_area.setVisibility(View.GONE);
				break;
			case R.id.plan_setting_b_title:
				selectedPlan = "b";
				plan_setting_a_title.setBackgroundResource(R.drawable.my_plan_abc_normal);
				plan_setting_b_title.setBackgroundResource(R.drawable.myplan_abc_selected);		
				plan_setting_c_title.setBackgroundResource(R.drawable.my_plan_abc_normal);
				plan_setting_a_area.setVisibility(View.GONE);
				plan_setting_b_area.setVisibility(View.VISIBLE);
				plan_setting_c_area.setVisibility(View.GONE);
				break;
			case R.id.plan_setting_c_title:
				selectedPlan = "c";
				plan_setting_a_title.setBackgroundResource(R.drawable.my_plan_abc_normal);
				plan_setting_b_title.setBackgroundResource(R.drawable.my_plan_abc_normal);
				plan_setting_c_title.setBackgroundResource(R.drawable.myplan_abc_selected);
				plan_setting_a_area.setVisibility(View.GONE);
				plan_setting_b_area.setVisibility(View.GONE);
				plan_setting_c_area.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.show_message_19));
			builder.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 蓝牙已连接
					if (BluetoothLeServer.STATE_BLE_ENABLE_WRITE != BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()) {
						// Any state other than the writable one only shows a message; nothing is
						// checked or saved.
						Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT).show();
					}else {
						// Checking and saving happen only after the user confirms and the
						// Bluetooth LE server reports the writable state.
						setPlanValues();
					}
				}
			});
			// A null listener lets the button close the dialog without saving.
			builder.setNegativeButton(getResources().getString(R.string.common_cancel), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	// 点击显示计划编辑帮助
	private View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.show_message_18));
			builder.setNegativeButton(getResources().getString(R.string.show_message_16), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	/**
	 * Created in initData; used for the today-data read and for writing the plan.
	 */
	private AsynSmokeDataLoader asynSmokeDataLoader;
	/**
	 * 确认计划值
	 */
	private void setPlanValues(){
		// Mode a uses one value for all seven days. It must be a positive integer and, when
		// startDate is today, not below today's actual count; otherwise a message is shown and
		// nothing is saved.
		if ("a".equals(selectedPlan)) {
			String aPlanValueOneStr = plan_setting_a_edit.getText().toString();
			if (StringUtils.isEmpty(aPlanValueOneStr)) {
				Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
				return;
			}
			if (Integer.valueOf(aPlanValueOneStr) <= 0) {
				  Toast.makeText(this, R.string.show_message_30, Toast.LENGTH_SHORT).show();
			      return;
			}
			if (todayNumStatus && Integer.valueOf(aPlanValueOneStr) < todayActualNum) {
				Toast.makeText(this, R.string.show_message_25, Toast.LENGTH_SHORT).show();
				return;
			}
			int aPlanValueOne = Integer.valueOf(aPlanValueOneStr);
			if (aPlanValueOne < 0) {
				aPlanValueOne = 0;
			}
			for(int i=0;i < settingList.size(); i++){
				settingList.get(i).setNum_plan(aPlanValueOne);
			}
			
		}else if ("b".equals(selectedPlan)) {
			// Mode b: the first value must be above 0 and the last 0 or more. When startDate is
			// today, the first value may not be below today's actual count.
			String bPlanValueOneStr = plan_setting_b_edit_one.getText().toString();
			String bPlanValueTwoStr = plan_setting_b_edit_two.getText().toString();
			if (StringUtils.isEmpty(bPlanValueOneStr) || StringUtils.isEmpty(bPlanValueTwoStr)) {
				Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
				return;
			}
			int bPlanValueOne = Integer.valueOf(bPlanValueOneStr);
			if (bPlanValueOne <= 0) {
				Toast.makeText(this, R.string.show_message_30, Toast.LENGTH_SHORT).show();
			    return;
			}
			int bPlanValueTwo = Integer.valueOf(bPlanValueTwoStr);
			if (bPlanValueTwo < 0) {
				Toast.makeText(this, R.string.show_message_30, Toast.LENGTH_SHORT).show();
				return;
			}
			if (todayNumStatus && Integer.valueOf(bPlanValueOneStr) < todayActualNum) {
				Toast.makeText(this, R.string.show_message_25, Toast.LENGTH_SHORT).show();
				return;
			}
			// The last day takes the second value exactly. The first six days step from the first
			// value by off each day, truncated toward zero by the int cast.
			settingList.get(settingList.size() -1).setNum_plan(bPlanValueTwo);
			// With seven rows, a first value of 20 and a last value of 8: off = 12 / 6 = 2.0,
			// giving 20, 18, 16, 14, 12, 10 and then 8 on the last day. If the last value is
			// larger, off is negative and the values rise instead.
			float off = (bPlanValueOne - bPlanValueTwo) * 1.0f / (settingList.size() - 1);
			for (int i = 0; i < (settingList.size() - 1); i++) {
				int planNum = (int) (bPlanValueOne-i*off);
				if (planNum < 0) {
					planNum = 0;
				}
				settingList.get(i).setNum_plan(planNum);
			}
		}else if ("c".equals(selectedPlan)) {
			// Mode c checks each row in order, and the first bad row stops the save. Rows before
			// it already hold their new num_plan in memory, but nothing is sent to the loader.
			for (int i = 0; i < settingList.size(); i++) {
				// Looks up each row's EditText by the Integer date tag the adapter sets, among the
				// rows on screen wherever the list is scrolled; a row off screen counts as empty.
				EditText plan_setting_item_value_text = (EditText) plan_setting_c_listview.findViewWithTag(settingList.get(i).getDate());
				if (plan_setting_item_value_text == null) {
					Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
					return;
				}
				String planValueStr = plan_setting_item_value_text.getText().toString();
				if (StringUtils.isEmpty(planValueStr)) {
					Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
					return;
				}
				if (Integer.valueOf(planValueStr) <= 0) {
					Toast.makeText(this, R.string.show_message_30, Toast.LENGTH_SHORT).show();
				    return;
				}
				// Only the first row, which is startDate, is compared with today's actual count.
				if (todayNumStatus && i == 0 && Integer.valueOf(planValueStr) < todayActualNum) {
					Toast.makeText(this, R.string.show_message_25, Toast.LENGTH_SHORT).show();
					return;
				}
				int cPlanValue = Integer.valueOf(planValueStr);
				if (cPlanValue < 0) {
					cPlanValue = 0;
				}
				settingList.get(i).setNum_plan(cPlanValue);
			}
		}
		// Reached only when every check for the chosen mode passed; the dialog stays up until the
		// handler gets message 30.
		progressDialog.show();
		asynSmokeDataLoader.insertPlanValue(settingList);
	}
}
