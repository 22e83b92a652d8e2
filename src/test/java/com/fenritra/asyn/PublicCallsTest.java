/*
 * Drives the asynchronous user loader, the image loader and the main screen's data source
 * directly, outside any UI flow. Results from the user loader arrive as Handler messages on the
 * main looper and are collected into a list. next() waits for the first result after those already
 * seen, so each call and its wait must alternate.
 */
package com.fenritra.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.widget.ImageView;

import com.fenritra.AppTest;
import com.fenritra.bean.DayData;
import com.fenritra.bean.VrpInfo;
import com.fenritra.esmoking.MainActivity;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PublicCallsTest extends AppTest {
	private final List<Integer> results = new ArrayList<Integer>();
	/**
	 * Records only msg.what, in arrival order.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			results.add(msg.what);
		}
	};

	private int next() {
		// Any result already in the list when next() is called falls inside this snapshot and is
		// never returned.
		final int count = results.size();
		until("a result", new Callable<Boolean>() {
			public Boolean call() {
				return results.size() > count;
			}
		});
		return results.get(count);
	}

	@Test
	public void loginAndPasswordChangeAnswerByTheServersCode() throws Exception {
		// Called only for its effect on the server; the token is discarded.
		serverToken();
		AsynSmokeUserLoader users = new AsynSmokeUserLoader(app, handler);
		// With an empty old password the first change answers 10. Later, 11 answers the id the
		// server never saw, 12 answers each wrong password, and 10 answers the correct login.
		users.userUpdatePassword(USER_ID, "", "s3cret");
		assertEquals(10, next());
		String token = PreferenceHelper.get(app, Constants.ESMOKING_USER_ACCESS);
		users.userLogin(USER_ID, "wrong");
		assertEquals(12, next());
		users.userLogin("FFFFFFFF", "s3cret");
		assertEquals(11, next());
		users.userUpdatePassword(USER_ID, "wrong", "x");
		assertEquals(12, next());
		users.userLogin(USER_ID, "s3cret");
		assertEquals(10, next());
		assertNotEquals(token, PreferenceHelper.get(app, Constants.ESMOKING_USER_ACCESS));
		assertNotEquals("", token);
	}

	@Test
	public void imagesLoadOnceAndComeFromTheCacheAfter() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		post("updateShopApply", "name", "Shop", "longitude", "1", "latitude", "1", "address", "A", "phone", "1",
				"picture", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		String url = server.getShops().get(0).get("picture");
		final Drawable[] loaded = new Drawable[1];
		AsyncImageLoader images = new AsyncImageLoader();
		ImageView view = new ImageView(app);
		// The first load returns null and hands the image to the callback later.
		assertNull(images.loadDrawable(url, view, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
				loaded[0] = imageDrawable;
			}
		}));
		until("the image", new Callable<Boolean>() {
			public Boolean call() {
				return loaded[0] != null;
			}
		});
		// A second load with no callback returns the very same Drawable, so it came from the cache
		// and not from a new fetch.
		assertSame(loaded[0], images.loadDrawable(url, view, null));
	}

	@Test
	public void deleteAllMessagesEmptiesBothTablesAndAClosedSourceOpensAgain() {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ID, USER_ID);
		// Launching MainActivity gives access to its static myDataSource, used below.
		launch(MainActivity.class);
		DayData day = new DayData();
		day.setDate(20240301);
		day.setNum_plan(5);
		MainActivity.myDataSource.insertOrUpdatePlanValue(day);
		MainActivity.myDataSource.insertVrpdata(new VrpInfo());
		MainActivity.myDataSource.deleteAllMessages();
		// After deleteAllMessages the day reads back with num_plan -1, the value an unset field
		// has.
		assertEquals(-1, MainActivity.myDataSource.getDataByOneDate(20240301).getNum_plan());
		assertEquals(0, MainActivity.myDataSource.getVrpNewHundredData().size());
		MainActivity.myDataSource.close();
		// The same read must still work after close, with the source opened again.
		assertEquals(-1, MainActivity.myDataSource.getDataByOneDate(20240301).getNum_plan());
	}
}
