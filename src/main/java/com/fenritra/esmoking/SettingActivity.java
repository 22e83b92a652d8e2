/*
 * Shows and edits the user's profile and smoking settings: name, sex, age, taste, nicotine,
 * cigarette brand and price. On every start it binds the views and fills the fields from a
 * '#'-joined string cached in preferences, but only when that string belongs to the current user
 * id. If an access value is stored, it then asks AsynSmokeUserInfoLoader for server data, unless
 * the cache already matched. Loaded data comes back through the handler as message 10. The
 * top-right text works as a two-state toggle: tapping it in the finish state rewrites the cache
 * and price, then uploads the change or flags it for upload.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeUserInfoLoader;
import com.fenritra.bean.UserInfo;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.fenritra.until.StringUtils;
import com.fenritra.until.Util;
import com.tallevia.esmoking.R;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends Activity {
	private EditText more_personal_name_edit;
	private EditText more_personal_sex_edit;
	private EditText more_personal_age_edit;
	private EditText more_setting_taste_edit;
	private EditText more_personal_nicotine_edit;
	private EditText more_cigarette_brand_edit;
	private EditText more_cigarette_price_edit;
	private ImageView top_back_img;
	private TextView top_right_text;
	private Context context;
	private AsynSmokeUserInfoLoader asynSmokeUserInfoLoader;
	/**
	 * Cleared only when the cached string matches the current user id, and never set back to true,
	 * so later starts of this instance skip the server fetch.
	 */
	private boolean isNeedUserInfo = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void onStart() {
		super.onStart();
		// These run on every onStart rather than once in onCreate. Returning to the screen
		// rebuilds the loader, and a matching cache overwrites whatever the fields show.
		findViewsById();
		initData();
		setListener();
	}

	private void findViewsById() {
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		top_right_text = (TextView) findViewById(R.id.top_right_text);
		more_personal_name_edit = (EditText) findViewById(R.id.more_personal_name_edit);
		more_personal_sex_edit = (EditText) findViewById(R.id.more_personal_sex_edit);
		more_personal_age_edit = (EditText) findViewById(R.id.more_personal_age_edit);
		more_setting_taste_edit = (EditText) findViewById(R.id.more_setting_taste_edit);
		more_personal_nicotine_edit = (EditText) findViewById(R.id.more_personal_nicotine_edit);
		more_cigarette_brand_edit = (EditText) findViewById(R.id.more_cigarette_brand_edit);
		more_cigarette_price_edit = (EditText) findViewById(R.id.more_cigarette_price_edit);

	}

	private void initData() {
		context = this;
		// The loader gets this activity's handler, so its results come back as messages handled on
		// the UI thread.
		asynSmokeUserInfoLoader = new AsynSmokeUserInfoLoader(context, handler);

		String moreInfo = PreferenceHelper.get(context, Constants.ESMOKING_MORE_INFO);
		if (StringUtils.isNotEmpty(moreInfo)) {
			// Slot layout is 0 user id, 1 name, 2 sex code, 3 age, 4 taste, 5 nicotine, 6 brand, 7
			// price. For example, "42#A#0#30#mint#6#B#20" shows the man string as the sex. Saving
			// writes " " for blank values, so the last slot is never empty and split keeps all
			// eight parts.
			String[] moreInfoArray = moreInfo.split("#");
			String userid = PreferenceHelper.get(context,
					Constants.ESMOKING_USER_ID);
			if (moreInfoArray[0].equals(userid)) {
				more_personal_name_edit.setText(moreInfoArray[1]);
				// Any sex code other than "0" or "1", such as the " " written for a blank, leaves
				// the sex field as it was.
				if("0".equals(moreInfoArray[2])){
					more_personal_sex_edit.setText(getResources().getString(R.string.more_select_man));
				}else if("1".equals(moreInfoArray[2])){
					more_personal_sex_edit.setText(getResources().getString(R.string.more_select_woman));
				}
				
				more_personal_age_edit.setText(moreInfoArray[3]);
				more_setting_taste_edit.setText(moreInfoArray[4]);
				more_personal_nicotine_edit.setText(moreInfoArray[5]);
				more_cigarette_brand_edit.setText(moreInfoArray[6]);
				more_cigarette_price_edit.setText(moreInfoArray[7]);
				isNeedUserInfo = false;
			}
		}
		String access = PreferenceHelper.get(context,
				Constants.ESMOKING_USER_ACCESS);
		// The fetch needs a stored access value here and also needs isNeedUserInfo, which
		// invokeForUserInfo checks.
		if (StringUtils.isNotEmpty(access)) {
			invokeForUserInfo();
		}
	}

	private void setListener() {
		top_back_img.setOnClickListener(backListener);
		top_right_text.setOnClickListener(topRightBtnListener);
		more_personal_sex_edit.setOnClickListener(sexClickListener);
	}

	/**
	 * The Handler is created when the activity is constructed on the main thread, so handleMessage
	 * runs on that thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// obj must be a UserInfo. The sex mapping is the same as for the cache, and the price
			// preference is updated, but the cached more-info string is not.
			case 10:
				UserInfo userinfo = (UserInfo) msg.obj;
				more_personal_name_edit.setText(userinfo.getName());
				if("0".equals(userinfo.getGender())){
					more_personal_sex_edit.setText(getResources().getString(R.string.more_select_man));
				}else if("1".equals(userinfo.getGender())){
					more_personal_sex_edit.setText(getResources().getString(R.string.more_select_woman));
				}
				
				more_personal_age_edit.setText(userinfo.getAge());
				more_setting_taste_edit.setText(userinfo.getFlavor());
				more_personal_nicotine_edit.setText(userinfo.getNicotine());
				more_cigarette_brand_edit.setText(userinfo.getBrand());
				more_cigarette_price_edit.setText(userinfo.getPrice());
				PreferenceHelper.setParam(context,
						Constants.ESMOKING_CIGARETTE_PRICE, userinfo.getPrice());
				break;
			default:
				break;
			}
		}

	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener topRightBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String rightText = top_right_text.getText().toString();
			// The label's current text is the only record of edit mode. If it matches neither
			// resource string, a tap does nothing.
			if (getResources().getString(R.string.more_info_edit)
					.equals(rightText)) {
				Toast.makeText(context, R.string.show_message_21,
						Toast.LENGTH_SHORT).show();
				top_right_text.setText(getResources().getString(
						R.string.more_info_finish));
				// The sex field is not enabled here; it changes only through the dialog opened by
				// sexClickListener.
				more_personal_name_edit.setEnabled(true);
				more_personal_age_edit.setEnabled(true);
				more_setting_taste_edit.setEnabled(true);
				more_personal_nicotine_edit.setEnabled(true);
				more_cigarette_brand_edit.setEnabled(true);
				more_cigarette_price_edit.setEnabled(true);
			} else if (getResources().getString(R.string.more_info_finish)
					.equals(rightText)) {
				Toast.makeText(context, R.string.show_message_20,
						Toast.LENGTH_SHORT).show();
				top_right_text.setText(getResources().getString(
						R.string.more_info_edit));
				more_personal_name_edit.setEnabled(false);
				more_personal_age_edit.setEnabled(false);
				more_setting_taste_edit.setEnabled(false);
				more_personal_nicotine_edit.setEnabled(false);
				more_cigarette_brand_edit.setEnabled(false);
				more_cigarette_price_edit.setEnabled(false);

				String personalName = more_personal_name_edit.getText()
						.toString();
				// Blank values become " " so the stored string keeps eight non-empty '#'-separated
				// parts for initData to read back.
				if (StringUtils.isEmpty(personalName)) {
					personalName = " ";
				}
				String personalSex = more_personal_sex_edit.getText().toString();
				if (StringUtils.isEmpty(personalSex)) {
					personalSex = " ";
				}
				// The displayed label is turned back into the code "0" or "1". Any other text is
				// stored as it stands.
				if(getResources().getString(R.string.more_select_man).equals(personalSex)){
					personalSex = "0";
				}else if(getResources().getString(R.string.more_select_woman).equals(personalSex)){
					personalSex = "1";
				}
				String personalAge = more_personal_age_edit.getText().toString();
				if (StringUtils.isEmpty(personalAge)) {
					personalAge = " ";
				}
				String settingTaste = more_setting_taste_edit.getText()
						.toString();
				if (StringUtils.isEmpty(settingTaste)) {
					settingTaste = " ";
				}
				String personalNicotine = more_personal_nicotine_edit.getText()
						.toString();
				if (StringUtils.isEmpty(personalNicotine)) {
					personalNicotine = " ";
				}
				String cigaretteBrand = more_cigarette_brand_edit.getText()
						.toString();
				if (StringUtils.isEmpty(cigaretteBrand)) {
					cigaretteBrand = " ";
				}
				String cigarettePrice = more_cigarette_price_edit.getText()
						.toString();
				if (StringUtils.isEmpty(cigarettePrice)) {
					cigarettePrice = " ";
				}
				String userid = PreferenceHelper.get(context,
						Constants.ESMOKING_USER_ID);
				String oldInfo = PreferenceHelper.get(context,
						Constants.ESMOKING_MORE_INFO);
				String moreInfo = userid + "#" + personalName + "#"
						+ personalSex + "#" + personalAge + "#" 
						+ settingTaste + "#" + personalNicotine + "#"
						+ cigaretteBrand + "#" + cigarettePrice;
				PreferenceHelper.setParam(context,
						Constants.ESMOKING_MORE_INFO, moreInfo);
				PreferenceHelper.setParam(context,
						Constants.ESMOKING_CIGARETTE_PRICE, cigarettePrice);
				// An upload happens only when the new string differs from the cached one. The mark
				// is 0 after updateUserInfo is called, and 1 when there is no network, so the
				// change stays flagged as not uploaded.
				if (!oldInfo.equals(moreInfo)) {
					if (Util.isAvailableNetwork(context)) {
						asynSmokeUserInfoLoader.updateUserInfo();
						PreferenceHelper.setIntParam(context,
								Constants.ESMOKING_USERINFO_UPLOAD_MARK, 0);
					} else {
						PreferenceHelper.setIntParam(context,
								Constants.ESMOKING_USERINFO_UPLOAD_MARK, 1);
					}
				}

			}
		}
	};
	
	private View.OnClickListener sexClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String rightText = top_right_text.getText().toString();
			// The sex dialog opens only while the label shows the finish text, which means the
			// other fields are enabled for editing.
			if (getResources().getString(R.string.more_info_edit)
					.equals(rightText)) {
				return;
			}else{
			final CharSequence[] items={getResources().getString(R.string.more_select_man),getResources().getString(R.string.more_select_woman)};
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setTitle(getResources().getString(R.string.more_select_sex));
		    builder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// The index follows the order of the items array, so 0 is man and 1 is woman.
		        	switch (item) {
					case 0:
						more_personal_sex_edit.setText(getResources().getString(R.string.more_select_man));		
						break;
						
					case 1:
						more_personal_sex_edit.setText(getResources().getString(R.string.more_select_woman));						
						break;					
					default:
						break;
					}
		        }
		    });
		    AlertDialog alert = builder.create();
		    alert.show();	
		 }
		}
	};

	/**
	 * No request is made when the cache already supplied this user's data.
	 */
	public void invokeForUserInfo() {
		if (isNeedUserInfo) {
			asynSmokeUserInfoLoader.getUserInfo();
		}
	}

}
