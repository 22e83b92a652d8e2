/*
 * Shows the about screen: the device id, app version and firmware version read from stored
 * preferences, plus buttons to go back, open the shop-apply and settings screens, and check for an
 * app update. The update check runs on a background thread: it posts the access token to the
 * server, compares the returned version with the installed versionCode and, if the server's is
 * newer, sets up a progress notification and streams the APK to external storage. A Timer reports
 * the download percentage once a second through the main-thread handler. That handler updates the
 * notification and, at 100, checks the archive's package name and signatures against the installed
 * app before starting the installer. The isDownloading flag blocks a second check until the
 * current one ends.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.until.Constants;
import com.fenritra.until.FontUtil;
import com.fenritra.until.HttpUtils;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AboutActivity extends Activity {
	private static final String tag = "main.about";
	private static final boolean D = false;
	private ImageView top_back_img;
	ImageView about_logo_img;

	private TextView about_device_id_text;
	private TextView about_firmware_vision_text;
	private TextView about_version_text;
	private TextView about_allrights_text;
	private TextView about_allrights_text2;
	private TextView about_update;
	private View about_update_view;
	/**
	 * One id is used to post, update and cancel the download notification, so all three act on the
	 * same entry.
	 */
	int UPDATE_NOTY_ID = 0;
	/**
	 * 下载保存路径
	 */
	String savedPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();

	/**
	 * App是否正在下载
	 */
	private boolean isDownloading = false;
	/**
	 * 状态栏更新进度条
	 */
	private Notification notification;
	/**
	 * setUpNotification sets these on the update thread and the handler's progress case reads
	 * them, so that call must come before any progress message.
	 */
	private RemoteViews view;
	private NotificationManager manager;

	/**
	 * 从服务器获取的版本号
	 */
	private int newVersion = -1;
	/**
	 * 从服务器获取的新版本的下载地址
	 */
	private String downloadUrl_apk;
	/**
	 * 从服务器获取的新版本的更新特性
	 */
	private String newFeatrues;

	/**
	 * Reused by the click listener; the worker thread builds its own local messages.
	 */
	Message mess;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Every sender in this class puts an Integer in obj: a 0-100 percentage for what 0, and a
		// string resource id for what 1.
		public void handleMessage(Message msg) {
			int process = (Integer) msg.obj;
			switch (msg.what) {
			case 0:
				view.setProgressBar(R.id.update_pb, 100, process, false);
				view.setTextViewText(R.id.update_tv_process, process + " %");
				manager.notify(UPDATE_NOTY_ID, notification);
				// At 100 the progress notification is removed and the saved file is checked. A
				// mismatch deletes the file and clears the busy flag without installing anything.
				if (process == 100) {
					manager.cancel(UPDATE_NOTY_ID);
					File file = new File(savedPath + "/"
							+ getNameByUrl(downloadUrl_apk));
					if (!isSignedAsInstalledApp(file)) {
						file.delete();
						setDownloading(false);
						break;
					}
					// Viewing the file with the package-archive MIME type hands it to the system
					// installer; the busy flag is cleared once the intent has been started.
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					setDownloading(false);
				}
				break;
			case 1:
				// Here the Integer is a string resource id, resolved and shown as a short toast.
				Toast.makeText(getApplicationContext(),
						getResources().getString(process), Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	private View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When there is no network, or an update is already running, the listener only shows a
			// toast and returns, leaving the busy flag unchanged.
			if (!Util.isAvailableNetwork(getApplicationContext())) {
				mess = handler.obtainMessage(1);
				mess.obj = R.string.about_update_nonetworks;
				handler.sendMessage(mess);
				return;
			}
			if (isDownloading()) {
				mess = handler.obtainMessage(1);
				mess.obj = R.string.about_update_wait;
				handler.sendMessage(mess);
				return;
			}

			mess = handler.obtainMessage(1);
			mess.obj = R.string.about_update_check;
			handler.sendMessage(mess);
			// The flag is set before the thread starts, so a second tap during the check takes the
			// wait branch. Each worker exit that does not lead to a finished download clears the
			// flag again.
			setDownloading(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getVersionInfoFromServer();
						// newVersion starts at -1 and changes only on a code "0" reply. Because
						// getVersion also yields -1 when its lookup fails, -1 > -1 is false and
						// the up-to-date branch runs.
						if (getNewVersion() > getVersion()) {
							Message mess = handler.obtainMessage(1);
							mess.obj = R.string.about_update_start;
							handler.sendMessage(mess);
							setUpNotification();
							// A false return means the server did not answer 200, so no progress
							// message will arrive to clear the flag.
							if (!getApkFile(getDownloadUrl_apk(), savedPath + "/"
									+ getNameByUrl(getDownloadUrl_apk()),
									handler)) {
								setDownloading(false);
							}
						} else {
							Message mess = handler.obtainMessage(1);
							mess.obj = R.string.about_newest_version;
							handler.sendMessage(mess);
							setDownloading(false);
						}
					} catch (Exception e) {
						// Network, JSON, number-format and file errors all land here and release
						// the busy flag.
						e.printStackTrace();
						setDownloading(false);
					}
				}

			}, "update thread").start();
		}
	};
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener toShopApplyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			intent.setClass(AboutActivity.this, ShopApplyActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener toSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(AboutActivity.this, SettingActivity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// The views must be looked up before initData fills them and setListener attaches
		// handlers.
		findViewsById();
		initData();
		setListener();
	}

	private void findViewsById() {
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		about_logo_img = (ImageView) findViewById(R.id.about_logo_img);
		about_device_id_text = (TextView) findViewById(R.id.about_device_id_text);
		about_firmware_vision_text = (TextView) findViewById(R.id.about_firmware_vision_text);
		about_update_view = findViewById(R.id.about_check_updates_container);
		about_update = (TextView) findViewById(R.id.about_update);
		about_version_text = (TextView) findViewById(R.id.about_vision_text);
		about_allrights_text = (TextView) findViewById(R.id.about_copyright);
		about_allrights_text2 = (TextView) findViewById(R.id.about_copyright2);
		initTextStyle();

	}

	/**
	 * 设置相关文本风格
	 */
	void initTextStyle() {
		Typeface normTypeface = FontUtil.instance(getApplicationContext())
				.getNormalTypeface();
		Typeface bolTypeface = FontUtil.instance(getApplicationContext())
				.getBoldTypeface();
		about_device_id_text.setTypeface(bolTypeface);
		about_firmware_vision_text.setTypeface(bolTypeface);
		about_version_text.setTypeface(bolTypeface);
		about_allrights_text.setTypeface(normTypeface);
		about_allrights_text2.setTypeface(normTypeface);
		about_update.setTypeface(bolTypeface);
	}

	private void initData() {
		String deviceid = PreferenceHelper.get(this,
				Constants.ESMOKING_USER_ID);
		String deviceIdText = "ID: " + deviceid;
		about_device_id_text.setText(deviceIdText);
		// Appends the version name to the label text that the layout already holds.
		about_version_text.setText(about_version_text.getText().toString()
				+ " " + getVersionName());

		int firmwareVersion = PreferenceHelper.getInt(this,
				Constants.ESMOKING_FIRMWARE_VERSION);
		// Scales the stored firmware value by a tenth and adds 1; for example, 5 becomes 1.5 and
		// 12 becomes 2.2.
		double version = firmwareVersion / 10.0 + 1;
		about_firmware_vision_text.setText(getResources().getString(
				R.string.about_firmware_vision)
				+ " " + version);

		String deviceType = PreferenceHelper.get(this,
				Constants.ESMOKING_DEVICE_TYPE);

		// A non-empty device type replaces the text set above, adding the type in parentheses
		// after the version.
		if (StringUtils.isNotEmpty(deviceType)) {
			about_firmware_vision_text.setText(getResources().getString(
					R.string.about_firmware_vision)
					+ version + "(" + deviceType + ")");
		}
	}

	private void setListener() {
		top_back_img.setOnClickListener(backListener);
		about_update_view.setOnClickListener(updateListener);
		// These two views are looked up only here and are not kept in fields.
		findViewById(R.id.top_right_img).setOnClickListener(toShopApplyListener);
		findViewById(R.id.more_setting).setOnClickListener(toSettingListener);
	}

	/**
	 * 从服务器获取新版本信息
	 * 
	 * @throws Exception
	 */
	public void getVersionInfoFromServer() throws Exception {
		String serverUrl = Constants.ESMOKING_URL_GET_ANDROID_VERSION_INFO;
		String access = PreferenceHelper.get(getApplicationContext(),
				Constants.ESMOKING_USER_ACCESS);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("access", access));
		// The request carries the stored access token and a fixed mark of 5.
		nameValuePairs.add(new BasicNameValuePair("mark", "5"));
		String responseData = HttpUtils.httpPostData(serverUrl, nameValuePairs);
		if (StringUtils.isNotEmpty(responseData)) {
			JSONObject jsonObj = new JSONObject(responseData);
			String code = jsonObj.getString("code");
			// Only code "0" updates the fields; any other reply leaves the url, features and
			// version as they were. Integer.valueOf throws on a non-numeric version, and the
			// caller's catch handles it.
			if ("0".equals(code)) {
				setDownloadUrl_apk(jsonObj.getString("url"));
				setNewFeatrues(jsonObj.getString("content"));
				setNewVersion(Integer.valueOf(jsonObj.getString("version")));
			}
		}
	}

	/**
	 * Streams the file at loadUrl to savePath in 512-byte chunks. It returns true when the server
	 * answered 200 and the copy finished, and false for any other status; I/O errors propagate to
	 * the caller. Progress reaches the handler as what 0 messages that carry a percentage.
	 */
	public boolean getApkFile(String loadUrl, String savePath, final Handler handler) throws Exception {
		URL url = new URL(loadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			// Is -1 when the server sends no Content-Length, which leads to the 0-then-100
			// progress below.
			int length = conn.getContentLength();
			// 获取到文件的大小

			InputStream is = conn.getInputStream();
			File file = new File(savePath);
			// An existing file is overwritten, because FileOutputStream truncates it when opened.
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			byte[] b = new byte[512];
			int len;
			// 已下载的字节数
			int process = 0;
			// Holder shared between this thread and the Timer thread: process is the latest
			// percentage, and sendfull records that the timer has already delivered 100.
			class ProcessTime {
				int process;
				boolean sendfull;

				public boolean isSendfull() {
					return sendfull;
				}

				public void setSendfull(boolean sendfull) {
					this.sendfull = sendfull;
				}

				public int getProcess() {
					return process;
				}

				public void setProcess(int process) {
					this.process = process;
				}

			}
			final ProcessTime processTime = new ProcessTime();
			processTime.setProcess(0);
			Timer timer = new Timer();
			// Fires at once and then every 1000 ms, so the handler gets at most one scheduled
			// update per second, whatever the chunk rate.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					int current = processTime.getProcess();
					Message mess = handler.obtainMessage(0);
					mess.obj = current;
					handler.sendMessage(mess);
					// Recording that 100 was sent lets the code after the loop skip a second 100
					// message, which would run the handler's install step again.
					if (current == 100) {
						processTime.setSendfull(true);
					}
				}
			}, 0, 1000);

			// A failed read or write still stops the timer and closes the streams.
			try {
			while ((len = is.read(b)) != -1) {
				fos.write(b, 0, len);
				process += len;
				// Without a length (chunked) the progress stays 0 until the end.
				int current = length > 0 ? (int) (((double) process / length) * 100) : 0;
				// Example: 1536 of 2048 bytes gives 75; the int cast truncates, so 100 is reached
				// only when process equals length.
				processTime.setProcess(current);
			}
			// After a stream with no length, completion is forced to 100 so that the handler still
			// runs its install step.
			if (length <= 0) {
				processTime.setProcess(100);
			}
			timer.cancel();
			// If the timer never delivered 100, one last message with the current value is sent
			// directly so the handler sees completion.
			if (!processTime.isSendfull()) {
				Message mess = handler.obtainMessage(0);
				mess.obj = processTime.getProcess();
				handler.sendMessage(mess);
			}
			fos.flush();
			fos.close();
			is.close();
			conn.disconnect();
			return true;
			} finally {
				timer.cancel();
				fos.close();
				is.close();
				conn.disconnect();
			}
		}
		// A non-200 status returns false before any stream or file is opened.
		return false;
	}

	/**
	 * 设置状态栏下载进度通知
	 */
	public void setUpNotification() {
		// Must run before the first progress message, because the handler uses manager,
		// notification and view without null checks.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notification = new Notification(R.drawable.ic_launcher, getResources()
				.getString(R.string.app_name), System.currentTimeMillis());

		// The progress bar and percentage text in this custom layout are the ones the handler
		// updates.
		view = new RemoteViews(getPackageName(), R.layout.update_notification);

		view.setProgressBar(R.id.update_pb, 100, 0, false);
		view.setTextViewText(R.id.update_tv_process, "0" + " %");

		Intent intent = new Intent();

		PendingIntent pendingIntent = PendingIntent.getActivity(
				AboutActivity.this, 0, intent, 0);
		notification.contentView = view;
		notification.contentIntent = pendingIntent;

		manager.notify(UPDATE_NOTY_ID, notification);
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public String getDownloadUrl_apk() {
		return downloadUrl_apk;
	}

	public void setDownloadUrl_apk(String downloadUrl_apk) {
		this.downloadUrl_apk = downloadUrl_apk;
	}

	public int getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(int newVersion) {
		this.newVersion = newVersion;
	}

	public String getNewFeatrues() {
		return newFeatrues;
	}

	public void setNewFeatrues(String newFeatrues) {
		this.newFeatrues = newFeatrues;
	}

	public String getSavedPath() {
		return savedPath;
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, has this app's
	 * package name, and has a signature array equal to the installed app's element by element;
	 * otherwise the download is rejected.
	 */
	private boolean isSignedAsInstalledApp(File file) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the tail of the URL from the last '/' inclusive; for example, a URL ending in
	 * /app/update.apk yields "/update.apk". With no slash, lastIndexOf gives -1 and substring
	 * throws.
	 */
	private String getNameByUrl(String url) {
		int offset = url.lastIndexOf("/");
		int length = url.length();

		return url.substring(offset, length);
	}

	/**
	 * Returns the installed versionCode, or -1 if the package lookup fails; the update check
	 * compares this with the server's version.
	 */
	public int getVersion() {
		PackageManager pm = getPackageManager();
		int versionCode;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = -1;
		}
		return versionCode;
	}

	/**
	 * Returns the installed versionName, or the literal fallback string when the lookup fails.
	 */
	public String getVersionName() {
		PackageManager pm = getPackageManager();
		String versionName;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "Unkown";
		}
		return versionName;
	}

}
