/*
 * Plays a remote voice clip. A new thread downloads it with FileUtil.loadFile, then the main
 * thread restores the play icon and plays the file in a fresh MediaPlayer. A toast reports a
 * failed download or playback.
 */
package com.dorlerex.wmh.tools;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * @description 帖子、评论的语音：后台下载到 SD 卡 /Wmh/voice/ 后用 MediaPlayer 播放；
 * 下载时显示进度条代替播放图标。再次播放时先释放上一个播放器。
 */
public class VoiceFileUtil {
	private final Context ctx;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Starts as the player from the constructor; play releases whatever player is held before it
	 * creates its own.
	 */
	private MediaPlayer player;

	public VoiceFileUtil(Context ctx, MediaPlayer player) {
		this.ctx = ctx;
		this.player = player;
	}

	/** 下载并播放语音 */
	public void loadVoiceFile(final String url, final ProgressBar bar, final ImageView img) {
		bar.setVisibility(View.VISIBLE);
		img.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				String path = null;
				try {
					path = FileUtil.loadFile(url, "/Wmh/voice/");
				} catch (Exception e) {
					// Any download error leaves path null, which the main-thread step reports with
					// a toast.
					e.printStackTrace();
				}
				final String file = path;
				handler.post(new Runnable() {
					@Override
					public void run() {
						bar.setVisibility(View.GONE);
						img.setVisibility(View.VISIBLE);
						if (file == null || !play(file))
							Toast.makeText(ctx, "语音加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/** 停止播放并释放播放器（再次播放前和页面销毁时调用） */
	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private boolean play(String path) {
		release();
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			// prepare is synchronous, so start runs on a ready player; a failure at any step
			// returns false, and the caller then shows the toast.
			player.prepare();
			player.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
