/*
 * Calls the shop endpoints on a new background thread for each request: one uploads a ShopInfo's
 * fields, the other fetches shops near a coordinate and parses them into ShopInfo objects. Both
 * report through the Handler with a Message whose what is 10 when the response code is "0", 101 on
 * any exception, and otherwise the default 0. The no-argument constructor leaves context and
 * handler null, so the loading methods need the two-argument one.
 */
package com.fenritra.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenritra.bean.ShopInfo;
import com.fenritra.until.Constants;
import com.fenritra.until.HttpUtils;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AsynSmokeShopInfoLoader {

	private Handler handler;
	private Context context = null;
	
	private UploadShopInfoThread uploadShopInfoThread;
	private GetNearShopThread getNearShopThread;
	
	public AsynSmokeShopInfoLoader() {
		
	}
	
	public AsynSmokeShopInfoLoader(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void uploadShopInfo(ShopInfo shopInfo){
		uploadShopInfoThread = new UploadShopInfoThread(shopInfo);
		uploadShopInfoThread.start();
	}
	
	public void getNearShopInfo(double longitude, double latitude){
		getNearShopThread = new GetNearShopThread(longitude, latitude);
		getNearShopThread.start();
	}
	
	private class GetNearShopThread extends Thread{
		private Message msg = new Message();
		/**
		 * The list is filled only while parsing; on success it becomes msg.obj, and on failure it
		 * is not attached.
		 */
		private List<ShopInfo> list = new ArrayList<ShopInfo>();
		private double longitude;
		private double latitude;
		
		public GetNearShopThread(double longitude, double latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}

		@Override
		public void run() {
			String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
			// Without an access token, the thread returns without posting any Message.
			if(StringUtils.isEmpty(access)){

			}else{
				try {
					String url = Constants.ESMOKING_URL_GET_NEAR_SHOP;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("name", access));
					nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(this.longitude)));
					nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(this.latitude)));
					String responseData = HttpUtils.httpRequestForServer(url, nameValuePairs);
					Log.i("esmoking_debug", "responseData"+responseData);
					if(StringUtils.isNotEmpty(responseData)){
						JSONObject jsonObj = new JSONObject(responseData);
						String code = jsonObj.getString("code");
						if("0".equals(code)){
							JSONArray jsonArr = jsonObj.getJSONArray("data");
							// Each entry must carry all seven keys. A missing key or a non-numeric
							// coordinate throws JSONException, and the catch turns the whole
							// result into what=101 with no list attached, even if earlier entries
							// parsed.
							for(int i=0; i<jsonArr.length(); i++){
								JSONObject jsonObject = jsonArr.getJSONObject(i);
								ShopInfo shopInfo = new ShopInfo();
								shopInfo.setName(jsonObject.getString("name"));
								shopInfo.setAddress(jsonObject.getString("address"));
								shopInfo.setPhone(jsonObject.getString("phone"));
								shopInfo.setPicture(jsonObject.getString("picture"));
								shopInfo.setLongitude(jsonObject.getDouble("longitude"));
								shopInfo.setLatitude(jsonObject.getDouble("latitude"));
								shopInfo.setDistance(jsonObject.getDouble("distance"));
								list.add(shopInfo);
							}
							msg.what = 10;
							msg.obj = list;
						}
					}								
				} catch (Exception e) {
					msg.what = 101;
				}finally{
					// Sending in finally means the handler hears back once for every request that
					// passed the token check, whatever the outcome.
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	private class UploadShopInfoThread extends Thread{
		private Message msg = new Message();
		private ShopInfo shopInfo;
		
		public UploadShopInfoThread(ShopInfo shopInfo) {
			this.shopInfo = shopInfo;
		}

		@Override
		public void run() {
			try {
				// Unlike the nearby lookup, no access token is checked or sent; the request
				// carries only the shop's own fields.
				String url = Constants.ESMOKING_URL_UPDATE_SHOP_APPLY;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("name", this.shopInfo.getName()));
				nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(this.shopInfo.getLongitude())));
				nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(this.shopInfo.getLatitude())));
				nameValuePairs.add(new BasicNameValuePair("address", this.shopInfo.getAddress()));
				nameValuePairs.add(new BasicNameValuePair("phone", this.shopInfo.getPhone()));
				nameValuePairs.add(new BasicNameValuePair("picture", this.shopInfo.getPicture()));
				String responseData = HttpUtils.httpRequestForServer(url, nameValuePairs);
				Log.i("esmoking_debug", "responseData"+responseData);
				if(StringUtils.isNotEmpty(responseData)){
					JSONObject jsonObj = new JSONObject(responseData);
					String code = jsonObj.getString("code");
					if("0".equals(code)){
						msg.what = 10;
					}
				}								
			} catch (Exception e) {
				// A null shopInfo or a malformed reply also ends up here as 101.
				msg.what = 101;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}
	
}
