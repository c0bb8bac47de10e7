package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerex.wmh.adapter.IndexNewsPageAdapter;
import com.dorlerex.wmh.adapter.IndexPostAdapter;
import com.dorlerex.wmh.service.NewsService;
import com.dorlerex.wmh.service.SystemService;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.vo.NewsVO;
import com.dorlerex.wmh.vo.PostsVO;
import com.dorlerex.xjykdx.activity.AboutActivity;
import com.dorlerex.xjykdx.activity.CAboutActivity;
import com.dorlerex.xjykdx.activity.HomeActivity;
import com.dorlerex.xjykdx.activity.IndexActivity;
import com.dorlerex.xjykdx.activity.IndexNewActivity;
import com.dorlerex.xjykdx.activity.MyInfoActivity;
import com.dorlerex.xjykdx.activity.NewsDetailActivity;
import com.dorlerex.xjykdx.activity.R;
import com.dorlerex.xjykdx.activity.WelcomeActivity;
import com.dorlerex.stub.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 10: the start, the home page, a news item, the about tab, the older news list and about screens. */
public class StartJobTest extends JobTest {

	@Test
	public void startLandsOnHomeWithItsTabs() throws Exception {
		login("admin", "admin123");
		// The name changes after login, so the wait below proves the start fetches the user again
		// instead of keeping the login copy.
		server.store.user("admin").put("name", "老管理员");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(welcome::isFinishing);
		assertEquals(SystemService.class.getName(), shadowOf(welcome).getNextStartedService().getComponent().getClassName());
		assertTrue(Setting.getImei() != null && Setting.getVersionCode().equals("1"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		assertEquals(5, home.getTabHost().getTabWidget().getTabCount());
		assertEquals("home_tab", home.getTabHost().getCurrentTabTag());
		assertTrue(tab(home) instanceof IndexNewActivity);
		waitFor(() -> "老管理员".equals(Setting.getUser().getName()));
		home.findViewById(R.id.radio_me).performClick();
		assertTrue(tab(home) instanceof MyInfoActivity);
		// The first back only warns; the second, with no time between, closes the home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void homePageFillsRefreshesAndIsCached() throws Exception {
		IndexNewActivity a = Robolectric.buildActivity(IndexNewActivity.class).setup().get();
		TextView title = a.findViewById(R.id.news_title_text);
		waitFor(() -> title.getText().toString().equals("图书馆延长开放时间"));
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.activity_listview)).getCount());
		assertEquals(2, ((AdapterView<?>) a.findViewById(R.id.group_listview)).getCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.post_selected_btn)).getChildCount());
		// The server copy changes, so the new title can only come from the refresh.
		server.store.find("news", 12).put("title", "图书馆通宵开放");
		pull(a.findViewById(R.id.pull_refresh_scrollview), 990);
		waitFor(() -> title.getText().toString().equals("图书馆通宵开放"));
		// With the server down, a fresh screen still shows the refreshed title, so it must come
		// from a cache.
		server.stop();
		TextView cached = Robolectric.buildActivity(IndexNewActivity.class).setup().get().findViewById(R.id.news_title_text);
		assertEquals("图书馆通宵开放", cached.getText().toString());
		server = new StubServer().start();
		// An empty answer must not clear the carousels: the later title is the seeded second item,
		// still shown.
		server.store.list("news").clear();
		server.store.list("posts").clear();
		PullToRefreshBase<?> sv = a.findViewById(R.id.pull_refresh_scrollview);
		pull(sv, 990);
		waitFor(() -> !sv.isRefreshing());
		((AbsSpinner) a.findViewById(R.id.news_gallery)).setSelection(1, false); // the carousels keep what they show
		((AbsSpinner) a.findViewById(R.id.post_gallery)).setSelection(1, false);
		waitFor(() -> title.getText().toString().equals("新疆医科大学举行2026年秋季开学典礼"));
	}

	@Test
	public void homeCarouselsWithNothingToShow() {
		// Empty carousel adapters must lay out no child rather than fail.
		for (BaseAdapter a : new BaseAdapter[] { new IndexNewsPageAdapter(app, new ArrayList<NewsVO>()), new IndexPostAdapter(app, new ArrayList<PostsVO>(), 0) }) {
			Gallery g = new Gallery(app);
			g.setAdapter(a);
			g.layout(0, 0, 480, 240);
			assertEquals(0, g.getChildCount());
		}
	}

	@Test
	public void newsItemOpensItsPageAndCountsRead() throws Exception {
		login("admin", "admin123");
		online("admin");
		IndexNewActivity home = Robolectric.buildActivity(IndexNewActivity.class).setup().get();
		ViewGroup gallery = home.findViewById(R.id.news_gallery);
		waitFor(() -> gallery.getChildCount() > 0);
		View item = gallery.getChildAt(0);
		// Centre of the first carousel item, so the tap lands on it.
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
		touch(gallery, x, y, 0);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent open = shadowOf(home).getNextStartedActivity();
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		WebView web = ((PullToRefreshBase<WebView>) d.findViewById(R.id.pulltorefreshwebview)).getRefreshableView();
		assertEquals("http://127.0.0.1:18080/web/news/12.html", shadowOf(web).getLastLoadedUrl());
		// The read is counted on the server after the page opens, hence the wait.
		waitFor(() -> server.store.find("news", 12).optInt("clickCount") == 4);
		d.findViewById(R.id.titleRight).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// The share goes through a chooser, which carries the real share intent as EXTRA_INTENT.
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:18080/web/news/12.html"));
		// A 200 px swipe left moves the carousel but must not open the item, as the null below
		// checks.
		touch(gallery, x, y, -200);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the carousel's scroll runs to its end
		TextView title = home.findViewById(R.id.news_title_text);
		waitFor(() -> title.getText().toString().equals("新疆医科大学举行2026年秋季开学典礼"));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aboutTabListsNewsAndPages() throws Exception {
		CAboutActivity a = Robolectric.buildActivity(CAboutActivity.class).setup().get();
		ListView list = ((PullToRefreshBase<ListView>) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// news() unwraps the header or footer wrapper, whose count includes the extra rows.
		waitFor(() -> list.getAdapter() != null && news(list.getAdapter()).getCount() == 2);
		assertEquals(2, new NewsService(a).findNewsList().size());
		a.findViewById(R.id.about_radio_one).performClick();
		WebView about = ((PullToRefreshBase<WebView>) a.findViewById(R.id.about_page_one)).getRefreshableView();
		assertEquals("http://127.0.0.1:18080/web/about.html", shadowOf(about).getLastLoadedUrl());
		a.findViewById(R.id.about_radio_two).performClick();
		WebView product = ((PullToRefreshBase<WebView>) a.findViewById(R.id.about_page_two)).getRefreshableView();
		assertEquals("http://127.0.0.1:18080/web/product.html", shadowOf(product).getLastLoadedUrl());
	}

	@Test
	public void aboutNewsPageOnOnceAndOnTheMainThread() throws Exception {
		// 28 added plus the 2 seeded is 30 items: a first page of 25, then 5 more.
		moreNews(28);
		CAboutActivity a = Robolectric.buildActivity(CAboutActivity.class).setup().get();
		PullToRefreshListView ptr = a.findViewById(R.id.pull_refresh_list);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getAdapter() != null && news(list.getAdapter()).getCount() == 25);
		// The listener is read from the field and called directly, without scrolling the list.
		OnLastItemVisibleListener last = ReflectionHelpers.getField(ptr, "mOnLastItemVisibleListener");
		last.onLastItemVisible();
		// A second page load would duplicate rows and give 35 instead of 30.
		last.onLastItemVisible(); // the last row shows again while its page loads
		pageLoaded(list, 30);
	}

	@Test
	public void olderNewsPageOnAndKeepTheirCacheOffline() throws Exception {
		moreNews(28);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView list = index.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 25);
		PullToRefreshScrollView sv = index.findViewById(R.id.pull_refresh_scrollview);
		// Scrolled past the end, so the pull below is read as loading the next page.
		sv.getRefreshableView().scrollTo(0, 100000);
		pull(sv, -990);
		pageLoaded(list, 30);
		server.stop();
		// Back at the top with the server down: the refresh fails and must keep the 30 rows
		// already loaded.
		sv.getRefreshableView().scrollTo(0, 0);
		pull(sv, 990);
		waitFor(() -> !sv.isRefreshing());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(30, list.getAdapter().getCount());
		server = new StubServer().start();
	}

	@Test
	public void olderNewsListAndContactUs() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ListView list = index.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView contact = about.findViewById(R.id.contact);
		waitFor(() -> contact.getText().toString().equals("校园网络中心"));
		assertEquals("0991-4362000", ((TextView) about.findViewById(R.id.phone)).getText().toString());
		assertEquals("乌鲁木齐市新医路393号", Setting.getContactus().getAddress());
	}

	@Test
	public void contactUsWithoutAFaxIsAskedForOnce() throws Exception {
		// Without a fax number, the screen must not keep asking /contactus again.
		server.store.settings.getJSONObject("contactus").remove("linkFaxphone");
		int[] asked = { 0 };
		StubServer.Api contactus = server.apis.get("/contactus");
		server.apis.put("/contactus", req -> { asked[0]++; return contactus.handle(req); });
		Robolectric.buildActivity(AboutActivity.class).setup();
		waitFor(() -> asked[0] > 0);
		// The pauses and the idle give any repeated request time to arrive before the count is
		// checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(1, asked[0]);
	}

	/** n news newer than the seed's: more than a page. */
	private void moreNews(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// A copy made through toString, so each added item is its own object with its own
			// title.
			server.store.add("news", new JSONObject(server.store.find("news", 11).toString()).put("title", "消息" + i));
		}
	}

	/** A page load runs for a second, the main looper paused: the list must know every row of its adapter; then it shows n rows. */
	private void pageLoaded(ListView list, int n) throws Exception {
		// Waits up to 40 × 25 ms = 1 s for the adapter's count to change, which marks the page
		// arriving.
		for (int i = 0, rows = list.getAdapter().getCount(); i < 40 && list.getAdapter().getCount() == rows; i++) {
			Thread.sleep(25);
		}
		// A ListView whose adapter grew without being told has a stale count here.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitFor(() -> news(list.getAdapter()).getCount() >= n);
		// A further wait and idle let a duplicate load show up before the exact count is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(n, news(list.getAdapter()).getCount());
	}

	/** A finger down at (x, y), moved dx to the side in 10 steps 10 ms apart, and lifted (dx 0: a tap). */
	private static void touch(View v, float x, float y, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dx 0 there are no moves, only down and up: a tap.
		for (int i = 1; i <= 10 && dx != 0; i++) {
			// Move i of 10 is i × 10 ms after the down and i/10 of the way, e.g. move 5 of -200 is
			// at x - 100.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		}
		// The lift comes 110 ms after the down, 10 ms after the last move.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	/** The activity shown in the home's current tab. */
	private static Activity tab(HomeActivity home) {
		// The tab's content view holds the tab activity's own views, so the first child's context
		// is that activity.
		return (Activity) ((ViewGroup) home.getTabHost().getCurrentView().findViewById(android.R.id.content)).getChildAt(0).getContext();
	}

	private static Adapter news(Adapter a) {
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}
