/*
 * Runs reading work on background threads: saving a VrpInfo to the local database while keeping a
 * count and voltage, resistance and power means in preferences, passing the data source's
 * getVrpNewHundredData result to the handler, and reconciling the local means with a server-side
 * total. The insert and the server merge both lock AsynSmokeVrpLoader.class, so the count and
 * means they share in preferences change on one thread at a time. The merge reads the server
 * means, weights them with the local ones by count, posts the result and, on success, clears the
 * local tally and stores the merged values as the new server baseline.
 */
package com.fenritra.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenritra.bean.VrpInfo;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.HttpUtils;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynSmokeVrpLoader {
	private Context context = null;
	private Handler handler;

	private InsertVrpDataThread insertVrpDataThread;
	private VrpNewHundredDataThread vrpNewHundredDataThread;
	private GetServerVrpDataThread getServerVrpDataThread;


	public AsynSmokeVrpLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	public void insertVrpData(VrpInfo vrpIndfo) {
		insertVrpDataThread = new InsertVrpDataThread(vrpIndfo);
		insertVrpDataThread.start();
	}
	
	public void getVrpNewHundredData() {
		vrpNewHundredDataThread = new VrpNewHundredDataThread();
		vrpNewHundredDataThread.start();
	}
	
	public void getServerVrpData() {
		getServerVrpDataThread = new GetServerVrpDataThread();
		getServerVrpDataThread.start();
	}

	// 线程里获取本地最新100数据
	private class VrpNewHundredDataThread extends Thread {
		Message msg = new Message();

		/**
		 * The query runs off the caller's thread; its list is passed as msg.obj with what 10, and
		 * the Message was created when the thread object was built.
		 */
		public void run() {
			List<VrpInfo> list = MainActivity.myDataSource.getVrpNewHundredData();
			msg.what = 10;
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}
	
	// 线程里插入数据
	private class InsertVrpDataThread extends Thread{
		private VrpInfo vrpInfo;
		
		public InsertVrpDataThread(VrpInfo vrpIndfo) {
			this.vrpInfo = vrpIndfo;
		}
		
		/**
		 * The database row is written before the lock is taken, then the count and the three means
		 * are updated; the count is read once and weights all three means, so each sees the same
		 * number of earlier readings.
		 */
		@Override
		public void run() {
			//插入本地数据库
			MainActivity.myDataSource.insertVrpdata(vrpInfo);
			// Count and averages change under one lock, shared with the server merge, so no
			// other insert or merge reads them half written.
			synchronized (AsynSmokeVrpLoader.class) {
			//计算平均平
			int vrpLocalNum = PreferenceHelper.getInt(context, Constants.VRP_LOCAL_NUM);
			// The stored count becomes vrpLocalNum+1 here, but the local vrpLocalNum still holds
			// the old count, which the mean formulas below need.
			PreferenceHelper.setIntParam(context, Constants.VRP_LOCAL_NUM, vrpLocalNum+1);
			
			float voltageAverageValue= PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
			float curVoltageValue=(float) vrpInfo.getVoltage();
			// Incremental mean over the old count: with 4 readings averaging 3.5 and a new 4.0,
			// (4*3.5+4.0)/5 = 3.6; the mean is kept unrounded, so it follows new readings however
			// many came before, and only the screen rounds it.
			voltageAverageValue = (vrpLocalNum*voltageAverageValue + curVoltageValue)/(vrpLocalNum+1);
			PreferenceHelper.setFloatParam(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE, voltageAverageValue);
			
			float resistanceAverageValue= PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
			float curResistanceValue=(float) vrpInfo.getResistance();
			// For the first reading the count is 0, so the result is (0*old+cur)/1 = cur whatever
			// mean was stored before.
			resistanceAverageValue = (vrpLocalNum*resistanceAverageValue + curResistanceValue)/(vrpLocalNum+1);
			PreferenceHelper.setFloatParam(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE, resistanceAverageValue);
			
			float powerAverageValue= PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
			float curPowerValue=(float) vrpInfo.getPower();
			powerAverageValue = (vrpLocalNum*powerAverageValue + curPowerValue)/(vrpLocalNum+1);
			PreferenceHelper.setFloatParam(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE, powerAverageValue);
			}
		}
		
	}
	
	// 线程获取服务器数据
	private class GetServerVrpDataThread extends Thread {

		/**
		 * With no access token stored the thread returns at once, so neither server call is made
		 * and old local rows are not deleted.
		 */
		public void run() {
			boolean getVrpOk=false;
			String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
			if(StringUtils.isEmpty(access)){
				return;
			}
			// Everything below, including the final deletion of old local rows, sits in one try,
			// so an exception from the network or parsing skips the rest; otherwise the deletion
			// runs whether or not a merge happened.
			try {
				String url=Constants.ESMOKING_URL_GET_VRP_DATA;
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("access", access));
				String responseData = HttpUtils.httpPostData(url, nameValuePairs);
				if (StringUtils.isNotEmpty(responseData)) {
					JSONObject jsonObj = new JSONObject(responseData);
					String code = jsonObj.getString("code");
					// Code "1" also allows the merge but leaves the server values in preferences
					// untouched, so the merge uses the baseline stored by an earlier run.
					if("0".equals(code)||"1".equals(code)){
						getVrpOk=true;
					}
					if ("0".equals(code)) {
						String voltageValue=jsonObj.getString("voltage");
						String resistanceValue=jsonObj.getString("resistance");
						String powerValue=jsonObj.getString("power");
						String num=jsonObj.getString("num");
						
						// Float.valueOf and Integer.valueOf throw NumberFormatException on a
						// non-numeric field; the generic catch takes it and both the merge and the
						// deletion are skipped.
						PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE, Float.valueOf(voltageValue));
						PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE, Float.valueOf(resistanceValue));
						PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE, Float.valueOf(powerValue));
						PreferenceHelper.setIntParam(context, Constants.VRP_SERVER_NUM, Integer.valueOf(num));
					} 
				}
				
				// Inserts wait for the merge, so no reading lands between the merge and the clearing
				// of the local totals.
				if(getVrpOk){
					synchronized (AsynSmokeVrpLoader.class) {
					int vrpServerNum= PreferenceHelper.getInt(context, Constants.VRP_SERVER_NUM);
					int vrpLocalNum= PreferenceHelper.getInt(context, Constants.VRP_LOCAL_NUM);
					
					float vrpServerVoltageValue= PreferenceHelper.getFloat(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE);
					float vrpLocalVoltageAverageValue= PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
					// Count-weighted merge of server and local means: 100 readings at 3.5 and 10
					// at 4.0 give (350+40)/110 = 3.545, kept unrounded like the local mean; if both
					// counts are 0 the divisor is 1, so the averages are 0, not NaN.
					float voltageAverageValue = (vrpServerNum*vrpServerVoltageValue + vrpLocalNum*vrpLocalVoltageAverageValue)/Math.max(1, vrpServerNum + vrpLocalNum);
					
					float vrpServerResistanceValue= PreferenceHelper.getFloat(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE);
					float vrpLocalResistanceAverageValue= PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
					float resistanceAverageValue = (vrpServerNum*vrpServerResistanceValue + vrpLocalNum*vrpLocalResistanceAverageValue)/Math.max(1, vrpServerNum + vrpLocalNum);
					
					float vrpServerPowerValue= PreferenceHelper.getFloat(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE);
					float vrpLocalPowerAverageValue= PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
					float powerAverageValue = (vrpServerNum*vrpServerPowerValue + vrpLocalNum*vrpLocalPowerAverageValue)/Math.max(1, vrpServerNum + vrpLocalNum);
					
					url=Constants.ESMOKING_URL_UPDATE_VRP_DATA;
					List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
					nameValuePairs1.add(new BasicNameValuePair("access", access));
					nameValuePairs1.add(new BasicNameValuePair("voltage", String.valueOf(voltageAverageValue)));
					nameValuePairs1.add(new BasicNameValuePair("resistance", String.valueOf(resistanceAverageValue)));
					nameValuePairs1.add(new BasicNameValuePair("power", String.valueOf(powerAverageValue)));
					// The posted count is the sum of both counts, 100 + 10 = 110 in the example
					// above.
					nameValuePairs1.add(new BasicNameValuePair("num", String.valueOf(vrpServerNum+vrpLocalNum)));
					
					// This POST runs while holding the class lock, so inserts on other threads
					// block until the server answers.
					responseData = HttpUtils.httpPostData(url, nameValuePairs1);
					
					if (StringUtils.isNotEmpty(responseData)) {
						JSONObject jsonObj = new JSONObject(responseData);
						String code = jsonObj.getString("code");
						// Only a "0" reply clears the local tally and makes the merged values the
						// server baseline, so those local readings are not counted twice; any
						// other reply keeps the local tally for the next merge.
						if ("0".equals(code)) {
							PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_NUM);
							PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
							PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
							PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
									
							PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE, voltageAverageValue);
							PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE, resistanceAverageValue);
							PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE, powerAverageValue);
							PreferenceHelper.setIntParam(context, Constants.VRP_SERVER_NUM, vrpServerNum+vrpLocalNum);
						}
					}
					}
				}
				
				//删除本地旧数据
				MainActivity.myDataSource.deleteVrpOldData();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
