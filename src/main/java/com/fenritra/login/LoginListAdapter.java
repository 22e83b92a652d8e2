/*
 * Shows a list of device address strings as rows, each labeled by that address's entry in
 * BLeService.deviceMap, and a tap on a row asks LoginActivity to connect to it. The tapped row's
 * holder is kept in connectingHolder until stating() is called, which marks that row as
 * connecting. While a row holds focus, further taps are ignored and that row is drawn in white
 * with a connecting label; resetConnectState() clears focus so every row is gray and tappable
 * again.
 */
package com.fenritra.login;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenritra.ble.BLeService;
import com.fenritra.until.FontUtil;
import com.tallevia.esmoking.R;

import java.util.List;

public class LoginListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<String> list;
	/**
	 * Position of the row shown as connecting; -1 means none, and isStating() treats any value
	 * from 0 up as a connection in progress.
	 */
	int focus=-1;
	Typeface norTypeface;
	/**
	 * Holder of the last tapped row, set by the click listener, read by stating() for its position
	 * and cleared by resetConnectState().
	 */
	ViewHolder connectingHolder;
	
	
	public LoginListAdapter(Context context,List<String> list){
		this.inflater= LayoutInflater.from(context);
		this.context=context;
		this.list=list;
		
		// Loaded once through the application context and applied only when a row view is first
		// inflated, since recycled views already carry it.
		FontUtil manager = FontUtil.instance(context.getApplicationContext());
		norTypeface = manager.getNormalTypeface();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index boxed as an Integer, not the address string; list.get(position)
		// gives the address.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.login_item, null);
			view=new ViewHolder();
			view.login_item_device_name_text=(TextView) convertView.findViewById(R.id.login_item_device_name_text);  
			view.login_item_connect_img=(ImageView) convertView.findViewById(R.id.login_item_connect_img);
			view.login_item_bluetooth_img=(ImageView) convertView.findViewById(R.id.login_item_bluetooth_img);
			view.footer=convertView.findViewById(R.id.login_item_footer);
			view.header=convertView.findViewById(R.id.login_item_header);
			view.login_item_divide=convertView.findViewById(R.id.login_item_divide);
			
			view.login_item_device_name_text.setTypeface(norTypeface);
			
			// The holder is stored as the tag so recycled views skip the lookups, and so the click
			// listener can recover the row's address and position from the clicked view.
			convertView.setTag(view);
		}else{
			view=(ViewHolder) convertView.getTag();
		}
		// Position and address are rewritten on every bind because a recycled view may have shown
		// a different row before.
		view.position=position;
		
		// Only the last row shows the footer; with three addresses, position 2 shows it and
		// positions 0 and 1 hide it.
		if(position!=list.size()-1){
			view.footer.setVisibility(View.GONE);
		}else{
			view.footer.setVisibility(View.VISIBLE);
		}
		
		if(list.size()>0){
			view.address=list.get(position);
			view.login_item_device_name_text.setText(BLeService.deviceMap.get(list.get(position)));
			convertView.setOnClickListener(connectListener);
		}
		
		// Both branches set every color and icon because a recycled view keeps whatever state its
		// previous row left.
		if (focus != position) {
			view.login_item_device_name_text.setTextColor(context.getResources().getColor(R.color.chart_gray));
			view.login_item_divide.setBackgroundColor(context.getResources().getColor(R.color.chart_gray));
			view.login_item_bluetooth_img.setImageResource(R.drawable.login_bluetooth_img_gray);
			view.login_item_connect_img.setImageResource(R.drawable.login_bluetooth_img_gray2);
			
		} else {
			view.login_item_device_name_text.setTextColor(context.getResources().getColor(R.color.default_white));
			view.login_item_divide.setBackgroundColor(context.getResources().getColor(R.color.default_white));
			view.login_item_bluetooth_img.setImageResource(R.drawable.login_bluetooth_img);
			view.login_item_connect_img.setImageResource(R.drawable.login_bluetooth_img2);
		}
		
		// The icon is restored here because the focused branch below hides it, and a recycled view
		// may still carry that hidden state.
		if(view.login_item_bluetooth_img.getVisibility()==View.GONE){
			view.login_item_bluetooth_img.setVisibility(View.VISIBLE);
		}
		
		// Runs after the name was set above, so the focused row shows the connecting string in
		// place of the device name.
		if(focus==position){
			view.login_item_device_name_text.setText(R.string.login_state_connecting);
			view.login_item_bluetooth_img.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private View.OnClickListener connectListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps during a connection are dropped; otherwise the context is cast to
			// LoginActivity, so this adapter only works when built with that activity.
			if(!isStating()){
				connectingHolder=(ViewHolder)v.getTag();
				((LoginActivity)context).invokeByListConnect(connectingHolder.address);
				
			}
		}
	};
	
	/**
	 * Relies on a prior click having set connectingHolder; focus takes the position the row had
	 * when it was tapped.
	 */
	public void stating() {
		focus = connectingHolder.position;
		notifyDataSetChanged();
	}
	
	public void resetConnectState(){
		focus=-1;
		connectingHolder=null;
		notifyDataSetChanged();
	}
	
	public boolean isStating(){
		return focus>=0?true:false;
	}
	
	class ViewHolder{
		TextView login_item_device_name_text;
		ImageView login_item_connect_img,login_item_bluetooth_img;
		View footer,header,login_item_divide;
		int position;
		String address;
	}
}
