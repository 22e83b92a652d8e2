/*
 * Shows the smoking plan as a list of days and lets the user edit each day's planned count in
 * place. An AsynSmokeDataLoader, rebuilt in onStart, loads the plan in onResume and replies
 * through the handler. Message 20 delivers the day list, which fills the adapter and sets the
 * start date passed to PlanSettingActivity. Message 30 resends the plan to the device when the
 * last edited row is among the first seven. Accepted edits are written into the shared DayData,
 * saved through insertPlanValue, and the first seven days are packed into a 15-byte command
 * written through BluetoothLeServer.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeDataLoader;
import com.fenritra.bean.DayData;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.esmoking.PlanFragmentAdapter.PlanChangeInterface;
import com.fenritra.until.Constants;
import com.fenritra.until.Dat;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PlanActivity extends Activity
{
	private ImageView top_back_img, top_setting_img;
	private TextView plan_show_no_plan_text;
	private TextView plan_my_text;
	private ListView plan_show_list;

	private Context context = null;
	private AsynSmokeDataLoader asynSmokeDataLoader;
	/**
	 * Holds the list from the latest message 20. It is the same object handed to the adapter, so
	 * changing a DayData here changes the row the adapter shows.
	 */
	private List<DayData> dataList;
	private PlanFragmentAdapter adapter;
	private String planSettingStartDate;	//计划设置页面的开始日期
	
	//下发给设备的只是前7天的计划数据，所以位置不小于7时不下发给设备
	private int updatePosition;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Set up here instead of in onCreate, so every return to the screen builds a fresh loader.
		// onStart always runs before onResume, which needs the loader.
		findViewsById();
		initData();
		setListener();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads the plan each time the screen comes to the front. The result arrives later as
		// message 20.
		asynSmokeDataLoader.getPlanData();
	}

	private void findViewsById()
	{
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		top_setting_img = (ImageView) findViewById(R.id.top_setting_img);
		plan_show_no_plan_text = (TextView) findViewById(R.id.plan_show_no_plan_text);
		plan_show_list = (ListView) findViewById(R.id.plan_show_list);
		
		plan_my_text = (TextView) findViewById(R.id.plan_show_my_plan_text);
		
		initTextStyle();
	}
	
	void initTextStyle()
	{
		Typeface f = FontUtil.instance(getApplicationContext()).getBoldTypeface();
		
		plan_my_text.setTypeface(f);
		plan_show_no_plan_text.setTypeface(f);
	}


	private void initData()
	{
		context = this;
		asynSmokeDataLoader = new AsynSmokeDataLoader(context, handler);
	}

	private void setListener()
	{
		top_back_img.setOnClickListener(backListener);
		top_setting_img.setOnClickListener(planSettingListener);
	}

	private OnClickListener backListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			finish();
		}
	};

	private OnClickListener planSettingListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Until a load has set planSettingStartDate, tapping the settings image does nothing.
			if(!StringUtils.isEmpty(planSettingStartDate))
			{
				Intent intent = new Intent(context, PlanSettingActivity.class);
				intent.putExtra("startDate", planSettingStartDate);
				startActivity(intent);
			}
		}
	};

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 20:
				// The loader passes the day list in msg.obj. It is kept in dataList so that later
				// edits and message 30 can reach it.
				List<DayData> list = (List<DayData>) msg.obj;
				dataList = list;
				solvePlanData(list);
				break;
				
				case 30:
					if(updatePosition < 7)
					{
						solvePlanDataToDevice(dataList);
					}
					break;
			}
		}
	};

	private void solvePlanData(List<DayData> list)
	{
		// A plan exists only when the list is non-empty and its first day's count is not -1.
		// Otherwise the empty-plan text is shown instead of the list.
		if(list.size() != 0 && list.get(0).getNum_plan() != -1)
		{
			plan_show_no_plan_text.setVisibility(View.GONE);
			plan_show_list.setVisibility(View.VISIBLE);
			
			//计划时间从由后面一天开始修改
			int maxDate = list.get(list.size() - 1).getDate();
			// Util.getDifferDate with offset 1 yields the day after the last entry, so a list
			// ending on day N lets settings begin at day N+1.
			planSettingStartDate = Util.getDifferDate(String.valueOf(maxDate), 1);
			
			adapter = new PlanFragmentAdapter(context, list);
			plan_show_list.setAdapter(adapter);
			// Each load builds a new adapter, and the row callback is attached before the user can
			// edit any row.
			adapter.setChangeInterface(listItemClick);
		}
		else
		{
			plan_show_no_plan_text.setVisibility(View.VISIBLE);
			plan_show_list.setVisibility(View.GONE);
			//从今天开始设置计划
			planSettingStartDate = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);
		}
		//设置计划标记为1时，将计划数据下发给设备
		if("1".equals(PreferenceHelper.get(context, Constants.ESMOKING_SETTING_PLAN)))
		{
			// Passes the loaded list even when it holds no plan; solvePlanDataToDevice skips such
			// a list itself.
			solvePlanDataToDevice(list);
			
			//只设置一次
			PreferenceHelper.setParam(context, Constants.ESMOKING_SETTING_PLAN, "0");
		}
	}
	
	/*将计划下发给设备：1字节命令0x36，加最多七天的计划数据（每天2字节），共15字节*/
	private void solvePlanDataToDevice(List<DayData> list)
	{
		// Uses the same no-plan test as solvePlanData, so nothing is written for an empty list or
		// for a plan of -1.
		if(list.size() != 0 && list.get(0).getNum_plan() != -1)
		{
			List<DayData> sevenList = new ArrayList<DayData>(); 
			// The loop breaks at index 7, so a ten-day list sends days 0 to 6 and a three-day list
			// sends all three.
			for(int i = 0; i < list .size(); i++)
			{
				if(i > 6)
				{
					break;
				}
				sevenList.add(list.get(i));
			}
			byte[] planValuebytes = new byte[15];
			planValuebytes[0] = 0x36;
			
			// num is the next free byte and each day fills two. Seven days end at num 15, while
			// three days end at 7 and leave bytes 7 to 14 for the 0xFF filler.
			int num = 1;
			for(int i = 0; i < sevenList.size(); i++)
			{
				// The count goes in as the two bytes Dat.toByte returns, in the order it returns
				// them.
				byte[] fomateByte = Dat.toByte(sevenList.get(i).getNum_plan(), 2);
				planValuebytes[num++] = fomateByte[0];
				planValuebytes[num++] = fomateByte[1];
			}
			
			//剩余字节用0xFF填充
			for(int i = num; i < 15; i++)
			{
				planValuebytes[i] = (byte) 0xFF;
			}
			BluetoothLeServer.getInstance(context.getApplicationContext()).write(planValuebytes);
		}
	}
	

	PlanChangeInterface listItemClick = new PlanChangeInterface()
	{
		// The adapter calls this each time a row's text is about to change. It records the row,
		// shows that row's confirm button and binds the button to this position.
		public void onItemClick(View v, final int pos)
		{
			//v  ——adapter里面的getView()里面的convertView
			Util.sLog("", pos + "------------", "e", true);
			// Kept so that message 30 can tell whether the edited day is among the seven sent to
			// the device.
			updatePosition = pos;
			final EditText plan_item_value = (EditText) v.findViewById(R.id.plan_item_value);
			final TextView plan_item_value_confirm = (TextView) v.findViewById(R.id.plan_item_value_confirm);
			plan_item_value_confirm.setVisibility(View.VISIBLE);
			plan_item_value_confirm.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The EditText's tag holds the row's date string set by the adapter, which
					// confirmPlanValue compares with today's date.
					confirmPlanValue(pos, plan_item_value.getText().toString(), (String) plan_item_value.getTag(), plan_item_value);
				}
			});
		}
	};
	
	void confirmPlanValue(int pos, String time, String tag, EditText et)
	{
		// Checks run in order: connection ready, count above zero, and for today's row a count not
		// below MainActivity.todayActualNum. The first check that fails shows its toast and
		// nothing is saved. For example, with 5 already smoked today, 4 is refused for today's row
		// but accepted for any other day.
		String value = et.getText().toString();
		
		Log.i("zhangbo", "value:" + value);
		if(StringUtils.isNotEmpty(value))
		{
			// The field takes at most nine digits and nothing else, so Integer.valueOf always
			// gets a number that fits in an int.
			int number = Integer.valueOf(value);
			// Edits are refused until the device is connected with writes enabled.
			if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE != BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState())
			{
				Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT).show();
			}
			else if(number <= 0)
			{
				Toast.makeText(context, R.string.show_message_30, Toast.LENGTH_SHORT).show();
			}
			else if(tag.equals(PreferenceHelper.get(context, Constants.ESMOKING_TODAY)))
			{
				if(number < MainActivity.todayActualNum)
				{
					Toast.makeText(context, R.string.show_message_25, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Changes the DayData shared with the adapter, redraws the list, and saves
					// only this one day. The rebind does not call back, because the adapter
					// detaches its watcher before setting the text.
					DayData dayData = dataList.get(pos);
					dayData.setNum_plan(number);
					adapter.notifyDataSetChanged();
					
					List<DayData> updateDataList = new ArrayList<DayData>();
					updateDataList.add(dayData);
					//更新计划数据
					asynSmokeDataLoader.insertPlanValue(updateDataList);
				}
			}
			// 非今天的日期，数值可以小于今日实际数
			else
			{
				DayData dayData = dataList.get(pos);
				dayData.setNum_plan(number);
				adapter.notifyDataSetChanged();
				
				List<DayData> updateDataList = new ArrayList<DayData>();
				updateDataList.add(dayData);
				//更新计划数据
				asynSmokeDataLoader.insertPlanValue(updateDataList);
			}
		}
	}

	/**
	 * Older dialog-based editor that follows the same rules as confirmPlanValue; it dismisses on
	 * confirm even when the input is rejected.
	 */
	void makeDialog(int pos, String time, String tag)
	{
		final Dialog dialog = new Dialog(context, R.style.newDialogTheme);
		dialog.setContentView(R.layout.dialog_plan_modify);
		TextView dateText = (TextView) dialog.findViewById(R.id.plan_dialog_date_text);
		dateText.setText(time);
		final EditText valueText = (EditText) dialog.findViewById(R.id.plan_dialog_value_text);
		TextView confirmText = (TextView) dialog.findViewById(R.id.plan_dialog_confirm_btn);
		TextView cancelText = (TextView) dialog.findViewById(R.id.plan_dialog_cancel_btn);

		confirmText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String value = valueText.getText().toString();
				Log.i("zhangbo", "value:" + value);
				if(StringUtils.isNotEmpty(value))
				{
					int number = Integer.valueOf(value);
					if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE != BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState())
					{
						Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT).show();
						// These returns skip the dismiss at the end, so the dialog stays open
						// after a refused value. Only an accepted value or an empty field reaches
						// the dismiss.
						return;
					}
					else if(number <= 0)
					{
						Toast.makeText(context, R.string.show_message_30, Toast.LENGTH_SHORT).show();
						return;
					}
					else if(tag.equals(PreferenceHelper.get(context, Constants.ESMOKING_TODAY)))
					{
						if(number < MainActivity.todayActualNum)
						{
							Toast.makeText(context, R.string.show_message_25, Toast.LENGTH_SHORT).show();
							return;
						}
						else
						{
							DayData dayData = dataList.get(pos);
							dayData.setNum_plan(number);
							adapter.notifyDataSetChanged();
							
							List<DayData> updateDataList = new ArrayList<DayData>();
							updateDataList.add(dayData);
							//更新计划数据
							asynSmokeDataLoader.insertPlanValue(updateDataList);
						}
					}
					// 非今天的日期，数值可以小于今日实际数
					else
					{
						DayData dayData = dataList.get(pos);
						dayData.setNum_plan(number);
						adapter.notifyDataSetChanged();
						
						List<DayData> updateDataList = new ArrayList<DayData>();
						updateDataList.add(dayData);
						//更新计划数据
						asynSmokeDataLoader.insertPlanValue(updateDataList);
					}
				}

				dialog.dismiss();
			}
		});
		cancelText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
