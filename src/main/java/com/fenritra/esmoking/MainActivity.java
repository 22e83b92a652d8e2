/*
 * Runs the app's main screen for a Bluetooth LE smoking device: it shows battery, voltage,
 * resistance, power, smoke level and today's puff plan, and exchanges short byte commands with the
 * device. onCreate binds views, opens the database, creates the loaders with this activity's
 * handler, adds a floating text window and registers a broadcast receiver. Commands are written
 * through the BluetoothLeServer singleton, each frame starting with an opcode byte. Replies arrive
 * as ACTION_DATA_AVAILABLE broadcasts into analysisData, which dispatches on the first byte,
 * updates views and PreferenceHelper and hands records to the loaders. Loader results come back as
 * handler message codes, and the connection state is mirrored in the status image's tag, which
 * listeners check before writing.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeDataLoader;
import com.fenritra.asyn.AsynSmokeUserInfoLoader;
import com.fenritra.asyn.AsynSmokeUserLoader;
import com.fenritra.asyn.AsynSmokeVrpLoader;
import com.fenritra.asyn.LoaderDeviceDataThread;
import com.fenritra.bean.DayData;
import com.fenritra.bean.DayDataHelper;
import com.fenritra.bean.VrpInfo;
import com.fenritra.ble.BLeService;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.db.DataHelper;
import com.fenritra.ui.RoundProgressBar;
import com.fenritra.until.Constants;
import com.fenritra.until.Dat;
import com.fenritra.until.DateUtil;
import com.fenritra.until.FontUtil;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The static fields expose the live instance, the open DataHelper and shared day data; all of them
 * are assigned in initData, so they hold nothing useful until an instance has been created.
 */
public class MainActivity extends Activity{
	/**
	 * 全局方法
	 */
	public static MainActivity myMainActivity = null;
	/**
	 * Gates the debug log in the fling callback.
	 */
	private static final boolean D = true;
	/**
	 * Opened in initData and closed in onDestroy.
	 */
	public static DataHelper  myDataSource;//数据库数据操作类
	/**
	 * Created empty in initData; this class never adds entries to it itself.
	 */
	public static List<DayData> DeviceDataList;//本地设备存储的七天数据
	/**
	 * Created empty in initData; this class never fills it itself.
	 */
	public static Map<String,Integer> actualDateMap;//设备保存的日期装换为20140101的格式(设备保存传输团队格式为140101)
	/**
	 * Overwritten in judgeActualReachPlan with each DayData the handler receives as code 10,
	 * before any plan check.
	 */
	public  static int todayActualNum = 0;//今天shi际吸烟量
	
	private static final String TAG = "MainFragment";
	private Context context;//上下文
	private Timer mTimer;//定时
	private TimerTask mTimerTask;
	/**
	 * Starts at -2001 so that the first back press is always more than 2000 ms after it and only
	 * shows the exit hint.
	 */
	private long firstBackTime = -2001;//返回键位标志
	/**
	 * Set once the low-battery dialog has appeared, so later low readings only update the display;
	 * it is never reset while this instance lives.
	 */
	private boolean alreadyNotifyLowPower = false;//低电量是否已提醒
	/**
	 * Set once the plan-reached dialog has appeared; never reset, so the dialog shows at most once
	 * per activity instance.
	 */
	private boolean hasReachPlanAlert = false;//是否已提醒达到计划值
	/**
	 * solveVrpByte shows the floating voltage only while this is true and clears it, so each time
	 * it is set gives one display.
	 */
	private boolean isShowTextview = false;//记录是否显示悬浮电压
	/**
	 * 页面控件变量
	 */
	private LinearLayout main_bg_layout;//主界面背景
	private ImageView main_voltage_img;
	private ImageView main_resistance_img;
	private ImageView main_power_img;
	private ImageView main_bluetooth_status_img;
	private ImageView main_bluetooth_loading;
	private TextView main_bluetooth_divece_id;
	
	private ImageView main_plan_lock_img;//计划锁定解锁切换显示图片
	private ImageView main_smoke_red_img;//吸烟绿色摇把变为红色
	
	private TextView main_battery_percent_text;
	private ImageView main_battery_img;	
	RoundProgressBar simcig_progress_bar;
	private SeekBar main_smog_quantity_bar;
	private TextView main_voltage_value_text;
	private TextView main_resistance_value_text;
	private TextView main_power_value_text;
	TextView main_bluetooth_divece_id2;
	/**
	 * Lives in its own window added through WindowManager, not in the activity layout; it is added
	 * in initShowTextview and removed in onDestroy.
	 */
	private TextView main_show_textview;//摇动烟雾量电压显示
	
