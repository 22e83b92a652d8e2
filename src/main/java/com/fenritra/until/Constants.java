/*
 * Holds app-wide constants: activity result codes, key names for uploaded and stored values,
 * server endpoint URLs, Bluetooth LE broadcast action strings and GATT UUID strings. The server
 * base address is read once during class initialization from the system property esmoking.server,
 * with a built-in default when the property is unset. Each endpoint URL is built from that base at
 * the same moment, so reassigning the base field or changing the property afterwards leaves the
 * URLs unchanged. A static map pairs some UUIDs with readable names, and lookup() returns that
 * name or the caller's default.
 */
package com.fenritra.until;

import java.util.HashMap;

public class Constants {
	
	/*activity跳转时，回传的resultCode*/
	public final static int IMAGE_RESULT_CODE_XIANGJI = 10000;
	/**
	 * The two result codes differ by one so a receiver can tell which of the two paths returned.
	 */
	public final static int IMAGE_RESULT_CODE_CAMERA = 10001;
	
	public final static int ESMOKING_SERVER_REQUEST_ERROR = 101;
	
	/*提交服务器上传数据的键值*/
	public static String ESMOKING_VOLTAGE_UNCHANGED = "voltage_changed_all";  
	public static String ESMOKING_ACTUAL_NUM = "acutal_num"; //到达服务器电子烟支数
	
	/**
	 * These key strings are public static fields that are not final, so they are not compile-time
	 * constants and a reassignment anywhere changes every later read.
	 */
	public static String ESMOKING_USER_ID = "userid";
	public static String ESMOKING_USER_NAME = "username";
	public static String ESMOKLING_BLUETOOTH_MAC = "bluetoothMac";
	public static String ESMOKING_MARK_USER_ID = "markUserid";
	public static String ESMOKING_MARK_BLUETOOTH_MAC = "markBluetoothMac";
	public static String ESMOKING_USER_PASSWORD = "password";
	public static String ESMOKING_USER_ACCESS = "userAccess";
	public static String ESMOKING_TODAY = "today";
	
	public static String ESMOKING_BATTERY_CAPACITY = "batteryCapacity";
	public static String ESMOKING_SMOG_QUANTITY = "smogQuantity";
	public static String ESMOKING_VOLTAGE_VALUE = "voltageValue";
	public static String ESMOKING_RESISTANCE_VALUE = "resistanceValue";
	public static String ESMOKING_POWER_VALUE = "powerValue";
	
	public static String ESMOKING_SETTING_PLAN = "settingPlan";
	public static String ESMOKING_MORE_INFO = "moreInfo";
	public static String ESMOKING_CIGARETTE_PRICE = "cigarettePrice";
	public static String ESMOKING_IS_FIRST_LOGIN = "isFirstLogin";
	
	public static String ESMOKING_FIRMWARE_VERSION = "firmwareVersion";
	public static String ESMOKING_DEVICE_TYPE = "deviceType";
	
	public static String ESMOKING_FEEDBACK_CONTENT = "feedbackContent";
	public static String ESMOKING_FEEDBACK_RATING = "feedbackRating";
	
	public static String ESMOKING_DEVICE_BATTERY_CAPACITY = "deviceBatteryCapacity";
	public static String ESMOKING_DEVICE_CHARGE_NUM = "deviceChargeNum";
	public static String ESMOKING_USERINFO_UPLOAD_MARK = "userInfoUploadMark";
	public static String ESMOKING_DEVICE_SET_TIME_NUM = "deviceSetTimeNum";
	
	/**
	 * The server and local groups use different strings, for example the server voltage key ends
	 * in VoltageValue while the local one ends in VoltageAverageValue, so the two sets never share
	 * a key.
	 */
	public static String VRP_SERVER_NUM = "vrpServerNum";
	public static String VRP_SERVER_VOLTAGE_AVERAGE_VALUE = "vrpServerVoltageValue";
	public static String VRP_SERVER_RESISTANCE_AVERAGE_VALUE = "vrpServerResistanceValue";
	public static String VRP_SERVER_POWER_AVERAGE_VALUE = "vrpServerPowerValue";
	
	public static String VRP_LOCAL_NUM = "vrpLocalNum";
	public static String VRP_LOCAL_VOLTAGE_AVERAGE_VALUE = "vrpLocalVoltageAverageValue";
	public static String VRP_LOCAL_RESISTANCE_AVERAGE_VALUE = "vrpLocalResistanceAverageValue";
	public static String VRP_LOCAL_POWER_AVERAGE_VALUE = "vrpLocalPowerAverageValue";
	
	/*服务器地址：系统属性esmoking.server，未设置时为默认地址*/
	public static String ESMOKING_SERVER_ADDRESS = System.getProperty("esmoking.server", "http://203.0.113.10:8080");
	
