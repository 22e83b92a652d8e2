/*
 * Writes DayData records to the local database on one worker thread, taking queued records in
 * insertion order from a map keyed by date and half. With mIsNeedSleep true, records collect in
 * the shared MainActivity.DeviceDataList and are all written once today's record with half_date 1
 * arrives; otherwise each is written at once. Both paths send what 11 after writing.
 */
package com.fenritra.asyn;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenritra.bean.DayData;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;

import java.util.LinkedHashMap;

//从设备获取数据
public class LoaderDeviceDataThread extends Thread{
	private Handler handler;
	LinkedHashMap<String, DayData> mTaskMap;
	private boolean mIsWait;
	private boolean mIsNeedSleep=true;
	
	public LoaderDeviceDataThread(Handler handler,DayData dayData) {
		this.handler=handler;
		mTaskMap = new LinkedHashMap<String, DayData>();
		// The key joins date and half as text, so date 7 with half 1 gives "71".
		String dataMark=""+dayData.getDate()+dayData.getHalf_date();
		mTaskMap.put(dataMark, dayData);
	}

	public LoaderDeviceDataThread(Handler handler,DayData dayData,boolean isStop) {
		this.handler=handler;
		mIsNeedSleep=false;
		mTaskMap = new LinkedHashMap<String, DayData>();
		String dataMark=""+dayData.getDate()+dayData.getHalf_date();
		mTaskMap.put(dataMark, dayData);
	}
	
	public synchronized void load(DayData dayData){
		String dataMark=""+dayData.getDate()+dayData.getHalf_date();
		// Removing first moves a repeated key to the end of the LinkedHashMap's order, since put
		// on an existing key keeps its old position; the newer record also replaces the queued
		// one.
		mTaskMap.remove(dataMark);
		mTaskMap.put(dataMark, dayData);
		synchronized (this) {
			Log.i("datadebug", "20131219-----notify----mIsWait:"+mIsWait);
			Log.i("datadebug", "20131219-----notify----dataMark:"+dataMark);
			notify();
		}
		
	}
	
	public void run() {
		Log.i("datadebug", "20131219----run");
		while (mTaskMap.size() > 0) {
			mIsWait = false;
			try {
				String dataMark;
				DayData dayData;
				// Taken under the same lock as load, so the map never changes mid-take.
				synchronized (this) {
					dataMark=mTaskMap.keySet().iterator().next();
					dayData= mTaskMap.remove(dataMark);
				}
				Log.i("datadebug", "20131219----dataMark:"+dataMark);
				if(mIsNeedSleep){
					synchronized (MainActivity.DeviceDataList) {
					MainActivity.DeviceDataList.add(dayData);
					String todayStr=PreferenceHelper.get(MainActivity.myMainActivity, Constants.ESMOKING_TODAY);    
			        //存储dayData到数据库，然后发送message更新界面
					if(dayData.getDate()==Integer.valueOf(todayStr) && dayData.getHalf_date()==1) {
						for(DayData deviceDayData : MainActivity.DeviceDataList) {
							//更新本地数据库
							//插入数据库
							MainActivity.myDataSource.insertOrUpdateDayData(deviceDayData);
							
						}
						Message msg = new Message();
						msg.what = 11;
						handler.sendMessage(msg);	
						MainActivity.DeviceDataList.clear();
					}	
					}
				}else{
					MainActivity.myDataSource.insertOrUpdateDayData(dayData);
					Message msg = new Message();
					msg.what = 11;
					handler.sendMessage(msg);	
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
