/*
 * Same list as VrpVoltageAdapter, but each row's value text is the power reading followed by W.
 */
package com.fenritra.esmoking.adapter;

import android.content.Context;

import com.fenritra.bean.VrpInfo;

import java.util.List;

/**
 * VRP历史列表（功率）
 */
public class VrpPowerAdapter extends VrpVoltageAdapter {

	public VrpPowerAdapter(Context context, List<VrpInfo> list) {
		super(context, list);
	}

	@Override
	protected String getValueText(VrpInfo vrpInfo) {
		return vrpInfo.getPower() + "W";
	}
}
