package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.dorlerex.xjykdx.activity.ActivityDetailActivity;
import com.dorlerex.xjykdx.activity.ActivityPubActivity;
import com.dorlerex.xjykdx.activity.HomeActivity;
import com.dorlerex.xjykdx.activity.IndexNewActivity;
import com.dorlerex.xjykdx.activity.JujiaoActivity;
import com.dorlerex.xjykdx.activity.R;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 14: events list, an event (read, join, comment), publishing. */
public class EventJobTest extends JobTest {

	/**
	 * Next year, so the dates picked in the publish form lie in the future.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;




	/** The events page of the focus tab, loaded. */
	private ListView events(JujiaoActivity jj, int count) throws Exception {
		jj.findViewById(R.id.activity_layout).performClick();
		ListView lv = jj.findViewById(R.id.activity_listview);
		// Two events are seeded. The count is waited for, not just the adapter.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	/** Opens the event of row i of the events list. */
	private ActivityDetailActivity open(int i) throws Exception {
		JujiaoActivity jj = Robolectric.buildActivity(JujiaoActivity.class).setup().get();
		// Row 0 is event 41, which is open. Row 1 is event 42, which has ended.
		row(events(jj, 2), i).performClick();
		Intent next = shadowOf(jj).getNextStartedActivity();
		return Robolectric.buildActivity(ActivityDetailActivity.class, next).setup().get();
	}

	@Test
	public void eventsListAlsoOnHome() throws Exception {
		ListView lv = events(Robolectric.buildActivity(JujiaoActivity.class).setup().get(), 2);
		View open = row(lv, 0), ended = row(lv, 1);
		assertEquals("官方活动", text(open, R.id.title_text));
		assertEquals("召集中", text(open, R.id.status_text));
		assertEquals("考研经验分享会", text(ended, R.id.title_text));
		assertEquals("已结束", text(ended, R.id.status_text));
		// Two spaces separate the sign-up count from the comment count.
		assertEquals("1人报名  0条评论", text(ended, R.id.num_text));
		IndexNewActivity home = Robolectric.buildActivity(IndexNewActivity.class).setup().get();
		ListView homeList = home.findViewById(R.id.activity_listview);
		waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getCount() == 2);
		assertEquals("考研经验分享会", text(row(homeList, 1), R.id.title_text));
	}

	@Test
	public void eventShowsItselfAndCountsRead() throws Exception {
		login("admin", "admin123");
		online("admin");
		ActivityDetailActivity a = open(1);
		assertEquals("客服小新", text(a, R.id.name_text));
		assertEquals("已结束", text(a, R.id.status_text));
		assertEquals("学长学姐分享备考经验，报名已截止。", text(a, R.id.content_text));
		assertEquals("活动开始时间：2026-12-05 19:00:00", text(a, R.id.stime_text));
		// Registration is disabled for an ended event.
		assertTrue(!a.findViewById(R.id.register_text).isEnabled());
		// Opening the event counts one read on the server.
		waitFor(() -> server.store.find("activities", 42).optInt("clickCount") == 1);
	}

	@Test
	public void joinEvent() throws Exception {
		login("kf01", "kf123456");
		ActivityDetailActivity a = open(0);
		View register = a.findViewById(R.id.register_text);
		assertTrue(register.isEnabled());
		register.performClick();
		// The button's background change is the sign that the join went through, and it is
		// disabled after that.
		waitFor(() -> shadowOf(register.getBackground()).getCreatedFromResId() == R.drawable.chat_send_btn_s);
		assertTrue(!register.isEnabled());
		// The join is stored as kf01's id, 2.
		assertEquals("[2]", server.store.find("activities", 41).getJSONArray("joins").toString());
	}

