/*
 * Lets the user rename the connected device over BLE, then set its password, and finally offers to
 * log out. onCreate binds the views, fills the fields from stored preferences, wires the clicks
 * and registers the receiver for ACTION_DATA_AVAILABLE; onDestroy unregisters it. The confirm
 * click captures both inputs and writes a 16-byte name frame. Device replies arrive as broadcasts
 * and go to analysisData. A reply starting with 0x8b makes it write the 7-byte password frame, and
 * one starting with 0x8e saves the inputs and opens a logout dialog that clears stored data, stops
 * BLeService and opens LoginActivity.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.ble.BLeService;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.login.LoginActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.tallevia.esmoking.R;

public class DeviceSettingActivity extends Activity {
	
	private EditText device_name_text;
	private EditText device_psd_text;
	private Context context;
	
	private RelativeLayout top_confirm_btn;
	private ImageView top_back_img;
	
	/**
	 * Set only by the confirm click and read later in analysisData when a reply arrives, so any
	 * reply is paired with whatever was typed at the most recent confirm.
	 */
	private String inputDeviceName;
	private String inputDevicePassword;
	
	/**
	 * Read from preferences once at start and used only to prefill the two fields.
	 */
	private String  oldDeviceName;
	private String  oldDevicePassword;
	
	TextView device_name_show_text;
	TextView device_psd_show_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		findViewsById();
		initData();
		setListener();
		// Registered here and unregistered in onDestroy, so replies are handled for the whole life
		// of the activity, not only while it is in the foreground.
		registerBoardcast();
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void findViewsById(){
		top_back_img = (ImageView)findViewById(R.id.top_back_img);
		top_confirm_btn = (RelativeLayout)findViewById(R.id.top_confirm_btn);
		device_name_text = (EditText) findViewById(R.id.device_name_text);
		device_psd_text = (EditText) findViewById(R.id.device_psd_text);
	    device_name_show_text = (TextView) findViewById(R.id.device_name_show_text);
		device_psd_show_text = (TextView) findViewById(R.id.device_psd_show_text);
		// Must run after the lookups above, because it sets typefaces on the views just found.
		initTextStyle();
	}
	void initTextStyle() {
		Typeface norm = FontUtil.instance(getApplicationContext()).getNormalTypeface();
		Typeface bold = FontUtil.instance(getApplicationContext()).getBoldTypeface();
		device_name_text.setTypeface(bold);
		device_psd_text.setTypeface(bold);
		device_name_show_text.setTypeface(norm);
		device_psd_show_text.setTypeface(norm);
	}
	
	private void initData(){
		context = this;
		
		// Uses the same key that analysisData writes after a 0x8e reply, so the field shows the
		// last name that was saved.
		oldDeviceName = PreferenceHelper.get(context, Constants.ESMOKING_USER_NAME);
		if(StringUtils.isNotEmpty(oldDeviceName)){
			device_name_text.setText(oldDeviceName);
		}

		oldDevicePassword = PreferenceHelper.get(context, Constants.ESMOKING_USER_PASSWORD);
		if(StringUtils.isNotEmpty(oldDevicePassword)){
			device_psd_text.setText(oldDevicePassword);
		}
	}
	
	private void setListener(){
		top_back_img.setOnClickListener(backListener);
		top_confirm_btn.setOnClickListener(confirmListener);
		
	}
	
	private void registerBoardcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		registerReceiver(receiver, intentFilter);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			final String action = intent.getAction();

			if (Constants.ACTION_DATA_AVAILABLE.equals(action)) {
				// If EXTRA_DATA is missing, getByteArrayExtra returns null, and analysisData
				// ignores null.
				byte[] btRec = intent.getByteArrayExtra(Constants.EXTRA_DATA);
				analysisData(btRec);
			}
		}
	};

	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			inputDeviceName = device_name_text.getText().toString();
			inputDevicePassword = device_psd_text.getText().toString();
			
			// Writes are attempted only once writes are enabled. Any other state shows a message
			// and sends nothing.
			if (BluetoothLeServer.STATE_BLE_ENABLE_WRITE != BluetoothLeServer
					.getInstance(context.getApplicationContext()).getConnectionState()) {
                Toast.makeText(context, R.string.show_message_27,
                        Toast.LENGTH_SHORT).show();
           
			} else {
				// Only the name is checked; an empty password passes here and gives a password
				// frame filled with 0xff.
				if(StringUtils.isEmpty(inputDeviceName)){
					Toast.makeText(context, R.string.show_message_38,
							 Toast.LENGTH_SHORT).show();
					return;
				} 			  
				
				// name command: 0x3b followed by 15 name bytes, padded with 0xff
				byte btData[] = new byte[16];
				btData[0] = (byte) 0x3b;

				// Each char is cast to byte, keeping only its low 8 bits, and characters past the
				// 15th are dropped; for example "ab" gives 0x3b, 0x61, 0x62, then thirteen 0xff.
				for (int i = 0; i < 15; i++) {
					if (i < inputDeviceName.length()) {
						btData[i + 1] = (byte) inputDeviceName.charAt(i);
					} else {
						btData[i + 1] = (byte) 0xff;
					}
				}
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(btData);	
			}
		}
	};

	private void analysisData(byte[] btData){
		// Null or empty frames are ignored and only the first byte is checked.
		if (btData != null && btData.length > 0 ) {
			byte head = btData[0];
			// Masking with 0xff turns the signed byte into 0..255; without it the byte 0x8e reads
			// as -114 and would never match.
			if((head&0xff)== 0x8e){
				//save device name
				PreferenceHelper.setParam(context, Constants.ESMOKING_USER_NAME, inputDeviceName);
				// The password is saved only when non-empty, so an empty field keeps the password
				// stored before.
				if(StringUtils.isNotEmpty(inputDevicePassword)){
					PreferenceHelper.setParam(context, Constants.ESMOKING_USER_PASSWORD, inputDevicePassword);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.show_message_39));
				builder.setPositiveButton(
						getResources().getString(R.string.common_yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Clears the stored user, the device MAC and all saved VRP and
								// voltage/resistance/power values, so the next login starts with
								// none of them.
								PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_ID);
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

								// Stops the BLE service before leaving, and the
								// ACTION_FINISH_ACTIVITY broadcast lets any receiver registered
								// for it close its activity before LoginActivity opens.
								Intent serviceIintent=new Intent(context,BLeService.class);
								stopService(serviceIintent);

							
				    			Intent boardcastIntent = new Intent(Constants.ACTION_FINISH_ACTIVITY);
				    			sendBroadcast(boardcastIntent);
								
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
				    
				    			finish();
							}
						});
				// A null listener means "no" only closes the dialog; the name and password saved
				// above stay stored.
				builder.setNegativeButton(getResources().getString(R.string.common_no),
						null);
				AlertDialog alert = builder.create();
				alert.show();
				
			}else if((head&0xff)== 0x8b){
				// password command: 0x3e followed by 6 password bytes, padded with 0xff
				byte passwordData[] = new byte[7];
				passwordData[0] = (byte) 0x3e;

				// For example "1234" gives 0x3e, '1', '2', '3', '4', 0xff, 0xff; characters past
				// the sixth are dropped.
				for (int i = 0; i < 6; i++) {
					if (i < inputDevicePassword.length()) {
						passwordData[i + 1] = (byte) inputDevicePassword.charAt(i);
					} else {
						passwordData[i + 1] = (byte) 0xff;
					}
				}
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(passwordData);	
			}
		
		}
	}
	
	
}
