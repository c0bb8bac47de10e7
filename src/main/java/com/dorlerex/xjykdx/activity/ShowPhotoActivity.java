/*
 * Image viewer that builds a ScrollLayout2 with one ImageView per entry of the "paths" extra and
 * makes it the content view. The "img_type" extra picks the source for every path. "URL" resolves
 * the path through WebviewUtil and loads it with BitmapManager, "HTML" loads the path as given,
 * and any other value reads a bitmap from disk through LocalMemoryUtil.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.LocalMemoryUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.views.ScrollLayout2;

/**
 * 图片查看界面
 */
public class ShowPhotoActivity extends BaseActivity {

	private Context ctx;
	private ScrollLayout2 scrollLayout;
	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;

		Setting.setSettings(this);
		
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.color.transparent));

		// initView must run first because it creates scrollLayout, which setContentView then uses.
		initView();
		
		setContentView(scrollLayout);
	}

	/** 初始化展示布局 */
	private void initView() {

		Bundle bundle = getIntent().getExtras();
		
		scrollLayout=new ScrollLayout2(this, null);

		// Any exception, such as a missing "paths" or "img_type" extra, is caught and printed, and
		// the images added up to that point stay shown.
		try {
			if (bundle != null) {
				String[] paths = bundle.getStringArray("paths");
				
				String type = bundle.getString("img_type");
				
				// Images appear in array order, and null or empty entries are skipped without a
				// placeholder.
				for (String path : paths) {
					if (!TextUtils.isEmpty(path)) {
						if (type.equals("URL")) {
							// Remote images start as an empty ImageView that BitmapManager fills,
							// with the decoded transparent resource passed as the default bitmap.
							ImageView img = addImageView();
							bmpManager
									.loadBitmap(WebviewUtil.getInstance()
											.getImage(ctx, path),
											img,
											BitmapFactory.decodeResource(
													getResources(),
													R.color.transparent));
							scrollLayout.addView(img);
						}else if(type.equals("HTML")){
							//图片地址加载
							ImageView img = addImageView();
							bmpManager.loadBitmap(
									path, img,
									BitmapFactory.decodeResource(getResources(),
											R.color.transparent));
							scrollLayout.addView(img);
						} else {
							// 本地图片加载
							Bitmap bitmap = LocalMemoryUtil.getInstance()
									.getDiskBitmap(path);
							scrollLayout.addView(addImageView(bitmap));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 添加布局 */
	private ImageView addImageView() {
		// Both helpers use WRAP_CONTENT params; this one leaves the image empty for a loader to
		// fill.
		ImageView iv = new ImageView(this);
		ViewGroup.LayoutParams iv_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		iv.setLayoutParams(iv_params);

		return iv;
	}

	/** 添加图片 */
	private ImageView addImageView(Bitmap bitmap) {
		ImageView iv = new ImageView(this);
		ViewGroup.LayoutParams iv_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		iv.setLayoutParams(iv_params);
		iv.setImageBitmap(bitmap);

		return iv;
	}

}
