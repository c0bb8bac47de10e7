/*
 * Offers an update described by the VersionVO in the "version" extra: it shows the version code
 * and remark page, and on the button downloads apkPath to update.apk in the app's external files
 * directory. Progress goes into Global.loading_process while VersionService, started just before
 * the download, runs; onFinish sets it to 100 in both outcomes, then launches the package
 * installer or restores the button for a retry.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorlerex.wmh.Global;
import com.dorlerex.wmh.service.VersionService;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.vo.VersionVO;
import com.dorlerex.xjykdx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description 版本更新：显示新版本说明（remarkPath页面），下载apkPath并安装；
 * 下载进度写入Global.loading_process，由VersionService显示在通知栏
 */
public class UpdateVersionActivity extends BaseActivity {
	private Context ctx;
	private ImageButton titleLeft;
	private TextView version_name_text;
	private WebView webview;
	private Button load_btn;
	private VersionVO vo;
	private File apkFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update_view);
		ctx = this;
		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		version_name_text = (TextView) findViewById(R.id.version_name_text);
		webview = (WebView) findViewById(R.id.webview);
		load_btn = (Button) findViewById(R.id.load_btn);

		vo = (VersionVO) getIntent().getExtras().getSerializable("version");
		version_name_text.setText("发现新版本（版本号：" + vo.getCode() + "）");
		webview.loadUrl(vo.getRemarkPath());
		// The same file is overwritten by each download and then handed to the installer.
		apkFile = new File(getExternalFilesDir(null), "update.apk");
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		load_btn.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.titleLeft) {
				finish();
			} else if (id == R.id.load_btn) {
				new AsyncDataLoader(loadCallback).execute();
			}
		}
	};

	private AsyncDataLoader.Callback loadCallback = new AsyncDataLoader.Callback() {
		boolean is_ok;

		@Override
		public void onPrepare() {
			// Reset each run so only a download that completes without exception counts as
			// success.
			is_ok = false;
			// Disabling the button keeps a second download from starting while one is running.
			load_btn.setEnabled(false);
			load_btn.setText("正在下载...");
			Global.loading_process = 0;
			startService(new Intent(ctx, VersionService.class));
		}

		@Override
		public void onStart() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(vo.getApkPath()).openConnection();
				int length = conn.getContentLength();
				// 出错时也关闭流和连接
				try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(apkFile)) {
					byte[] buffer = new byte[1024];
					// count is a long so count * 100 cannot overflow: for a 30,000,000-byte file
					// the final product is 3,000,000,000, beyond int range. Halfway, 15,000,000 *
					// 100 / 30,000,000 gives 50.
					long count = 0;
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						Global.loading_process = length > 0 ? (int) (count * 100 / length) : 0; // 长度未知（-1）时不显示百分比
					}
				} finally {
					conn.disconnect();
				}
				// Reached only after the whole stream was copied and both streams closed.
				is_ok = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			Global.loading_process = 100; // 结束VersionService的进度显示
			if (is_ok) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			} else {
				ToastUtil.show(ctx, "下载失败，请稍后重试");
				// On failure the button is re-enabled with its original label so the user can
				// retry.
				load_btn.setEnabled(true);
				load_btn.setText("立即更新");
			}
		}
	};
}
