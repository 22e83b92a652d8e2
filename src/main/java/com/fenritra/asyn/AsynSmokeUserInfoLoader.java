/*
 * Syncs the user's profile and feedback with the server, each operation on its own new thread. The
 * profile fetch and the feedback submit report through the Handler with what=10 on a "0" code, 101
 * on an exception and the default 0 otherwise; the profile update only logs the reply. All three
 * need an access token from preferences. The fetch and the update give up silently without one,
 * while the feedback first runs a no-token login and waits for it. Context and handler come from
 * the two-argument constructor; the no-argument one leaves them null.
 */
package com.fenritra.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenritra.bean.UserInfo;
import com.fenritra.until.Constants;
import com.fenritra.until.HttpUtils;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AsynSmokeUserInfoLoader {

	private Handler handler;
	private Context context = null;
	
	/**
	 * Each field keeps only the latest thread its method started.
	 */
	private GetUserInfoThread getUserInfoThread;
	private UpdateFeedbackThread updateFeedbackThread;
	private UpdateUserInfoThread updateUserInfoThread;
	
	public AsynSmokeUserInfoLoader() {
		
	}
	
	public AsynSmokeUserInfoLoader(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void getUserInfo(){
		getUserInfoThread = new GetUserInfoThread();
		getUserInfoThread.start();
	}
	
	public void updateUserInfo(){
		updateUserInfoThread = new UpdateUserInfoThread();
		updateUserInfoThread.start();
	}
	
	public void updateFeedback(){
		updateFeedbackThread = new UpdateFeedbackThread();
		updateFeedbackThread.start();
	}
	
	private class UpdateUserInfoThread extends Thread{
		
		@Override
		public void run() {
			String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
			// No token means no request and no Message.
			if(StringUtils.isEmpty(access)){

			}else{
				// stored as "userid#name#gender#age#flavor#nicotine#brand#price"
				String moreInfo = PreferenceHelper.get(context, Constants.ESMOKING_MORE_INFO);
				if(StringUtils.isNotEmpty(moreInfo)){
					// The profile is sent only when its first field matches the saved user id, so
					// profile data stored for a different user id is not uploaded.
					String[] moreInfoArray = moreInfo.split("#");
					String userid = PreferenceHelper.get(context, Constants.ESMOKING_USER_ID);
					if(moreInfoArray[0].equals(userid)){
						try {
							String url = Constants.ESMOKING_URL_UPDATE_USER_INFO;
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("access", access));
							// Fields 1 to 7 map in order to the request keys. A string with fewer
							// than eight parts throws ArrayIndexOutOfBoundsException, which the
							// catch below absorbs without posting anything.
							nameValuePairs.add(new BasicNameValuePair("name", moreInfoArray[1]));
							nameValuePairs.add(new BasicNameValuePair("gender", moreInfoArray[2]));
							nameValuePairs.add(new BasicNameValuePair("age", moreInfoArray[3]));
							nameValuePairs.add(new BasicNameValuePair("flavor", moreInfoArray[4]));
							nameValuePairs.add(new BasicNameValuePair("nicotine", moreInfoArray[5]));
							nameValuePairs.add(new BasicNameValuePair("brand", moreInfoArray[6]));
							nameValuePairs.add(new BasicNameValuePair("price", moreInfoArray[7]));
							String responseData = HttpUtils.httpPostData(url, nameValuePairs);
							// The response is only logged: callers get no Message and the stored
							// profile string is not cleared.
							Log.i("esmoking_debug", "responseData"+responseData);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	private class GetUserInfoThread extends Thread{
		private Message msg = new Message();
		
		@Override
		public void run() {
			String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
			if(StringUtils.isEmpty(access)){

			}else{
				try {
					String url = Constants.ESMOKING_URL_GET_USER_INFO;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("access", access));
					String responseData = HttpUtils.httpPostData(url, nameValuePairs);
					Log.i("esmoking_debug", "responseData"+responseData);
					if(StringUtils.isNotEmpty(responseData)){
						JSONObject jsonObj = new JSONObject(responseData);
						String code = jsonObj.getString("code");
						// Any code other than "0" leaves what at 0 with no UserInfo attached; a
						// missing key throws and gives 101.
						if("0".equals(code)){
							UserInfo userinfo = new UserInfo();
							userinfo.setName(jsonObj.getString("name"));
							userinfo.setGender(jsonObj.getString("gender"));
							userinfo.setAge(jsonObj.getString("age"));
							userinfo.setFlavor(jsonObj.getString("flavor"));
							userinfo.setNicotine(jsonObj.getString("nicotine"));
							userinfo.setBrand(jsonObj.getString("brand"));
							userinfo.setPrice(jsonObj.getString("price"));
							msg.what = 10;
							msg.obj = userinfo;
						}
					}								
				} catch (Exception e) {
					msg.what = 101;
				}finally{
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	private class UpdateFeedbackThread extends Thread{
		private Message msg = new Message();
		
		@Override
		public void run() {
			String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
			if(StringUtils.isEmpty(access)){
				// Logs in without a token and waits for it, so the request below reads the new
				// token.
				AsynSmokeUserLoader asynSmokingUserLoader = new AsynSmokeUserLoader(context,handler);
				String userid = PreferenceHelper.get(context, Constants.ESMOKING_USER_ID);
				try {
					// join blocks this thread until the login thread ends; if it is interrupted,
					// the request below still runs with whatever token is stored at that point.
					asynSmokingUserLoader.userNoAuthLogin(userid).join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				String url = Constants.ESMOKING_URL_UPDATE_FEEDBACK;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("access", PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS)));
				nameValuePairs.add(new BasicNameValuePair("rating", String.valueOf(PreferenceHelper.getInt(context, Constants.ESMOKING_FEEDBACK_RATING))));
				nameValuePairs.add(new BasicNameValuePair("content", PreferenceHelper.get(context, Constants.ESMOKING_FEEDBACK_CONTENT)));
				String responseData = HttpUtils.httpPostData(url, nameValuePairs);
				Log.i("esmoking_debug", "responseData"+responseData);
				if(StringUtils.isNotEmpty(responseData)){
					JSONObject jsonObj = new JSONObject(responseData);
					String code = jsonObj.getString("code");
					if("0".equals(code)){
						msg.what = 10;
						// The saved rating and content are removed only after a "0" reply, so they
						// stay stored after a failed or rejected submission.
						PreferenceHelper.removePreference(context, Constants.ESMOKING_FEEDBACK_RATING);
						PreferenceHelper.removePreference(context, Constants.ESMOKING_FEEDBACK_CONTENT);
					}
				}
							
			} catch (Exception e) {
				msg.what = 101;
			}finally{
				// Unlike the fetch, this path always posts a Message, because the no-token case
				// logs in instead of returning.
				handler.sendMessage(msg);
			}
		}
	}
	
}
