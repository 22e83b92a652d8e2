/*
 * Checks the feedback screen's star rating, its sending and its draft keeping. The first test has
 * a valid server token and network. It taps a star, types text and checks the fields the server
 * received, and that the text and stored draft are cleared. The second test sends first with no
 * network and then with an unusable token. It checks that the draft text and a rating are still
 * stored for the next launch.
 */
package com.fenritra.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.fenritra.AppTest;
import com.fenritra.until.Constants;
import com.fenritra.until.PreferenceHelper;
import com.tallevia.esmoking.R;

import org.junit.Test;

import java.util.Map;

public class FeedbackTest extends AppTest {

	/**
	 * Reads which drawable resource the star ImageView was built from, through the Robolectric
	 * shadow, so it can be compared with R.drawable ids.
	 */
	private static int star(FeedbackActivity feedback, int id) {
		return shadowOf(((ImageView) feedback.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starsAndTextAreSentToTheServer() throws Exception {
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, serverToken());
		phone.setNetwork(true);
		FeedbackActivity feedback = launch(FeedbackActivity.class);
		// After this tap, plan_item_index_bg shows selected and imageView3 unselected, and the
		// rating the server receives below is 3.
		feedback.findViewById(R.id.imageView2).performClick();
		assertEquals(R.drawable.feedback_rating_selected, star(feedback, R.id.plan_item_index_bg));
		assertEquals(R.drawable.feedback_rating_unselect, star(feedback, R.id.imageView3));
		type(feedback, R.id.feedback_content_area, "Nice device");
		feedback.findViewById(R.id.feed_sumit).performClick();
		waitToast(R.string.show_message_29);
		Map<String, String> sent = server.getFeedbacks().get(0);
		assertEquals("3", sent.get("rating"));
		assertEquals("Nice device", sent.get("content"));
		assertEquals(USER_ID, sent.get("deviceid"));
		// A successful send empties both the text field and the stored draft, so a later launch
		// starts blank.
		assertEquals("", text(feedback, R.id.feedback_content_area));
		assertEquals("", PreferenceHelper.get(app, Constants.ESMOKING_FEEDBACK_CONTENT));
	}

	@Test
	public void feedbackThatCannotBeSentIsKeptForTheNextTry() throws Exception {
		FeedbackActivity feedback = launch(FeedbackActivity.class);
		type(feedback, R.id.feedback_content_area, "Later");
		feedback.findViewById(R.id.feed_sumit).performClick();
		// The network is not switched on in this test before this point, and the send is refused
		// with this toast.
		assertEquals(string(R.string.show_message_28), toast());

		phone.setNetwork(true);
		// With the network on but a token the server will not accept, the request is made and
		// fails.
		PreferenceHelper.setParam(app, Constants.ESMOKING_USER_ACCESS, "not-a-token");
		feedback = launch(FeedbackActivity.class);
		// A fresh launch of the screen fills the text field back in from the draft kept after the
		// failed send.
		assertEquals("Later", text(feedback, R.id.feedback_content_area));
		feedback.findViewById(R.id.feed_sumit).performClick();
		// Gives the failing request 500 ms of phone time to finish before the server and
		// preferences are checked.
		phone.run(500);
		assertTrue(server.getFeedbacks().isEmpty());
		assertEquals("Later", PreferenceHelper.get(app, Constants.ESMOKING_FEEDBACK_CONTENT));
		assertEquals(5, PreferenceHelper.getInt(app, Constants.ESMOKING_FEEDBACK_RATING));
	}
}
