/*
 * Full-screen image viewer: it loads the picture named by the "img_url" extra into one ImageView
 * and closes on any tap on that image.
 */
package com.dorlerex.xjykdx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.xjykdx.R;

/**
 * @description 大图查看（extra img_url：图片地址），点击关闭
 */
public class ImageZoomDialog extends BaseActivity {
	private ImageView imagezoomdialog_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		imagezoomdialog_image = (ImageView) findViewById(R.id.imagezoomdialog_image);

		// The one decoded pic_bg bitmap serves both as BitmapManager's constructor argument and as
		// the fallback passed to loadBitmap.
		Bitmap defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.pic_bg);
		new BitmapManager(defaultBmp).loadBitmap(getIntent().getStringExtra("img_url"), imagezoomdialog_image, defaultBmp);
		imagezoomdialog_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
