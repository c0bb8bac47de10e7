/*
 * Screen for applying to moderate a board: it shows the board passed in the launching intent's
 * "plate" extra and, when the title's right button is tapped, posts the typed remark to
 * "/boardapply". onCreate builds the HTTP and bitmap helpers, then initView fills the views and
 * setLinsters wires both title buttons to one listener. save checks the remark and starts an
 * AsyncDataLoader with saveCallback. The callback's result field carries the server reply from
 * onStart to onFinish.
 */
package com.dorlerex.xjykdx.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerex.wmh.setting.Setting;
import com.dorlerex.wmh.tools.AsyncDataLoader;
import com.dorlerex.wmh.tools.Base64Util;
import com.dorlerex.wmh.tools.BitmapManager;
import com.dorlerex.wmh.tools.HttpUtil;
import com.dorlerex.wmh.tools.ResultUtil;
import com.dorlerex.wmh.tools.ToastUtil;
import com.dorlerex.wmh.tools.WebviewUtil;
import com.dorlerex.wmh.views.MyProgressDialog;
import com.dorlerex.wmh.vo.PlateVO;

import org.json.JSONObject;

public class BordApplyActivity extends BaseActivity {
	private Context ctx;
	private HttpUtil httpUtil;
	private BitmapManager bmpManager;
	private MyProgressDialog dialog;

	private ImageButton titleLeft;
	private ImageButton titleRight;

	private ImageView plate_img;
	private TextView plate_name_text;
	private TextView moderator_name_text;
	private EditText remark_text;

	private PlateVO plate;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleLeft:
				finish();
				break;
			case R.id.titleRight:
				save();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bord_apply_view);
		ctx = BordApplyActivity.this;
		Setting.setSettings(ctx);
		httpUtil = new HttpUtil(ctx);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.avatar_default));

		initView();
		setLinsters();
	}

	private void initView() {
		titleLeft = (ImageButton) findViewById(R.id.titleLeft);
		titleRight = (ImageButton) findViewById(R.id.titleRight);
		plate_img = (ImageView) findViewById(R.id.plate_img);
		plate_name_text = (TextView) findViewById(R.id.plate_name_text);
		moderator_name_text = (TextView) findViewById(R.id.moderator_name_text);
		remark_text = (EditText) findViewById(R.id.remark_text);
		dialog = MyProgressDialog.createDialog(ctx);
		dialog.setCancelable(true);
		
		// Without extras, plate stays null and the text and image views keep their layout
		// defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			plate = (PlateVO) bundle.getSerializable("plate");
			plate_name_text.setText(plate.getPlateName());
			moderator_name_text.setText(plate.getModeratorName());
			// The image is requested at the ImageView's layout width and height.
			bmpManager.loadPicture(WebviewUtil.getInstance().getImage(ctx, plate.getViewImg()), plate_img, plate_img.getLayoutParams().width, plate_img.getLayoutParams().height);
		}
	}

	private void setLinsters() {
		titleLeft.setOnClickListener(clickListener);
		titleRight.setOnClickListener(clickListener);
	}
	
	private void save() {
		// TextUtils.isEmpty only catches zero length, so a remark of just spaces still goes to the
		// server.
		if (TextUtils.isEmpty(remark_text.getText().toString())) {
			ToastUtil.show(ctx, "备注不能为空");
		} else {
			new AsyncDataLoader(saveCallback).execute();
		}
	}

	private AsyncDataLoader.Callback saveCallback = new AsyncDataLoader.Callback() {
		// The same callback object is reused on every save, so this field outlives one request.
		String result;

		@Override
		public void onPrepare() {
			dialog.setMessage("正在申请版主...");
			dialog.show();
		}

		@Override
		public void onStart() {
			try {
				JSONObject paramObj = new JSONObject();
				paramObj.put("board_id", plate.getId());
				// The remark is sent Base64-encoded while board_id goes as given.
				paramObj.put("remark", Base64Util.getInstance().encode(remark_text.getText().toString()));
				result = httpUtil.post("/boardapply", paramObj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			// The screen closes only when checkResult accepts the reply; otherwise it stays open
			// for another try.
			if (ResultUtil.getInstance().checkResult(result, ctx)) {
				finish();
			}
		}
	};
}
