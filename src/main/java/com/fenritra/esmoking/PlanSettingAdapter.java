/*
 * Supplies the day rows of plan mode c. Each row shows a two-digit index, the day and month
 * abbreviation from its eight-digit date, an image whose drawable marks a first, last or middle
 * row, and an EditText for the plan value. The EditText carries the Integer date as its tag, which
 * the activity uses to find each row's value. A focus listener swaps the row's image and the
 * EditText background between default and selected drawables.
 */
package com.fenritra.esmoking;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritra.bean.DayData;
import com.fenritra.until.DateUtil;
import com.fenritra.until.FontUtil;
import com.tallevia.esmoking.R;

import java.util.List;

public class PlanSettingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    Typeface normalTypeface;
	private List<DayData> list;
	private ListView listView;

	public PlanSettingAdapter(Context context,ListView listView,List<DayData> list){
		inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.list = list;
		normalTypeface = FontUtil.instance(context.getApplicationContext()).getNormalTypeface();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position, not the DayData; getView reads rows straight from list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated once and their views kept in a ViewHolder on the row's tag.
		// Recycled rows reuse that holder, so every field below is rewritten for the current
		// position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_plan_setting_item,null);
			holder = new ViewHolder();
			holder.plan_setting_item_day_text = (TextView)convertView.findViewById(R.id.plan_setting_item_day_text);
            holder.plan_setting_item_month_text = (TextView)convertView.findViewById(R.id.plan_setting_item_month_text);
			holder.plan_setting_item_img = (ImageView) convertView.findViewById(R.id.plan_setting_item_img);
			holder.plan_setting_item_value_text = (EditText)convertView.findViewById(R.id.plan_setting_item_value_text);
			holder.plan_setting_item_index_text = (TextView) convertView.findViewById(R.id.plan_setting_item_index_text);
			
			holder.initType();
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Position 0 shows "01" and position 6 shows "07".
		holder.plan_setting_item_index_text.setText(String.format("%02d", position+1));

		int date = list.get(position).getDate();
		String dateStr = String.valueOf(date);
		holder.plan_setting_item_day_text.setText(dateStr.substring(6, 8));
		holder.plan_setting_item_month_text.setText(DateUtil.getMonthAbbr(dateStr.substring(4, 6)));

		// The "img_" + date tag lets a listener find this row's image from the value's row.
		holder.plan_setting_item_img.setTag("img_"+date);

		// With seven rows, position 0 gets the first drawable, position 6 the last, and 1 to 5 the
		// middle one; the focus listener uses the same split.
		if (position == 0) {
			holder.plan_setting_item_img.setBackgroundResource(R.drawable.plan_setting_item_img_first_default);
		} else if (position == list.size()-1) {
			holder.plan_setting_item_img.setBackgroundResource(R.drawable.plan_setting_item_img_last_default);
		}else{
			holder.plan_setting_item_img.setBackgroundResource(R.drawable.plan_setting_item_img);
		}
		// getDate returns an int, and the activity boxes it again when it calls findViewWithTag,
		// so Integer.equals makes the two tags match.
		holder.plan_setting_item_value_text.setTag(Integer.valueOf(date));//这个地方与 findViewWithTag 里匹配
		// A new listener is made on every call, so a recycled row always acts for its current
		// position.
		holder.plan_setting_item_value_text.setOnFocusChangeListener(new ValueFocusListener(position));
		return convertView;
	}

	class ViewHolder{
		private TextView plan_setting_item_day_text;
		private TextView plan_setting_item_month_text;
		private EditText plan_setting_item_value_text;
		private ImageView plan_setting_item_img;

		TextView plan_setting_item_index_text;
		
		public void initType(){
			plan_setting_item_index_text.setTypeface(normalTypeface);
			plan_setting_item_value_text.setTypeface(normalTypeface);
			plan_setting_item_month_text.setTypeface(normalTypeface);
			plan_setting_item_day_text.setTypeface(normalTypeface);
		}
	}

	private class ValueFocusListener implements View.OnFocusChangeListener{
		private int position;

		public ValueFocusListener(int position){
			this.position = position;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus switches to the selected drawables, and losing it restores the same
			// defaults that getView sets.
			if (hasFocus) {
				((EditText)v).setBackgroundResource(R.drawable.edit_plan_c_bg_hint);
				// v.getTag() is the Integer date, so this builds the same "img_" + date string
				// that getView set on the image. It is looked up in the value's own row, which
				// holds it even once the row has scrolled off screen.
				ImageView imageView = (ImageView) ((View) v.getParent()).findViewWithTag("img_" + v.getTag());
				if (position == 0) {
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_first_selected);
				} else if (position == list.size() -1) {
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_last_selected);
				} else {
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_selected);
				}
			}else{
				((EditText)v).setBackgroundResource(R.drawable.edit_plan_c_bg_default);
				ImageView imageView = (ImageView) ((View) v.getParent()).findViewWithTag("img_"+v.getTag());
				if (position == 0) {
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_first_default);
				} else if (position == list.size() -1) {
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img_last_default);
				}else{
					imageView.setBackgroundResource(R.drawable.plan_setting_item_img);
				}
			}
		}
	}
}
