/*
 * Collects a five-star rating and a text comment and sends them through AsynSmokeUserInfoLoader.
 * Both values are written to preferences (ESMOKING_FEEDBACK_RATING and ESMOKING_FEEDBACK_CONTENT)
 * before updateFeedback is called without arguments. The loader is given mhandler, which closes
 * the progress dialog and reacts to result codes 10 and 101. The star images carry tags 0–4, so
 * one listener can work out the rating and redraw all of them. Submitting needs a connected mobile
 * or Wi-Fi network; without one only a message is shown.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeUserInfoLoader;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.tallevia.esmoking.R;

import java.util.ArrayList;

public class FeedbackActivity extends Activity {

	private Context context;
	private ImageView top_back_img;
	TextView top_right_text;
	private RelativeLayout feed_sumit;

	ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private ProgressDialog mProgressDialog;

	private AsynSmokeUserInfoLoader asynSmokeUserInfoLoader;
	
	private EditText feedback_content_area;

	/**
	 * Becomes true on the first star tap and is never reset; while false, submit stores a default
	 * rating of 5.
	 */
	boolean rated = false;
	
	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(Message message) {
			// Every message closes the dialog shown at submit, whatever its code.
			mProgressDialog.dismiss();
			switch (message.what) {
			// Code 10 shows show_message_29 and clears the field; code 101 shows show_message_13;
			// any other code only closes the dialog.
			case 10:

				Toast.makeText(FeedbackActivity.this.context, R.string.show_message_29,
						Toast.LENGTH_SHORT).show();
				
				// Only the field is cleared; the text saved under ESMOKING_FEEDBACK_CONTENT stays.
				feedback_content_area.setText(null);
				break;

			case 101:

				Toast.makeText(FeedbackActivity.this.context, R.string.show_message_13,
						Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		findViewsById();
		initData();
		setListener();

	}

	private void findViewsById() {
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		top_right_text = (TextView) findViewById(R.id.top_right_text);
		feedback_content_area = (EditText)findViewById(R.id.feedback_content_area);
		feed_sumit = (RelativeLayout)findViewById(R.id.feed_sumit);
		
		ImageView bt1 = (ImageView) findViewById(R.id.imageView0);
		// The tag is the star's position; clickListener uses it both as the rating minus one and
		// as the index into imageViews, so the add order must match the tags.
		bt1.setTag(0);
		imageViews.add(bt1);

		ImageView bt2 = (ImageView) findViewById(R.id.plan_item_index_bg);
		bt2.setTag(1);
		imageViews.add(bt2);

		ImageView bt3 = (ImageView) findViewById(R.id.imageView2);
		bt3.setTag(2);
		imageViews.add(bt3);
		
		ImageView bt4 = (ImageView) findViewById(R.id.imageView3);
		bt4.setTag(3);
		imageViews.add(bt4);
		
		ImageView bt5 = (ImageView) findViewById(R.id.imageView4);
		bt5.setTag(4);
		imageViews.add(bt5);

		initTextStyle();
	}
	
	void initTextStyle() {
	}

	
	private void initData() {
		this.context = this;
		
		asynSmokeUserInfoLoader = new AsynSmokeUserInfoLoader(context, mhandler);
		
		// Restores the text saved at the last submit.
		String feedbackcontent = PreferenceHelper.get(context, Constants.ESMOKING_FEEDBACK_CONTENT);
		if (StringUtils.isNotEmpty(feedbackcontent)) {
			feedback_content_area.setText(feedbackcontent);
		}
		
	}

	private void setListener() {

		top_back_img.setOnClickListener(backListener);
		
		feed_sumit.setOnClickListener(submitListener);

		for (int i = 0; i < imageViews.size(); i++) {
			imageViews.get(i).setOnClickListener(clickListener);
		}
	}

	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// For example, tapping the star tagged 2 stores rating 3, draws stars 0–2 as selected
			// and stars 3–4 as unselected.
			int tag = Integer.valueOf(v.getTag().toString());

			PreferenceHelper.setIntParam(context, Constants.ESMOKING_FEEDBACK_RATING, (tag + 1));
			
			if (rated == false) {
				rated = true;
			}
			for (int i = 0; i < tag + 1; i++) {
				imageViews
						.get(i)
						.setImageResource(R.drawable.feedback_rating_selected);
			}

			for (int i = tag + 1; i < imageViews.size(); i++) {
				imageViews
						.get(i)
						.setImageResource(R.drawable.feedback_rating_unselect);
			}

		}
	};
	
	/**
	 * Stores 1 for feedback_good_img and 2 for feedback_bad_img; any other id leaves the rating
	 * unchanged.
	 */
	View.OnClickListener ratingListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.feedback_good_img:
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_FEEDBACK_RATING, 1);
				break;
			case R.id.feedback_bad_img:
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_FEEDBACK_RATING, 2);
				break;
			}
		}
	};
	
	private OnClickListener submitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			String feedbackcontentstring = feedback_content_area.getText().toString();
			// Saved before the network check, so the text is kept even when sending is refused.
			PreferenceHelper.setParam(context, Constants.ESMOKING_FEEDBACK_CONTENT, feedbackcontentstring);

			if (rated == false) {
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_FEEDBACK_RATING, 5);
			}
			
	        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo net_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	    NetworkInfo net_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	    // A network type with no info (null) counts as disconnected; sending needs at least
    	    // one of the two to be connected.
    	    if((net_mobile == null || !net_mobile.isConnected())&&(net_wifi == null || !net_wifi.isConnected())){
    	    	Toast.makeText(context, R.string.show_message_28,
    					Toast.LENGTH_SHORT).show();   	        
    	    }else{
    	        Toast.makeText(context, feedbackcontentstring,
					Toast.LENGTH_SHORT).show();
    	        asynSmokeUserInfoLoader.updateFeedback();
				
				// Shown after the async call starts and closed by mhandler when the loader reports
				// back.
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage(getString(R.string.show_message_10));
				mProgressDialog.show();
    	    }					
			
		}
	};

}
