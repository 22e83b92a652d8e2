/*
 * Exercises the about screen: the device details it shows and the self-update flow behind its
 * check-for-updates row. Each test logs the app in as USER_ID with a stored firmware version and
 * device type, publishes a newer version on the server when needed, and fakes package signatures
 * for the installed app and the downloaded archive. An update must pass the network check, find a
 * newer version and carry a matching signature before an install intent starts. The tests also
 * cover a download without a length and one cut off midway.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import com.fenritra.AppTest;
import com.fenritra.stubs.JkServer;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

public class AboutTest extends AppTest {
	/**
	 * The fixed download target that the signature fake and the size checks refer to.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "esmoking.apk");

	private AboutActivity about() throws Exception {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, serverToken());
		PreferenceHelper.setIntParam(app, Constants.ESMOKING_FIRMWARE_VERSION, 21);
		PreferenceHelper.setParam(app, Constants.ESMOKING_DEVICE_TYPE, "ESM01");
		return launch(AboutActivity.class);
	}

	/** the installed app and the archive at path, signed with the same key or not */
	private void signatures(boolean same) {
		Signature installed = new Signature("a1b2c3");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { installed };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		// Signatures built from different bytes differ, so false yields a mismatch.
		archive.signatures = new Signature[] { same ? installed : new Signature("d4e5f6") };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	private void checkForUpdates(AboutActivity about) {
		about.findViewById(R.id.about_check_updates_container).performClick();
		// A single step; later waits cover the slower results.
		phone.step();
	}

	@Test
	public void aboutShowsTheDeviceAndDownloadsANewerSignedVersion() throws Exception {
		final AboutActivity about = about();
		assertEquals("ID: " + USER_ID, text(about, R.id.about_device_id_text));
		assertEquals(string(R.string.about_firmware_vision) + "3.1(ESM01)", text(about, R.id.about_firmware_vision_text));
		assertEquals(string(R.string.about_vision) + " 1.0", text(about, R.id.about_vision_text));

		phone.setNetwork(true);
		// Version 2 counts as newer than the installed 1.0 shown above.
		server.setLatestVersion(2, new byte[4000]);
		signatures(true);
		checkForUpdates(about);
		waitToast(R.string.about_update_start);
		until("the install", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(about).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The written file must match the server's 4000 bytes exactly.
		assertEquals(4000, apk.length());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue("the progress notification is gone once done", shadowOf(notifications).getAllNotifications().isEmpty());

		// The top-right image and the settings row each open another screen.
		about.findViewById(R.id.top_right_img).performClick();
		follow(about, ShopApplyActivity.class);
		about.findViewById(R.id.more_setting).performClick();
		follow(about, SettingActivity.class);
	}

	@Test
	public void updateCheckNeedsANetworkANewerVersionAndTheAppsSignature() throws Exception {
		final AboutActivity about = about();
		checkForUpdates(about);
		// With the network off, the toast comes at once, before any request.
		assertEquals(string(R.string.about_update_nonetworks), toast());

		phone.setNetwork(true);
		checkForUpdates(about);
		// The network is on, but no newer version has been published yet.
		waitToast(R.string.about_newest_version);

		server.setLatestVersion(2, new byte[3000]);
		signatures(false);
		checkForUpdates(about);
		waitToast(R.string.about_update_start);
		until("the unsigned download removed", new Callable<Boolean>() {
			public Boolean call() {
				return !apk.exists() && !about.isDownloading();
			}
		});
		// A mismatched signature deletes the file and starts no install.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void aDownloadWithoutALengthInstallsAndABrokenOneStopsReporting() throws Exception {
		final AboutActivity about = about();
		phone.setNetwork(true);
		server.setLatestVersion(2, new byte[3000]);
		signatures(true);
		// CHUNKED sends the body without a length, and the whole file must still arrive.
		server.setDownloads(JkServer.CHUNKED);
		checkForUpdates(about);
		until("the install", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(about).peekNextStartedActivity() != null;
			}
		});
		assertEquals(3000, apk.length());
		shadowOf(about).getNextStartedActivity();

		// CUT_OFF breaks the transfer; the download must end and stop reporting.
		server.setDownloads(JkServer.CUT_OFF);
		checkForUpdates(about);
		waitToast(R.string.about_update_start);
		until("the download given up", new Callable<Boolean>() {
			public Boolean call() {
				return !about.isDownloading();
			}
		});
		phone.step();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// cleared by the user, the progress stays gone
		notifications.cancelAll();
		// Waiting 1.5 s after the user cleared the notification catches any late progress update
		// that would post it again.
		phone.run(1500);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
