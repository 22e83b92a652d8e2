/*
 * Listens for Bluetooth adapter state changes. When Bluetooth turns off, it drops the
 * BluetoothLeServer singleton so that the next getInstance builds a fresh one with the current
 * adapter. When Bluetooth turns on, it sends the app's ACTION_GATT_STATE_ON broadcast, and the
 * turning-on state is only logged.
 */
package com.fenritra.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenritra.until.Constants;

public class BluetoothChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
            // Reads the state the intent carries, so a quick off and on still clears the server.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if(blueState == BluetoothAdapter.STATE_OFF)//当蓝牙为关闭状态时，将mBluetoothLeServer销毁
            {
            	Log.i("bletrace", "20140103----蓝牙关闭");
            	BluetoothLeServer.setNullForBluetoothLeServer();
            }
            else if (blueState == BluetoothAdapter.STATE_TURNING_ON) {
            	Log.i("bletrace", "20140103----蓝牙STATE_TURNING_ON");
			}
            else if(blueState == BluetoothAdapter.STATE_ON)
            {
            	Log.i("bletrace", "20140103----蓝牙开启");
            	Intent broadcastIntent = new Intent(Constants.ACTION_GATT_STATE_ON);
                // Sent through the application context rather than the receiver's own context.
                context.getApplicationContext().sendBroadcast(broadcastIntent);
            }
        }
    }

}
