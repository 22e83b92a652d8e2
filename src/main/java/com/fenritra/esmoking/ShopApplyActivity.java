/*
 * Lets the user apply for a shop entry. The user types a name, phone and address, fills the
 * coordinates from the phone's last known location, and may pick a photo from the camera or the
 * gallery. onActivityResult turns the returned bitmap into Base64 JPEG text kept in picture. The
 * submit listener checks that all five text values are present, builds a ShopInfo and hands it to
 * AsynSmokeShopInfoLoader. The loader reports back through handler: message 10 closes the screen
 * and 101 only shows a toast.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeShopInfoLoader;
import com.fenritra.bean.ShopInfo;
import com.fenritra.until.Constants;
import com.fenritra.until.StringUtils;
import com.tallevia.esmoking.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 店铺申请：名称、电话、地址、位置和店铺图片（拍照或相册）提交给服务器
 */
public class ShopApplyActivity extends Activity {
	private Context context;
	private ImageView top_back_img;
	private TextView top_right_text;
	private EditText apply_name_text;
	private EditText apply_tel_text;
	private EditText apply_add_text;
	private TextView apply_get_location_btn;
	private TextView apply_longitude_text;
	private TextView apply_latitude_text;
	private ImageView apply_picture_img;
	private ImageView apply_picture_camera_img;
	private AsynSmokeShopInfoLoader asynSmokeShopInfoLoader;
	/** 店铺图片的Base64文本（JPEG），未选图片时为"" */
	private String picture = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_apply);
		findViewsById();
		// Assigned before the loader is built, because the loader is given this context.
		context = this;
		// The handler field is already initialised at construction, before onCreate runs, so it is
		// not null here.
		asynSmokeShopInfoLoader = new AsynSmokeShopInfoLoader(context, handler);
		// Listeners are attached last, after findViewsById has found the views they go on.
		setListener();
	}

	private void findViewsById() {
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		top_right_text = (TextView) findViewById(R.id.top_right_text);
		apply_name_text = (EditText) findViewById(R.id.apply_name_text);
		apply_tel_text = (EditText) findViewById(R.id.apply_tel_text);
		apply_add_text = (EditText) findViewById(R.id.apply_add_text);
		apply_get_location_btn = (TextView) findViewById(R.id.apply_get_location_btn);
		apply_longitude_text = (TextView) findViewById(R.id.apply_longitude_text);
		apply_latitude_text = (TextView) findViewById(R.id.apply_latitude_text);
		apply_picture_img = (ImageView) findViewById(R.id.apply_picture_img);
		apply_picture_camera_img = (ImageView) findViewById(R.id.apply_picture_camera_img);
	}

	private void setListener() {
		// The back arrow closes the screen and keeps nothing that was entered.
		top_back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The top-right text acts as the submit button.
		top_right_text.setOnClickListener(submitListener);
		apply_get_location_btn.setOnClickListener(locationListener);
		apply_picture_camera_img.setOnClickListener(pictureListener);
	}

	private View.OnClickListener locationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses ShopMapActivity's lookup, which returns a cached fix and does not ask for a new
			// one. On null, the coordinate texts keep their earlier contents, which may be empty
			// and would then block submission.
			Location location = ShopMapActivity.getLastKnownLocation(context);
			if (location == null) {
				Toast.makeText(context, R.string.show_message_31, Toast.LENGTH_SHORT).show();
			} else {
				// Written as decimal text so the submit listener can read it back with
				// Double.valueOf.
				apply_longitude_text.setText(String.valueOf(location.getLongitude()));
				apply_latitude_text.setText(String.valueOf(location.getLatitude()));
			}
		}
	};

	private View.OnClickListener pictureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final CharSequence[] items = { getString(R.string.dialog_getbycamera), getString(R.string.dialog_getbyxiangce) };
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getString(R.string.dialog_title));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Item 0 is the camera entry and item 1 the gallery entry, in the order of
					// items.
					if (item == 0) {
						// No output file is given, which is why the result is read from the "data"
						// extra.
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.IMAGE_RESULT_CODE_CAMERA);
					} else {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						// The request code tells onActivityResult which branch decodes the result.
						startActivityForResult(intent, Constants.IMAGE_RESULT_CODE_XIANGJI);
					}
				}
			});
			builder.create().show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without an Intent leave the current picture as it is.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			if (requestCode == Constants.IMAGE_RESULT_CODE_CAMERA) {
				// 拍照返回的是缩略图
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == Constants.IMAGE_RESULT_CODE_XIANGJI) {
				// Decodes the full image from the content URI chosen in the gallery.
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
		} catch (Exception e) {
			// A failure to read the image is only logged. bitmap stays null, so neither the
			// preview nor picture changes.
			e.printStackTrace();
		}
		if (bitmap != null) {
			apply_picture_img.setImageBitmap(bitmap);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 80. NO_WRAP leaves out line breaks in the Base64 text.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			picture = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		}
	}

	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Name, phone and address are trimmed, so spaces alone count as empty. The coordinate
			// texts are filled only by the location button.
			String name = apply_name_text.getText().toString().trim();
			String phone = apply_tel_text.getText().toString().trim();
			String address = apply_add_text.getText().toString().trim();
			String longitude = apply_longitude_text.getText().toString();
			String latitude = apply_latitude_text.getText().toString();
			// picture is not checked, so a submit without a photo sends the empty string.
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone) || StringUtils.isEmpty(address)
					|| StringUtils.isEmpty(longitude) || StringUtils.isEmpty(latitude)) {
				Toast.makeText(context, R.string.show_message_32, Toast.LENGTH_SHORT).show();
				return;
			}
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.setName(name);
			shopInfo.setPhone(phone);
			shopInfo.setAddress(address);
			// Parses the text written by the location button.
			shopInfo.setLongitude(Double.valueOf(longitude));
			shopInfo.setLatitude(Double.valueOf(latitude));
			shopInfo.setPicture(picture);
			// The answer arrives later through handler.
			asynSmokeShopInfoLoader.uploadShopInfo(shopInfo);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 10 shows a toast and closes the screen, which drops the form.
			case 10:
				Toast.makeText(context, R.string.show_message_33, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 101 only shows a toast and keeps the form, so the user can submit again.
			case 101:
				Toast.makeText(context, R.string.show_message_13, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
