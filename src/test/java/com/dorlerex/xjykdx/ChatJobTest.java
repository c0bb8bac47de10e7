package com.dorlerex.xjykdx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorlerex.stub.StubServer;
import com.dorlerex.wmh.service.MessageGroupService;
import com.dorlerex.wmh.service.MessageService;
import com.dorlerex.wmh.service.SystemService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.vo.ChatMessageVO;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.GroupVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.activity.ChatActivity;
import com.dorlerex.xjykdx.activity.CustomerServiceActivity;
import com.dorlerex.xjykdx.activity.GroupChatActivity;
import com.dorlerex.xjykdx.activity.GroupMessageSetActivity;
import com.dorlerex.xjykdx.activity.MessageGroupActivity;
import com.dorlerex.xjykdx.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Issue 16: the IM connection, private and group chat, the message box, customer service. One test runs one app: the
 * recipient's device is the app's SystemService logged in as the recipient; the sender's screen keeps its own user.
 */
public class ChatJobTest extends JobTest {

	/** The notifications in the order of their ids, which count up (the manager keeps them in no order). */
	private List<Notification> notes() {
		// Sorting by id is what lets say(0) mean the oldest notification still shown and say(1)
		// the next one.
		return Arrays.stream(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
				.sorted(Comparator.comparingInt(StatusBarNotification::getId)).map(StatusBarNotification::getNotification).collect(Collectors.toList());
	}

	/**
	 * Title and text joined by "|", for example "管理员|你好，在吗？".
	 */
	private String say(int i) {
		Bundle n = notes().get(i).extras;
		return n.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.getCharSequence(Notification.EXTRA_TEXT);
	}

	/**
	 * The key is the other side: "1" is admin as seen by kf01, "2" is kf01 as seen by admin, and
	 * "51" or "52" is a group.
	 */
	private List<ChatMessageVO> history(String usersKey) {
		return new MessageService(app).getMessageList(usersKey);
	}



	/** Opens a chat screen and waits for its history from the local store. */
	private <T extends Activity> ActivityController<T> open(Class<T> c, Intent i) throws Exception {
		// The adapter set during create is kept before the screen starts. A different adapter
		// means the history load has replaced it, so this never returns before the store was read.
		ActivityController<T> a = Robolectric.buildActivity(c, i.setClass(app, c)).create();
		ListView lv = a.get().findViewById(R.id.listview);
		Object first = lv.getAdapter();
		a.start().postCreate(null).resume().visible();
		waitFor(() -> lv.getAdapter() != first);
		return a;
	}

	/** Waits until the server took the message on the screen; then the sender leaves the screen. */
	private ChatMessageVO sent(ActivityController<? extends Activity> a) throws Exception {
		// Exactly one row whose status is "Y". A row with "N" would be a send the server refused.
		ListView lv = a.get().findViewById(R.id.listview);
		waitFor(() -> lv.getCount() == 1 && "Y".equals(((ChatMessageVO) lv.getItemAtPosition(0)).getSendStatus()));
		a.pause().stop().destroy();
		// The ListView is held here, so its row can still be read after the screen is destroyed.
		return (ChatMessageVO) lv.getItemAtPosition(0);
	}

	private static void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.et_content)).setText(text);
		a.findViewById(R.id.btn_send).performClick();
	}

	/** Starts the device's IM connection and waits, the main looper paused, until it has taken every push queued for account. */
	private void takeAll(String account) throws Exception {
		// Only create is called. The service's connection does the work, and the loop just polls
		// the server's queue.
		Robolectric.buildService(SystemService.class).create();
		// At most 400 polls of 25 ms, about 10 s. It then returns without failing, and the
		// caller's waitFor decides.
		for (int i = 0; i < 400 && !server.im.queue(account).isEmpty(); i++) {
			Thread.sleep(25);
		}
	}

	/** A text another user's app posts (this device online or not). */
	private void post(UserVO from, String method, JSONObject param, String text) throws Exception {
		// The current user is swapped so HttpUtil posts as `from`. It is put back afterwards so
		// the device stays logged in as before.
		UserVO me = Setting.getUser();
		Setting.putUser(from);
		// The param gets length 0 and type TEXT, with the content in base64. No files are sent.
		new HttpUtil(app).post(method, param.put("length", 0).put("type", "TEXT").put("content", StubServer.b64(text)), new FormFileVO[] {});
		Setting.putUser(me);
	}

	@Test
	public void imConnectionAuthsDeviceThenUserAndAcksEachPush() throws Exception {
		// A fixed device id lets the server be asked whether the device itself is connected.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ServiceController<SystemService> device = Robolectric.buildService(SystemService.class).create();
		waitFor(() -> server.im.connected("860000000000001"));
		// This connector is kept to check below that the user login disposes it rather than
		// reusing it.
		NioSocketConnector first = ReflectionHelpers.getField(device.get(), "connector");
		login("kf01", "kf123456"); // and tell the service, as the login screens do
		// login alone does not reach the service. This broadcast makes it drop the device
		// connection and connect as the user.
		app.sendBroadcast(new Intent("com.intent.action.SystemReceiver").putExtra("type", "SERVICE_BROADCAST_LOGIN"));
		waitFor(() -> server.im.connected("kf01") && !server.im.connected("860000000000001") && first.isDisposed());
		for (String t : new String[] { "停水", "停电" }) {
			server.im.push("kf01", "BROADCAST", new JSONObject().put("type", "BROADCAST").put("title", StubServer.b64(t))
					.put("content", StubServer.b64(t + "通知")));
		}
		waitFor(() -> notes().size() == 2); // the second goes only after the client's MSGOK for the first
		// Id order matches push order, because the second push waits for the first ack.
		assertEquals("停水|停水通知 停电|停电通知", say(0) + " " + say(1));
		device.destroy(); // the device lets go of its connection (and starts the service anew)
		waitFor(() -> !server.im.connected("kf01"));
	}

	@Test
	public void twoUsersExchangeAMessage() throws Exception {
		login("admin", "admin123");
		// userId 2 is kf01, shown as "客服小新". admin is user 1, "管理员".
		ActivityController<ChatActivity> sender = open(ChatActivity.class, new Intent().putExtra("userId", 2L).putExtra("username", "客服小新"));
		send(sender.get(), "你好，在吗？");
		sent(sender);
		// The message waits on the server while kf01 is offline, and arrives only once online
		// connects the device.
		login("kf01", "kf123456");
		online("kf01");
		waitFor(() -> history("1").size() == 1);
		ChatMessageVO got = history("1").get(0);
		assertEquals("TEXT 你好，在吗？ 管理员 1", got.getType() + " " + got.getContent() + " " + got.getCreateuser() + " " + got.getCreateuserId());
		// For a private chat the notification title is the sender's name and the text is the
		// message.
		assertEquals("管理员|你好，在吗？", say(0));
		// the recipient taps the notification: the chat opens with the message from the local store
		ChatActivity chat = open(ChatActivity.class, shadowOf(notes().get(0).contentIntent).getSavedIntent()).get();
		assertEquals("管理员", text(chat.getWindow().getDecorView(), R.id.titleText));
		assertEquals("你好，在吗？", text(row(chat.findViewById(R.id.listview), 0), R.id.tv_content));
	}

	@Test
	public void pictureFromTheCameraIsSent() throws Exception {
		login("admin", "admin123");
		ActivityController<ChatActivity> sender = open(ChatActivity.class, new Intent().putExtra("userId", 2L).putExtra("username", "客服小新"));
		sender.get().findViewById(R.id.img_btn).performClick();
		// Item 1 of the picture dialog is the camera, which is why a started-for-result intent
		// follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(sender.get()).getNextStartedActivityForResult().intent; // writes where it is told
		// The camera intent names the file to write. A 64x48 PNG stands in for the photo.
		try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The result is delivered only after external storage is marked mounted.
		shadowOf(sender.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals("IMAGE", sent(sender).getType());
		login("kf01", "kf123456");
		online("kf01");
		waitFor(() -> history("1").size() == 1);
		byte[] jpg = server.files.get(history("1").get(0).getContent()); // the IMAGE message names the kept file
		Bitmap kept = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		// The kept file decodes to the photo's own 64x48, so this picture was not resized on the
		// way.
		assertEquals("64x48", kept.getWidth() + "x" + kept.getHeight());
		assertEquals("管理员|[图片]", say(0));
	}

	@Test
	public void voiceClipIsSentAndKeptByTheRecipient() throws Exception {
		login("admin", "admin123");
		ActivityController<ChatActivity> sender = open(ChatActivity.class, new Intent().putExtra("userId", 2L).putExtra("username", "客服小新"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sender.get().findViewById(R.id.change_btn).performClick();
		View speak = sender.get().findViewById(R.id.speak_message_btn);
		// Pressing starts the recorder, whose output file is the only one in Wmh/chat/voice, hence
		// listFiles()[0].
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		byte[] clip = "AAC clip from the mic".getBytes(); // what the recorder writes to its output file
		// The file gets known bytes so the recipient's copy can be compared byte for byte.
		Files.write(new File(Environment.getExternalStorageDirectory(), "Wmh/chat/voice").listFiles()[0].toPath(), clip);
		Thread.sleep(1000); // held for a second (shorter: "录音时间过短")
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("VOICE", sent(sender).getType());
		login("kf01", "kf123456");
		online("kf01");
		waitFor(() -> history("1").size() == 1);
		ChatMessageVO got = history("1").get(0); // the clip was fetched and is kept on this device
		// Length 1 matches the one-second hold.
		assertEquals("VOICE 1", got.getType() + " " + got.getLength());
		// A received voice message's content is a local path to the fetched clip.
		assertArrayEquals(clip, Files.readAllBytes(new File(got.getContent()).toPath()));
		assertEquals("管理员|[语音]", say(0));
	}

	@Test
	public void quickSendsKeepTheirOwnStatusAndAnUnreadableClipIsNotSent() throws Exception {
		login("admin", "admin123");
		GroupVO g = new GroupVO();
		g.setId(51L);
		g.setName("摄影爱好者");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same checks run once for a private chat and once for a group chat.
		for (Intent i : new Intent[] { new Intent().putExtra("userId", 2L).putExtra("username", "客服小新"), new Intent().putExtra("group", g) }) {
			Class<? extends Activity> screen = i.hasExtra("group") ? GroupChatActivity.class : ChatActivity.class;
			Activity a = open(screen, i).get();
			send(a, "一");
			send(a, "二"); // before the first reply
			a.findViewById(R.id.change_btn).performClick();
			View speak = a.findViewById(R.id.speak_message_btn);
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			for (File clip : new File(Environment.getExternalStorageDirectory(), "Wmh/chat/voice").listFiles()) {
				clip.delete(); // the clip is lost before it is sent
			}
			Thread.sleep(1000);
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			String key = i.hasExtra("group") ? "51" : "2";
			// Three entries: the two texts and the voice clip whose file was deleted.
			waitFor(() -> history(key).size() == 3);
			List<String> kept = new ArrayList<String>();
			for (ChatMessageVO m : history(key)) {
				// TEXT entries include their content. The voice entry is identified by type and
				// status alone.
				kept.add(m.getType() + m.getSendStatus() + (m.getType().equals("TEXT") ? m.getContent() : ""));
			}
			// The store's order is not asserted, so the list is sorted first.
			kept.sort(null);
			// Both texts are sent ("Y"). The clip is kept but marked "N".
			assertEquals("[TEXTY一, TEXTY二, VOICEN]", kept.toString());
		}
	}

	@Test
	public void groupChatNotifiesUnlessTheGroupIsMuted() throws Exception {
		// User 2 joins both groups on the server so kf01 receives their messages.
		server.store.find("groups", 51).getJSONArray("members").put(2);
		server.store.find("groups", 52).getJSONArray("members").put(2);
		// Both users log in, and kf01, logged in last, is current.
		UserVO admin = login("admin", "admin123"), kf = login("kf01", "kf123456");
		GroupMessageSetActivity set = Robolectric.buildActivity(GroupMessageSetActivity.class).setup().get();
		ListView groups = set.findViewById(R.id.listview);
		waitFor(() -> groups.getAdapter() != null && groups.getCount() == 2);
		// The server's row order is not relied on, so the row is picked by its title.
		row(groups, text(row(groups, 0), R.id.title_text).equals("考研互助小组") ? 0 : 1).performClick();
		assertEquals("已屏蔽“考研互助小组”的消息", ShadowToast.getTextOfLatestToast());
		// The mute is checked later, after this screen is left.
		set.findViewById(R.id.titleLeft).performClick();

		// The current user changes without a new login, so the device stays as it was.
		Setting.putUser(admin);
		GroupVO g = new GroupVO();
		g.setId(51L);
		g.setName("摄影爱好者");
		ActivityController<GroupChatActivity> sender = open(GroupChatActivity.class, new Intent().putExtra("group", g));
		send(sender.get(), "周末去拍照");
		sent(sender);
		Setting.putUser(kf);
		online("kf01");
		waitFor(() -> history("51").size() == 1);
		assertEquals("周末去拍照", history("51").get(0).getContent());
		// A group notification shows the group as title and "sender：发来一条消息" instead of the text.
		assertEquals("摄影爱好者|管理员：发来一条消息", say(0));
		// This is posted while kf01 is online, to the muted group 52.
		post(admin, "/sendgroupmsg", new JSONObject().put("group_id", 52).put("group_name", StubServer.b64("考研互助小组")), "今晚自习");
		waitFor(() -> history("52").size() == 1);
		// The message is kept, but no notification is added for the muted group.
		assertEquals(1, notes().size());
	}

	@Test
	public void messagesArrivingTogetherAreAllKept() throws Exception {
		server.store.find("groups", 51).getJSONArray("members").put(2);
		UserVO admin = login("admin", "admin123");
		login("kf01", "kf123456");
		for (String t : new String[] { "第一条", "第二条" }) {
			post(admin, "/writemsg", new JSONObject().put("user_id", 2), t);
			post(admin, "/sendgroupmsg", new JSONObject().put("group_id", 51).put("group_name", StubServer.b64("摄影爱好者")), t + "群");
		}
		// All four pushes are queued before the connection starts.
		takeAll("kf01"); // all arrive before any is saved (each from its own thread, in either order)
		waitFor(() -> history("1").size() == 2 && history("51").size() == 2);
		List<ChatMessageVO> kept = history("1");
		kept.addAll(history("51"));
		// Sorted because the threads may save in either order.
		assertEquals("[第一条, 第一条群, 第二条, 第二条群]", kept.stream().map(ChatMessageVO::getContent).sorted().collect(Collectors.toList()).toString());
	}

	@Test
	public void messageBoxListsConversationsAndNoticesAndSwipesThemAway() throws Exception {
		UserVO admin = login("admin", "admin123");
		login("kf01", "kf123456");
		online("kf01");
		post(admin, "/writemsg", new JSONObject().put("user_id", 2), "第一条");
		waitFor(() -> history("1").size() == 1); // in turn: each push is saved from its own thread
		post(admin, "/writemsg", new JSONObject().put("user_id", 2), "第二条");
		waitFor(() -> history("1").size() == 2);
		// A notice and a moderation push follow the two chat messages.
		server.im.push("kf01", "NOTICE", new JSONObject().put("title", StubServer.b64("停课")).put("content", StubServer.b64("周五停课"))
				.put("createDate", "2026-05-01 10:00:00").put("createUserName", StubServer.b64("教务处")).put("htmlPath", "").put("id", 31));
		server.im.push("kf01", "MODERATEDELETED", new JSONObject().put("title", StubServer.b64("帖子被删除")).put("tip_content", StubServer.b64("已被版主删除")));
		waitFor(() -> notes().size() == 4); // each push is saved, then notified
		// Both unread messages from admin are counted on one conversation.
		assertEquals(2, new MessageGroupService(app).getMessageGroupList("M").get(0).getNoread());

		Intent box = new Intent(app, MessageGroupActivity.class).putExtra("title", "我的消息").putExtra("type", "");
		MessageGroupActivity a = Robolectric.buildActivity(MessageGroupActivity.class, box).setup().get();
		ListView lv = a.findViewById(R.id.listview);
		// Newest first. The two messages from admin share one row that shows the latest.
		assertEquals("[帖子被删除|已被版主删除, 系统通知|周五停课, 管理员|第二条]", titles(lv));
		View notice = lv.getAdapter().getView(1, row(lv, 2), lv); // the conversation's row reused for the notice
		// The notice row has no top image, even though it reuses the conversation's row.
		assertEquals(null, ((ImageView) notice.findViewById(R.id.top_img)).getDrawable());
		// Each swipe removes the top row, so two swipes remove both notices.
		swipe(lv);
		swipe(lv);
		assertEquals("[管理员|第二条]", titles(lv));
		// A new screen shows the same list, so the removal was kept, not just hidden.
		a = Robolectric.buildActivity(MessageGroupActivity.class, box).setup().get();
		assertEquals("[管理员|第二条]", titles(lv = a.findViewById(R.id.listview)));
		row(lv, 0).performClick();
		// The conversation row opens the chat with admin, userId 1.
		assertEquals(1L, shadowOf(a).getNextStartedActivity().getLongExtra("userId", 0)); // its chat
	}

	private static String titles(ListView lv) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			t.add(text(row(lv, i), R.id.title_text) + "|" + text(row(lv, i), R.id.content_text));
		}
		return t.toString();
	}

	/** Drags the first row leftwards across the screen. */
	private static void swipe(ListView lv) {
		// Measuring and laying out gives the rows positions, which the touches need.
		lv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// x goes 400, 250, 60: 340 px to the left across a 480 px wide list.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 250 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_UP, 60 } };
		for (int[] m : moves) {
			// y is half the first row's height, so every event lands on that row.
			MotionEvent ev = MotionEvent.obtain(t, t, m[0], m[1], lv.getChildAt(0).getBottom() / 2f, 0);
			lv.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void customerServiceRowOpensAChat() throws Exception {
		login("admin", "admin123");
		CustomerServiceActivity a = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null);
		View kf = row(lv, 0);
		assertEquals("客服小新|有问题请找我", text(kf, R.id.name_text) + "|" + text(kf, R.id.profile_text));
		kf.performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		// Only the simple class name is compared, as everything up to the last dot is stripped.
		assertEquals("ChatActivity 2 客服小新", chat.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
				+ chat.getLongExtra("userId", 0) + " " + chat.getStringExtra("username"));
	}
}
