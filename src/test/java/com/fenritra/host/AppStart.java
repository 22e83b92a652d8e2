/*
 * Puts the server's address into the esmoking.server system property before any activity is built,
 * and finds the launcher activity through the package manager rather than naming it. A Phone
 * drives the app between screenshots: step() handles services, broadcasts and the main looper.
 * until() repeats steps, with the device advertising on each one, until the device list has a row
 * or 10000 ms of wall clock pass.
 */
package com.fenritra.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.fenritra.stubs.JkServer;
import com.tallevia.esmoking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: the app's launcher activity on a Robolectric phone, with the /JK server and one
 * e-cigarette stand-in running; it saves the login screen, taps search and saves the screen with
 * the device found, under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		JkServer server = new JkServer(0, 1, null);
		System.setProperty("esmoking.server", server.getAddress());
		Phone phone = new Phone();
		phone.addDevice("C8:FD:19:00:00:01", "Vape");
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so it is on screen before the
		// first step.
		final Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		phone.step();
		save(activity, "start-login.png");
		activity.findViewById(R.id.login_search_device_img).performClick();
		phone.until("the device to be found", 10000, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(R.id.login_device_listview);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		save(activity, "start-search.png");
		server.stop();
	}

	/**
	 * Measures and lays out the window's decor view at its current size, draws it into an
	 * ARGB_8888 bitmap and writes it as PNG, which ignores the quality of 100 since PNG is
	 * lossless; the target folder must exist or FileOutputStream throws.
	 */
	private static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target", name).getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file);
	}
}
