/*
 * Lists nearby shops as rows. initData takes the last known location and, if there is one, asks
 * AsynSmokeShopInfoLoader for nearby shops. The answer comes back on handler, which swaps in the
 * new list and refreshes the adapter. Each row shows the name, the address with its distance in
 * km, the phone and a picture fetched through AsyncImageLoader; the image callback checks the view
 * tag before setting the image. getLastKnownLocation is package-visible so ShopApplyActivity can
 * use it too.
 */
package com.fenritra.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenritra.asyn.AsynSmokeShopInfoLoader;
import com.fenritra.asyn.AsyncImageLoader;
import com.fenritra.bean.ShopInfo;
import com.tallevia.esmoking.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 附近的店铺：按手机最后已知的位置向服务器查询，由近到远列出（没有地图服务，以列表代替地图）
 */
public class ShopMapActivity extends Activity {
	private Context context;
	private ImageView top_back_img;
	private ListView shop_list;
	private AsynSmokeShopInfoLoader asynSmokeShopInfoLoader;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Starts empty so the adapter reports zero rows before any answer. It is replaced, not changed
	 * in place, when data arrives.
	 */
	private List<ShopInfo> shopList = new ArrayList<ShopInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_map);
		top_back_img = (ImageView) findViewById(R.id.top_back_img);
		shop_list = (ListView) findViewById(R.id.map);
		initData();
		top_back_img.setOnClickListener(backListener);
	}

	private void initData() {
		context = this;
		asynSmokeShopInfoLoader = new AsynSmokeShopInfoLoader(context, handler);
		asyncImageLoader = new AsyncImageLoader();
		// The adapter is attached before the request, so the list stays empty until message 10.
		shop_list.setAdapter(adapter);
		Location location = getLastKnownLocation(context);
		if (location == null) {
			Toast.makeText(context, R.string.show_message_31, Toast.LENGTH_SHORT).show();
		} else {
			// Longitude is passed before latitude.
			asynSmokeShopInfoLoader.getNearShopInfo(location.getLongitude(), location.getLatitude());
		}
	}

	/**
	 * 各定位方式中第一个已知的位置，都没有时为null
	 */
	static Location getLastKnownLocation(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked, in the order LocationManager returns them. The first
		// non-null cached fix is used, whatever its age or accuracy.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Replaces the list reference. Every adapter method reads shopList afresh, so
				// notifyDataSetChanged is enough.
				shopList = (List<ShopInfo>) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			// 101 leaves the current list as it is.
			case 101:
				Toast.makeText(context, R.string.show_message_13, Toast.LENGTH_SHORT).show();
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

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return shopList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A reused convertView still holds the previous row's contents, so each field
				// below is set again for this position.
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_shop_info, null);
			}
			ShopInfo shopInfo = shopList.get(position);
			((TextView) convertView.findViewById(R.id.shop_name_text)).setText(shopInfo.getName());
			((TextView) convertView.findViewById(R.id.shop_add_text)).setText(shopInfo.getAddress()
					+ String.format(Locale.US, "  %.1f km", shopInfo.getDistance()));
			((TextView) convertView.findViewById(R.id.shop_tel_text)).setText(shopInfo.getPhone());
			ImageView pictureView = (ImageView) convertView.findViewById(R.id.shop_picture_img);
			// The tag records which picture this row now expects. imageCallback compares against
			// it, because the row may have been reused before the image arrives.
			pictureView.setTag(shopInfo.getPicture());
			// A non-null return is shown at once; images delivered later go through imageCallback.
			Drawable cached = asyncImageLoader.loadDrawable(shopInfo.getPicture(), pictureView, imageCallback);
			if (cached != null) {
				pictureView.setImageDrawable(cached);
			}
			return convertView;
		}
	};

	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
			// 行被复用后图片可能属于别的店铺
			if (imageDrawable != null && imageUrl.equals(imageView.getTag())) {
				imageView.setImageDrawable(imageDrawable);
			}
		}
	};
}
