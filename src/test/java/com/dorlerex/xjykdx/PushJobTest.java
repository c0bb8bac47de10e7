package com.dorlerex.xjykdx;

import static com.dorlerex.stub.StubServer.b64;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dorlerex.wmh.service.*;
import com.dorlerex.wmh.tools.NotificationUtil;
import com.dorlerex.wmh.tools.NotificationVO;
import com.dorlerex.wmh.vo.*;
import com.dorlerex.xjykdx.activity.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Issue 17: the pushes SystemService hands to CommandUtil. The recipient's device is the app's own SystemService logged
 * in as the recipient; an administrator (admin entry) or another user (form post with that user's key) changes the state.
 */
public class PushJobTest extends JobTest {

	/** Logs the other user (who acts) and account in, starts account's device, triggers, waits for its one notification. */
	private Notification push(String account, Callable<?> trigger) throws Exception {
		// The acting user is whichever of the two seeded accounts is not the recipient.
		String other = account.equals("admin") ? "kf01" : "admin";
		login(other, other.equals("admin") ? "admin123" : "kf123456");
		// account logs in last, so its user is the one kept for the device that online() starts.
		login(account, account.equals("admin") ? "admin123" : "kf123456");
		online(account);
		trigger.call();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for exactly one notification. A second push would make the size 2, and the wait
		// would fail.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	/** Checks the notification's title|text and the screen it opens; gives its intent. */
	private static Intent opens(Notification n, String says, Class<?> screen) {
		assertEquals(says, n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		// The intent the notification's PendingIntent holds, i.e. what tapping it would start.
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@SuppressWarnings("unchecked")
	private static <T> T obj(Intent i) {
		// A push's payload travels as a NotificationVO under "objParam". The caller chooses T, and
		// the cast is unchecked.
		return (T) ((NotificationVO) i.getSerializableExtra("objParam")).getParamObj();
	}

	/** A form post of param (key, value, ...) to path as account (null: to the admin entry). */
	private Object post(String account, String path, Object... kv) throws Exception {
		JSONObject p = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			p.put((String) kv[i], kv[i + 1]);
		}
		// Only the JSON param is URL-encoded. account and secret_key are appended as they are.
		String form = "param=" + URLEncoder.encode(p.toString(), "UTF-8")
				+ (account == null ? "" : "&account=" + account + "&secret_key=" + server.store.user(account).getString("secretKey"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(reply, "success", new JSONObject(reply).getString("status"));
		return reply;
	}

	private MessageGroupVO box(String type) {
		// The first message-box row of that type.
		return new MessageGroupService(app).getMessageGroupList(type).get(0);
	}

	@Test
	public void broadcastOpensTheApp() throws Exception {
		Notification n = push("kf01", () -> post(null, "/admin/broadcast", "title", "停水通知", "content", "明天停水"));
		// A broadcast carries no payload: it opens the app plainly.
		assertNull(opens(n, "停水通知|明天停水", WelcomeActivity.class).getExtras());
	}

	@Test
	public void plainNoticeOpensItsScreen() {
		// No push and no server involved: NotificationUtil is called directly.
		NotificationUtil.getInstance(app).show("停水通知", "明天停水", WelcomeActivity.class, null);
		opens(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0), "停水通知|明天停水", WelcomeActivity.class);
	}

	@Test
	public void newsIsStoredAndOpensItsPage() throws Exception {
		Notification n = push("kf01", () -> post(null, "/admin/news", "title", "寒假放假安排", "content", "1月10日起"));
		long id = server.store.list("news").get(0).getLong("id");
		NewsVO vo = obj(opens(n, "寒假放假安排|1月10日起", NewsDetailActivity.class));
		// The page path is built from the id: id 5 gives "5|news/5.html".
		assertEquals(id + "|news/" + id + ".html", vo.getServerId() + "|" + vo.getHtmlPath());
		NewsVO kept = new NewsService(app).findNewsList().get(0);
		// Kept locally as unread (0) until it is opened.
		assertEquals(id + "|寒假放假安排|0", kept.getServerId() + "|" + kept.getTitle() + "|" + kept.getIsRead());
	}

	@Test
	public void noticeIsStoredAndOpeningItCountsTheRead() throws Exception {
		Notification n = push("kf01", () -> post(null, "/admin/notice", "title", "停课通知", "content", "周五停课"));
		JSONObject notice = server.store.list("notices").get(0);
		Intent i = opens(n, "停课通知|周五停课", NotifyDetailActivity.class);
		assertEquals(notice.getLong("id"), (long) this.<NotifyVO>obj(i).getId());
		NotifyVO kept = new NotifyService(app).getNotifyById(notice.getLong("id"));
		assertEquals("停课通知|0", kept.getTitle() + "|" + kept.getIsRead());
		MessageGroupVO row = box("N");
		assertEquals("系统通知|周五停课|" + notice.getLong("id"), row.getTitle() + "|" + row.getContent() + "|" + row.getServerId());
		Robolectric.buildActivity(NotifyDetailActivity.class, i).setup();
		waitFor(() -> notice.optInt("clickCount") == 1);
	}

	@Test
	public void newPostReachesTheBoardsFollowers() throws Exception {
		Notification n = push("kf01", () -> {
			// kf01 follows board 21 first, so admin's post on it reaches kf01.
			post("kf01", "/wmh/boardattention", "board_id", 21);
			// Title and content go up base64-encoded. The notification shows the decoded text.
			return post("admin", "/wmh/writecard", "board_id", 21, "title", b64("周末跳蚤市场"), "content", b64("二手书"));
		});
		PostsVO vo = obj(opens(n, "校园生活有新帖子|周末跳蚤市场", PostsDetailActivity.class));
		assertEquals(server.store.list("posts").get(0).getLong("id") + "|二手书|管理员",
				vo.getId() + "|" + vo.getContent() + "|" + vo.getAuthorName());
	}

	@Test
	public void newActivityReachesOtherUsers() throws Exception {
		Notification n = push("kf01", () -> post("admin", "/wmh/writeactivity", "title", b64("元旦晚会"),
				"content", b64("节目征集"), "activity_type", b64("文艺"), "start_datetime", "2026-12-31 19:00:00",
				"end_datetime", "2026-12-30 18:00:00"));
		ActivityVO vo = obj(opens(n, "新活动：元旦晚会|元旦晚会", ActivityDetailActivity.class));
		assertEquals(server.store.list("activities").get(0).getLong("id") + "|节目征集|管理员",
				vo.getId() + "|" + vo.getContent() + "|" + vo.getCuser());
	}

	@Test
	public void joiningAnActivityTellsItsOrganiser() throws Exception {
		Notification n = push("admin", () -> post("kf01", "/wmh/joinactivity", "activity_id", 41));
		ActivityVO vo = obj(opens(n, "客服小新报名了您的活动|官方活动", ActivityDetailActivity.class));
		// kf01's join raises activity 41's join count to 1.
		assertEquals("41|1", vo.getId() + "|" + vo.getJoinCount());
	}

	@Test
	public void joiningAGroupTellsItsManager() throws Exception {
		Notification n = push("admin", () -> post("kf01", "/wmh/joingroup", "group_id", 51));
		GroupVO vo = obj(opens(n, "客服小新加入了群组摄影爱好者|摄影爱好者", GroupDetailActivity.class));
		// kf01's join raises group 51's member count to 2.
		assertEquals("51|2", vo.getId() + "|" + vo.getCount());
	}

	@Test
	public void approvedModeratorIsToldAndOpensThatBoard() throws Exception {
		server.store.find("boards", 21).put("moderatorId", 2); // kf01 already moderates 校园生活
		// A copy made through its JSON text moves to board 22, so that board lists one post while
		// seed post 31 stays as it was.
		server.store.add("posts", new JSONObject(server.store.find("posts", 31).toString()).put("boardId", 22).put("cardTitle", "期末复习资料"));
		Notification n = push("kf01", () -> {
			post("kf01", "/wmh/boardapply", "board_id", 22, "remark", b64("我常来"));
			// The application's id is read only after kf01 has applied.
			return post(null, "/admin/boardapply", "id", server.store.list("boardapplies").get(0).getLong("id"), "approve", true);
		});
		Intent i = opens(n, "版主申请已通过|您已成为学习交流的版主", PostsActivity.class);
		PlateVO vo = obj(i);
		assertEquals("学习交流|2|客服小新", vo.getPlateName() + "|" + vo.getModeratorId() + "|" + vo.getModeratorName());
		// The notification's own intent is used to open the board, to check it shows that board's
		// posts.
		ListView posts = Robolectric.buildActivity(PostsActivity.class, i).setup().get().findViewById(R.id.listview);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
		assertEquals("期末复习资料", text(row(posts, 0), R.id.title_text));
	}

	@Test
	public void postRemovedByTheModeratorIsToldToItsAuthor() throws Exception {
		Notification n = push("kf01", () -> {
			post("kf01", "/wmh/writecard", "board_id", 21, "title", b64("出售旧手机"), "content", b64("九成新"));
			return post("admin", "/wmh/moderatordeletecard", "card_id", server.store.list("posts").get(0).getLong("id"), "user_id", 1);
		});
		// These payloads carry only Boolean.FALSE, not an object to open.
		assertEquals(Boolean.FALSE, obj(opens(n, "帖子被删除|您在校园生活的帖子“出售旧手机”已被版主删除", MessageGroupActivity.class)));
		MessageGroupVO row = box("MODERATEDELETED");
		// The row counts one unread message.
		assertEquals("帖子被删除|您在校园生活的帖子“出售旧手机”已被版主删除|1", row.getTitle() + "|" + row.getContent() + "|" + row.getNoread());
	}

	@Test
	public void approvedGroupManagerIsTold() throws Exception {
		Notification n = push("kf01", () -> {
			post("kf01", "/wmh/groupapply", "group_id", 52, "remark", b64("我来管"));
			return post(null, "/admin/groupapply", "id", server.store.list("groupapplies").get(0).getLong("id"), "approve", true);
		});
		GroupVO vo = obj(opens(n, "管理员申请结果|您已成为群组考研互助小组的管理员", GroupDetailActivity.class));
		assertEquals("52|考研互助小组|2|客服小新", vo.getId() + "|" + vo.getName() + "|" + vo.getManagerId() + "|" + vo.getManagerName());
	}

	@Test
	public void memberRemovedByTheManagerIsTold() throws Exception {
		Notification n = push("kf01", () -> {
			post("kf01", "/wmh/joingroup", "group_id", 51);
			return post("admin", "/wmh/managedeleteuser", "group_id", 51, "user_id", 2);
		});
		assertEquals(Boolean.FALSE, obj(opens(n, "您已被移出群组|您已被管理员移出群组摄影爱好者", MessageGroupActivity.class)));
		MessageGroupVO row = box("MANAGEDELETED");
		assertEquals("您已被移出群组|您已被管理员移出群组摄影爱好者", row.getTitle() + "|" + row.getContent());
		// Only admin (user 1) remains a member.
		assertEquals("[1]", server.store.find("groups", 51).getJSONArray("members").toString());
	}
}
