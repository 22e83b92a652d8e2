/*
 * Runs the app's main menu. Each row opens another screen, the back image closes the menu, and the
 * logout row asks for confirmation first. On confirm, logout clears the stored user, device and
 * measurement preferences, stops BLeService, broadcasts ACTION_FINISH_ACTIVITY, opens
 * LoginActivity and finishes. The receiver for that action is registered in onCreate and
 * unregistered in onDestroy. Any broadcast of the action, including the one this screen sends on
 * logout, therefore closes the menu.
 */
package com.fenritra.esmoking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenritra.ble.BLeService;
import com.fenritra.login.LoginActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

public class MenuActivity extends Activity
{
	/**
	 * Set to this activity in initData. The click listeners and the confirm dialog use it as their
	 * Context, so it must be set before any click can arrive.
	 */
	private Context context;
	private ImageView top_back_img;
	private LinearLayout menu_chart_btn;
	private LinearLayout menu_plan_btn;
	private LinearLayout menu_map_btn;
	private LinearLayout menu_feedback_btn;
	private LinearLayout menu_more_btn;
	private LinearLayout menu_logout_btn;
	
	TextView menu_chart_text;
	TextView menu_plan_text;
	TextView menu_map_text;
	TextView menu_feedback_text;
	TextView menu_more_text;
	TextView menu_logout_text;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// Order matters. The views must be found before setListener attaches listeners to them,
		// and initData sets context before any click handler can read it.
		findViewsById();
		initData();
		registerBoardcast();
		setListener();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the single registration made in onCreate, so the receiver is released once,
		// when the activity goes away.
		unregisterReceiver(receiver);
	}

	private void findViewsById()
	{
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		menu_chart_btn = (LinearLayout) findViewById(R.id.menu_chart_btn);
		menu_plan_btn = (LinearLayout) findViewById(R.id.menu_plan_btn);
		menu_map_btn = (LinearLayout) findViewById(R.id.menu_map_btn);
		menu_feedback_btn = (LinearLayout) findViewById(R.id.menu_feedback_btn);
		menu_more_btn = (LinearLayout) findViewById(R.id.menu_more_btn);
		menu_logout_btn = (LinearLayout) findViewById(R.id.menu_logout_btn);

		menu_chart_text = (TextView) findViewById(R.id.menu_chart_text);
		menu_plan_text = (TextView) findViewById(R.id.menu_plan_text);
		menu_map_text = (TextView) findViewById(R.id.menu_map_text);
		menu_feedback_text = (TextView) findViewById(R.id.menu_feedback_text);
		menu_more_text = (TextView) findViewById(R.id.menu_more_text);
		menu_logout_text = (TextView) findViewById(R.id.menu_logout_text);
		// Runs only after all six text views have been found, because it sets a typeface on each
		// of them.
		initTextStyle();
	}

	void initTextStyle()
	{
		Typeface f = FontUtil.instance(getApplicationContext()).getNormalTypeface();

		menu_chart_text.setTypeface(f);
		menu_plan_text.setTypeface(f);
		menu_map_text.setTypeface(f);
		menu_feedback_text.setTypeface(f);
		menu_more_text.setTypeface(f);
		menu_logout_text.setTypeface(f);
	}

	private void initData()
	{
		context = this;
	}

	/**
	 * The filter holds only ACTION_FINISH_ACTIVITY, so any component can close the menu by
	 * broadcasting that action.
	 */
	private void registerBoardcast()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_FINISH_ACTIVITY);
		registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			Log.i("harry", "MenuActivity--action:" + action);
			// The action check repeats the filter, so only the finish action closes the screen and
			// anything else is only logged.
			if(Constants.ACTION_FINISH_ACTIVITY.equals(action))
			{
				finish();
			}
		}
	};

	/**
	 * The navigation rows and the back image share clickListener, which switches on the view id.
	 * Logout has its own listener because it must show a confirmation dialog first.
	 */
	private void setListener()
	{
		top_back_img.setOnClickListener(clickListener);
		menu_chart_btn.setOnClickListener(clickListener);
		menu_plan_btn.setOnClickListener(clickListener);
		menu_map_btn.setOnClickListener(clickListener);
		menu_feedback_btn.setOnClickListener(clickListener);
		menu_more_btn.setOnClickListener(clickListener);
		
		menu_logout_btn.setOnClickListener(exitListener);
	}

	private OnClickListener clickListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// A new Intent is made for each click. Its target class is set only in the branch
			// matching the clicked id, and an id with no case does nothing.
			Intent intent = new Intent();
			switch(view.getId())
			{
			case R.id.top_back_img:
				// The back image only closes the menu and starts nothing.
				finish();
				break;
			case R.id.menu_chart_btn:
				intent.setClass(context, ChartActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_plan_btn:
				intent.setClass(context, PlanActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_map_btn:
				intent.setClass(context, ShopMapActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_feedback_btn:
				intent.setClass(context, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_more_btn:
				intent.setClass(context, AboutActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private OnClickListener exitListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The sign-out steps run only from the positive button. The negative button has a null
			// listener, so it just closes the dialog and leaves every stored value in place.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.show_message_23));
			builder.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Removes the login, the paired device address, the server and local averages,
					// and the last voltage, resistance and power values, so none of them carry
					// over to the next login.
					PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_ID);
					PreferenceHelper.removePreference(context, Constants.ESMOKLING_BLUETOOTH_MAC);
					
					PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_NAME);
					PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_PASSWORD);
					PreferenceHelper.removePreference(context, Constants.ESMOKLING_BLUETOOTH_MAC);
					
					PreferenceHelper.removePreference(context, Constants.VRP_SERVER_NUM);
					PreferenceHelper.removePreference(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE);
					PreferenceHelper.removePreference(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE);
					PreferenceHelper.removePreference(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE);
					
					PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_NUM);
					PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
					PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
					PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
					
					PreferenceHelper.removePreference(context, Constants.ESMOKING_VOLTAGE_VALUE);
					PreferenceHelper.removePreference(context, Constants.ESMOKING_RESISTANCE_VALUE);
					PreferenceHelper.removePreference(context, Constants.ESMOKING_POWER_VALUE);
					
					Intent serviceIintent = new Intent(context, BLeService.class);
					// Stops the Bluetooth service before the other screens are told to close.
					stopService(serviceIintent);
					
					Intent boardcastIntent = new Intent(Constants.ACTION_FINISH_ACTIVITY);
					// Every activity registered for this action finishes, including this one
					// through its own receiver; finish() is also called directly below.
					sendBroadcast(boardcastIntent);
					
					Intent intent = new Intent();
					// LoginActivity is started before this screen finishes, so the user lands on
					// the login screen after logout.
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.common_cancel), null);

			AlertDialog alert = builder.create();
			alert.show();
		}
	};
}
