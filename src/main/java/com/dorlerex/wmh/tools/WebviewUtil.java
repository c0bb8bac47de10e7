/*
 * Turns server-supplied paths into full web addresses and prepares a WebView for the app's pages.
 * Every public getter goes through the private url method, so all of them resolve the same way and
 * differ only in name or in a fixed page name. url passes a full http or https address through
 * unchanged and otherwise puts the web_address string resource in front. setWeb is static and does
 * not touch the singleton: it turns on JavaScript and gives page scripts an image-click bridge.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dorlerex.xjykdx.activity.R;

/**
 * @description 服务端文件与页面的地址：服务端给出的相对路径（不以/开头）接在字符串资源web_address后面，
 * 已是http://或https://开头的完整地址原样返回。固定页面：about.html、product.html、scorerule.html。
 */
public class WebviewUtil {
	/**
	 * Created lazily by getInstance. The instance holds no state, so one shared copy serves every
	 * caller.
	 */
	private static WebviewUtil webviewUtil;

	public static synchronized WebviewUtil getInstance() {
		if (webviewUtil == null) {
			webviewUtil = new WebviewUtil();
		}
		return webviewUtil;
	}

	private String url(Context ctx, String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return ctx.getResources().getString(R.string.web_address) + path;
	}

	/** 图片（头像、版块/群组/新闻等配图、评论图片、聊天图片原图） */
	public String getImage(Context ctx, String path) {
		return url(ctx, path);
	}

	/** 聊天附件（语音、图片），与getImage指向同一文件 */
	public String getMsgFile(Context ctx, String fname) {
		return url(ctx, fname);
	}

	/** 帖子、评论的语音 */
	public String getVoice(Context ctx, String voicePath) {
		return url(ctx, voicePath);
	}

	/** 帖子正文页 */
	public String getCard(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getNews(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getNotice(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getShop(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getInformation(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getDingcan(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getMovie(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getFindJob(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	public String getBusiness(Context ctx, String htmlPath) {
		return url(ctx, htmlPath);
	}

	/** 公司简介页 */
	public String getAbout(Context ctx) {
		// The fixed page names are resolved like any relative server path, so they are appended to
		// web_address.
		return url(ctx, "about.html");
	}

	/** 产品页 */
	public String getProduct(Context ctx) {
		return url(ctx, "product.html");
	}

	/** 积分规则页 */
	public String getScoreRule(Context ctx) {
		return url(ctx, "scorerule.html");
	}

	/**
	 * 页面需要JavaScript；页面中的图片点击时调用imagelistener.onImageClick(图片地址)，打开图片放大窗口。
	 * 不设置WebViewClient，调用方多已设置自己的
	 */
	public static void setWeb(WebSettings webSettings, WebView webView, final Context ctx) {
		// JavaScript must be enabled here, or page scripts could never reach the bridge registered
		// next.
		webSettings.setJavaScriptEnabled(true);
		// Page scripts see this object as a global named imagelistener. From API 17 on, only
		// methods marked @JavascriptInterface can be called from JavaScript.
		webView.addJavascriptInterface(new OnWebViewImageListener() {
			@JavascriptInterface
			public void onImageClick(String sImagePath) {
				// ctx is captured from the setWeb call, so the zoom dialog always opens against
				// that context for as long as this WebView keeps the bridge.
				WindowsUtil.getInstance().showImageZoomDialog(ctx, sImagePath);
			}
		}, "imagelistener");
	}
}
