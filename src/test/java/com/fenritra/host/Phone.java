package com.fenritra.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenritra.ble.BLeService;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.stubs.EcigDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The host's part of a phone under Robolectric: runs BLeService when the app starts or stops it,
 * starts the activities the app starts and destroys the finished ones, broadcasts the Bluetooth
 * adapter's state changes, lets nearby devices advertise, and runs the main looper while
 * background work finishes.
 */
public class Phone {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<EcigDevice> devices = new ArrayList<EcigDevice>();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/** activity -> the one that started it, which comes back when it finishes */
	private final Map<Activity, ActivityController<? extends Activity>> openers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * Activities paused and stopped by follow() because another was started on top; each is
	 * stopped only once.
	 */
	private final Set<Activity> stopped = new HashSet<Activity>();
	private ServiceController<BLeService> service;
	/**
	 * Counts up from 1 across all startCommand calls, as Android gives each start a new id.
	 */
	private int startId;
	/**
	 * The last Bluetooth state broadcast; step() sends a change only when the adapter differs from
	 * it.
	 */
	private int bluetoothState;

	public Phone() {
		// the app keeps its Bluetooth link and found devices in statics; a new phone starts without them
		BluetoothLeServer.setNullForBluetoothLeServer();
		BLeService.deviceMap.clear();
		BLeService.deviceList.clear();
		// Recorded as already on, so the first step() broadcasts no state change.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		bluetoothState = BluetoothAdapter.STATE_ON;
	}

	public EcigDevice addDevice(String address, String name) {
		EcigDevice device = new EcigDevice(address, name);
		devices.add(device);
		return device;
	}

	public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// Robolectric's setup runs the tasks queued meanwhile back to back, so the devices' packets
		// wait on the link until the activity is up and step() meets them one by one
		hold(true);
		try {
			ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
			activities.add(controller);
			return controller.get();
		} finally {
			hold(false);
		}
	}

	private void hold(boolean held) {
		for (EcigDevice device : devices) {
			device.hold(held);
		}
	}

	/** starts the activity that from asked for, in front of from */
	public Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		ActivityController<? extends Activity> opener = controllerOf(from);
		// add() is false when from already opened another activity, so its pause and stop run only
		// once.
		if (opener != null && stopped.add(from)) {
			opener.pause().stop();
		}
		try {
			// opener is null when from was not launched through this phone; nothing is resumed
			// when next finishes.
			Activity next = launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			openers.put(next, opener);
			return next;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> controller : activities) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		return null;
	}

	/** destroys the activities still running, as leaving the app would */
	public void shutdown() {
		for (ActivityController<? extends Activity> controller : activities) {
			// Activities stopped by follow() are only destroyed, so none goes through pause and
			// stop twice.
			if (!stopped.contains(controller.get())) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		activities.clear();
		// Lets the stop requests and tasks that destroy queued reach the service and looper.
		step();
	}

	/**
	 * Only a mobile network is reported; Wi-Fi is removed, and there is no active network while
	 * off.
	 */
	public void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setActiveNetworkInfo(on ? mobile : null);
	}

	public void bluetoothOff() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
		// step() sees the state differ from the recorded one and broadcasts ACTION_STATE_CHANGED.
		step();
	}

	/** one turn of the host */
	public void step() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// A running service is reused, so later starts only call onStartCommand, as on
			// Android.
			if (service == null) {
				service = Robolectric.buildService(BLeService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		// Any stop request destroys the service; the next start creates a new one.
		while (shadowOf(app).getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		int state = BluetoothAdapter.getDefaultAdapter().getState();
		if (state != bluetoothState) {
			app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state)
					.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, bluetoothState));
			bluetoothState = state;
		}
		for (EcigDevice device : devices) {
			device.advertise();
		}
		// Walks a copy because finished controllers are removed from activities inside the loop.
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				if (!stopped.contains(activity)) {
					controller.pause().stop();
				}
				controller.destroy();
				activities.remove(controller);
				ActivityController<? extends Activity> opener = openers.remove(activity);
				// The opener comes back only if it is still tracked, was stopped by follow(), and
				// is not finishing itself.
				if (opener != null && activities.contains(opener) && stopped.remove(opener.get()) && !opener.get().isFinishing()) {
					opener.restart().resume();
				}
			}
		}
		// one task at a time, as a phone's main thread meets the device's packets one by one: the
		// background work a task starts gets going before the next task, and a thread it starts
		// has up to 50 ms to finish first, as on the phone's other cores
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
		while (!mainLooper.isIdle()) {
			// A snapshot taken before the task, so only threads the task started are joined.
			Set<Thread> before = threads();
			mainLooper.runOneTask();
			for (Thread thread : threads()) {
				if (!before.contains(thread)) {
					try {
						// Waits at most 50 ms; a thread still running afterwards keeps going
						// alongside the next task.
						thread.join(50);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
			pause(1);
		}
	}

	private static Set<Thread> threads() {
		// 16 spare slots because activeCount is only an estimate; threads that do not fit are left
		// out, and subList drops the unfilled slots.
		Thread[] all = new Thread[Thread.activeCount() + 16];
		return new HashSet<Thread>(Arrays.asList(all).subList(0, Thread.enumerate(all)));
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** runs the phone until condition holds, or fails after timeoutMs */
	public void until(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = now() + timeoutMs;
		try {
			while (true) {
				// At least one step always runs, and the condition is checked before the timeout,
				// so a condition met on the last step still passes.
				step();
				if (condition.call()) {
					return;
				}
				if (now() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				pause(5);
			}
		} catch (AssertionError e) {
			// Timeouts and assertions failing inside the condition keep their own message; other
			// exceptions are wrapped with what.
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	/** runs the phone for ms, for work that has nothing to wait for */
	public void run(long ms) {
		final long end = now() + ms;
		// The limit of ten times ms only guards against a stalled loop; run(100) returns just
		// after 100 ms and fails only after 1000 ms.
		until("time", ms * 10, new Callable<Boolean>() {
			public Boolean call() {
				return now() > end;
			}
		});
	}

	/** the wall clock, which Robolectric's own clock does not stand in for */
	static long now() {
		return new Date().getTime();
	}
}
