/*
 * Runs Bluetooth LE scanning and connecting as an Android service, driven by a serviceMark extra
 * in each start intent. The search mode collects matching devices into shared static tables,
 * search_connect waits for the remembered device address, and connect opens a GATT link to a given
 * address. Both scans share one timeout Runnable on a Handler, which stops them and announces that
 * scanning has ended. The GATT callback takes the link through connecting, service discovery,
 * characteristic binding and notification enabling. At each step it updates the connection state
 * held by the BluetoothLeServer singleton and sends a broadcast. Clients that bind to the service
 * reach it through LocalBinder.
 */
package com.fenritra.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
public class BLeService extends Service {
	private final static String TAG = BLeService.class.getSimpleName();
	/**
	 * Keyed by device address and holding the label built in mLeScanCallback; being static,
	 * entries outlive the service instance, and nothing in this class removes them.
	 */
	public static Map<String, String> deviceMap = new HashMap<String, String>();
	/**
	 * Addresses in discovery order, appended only when an address first enters deviceMap, so the
	 * two stay in step.
	 */
	public static List<String> deviceList = new ArrayList<String>();
	/**
	 * Assigned in onStart, so it is null until the first start command arrives.
	 */
	BluetoothLeServer mBluetoothLeServer;

	private Handler mHandler;
	private StopLEScanDeviceThread stopLEScanDeviceThread;
	/**
	 * Guards only the "search_connect" branch. The stop timeout clears it, and so do a connect
	 * request and finding the remembered device.
	 */
	private boolean isScaning = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate, which runs on the main thread, so the posted timeouts run there
		// too.
		mHandler = new Handler();
		// A single instance is reused so that removeCallbacks can cancel whichever timeout is
		// pending.
		stopLEScanDeviceThread = new StopLEScanDeviceThread();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mBluetoothLeServer = BluetoothLeServer.getInstance(getApplicationContext());
		String serviceMark = "";
		// A null intent throws here and leaves serviceMark empty, so no branch below runs; a
		// missing extra yields null, which equals() also rejects.
		try {
			serviceMark = intent.getStringExtra("serviceMark");
		} catch (NullPointerException e) {
		}
		Log.i("bletrace","开始搜索-----"+serviceMark);
		if ("search_connect".equals(serviceMark)) {
			// A repeated search_connect while a scan is running is ignored, so its 15-second
			// timeout is not extended.
			if (isScaning == false) {
				mHandler.removeCallbacks(stopLEScanDeviceThread);
				mHandler.postDelayed(stopLEScanDeviceThread, 15000);
				// Stopping before starting clears any scan still registered with this callback
				// before the new one begins.
				mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
				mBluetoothLeServer.startLEScanDevice(mLeScanMainCallback);
				isScaning = true;
			}
		} else if ("search".equals(serviceMark)) {
			// Unlike search_connect, each search request restarts the scan and resets its
			// 10-second timeout; for example, a second request 4 seconds in keeps scanning until
			// 14 seconds after the first.
			mHandler.removeCallbacks(stopLEScanDeviceThread);
			mHandler.postDelayed(stopLEScanDeviceThread, 10000);
			mBluetoothLeServer.stopLEScanDevice(mLeScanCallback);
			mBluetoothLeServer.startLEScanDevice(mLeScanCallback);
		} else if ("connect".equals(serviceMark)) {
			// Cancels the timeout and both scans, as the timeout would, and tells listeners
			// scanning has ended, before connecting on a separate thread.
			mHandler.removeCallbacks(stopLEScanDeviceThread);
			broadcastUpdate(Constants.ACTION_GATT_STOP_LE_SCAN);
			mBluetoothLeServer.stopLEScanDevice(mLeScanCallback);
			mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
			isScaning = false;
			// The address is read on this thread and captured as a final for the worker thread,
			// and the boolean that connect returns is discarded.
			final String deviceAddress = intent.getStringExtra("address");
			new Thread(new Runnable() {

				@Override
				public void run() {
					Log.i("bletrace","开始连接");
					mBluetoothLeServer.connect(deviceAddress, mGattCallback);
				}
			}).start();
		}
	}

	/**
	 * Scan callback for the search mode: it accepts devices whose cleaned name starts with '#' or
	 * equals JDF, records each address once, and broadcasts ACTION_GATT_DEVICE_SEARCHED for each
	 * new device.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("bletrace",device.getName()+"----------------"+device.getAddress());
			String deviceName = "";// 替换掉设备名称中的特殊字符
			if (device.getName()!=null) {
				// When the low byte of the name's last char is 253, the name is cut at the first
				// occurrence of that char, which is the last position unless the char also appears
				// earlier; otherwise the full name is kept.
				char mark = device.getName().charAt(device.getName().length() - 1);
				if ((mark & 0xff) == 253) {
					int index = device.getName().indexOf(mark + "");
					deviceName = device.getName().substring(0, index);
				} else {
					deviceName = device.getName();
				}
			}
			// A null name leaves deviceName empty and fails the isEmpty check, so unnamed devices
			// are skipped before substring(0, 1) runs.
			if (!StringUtils.isEmpty(deviceName) && ("#".equals(deviceName.substring(0, 1)) || "JDF".equals(deviceName))) {
				if (deviceMap.containsKey(device.getAddress())) {// 有相同的设备地址
					return;
				}
				else if("JDF".equals(deviceName)){
					// A JDF device whose address matches the stored mark MAC is labelled IEC
					// followed by the stored user id; any other JDF device is labelled just IEC.
					if (device.getAddress().equals(PreferenceHelper.get(BLeService.this, Constants.ESMOKING_MARK_BLUETOOTH_MAC))) {
			        	deviceMap.put(device.getAddress(), "IEC "+PreferenceHelper.get(BLeService.this, Constants.ESMOKING_MARK_USER_ID));
			        }
					else{
						deviceMap.put(device.getAddress(), "IEC");
					}
		        }
				else {// 没有相同的设备地址
					// Drops the leading '#' and then every remaining '#'; for example, #Pod#1
					// becomes Pod1.
					deviceMap.put(device.getAddress(), deviceName.substring(1).replaceAll("#", ""));
				}
				deviceList.add(device.getAddress());
				broadcastUpdate(Constants.ACTION_GATT_DEVICE_SEARCHED);
			}
		}
	};

	/**
	 * Scan callback for search_connect: it ignores every device except the one whose address
	 * equals the MAC saved under ESMOKLING_BLUETOOTH_MAC.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanMainCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			Log.i("bletrace",device.getName()+"----------------"+device.getAddress());
			String oldDeviceAddress = PreferenceHelper.get(BLeService.this, Constants.ESMOKLING_BLUETOOTH_MAC);
			Log.i("bletrace","oldDeviceAddress----------------"+oldDeviceAddress);
			if (device.getAddress().equals(oldDeviceAddress)) {
				// Because the scan is stopped and the timeout cancelled here, the timeout never
				// runs on this path, so no ACTION_GATT_STOP_LE_SCAN is sent before connecting.
				mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
				mHandler.removeCallbacks(stopLEScanDeviceThread);
				isScaning = false;
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Log.i("bletrace","开始连接");
						mBluetoothLeServer.connect(device.getAddress(), mGattCallback);
					}
				}).start();
			}
			
		}
	};

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Gives clients in the same process that bind to the service direct access to its public
	 * methods.
	 */
	public class LocalBinder extends Binder {
		public BLeService getService() {
			return BLeService.this;
		}
	}

	/**
	 * Connection steps run in order: connected triggers service discovery, discovery binds the
	 * characteristics and enables notifications, and a successful descriptor write marks the link
	 * STATE_BLE_ENABLE_WRITE.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = Constants.ACTION_GATT_CONNECTED;
				mBluetoothLeServer.setConnectionState(BluetoothLeServer.STATE_BLE_CONNECTED);
				broadcastUpdate(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				// Discovery is started on the GATT held by the singleton, its boolean result is
				// only logged, and onServicesDiscovered continues the sequence.
				Log.i(TAG, "Attempting to start service discovery:" + mBluetoothLeServer.getBluetoothGatt().discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = Constants.ACTION_GATT_DISCONNECTED;
				// Any disconnect, whatever its status, resets the shared state to
				// STATE_BLE_DISCONNECTED.
				mBluetoothLeServer.setConnectionState(BluetoothLeServer.STATE_BLE_DISCONNECTED);
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastUpdate(intentAction);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.i(TAG, "BluetoothGattCallback.onCharacteristicChanged received: " + characteristic.getValue().toString());
			Util.show(characteristic.getValue(), "changed");
			// Notifications carry no status, so every one is forwarded with the characteristic's
			// value bytes.
			broadcastUpdate(Constants.ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, status + "BluetoothGattCallback.onCharacteristicRead" + characteristic.getValue() + characteristic.getUuid());
			Util.show(characteristic.getValue(), "read");
			// Failed reads are logged but not broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(Constants.ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, status + "BluetoothGattCallback.onCharacteristicWrite" + characteristic.getValue() + characteristic.getUuid());
			Util.show(characteristic.getValue(), "write");
			// Failed writes are logged but not broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(Constants.ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, status + "BluetoothGattCallback.onDescriptorWrite" + descriptor.getValue() + descriptor.getUuid());
			// Only a successful descriptor write makes the link writable and reports it ready.
			if (status == BluetoothGatt.GATT_SUCCESS) {
			mBluetoothLeServer.setConnectionState(BluetoothLeServer.STATE_BLE_ENABLE_WRITE);
			broadcastUpdate(Constants.ACTION_GATT_WHITE);
			}
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				Log.i(TAG, "BluetoothGattCallback.onServicesDiscovered received: " + status);
				try {
					// getService returns null when the device lacks the service, and the chained
					// getCharacteristic then throws the NullPointerException caught below, leaving
					// one or both characteristics unbound.
					mBluetoothLeServer.setCharacteristicWRITE(mBluetoothLeServer.getBluetoothGatt().getService(UUID.fromString(Constants.E_SMOKEING_SERVICE))
							.getCharacteristic(UUID.fromString(Constants.E_SMOKEING_WRITE)));

					mBluetoothLeServer.setCharacteristicREAD(mBluetoothLeServer.getBluetoothGatt().getService(UUID.fromString(Constants.E_SMOKEING_SERVICE))
							.getCharacteristic(UUID.fromString(Constants.E_SMOKEING_READ)));
					
					// Turning on notifications writes a descriptor, and that write completes in
					// onDescriptorWrite, which marks the link writable.
					mBluetoothLeServer.setCharacteristicNotification(mBluetoothLeServer.getCharacteristicREAD(), true, Constants.CLIENT_CHARACTERISTIC_CONFIG);

				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				// Sent after the try block, so listeners hear of discovery even when binding
				// failed.
				broadcastUpdate(Constants.ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.i(TAG, "onServicesDiscovered received: " + status);
			}
		}
	};

	@Override
	public boolean onUnbind(Intent intent) {
		// close does nothing once the GATT is null, so onUnbind followed by onDestroy closes the
		// link only once.
		mBluetoothLeServer.close();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBluetoothLeServer.close();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 连接服务
	 */
	public boolean connect(String deviceAddress) {
		// Runs on the caller's thread, unlike the connect branch in onStart, and returns the
		// singleton's result.
		return mBluetoothLeServer.connect(deviceAddress, mGattCallback);

	}

	public BluetoothLeServer getBluetoothLeServer() {
		return mBluetoothLeServer;

	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		// Both branches attach the characteristic's current value bytes under EXTRA_DATA.
		if (Constants.E_SMOKEING_READ.equals(characteristic.getUuid())) {
			intent.putExtra(Constants.EXTRA_DATA, characteristic.getValue());
		} else {
			intent.putExtra(Constants.EXTRA_DATA, characteristic.getValue());
		}
		sendBroadcast(intent);
	}
	/**
	 * Runnable posted on mHandler as the scan timeout; it stops both scans, whichever one was
	 * started, clears isScaning and announces that scanning has ended.
	 */
	private class StopLEScanDeviceThread implements Runnable{

		@Override
		public void run() {
			mBluetoothLeServer.stopLEScanDevice(mLeScanCallback);
			mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
			isScaning = false;
			broadcastUpdate(Constants.ACTION_GATT_STOP_LE_SCAN);
		}
		
	}
}
