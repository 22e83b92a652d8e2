/*
 * Checks the shop screens against the test server and a location set on the phone. The application
 * test fills the form and takes the location and a camera photo. It then sends the form and checks
 * what the server stored. The map test seeds two shops and lists them from a position next to one
 * of them. It checks the order nearest first, the distance text, and the picture loaded for the
 * near shop. Without a location, no shops are asked for and a toast says so.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenritra.AppTest;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

public class ShopTest extends AppTest {

	/**
	 * Turns the GPS provider on and sets its last known fix to the given point, which is where the
	 * location the screens read comes from.
	 */
	private void phoneAt(double longitude, double latitude) {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(longitude);
		here.setLatitude(latitude);
		here.setTime(1);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void applicationWithPhotoAndLocationReachesTheServer() {
		phone.setNetwork(true);
		phoneAt(116.40, 39.90);
		ShopApplyActivity apply = launch(ShopApplyActivity.class);
		type(apply, R.id.apply_name_text, "Vape Corner");
		apply.findViewById(R.id.top_right_text).performClick();
		// With only the name filled in, sending is refused with a toast.
		assertEquals("empty fields are refused", string(R.string.show_message_32), toast());

		type(apply, R.id.apply_tel_text, "010-1234");
		type(apply, R.id.apply_add_text, "1 Main St");
		apply.findViewById(R.id.apply_get_location_btn).performClick();
		// A longitude of 116.40 is shown as "116.4".
		assertEquals("116.4", text(apply, R.id.apply_longitude_text));
		apply.findViewById(R.id.apply_picture_camera_img).performClick();
		AlertDialog source = waitAlert();
		// Item 0 of the picture-source dialog starts the camera with ACTION_IMAGE_CAPTURE.
		shadowOf(source).clickOnItem(0);
		Intent camera = shadowOf(apply).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The camera result carries the photo as a Bitmap in the "data" extra, and the photo then
		// shows in the picture view.
		shadowOf(apply).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertNotNull(((ImageView) apply.findViewById(R.id.apply_picture_img)).getDrawable());
		apply.findViewById(R.id.top_right_text).performClick();
		waitToast(R.string.show_message_33);
		assertTrue(apply.isFinishing());
		Map<String, String> shop = server.getShops().get(0);
		assertEquals("Vape Corner", shop.get("name"));
		assertEquals("39.9", shop.get("latitude"));
		// The photo is sent with the form, and the server keeps it as a link under its own
		// address.
		assertTrue(shop.get("picture").startsWith(server.getAddress()));
	}

	@Test
	public void nearShopsAreListedNearestFirstWithTheirPicture() throws Exception {
		// Clears any dialog left over, so this test starts with none.
		ShadowAlertDialog.reset();
		// Both shops are at latitude 39.90. Near is 0.01 degrees of longitude from the phone at
		// 116.40 and Far is 0.2 degrees away. Only Near gets a picture, a small PNG in Base64.
		post("updateShopApply", "name", "Far", "longitude", "116.60", "latitude", "39.90", "address", "East", "phone", "1", "picture", "");
		post("updateShopApply", "name", "Near", "longitude", "116.41", "latitude", "39.90", "address", "Here", "phone", "2",
				"picture", android.util.Base64.encodeToString(png(), android.util.Base64.NO_WRAP));
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, serverToken());
		phone.setNetwork(true);
		phoneAt(116.40, 39.90);
		ShopMapActivity map = launch(ShopMapActivity.class);
		final ListView shops = (ListView) map.findViewById(R.id.map);
		until("the shops", new Callable<Boolean>() {
			public Boolean call() {
				return shops.getAdapter().getCount() == 2;
			}
		});
		shadowOf(shops).populateItems();
		assertEquals("Near", text(shops.getChildAt(0), R.id.shop_name_text));
		// At latitude 39.9, 0.01 degrees of longitude is about 0.85 km, which the row shows as 0.9
		// km after the address.
		assertEquals("Here  0.9 km", text(shops.getChildAt(0), R.id.shop_add_text));
		assertEquals("Far", text(shops.getChildAt(1), R.id.shop_name_text));
		// The picture is loaded after the list is shown, so the test polls until the ImageView has
		// a drawable.
		until("the picture", new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) shops.getChildAt(0).findViewById(R.id.shop_picture_img)).getDrawable() != null;
			}
		});
	}

	@Test
	public void withoutALocationNoShopsAreAskedFor() {
		launch(ShopMapActivity.class);
		assertEquals(string(R.string.show_message_31), toast());
	}

	/**
	 * Compresses a 4 by 4 bitmap to PNG bytes to use as a shop picture.
	 */
	private static byte[] png() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
