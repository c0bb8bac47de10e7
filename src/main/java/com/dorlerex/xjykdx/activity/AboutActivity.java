/*
 * Shows an about screen with three pages switched by a radio group: two pull-to-refresh web views
 * for the about and product URLs from WebviewUtil, and a contact page. onCreate prepares Setting
 * and an HttpUtil, then initView wires the views and loads both pages before setLinsters attaches
 * the listeners. Contact details come from Setting when cached. Otherwise an AsyncDataLoader posts
 * to "/contactus", stores the parsed ContactusVO through Setting.putContactus and calls
 * setContactus again. The titleLeft button works as a back control for the product page only.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.vo.ContactusVO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity {
	private ImageButton titleLeft;
	private Context ctx;
	private HttpUtil httpUtil;
	private TextView address, phone, website, fax, mail, contact;
	private WebView about_page_one, about_page_two;
	private PullToRefreshWebView one_mPullRefreshWebView, two_mPullRefreshWebView;
	private ViewFlipper view_switch;
	private RadioGroup radio_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);
		ctx = this;
		// Runs before initView, so the later Setting.getContactus call in setContactus sees the
		// initialised settings.
		Setting.setSettings(ctx);
		httpUtil = new HttpUtil(ctx);

		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		one_mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.about_page_one);
		about_page_one = one_mPullRefreshWebView.getRefreshableView();

		two_mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.about_page_two);
		about_page_two = two_mPullRefreshWebView.getRefreshableView();
		// Only the first page's pull mode is set here.
		one_mPullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		view_switch = (ViewFlipper) findViewById(R.id.view_switch);

		about_page_one.loadUrl(WebviewUtil.getInstance().getAbout(ctx));
		about_page_two.loadUrl(WebviewUtil.getInstance().getProduct(ctx));

		android.webkit.WebViewClient wvc = new android.webkit.WebViewClient();
		wvc.shouldOverrideUrlLoading(about_page_one,
				WebviewUtil.getInstance().getAbout(ctx));
		// Setting a WebViewClient keeps link navigation inside the WebView instead of handing
		// links to an external browser.
		about_page_one.setWebViewClient(wvc);
		WebviewUtil.setWeb(about_page_one.getSettings(), about_page_one, ctx);

		about_page_two.getSettings().setLoadsImagesAutomatically(true);
		about_page_two.setWebViewClient(new android.webkit.WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link to the about URL changes nothing. Any other link shows titleLeft, so the
				// user can step back, and loads that link in page two.
				if (url.equals(WebviewUtil.getInstance().getAbout(ctx))) {
				} else {
					titleLeft.setVisibility(View.VISIBLE);
					about_page_two.loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		WebviewUtil.setWeb(about_page_two.getSettings(), about_page_two, ctx);
		// The screen starts on the about page, child 0 of the flipper.
		view_switch.setDisplayedChild(0);

		address = (TextView) findViewById(R.id.address);
		phone = (TextView) findViewById(R.id.phone);
		website = (TextView) findViewById(R.id.website);
		fax = (TextView) findViewById(R.id.fax);
		mail = (TextView) findViewById(R.id.mail);
		contact = (TextView) findViewById(R.id.contact);

		setContactus();
	}

	private void setLinsters() {
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab switch reloads that page's start URL. Tabs one and three hide
						// the back button, while tab two leaves its visibility as it was.
						int id = checkedId;
						if (id == R.id.about_radio_one) {
							view_switch.setDisplayedChild(0);
							about_page_one.loadUrl(WebviewUtil.getInstance()
									.getAbout(ctx));
							titleLeft.setVisibility(View.GONE);
						} else if (id == R.id.about_radio_two) {
							view_switch.setDisplayedChild(1);
							about_page_two.loadUrl(WebviewUtil.getInstance()
									.getProduct(ctx));
						} else if (id == R.id.about_radio_three) {
							view_switch.setDisplayedChild(2);
							titleLeft.setVisibility(View.GONE);
						}
					}
				});

		one_mPullRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						about_page_one.loadUrl(WebviewUtil.getInstance()
								.getAbout(ctx));
						// loadUrl returns before the page finishes, so the refresh indicator is
						// dismissed at once rather than when loading ends.
						one_mPullRefreshWebView.onRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// A pull-up only dismisses the indicator and loads nothing.
						one_mPullRefreshWebView.onRefreshComplete();
					}
				});

		two_mPullRefreshWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						about_page_two.loadUrl(WebviewUtil.getInstance()
								.getProduct(ctx));
						two_mPullRefreshWebView.onRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						two_mPullRefreshWebView.onRefreshComplete();

					}
				});

		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				about_page_two.goBack();
				// The button is hidden after a single step back, even if page two has more
				// history.
				titleLeft.setVisibility(View.GONE);
			}
		});
	}

	private void setContactus() {
		// Null means the contact details have not been fetched yet in this Setting store.
		if (Setting.getContactus() == null) {
			new AsyncDataLoader(getContactusCallback).execute();
		} else {
			address.setText(Setting.getContactus().getAddress());
			website.setText(Setting.getContactus().getWebsite());
			phone.setText(Setting.getContactus().getLinkPhone());
			fax.setText(Setting.getContactus().getLinkFaxphone());
			mail.setText(Setting.getContactus().getLinkEmail());
			contact.setText(Setting.getContactus().getLinkman());
		}
	}

	private AsyncDataLoader.Callback getContactusCallback = new AsyncDataLoader.Callback() {

		// Holds the raw response from onStart for onFinish to parse. It starts empty, so a failed
		// post leaves nothing to parse.
		String result = "";

		@Override
		public void onStart() {

			// The request sends an empty JSON array as its parameters.
			result = httpUtil.post("/contactus", new JSONArray());
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			// Fields are parsed only when ResultUtil's check accepts the response.
			if (ResultUtil.getInstance().checkLoginResult(result, ctx)) {
				try {
					JSONObject dataObj = JsonUtils.getJSONObject("data", result);
					ContactusVO vo = new ContactusVO();
					// linkman and address arrive Base64-encoded and are decoded. The other fields
					// are stored as received.
					vo.setLinkman(Base64Util.getInstance().decode(
							dataObj.getString("linkman")));
					vo.setLinkPhone(dataObj.getString("linkPhone"));
					vo.setLinkFaxphone(dataObj.getString("linkFaxphone"));
					vo.setLinkEmail(dataObj.getString("linkEmail"));
					vo.setWebsite(dataObj.getString("website"));
					vo.setAddress(Base64Util.getInstance().decode(
							dataObj.getString("address")));

					// Caching first lets the second setContactus call fill the text views from
					// Setting instead of starting another load.
					Setting.putContactus(vo);
					setContactus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};
}