	@Test
	public void commentOnEventThenAnotherWithoutThePicture() throws Exception {
		login("kf01", "kf123456");
		ActivityDetailActivity a = open(0);
		((EditText) a.findViewById(R.id.comment_edit)).setText("我报名参加");
		// xc_text asks for a picture. The reply is a content URI serving board21.png's bytes.
		a.findViewById(R.id.xc_text).performClick();
		Uri pic = Uri.parse("content://media/1");
		shadowOf(app.getContentResolver()).registerInputStream(pic, new ByteArrayInputStream(server.files.get("img/board21.png")));
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pic));
		a.findViewById(R.id.send_btn).performClick();
		ListView comments = a.findViewById(R.id.listview);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		View c = row(comments, 0);
		assertEquals("我报名参加", text(c, R.id.commentcontent_text));
		assertEquals("客服小新", text(c, R.id.name_text));
		// After sending, the field is empty and the picture count button hidden, so the next
		// comment goes without the picture.
		assertEquals("", text(a, R.id.comment_edit));
		assertEquals(View.GONE, a.findViewById(R.id.img_count_btn).getVisibility());
		((EditText) a.findViewById(R.id.comment_edit)).setText("几点开始？");
		a.findViewById(R.id.send_btn).performClick();
		waitFor(() -> comments.getAdapter().getCount() == 2);
		List<JSONObject> sent = server.store.list("comments");
		// store.list gives the newest first, as the publishing test's list("activities").get(0)
		// also relies on. So get(0) is the second comment, with an empty imagePath, and get(1) is
		// the first, stored under upload/.
		assertEquals("41 |41 upload", sent.get(0).getLong("activityId") + " " + sent.get(0).getString("imagePath") + "|"
				+ sent.get(1).getLong("activityId") + " " + sent.get(1).getString("imagePath").split("/")[0]);
	}

	@Test
	public void ownClipPlaysAgainAfterTheScreenWasPaused() throws Exception {
		login("kf01", "kf123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 3000 ms length, so the player can prepare the recorded clip.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		JujiaoActivity jj = Robolectric.buildActivity(JujiaoActivity.class).setup().get();
		row(events(jj, 2), 0).performClick();
		ActivityController<ActivityDetailActivity> c = Robolectric.buildActivity(ActivityDetailActivity.class, shadowOf(jj).getNextStartedActivity()).setup();
		ActivityDetailActivity a = c.get();
		a.findViewById(R.id.voice_btn).performClick();
		View mic = a.findViewById(R.id.start_img);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// 1100 ms is over a second, so the clip is not refused as too short.
		Thread.sleep(1100);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		a.findViewById(R.id.play_btn).performClick();
		// The screen is paused and resumed between the two plays.
		c.pause().resume();
		a.findViewById(R.id.play_btn).performClick(); // plays from the start
		// The player is read from the private field mPlayer.
		assertTrue(((MediaPlayer) ReflectionHelpers.getField(a, "mPlayer")).isPlaying());
	}

	/** Fills the publish form, the times through the time wheel dialog. */
	private static void fill(ActivityPubActivity pub, String title, int startDay, int endDay) {
		((EditText) pub.findViewById(R.id.title_edit)).setText(title);
		((EditText) pub.findViewById(R.id.type_text)).setText("文艺");
		((EditText) pub.findViewById(R.id.content_edit)).setText("元旦晚会节目征集");
		pick(pub, R.id.stime_text, startDay);
		pick(pub, R.id.etime_text, endDay);
	}

	private static void pick(ActivityPubActivity pub, int field, int day) {
		pub.findViewById(field).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.min};
		// Year, month, day, hour, minute: YEAR-01-day 19:30, for example YEAR-01-20 19:30 when day
		// is 20.
		int[] values = {YEAR, 1, day, 19, 30};
		for (int i = 0; i < ids.length; i++) {
			((NumberPicker) d.findViewById(ids[i])).setValue(values[i]);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the chosen time is written into the field before the next
		// pick.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = { Launch.RealTabActivity.class, Launch.RealTabHost.class, Launch.RealTabSpec.class, Launch.SandboxName.class })
	public void publishEventThenListed() throws Exception {
		login("admin", "admin123");
		ActivityThread.currentActivityThread().getSystemContext(); // tabs start their activities through the real ActivityThread
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((RadioButton) home.findViewById(R.id.radio_jujiao)).setChecked(true);
		// The tab's content view belongs to the embedded JujiaoActivity, whose context is that
		// activity.
		ViewGroup content = home.getTabHost().getCurrentView().findViewById(android.R.id.content);
		JujiaoActivity jj = (JujiaoActivity) content.getChildAt(0).getContext();
		ListView lv = events(jj, 2);
		ShadowActivity shell = shadowOf((Activity) home);
		shadowOf(jj).setParent(home); // Robolectric's getParent() only answers what it was told
		jj.findViewById(R.id.titleRight).performClick();
		// The request for a result is recorded on the home screen, not on the tab's activity.
		Intent toPub = shell.getNextStartedActivityForResult().intent;
		ActivityPubActivity pub = Robolectric.buildActivity(ActivityPubActivity.class, toPub).setup().get();
		// etime is the sign-up deadline and must come before the start. Day 10 before day 20
		// passes.
		fill(pub, "元旦晚会", 20, 10);
		assertEquals(YEAR + "-01-20 19:30", text(pub, R.id.stime_text));
		pub.findViewById(R.id.titleRight).performClick();
		waitFor(pub::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
		// The stored time gains ":00" seconds.
		assertEquals(YEAR + "-01-10 19:30:00", server.store.list("activities").get(0).getString("endDatetime"));
		// The result goes back through the home screen, which makes the tab reload its list.
		shell.receiveResult(toPub, Activity.RESULT_OK, shadowOf(pub).getResultIntent());
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("元旦晚会", text(row(lv, 0), R.id.title_text));
	}

	@Test
	public void publishRefusesEmptyTitleOrDeadlineAfterStart() throws Exception {
		login("admin", "admin123");
		ActivityPubActivity pub = Robolectric.buildActivity(ActivityPubActivity.class).setup().get();
		// The dates are valid here, so only the empty title is refused.
		fill(pub, "", 20, 10);
		pub.findViewById(R.id.titleRight).performClick();
		assertEquals("请填写活动标题", ShadowToast.getTextOfLatestToast());
		// The deadline on day 20 falls after the start on day 10.
		fill(pub, "元旦晚会", 10, 20);
		pub.findViewById(R.id.titleRight).performClick();
		assertEquals("开始时间必须大于截止时间", ShadowToast.getTextOfLatestToast());
		// Only the two seeded events remain, so neither refused form reached the server.
		assertEquals(2, server.store.list("activities").size());
	}
}
