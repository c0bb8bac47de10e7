package com.dorlerex.xjykdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorlerex.xjykdx.activity.BusinessActivity;
import com.dorlerex.xjykdx.activity.CommentWebActivity;
import com.dorlerex.xjykdx.activity.CustomerServiceActivity;
import com.dorlerex.xjykdx.activity.FindJobActivity;
import com.dorlerex.xjykdx.activity.InformationActivity;
import com.dorlerex.xjykdx.activity.MailListActivity;
import com.dorlerex.xjykdx.activity.MessageGroupActivity;
import com.dorlerex.xjykdx.activity.MovieListActivity;
import com.dorlerex.xjykdx.activity.R;
import com.dorlerex.xjykdx.activity.ServiceActivity;
import com.dorlerex.xjykdx.activity.ShopListActivity;
import com.dorlerex.xjykdx.activity.SqServiceActivity;
import com.dorlerex.xjykdx.activity.WaiMaiActivity;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 19: the service tab and its lists (movies, jobs, take-away, nearby businesses, information). */
public class ServiceJobTest extends JobTest {

	private static final String WEB = "http://127.0.0.1:18080/web/";



	/** The screen's list once it holds count rows. */
	private ListView list(Activity a, int count) throws Exception {
		ListView lv = a.findViewById(R.id.listview);
		// Waits for an exact count, so a list that has not yet applied a filter or category is not
		// taken as ready.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	/** Taps row i and checks it opens its page: CommentWebActivity titled title, its WebView given the URL of a page the server holds. */
	private void opensPage(Activity a, ListView lv, int i, String page, String title) {
		row(lv, i).performClick();
		// The started intent is built into a real activity to check what it shows.
		CommentWebActivity web = Robolectric.buildActivity(CommentWebActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(title, text(web.getWindow().getDecorView(), R.id.titleText));
		WebView wv = ((PullToRefreshWebView) web.findViewById(R.id.pulltorefreshwebview)).getRefreshableView();
		assertEquals(WEB + page, shadowOf(wv).getLastLoadedUrl());
		assertTrue(server.files.containsKey(page));
	}

	/** Taps each tile {id, screen[, title[, type]]} and checks the screen it starts and the title and type it hands over. */
	private static void tiles(Activity a, Object[][] expected) {
		for (Object[] e : expected) {
			a.findViewById((Integer) e[0]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			// A tile that hands over no title or type must pass none. An unexpected extra fails
			// the test.
			assertEquals(e.length > 2 ? e[2] : null, next.getStringExtra("title"));
			assertEquals(e.length > 3 ? e[3] : null, next.getStringExtra("type"));
		}
	}

	@Test
	public void serviceTabOpensEachScreen() {
		ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		tiles(a, new Object[][] {{R.id.school_leader_text, CustomerServiceActivity.class, "校领导在线"},
				{R.id.mail_box_text, MailListActivity.class}, {R.id.find_job_text, FindJobActivity.class, "招聘求职"},
				{R.id.movie_text, MovieListActivity.class, "电影资讯"}, {R.id.dc_text, WaiMaiActivity.class},
				{R.id.roun_business_text, BusinessActivity.class}, {R.id.notice_text, MessageGroupActivity.class, "通知公告", "N"},
				{R.id.score_shop_text, ShopListActivity.class}});
		a.findViewById(R.id.book_text).performClick();
		// The book tile opens no screen, only this toast.
		assertEquals("此功能暂未开放", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.notice_text).performClick();
		// The notice tile's intent is built into a screen to check the title it shows.
		MessageGroupActivity m = Robolectric.buildActivity(MessageGroupActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("通知公告", text(m.getWindow().getDecorView(), R.id.titleText));
	}

	@Test
	public void sqServiceTabOpensEachScreen() {
		SqServiceActivity a = Robolectric.buildActivity(SqServiceActivity.class).setup().get();
		tiles(a, new Object[][] {{R.id.school_leader_text, CustomerServiceActivity.class, "校领导在线"},
				{R.id.mail_box_text, MailListActivity.class}, {R.id.sssq_text, InformationActivity.class, "社区生活", "SSSQ"},
				{R.id.movie_text, MovieListActivity.class, "电影资讯"}, {R.id.dc_text, WaiMaiActivity.class},
				{R.id.jzfw_text, InformationActivity.class, "家政服务", "JZFW"}, {R.id.roun_business_text, BusinessActivity.class},
				{R.id.notice_text, MessageGroupActivity.class, "通知公告", "N"}, {R.id.score_shop_text, ShopListActivity.class}});
	}

	@Test
	public void movies() throws Exception {
		MovieListActivity a = Robolectric.buildActivity(MovieListActivity.class,
				new Intent().putExtra("title", "电影资讯")).setup().get();
		ListView lv = list(a, 1);
		assertEquals("流浪地球3", text(row(lv, 0), R.id.title_text));
		// Price is shown with a space after the sign and one decimal.
		assertEquals("￥ 25.0", text(row(lv, 0), R.id.price_text));
		opensPage(a, lv, 0, "movie/81.html", "流浪地球3");
	}

	@Test
	public void jobs() throws Exception {
		FindJobActivity a = Robolectric.buildActivity(FindJobActivity.class, new Intent().putExtra("title", "招聘求职")).setup().get();
		ListView lv = list(a, 1);
		assertEquals("附属医院招聘护理助理", text(row(lv, 0), R.id.title_text));
		opensPage(a, lv, 0, "job/91.html", "招聘求职");
	}

	@Test
	public void takeAwayByCategory() throws Exception {
		WaiMaiActivity a = Robolectric.buildActivity(WaiMaiActivity.class).setup().get();
		// Unfiltered take-away lists two rows. The seafood category leaves one.
		list(a, 2);
		popup(a, R.id.titleText, R.id.hx_btn);
		ListView lv = list(a, 1);
		assertEquals("海鲜", text(a.getWindow().getDecorView(), R.id.titleText));
		assertEquals("兰州拉面", text(row(lv, 0), R.id.title_text));
		assertEquals("海鲜", text(row(lv, 0), R.id.type_text));
		opensPage(a, lv, 0, "dingcan/102.html", "兰州拉面");
	}

	/** Taps the entry id of the popup window the screen just opened. */
	private static void popup(Activity a, int opener, int id) {
		a.findViewById(opener).performClick();
		// The popup window the opener's click just showed.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void nearbyBusinessesNearestFirst() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(87.6);
		here.setLatitude(43.852);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		BusinessActivity a = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		// Distances are from this position: the supermarket at 1.42 km is second.
		ListView lv = list(a, 2); // within 2 km: the gym (9.6 km) is left out
		assertEquals("1.北门复印店", text(row(lv, 0), R.id.title_text));
		assertEquals("2.校园超市", text(row(lv, 1), R.id.title_text));
		assertEquals("1.42 km", text(row(lv, 1), R.id.distance_text));
		// Widening the range brings in the gym, numbered third by distance.
		popup(a, R.id.dis_selected_btn, R.id.wq_btn);
		assertEquals("3.红山健身馆", text(row(list(a, 3), 2), R.id.title_text));
		popup(a, R.id.business_type_btn, R.id.ydjs_text);
		// The sports category leaves only the gym, renumbered 1.
		assertEquals("1.红山健身馆", text(row(list(a, 1), 0), R.id.title_text));
		// lv is the same list, so row 0 is now the gym. Its page opens with an empty title.
		opensPage(a, lv, 0, "business/113.html", "");
	}

	@Test
	public void informationByType() throws Exception {
		InformationActivity a = Robolectric.buildActivity(InformationActivity.class,
				new Intent().putExtra("title", "社区生活").putExtra("type", "SSSQ")).setup().get();
		ListView lv = list(a, 1);
		assertEquals("社区义诊通知", text(row(lv, 0), R.id.title_text));
		opensPage(a, lv, 0, "info/121.html", "社区义诊通知");
	}
}
