/*
 * Sends user account requests to the server on background threads, one new thread per call, each
 * posting form fields over HTTP and reading a JSON reply whose "code" field picks the outcome. On
 * code "0" every worker stores the reply's "access" value in preferences. Login and password
 * change report to the handler given at construction with one Message: 10 for code 0, 11 for 1, 12
 * for 2, and 101 for any other code or any exception. The no-auth login sends no message.
 */
package com.fenritra.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenritra.until.Constants;
import com.fenritra.until.HttpUtils;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户登录模块异步
 * 
 */
public class AsynSmokeUserLoader {
	private UserLoginThread userLoginThread;
	private UserNoAuthLoginThread userNoAuthLoginThread;
	private UserUpdatePasswordThread userUpdatePasswordThread;
	/**
	 * The no-argument constructor leaves context and handler null, yet every worker uses at least
	 * one of them, so callers need the two-argument constructor.
	 */
	private Context context = null;
	private Handler handler;

	public AsynSmokeUserLoader() {

	}

	public AsynSmokeUserLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void userLogin(String userid, String password) {
		userLoginThread = new UserLoginThread(userid, password);
		userLoginThread.start();
	}

	/**
	 * Returns the started thread, so a caller already on a worker thread can wait for the token.
	 */
	public Thread userNoAuthLogin(String userid) {
		userNoAuthLoginThread = new UserNoAuthLoginThread(userid);
		userNoAuthLoginThread.start();
		return userNoAuthLoginThread;
	}

	public void userUpdatePassword(String userid, String password,
			String newPassword) {
		userUpdatePasswordThread = new UserUpdatePasswordThread(userid,
				password, newPassword);
		userUpdatePasswordThread.start();
	}

	// 线程里发送服务端
	private class UserLoginThread extends Thread {
		/**
		 * Built on the calling thread and sent from the finally block, so the handler gets one
		 * message on success, on an error code and on an exception alike.
		 */
		private Message msg;
		private String userid;
		private String password;

		public UserLoginThread(String userid, String password) {
			this.msg = new Message();
			this.userid = userid;
			this.password = password;
		}

		public void run() {
			try {
				String url = Constants.ESMOKING_URL_LOGIN;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair("deviceid", userid));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				String responseData = HttpUtils.httpPostData(url, nameValuePairs);
				Log.i("userdebug", "responseData received: " + StringUtils.isNotEmpty(responseData));
				// An empty reply runs no branch, so msg.what stays 0 and the handler receives what
				// 0 for that case.
				if (StringUtils.isNotEmpty(responseData)) {
					JSONObject jsonObj = new JSONObject(responseData);
					String code = jsonObj.getString("code");
					if ("0".equals(code)) {
						// A reply with code 0 but no "access" key makes getString throw, so
						// nothing is stored and the catch turns the result into 101.
						PreferenceHelper.setParam(context, Constants.ESMOKING_USER_ACCESS, jsonObj.getString("access"));
						msg.what = 10;
					} else if ("1".equals(code)) {
						msg.what = 11;
					} else if("2".equals(code)) {
						msg.what = 12;
					}else {
						msg.what = 101;
					}
				}
			} catch (Exception e) {
				// Covers network failure, malformed JSON and a missing "code" key, overriding
				// whatever what value was set before the throw.
				msg.what = 101;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	private class UserNoAuthLoginThread extends Thread {
		private String userid;

		public UserNoAuthLoginThread(String userid) {
			this.userid = userid;
		}

		public void run() {
			try {
				String url = Constants.ESMOKING_URL_NO_AUTH_LOGIN;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair("deviceid", userid));
				nameValuePairs.add(new BasicNameValuePair("type", PreferenceHelper.get(context, Constants.ESMOKING_DEVICE_TYPE)));
				String responseData = HttpUtils.httpPostData(url, nameValuePairs);
				Log.i("userdebug", "responseData received: " + StringUtils.isNotEmpty(responseData));
				if (StringUtils.isNotEmpty(responseData)) {
					JSONObject jsonObj = new JSONObject(responseData);
					String code = jsonObj.getString("code");
					// No message is sent on any outcome; a caller that joins the returned thread
					// finds a new token in preferences only when the code was "0".
					if ("0".equals(code)) {
						PreferenceHelper.setParam(context, Constants.ESMOKING_USER_ACCESS, jsonObj.getString("access"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class UserUpdatePasswordThread extends Thread {
		private Message msg;
		private String userid;
		private String password;
		private String newPassword;

		public UserUpdatePasswordThread(String userid, String password,
				String newPassword) {
			this.msg = new Message();
			this.userid = userid;
			this.password = password;
			this.newPassword = newPassword;
		}

		public void run() {
			try {
				String url = Constants.ESMOKING_URL_UPDATE_PASSWORD;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs
						.add(new BasicNameValuePair("deviceid", userid));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("newpassword",
						newPassword));
				String responseData = HttpUtils.httpPostData(url, nameValuePairs);
				Log.i("userdebug", "responseData received: " + StringUtils.isNotEmpty(responseData));
				if (StringUtils.isNotEmpty(responseData)) {
					JSONObject jsonObj = new JSONObject(responseData);
					String code = jsonObj.getString("code");
					if ("0".equals(code)) {
						// The password change handles its reply exactly as login does, so a
						// successful change also replaces the stored access value.
						PreferenceHelper.setParam(context, Constants.ESMOKING_USER_ACCESS, jsonObj.getString("access"));
						msg.what = 10;
					} else if ("1".equals(code)) {
						msg.what = 11;
					} else if("2".equals(code)) {
						msg.what = 12;
					}else {
						msg.what = 101;
					}
				}
			} catch (Exception e) {
				msg.what = 101;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
