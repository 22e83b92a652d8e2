/*
 * Runs each smoking-data load or sync on its own new background thread and reports back through
 * the Handler given to the constructor. The database reads use the static
 * MainActivity.myDataSource and the date string saved under Constants.ESMOKING_TODAY. Each of
 * these reads posts one Message whose what code tells the handler which job finished: 10 today, 12
 * yesterday, 20 plan, 30 plan saved, 40 range. getDaTaFromDeviceThread is the only place here that
 * writes that preference, so the other reads expect it to already hold an eight-digit yyyyMMdd
 * string. The device request and the server sync post no Message.
 */
package com.fenritra.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenritra.bean.DayData;
import com.fenritra.bean.DayDataHelper;
import com.fenritra.ble.BluetoothLeServer;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.DateUtil;
import com.fenritra.until.HttpUtils;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynSmokeDataLoader {

	/**
	 * Every result Message goes here from a worker thread, and the handler's own looper decides
	 * which thread processes it.
	 */
	private Handler handler;
	private Context context = null;
	
	/**
	 * Each field keeps only the thread its method started most recently; a new call replaces the
	 * reference without stopping an earlier thread that is still running.
	 */
	private TodayDataFromDBThread todayDataFromDBThread;
	private DataFromDeviceThread dataFromDeviceThread;
	private PlanDataFromSqliteThread planDataFromSqliteThread;
	private InsertPlanValueThread insertPlanValueThread;
	private AllDataFromSqliteThread allDataFromSqliteThread;
	private CheckServerDataThread checkServerDataThread;
	private YesterdayDataFromDBThread yesterdayDataFromDBThread;

	public AsynSmokeDataLoader(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void getTodayDataFromDB(){
		todayDataFromDBThread = new TodayDataFromDBThread();
		todayDataFromDBThread.start();
	}
	
	public void getYesterdayDataFromDB(){
		yesterdayDataFromDBThread = new YesterdayDataFromDBThread();
		yesterdayDataFromDBThread.start();
	}
	
	public void getDaTaFromDeviceThread(){
		dataFromDeviceThread = new DataFromDeviceThread();
		dataFromDeviceThread.start();
	}
	
	public void getPlanData(){
		planDataFromSqliteThread = new PlanDataFromSqliteThread();
		planDataFromSqliteThread.start();
	}
	
	public void insertPlanValue(List<DayData> list){
		insertPlanValueThread = new InsertPlanValueThread(list);
		insertPlanValueThread.start();
	}
	
	public void getAllDataFromSqlite(){
		allDataFromSqliteThread = new AllDataFromSqliteThread();
		allDataFromSqliteThread.start();
	}
		
	public void checkServerData(){
		checkServerDataThread = new CheckServerDataThread();
		checkServerDataThread.start();
	}
	
	private class TodayDataFromDBThread extends Thread{
		private Message msg = new Message();
		
		@Override
		public void run() {
			String todayStr = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);
			// Integer.valueOf throws NumberFormatException if the saved date is empty or not
			// numeric, and the record is looked up by that integer date key.
			DayData dayData = MainActivity.myDataSource.getDataByOneDate(Integer.valueOf(todayStr));
			msg.what = 10;
			msg.obj = dayData;
			handler.sendMessage(msg);
		}
	}
	
	private class YesterdayDataFromDBThread extends Thread{
		private Message msg = new Message();
		
		@Override
		public void run() {
			String todayStr = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);
			// getDifferDate shifts the saved date back by one day, so the lookup key is the day
			// before the saved today.
			String yesterdayStr = DateUtil.getDifferDate(todayStr, -1);
			DayData dayData = MainActivity.myDataSource.getDataByOneDate(Integer.valueOf(yesterdayStr));
			msg.what = 12;
			msg.obj = dayData;
			handler.sendMessage(msg);
		}
	}
	
	private class DataFromDeviceThread extends Thread{
		@Override
		public void run() {
			// The saved today is refreshed first because every other loader here reads its dates
			// from this preference.
			String todayStr = DateUtil.getToday();
			PreferenceHelper.setParam(context, Constants.ESMOKING_TODAY, todayStr);
			List<String> list = new ArrayList<String>();
			int maxData = MainActivity.myDataSource.getMaxDateNoActual();
			// If a date without actual data is recorded and it is not after today, the thread
			// requests each day from it through today; if the value is 0 or later than today, it
			// requests only today.
			if(maxData != 0 && maxData <= Integer.valueOf(todayStr)){
				list = Util.getMaxDateToToday(maxData + "");
			}else{
				list.add(PreferenceHelper.get(context, Constants.ESMOKING_TODAY));
			}
			for (String date:list){
				// The date is read as yyyyMMdd: characters 2-3 give a two-digit year, 4-5 the
				// month and 6-7 the day, so each value fits in one byte.
				int year  = Integer.valueOf(date.substring(2, 4));
				int month = Integer.valueOf(date.substring(4, 6));
				int day   = Integer.valueOf(date.substring(6, 8));
				// Two five-byte requests go out per date: command 0x35, then day, month and year,
				// then a last byte that is 0 in readAmData and 1 in readPmData.
				byte[] readAmData = new byte[5];
				readAmData[0] = 0x35;
				readAmData[1] = (byte) day;
				readAmData[2] = (byte) month;
				readAmData[3] = (byte) year;
				readAmData[4] = 0;
				byte[] readPmData = { 0x35, (byte) day, (byte) month, (byte) year, 1 };
				// Both requests go through the shared BluetoothLeServer instance, obtained with
				// the application context; nothing is posted to the handler.
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(readAmData);
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(readPmData);
			}
		}
	}
	
	private class PlanDataFromSqliteThread extends Thread{
		private Message msg = new Message();
		
		@Override
		public void run() {
			List<DayData> list = MainActivity.myDataSource.getPlanData();
			msg.what = 20;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}
	
	private class InsertPlanValueThread extends Thread{
		private Message msg = new Message();
		private List<DayData> list = null;
		
		public InsertPlanValueThread(List<DayData> list) {
			this.list = list;
		}
		
		@Override
		public void run() {
			// Entries are saved one by one in list order, and what=30 is posted only after the
			// whole loop finishes; a null list throws before any Message is sent.
			for(int i=0; i<list.size(); i++){
				MainActivity.myDataSource.insertOrUpdatePlanValue(list.get(i));
			}
			msg.what = 30;
			handler.sendMessage(msg);
		}
	}
	
	private class AllDataFromSqliteThread extends Thread{
		private Message msg = new Message();
		
		@Override
		public void run() {
			String todayStr = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);
			int year = Integer.valueOf(todayStr.substring(0, 4));
			// The range starts on the first of January of the year before the saved today's year,
			// built by appending 0101 to year - 1.
			int fromDate = Integer.valueOf(String.valueOf(year - 1) + "0101");
			// If the data source is null, no query runs and the handler gets no Message.
			if(MainActivity.myDataSource != null){
				List<DayData> list = MainActivity.myDataSource.getDataByDateRange(fromDate, Integer.valueOf(todayStr));
				msg.what = 40;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}
	}
	
	private class CheckServerDataThread extends Thread{
		@Override
		public void run() {
			
			try {
				// The sync waits five seconds before starting; an interrupt during the wait goes
				// to the InterruptedException branch and skips the whole sync.
				Thread.sleep(5000);
				
				String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
				// Without an access token, neither the download nor the upload runs.
				if(!StringUtils.isEmpty(access)){
					// download server records older than the oldest local record
					int mindate = MainActivity.myDataSource.getMinDate();
					String todayStr = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);
					int year = Integer.valueOf(todayStr.substring(0, 4));
					int fromDate = Integer.valueOf(String.valueOf(year - 1) + "0101");
					String url = Constants.ESMOKING_URL_GET_DATA;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("access", PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS)));
					nameValuePairs.add(new BasicNameValuePair("fromdate", String.valueOf(fromDate)));
					// The request window runs from the first of January of last year to the day
					// before mindate.
					nameValuePairs.add(new BasicNameValuePair("todate", DateUtil.getDifferDate(String.valueOf(mindate), -1)));
					String responseData = HttpUtils.httpPostData(url, nameValuePairs);
					if(StringUtils.isNotEmpty(responseData)){
						JSONObject jsonObj = new JSONObject(responseData);
						String code = jsonObj.getString("code");
						// Records are inserted only when the code is "0"; any other code or an
						// empty reply falls through to the upload step, which runs either way.
						if("0".equals(code)){
							JSONArray jsonArr = jsonObj.getJSONArray("data");
							for(int i = 0; i < jsonArr.length(); i++) {
					            JSONObject jsonObject = jsonArr.getJSONObject(i);
					            DayData dayData = DayDataHelper.fomateJsonToObject(jsonObject);
					            MainActivity.myDataSource.insertOneDaydata(dayData);
					        }
						}
					}
					// upload local records after the server's latest date up to yesterday
					url = Constants.ESMOKING_URL_MAX_DATE;
					List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
					nameValuePairs2.add(new BasicNameValuePair("access", access));
					responseData = HttpUtils.httpPostData(url, nameValuePairs2);
					if(StringUtils.isNotEmpty(responseData)){
						JSONObject jsonObj = new JSONObject(responseData);
						String code = jsonObj.getString("code");
						if("0".equals(code)){
							String maxDate = jsonObj.getString("maxdate");
							// A "0" is left unchanged and becomes the lower bound 0, below every
							// eight-digit date, so every local record up to yesterday is selected;
							// any other value makes the range start the day after the server's
							// latest date.
							if("0".equals(maxDate)){
							}else{
								maxDate = DateUtil.getDifferDate(maxDate, 1);
							}
							// Yesterday comes from DateUtil.getSpecifyDay here, not from the saved
							// today preference.
							String yesterday = DateUtil.getSpecifyDay(-1);
							JSONArray jsonArr = DayDataHelper.fomateListToJsonArray(MainActivity.myDataSource.getDataByDateRange(Integer.valueOf(maxDate), Integer.valueOf(yesterday)));
							url = Constants.ESMOKING_URL_UPDATE_DATA;
							List<NameValuePair> nameValuePairs3 = new ArrayList<NameValuePair>();
							nameValuePairs3.add(new BasicNameValuePair("access", access));
							nameValuePairs3.add(new BasicNameValuePair("data", jsonArr.toString()));
							// The reply is only logged; no Message is posted and no local data
							// changes after the upload.
							responseData = HttpUtils.httpPostData(url, nameValuePairs3);
							Log.i("esmoking_debug", "20140212----"+jsonArr.toString());
							Log.i("esmoking_debug", "20140212----"+responseData);
						}
					}
				}				
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