	/**
	 * Each endpoint is plain concatenation of the base and a path beginning with a slash, so a
	 * property value ending in a slash would yield a double slash before JK.
	 */
	public static String ESMOKING_URL_LOGIN = ESMOKING_SERVER_ADDRESS + "/JK/login";
	
	public static String ESMOKING_URL_NO_AUTH_LOGIN = ESMOKING_SERVER_ADDRESS + "/JK/noAuthLogin";
	
	public static String ESMOKING_URL_UPDATE_PASSWORD = ESMOKING_SERVER_ADDRESS + "/JK/updateNewPassword";
	
	public static String ESMOKING_URL_MAX_DATE = ESMOKING_SERVER_ADDRESS + "/JK/getMaxDate";
	
	public static String ESMOKING_URL_GET_DATA = ESMOKING_SERVER_ADDRESS + "/JK/getDataByDate";
	
	public static String ESMOKING_URL_UPDATE_DATA = ESMOKING_SERVER_ADDRESS + "/JK/updateDeviceData";
	
	public static String ESMOKING_URL_GET_USER_INFO = ESMOKING_SERVER_ADDRESS + "/JK/getUserInfo";
	
	public static String ESMOKING_URL_UPDATE_USER_INFO = ESMOKING_SERVER_ADDRESS + "/JK/updateUserInfo";
	
	public static String ESMOKING_URL_UPDATE_FEEDBACK = ESMOKING_SERVER_ADDRESS + "/JK/updateFeedback";
	
	public static String ESMOKING_URL_UPDATE_SHOP_APPLY = ESMOKING_SERVER_ADDRESS + "/JK/updateShopApply";
	
	public static String ESMOKING_URL_GET_NEAR_SHOP = ESMOKING_SERVER_ADDRESS + "/JK/getNearShop";
	
	public static String ESMOKING_URL_GET_VRP_DATA = ESMOKING_SERVER_ADDRESS + "/JK/getVrpData";
	
	public static String ESMOKING_URL_UPDATE_VRP_DATA = ESMOKING_SERVER_ADDRESS + "/JK/updateVrpData";
	
	public static String ESMOKING_URL_GET_ANDROID_VERSION_INFO = ESMOKING_SERVER_ADDRESS + "/JK/getAndroidVersionInfo";
	
	/**
	 * These Bluetooth action strings begin with a dot and carry no package prefix, unlike the two
	 * broadcast actions below, which are full names.
	 */
	public static String ACTION_GATT_STOP_LE_SCAN = ".bluetooth.le.STOP_LE_SCAN";
	public static String ACTION_GATT_DEVICE_SEARCHED = ".bluetooth.le.DEVIDE_SEARCHED";
	
	public static String ACTION_GATT_CONNECTED = ".bluetooth.le.ACTION_GATT_CONNECTED";
	public static String ACTION_GATT_DISCONNECTED = ".bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static String ACTION_GATT_SERVICES_DISCOVERED = ".bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static String ACTION_GATT_WHITE = ".bluetooth.le.ACTION_GATT_WHITE";
	public static String ACTION_DATA_AVAILABLE = ".bluetooth.le.ACTION_DATA_AVAILABLE";
	public static String EXTRA_DATA = ".bluetooth.le.EXTRA_DATA";
	public static String ACTION_GATT_STATE_ON = ".bluetooth.STATE_ON";
	
	public static String ACTION_LOGIN_NO_AUTH = "com.fenritra.broadcast.action.noAuthLogin";
	public static String ACTION_FINISH_ACTIVITY = "com.fenritra.broadcast.action.finishActivity";
	
	/**
	 * Filled once by the static block below during class initialization; the only read shown is
	 * through lookup().
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>(); 

	/**
	 * Stored in lowercase, and lookup() matches keys by exact string, so an uppercase form of the
	 * same UUID falls back to the default name.
	 */
	public static String E_SMOKEING_READ="00005303-0000-0041-4c50-574953450000";
	public static String E_SMOKEING_WRITE="00005302-0000-0041-4c50-574953450000";
	public static String E_SMOKEING_SERVICE="00005301-0000-0041-4c50-574953450000";
	/**
	 * The standard Bluetooth Client Characteristic Configuration descriptor UUID, the descriptor
	 * written to turn notifications or indications on for a characteristic.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
	
	static {
		// Services.
		attributes.put(E_SMOKEING_SERVICE, "Electric Smoking Service");
        attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Device Information Service");
        // Sample Characteristics.
        attributes.put(E_SMOKEING_READ, "Electric Smoking Read");
        attributes.put(E_SMOKEING_WRITE, "Electric Smoking Write");
        
        attributes.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name String");
        attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }
	
	/**
	 * Looks the UUID up in the map and returns defaultName when no entry exists, including for
	 * null; lookup(E_SMOKEING_WRITE, "Unknown") gives "Electric Smoking Write", while any unlisted
	 * UUID gives "Unknown".
	 */
	public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null? defaultName : name;
    }
}
