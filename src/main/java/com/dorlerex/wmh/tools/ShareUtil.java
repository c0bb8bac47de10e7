/*
 * Shows a dialog of share choices taken from resources. Picking any entry builds the same
 * plain-text ACTION_SEND intent and opens the system chooser titled with the picked label, so the
 * choice changes only that title.
 */
package com.dorlerex.wmh.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorlerex.xjykdx.activity.R;

/**
 * @description 分享：列出 R.array.app_share_items，选中后把标题、内容和链接交给系统的分享（ACTION_SEND）。
 */
public class ShareUtil {
	private static ShareUtil shareUtil;

	/**
	 * Lazily creates the one shared instance under the class lock.
	 */
	public static synchronized ShareUtil getInstance() {
		if (shareUtil == null)
			shareUtil = new ShareUtil();
		return shareUtil;
	}

	/**
	 * @param title 标题
	 * @param url 分享的链接
	 * @param content 内容
	 * @param imgUri 配图地址（系统的文字分享不带图片，未用）
	 */
	public void showShareDialog(final Context ctx, final String title, final String url, final String content, final String imgUri) {
		final String[] items = ctx.getResources().getStringArray(R.array.app_share_items);
		new AlertDialog.Builder(ctx).setTitle(R.string.share).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				// The text is title, content and url on three lines; a null part appears as
				// "null".
				intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
				ctx.startActivity(Intent.createChooser(intent, items[which]));
			}
		}).show();
	}
}
