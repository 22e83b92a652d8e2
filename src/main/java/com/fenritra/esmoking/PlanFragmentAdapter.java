/*
 * Binds each DayData of a plan list to a row showing the date, a two-digit index and an editable
 * plan count. The date is split into single year digits, a month abbreviation and the day. Rows
 * are recycled, each keeping its ViewHolder in the view's tag. Every binding replaces the row's
 * TextWatcher, and any edit of the count reports the row view and its position through the
 * PlanChangeInterface. A no-op interface set in the constructor takes these calls until the owning
 * activity sets its own.
 */
package com.fenritra.esmoking;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.fenritra.bean.DayData;
import com.fenritra.until.DateUtil;
import com.fenritra.until.FontUtil;
import com.tallevia.esmoking.R;

import java.util.List;

public class PlanFragmentAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Kept by reference, so changes the caller makes to its DayData items appear after
	 * notifyDataSetChanged.
	 */
	private List<DayData> list;
	private Typeface normalTypeface;

	public PlanFragmentAdapter(Context context, List<DayData> list)
	{
		// Starts with an empty callback, so getView never calls a null interface before the
		// activity sets its own.
		setChangeInterface(new PlanChangeInterface() {
			@Override
			public void onItemClick(View v, int pos) {
				
			}
		});
		inflater = LayoutInflater.from(context);
		this.list = list;
		normalTypeface = FontUtil.instance(context.getApplicationContext()).getNormalTypeface();
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the DayData at that position.
		return position;
	}

	@Override
	public long getItemId(int id)
	{
		return id;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final View v;
		final ViewHolder holder;
		// A new row is inflated only when there is no view to recycle. Its holder is stored in the
		// view's tag and read back whenever the row is reused.
		if(convertView == null)
		{
			v = inflater.inflate(R.layout.frame_plan_item, null);
			holder = new ViewHolder();
			holder.date_day = (TextView) v.findViewById(R.id.date_day);
			holder.date_month = (TextView) v.findViewById(R.id.date_month);
			holder.date_year1 = (TextView) v.findViewById(R.id.date_year1);
			holder.date_year2 = (TextView) v.findViewById(R.id.date_year2);
			holder.date_year3 = (TextView) v.findViewById(R.id.date_year3);
			holder.date_year4 = (TextView) v.findViewById(R.id.date_year4);
			holder.plan_item_index = (TextView) v.findViewById(R.id.plan_item_index);
			holder.plan_item_index_above = v.findViewById(R.id.plan_item_index_above);
			holder.plan_item_index_below = v.findViewById(R.id.plan_item_index_below);
			holder.plan_item_value = (EditText) v.findViewById(R.id.plan_item_value);
			holder.plan_item_value_confirm = (TextView) v.findViewById(R.id.plan_item_value_confirm);
			
			holder.initType();
			
			v.setTag(holder);
		}
		else
		{
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		String date = String.valueOf(list.get(position).getDate());
		// Only dates of at least eight digits are split. Characters 0 to 3 go one per year field,
		// 4 to 5 become the upper-case month abbreviation, and 6 to 7 form the day.
		if(date.length() > 7)
		{
			holder.date_year4.setText(date.subSequence(3, 4));
			holder.date_year3.setText(date.subSequence(2, 3));
			holder.date_year2.setText(date.subSequence(1, 2));
			holder.date_year1.setText(date.subSequence(0, 1));
			holder.date_day.setText(date.subSequence(6, 8));
			holder.date_month.setText(DateUtil.getMonthAbbr(date.subSequence(4, 6)).toUpperCase());
		}
		// The index counts from 1 in two digits, so position 0 shows 01 and position 11 shows 12.
		holder.plan_item_index.setText(String.format("%02d", position + 1));
		// The watcher of the row's last binding goes first, so setting the value reports nothing.
		holder.plan_item_value.removeTextChangedListener(holder.watcher);
		holder.plan_item_value.setText(list.get(position).getNum_plan() + "");
		// The date string rides on the EditText's tag so the activity can tell whether this row is
		// today's.
		holder.plan_item_value.setTag(date);
		
		holder.plan_item_index_above.setVisibility(View.GONE);
		holder.plan_item_index_below.setVisibility(View.GONE);
		// Reset on every bind because recycled rows keep their old visibility. The confirm button
		// appears again only through the activity's callback.
		holder.plan_item_value_confirm.setVisibility(View.GONE);
		
		// The upper marker shows on the first row and the lower marker on the last, so a one-row
		// list shows both.
		if(position == 0)
		{
			holder.plan_item_index_above.setVisibility(View.VISIBLE);
		}if(position == list.size() - 1)
		{
			holder.plan_item_index_below.setVisibility(View.VISIBLE);
		}
		// One watcher per binding, so a recycled row calls back with its current position only.
		holder.plan_item_value.addTextChangedListener(holder.watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Reporting in beforeTextChanged means the callback fires on every edit, before the
				// text changes.
				holder.plan_item_value.setEnabled(true);
				// Passes the row view so the activity can find this row's input and confirm button
				// inside it.
				getChangeInterface().onItemClick(v, position);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return v;
	}
	
	interface PlanChangeInterface
	{
		void onItemClick(View v, int pos);
	}
	
	private PlanChangeInterface changeInterface;

	public PlanChangeInterface getChangeInterface()
	{
		return changeInterface;
	}

	public void setChangeInterface(PlanChangeInterface changeInterface)
	{
		this.changeInterface = changeInterface;
	}

	/**
	 * Declared as an inner class so initType can use the adapter's normalTypeface.
	 */
	class ViewHolder
	{
		TextView date_day;
		TextView date_month;
		TextView date_year1;
		TextView date_year2;
		TextView date_year3;
		TextView date_year4;
		TextView plan_item_index;
		View plan_item_index_above;
		View plan_item_index_below;
		EditText plan_item_value;
		View plan_item_value_confirm;
		TextWatcher watcher;
		
		public void initType()
		{
			plan_item_index.setTypeface(normalTypeface);
			plan_item_value.setTypeface(normalTypeface);
			date_month.setTypeface(normalTypeface);
			date_day.setTypeface(normalTypeface);
			date_year1.setTypeface(normalTypeface);
			date_year2.setTypeface(normalTypeface);
			date_year3.setTypeface(normalTypeface);
			date_year4.setTypeface(normalTypeface);
		}
	}
}
