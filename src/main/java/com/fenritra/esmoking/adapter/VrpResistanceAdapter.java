/*
 * Reuses VrpVoltageAdapter's rows and swaps only the value text, showing the resistance reading
 * followed by the ohm sign.
 */
package com.fenritra.esmoking.adapter;

import android.content.Context;

import com.fenritra.bean.VrpInfo;

import java.util.List;

/**
 * VRP历史列表（电阻）
 */
public class VrpResistanceAdapter extends VrpVoltageAdapter {

	public VrpResistanceAdapter(Context context, List<VrpInfo> list) {
		super(context, list);
	}

	@Override
	protected String getValueText(VrpInfo vrpInfo) {
		return vrpInfo.getResistance() + "\u03a9";
	}
}
