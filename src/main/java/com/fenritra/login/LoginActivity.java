/*
 * Lets the user scan for BLE devices, pick one to connect to and unlock it before opening
 * MainActivity, or go straight to MainActivity through the try button. Scanning and connecting are
 * handed to BLeService through intents carrying a "serviceMark" extra. Results come back as
 * broadcasts, which the receiver turns into list refreshes, scan-state changes or device replies.
 * Replies are parsed in analysisData, which stores the device id, writes the clock and records
 * firmware data. Depending on the version, it then either queries the passcode and opens the
 * passcode dialog, or enters MainActivity directly. Scan progress is kept as string tags on the
 * search button and progress bar, and a one-shot 10 s timer reports connect attempts that stall.
 */
package com.fenritra.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.ble.BLeService;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity
{
	/**
	 * Passed to Util.sLog as its last argument alongside the "d" level.
	 */
	public static final boolean D = true;
	public static final String tag = "login";
	/**
	 * One-shot connect timeout; both objects are recreated per attempt because a cancelled Timer
	 * cannot schedule again and a TimerTask can be scheduled only once.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	private Context context;

	/**
	 * Inflated once in findViewsById and used as the content of passcodeDlg; the passcode widgets
	 * are looked up inside it, not in the activity layout.
	 */
	private View dialogMainView; //密码窗口整体布局

	private ListView login_device_listview; //扫描到的设备列表
	private ImageView login_search_device_img; //搜索设备按钮
	ProgressBar login_searching_bar; //搜索设备时的进度条
	private TextView login_text_smartvape; //中间smartvape
	private TextView login_try_btn; //试用
	
	private EditText login_password_text; //输入密码
	private TextView login_password_text_hint; //输入密码提示
	private TextView login_tomain_btn; //进入按钮
	private TextView login_cancel; //取消按钮
	private TextView login_device_name_text;//设备名称
	
	private Dialog passcodeDlg; //密码窗口
	private ProgressDialog mProgressDialog;// 提示框
	private LoginListAdapter adapter;
	/**
	 * Device id built from the 0x87 reply; saved to preferences and used as a fallback display
	 * name.
	 */
	private String userid;
	/**
	 * Name of the chosen device taken from BLeService.deviceMap, shown in the passcode dialog;
	 * toMainActivity may replace it with userid.
	 */
	private String userName;
	private Intent serviceIntent;
	/**
	 * Passcode reported by the device in its 0x8f reply, compared with the user's input in
	 * checkPassword; cleared when searching again.
	 */
	private String password="";

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_login);		
		// Order matters: initData needs dialogMainView and the views found here, and setListener
		// needs the passcodeDlg created in initData.
		findViewsById();
		initData();
		setListener();
		registerBoardcast();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate; stopping the timer keeps a pending timeout
		// from posting to the handler after the activity is gone.
		unregisterReceiver(receiver);
		stopTimer();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void findViewsById() { 
		login_search_device_img = (ImageView) findViewById(R.id.login_search_device_img);
		login_searching_bar = (ProgressBar)findViewById(R.id.login_search_bar);
		login_text_smartvape = (TextView)findViewById(R.id.login_text_smartvape);
		login_try_btn = (TextView)findViewById(R.id.login_try_btn); 
		login_device_listview = (ListView)findViewById(R.id.login_device_listview);


		//密码输入的整体布局
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because it becomes the content of a separate Dialog rather than
		// part of this layout.
		dialogMainView = factory.inflate(R.layout.login_passcode, null);
		login_device_name_text = (TextView) dialogMainView.findViewById(R.id.login_device_name_text);
		login_password_text = (EditText) dialogMainView.findViewById(R.id.login_password_text);
		login_password_text_hint = (TextView) dialogMainView.findViewById(R.id.login_password_text_hint);
		login_tomain_btn = (TextView) dialogMainView.findViewById(R.id.login_tomain_btn);
		login_cancel = (TextView) dialogMainView.findViewById(R.id.passcode_cancel);		
		initTextStyle();
	}

	void initTextStyle() {
		FontUtil fontUtil = FontUtil.instance(getApplicationContext());
		Typeface normTypeface = fontUtil.getNormalTypeface();

		login_text_smartvape.setTypeface(normTypeface);
		login_tomain_btn.setTypeface(normTypeface);
		login_cancel.setTypeface(normTypeface);
		login_password_text_hint.setTypeface(normTypeface);
		login_password_text.setTypeface(normTypeface);
		login_device_name_text.setTypeface(normTypeface);
		login_try_btn.setTypeface(normTypeface);
	}

	private void initData() {
		context = this;
		passcodeDlg = new Dialog(context, R.style.customDialogFloating);
		passcodeDlg.setContentView(dialogMainView);
		// Touching outside dismisses the dialog, which fires the dismiss listener set in
		// setListener and disables the enter button again.
		passcodeDlg.setCanceledOnTouchOutside(true);
		mProgressDialog = new ProgressDialog(this);
		serviceIntent = new Intent(context, BLeService.class);
		// The search button's tag acts as a flag: "connect_able" allows a scan to start, and
		// "connect_disable" blocks repeated taps until ACTION_GATT_STOP_LE_SCAN sets it back.
		login_search_device_img.setTag("connect_able");
		login_searching_bar.setIndeterminate(false);
	}

	private void setListener() {		
		login_search_device_img.setOnClickListener(searchDeviceListener);
		login_try_btn.setOnClickListener(tryClickListener);

		login_tomain_btn.setOnClickListener(btnListener);
		login_cancel.setOnClickListener(btnListener);		
		// The enter button starts disabled and red; any edit to the passcode field enables it,
		// including one that empties the field, so checkPassword still tests for empty input.
		login_tomain_btn.setClickable(false);
		login_tomain_btn.setEnabled(false);
		login_tomain_btn.setTextColor(getResources().getColor(R.color.default_red));
		login_password_text.addTextChangedListener(new TextWatcher() { 
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				login_tomain_btn.setEnabled(true);
				login_tomain_btn.setClickable(true);
				login_tomain_btn.setTextColor(context.getResources().getColor(R.color.default_white));  
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Restores the disabled state each time the dialog closes, so a reopened dialog needs a
		// new edit before the button responds.
		passcodeDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				login_tomain_btn.setClickable(false);
				login_tomain_btn.setEnabled(false);
				login_tomain_btn.setTextColor(context.getResources().getColor(R.color.default_red));  				

			}
		});

	}

	private View.OnClickListener tryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens MainActivity without scanning, connecting or writing any login preferences.
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			startActivity(intent);		
			finish();

		}
	};
	private View.OnClickListener searchDeviceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The static device collections in BLeService feed the list adapter, so they are
			// cleared before a new scan, and any existing connection is closed.
			BLeService.deviceMap.clear();
			BLeService.deviceList.clear();
			BluetoothLeServer.getInstance(getApplicationContext()).close();
			// If Bluetooth is off, it is switched on and a progress dialog shown; the scan is then
			// started by the ACTION_GATT_STATE_ON branch of the receiver, which still finds the
			// tag "connect_able".
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				BluetoothAdapter.getDefaultAdapter().enable(); 

				mProgressDialog.setMessage(getString(R.string.show_message_26));
				mProgressDialog.show();
			} else {
				if("connect_able".equals(login_search_device_img.getTag())){
					login_search_device_img.setTag("connect_disable");
					login_searching_bar.setTag("start");
					login_searching_bar.setIndeterminate(true);					
					// No scan is requested when the connection is already in the writable state.
					if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE!=BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
					serviceIntent.putExtra("serviceMark", "search");
					startService(serviceIntent);
					}

				}
			}
		}
	};

	/**
	 * Replaces searchDeviceListener once the first scan ends; it acts only while the bar's tag is
	 * "finished", so taps during a scan are ignored.
	 */
	private View.OnClickListener searchAgainListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(login_searching_bar.getTag().equals("finished")){
				stopTimer();
				// Clears the previous device's id, name and passcode so none of them carries over
				// to the next connection.
				userid="";
				userName="";
				password="";
				BLeService.deviceMap.clear();
				BLeService.deviceList.clear();
				BluetoothLeServer.getInstance(getApplicationContext()).close();
				login_searching_bar.setTag("start");
				// With the tag just set to "start", this builds a fresh adapter over the emptied
				// list, clearing the visible entries and moving the tag to "searching".
				showDeviceList();
				if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
					BluetoothAdapter.getDefaultAdapter().enable(); 
					mProgressDialog.setMessage(getString(R.string.show_message_26));
					mProgressDialog.show();
				}else{
					login_searching_bar.setIndeterminate(true);
					if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE!=BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
					serviceIntent.putExtra("serviceMark", "search");
					startService(serviceIntent);
					}
					
				}

			}
		}
	};

	private void registerBoardcast() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_GATT_DEVICE_SEARCHED);
		intentFilter.addAction(Constants.ACTION_GATT_STOP_LE_SCAN);
		intentFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(Constants.ACTION_GATT_WHITE);
		intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(Constants.ACTION_GATT_STATE_ON);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops BLeService before the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(context, BLeService.class);
			stopService(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (Constants.ACTION_GATT_DEVICE_SEARCHED.equals(action)) {
				showDeviceList();
			} else if (Constants.ACTION_GATT_STOP_LE_SCAN.equals(action)) {
				// Scan ended: re-arms the search button, swaps in searchAgainListener, and marks
				// the bar "finished" so showDeviceList ignores later results.
				login_search_device_img.setTag("connect_able");
				login_search_device_img.setOnClickListener(searchAgainListener);
				login_searching_bar.setTag("finished");
				login_searching_bar.setIndeterminate(false);
				
			} else if (Constants.ACTION_GATT_DISCONNECTED.equals(action)) {
				// 断开连接时不做处理
			} else if (Constants.ACTION_GATT_WHITE.equals(action)) {
				// Written once the connection reports it is writable; device replies arrive as
				// ACTION_DATA_AVAILABLE broadcasts and are handled in analysisData.
				byte[] qeuryID = { (byte) 0x37 };
				BluetoothLeServer.getInstance(LoginActivity.this.getApplicationContext()).write(qeuryID);
			} else if (Constants.ACTION_DATA_AVAILABLE.equals(action)) {
				final byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
				analysisData(data);
			} else if (Constants.ACTION_GATT_STATE_ON.equals(action)) {//蓝牙开关被打开
				// Bluetooth was just switched on after a search tap; this completes that deferred
				// scan start, but only if no scan is already marked as running.
				mProgressDialog.dismiss();
				if("connect_able".equals(login_search_device_img.getTag())){
					login_search_device_img.setTag("connect_disable");
					login_searching_bar.setIndeterminate(true);
					login_searching_bar.setTag("start");	
					if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE!=BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
					serviceIntent.putExtra("serviceMark", "search");
					startService(serviceIntent);
					}
				}
			} 
		}
	};

	private boolean checkPassword() {
		// Both checks run independently, so empty input shows the empty-input message and, unless
		// the stored passcode is also empty, the mismatch message too; either failure returns
		// false.
		boolean checkResult = true;
		String inputPassword = login_password_text.getText().toString();
		if (StringUtils.isEmpty(inputPassword)) {
			Toast.makeText(this, R.string.show_message_2, Toast.LENGTH_SHORT).show();
			checkResult = false;
		}		
		if(!inputPassword.equals(password)){
			Toast.makeText(this, R.string.show_message_4, Toast.LENGTH_SHORT).show();
			checkResult = false;
		}
		return checkResult;
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {// 判断标志位
			case 10:
				PreferenceHelper.setParam(context,
						Constants.ESMOKING_USER_ID, userid);
				PreferenceHelper.setParam(context,
						Constants.ESMOKLING_BLUETOOTH_MAC,BluetoothLeServer.getInstance(LoginActivity.this.getApplicationContext()).geDeviceAddress());
				Intent intent = new Intent();
				intent.setClass(context, com.fenritra.esmoking.MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case 11:
				Toast.makeText(LoginActivity.this, R.string.show_message_3,
						Toast.LENGTH_SHORT).show();
				break;
			case 12:
				Toast.makeText(LoginActivity.this, R.string.show_message_4,
						Toast.LENGTH_SHORT).show();
				break;
			case 101:
				Toast.makeText(LoginActivity.this, R.string.show_message_13, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler updateConnectStatusHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.resetConnectState();
			if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE!=BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
				Toast.makeText(LoginActivity.this, R.string.show_message_36,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void toMainActivity() {
		// Clears any saved access value and stores this device's id, MAC, name and passcode, with
		// ESMOKING_DEVICE_SET_TIME_NUM set to 1, before handing over to MainActivity and closing
		// this screen.
		PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_ACCESS);
		PreferenceHelper.setParam(context,Constants.ESMOKING_USER_ID, userid);
		PreferenceHelper.setParam(context, Constants.ESMOKLING_BLUETOOTH_MAC,BluetoothLeServer.getInstance(getApplicationContext()).geDeviceAddress());
		PreferenceHelper.setIntParam(context, Constants.ESMOKING_DEVICE_SET_TIME_NUM, 1);
		// Names that are empty, exactly "IEC", or longer and starting with "IEC" are replaced by
		// the device id. For example, "IEC123" is caught by the second test; "IEC" itself needs
		// the first, because the second requires a length above 3.
		if(StringUtils.isEmpty(userName)||"IEC".equals(userName)){
			userName=userid;
		}
		if(userName.length()>3&&"IEC".equals(userName.substring(0, 3))){
			userName=userid;
		}
		PreferenceHelper.setParam(context, Constants.ESMOKING_USER_NAME, userName);
		// An empty passcode, as for a device with none set, leaves any stored one unchanged.
		if (StringUtils.isNotEmpty(password)) {
			PreferenceHelper.setParam(context,Constants.ESMOKING_USER_PASSWORD,password);
		}
		PreferenceHelper.setParam(context, Constants.ESMOKING_MARK_USER_ID, userid);
		PreferenceHelper.setParam(context, Constants.ESMOKING_MARK_BLUETOOTH_MAC, BluetoothLeServer.getInstance(getApplicationContext()).geDeviceAddress());
		Intent intent = new Intent();
		intent.setClass(context, com.fenritra.esmoking.MainActivity.class);
		startActivity(intent);
		finish();
	}

	View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) { 
			// Shared by the enter and cancel buttons of the passcode dialog, told apart by view
			// id.
			switch (v.getId()) {
			case R.id.login_tomain_btn:
				boolean result = checkPassword(); // 检验密码
				if (result) { // 合法
					passcodeDlg.dismiss();
					toMainActivity();

				}

				break;
			case R.id.passcode_cancel:
				passcodeDlg.dismiss();	
				// Cancelling returns the list to its idle state and lets items be clicked again;
				// this code does not close the connection.
				adapter.resetConnectState();
				login_device_listview.setClickable(true);
				break;
			}
		}
	};

	private void showDeviceList() {
		// Driven by the bar's tag: "start" builds a new adapter over BLeService.deviceList and
		// moves to "searching", "searching" only refreshes it, and "finished" ignores the
		// broadcast.
		if(login_searching_bar.getTag().equals("start")){
			Util.sLog(tag, "showDevices", "d", D);
			login_searching_bar.setTag("searching");
			adapter = new LoginListAdapter(context, BLeService.deviceList);
			login_device_listview.setAdapter(adapter);
			
		}else if(login_searching_bar.getTag().equals("searching")){
			adapter.notifyDataSetChanged();
		}
		
	}

	

	/**
	 * 解析设备返回的数据
	 * 
	 * */
	private void analysisData(byte[] bytes) {
		if (bytes != null && bytes.length > 0) { // 有数据
			byte typeByte = bytes[0];
			// Masking is needed because Java bytes are signed: 0x87 arrives as -121 and would not
			// match the case labels without it.
			int type = typeByte & 0xff;
			switch (type) {

			case 0x87:// chip id 返回
				if (bytes.length < 5) {
					break;
				}
				// Big-endian 32-bit value from bytes 1 to 4; bytes 00 00 01 02 give 258. A first
				// byte of 0x80 or above overflows into a negative int.
				int sign_id = (((bytes[1] & 0xff) * 256 * 256 * 256)
						+ ((bytes[2] & 0xff) * 256 * 256)
						+ ((bytes[3] & 0xff) * 256) + (bytes[4] & 0xff));
				userid = Util.getDeviceIdStr(sign_id);
				
				// The id reply triggers the clock write, so setDeviceTime runs once per id
				// received.
				setDeviceTime();

				break;
			case 0x84:// 清空
				Toast.makeText(LoginActivity.this, "清空数据成功", Toast.LENGTH_SHORT).show();
				break;
			case 0x81:// 固件版本号
				if (bytes.length < 4) {
					break;
				}
				// 24-bit big-endian version from bytes 1 to 3; bytes 00 00 14 give 20, exactly the
				// threshold checked below.
				int firmwareVersion = ((bytes[1] & 0xff) * 256 * 256)
						+ (bytes[2] & 0xff) * 256 + (bytes[3] & 0xff);
				PreferenceHelper.setIntParam(LoginActivity.this,
						Constants.ESMOKING_FIRMWARE_VERSION, firmwareVersion);
				String deviceType="";
				// 设备的类型
				if(bytes.length >= 9 && (bytes[4] & 0xff)!=0){
					deviceType=deviceType+(char)(bytes[4] & 0xff)+(char)(bytes[5] & 0xff)+(char)(bytes[6] & 0xff)
						+(char)(bytes[7] & 0xff)+(char)(bytes[8] & 0xff);
				}
				
				PreferenceHelper.setParam(context, Constants.ESMOKING_DEVICE_TYPE, deviceType);
				int versionFlag = 20;
				// Versions 20 and up are asked for their passcode, which returns as a 0x8f reply;
				// older firmware enters MainActivity directly.
				if (firmwareVersion >= versionFlag) { // 查密码
					byte[] qeuryPassword = { (byte) 0x3f };
					BluetoothLeServer.getInstance(getApplicationContext()).write(qeuryPassword);
				} else {
					mProgressDialog.dismiss();
					adapter.resetConnectState();
					toMainActivity();
				}
				break;

			case 0x8f:
				if (bytes.length < 2) {
					break;
				}
				mProgressDialog.dismiss();
				// 0xff in byte 1 means no passcode is set. Otherwise up to six characters are read
				// from bytes 1 to 6, stopping at the first 0xff; bytes 8f 31 32 33 ff give "123".
				if ((bytes[1] & 0xff) == 0xff) { // 没有设置过密码 直接进入
					toMainActivity();
				} else {
					password= "";
					for (int i = 1; i < 7 && i < bytes.length; i++) {
						int value = bytes[i] & 0xff;
						if (value != 0xff) {
							password = password + (char) value;
						}else{
							break;
						}
					}
					login_device_name_text.setText(userName);
					passcodeDlg.show();
				}
				break;
				

			}

		}

	}

	private void setDeviceTime() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Keeps only the last two digits of the four-digit year.
		year = Integer.valueOf(String.valueOf(year).substring(2, 4));
		int month = mCalendar.get(Calendar.MONTH)+1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		int second = mCalendar.get(Calendar.SECOND);
		// Frame is command 0x31 followed by second, minute, hour, day, month and year, one byte
		// each. Month is shifted from Calendar's zero-based value, so 14:05:09 on day 3 of July
		// goes out as 31 09 05 0E 03 07, then the year byte.
		byte[] time1Data = new byte[] { (byte) 0x31, (byte) second, (byte) minute,
				(byte) hour, (byte) day, (byte) month, (byte) year };
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(time1Data);
	}
	
	//listView item connect button click
	public void invokeByListConnect(String address){
		// Looks up the advertised name for the address, closes any previous connection and asks
		// BLeService to connect. List clicks stay blocked and the 10 s timeout is restarted until
		// the attempt resolves.
		userName=BLeService.deviceMap.get(address);
		BluetoothLeServer.getInstance(getApplicationContext()).close();
		serviceIntent.putExtra("serviceMark", "connect");
		serviceIntent.putExtra("address", address);
		startService(serviceIntent);
		adapter.stating();
		login_device_listview.setClickable(false);	
		stopTimer();
		startTimer();
	}
	
	/**
	 * Expects stopTimer to have run first, since scheduling on a cancelled Timer, or scheduling an
	 * already scheduled TimerTask, throws IllegalStateException.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					//This task can't run in UI thread,so use handler to solve this problem
					Message msg = updateConnectStatusHanlder
							.obtainMessage();
					updateConnectStatusHanlder.sendMessage(msg);
				}
			};
		}
		// Runs once, 10000 ms later; nothing reschedules it.
		if (mTimer != null && mTimerTask != null )
			mTimer.schedule(mTimerTask, 10000);
	}
	/**
	 * Cancelling and nulling both objects lets the next startTimer build new ones; does nothing
	 * when no timer exists.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

	}
}
