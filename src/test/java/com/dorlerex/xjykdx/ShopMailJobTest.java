package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlerex.xjykdx.activity.MailListActivity;
import com.dorlerex.xjykdx.activity.MyInfoActivity;
import com.dorlerex.xjykdx.activity.MyShopDetailActivity;
import com.dorlerex.xjykdx.activity.MyShopListActivity;
import com.dorlerex.xjykdx.activity.R;
import com.dorlerex.xjykdx.activity.ScoreRuleActivity;
import com.dorlerex.xjykdx.activity.ServiceActivity;
import com.dorlerex.xjykdx.activity.ShopDetailActivity;
import com.dorlerex.xjykdx.activity.ShopExchangeActivity;
import com.dorlerex.xjykdx.activity.ShopListActivity;
import com.dorlerex.xjykdx.activity.WriteMailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/** Issue 18: the points shop, my exchanges, the mailbox. */
public class ShopMailJobTest extends JobTest {

	/** Clicks view id of a and builds the screen it starts, which must be of class c. */
	private static <T extends Activity> T go(Activity a, int id, Class<T> c) {
		a.findViewById(id).performClick();
		// This takes the started intent off the queue, so a later call sees the next one; a click
		// that starts nothing gives null and fails on the next line.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	/** The loaded rows of a list or grid. */
	private AdapterView<?> rows(AdapterView<?> list, int count) throws Exception {
		// The count must match exactly, because the rows arrive from the stub server after the
		// screen is built.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}


	private GridView shopGrid() throws Exception {
		ShopListActivity shop = go(Robolectric.buildActivity(ServiceActivity.class).setup().get(), R.id.score_shop_text, ShopListActivity.class);
		return (GridView) rows(((PullToRefreshGridView) shop.findViewById(R.id.gridView)).getRefreshableView(), 3);
	}

	/** Opens the item of row i of the shop grid. */
	private ShopDetailActivity item(int i) throws Exception {
		View r = row(shopGrid(), i);
		r.performClick();
		// The row's context is the shop list screen, so that is where the detail intent is queued.
		Intent next = shadowOf((Activity) r.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(ShopDetailActivity.class, next).setup().get();
	}

	@Test
	public void shopGridAndPointsRules() throws Exception {
		GridView grid = shopGrid();
		assertEquals("校园纪念U盘", text(row(grid, 0), R.id.name_text));
		assertEquals("积分 5000", text(row(grid, 1), R.id.score_text));
		ScoreRuleActivity rules = go((Activity) grid.getContext(), R.id.titleRight, ScoreRuleActivity.class);
		assertEquals("http://127.0.0.1:18080/web/scorerule.html", shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void shopItemDetail() throws Exception {
		ShopDetailActivity d = item(0);
		assertEquals("积分 100", text(d, R.id.score_text));
		assertEquals("库存：9件", text(d, R.id.stock_text));
	}

	@Test
	public void exchangeItem() throws Exception {
		login("admin", "admin123");
		// Exchanging needs a login; without it the screen does not open.
		ShopExchangeActivity x = go(item(0), R.id.exchange_text, ShopExchangeActivity.class);
		assertEquals("校园纪念U盘", text(x, R.id.shop_name_text));
		((TextView) x.findViewById(R.id.linkman_edit)).setText("张三");
		((TextView) x.findViewById(R.id.link_phone_edit)).setText("13900000000");
		((TextView) x.findViewById(R.id.address_edit)).setText("五号楼302");
		x.findViewById(R.id.exchange_text).performClick();
		waitFor(x::isFinishing);
		// The balance has dropped by the 100 points shown on the item's detail.
		assertEquals(900, server.store.user("admin").getInt("integral"));
		assertEquals(2, server.store.find("shop", 61).getInt("sales"));
		JSONObject e = server.store.where("exchanges", "userId", 1).get(0);
		assertEquals("五号楼302", e.getString("address"));
		assertEquals("D", e.getString("statu"));
	}

	@Test
	public void exchangeRefusedWithoutPoints() throws Exception {
		login("admin", "admin123");
		// Row 1 costs 5000 points, more than the admin holds, so the refusal comes before any
		// exchange screen opens.
		ShopDetailActivity d = item(1);
		d.findViewById(R.id.exchange_text).performClick();
		assertEquals("积分不足，不能兑换", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void myExchanges() throws Exception {
		login("admin", "admin123");
		MyShopListActivity l = go(Robolectric.buildActivity(MyInfoActivity.class).setup().get(), R.id.electronic_coupons_layout,
				MyShopListActivity.class);
		AdapterView<?> list = rows(l.findViewById(R.id.listview), 1);
		View r = row(list, 0);
		assertEquals("校园纪念U盘", text(r, R.id.name_text));
		assertEquals("已发货", text(r, R.id.status_text));
		r.performClick();
		MyShopDetailActivity d = Robolectric.buildActivity(MyShopDetailActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
		assertEquals("兑换积分：100", text(d, R.id.change_score_text));
		assertEquals("发货时间：2026-11-30 09:00:00", text(d, R.id.ydate_text));
		assertEquals("收货地址：行政楼201", text(d, R.id.address_text));
		ShopDetailActivity item = go(d, R.id.shop_name_text, ShopDetailActivity.class);
		assertEquals("http://127.0.0.1:18080/web/shop/61.html", shadowOf((WebView) item.findViewById(R.id.shop_web)).getLastLoadedUrl());
	}

	private MailListActivity mailbox() {
		return go(Robolectric.buildActivity(ServiceActivity.class).setup().get(), R.id.mail_box_text, MailListActivity.class);
	}

	@Test
	public void openLetters() throws Exception {
		View r = row(rows(mailbox().findViewById(R.id.listview), 1), 0);
		assertEquals("建议增加自习室", text(r, R.id.title_text));
		assertEquals("已在三号楼增开两间自习室。", text(r, R.id.reply_text));
		assertEquals("2026-11-25 10:00:00", text(r, R.id.reply_time_text));
	}

	@Test
	public void myLetters() throws Exception {
		login("kf01", "kf123456");
		MailListActivity m = mailbox();
		rows(m.findViewById(R.id.listview), 1);
		m.findViewById(R.id.titleText).performClick();
		View popup = null;
		// The title popup is its own window, not part of the activity's views, so the window
		// manager's views are searched. The last window holding my_mail_btn wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(m.getWindowManager())).getViews()) {
			popup = v.findViewById(R.id.my_mail_btn) != null ? v : popup;
		}
		popup.findViewById(R.id.my_mail_btn).performClick();
		assertEquals("我的信件", text(m, R.id.titleText));
		AdapterView<?> list = m.findViewById(R.id.listview);
		// The open list already has one row, so the count alone would pass before the reload; the
		// title shows the new list has arrived.
		waitFor(() -> list.getAdapter().getCount() == 1 && "食堂窗口排队太久".equals(text(row(list, 0), R.id.title_text)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.reply_layout).getVisibility());
	}

	@Test
	public void writeLetter() throws Exception {
		login("kf01", "kf123456");
		WriteMailActivity w = go(mailbox(), R.id.titleRight, WriteMailActivity.class);
		((TextView) w.findViewById(R.id.title_edit)).setText("图书馆延长开放");
		((TextView) w.findViewById(R.id.content_edit)).setText("考试周希望开到十二点。");
		((TextView) w.findViewById(R.id.linkman_edit)).setText("小新");
		((TextView) w.findViewById(R.id.link_phone_edit)).setText("13800000002");
		((CheckBox) w.findViewById(R.id.isopen_check_box)).setChecked(true);
		w.findViewById(R.id.titleRight).performClick();
		waitFor(w::isFinishing);
		JSONObject l = server.store.where("letters", "account", "kf01").get(0);
		assertEquals("图书馆延长开放", l.getString("title"));
		assertTrue(l.getBoolean("isOpen"));
		// The new open letter plus the open letter that openLetters shows gives 2.
		assertEquals(2, server.store.where("letters", "isOpen", true).size());
	}

	@Test
	public void letterWithEmptyContentRefused() throws Exception {
		login("kf01", "kf123456");
		WriteMailActivity w = go(mailbox(), R.id.titleRight, WriteMailActivity.class);
		((TextView) w.findViewById(R.id.title_edit)).setText("图书馆延长开放");
		w.findViewById(R.id.titleRight).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// A refused letter leaves the form open for correction.
		assertTrue(!w.isFinishing());
		// kf01 already has one letter, the one myLetters shows, so 1 means nothing was added.
		assertEquals(1, server.store.where("letters", "account", "kf01").size());
	}
}
