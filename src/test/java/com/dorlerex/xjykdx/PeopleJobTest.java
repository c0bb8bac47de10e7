package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerex.stub.StubServer;
import com.dorlerex.xjykdx.activity.AttentionFansActivity;
import com.dorlerex.xjykdx.activity.ChatActivity;
import com.dorlerex.xjykdx.activity.LoginRegisterActivity;
import com.dorlerex.xjykdx.activity.MainPageActivity;
import com.dorlerex.xjykdx.activity.MainPageDetailActivity;
import com.dorlerex.xjykdx.activity.R;
import com.dorlerex.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: a user's home page, their posts, events and groups, follows and fans. */
public class PeopleJobTest extends JobTest {

	private static Intent homeOf(long userId, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), MainPageActivity.class).putExtra("userId", userId)
				.putExtra("username", name).putExtra("topImg", "").putExtra("sex", "男");
	}


	private JSONArray follows(long id) throws Exception {
		// User 2 is kf01, so follows(2) is the logged-in user's follow list.
		return server.store.find("users", id).optJSONArray("follows");
	}

	@Test
	public void homePageFollowUnfollowAndMessage() throws Exception {
		login("kf01", "kf123456");
		MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class, homeOf(1, "管理员")).setup().get();
		waitFor(() -> text(a, R.id.attention_text).equals("加关注"));
		assertEquals("1", text(a, R.id.post_num_text));
		assertEquals("2", text(a, R.id.activity_num_text));
		assertEquals("2", text(a, R.id.group_num_text));

		a.findViewById(R.id.attention_text).performClick();
		waitFor(() -> text(a, R.id.attention_text).equals("已关注"));
		// Following user 1 adds exactly one entry, and unfollowing removes it again.
		assertEquals(1, follows(2).length());
		a.findViewById(R.id.attention_text).performClick();
		waitFor(() -> text(a, R.id.attention_text).equals("加关注"));
		assertEquals(0, follows(2).length());

		a.findViewById(R.id.send_msg_btn).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the home page's user, not the logged-in one.
		assertEquals(1L, chat.getLongExtra("userId", 0));
	}

	@Test
	public void followAfterTheHomePageFailedToLoad() throws Exception {
		login("kf01", "kf123456");
		// Stopped before the page is built, so its first load fails with the network toast.
		server.stop();
		MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class, homeOf(1, "管理员")).setup().get();
		waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		server = new StubServer().start();
		login("kf01", "kf123456");
		// Following must work even though the page never loaded its follow state.
		a.findViewById(R.id.attention_text).performClick();
		waitFor(() -> text(a, R.id.attention_text).equals("已关注"));
		assertEquals(1, follows(2).length());
	}

	@Test
	public void homePageAsksToLogIn() throws Exception {
		// Without a login the page still loads its counts. Only sending a message asks for a
		// login.
		MainPageActivity a = Robolectric.buildActivity(MainPageActivity.class, homeOf(1, "管理员")).setup().get();
		waitFor(() -> text(a, R.id.post_num_text).equals("1"));
		a.findViewById(R.id.send_msg_btn).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	private MainPageDetailActivity detail(String type, long userId, boolean mine) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainPageDetailActivity.class).putExtra("type", type)
				.putExtra("userId", userId).putExtra("flag", mine);
		return Robolectric.buildActivity(MainPageDetailActivity.class, i).setup().get();
	}

	@Test
	public void postsEventsAndGroupsMineOrTheirs() throws Exception {
		login("admin", "admin123");
		// Counts are in the order of types: posts, events, groups, matching user 1's home page.
		int[] counts = { 1, 2, 2 };
		String[] types = { "P", "A", "G" }, titles = { "我的帖子", "我的活动", "我的圈子" };
		for (int k = 0; k < 3; k++) {
			MainPageDetailActivity a = detail(types[k], 1, true);
			ListView list = a.findViewById(R.id.listview);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(titles[k], text(a, R.id.titleText));
			assertEquals(counts[k], list.getAdapter().getCount());
		}
		// flag false gives the "TA的" titles. User 2 belongs to no group.
		MainPageDetailActivity theirs = detail("G", 2, false);
		ListView list = theirs.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("TA的圈子", text(theirs, R.id.titleText));
		assertEquals(0, list.getAdapter().getCount());
	}

	/** The first row as the list shows it now. */
	private static View rowView(ListView list) {
		// Built anew each call, so the label reflects the adapter after a click changed it.
		return list.getAdapter().getView(0, null, list);
	}

	private static String rowText(ListView list, int id) {
		return ((TextView) rowView(list).findViewById(id)).getText().toString();
	}

	@Test
	public void fansFollowBackAndUnfollowFromTheRow() throws Exception {
		// User 1 follows user 2, so kf01 has admin as one fan and follows nobody.
		server.store.find("users", 1).put("follows", new JSONArray().put(2));
		login("kf01", "kf123456");
		AttentionFansActivity a = Robolectric.buildActivity(AttentionFansActivity.class).setup().get();
		ListView att = a.findViewById(R.id.attention_listview), fans = a.findViewById(R.id.fans_listview);
		waitFor(() -> att.getAdapter() != null);
		assertEquals(0, att.getAdapter().getCount());
		// The pager holds both pages, follows and fans.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getChildCount());

		// The fans list gets its adapter only after its tab is chosen, hence the wait.
		a.findViewById(R.id.fans_text).performClick();
		waitFor(() -> fans.getAdapter() != null);
		assertEquals(1, fans.getAdapter().getCount());
		assertEquals("管理员", rowText(fans, R.id.name_text));
		assertEquals("加关注", rowText(fans, R.id.attention_text));

		rowView(fans).findViewById(R.id.attention_text).performClick();
		waitFor(() -> rowText(fans, R.id.attention_text).equals("已关注"));
		assertEquals(1, follows(2).length());
		rowView(fans).findViewById(R.id.attention_text).performClick();
		waitFor(() -> rowText(fans, R.id.attention_text).equals("加关注"));
		assertEquals(0, follows(2).length());
	}

	@Test
	public void attentionRefreshOfflineTellsTheListItIsEmptied() throws Exception {
		// kf01 follows user 1, so the follow list starts with one row.
		server.store.find("users", 2).put("follows", new JSONArray().put(1));
		login("kf01", "kf123456");
		AttentionFansActivity a = Robolectric.buildActivity(AttentionFansActivity.class).setup().get();
		ListView att = a.findViewById(R.id.attention_listview);
		waitFor(() -> att.getAdapter() != null && att.getCount() == 1);
		server.stop();
		pull(a.findViewById(R.id.attention_pull_refresh_scrollview), 990);
		waitFor(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		// ListView keeps its own item count and updates it only when notified. Equal counts show
		// the list was told of the emptied data.
		assertEquals(att.getAdapter().getCount(), att.getCount());
		server = new StubServer().start();
	}
}
