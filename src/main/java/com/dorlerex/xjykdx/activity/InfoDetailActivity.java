/*
 * Edits the current user's nickname, phone, profile text and avatar. initView fills the form from
 * Setting.getUser(); tapping the avatar opens a content picker whose result is read into
 * topImgByte and previewed. Saving validates the form, then AsyncDataLoader runs saveCallback:
 * onPrepare shows the dialog, onStart posts Base64-encoded fields plus the optional image to
 * /updateuser, and onFinish stores the returned user and closes with RESULT_OK. topImgByte is the
 * only state shared between picking and saving.
 */
package com.dorlerex.xjykdx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.JsonUtils;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.SynchronizationUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.tools.WindowsUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.FormFileVO;
import com.dorlerex.wmh.vo.UserVO;
import com.dorlerex.xjykdx.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * @description 个人资料编辑：昵称、手机、简介、头像（相册选取），保存后返回RESULT_OK
 */
public class InfoDetailActivity extends BaseActivity {
	private Context ctx;
	private ImageButton titleLeft;
	private LinearLayout topimg_layout;
	private ImageView top_img;
	private EditText nickname_edit, mobile_edit, profile_edit;
	private Button update_pwd_btn, btn_save;
	private HttpUtil httpUtil;
	private MyProgressDialog progressDialog;
	private byte[] topImgByte; // 新选的头像

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_detail_view);
		ctx = this;
		httpUtil = new HttpUtil(ctx);
		// Runs before initView, which reads the stored user through Setting.getUser().
		Setting.setSettings(ctx);
		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		topimg_layout = (LinearLayout) findViewById(R.id.topimg_layout);
		top_img = (ImageView) findViewById(R.id.top_img);
		nickname_edit = (EditText) findViewById(R.id.nickname_edit);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		profile_edit = (EditText) findViewById(R.id.profile_edit);
		update_pwd_btn = (Button) findViewById(R.id.update_pwd_btn);
		btn_save = (Button) findViewById(R.id.btn_save);
		progressDialog = MyProgressDialog.createDialog(ctx);
		progressDialog.setCancelable(true);

		UserVO user = Setting.getUser();
		// An empty or null avatar path skips the network load and shows the default drawable
		// directly.
		if (!TextUtils.isEmpty(user.getTop_img())) {
			new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default))
					.loadPortrait(WebviewUtil.getInstance().getImage(ctx, user.getTop_img()), top_img);
		} else {
			top_img.setImageResource(R.drawable.avatar_default);
		}
		nickname_edit.setText(user.getName());
		mobile_edit.setText(user.getTelphone());
		profile_edit.setText(user.getProfile());
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		topimg_layout.setOnClickListener(clickListener);
		update_pwd_btn.setOnClickListener(clickListener);
		btn_save.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.titleLeft) {
				finish();
			} else if (id == R.id.topimg_layout) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 4 is the one onActivityResult checks; changing one without the
				// other drops the picked image.
				startActivityForResult(intent, 4);
			} else if (id == R.id.update_pwd_btn) {
				WindowsUtil.getInstance().goUpdatePwdActivity(ctx);
			} else if (id == R.id.btn_save) {
				save();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or any other request code leaves topImgByte unchanged, so an earlier
		// pick is still the one uploaded.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			try {
				InputStream is = getContentResolver().openInputStream(data.getData());
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[1024];
				int length;
				// Copies the stream in 1024-byte chunks until read returns -1; a 2500-byte image
				// might arrive as 1024, 1024 and 452 bytes.
				while ((length = is.read(buffer)) >= 0) {
					outputStream.write(buffer, 0, length);
				}
				is.close();
				topImgByte = outputStream.toByteArray();
				top_img.setImageBitmap(BitmapFactory.decodeByteArray(topImgByte, 0, topImgByte.length));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void save() {
		// Checks run in order and stop at the first failure: the nickname must be non-empty, the
		// phone may be empty but otherwise must pass LoginRegisterActivity.isPhoneNum, and the
		// profile is not checked.
		if (TextUtils.isEmpty(nickname_edit.getText().toString())) {
			ToastUtil.shakeTip(ctx, "昵称不能为空", nickname_edit);
		} else if (!TextUtils.isEmpty(mobile_edit.getText().toString()) && !LoginRegisterActivity.isPhoneNum(mobile_edit.getText().toString())) {
			ToastUtil.shakeTip(ctx, "手机号格式不正确", mobile_edit);
		} else {
			new AsyncDataLoader(saveCallback).execute();
		}
	}

	private AsyncDataLoader.Callback saveCallback = new AsyncDataLoader.Callback() {
		// Shared between onStart and onFinish of the same run.
		String result = null;

		@Override
		public void onPrepare() {
			progressDialog.setMessage("正在保存...");
			progressDialog.show();
		}

		@Override
		public void onStart() {
			// Cleared first so a request that throws leaves null for onFinish instead of the
			// previous run's reply.
			result = null;
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("nickname", Base64Util.getInstance().encode(nickname_edit.getText().toString()));
				paramObj.put("mobile", Base64Util.getInstance().encode(mobile_edit.getText().toString()));
				paramObj.put("profile", Base64Util.getInstance().encode(profile_edit.getText().toString()));
				// Without a picked image the request carries an empty file array, so only the
				// three text fields are sent.
				FormFileVO[] files = topImgByte == null ? new FormFileVO[] {}
						: new FormFileVO[] { new FormFileVO("topImg.jpg", topImgByte, "topImg.jpg", "application/x-jpg") };
				result = httpUtil.post("/updateuser", paramObj, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			progressDialog.dismiss();
			// On a rejected result the dialog is already dismissed and the screen stays open for
			// another try.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				try {
					UserVO user = Setting.getUser(); // 账号、密码（可能刚修改过）以本地为准
					// Builds the new UserVO from the reply's "data" object; if parsing throws,
					// nothing is stored and the screen stays open.
					UserVO vo = SynchronizationUtil.getUserVO(JsonUtils.getJSONObject("data", result).toString());
					vo.setAccount(user.getAccount());
					vo.setPassword(user.getPassword());
					Setting.putUser(vo);
					// RESULT_OK tells the caller that the stored user has changed.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
