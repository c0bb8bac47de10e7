package com.dorlerex.xjykdx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dorlerex.stub.StubServer;
import com.dorlerex.wmh.tools.*;
import com.dorlerex.xjykdx.activity.*;
import com.dorlerex.xjykdx.activity.R;

import java.io.*;

import org.json.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Issue 12: boards, posts, comments, moderation, board reminders. */
public class BoardsJobTest extends JobTest {

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}


	/** Holds the record button for ms (under a second: "录音时间过短"). */
	private static void hold(View mic, long ms) throws InterruptedException {
		// Both events carry time 0, so the length of the recording comes only from the sleep. 1100
		// ms passes the one-second minimum and 0 does not.
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(ms);
		mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> c) {
		return open(c, shadowOf(from).getNextStartedActivity());
	}

	private ListView list(Activity a, int id, int n) throws Exception {
		ListView lv = (ListView) a.findViewById(id);
		// Waits until the adapter holds exactly n rows. Any other count never satisfies waitFor.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		return lv;
	}

	private Intent board() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The boards are fetched straight from the server, and the first goes in as the "plate"
		// extra that the board list would pass.
		String boards = new HttpUtil(app).post("/loadboard", new JSONObject());
		return new Intent(app, PostsActivity.class).putExtra("plate", SynchronizationUtil.json2PlateList(boards).get(0));
	}

	private PostsDetailActivity firstPost() throws Exception {
		PostsActivity b = open(PostsActivity.class, board());
		row(list(b, R.id.listview, 1), 0).performClick();
		return next(b, PostsDetailActivity.class);
	}

	private JSONObject firstFloor() throws Exception {
		// A first floor on post 31, by user 1, with a picture. The reply and picture tests need
		// both.
		return server.store.add("comments", new JSONObject().put("cardId", 31).put("commenterId", 1).put("content", "沙发").put("floor", 1)
				.put("commentDate", "2026-11-02 09:00:00").put("imagePath", "img/board21.png"));
	}

	@Test
	public void boardsListThenBoardSignFollow() throws Exception {
		login("kf01", "kf123456");
		JujiaoActivity jj = open(JujiaoActivity.class, null);
		View first = row(list(jj, R.id.bbs_listview, 2), 0);
		assertEquals("校园生活", text(first, R.id.title_text));
		first.performClick();
		PostsActivity b = next(jj, PostsActivity.class);
		list(b, R.id.listview, 1);
		click(b, R.id.sign_text);
		// Signing in disables the button and gives kf01 one point.
		waitFor(() -> !b.findViewById(R.id.sign_text).isEnabled());
		assertEquals(1, server.store.user("kf01").getInt("integral"));
		click(b, R.id.add_attention_text);
		waitFor(() -> text(b, R.id.add_attention_text).equals("取消关注"));
		// kf01 has id 2, as the userId asserted in applyToModerate shows.
		assertEquals("[2]", server.store.find("boards", 21).getJSONArray("followers").toString());
	}

	@Test
	public void applyToModerate() throws Exception {
		login("kf01", "kf123456");
		PostsActivity b = open(PostsActivity.class, board());
		click(b, R.id.bordapply_text);
		BordApplyActivity apply = next(b, BordApplyActivity.class);
		type(apply, R.id.remark_text, "我常来这个版");
		click(apply, R.id.titleRight);
		waitFor(apply::isFinishing);
		JSONObject a = server.store.list("boardapplies").get(0);
		assertEquals("我常来这个版 2", a.getString("remark") + " " + a.getLong("userId"));
	}

	@Test
	public void writePostShowsInBoardAndHome() throws Exception {
		login("kf01", "kf123456");
		Application app = RuntimeEnvironment.getApplication();
		// The locating, recording and picture steps below need these permissions, a last known GPS
		// fix and mounted storage.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(43.8);
		loc.setLongitude(87.6);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<PostsActivity> bc = Robolectric.buildActivity(PostsActivity.class, board()).setup();
		click(bc.get(), R.id.titleRight);
		PostsPubActivity pub = next(bc.get(), PostsPubActivity.class);
		type(pub, R.id.title_edit, "图书馆占座");
		type(pub, R.id.content_edit, "早上七点就满了");
		click(pub, R.id.at_btn);
		waitFor(() -> text(pub, R.id.address_text).equals("43.8,87.6"));
		click(pub, R.id.xc_text);
		Uri pic = Uri.parse("content://media/1");
		// The picker's result uri must resolve to real picture bytes, here the server's board
		// picture.
		shadowOf(app.getContentResolver()).registerInputStream(pic, new ByteArrayInputStream(server.files.get("img/board21.png")));
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pic));
		// writeObject throws NotSerializableException if anything in selectedImgs cannot be
		// serialized.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(ReflectionHelpers.getField(pub, "selectedImgs")); // the chosen pictures
		click(pub, R.id.voice_btn);
		// 1100 ms is over a second, so the clip is kept and voiceLength is "1".
		hold(pub.findViewById(R.id.start_img), 1100);
		click(pub, R.id.titleRight);
		waitFor(pub::isFinishing);
		JSONObject p = server.store.list("posts").get(0);
		assertEquals("图书馆占座 43.8,87.6 1 1", p.getString("cardTitle") + " " + p.getString("address") + " "
				+ p.getJSONArray("pictures").length() + " " + p.getString("voiceLength"));
		// The board reloads on resume and lists the new post first, above the seeded one.
		bc.pause().resume();
		assertEquals("图书馆占座", text(row(list(bc.get(), R.id.listview, 2), 0), R.id.title_text));
		IndexNewActivity home = open(IndexNewActivity.class, null);
		AdapterView<?> g = (AdapterView<?>) home.findViewById(R.id.post_gallery);
		waitFor(() -> g.getAdapter() != null);
		assertEquals("图书馆占座", ((com.dorlerex.wmh.vo.PostsVO) g.getAdapter().getItem(0)).getCardTitle());
	}

	@Test
	public void voiceStoppedAfterAPauseThenATooShortOneIsNotPosted() throws Exception {
		login("kf01", "kf123456");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a length of 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ActivityController<PostsPubActivity> c = Robolectric.buildActivity(PostsPubActivity.class, board()).setup();
		PostsPubActivity pub = c.get();
		type(pub, R.id.title_edit, "失物招领");
		click(pub, R.id.voice_btn);
		hold(pub.findViewById(R.id.start_img), 1100);
		click(pub, R.id.play_btn);
		c.pause().resume(); // the player was let go: play shows again, not stop
		assertEquals(View.VISIBLE, pub.findViewById(R.id.play_btn).getVisibility());
		click(pub, R.id.agin_btn);
		// A clip of 0 ms is too short, so the post below carries no voicePath.
		hold(pub.findViewById(R.id.start_img), 0);
		click(pub, R.id.titleRight);
		waitFor(pub::isFinishing);
		JSONObject p = server.store.list("posts").get(0);
		assertEquals("失物招领|", p.getString("cardTitle") + "|" + p.getString("voicePath")); // not the too short clip
	}

	@Test
	public void postWithoutTitleIsRefused() throws Exception {
		login("kf01", "kf123456");
		PostsPubActivity pub = open(PostsPubActivity.class, board());
		type(pub, R.id.content_edit, "没有标题");
		click(pub, R.id.titleRight);
		assertEquals("标题必须填写哦~", ShadowToast.getTextOfLatestToast());
		// Only the seeded post remains; nothing was sent.
		assertEquals(1, server.store.list("posts").size());
	}

	@Test
	public void readPostHearVoiceAndComment() throws Exception {
		login("kf01", "kf123456");
		// Gives post 31 a 3-second clip that the server can deliver.
		server.store.find("posts", 31).put("voicePath", "upload/31.mp4").put("voiceLength", "3");
		server.files.put("upload/31.mp4", new byte[] { 1, 2, 3 });
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		PostsDetailActivity d = firstPost();
		assertEquals("精华帖 欢迎来到校园生活版 管理员 3''", text(d, R.id.titleText) + " " + text(d, R.id.title_text) + " "
				+ text(d, R.id.name_text) + " " + text(d, R.id.voice_time_text));
		assertEquals("http://127.0.0.1:18080/web/card/31.html", shadowOf((WebView) d.findViewById(R.id.content_view)).getLastLoadedUrl());
		View bar = d.findViewById(R.id.load_voice_bar);
		click(d, R.id.voice_layout);
		// The bar hides once the clip has been fetched. The failure toast must not be the outcome.
		waitFor(() -> bar.getVisibility() == View.GONE);
		assertNotEquals("语音加载失败", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(d, R.id.voice_btn);
		// A too-short clip, so the comment is stored with an empty voicePath.
		hold(d.findViewById(R.id.start_img), 0);
		type(d, R.id.comment_edit, "我也来了");
		click(d, R.id.send_btn);
		View floor = row(list(d, R.id.listview, 1), 0);
		assertEquals("我也来了 1楼", text(floor, R.id.commentcontent_text) + " " + text(floor, R.id.floor_num_text));
		assertEquals("", server.store.where("comments", "cardId", 31).get(0).getString("voicePath")); // not the too short clip
	}

	@Test
	public void replyToAComment() throws Exception {
		login("kf01", "kf123456");
		JSONObject c = firstFloor();
		PostsDetailActivity d = firstPost();
		row(list(d, R.id.listview, 1), 0).findViewById(R.id.reply_text).performClick();
		CommentDetailActivity cd = next(d, CommentDetailActivity.class);
		assertEquals("1楼 沙发", text(cd, R.id.titleText) + " " + text(cd, R.id.commentcontent_text));
		type(cd, R.id.comment_edit, "谢谢楼主");
		click(cd, R.id.send_btn);
		assertTrue(text(row(list(cd, R.id.listview, 1), 0), R.id.floor_text).endsWith("谢谢楼主"));
		assertEquals(1, server.store.where("comments", "parentId", c.getLong("id")).size());
		StubServer.Api write = server.apis.get("/writecomment");
		long[] to = { 0 };
		// Wraps the server's handler to record answer_id and then delegates, so the reply is still
		// saved.
		server.apis.put("/writecomment", r -> {
			to[0] = r.id("answer_id");
			return write.handle(r);
		});
		ListView childs = list(cd, R.id.listview, 1);
		// Tapping a child comment makes its author the target, kf01 with id 2.
		childs.performItemClick(row(childs, 0), 0, 0); // "回复客服小新："
		click(cd, R.id.send_btn);
		list(cd, R.id.listview, 2);
		assertEquals(2, to[0]);
	}

	@Test
	public void commentPictureFullScreenAndZoomed() throws Exception {
		firstFloor();
		PostsDetailActivity d = firstPost();
		row(list(d, R.id.listview, 1), 0).findViewById(R.id.comment_img).performClick();
		ShowPhotoActivity photo = next(d, ShowPhotoActivity.class);
		// The full-screen ImageView is the first child of the content root's first child. A layout
		// change breaks this lookup.
		ImageView full = (ImageView) ((ViewGroup) ((ViewGroup) photo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		waitFor(() -> full.getDrawable() instanceof BitmapDrawable);
		// the post's page calls imagelistener.onImageClick(this.src) when a picture in it is tapped
		WebView page = (WebView) d.findViewById(R.id.content_view);
		((OnWebViewImageListener) shadowOf(page).getJavascriptInterface("imagelistener")).onImageClick("http://127.0.0.1:18080/web/img/board21.png");
		ImageZoomDialog zoom = next(d, ImageZoomDialog.class);
		ImageView big = (ImageView) zoom.findViewById(R.id.imagezoomdialog_image);
		waitFor(() -> big.getDrawable() instanceof BitmapDrawable);
		big.performClick();
		assertTrue(zoom.isFinishing());
	}

	@Test
	public void moderatorDeletesPostAndAuthorIsTold() throws Exception {
		// A copy of post 31 by kf01 with a later date, so it is listed first.
		JSONObject p = server.store.add("posts", new JSONObject(server.store.find("posts", 31).toString()).put("authorId", 2)
				.put("cardTitle", "二手自行车").put("cardType", "").put("createdate", "2026-12-01 10:00:00"));
		login("admin", "admin123");
		PostsActivity b = open(PostsActivity.class, board());
		ListView posts = list(b, R.id.listview, 2);
		View r = row(posts, 0);
		assertEquals("二手自行车", text(r, R.id.title_text));
		r.findViewById(R.id.delete_img).performClick();
		row(posts, 1).findViewById(R.id.delete_img).performClick(); // before the first reply
		// Both deletions go through, though the second was tapped before the first was answered.
		waitFor(() -> posts.getAdapter().getCount() == 0);
		assertNull(server.store.find("posts", p.getLong("id")));
		assertNull(server.store.find("posts", 31));
		// The author, kf01, is told through the message queue.
		assertEquals("MODERATEDELETED", server.im.queue("kf01").getFirst().getString("type"));
	}

	@Test
	public void boardRemindersSwitch() throws Exception {
		login("kf01", "kf123456");
		for (long b : new long[] { 21, 22 }) {
			// kf01 follows both boards and has reminders on for both.
			server.store.find("boards", b).put("followers", new JSONArray("[2]")).put("reminds", new JSONArray("[2]"));
		}
		MsgRemindMainActivity menu = open(MsgRemindMainActivity.class, null);
		click(menu, R.id.plate_msg_layout);
		ListView lv = list(next(menu, PlateMsgSetActivity.class), R.id.listview, 2);
		View r = row(lv, 0);
		assertFalse(((CheckBox) r.findViewById(R.id.check_box)).isChecked()); // checked = muted
		r.performClick();
		waitFor(() -> ((CheckBox) row(lv, 0).findViewById(R.id.check_box)).isChecked());
		assertEquals("已屏蔽“校园生活”的消息", ShadowToast.getTextOfLatestToast());
		// Muting removes kf01's id 2 from the board's reminds.
		assertEquals("[]", server.store.find("boards", 21).getJSONArray("reminds").toString());
		row(lv, 0).performClick(); // on again, and the other board off before the first reply
		row(lv, 1).performClick();
		waitFor(() -> !((CheckBox) row(lv, 0).findViewById(R.id.check_box)).isChecked() && ((CheckBox) row(lv, 1).findViewById(R.id.check_box)).isChecked());
		// Board 21 is back to [2] and board 22 is now empty.
		assertEquals("[2] []", server.store.find("boards", 21).getJSONArray("reminds") + " " + server.store.find("boards", 22).getJSONArray("reminds"));
	}
}
