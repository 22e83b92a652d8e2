/*
 * Wraps one BluetoothAdapter and at most one open BluetoothGatt as a process-wide singleton used
 * by the scanning service and its clients. Callers scan with a LeScanCallback and connect with a
 * GATT callback, and that callback later binds the read and write characteristics through the
 * setters. After that, data moves through write, read and setCharacteristicNotification. Each GATT
 * operation here is only started, and its outcome reaches the callback passed to connect. The
 * connection state is set here on connect and disconnect, and by that callback as the link
 * progresses.
 */
package com.fenritra.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class BluetoothLeServer {
	private final static String TAG = BluetoothLeServer.class.getSimpleName();
	protected BluetoothManager mBluetoothManager;
	protected BluetoothAdapter mBluetoothAdapter;
	protected BluetoothGatt mBluetoothGatt;
	/**
	 * Static instance returned by getInstance; setNullForBluetoothLeServer clears it so the next
	 * call builds a new one.
	 */
	private static BluetoothLeServer mBluetoothLeServer;
	protected int mConnectionState = STATE_BLE_DISCONNECTED;
	protected Context context;

	protected String mBluetoothDeviceAddress;

	/**
	 * As a link comes up, the four states follow the order listed: disconnected, connecting,
	 * connected, then writable once notifications are enabled.
	 */
	public static final int STATE_BLE_DISCONNECTED = 0x00000030;
	public static final int STATE_BLE_CONNECTING = 0x00000031;
	public static final int STATE_BLE_CONNECTED = 0x00000032;
	public static final int STATE_BLE_ENABLE_WRITE = 0x00000033;

	public BluetoothLeServer(Context context) {
		this.context = context;
		initialize();
	}

	public static BluetoothLeServer getInstance(Context c) {
		if (mBluetoothLeServer == null) {
			// Only the first caller's Context is kept, and it is used for every later connectGatt
			// call.
			mBluetoothLeServer = new BluetoothLeServer(c);
			return mBluetoothLeServer;
		} else {
			return mBluetoothLeServer;
		}
	}

	/**
	 * Returns false when the system has no BluetoothManager or adapter; the constructor ignores
	 * that result and leaves mBluetoothAdapter null, which connect and the GATT helpers check for.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			disconnect();
			mBluetoothGatt.close();
			// Clearing the field sends the next connect down the new-connection path.
			mBluetoothGatt = null;
		}
	}

	public void startLEScanDevice(BluetoothAdapter.LeScanCallback mLeScanCallback) {
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	public void stopLEScanDevice(BluetoothAdapter.LeScanCallback mLeScanCallback) {
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	public boolean connect(final String address, final BluetoothGattCallback mGattCallback) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Previously connected device. Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			// Reusing the GATT keeps the callback given when it was created. For example,
			// connect(A) creates a GATT, a second connect(A) lands here, and connect(B) falls
			// through, closes A's GATT and creates a new one.
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_BLE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// A GATT still open for another address is closed before it is replaced.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_BLE_CONNECTING;
		return true;
	}

	/**
	 * 断开服务
	 */
	public void disconnect() {
		// The state becomes disconnected immediately, before the GATT callback confirms it, even
		// when there is nothing to disconnect.
		mConnectionState = STATE_BLE_DISCONNECTED;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	/**
	 * 获取Gatt
	 */
	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	/**
	 * 获取读取通道
	 */
	BluetoothGattCharacteristic mNotifyCharacteristicREAD;
	BluetoothGattCharacteristic mNotifyCharacteristicWRITE;

	public BluetoothGattCharacteristic getCharacteristicREAD() {
		return mNotifyCharacteristicREAD;

	}

	/**
	 * 获取写入通道
	 */
	public BluetoothGattCharacteristic getCharacteristicWRITE() {
		return mNotifyCharacteristicWRITE;
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	public String geDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	/**
	 * 获取Gatt支持的服务群
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	/**
	 * 读取接口 使用前必须先获取读写通道
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public byte[] read() {

		readCharacteristic(mNotifyCharacteristicREAD);
		// readCharacteristic only starts an asynchronous read, so this returns the value the
		// characteristic already holds; the newly read bytes arrive through onCharacteristicRead.
		return mNotifyCharacteristicREAD.getValue();
	}

	/**
	 * 通道通知 使用前必须先获取读写通道
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, String uUID) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Turns on local delivery of notifications, then writes ENABLE_NOTIFICATION_VALUE into the
		// descriptor named by uUID. A malformed uUID throws IllegalArgumentException, caught
		// below, and a missing descriptor means no write, so no onDescriptorWrite follows.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		try {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(uUID));
			if (descriptor != null) {
				Log.e(TAG, "set descriptor" + descriptor + descriptor.getValue());
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void	setCharacteristicREAD(BluetoothGattCharacteristic characteristicREAD) {
		this.mNotifyCharacteristicREAD = characteristicREAD;

	}

	public void	setCharacteristicWRITE(BluetoothGattCharacteristic characteristicWRITE) {
		this.mNotifyCharacteristicWRITE = characteristicWRITE;
	}

	public void setConnectionState(int mConnectionState) {
		this.mConnectionState = mConnectionState;
	}

	/**
	 * 写入数据
	 */
	public void write(byte[] data) {
		// Writes are dropped silently until service discovery has bound the write characteristic.
		if (mNotifyCharacteristicWRITE != null) {
			mNotifyCharacteristicWRITE.setValue(data);
			writeCharacteristic(mNotifyCharacteristicWRITE);
		}
	}

	/**
	 * 写入接口 使用前必须先获取读写通道
	 */
	protected void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.writeCharacteristic(characteristic);
	}
	public BluetoothAdapter getBuleBluetoothAdapter()
	{
		return this.mBluetoothAdapter;
	}
	/**
	 * Called when the adapter turns off, so the next getInstance fetches the adapter again.
	 */
	public static void setNullForBluetoothLeServer()
	{
		mBluetoothLeServer = null;
	}
}