	/**
	 * Created in setListener and fed every background touch by TouhListener.
	 */
	GestureDetector detector;
	private RelativeLayout main_menu_btn;
	private TextView main_surplus_puff;
	private AnimationDrawable bluetoothConnectingAnim;
	private AsynSmokeDataLoader asynSmokeDataLoader;
	private AsynSmokeUserLoader asynSmokingUserLoader;
	private AsynSmokeUserInfoLoader asynSmokeUserInfoLoader;
	private AsynSmokeVrpLoader asynSmokeVrpLoader;
	/**
	 * Main-thread handler and runnable that hide the floating voltage text one second after it is
	 * shown.
	 */
	private Handler showTextviewHandler;
	private ShowTextviewThread showTextviewThread;
	/**
	 * 获取设备保存的剩余吸烟口数
	 */
	TextView main_surplus_puff_text;
	/**
	 * 0 while puffs remain under a positive plan, 1 when the plan is exactly reached and locked, 2
	 * when over plan, with no positive plan, or after a 0x89 unlock reply.
	 */
	int smokeLockStatus;
	View main_puffs_left_container;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"1onCreate");
		setContentView(R.layout.activity_main);
		// Order matters: views must exist before initData fills them, and the loaders and handler
		// used by the receiver's callbacks are created in initData before the receiver is
		// registered.
		findViewsById();	
		initData();
		registerBoardcast();
		setListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "8onDestroy"+context);
		// Undoes onCreate: the receiver from registerBoardcast, the floating window from
		// initShowTextview and the database opened in initData; each removal relies on its
		// matching setup having run.
		unregisterReceiver(receiver);
		WindowManager windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(main_show_textview);
		myDataSource.close();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Re-reads the stored user name on every start, so a name saved in preferences while the
        // screen was hidden is shown on return.
        main_bluetooth_divece_id.setText(PreferenceHelper.get(context, Constants.ESMOKING_USER_NAME));		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG,"4onResume"+context);
		// Re-reads the connection state, which may have changed while the activity was not in the
		// foreground.
		setBluetoothState();
		asynSmokeDataLoader.getTodayDataFromDB();//获取今天电子烟吸烟数据，用于对比是否达到设置的值
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// 退出程序		
		long temp = System.currentTimeMillis();
		// Two presses within 2000 ms exit: the first records its time and shows a hint, and a
		// second press inside the window stops BLeService before the default back handling. For
		// example, presses 1500 ms apart exit, while presses 2500 ms apart show the hint twice.
		if (temp - firstBackTime > 2000) {
			firstBackTime = temp;
			Toast.makeText(this, getResources().getString(R.string.show_message_12),Toast.LENGTH_SHORT).show();
		} else {
			// 点两下回退按钮，才立即退出
			// 关闭后台服务，然后关闭Act
			Intent intent = new Intent(MainActivity.this,BLeService.class);
			stopService(intent);
			super.onBackPressed();
		}
	}
	
	private void findViewsById(){
		main_bg_layout = (LinearLayout) findViewById(R.id.main_bg_layout);
		main_voltage_img = (ImageView) findViewById(R.id.main_voltage_img);
		main_resistance_img = (ImageView) findViewById(R.id.main_resistance_img);
		main_power_img = (ImageView) findViewById(R.id.main_power_img);
		main_bluetooth_status_img = (ImageView) findViewById(R.id.main_bluetooth_status_img);
		main_bluetooth_loading = (ImageView) findViewById(R.id.main_bluetooth_loading);
		main_bluetooth_divece_id = (TextView) findViewById(R.id.main_bluetooth_divece_id);
		main_bluetooth_divece_id2 = (TextView) findViewById(R.id.main_bluetooth_divece_id2);
		main_surplus_puff = (TextView) findViewById(R.id.main_surplus_puff);
		main_plan_lock_img = (ImageView) findViewById(R.id.main_plan_lock_img);
		main_smoke_red_img = (ImageView) findViewById(R.id.main_smoke_red_img);
		main_battery_percent_text = (TextView) findViewById(R.id.main_battery_percent_text);
		main_battery_img = (ImageView) findViewById(R.id.main_battery_img);
		simcig_progress_bar = (RoundProgressBar) findViewById(R.id.simcig_progress_bar);
		main_voltage_value_text = (TextView) findViewById(R.id.main_voltage_value_text);
		main_resistance_value_text = (TextView) findViewById(R.id.main_resistance_value_text);
		main_power_value_text = (TextView) findViewById(R.id.main_power_value_text);
		main_menu_btn = (RelativeLayout) findViewById(R.id.main_menu_container);
		main_surplus_puff_text=(TextView) findViewById(R.id.main_puffs_left_text);
		main_puffs_left_container=findViewById(R.id.main_puffs_left_container2);//剩余吸烟口数容器
		// Called last because it sets fonts on views found above.
		initTextStyle();
	}
	void initTextStyle(){
		// One shared font is applied to every numeric and name label.
		Typeface normTypeface = FontUtil.instance(getApplicationContext()).getNormalTypeface();
		main_battery_percent_text.setTypeface(normTypeface);
		main_voltage_value_text.setTypeface(normTypeface);
		main_power_value_text.setTypeface(normTypeface);
		main_resistance_value_text.setTypeface(normTypeface);
		main_bluetooth_divece_id.setTypeface(normTypeface);
		main_surplus_puff.setTypeface(normTypeface);
		main_surplus_puff_text.setTypeface(normTypeface);
		main_bluetooth_divece_id2.setTypeface(normTypeface);
	}
	private void initData() {
		// context and the static instance are set first because every PreferenceHelper call below
		// uses context.
		context = this;
		myMainActivity = this;
		showTextviewHandler=new Handler();
		showTextviewThread=new ShowTextviewThread();
		// 初始化数据
		String todayStr = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);
		// Today's date is stored only when no value exists yet, so a day stored earlier is kept.
		if (todayStr.isEmpty()) {
			PreferenceHelper.setParam(context, Constants.ESMOKING_TODAY, Util.getToday());
		}
		// Opened here and left open until onDestroy.
		myDataSource = new DataHelper(this);	
		myDataSource.open();
		actualDateMap=new HashMap<String, Integer>();
		DeviceDataList=new ArrayList<DayData>();
		
		// All four loaders get this activity's handler, so their results are dispatched by its
		// message codes.
		asynSmokeDataLoader=new AsynSmokeDataLoader(context, handler);
		asynSmokingUserLoader=new AsynSmokeUserLoader(context, handler);
		asynSmokeUserInfoLoader= new AsynSmokeUserInfoLoader(context, handler);
		asynSmokeVrpLoader=new AsynSmokeVrpLoader(context, handler);
		
		// The bar uses a 0–100 scale, and the same number is sent raw as the second byte of every
		// 0x32 frame.
		simcig_progress_bar.setMax(100);
		initShowTextview();//初始化TextView
		// showInitValue must run before afterConnectBluetoothDevice, because setDeviceSmogQuantity
		// sends the bar's current progress, which showInitValue has just restored from
		// preferences, with 50 when nothing is stored.
		showInitValue();
		afterConnectBluetoothDevice();//连接蓝牙设备之后进行的相关操作
		//同步服务器数据
		if(Util.isAvailableNetwork(context)){//有网时
			String userid = PreferenceHelper.get(context,Constants.ESMOKING_USER_ID);
			asynSmokingUserLoader.userNoAuthLogin(userid);//如果本地有用户就登录
			asynSmokeDataLoader.checkServerData();//同步服务器数据
			asynSmokeVrpLoader.getServerVrpData();
			//服务器端生或错误的情况，将本地数据备份到服务器
			if(PreferenceHelper.getInt(context, Constants.ESMOKING_USERINFO_UPLOAD_MARK)==1){
				asynSmokeUserInfoLoader.updateUserInfo();
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_USERINFO_UPLOAD_MARK, 0);
			}
		}
	}
	
	private void showInitValue(){
		// Restores the values last saved by analysisData and solveVrpByte so the screen is filled
		// before any device reply.
		String batteryCapacity = PreferenceHelper.get(context, Constants.ESMOKING_BATTERY_CAPACITY);
		if(StringUtils.isEmpty(batteryCapacity)){
			main_battery_percent_text.setText("0%");
		}else{
			main_battery_percent_text.setText(batteryCapacity+"%");
			// The stored battery string is a percentage written by the 0x83 reply; for example
			// "60" shows 60% and picks image index 3.
			setMainBatteryImgBg(Integer.valueOf(batteryCapacity));
		}	
		
		String smogQuantity = PreferenceHelper.get(context, Constants.ESMOKING_SMOG_QUANTITY);
		if(StringUtils.isEmpty(smogQuantity)){
			// 50 is the default smoke level when none has been stored.
			simcig_progress_bar.setProgress(50);
		}else{
			simcig_progress_bar.setProgress(Integer.valueOf(smogQuantity));
		}
		
		String voltageValue = PreferenceHelper.get(context, Constants.ESMOKING_VOLTAGE_VALUE);
		if(StringUtils.isEmpty(voltageValue)){
			voltageValue = "0.0";
		}
		main_voltage_value_text.setText(voltageValue+"V");
		
		String resistanceValue = PreferenceHelper.get(context, Constants.ESMOKING_RESISTANCE_VALUE);
		if(StringUtils.isEmpty(resistanceValue)){
			resistanceValue = "0.0";
		}
		main_resistance_value_text.setText(resistanceValue+"\u03a9");
		
		String powerValue = PreferenceHelper.get(context, Constants.ESMOKING_POWER_VALUE);
		if(StringUtils.isEmpty(powerValue)){
			powerValue = "0.0";
		}
		main_power_value_text.setText(powerValue+"W");
	}
	
	private void setListener(){
		simcig_progress_bar.setRotation(-90);
		detector = new GestureDetector(context, new GestureListener());
		// Background touches go to the GestureDetector, whose listener handles the fling that
		// opens the menu.
		main_bg_layout.setOnTouchListener(new TouhListener());
		main_voltage_img.setOnClickListener(vrpClickListener);
		main_resistance_img.setOnClickListener(vrpClickListener);
		main_power_img.setOnClickListener(vrpClickListener);
		main_battery_img.setOnClickListener(batteryCapacityImgClickListener);
		main_bluetooth_status_img.setOnClickListener(disconnectStatusImgListener);
		simcig_progress_bar.setChangeListener(smogQuantityBarChangeListener);
		main_menu_btn.setOnClickListener(menuClickListener);	
		main_bluetooth_divece_id.setOnClickListener(deviceSetListener);
		main_bluetooth_divece_id2.setOnClickListener(deviceSetListener);
		main_plan_lock_img.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// The click is routed through unlockHandler with what=1, the only code that
				// handler acts on.
				unlockHandler.sendEmptyMessage(1);	
			}
		});
	}
	private void registerBoardcast() {
		// The receiver only distinguishes these four actions.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(Constants.ACTION_GATT_WHITE);
		intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(Constants.ACTION_FINISH_ACTIVITY);
		this.registerReceiver(receiver, intentFilter);
	}
	
	private void setBluetoothState(){
		// Connecting and connected without writes both count as connecting; only writes enabled
		// counts as connected, here and in the handler below. The status tag set here is
		// what the listeners test for "connected" before writing to the device.
		if(BluetoothLeServer.STATE_BLE_DISCONNECTED == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//未连接
			// The animation exists only after the status image has been tapped, hence the null
			// check; in the connecting branch below it keeps running.
			if(bluetoothConnectingAnim!=null){
				bluetoothConnectingAnim.stop();
				main_bluetooth_loading.setVisibility(View.INVISIBLE);
			}
			main_bluetooth_status_img.setTag("disconnect");
			main_bluetooth_divece_id.setTextColor(context.getResources().getColor(R.color.chart_gray));
			main_bluetooth_divece_id2.setVisibility(View.GONE);
		}else if(BluetoothLeServer.STATE_BLE_CONNECTING == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()
				|| BluetoothLeServer.STATE_BLE_CONNECTED == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//正在连接
			main_bluetooth_status_img.setTag("disconnect");
			main_bluetooth_divece_id.setTextColor(context.getResources().getColor(R.color.chart_gray));
			main_bluetooth_divece_id2.setVisibility(View.GONE);
		}else if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//已连接
			if(bluetoothConnectingAnim!=null){
				bluetoothConnectingAnim.stop();
				main_bluetooth_loading.setVisibility(View.INVISIBLE);
			}
			main_bluetooth_status_img.setTag("connected");			
			// The text currently in the first label is copied to the second label before the first
			// is overwritten with the stored user name.
			main_bluetooth_divece_id2.setText(main_bluetooth_divece_id.getText());//默认名字和现在名字不一样，同一时间只显示一个就行了
			main_bluetooth_divece_id2.setVisibility(View.VISIBLE);
			main_bluetooth_divece_id.setText(PreferenceHelper.get(context, Constants.ESMOKING_USER_NAME));
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10://吸烟数据加载完成后，判断是否达到计划值
				Log.i("zhangbo", "hander=====10");
				DayData todayData=(DayData) msg.obj;
				Log.i("zhangbo", "hander=====10_actualData:"+todayData.getNum_actual());
				judgeActualReachPlan(todayData);
			break;
			case 11://获取本地今天电子烟数据，用来进行对比该值是否小于设定值，小于则解锁，反之锁定
				asynSmokeDataLoader.getTodayDataFromDB();
			break;
			case 20://获取到七天计划。用来刷新锁定或者界面值
				@SuppressWarnings("unchecked")
				List<DayData> list = (List<DayData>) msg.obj;
				// An empty plan list, or a first entry of -1, means there is no usable local plan,
				// so the device is asked for its own with 0x3a; otherwise the local plan is sent
				// to the device.
				if(list.size()==0||list.get(0).getNum_plan()==-1){
					getPlanDataFromDevice();
				}else{
					solvePlanData(list);//获取七天计划发送给设备
				}
			break;
			case 30:
				asynSmokeDataLoader.getTodayDataFromDB();
			break;
			}
		}
		
	};

	/**
	 * 判断实际吸烟量和计划值大小及锁定状态
	 * @param todayData
	 */
	private void judgeActualReachPlan(DayData todayData) {
		todayActualNum=todayData.getNum_actual();
		// A plan of 0 or less counts as no plan: status 2 and the remaining-puffs area is hidden.
		if(todayData.getNum_plan()>0){//每天大于0才进行操作
			// Exactly reaching the plan locks the display; the dialog appears only the first time,
			// while the lock state is reapplied on every call.
			if(todayData.getNum_plan()==todayData.getNum_actual()){//只提醒一次
				if(!hasReachPlanAlert){
					hasReachPlanAlert = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(getResources().getString(R.string.show_message_22));				
					builder.setNegativeButton(getResources().getString(R.string.show_message_16),null);
					AlertDialog alert = builder.create();
					alert.show();
				}				
				main_surplus_puff.setText("0");	
				smokeLockStatus=1;
				main_plan_lock_img.setVisibility(View.VISIBLE);
				main_plan_lock_img.setTag("lock");
				main_puffs_left_container.setVisibility(View.INVISIBLE);
			}else if(todayData.getNum_plan()<todayData.getNum_actual()){
				smokeLockStatus=2;
				main_plan_lock_img.setVisibility(View.GONE);	
				main_surplus_puff.setText("0");
				main_plan_lock_img.setTag("unlock");
				main_puffs_left_container.setVisibility(View.INVISIBLE);
			}else{
				smokeLockStatus=0;
				main_surplus_puff.setVisibility(View.VISIBLE);//显示剩余吸烟口数
				// A negative actual count is treated as 0: plan 20 with actual 7 leaves 13, and
				// plan 20 with actual -1 leaves 20.
				int actualNum = todayData.getNum_actual()<0?0:todayData.getNum_actual();
				int surplusPuff=todayData.getNum_plan()-actualNum;				
				main_surplus_puff.setText(String.valueOf(surplusPuff));
				main_plan_lock_img.setVisibility(View.GONE);
				main_puffs_left_container.setVisibility(View.VISIBLE);
			}	
		}else{
			smokeLockStatus=2;
			main_plan_lock_img.setVisibility(View.GONE);	
			main_surplus_puff.setText("0");
			main_puffs_left_container.setVisibility(View.INVISIBLE);
		}	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler updateConnectStatusHanlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(BluetoothLeServer.STATE_BLE_DISCONNECTED == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//未连接
				main_bluetooth_status_img.setTag("disconnect");
				if(bluetoothConnectingAnim!=null){
					bluetoothConnectingAnim.stop();
					main_bluetooth_loading.setVisibility(View.INVISIBLE);
				}
				main_bluetooth_divece_id.setTextColor(context.getResources().getColor(R.color.chart_gray));
				main_bluetooth_divece_id2.setVisibility(View.GONE);
			}else if(BluetoothLeServer.STATE_BLE_CONNECTING == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()
					|| BluetoothLeServer.STATE_BLE_CONNECTED == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//正在连接
				main_bluetooth_status_img.setTag("disconnect");
				main_bluetooth_divece_id.setTextColor(context.getResources().getColor(R.color.chart_gray));
				main_bluetooth_divece_id2.setVisibility(View.GONE);
			}else if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//已连接
				if(bluetoothConnectingAnim!=null){
					bluetoothConnectingAnim.stop();
					main_bluetooth_loading.setVisibility(View.INVISIBLE);
				}			
				main_bluetooth_status_img.setTag("connected");
				main_bluetooth_divece_id2.setText(main_bluetooth_divece_id.getText());//默认名字和现在名字不一样，同一时间只显示一个就行了
				main_bluetooth_divece_id2.setVisibility(View.VISIBLE);
				main_bluetooth_divece_id.setText(PreferenceHelper.get(context, Constants.ESMOKING_USER_NAME));
			}
		}		
	};
	
	@SuppressLint("HandlerLeak")
	private Handler updateRedSmokeShowStatusHanlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			main_smoke_red_img.setVisibility(View.GONE);
		}
	};

	private void afterConnectBluetoothDevice(){
		// Every device request below is sent only once writes are enabled.
		if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){//蓝牙连接成功后，需要发送给设备当前时间才能正常使用
			// The clock is sent only while the stored set-time count is 0.
			if(PreferenceHelper.getInt(context, Constants.ESMOKING_DEVICE_SET_TIME_NUM)==0){
				setDeviceTime();
			}
			// The battery query (0x33) and the charge-count query (0x3c) have their replies parsed
			// in the 0x83 and 0x8c cases of analysisData; the smoke level and the plan request
			// follow.
			getDeviceBattery();//获取设备电池电量
			getChargeNum();//获取充电次数
			setDeviceSmogQuantity();//设置烟雾量值
			setSevenDayPlan();
			//加载设备今天及七天吸烟数据
			asynSmokeDataLoader.getDaTaFromDeviceThread();
		}
	}
	
	private void setDeviceTime(){		
		Calendar thisCalendar = Calendar.getInstance();
		int thisYear = thisCalendar.get(Calendar.YEAR);
		// Keeps characters 2 and 3 of the year, which are its last two digits for a four-digit
		// year.
		int year = Integer.valueOf(String.valueOf(thisYear).substring(2, 4));
		int thisMonth = thisCalendar.get(Calendar.MONTH)+1;//java的month取值为0-11,底层取值逻辑和设备保持一致应该+1；
		int thisDay = thisCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = thisCalendar.get(Calendar.MINUTE);
		int second =thisCalendar.get(Calendar.SECOND);
		// Seven-byte frame: 0x31, then second, minute, hour, day, month (1–12) and two-digit year,
		// one byte each.
		byte setTimeBytes[] = new byte[]{(byte) 0x31,(byte)second,(byte)minute,(byte)hour,(byte)thisDay,(byte)thisMonth,(byte)year};
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(setTimeBytes);
	}
	
	private void getDeviceBattery(){
		byte qeuryBatteryBytes[] = new byte[]{(byte) 0x33};
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(qeuryBatteryBytes);
	}
	
	private void getChargeNum(){
		byte qeuryChargeNumBytes[] = new byte[]{(byte) 0x3c};
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(qeuryChargeNumBytes);
	}
	
	private void setDeviceSmogQuantity(){
		int smogQuantityInt = simcig_progress_bar.getProgress();
		// Two-byte frame: 0x32 followed by the 0–100 progress.
		byte setsmogQuantityBytes[] = {(byte)0x32,(byte)smogQuantityInt};
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(setsmogQuantityBytes);
	}
	private void setSevenDayPlan(){
		// The plan list is acted on when it reaches the handler as code 20.
		asynSmokeDataLoader.getPlanData();	//算出计划七天计划
	}
	private void solvePlanData(List<DayData>list){//七天计划发送给设备
		// Repeats the handler's guard so that a call with no usable plan writes nothing.
		if(list.size()==0||list.get(0).getNum_plan()==-1)return;
		List<DayData>sevenList=new ArrayList<DayData>();
		// At most the first seven entries are sent; for example, a ten-entry list sends entries
		// 0–6.
		for(int i=0;i<list.size();i++){
			if(i>6)break;
			DayData dayData=list.get(i);
			sevenList.add(dayData);
		}
		// Frame of 15 bytes: 0x36, then two bytes per day from Dat.toByte for up to seven days (1
		// + 7 × 2).
		byte[] planValuebytes=new byte[15];
		planValuebytes[0]=0x36;
		int num=1;
		for(int i=0;i<sevenList.size();i++){
			byte[] fomateByte=Dat.toByte(sevenList.get(i).getNum_plan(), 2);
			planValuebytes[num]=fomateByte[0];
			num++;
			planValuebytes[num]=fomateByte[1];
			num++;	
		}
		// With three days, bytes 1–6 hold plans and bytes 7–14 become 0xff.
		for(int i=num;i<planValuebytes.length;i++){
			planValuebytes[i]=(byte) 0xff;//如果后面的天数无数据，则用ff填充
		}
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(planValuebytes);
	}
	private void getPlanDataFromDevice(){
		byte[] getPlanDataBytes=new byte[1];
		getPlanDataBytes[0]=0x3a;
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(getPlanDataBytes);
	}
	/**
	 * Registered in registerBoardcast and unregistered in onDestroy; it runs on the main thread,
	 * so it updates views directly.
	 */
	private  BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.i("harry", "MainActivity--action:"+action);
			if (Constants.ACTION_GATT_DISCONNECTED.equals(action)) {
				// On disconnect the BluetoothLeServer instance is closed first, and then the
				// display is refreshed.
				BluetoothLeServer.getInstance(context.getApplicationContext()).close();
				setBluetoothState();
			} else if (Constants.ACTION_GATT_WHITE.equals(action)) {						
				setBluetoothState();
				// The display is refreshed and the startup commands follow;
				// afterConnectBluetoothDevice writes nothing unless the state is write-enabled.
				afterConnectBluetoothDevice();
			} else if (Constants.ACTION_DATA_AVAILABLE.equals(action)) {
				byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
				analysisData(data);
			}else if(Constants.ACTION_FINISH_ACTIVITY.equals(action)){
				finish();
			}
		}
	};
	
	private void analysisData(byte[] bytes){
		if(bytes!=null && bytes.length>0){
			byte firByte = bytes[0];
			// The first byte, read unsigned, selects the reply type; most cases check the length
			// they index before reading.
			int firType = firByte &0xFF;
			switch (firType) {
			case 0x81://读硬件版本号
				if(bytes.length<5)break;
				// Bytes 1–3 form a big-endian 24-bit version, so 00 01 02 gives 258; the device
				// settings screen opens only when this is at least 20.
				int firmwareVersion = (bytes[1]&0xFF)*256*256 + (bytes[2]&0xFF)*256 + (bytes[3]&0xFF);	
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_FIRMWARE_VERSION, firmwareVersion);
				String deviceType="";				
				int typeTemp1 = bytes[4]&0xFF;
				// Five character bytes are used only when byte 4 is non-zero and at least nine
				// bytes arrived; otherwise an empty type string is stored, replacing any earlier
				// one.
				if(typeTemp1!=0x00 && bytes.length>=9){//字符型客户标识
					deviceType = deviceType + (char)(bytes[4]&0xFF)+ (char)(bytes[5]&0xFF)+ (char)(bytes[6]&0xFF)+ (char)(bytes[7]&0xFF)+ (char)(bytes[8]&0xFF);
				}
				PreferenceHelper.setParam(context, Constants.ESMOKING_DEVICE_TYPE, deviceType);
				break;
			case 0x82://读设备的VRP
				if(bytes.length<4)break;
				solveVrpByte(bytes);
				break;
			case 0x83://获取设备电池电量和剩余容量					
				if(bytes.length<3)break;
				// Raw big-endian value; for example 01 7C gives 380.
				int batteryCapacity = (bytes[1]&0xFF)*256 + (bytes[2]&0xFF);
				int batteryCapacityDeviceBackup = PreferenceHelper.getInt(context, Constants.ESMOKING_DEVICE_BATTERY_CAPACITY);
				// The stored reading is replaced on any drop or on a rise of more than 10, while
				// smaller rises keep it. With 380 stored, 385 keeps 380, 395 stores 395 and 375
				// stores 375.
				if(batteryCapacity-batteryCapacityDeviceBackup>10 || batteryCapacity<batteryCapacityDeviceBackup){
					PreferenceHelper.setIntParam(context, Constants.ESMOKING_DEVICE_BATTERY_CAPACITY, batteryCapacity);
				}else{
					batteryCapacity = batteryCapacityDeviceBackup;
				}
				// The percentage and the display are updated only when a user ID is stored.
				if(!StringUtils.isEmpty(PreferenceHelper.get(context, Constants.ESMOKING_USER_ID))){
					int batteryPercent = 0;
					Log.i("harry", "20140102-----batteryCapacity:"+batteryCapacity);
					if(batteryCapacity < 330){//330-0 对应0%
						batteryPercent = 0;
						if(!alreadyNotifyLowPower){
							AlertDialog.Builder builder = new AlertDialog.Builder(context); 
							builder.setTitle(getResources().getString(R.string.show_message_15));				
							builder.setNegativeButton(getResources().getString(R.string.show_message_16),null);
							AlertDialog alert = builder.create();
							alert.show();
							alreadyNotifyLowPower = true;
						}
					}else if(batteryCapacity<410){//410-330 对应 0%-100%
						// Maps 330–409 linearly at 1.25 percent per unit: 370 gives 50 and 409
						// gives 99 (98.75 rounded).
						batteryPercent = (int)Math.round((batteryCapacity-330)*1.25);
					}else{
						batteryPercent = 100;
					}
					
					main_battery_percent_text.setText(batteryPercent+"%");
					setMainBatteryImgBg(batteryPercent);
					// Saved as a percentage string, which showInitValue reads on the next start.
					PreferenceHelper.setParam(context, Constants.ESMOKING_BATTERY_CAPACITY, String.valueOf(batteryPercent));
				}				
				break;
			
			case 0x85://读某天吸烟数据，明细数据
				// Parsed by DayDataHelper and saved on a background thread that is given this
				// handler.
				DayData dayData = DayDataHelper.byteOx85ToObject(bytes);
				LoaderDeviceDataThread thread=new LoaderDeviceDataThread(handler, dayData);//设备当前数据保存到本地
				thread.start();
				break;
			case 0x88://读某口吸烟数据（烟雾量，时长,状态,数值）
				DayData currentDayData=	DayDataHelper.byteOx88ToObject(bytes);
				LoaderDeviceDataThread threadTwo=new LoaderDeviceDataThread(handler, currentDayData, false);
				threadTwo.start();
				// The red indicator is shown now and hidden about a second later by a one-shot
				// Timer that posts to the main-thread handler.
				main_smoke_red_img.setVisibility(View.VISIBLE);	
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = updateRedSmokeShowStatusHanlder.obtainMessage();
						updateRedSmokeShowStatusHanlder.sendMessage(msg);
					}
				}, 1000);	
			break;
			case 0x89://写解锁
				// Applies the unlocked state: status 2, with the lock image and remaining-puffs
				// area hidden.
				smokeLockStatus=2;
				main_plan_lock_img.setTag("unlock");
				main_plan_lock_img.setVisibility(View.GONE);
				main_puffs_left_container.setVisibility(View.INVISIBLE);
			break;
			case 0x8a://读设备的七天计划Y-M-D
				// Needs 18 bytes: type, day, month, year, then seven two-byte plan values.
				if(bytes.length<18)break;
				solveDevicePlanData(bytes);
			break;
			case 0x8c://电池充电次数
				if(bytes.length<3)break;
				// Same big-endian decoding as the battery value; the count is shown in the
				// battery-image dialog.
				int chargeNum = (bytes[1]&0xFF)*256 + (bytes[2]&0xFF);
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_DEVICE_CHARGE_NUM, chargeNum);
				break;
			}
		}		
	}
	private void solveVrpByte(byte[] bytes){
		String oldVoltageValueStr = PreferenceHelper.get(context, Constants.ESMOKING_VOLTAGE_VALUE);
		double currentVoltageSeekbar = bytes[1] & 0xFF;//FF:(255)					
		// Bytes 2 and 3 hold resistance and voltage as tenths of an ohm and a volt.
		double resistanceValue =  bytes[2] & 0xFF;	
		double voltageValue =  bytes[3] & 0xFF;	
		
		double powerValue = 0;
		if(resistanceValue==0){
			powerValue = 0.0;
		}else{
			// Power is computed from the raw tenths before scaling: V²/R in these units is ten
			// times the watts, so rounding and then dividing by 10 keeps one decimal. Voltage 37
			// and resistance 15 give 1369/15 ≈ 91.3, rounded to 91 and shown as 9.1 W for 3.7 V
			// and 1.5 Ω.
			powerValue = Math.round(voltageValue*voltageValue/resistanceValue)/10.0;
		}
		
		resistanceValue = resistanceValue/10;
		voltageValue = voltageValue/10;	
		// A resistance of 9.9 Ω or more (raw 99 or above) is shown as 0, with power as 0, and then
		// no VRP record is made below.
		if(resistanceValue >= 9.9){
			resistanceValue = 0.0;
			powerValue = 0.0;
		}
		
		main_voltage_value_text.setText(voltageValue+"V");
		main_resistance_value_text.setText(resistanceValue+"\u03a9");
		main_power_value_text.setText(powerValue+"W");
		
		// The saved smoke level comes from the bar, not from this reply.
		PreferenceHelper.setParam(context, Constants.ESMOKING_SMOG_QUANTITY, String.valueOf(simcig_progress_bar.getProgress()));
		PreferenceHelper.setParam(context, Constants.ESMOKING_VOLTAGE_VALUE, String.valueOf(voltageValue));
		PreferenceHelper.setParam(context, Constants.ESMOKING_RESISTANCE_VALUE, String.valueOf(resistanceValue));
		PreferenceHelper.setParam(context, Constants.ESMOKING_POWER_VALUE, String.valueOf(powerValue));		
		//悬浮显示电压值，并且1秒后消失
		if(isShowTextview){
			isShowTextview=false;
			main_show_textview.setText(voltageValue+"V");
			main_show_textview.setVisibility(View.VISIBLE);
			// Removing a pending hide first restarts the one-second countdown when replies come
			// quickly.
			showTextviewHandler.removeCallbacks(showTextviewThread);
			showTextviewHandler.postDelayed(showTextviewThread, 1000);
		}
		//记录VRP数据
		if(!String.valueOf(voltageValue).equals(oldVoltageValueStr) && resistanceValue!=0){
				VrpInfo vrpInfo = new VrpInfo();
				vrpInfo.setVoltage(voltageValue);
				vrpInfo.setResistance(resistanceValue);
				vrpInfo.setPower(powerValue);
				vrpInfo.setTime(DateUtil.getNowTime());
				asynSmokeVrpLoader.insertVrpData(vrpInfo);
		}
	}
	private void solveDevicePlanData(byte[]bytes){
		// The start date from bytes 1–3 (day, month, two-digit year) becomes an eight-digit
		// yyyyMMdd string with month and day zero-padded.
		int day=bytes[1] &0xFF;
		int month=bytes[2] &0xFF;
		int year=bytes[3] &0xFF;
		String strYear="20"+year;
		String strMonth=""+month;
		String strDay=""+day;
		if(strMonth.length()==1)strMonth="0"+strMonth;
		if(strDay.length()==1)strDay="0"+strDay;
		String startDate=strYear+strMonth+strDay;
		ArrayList<DayData>planList=new ArrayList<DayData>();
		for(int i=0;i<7;i++){	
			// Days reported as ff ff are skipped, so planList may hold fewer than seven entries,
			// while the kept days still use their offset i from the start date.
			if((bytes[i*2+4] &0xFF)==0xFF && (bytes[i*2+5] &0xFF)==0xFF )continue;//这一天无数据会返回ffff
			// Big-endian, so 00 14 gives a plan of 20.
			int planValue=(bytes[i*2+4] &0xFF)*256+(bytes[i*2+5] &0xFF);
			String dateStr=Util.getDifferDate(startDate, i);
			DayData dayData=new DayData();
			dayData.setDate(Integer.valueOf(dateStr));
			dayData.setNum_plan(planValue);
			planList.add(dayData);
		}
		// All decoded days go to the loader in one call, which may be an empty list.
		asynSmokeDataLoader.insertPlanValue(planList);
	}
	
	SeekBar.OnSeekBarChangeListener smogQuantityBarChangeListener0 = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if("connected".equals(main_bluetooth_status_img.getTag())){
				isShowTextview=true;
				byte setsmogQuantityBytes[] = {(byte)0x32,(byte)seekBar.getProgress()};
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(setsmogQuantityBytes);		
			}
		}		
	};
	
	View.OnClickListener voltageChangeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int voltageNum = main_smog_quantity_bar.getProgress();
			if(voltageNum < 0){
				voltageNum = 0;
			}else if(voltageNum > 100){
				voltageNum = 100;
			}
			main_smog_quantity_bar.setProgress(voltageNum);
			if("connected".equals(main_bluetooth_status_img.getTag())){
				isShowTextview=true;
				byte setsmogQuantityBytes[] = {(byte)0x32,(byte)voltageNum};
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(setsmogQuantityBytes);
			}
		}	
	};
	
	private RoundProgressBar.OnSeekChangeListener smogQuantityBarChangeListener = new RoundProgressBar.OnSeekChangeListener() {
		
		@Override
		public void onProgressChanged(RoundProgressBar seekBar, int progress) {
		}
		
		@Override
		public void onStopTrackingTouch(RoundProgressBar seekBar) {
			// Only sends while the tag is "connected"; otherwise the new progress stays only on
			// screen. A successful send also clears the stored voltage-unchanged flag.
			if("connected".equals(main_bluetooth_status_img.getTag())){
				byte setsmogQuantityBytes[] = {(byte)0x32,(byte)seekBar.getProgress()};
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(setsmogQuantityBytes);		
				PreferenceHelper.setBooleanParam(context, Constants.ESMOKING_VOLTAGE_UNCHANGED, false);
			}
		}
	};
	
	private View.OnClickListener disconnectStatusImgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the "disconnect" tag starts a search, and switching to "connecting" makes
			// further taps do nothing until a state refresh resets the tag.
			boolean isDisConnectedStatus=false;
			if("disconnect".equals(main_bluetooth_status_img.getTag())){
				isDisConnectedStatus=true;
			}
			if(isDisConnectedStatus){
				main_bluetooth_status_img.setTag("connecting");
				// The animation is the loading view's background, cast to AnimationDrawable, and
				// it is kept in the field so the state refreshes can stop it.
				bluetoothConnectingAnim = (AnimationDrawable) main_bluetooth_loading.getBackground();
				bluetoothConnectingAnim.start();
				main_bluetooth_loading.setVisibility(View.VISIBLE);				
				Intent intent = new Intent(context, BLeService.class);
				intent.putExtra("serviceMark", "search_connect");				
				startService(intent);	
				//10秒后刷新连接状态
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Message msg = updateConnectStatusHanlder.obtainMessage();
						updateConnectStatusHanlder.sendMessage(msg);
					}
				}, 10000);
			}
		}
	};
	
	private View.OnClickListener menuClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MenuActivity.class);
			startActivity(intent);
		}		
	};
	
	private View.OnClickListener batteryCapacityImgClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Shows the charge count stored from the last 0x8c reply between two localized
			// strings.
			String content = getResources().getString(R.string.main_text_info_5)+" "+PreferenceHelper.getInt(context, Constants.ESMOKING_DEVICE_CHARGE_NUM)+" "+getResources().getString(R.string.main_text_info_6);
			AlertDialog.Builder builder = new AlertDialog.Builder(context); 
			builder.setTitle(content);				
			builder.setNegativeButton(getResources().getString(R.string.common_confirm),null);
			AlertDialog alert = builder.create();
			alert.show();
		}		
	};
	
	private View.OnClickListener vrpClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String divMark = "";
			// The tapped image decides which series VrpDetailActivity receives as divMark.
			switch(v.getId()){
				case R.id.main_voltage_img: divMark = "voltage"; break;
				case R.id.main_resistance_img: divMark = "resistance"; break;
				case R.id.main_power_img: divMark = "power"; break;
			}
			Intent intent = new Intent(context, VrpDetailActivity.class);
			intent.putExtra("divMark", divMark);
			startActivity(intent);
		}		
	};
	
	View.OnClickListener deviceSetListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The device settings screen opens only with writes enabled and a stored firmware
			// version of at least 20; otherwise a toast explains which condition failed.
			if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
				if(PreferenceHelper.getInt(context, Constants.ESMOKING_FIRMWARE_VERSION)<20){
					Toast.makeText(context, R.string.show_message_40, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();  
					intent.setClass(context,DeviceSettingActivity.class);
					startActivity(intent);
				}
			}else{
				Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void setMainBatteryImgBg(int batteryCapacity) {
		// 0%为最空的图片，100%为最满的图片
		int[] batteryImgs = {R.drawable.battery_img_1, R.drawable.battery_img_2, R.drawable.battery_img_3,
				R.drawable.battery_img_4, R.drawable.battery_img_5, R.drawable.battery_img_6};
		// The index is percent/20: 0–19 gives image 1, 20–39 image 2, up to 80–99 image 5, and 100
		// image 6, so the input must stay within 0–100.
		main_battery_img.setImageResource(batteryImgs[batteryCapacity / 20]);
	}
	/**
	 * 解锁监听器
	 */	
	@SuppressLint("HandlerLeak")
	private Handler unlockHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(1==msg.what){
				if("connected".equals(main_bluetooth_status_img.getTag())){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(getResources().getString(R.string.show_message_17));
					builder.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							byte[] unlockPlanLimitBytes=new byte[1];
							unlockPlanLimitBytes[0]=0x39;
							BluetoothLeServer.getInstance(context.getApplicationContext()).write(unlockPlanLimitBytes);
						}
					});
					builder.setNegativeButton(getResources().getString(R.string.common_cancel), null);
					AlertDialog alert = builder.create();
					alert.show();
				}else {
					Toast.makeText(context, getResources().getString(R.string.show_message_27), Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	/**
	 * 设置悬浮Ｔｅｘｔｖｉｅｗ
	 */
	private void initShowTextview(){
		// Inflated without a parent and added as a separate window, so it floats above the
		// activity.
		main_show_textview = (TextView) LayoutInflater.from(MainActivity.this).inflate(R.layout.main_show_textview, null);
		main_show_textview.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// Placed 400 pixels from the top; it can take neither focus nor touches, so input still
		// reaches the activity beneath.
		lp.y = 400;
		lp.gravity=Gravity.TOP;
		WindowManager windowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);   
		windowManager.addView(main_show_textview,lp); 
	}
	/**
	 * Only onFling acts; the other callbacks return false or do nothing.
	 */
	class GestureListener implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {	
			// arg0 is where the fling started and arg1 where it ended, so this fires when the
			// finger moved more than 150 pixels up the screen.
			if((arg0.getY() - arg1.getY()) > 150){
				if(D)Log.i("zhangbo", "20140314-----向左滑动");
				Intent intent = new Intent(context, MenuActivity.class);
				startActivity(intent);
				//一些定制的动画，指定Activity的进入和退出动画
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {	
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}					
	}
	
	private class ShowTextviewThread implements Runnable{
		@Override
		public void run() {
			// Posted through showTextviewHandler, so it runs on the main thread.
			main_show_textview.setVisibility(View.GONE);
		}
	}

	 class TouhListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returns the detector's result, letting it decide whether the touch is consumed.
			return detector.onTouchEvent(arg1);
		}								
	}
	
	void startTimer(){
		if(mTimer == null){
			mTimer = new Timer();
		}
		
		if(mTimerTask == null){
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = updateConnectStatusHanlder.obtainMessage();
					updateConnectStatusHanlder.sendMessage(msg);
				}
			};
		}
		
		if(mTimer != null && mTimerTask != null )
			mTimer.schedule(mTimerTask, 10000);
	}
	
	void stopTimer(){
		 
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

}
