package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.views.HorizontialListView;
import com.dorlerex.xjykdx.activity.GroupChatActivity;
import com.dorlerex.xjykdx.activity.GroupDetailActivity;
import com.dorlerex.xjykdx.activity.GroupManagerApplyActivity;
import com.dorlerex.xjykdx.activity.GroupMemberActivity;
import com.dorlerex.xjykdx.activity.GroupMessageSetActivity;
import com.dorlerex.xjykdx.activity.IndexNewActivity;
import com.dorlerex.xjykdx.activity.JujiaoActivity;
import com.dorlerex.xjykdx.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 15: the groups list, a group, joining and leaving, managers, members, group reminders. */
public class GroupJobTest extends JobTest {

	private JSONArray members(long group) throws Exception {
		// Members of a group as the stub server keeps them.
		return server.store.find("groups", group).getJSONArray("members");
	}

	/** Opens the groups list (third page) and taps the row of the given group: the screen it starts. */
	private Intent openFromList(int row) throws Exception {
		JujiaoActivity a = Robolectric.buildActivity(JujiaoActivity.class).setup().get();
		a.findViewById(R.id.group_layout).performClick();
		ListView list = a.findViewById(R.id.group_listview);
		waitFor(() -> list.getAdapter() != null);
		// Two groups are seeded.
		assertEquals(2, list.getAdapter().getCount());
		row(list, row).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The avatars in the members strip. */
	private static int strip(Activity d) {
		// The strip's first child holds one view per avatar.
		return ((ViewGroup) ((HorizontialListView) d.findViewById(R.id.list)).getChildAt(0)).getChildCount();
	}

	private GroupDetailActivity detail(int row) throws Exception {
		GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class, openFromList(row)).setup().get();
		// Waits until the members are loaded into the strip.
		waitFor(() -> strip(d) > 0);
		return d;
	}

	@Test
	public void groupsList() throws Exception {
		assertEquals(GroupDetailActivity.class.getName(), openFromList(1).getComponent().getClassName());
		IndexNewActivity home = Robolectric.buildActivity(IndexNewActivity.class).setup().get();
		ListView list = home.findViewById(R.id.group_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("摄影爱好者", text(row(list, 0), R.id.title_text));
		// Members over the group's upper limit: one member of 50.
		assertEquals("1/50", text(row(list, 0), R.id.pcount_text));
	}

	@Test
	public void groupJoinLeaveAndChat() throws Exception {
		login("kf01", "kf123456");
		GroupDetailActivity d = detail(0);
		assertEquals("摄影爱好者", text(d.getWindow().getDecorView(), R.id.group_name_text));
		assertEquals("管理员", text(d.getWindow().getDecorView(), R.id.manager_name_text));
		assertEquals("成员（1/50）", text(d.getWindow().getDecorView(), R.id.count_text));
		assertEquals(1, strip(d));

		d.findViewById(R.id.join_btn).performClick();
		// Joining swaps the join button for the exit button.
		waitFor(() -> d.findViewById(R.id.excit_btn).getVisibility() == View.VISIBLE);
		assertEquals("[1,2]", members(51).toString());
		// Joining also opens the group's chat.
		assertEquals(GroupChatActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		d.findViewById(R.id.excit_btn).performClick();
		waitFor(() -> d.findViewById(R.id.join_btn).getVisibility() == View.VISIBLE);
		assertEquals("[1]", members(51).toString());

		// a refused join keeps the user out of the group's chat
		server.store.find("groups", 51).put("countUpper", 1);
		// countUpper 1 with one member already in, so the server refuses.
		d.findViewById(R.id.join_btn).performClick();
		waitFor(() -> "群组人数已满".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void managerRemovesAMember() throws Exception {
		// kf01 is added to group 51 so its manager, admin, has someone to remove.
		members(51).put(2);
		login("admin", "admin123");
		GroupDetailActivity d = detail(0);
		d.findViewById(R.id.member_layout).performClick();
		GroupMemberActivity m = Robolectric.buildActivity(GroupMemberActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView list = m.findViewById(R.id.listview);
		ListAdapter members = list.getAdapter();
		assertEquals(2, members.getCount());
		// Row 0 is admin and row 1 is kf01.
		View kf = row(list, 1);
		assertEquals("客服小新", text(kf, R.id.name_text));
		kf.findViewById(R.id.del_img).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The adapter taken before the removal shrinks in place rather than being replaced.
		waitFor(() -> members.getCount() == 1);
		assertEquals("[1]", members(51).toString());
	}

	@Test
	public void applyToManage() throws Exception {
		login("kf01", "kf123456");
		GroupDetailActivity d = detail(0);
		d.findViewById(R.id.groupapply_text).performClick();
		Activity a = Robolectric.buildActivity(GroupManagerApplyActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("摄影爱好者", text(a.getWindow().getDecorView(), R.id.group_name_text));
		((EditText) a.findViewById(R.id.remark_text)).setText("我常拍照");
		a.findViewById(R.id.titleRight).performClick();
		waitFor(a::isFinishing);
		JSONObject apply = server.store.list("groupapplies").get(0);
		// The application is filed as kf01, user 2.
		assertEquals(2, apply.getLong("userId"));
		assertEquals("我常拍照", apply.getString("remark"));
	}

	@Test
	public void groupReminders() throws Exception {
		login("admin", "admin123");
		GroupMessageSetActivity a = Robolectric.buildActivity(GroupMessageSetActivity.class).setup().get();
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		row(list, 0).performClick();
		// The first row is 摄影爱好者, group 51.
		assertEquals("已屏蔽“摄影爱好者”的消息", ShadowToast.getTextOfLatestToast());
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.check_box)).isChecked());
		a.findViewById(R.id.titleLeft).performClick();
		// Only the muted group's key is added. "152" stays absent.
		assertTrue(Setting.getMsgRemind().containsKey("151"));
		assertTrue(!Setting.getMsgRemind().containsKey("152"));
	}
}
