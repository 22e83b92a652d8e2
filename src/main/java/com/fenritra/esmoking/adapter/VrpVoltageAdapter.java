/*
 * Binds a list of VrpInfo readings to rows of the vrp_detail_item layout, each showing the time
 * and a value text. Subclasses override only getValueText, so the row layout and binding stay in
 * one place.
 */
package com.fenritra.esmoking.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenritra.bean.VrpInfo;
import com.tallevia.esmoking.R;

import java.util.List;

/**
 * VRP历史列表（电压）：每行显示读数时间和带单位的数值；电阻、功率列表只换数值和单位
 */
public class VrpVoltageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<VrpInfo> list;

	public VrpVoltageAdapter(Context context, List<VrpInfo> list) {
		this.inflater = LayoutInflater.from(context);
		// The list is kept by reference, so later changes to it show after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vrp_detail_item, null);
		}
		VrpInfo vrpInfo = list.get(position);
		((TextView) convertView.findViewById(R.id.vrp_item_time_text)).setText(vrpInfo.getTime());
		((TextView) convertView.findViewById(R.id.vrp_item_value_text)).setText(getValueText(vrpInfo));
		return convertView;
	}

	/**
	 * Hook for subclasses. Concatenating the double prints Java's default form, so 3.7 becomes
	 * "3.7V".
	 */
	protected String getValueText(VrpInfo vrpInfo) {
		return vrpInfo.getVoltage() + "V";
	}
}
