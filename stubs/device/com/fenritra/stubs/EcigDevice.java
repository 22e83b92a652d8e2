/*
 * Stand-in for the e-cigarette, a Bluetooth LE device that can't be had here: a peripheral on
 * Robolectric's Bluetooth shadows. It shows up to LE scans as "#" + its name, accepts GATT
 * connections, offers the service and characteristics of Constants, and answers each command the
 * app writes from its own state (clock, id, firmware, password, name, battery, charges, smog and
 * resistance, 7-day plan, hourly puff counts, lock), through notifications of the read
 * characteristic. puff() takes a puff now.
 */
package com.fenritra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.fenritra.until.Constants;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EcigDevice {
	/** time between two packets on the link */
	private static final long INTERVAL_MS = 30;

	public final String address;
	public String name;
	public int chipId = 0x1A2B3C4D;
	public int firmware = 21;
	/** five characters, or null for none */
	public String type = "ESM01";
	/** up to six characters, or null for none */
	public String password = "1234";
	/** raw battery capacity as the device reports it (330 empty .. 410 full) */
	public int battery = 400;
	public int charges = 12;
	/** resistance in tenths of an ohm */
	public int resistance = 15;
	public int smog = 50;
	/** switched off it neither advertises nor answers a connection */
	private volatile boolean on = true;
	/** yyyyMMdd -> 24 hourly puff counts, -1 for an hour without a record */
	public final Map<Integer, int[]> counts = new HashMap<Integer, int[]>();
	/** yyyyMMdd -> planned puffs */
	public final Map<Integer, Integer> plan = new HashMap<Integer, Integer>();
	/** yyyyMMdd of the day the lock was lifted */
	private int unlockedDay;
	private long clockOffsetMs;

	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic readCharacteristic;
	private final ExecutorService radio = Executors.newSingleThreadExecutor();
	private volatile BluetoothGatt gatt;
	private volatile BluetoothGattCallback app;
	private volatile boolean connected;
	/** while held, packets wait on the link */
	private final Object holdLock = new Object();
	private boolean held;

	public EcigDevice(String address, String name) {
		this.address = address;
		this.name = name;
		service = new BluetoothGattService(UUID.fromString(Constants.E_SMOKEING_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		readCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(Constants.E_SMOKEING_READ),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		readCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(Constants.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(readCharacteristic);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(Constants.E_SMOKEING_WRITE),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		ShadowBluetoothDevice shadowDevice = shadowOf(device);
		shadowDevice.setName("#" + name);
		shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt newGatt) {
				accept(newGatt);
			}
		});
	}

	/** sends one advertisement to every LE scan that is running */
	public void advertise() {
		if (connected || !on) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			scan.onLeScan(device, -60, new byte[0]);
		}
	}

	/** holds the packets back on the link, or lets them go */
	public void hold(boolean held) {
		synchronized (holdLock) {
			this.held = held;
			holdLock.notifyAll();
		}
	}

	/** switching off drops the link */
	public void powerOff() {
		on = false;
		if (connected) {
			final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
			radio.execute(new Runnable() {
				public void run() {
					pause();
					shadowGatt.notifyDisconnection(address);
				}
			});
		}
	}

	public void powerOn() {
		on = true;
	}

	/** the device's own date, yyyyMMdd, from its clock */
	public int today() {
		return dateOf(now());
	}

	/**
	 * Takes a puff now, unless the day's plan is reached and the lock was not lifted; a connected
	 * app is told with 0x88.
	 */
	public synchronized boolean puff() {
		Calendar now = now();
		int day = dateOf(now);
		if (isLocked(day)) {
			return false;
		}
		int[] hours = hoursOf(day);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		hours[hour] = Math.max(hours[hour], 0) + 1;
		if (connected) {
			final byte[] frame = halfDay(0x88, day, hour / 12);
			radio.execute(new Runnable() {
				public void run() {
					send(frame);
				}
			});
		}
		return true;
	}

	private int countOf(int day) {
		int total = 0;
		for (int num : hoursOf(day)) {
			total += Math.max(num, 0);
		}
		return total;
	}

	private boolean isLocked(int day) {
		Integer planned = plan.get(day);
		return planned != null && planned > 0 && countOf(day) >= planned && unlockedDay != day;
	}

	private int[] hoursOf(int day) {
		int[] hours = counts.get(day);
		if (hours == null) {
			hours = new int[24];
			Arrays.fill(hours, -1);
			counts.put(day, hours);
		}
		return hours;
	}

	private Calendar now() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(calendar.getTimeInMillis() + clockOffsetMs);
		return calendar;
	}

	private static int dateOf(Calendar calendar) {
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	}

	private static Calendar dayAt(int date, int offsetDays) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(date / 10000, date / 100 % 100 - 1, date % 100);
		calendar.add(Calendar.DAY_OF_MONTH, offsetDays);
		return calendar;
	}

	private void accept(BluetoothGatt newGatt) {
		final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
		app = shadowGatt.getGattCallback();
		gatt = newGatt;
		shadowGatt.setGattCallback(link);
		shadowGatt.addDiscoverableService(service);
		shadowGatt.allowCharacteristicNotification(readCharacteristic);
		if (!on) {
			return;
		}
		radio.execute(new Runnable() {
			public void run() {
				pause();
				connected = true;
				shadowGatt.notifyConnection(address);
			}
		});
	}

	private static void pause() {
		try {
			Thread.sleep(INTERVAL_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** notifies the app through the read characteristic */
	private void send(byte[] frame) {
		pause();
		synchronized (holdLock) {
			while (held) {
				try {
					holdLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
			if (connected) {
				readCharacteristic.setValue(frame);
				app.onCharacteristicChanged(gatt, readCharacteristic);
			}
		}
	}

	/** the link between the app's GATT client and this device */
	private final BluetoothGattCallback link = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			app.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			app.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			app.onCharacteristicWrite(g, characteristic, status);
			final byte[] command = characteristic.getValue().clone();
			radio.execute(new Runnable() {
				public void run() {
					byte[] reply = answer(command);
					if (reply != null) {
						send(reply);
					}
				}
			});
		}
	};

	private static int u(byte b) {
		return b & 0xFF;
	}

	/** 0xff-padded text of bytes from..to-1, or null when the first byte is 0xff */
	private static String text(byte[] command, int from, int to) {
		StringBuilder text = new StringBuilder();
		for (int i = from; i < to && i < command.length && u(command[i]) != 0xFF; i++) {
			text.append((char) u(command[i]));
		}
		return text.length() == 0 ? null : text.toString();
	}

	synchronized byte[] answer(byte[] command) {
		switch (u(command[0])) {
		case 0x37:
			return new byte[] { (byte) 0x87, (byte) (chipId >> 24), (byte) (chipId >> 16), (byte) (chipId >> 8), (byte) chipId };
		case 0x31: {
			Calendar set = Calendar.getInstance();
			set.clear();
			set.set(2000 + u(command[6]), u(command[5]) - 1, u(command[4]), u(command[3]), u(command[2]), u(command[1]));
			clockOffsetMs = set.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
			byte[] reply = new byte[type == null ? 5 : 9];
			reply[0] = (byte) 0x81;
			reply[1] = (byte) (firmware >> 16);
			reply[2] = (byte) (firmware >> 8);
			reply[3] = (byte) firmware;
			for (int i = 0; type != null && i < 5; i++) {
				reply[4 + i] = (byte) type.charAt(i);
			}
			return reply;
		}
		case 0x3f: {
			byte[] reply = new byte[7];
			reply[0] = (byte) 0x8f;
			for (int i = 0; i < 6; i++) {
				reply[1 + i] = password != null && i < password.length() ? (byte) password.charAt(i) : (byte) 0xFF;
			}
			return reply;
		}
		case 0x33:
			return new byte[] { (byte) 0x83, (byte) (battery >> 8), (byte) battery };
		case 0x3c:
			return new byte[] { (byte) 0x8c, (byte) (charges >> 8), (byte) charges };
		case 0x32:
			smog = u(command[1]);
			// the smog level sets the voltage: 3.3 V at 0 up to 4.8 V at 100
			return new byte[] { (byte) 0x82, (byte) smog, (byte) resistance, (byte) (33 + smog * 15 / 100) };
		case 0x35:
			return halfDay(0x85, (2000 + u(command[3])) * 10000 + u(command[2]) * 100 + u(command[1]), u(command[4]));
		case 0x36:
			for (int i = 0; i < 7 && 2 + 2 * i < command.length; i++) {
				int value = u(command[1 + 2 * i]) * 256 + u(command[2 + 2 * i]);
				int day = dateOf(dayAt(today(), i));
				if (value == 0xFFFF) {
					plan.remove(day);
				} else {
					plan.put(day, value);
				}
			}
			return null;
		case 0x3a: {
			Calendar start = dayAt(today(), 0);
			byte[] reply = new byte[18];
			reply[0] = (byte) 0x8a;
			reply[1] = (byte) start.get(Calendar.DAY_OF_MONTH);
			reply[2] = (byte) (start.get(Calendar.MONTH) + 1);
			reply[3] = (byte) (start.get(Calendar.YEAR) % 100);
			for (int i = 0; i < 7; i++) {
				Integer planned = plan.get(dateOf(dayAt(today(), i)));
				int value = planned == null ? 0xFFFF : planned;
				reply[4 + 2 * i] = (byte) (value >> 8);
				reply[5 + 2 * i] = (byte) value;
			}
			return reply;
		}
		case 0x39:
			unlockedDay = today();
			return new byte[] { (byte) 0x89 };
		case 0x3b:
			name = text(command, 1, 16);
			return new byte[] { (byte) 0x8b };
		case 0x3e:
			password = text(command, 1, 7);
			return new byte[] { (byte) 0x8e };
		default:
			return null;
		}
	}

	/** type, day, month, yy, half, then the 12 hourly counts of that half (0xff: no record) */
	private byte[] halfDay(int frameType, int day, int half) {
		byte[] frame = new byte[17];
		frame[0] = (byte) frameType;
		frame[1] = (byte) (day % 100);
		frame[2] = (byte) (day / 100 % 100);
		frame[3] = (byte) (day / 10000 % 100);
		frame[4] = (byte) half;
		int[] hours = counts.get(day);
		for (int i = 0; i < 12; i++) {
			frame[5 + i] = (byte) (hours == null || hours[half * 12 + i] < 0 ? 0xFF : hours[half * 12 + i]);
		}
		return frame;
	}
}
