/*
 * Loading dialog that can only be built through createDialog. The constructor applies the
 * CustomProgressDialog style and the layout, setMessage fills the text view, and each onStart
 * starts the image spinning without end.
 */
package com.dorlerex.wmh.views;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.dorlerex.xjykdx.activity.R;

/**
 * @description 加载中对话框：转动的图标加一行提示文字
 */
public class MyProgressDialog extends Dialog {

	private MyProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		// Setting the content view in the constructor lets setMessage find its TextView even
		// before the dialog is shown.
		setContentView(R.layout.my_progressdialog);
	}

	public static MyProgressDialog createDialog(Context context) {
		return new MyProgressDialog(context);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pivot values of 0.5 relative to the view itself make it spin around its own centre. It
		// turns once every 1000 ms, repeats forever, and starts again on every show.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		findViewById(R.id.loadingImageView).startAnimation(rotate);
	}
}
