/*
 * Lets the user draw a signature on a SignaturePad in landscape, pick a pen color and stroke width
 * from a pop-up menu, and return the drawing to the caller with result code 102. The launching
 * intent's "json" extra decides the mode. When it is present, initView pulls passCode and upPicUrl
 * from it, and Save validates a seal name, base64-encodes the drawing and posts it on a worker
 * thread through addSeal. Without it, Save writes the drawing to external storage as a PNG, reads
 * the file back as base64 and returns it under "sealpic". Pen color and width persist in the
 * "MobileSign_APP" preferences and are mirrored into the shared PDF config, which the eraser uses
 * to restore the pen.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gardanex.HWCloudManager;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.written.views.ColorButton;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.LineSelAdapter;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.beans.LineSelBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.util.BaseUtils;
import com.pelverix.pdf.reader.util.MyToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreatePicActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Raw JSON from the intent's "json" extra; an empty string selects the local PNG mode in
	 * onClick.
	 */
	String addseal="";
        private String passCode="";
	// 印章新办的URL
	private String upPicUrl="";
	private String pSignCertG="";
	// 输入的印章名称
	private String sealName="";
	// 新画的印章的base64字节流
	private String sealB64="";
	private EditText etSealName;
	private ImageView Save;

	/**
	 * Preference keys: PEN_COlOR holds the clicked color value without forced alpha, and PEN_WIDTH
	 * holds an index 0–3 into the width arrays.
	 */
	public static final String PEN_COlOR = "Pen_color";
	public static final String PEN_WIDTH = "Pen_width";

	private IPDFConfig mGlobalConfig;
	ActionBar mActionBar;

	private ColorButton mColorSelected;
	ImageView iv_pen_sel;

	LinearLayout ll_sign_back;
	LinearLayout mWrittenMenuConfig;
	LinearLayout mLayoutColors;
	private LineSelAdapter madapter;
	private List<LineSelBean> list = new ArrayList<LineSelBean>();
	/**
	 * These four arrays are parallel and indexed by the stored PEN_WIDTH position. For example,
	 * index 2 shows the label "中" with its picture and "0.8mm", and linePen[2] = 7 is the stroke
	 * width given to the pad.
	 */
	private String[] linename = { "极细", "细", "中", "粗" };
	private int[] linepic = { R.mipmap.tiny_line, R.mipmap.small_line,
			R.mipmap.big_line, R.mipmap.huge_line };
	private String[] linewidth = { "0.1mm", "0.3mm", "0.8mm", "1.5mm" };

	private int[] linePen = { 1, 3, 7, 11 };


	/**
	 * Loaded in onBeforeSetContentLayout. colorInt defaults to 0, which initView turns into opaque
	 * black 0xFF000000 by ORing in the alpha. widthInt defaults to 3, giving linePen[3] = 11. A
	 * stored width outside 0–3 makes the linePen lookup in initView throw.
	 */
	private int colorInt;
	private int widthInt;

	private SignaturePad mSignaturePad;
	private TextView tvClear;

	private CheckBox cbPen;
	private CheckBox cbEraser;
	private boolean mIsWrittenMenuShowing = false;

	/**
	 * Vertical screen bounds of the pad, filled by initData: top is the pad's on-screen y, and
	 * bottom adds its height.
	 */
	private int top;
	private int bottom;

	int[] bound = new int[4];
	private ListView listView;
	String SP_NAME = "MobileSign_APP";
	/**
	 * Stroke log built by the pad listener as "x,y," integer pairs, with "-1,0," inserted between
	 * strokes that start close together.
	 */
	private StringBuilder sbuilder = new StringBuilder();

	/**
	 * Cleared by the back key and set again in onResume.
	 */
	private boolean isRunning = true;
	private boolean start = false;

	/**
	 * Start times in milliseconds of the previous and the current stroke. now begins at 0, so the
	 * first stroke's gap is huge and never gets a separator.
	 */
	private long init;
	private long now;
	int buffersize = 8;
	private StringBuffer[] Vresult = new StringBuffer[buffersize];
	/**
	 * Maps message code 0 to success and 1 to failure. Either branch hides the wait dialog, sets
	 * result 102, shows a toast and finishes; any other code is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent it=new Intent();
			JSONObject jsonObject=new JSONObject();
			if (msg.what == 0) {
				// 生成Json串
				hideWaitDialog();
				jsonObject.put("code","0");
				jsonObject.put("msg","手写章新办成功");
				setResult(102,it);
				MyToast.shortToast(CreatePicActivity.this,"新办成功");
				finish();

			}
			else if(msg.what==1) {
				hideWaitDialog();
				jsonObject.put("code","1");
				jsonObject.put("msg","手写章新办失败");
				setResult(102,it);
				MyToast.shortToast(CreatePicActivity.this,"新办失败");
				finish();

			}
		}
	};

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key touches isRunning; super still handles the key, so back closes the
		// activity as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.isRunning = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private HWCloudManager hwCloudManagerHandSingle;

	@Override
	protected void onResume() {
		super.onResume();
		this.isRunning = true;
		this.start = false;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hwCloudManagerHandSingle = new HWCloudManager(this,
				getString(R.string.gardanexLis));
		// Pre-fills every slot so that none of the eight buffers is null after creation.
		for (int i = 0; i < buffersize; i++) {
			Vresult[i] = new StringBuffer("");
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_collect_signature;
	}

	/**
	 * Inflates the custom action bar holding the back button, the seal-name field and the Save
	 * icon. initView calls this last, after mActionBar is assigned, because the view is installed
	 * only when mActionBar is non-null. Save is first assigned here; the pad listener that enables
	 * it is already registered but fires only on user strokes.
	 */
	private void setActionBar() {
		View customNav = mInflater.inflate(
				R.layout.layout_createsign_actionbar, null);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		ll_sign_back = (LinearLayout) customNav
				.findViewById(R.id.ll_sign_back);
		etSealName = (EditText) customNav.findViewById(R.id.et_sign_name);
		Save = (ImageView) customNav.findViewById(R.id.iv_sign_build);
		ll_sign_back.setOnClickListener(this);
		etSealName.setOnClickListener(this);
		etSealName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		etSealName.setImeOptions(EditorInfo.IME_ACTION_DONE);
		Save.setOnClickListener(this);
		etSealName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 监听软件盘下的完成按钮
				Log.e("TAAGGGGGG", actionId + "," + event);
				// Returning false leaves the action unconsumed, so the default handling of the
				// done key still runs.
				return false;
			}
		});
		if (mActionBar != null) {
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar.setCustomView(customNav,layout);
		}
	}

	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();

		// Forces landscape and loads the saved pen color and width that initView applies to the
		// pad.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		SharedPreferences settings = getSharedPreferences(SP_NAME,
				MODE_PRIVATE);
		colorInt = settings.getInt(PEN_COlOR, 0);
		widthInt = settings.getInt(PEN_WIDTH, 3);
	}

	@Override
	public void initView() {
		if (getIntent() != null) {
			// A missing extra leaves addseal empty, which selects the local PNG mode.
			addseal=getIntent().getStringExtra("json")!=null?getIntent().getStringExtra("json"):"";
		}
		if(!addseal.equals(""))
		{
			JSONObject jsonObject= null;
			// Malformed JSON is only logged, leaving passCode and upPicUrl as they were.
			try {
				jsonObject = JSON.parseObject(addseal);
				passCode = jsonObject.getString("passCode");
				upPicUrl = jsonObject.getString("upPicUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		mGlobalConfig = PDFApplication.getConfig();
		mActionBar = getSupportActionBar();

		mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

		tvClear = (TextView) findViewById(R.id.tv_collect_signature_clear);

		cbPen = (CheckBox) findViewById(R.id.cb_pen_sel);
		cbEraser = (CheckBox) findViewById(R.id.cb_pen_eraser);

		mWrittenMenuConfig = (LinearLayout) findViewById(R.id.written_menu_setting);
		mLayoutColors = (LinearLayout) findViewById(R.id.written_menu_layout_color);

		// ORing 0xFF000000 forces full opacity, so a stored color without alpha still draws
		// visibly.
		mGlobalConfig.setSignColor(colorInt | 0xFF000000);
		mGlobalConfig.setSignWidth(widthInt);

		mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
		mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);

		listView = (ListView) findViewById(R.id.lv_line_width);

		cbPen.setOnCheckedChangeListener(this);
		cbEraser.setOnCheckedChangeListener(this);

		tvClear.setOnClickListener(this);

		// Creates one button per usable color. The preselected button is found by comparing both
		// sides with forced alpha, so a stored 0x00FF0000 matches a button color of 0xFFFF0000.
		int[] colorResIds = mGlobalConfig.getSignUseableColor();
		for (int i = 0; i < colorResIds.length; i++) {
			ColorButton btn = new ColorButton(this, colorResIds[i], 25);
			btn.setListener(mColorListener);
			mLayoutColors.addView(btn);
			if ((colorResIds[i] | 0xFF000000) == mGlobalConfig.getSignColor()) {
				mColorSelected = btn;
			}
		}

		if (mColorSelected != null) {
			mColorSelected.prass(true);
		}

		// When a button matched, the config takes that button's own color; otherwise it keeps the
		// stored color with forced alpha.
		if (mColorSelected != null) {
			mGlobalConfig.setSignColor(mColorSelected.getColor());
		}

		for (int i = 0; i < 4; i++) {
			LineSelBean line = new LineSelBean();
			line.setName(linename[i]);
			line.setBitmap(BitmapCreate(linepic[i]));
			line.setWidth(linewidth[i]);
			list.add(line);
		}
		Log.e("istview!!!!!!!", list.size() + "++" + list);
		madapter = new LineSelAdapter(this, list);
		listView.setAdapter(madapter);
		madapter.setSelectedPosition(widthInt);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked row index picks the pad width, is saved synchronously with commit,
				// and is copied to the config so the eraser can restore it. Unchecking cbPen hides
				// the menu through onCheckedChanged.
				mSignaturePad.setWidth(linePen[position]);
				madapter.setSelectedPosition(position);
				madapter.notifyDataSetInvalidated();
				mWrittenMenuConfig.setVisibility(View.GONE);
				cbPen.setChecked(false);

				SharedPreferences settings = getSharedPreferences(SP_NAME,
						MODE_PRIVATE);
				settings.edit().putInt(PEN_WIDTH, position).commit();
				mGlobalConfig.setSignWidth(position);

			}
		});
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

			// Each stroke start shifts the old time into init. When this stroke begins 100 to 1000
			// ms after the previous one started, "-1,0," marks the break. For example, starts at
			// 5000 and 5400 ms give a 400 ms gap and a separator, while a 1500 ms gap gives none.
			@Override
			public void onStartSigning(float x, float y) {
				start = true;
				init = now;
				now = System.currentTimeMillis();
				if ((now - init) >= 100 && (now - init) <= 1000) {
					sbuilder.append(-1).append(",").append(0).append(",");
				}
				// Coordinates are truncated toward zero, so 12.9 is logged as 12.
				sbuilder.append((int) x).append(",").append((int) y)
						.append(",");
			}

			@Override
			public void onSigning(float x, float y) {
				sbuilder.append((int) x).append(",").append((int) y)
						.append(",");
			}

			@Override
			public void onSigned() {
				// The first stroke enables Clear and Save; onClear disables them again until the
				// next stroke.
				tvClear.setEnabled(true);
				Save.setEnabled(true);
			}

			@Override
			public void onClear() {
				for (int i = 0; i < buffersize; i++) {
					Vresult[i] = new StringBuffer("");
				}
				tvClear.setEnabled(false);
				Save.setEnabled(false);
			}
		});

		setActionBar();

	}

	@Override
	public void initData() {
		// getHeight returns 0 before layout, in which case bottom equals top.
		int[] location = new int[2];
		// 获取手写区域窗口位置
		mSignaturePad.getLocationOnScreen(location);
		top = location[1];
		bottom = top + mSignaturePad.getHeight();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Pen and eraser exclude each other: checking either one unchecks the other, and that
		// programmatic uncheck re-enters this method for the other box. The showing flag stops the
		// menu visibility changes from repeating.
		if (buttonView == cbPen) {
			cbEraser.setChecked(false);
			if (isChecked) {
				if (!mIsWrittenMenuShowing) {
					mWrittenMenuConfig.setVisibility(View.VISIBLE);
					mIsWrittenMenuShowing = true;

				}
			} else {
				if (mIsWrittenMenuShowing) {
					mWrittenMenuConfig.setVisibility(View.GONE);
					mIsWrittenMenuShowing = false;
				}
			}
		} else if (buttonView == cbEraser) {
			cbPen.setChecked(false);
			// Leaving eraser mode restores the pen from the config color and width index, which
			// the color and width pickers keep up to date.
			if (!isChecked) {
				mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
				mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);
				cbEraser.setText("橡皮");

			} else {
				// Eraser mode paints with a fully transparent color at width 100, and the box
				// label switches to the pen label so the next tap reads as returning to the pen.
				mSignaturePad.setEraColor(0x00);
				mSignaturePad.setWidth(100);
				cbEraser.setText("笔");


			}
		}

	}

	/**
	 * Decodes a raw resource, here one of the width sample pictures, into a bitmap.
	 */
	public Bitmap BitmapCreate(int id) {
		InputStream is = this.getResources().openRawResource(id);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		return bitmap;
	}

	/**
	 * Applies the clicked color with forced alpha, closes the menu and presses only the button
	 * whose color equals the raw value. The raw value is what gets saved to preferences, while the
	 * config gets the opaque version.
	 */
	ColorButton.ClickListener mColorListener = new ColorButton.ClickListener() {

		@Override
		public void onClick(int colorInt) {
			Log.e("colorInt~~~~!!!!!!!", "" + colorInt);
			mSignaturePad.setPenColor(colorInt | 0xFF000000);
			mWrittenMenuConfig.setVisibility(View.GONE);
			cbPen.setChecked(false);

			for (int i = 0; i < mLayoutColors.getChildCount(); i++) {
				View view = mLayoutColors.getChildAt(i);
				if (view instanceof ColorButton) {
					ColorButton ctb = (ColorButton) view;
					if (ctb.getColor() == colorInt) {
						ctb.prass(true);
						SharedPreferences settings = getSharedPreferences(
								SP_NAME, MODE_PRIVATE);
						settings.edit().putInt(PEN_COlOR, colorInt).commit();
						mGlobalConfig.setSignColor(colorInt | 0xFF000000);
						mColorSelected = ctb;
					} else {
						ctb.prass(false);
					}
				}
			}
		}
	};

	/**
	 * Every outcome, whether empty response, status "0" or any other status, hides the dialog,
	 * sets result 102 with the "json" {code, msg} and finishes.
	 */
	private void addSeal() throws JSONException {
		// Called from the worker thread that Save starts, which is why each toast is posted
		// through runOnUiThread.
		Map<String, String> params = new HashMap<>();
		params.put("passCode", passCode);
		params.put("sealName", toUtf8(sealName));
		// Every '+' in the base64 text is sent as %2B, because a bare '+' in a form-encoded body
		// is decoded as a space.
		params.put("b64Image", sealB64.replace("+", "%2B"));
		Log.e("sealB64", sealB64.replace("+", "%2B") + "");


		String resp = HttpPostCookieUtil.getHttp().postRequset(CreatePicActivity.this,upPicUrl, params);
		Log.e("wkresp",resp);
		Intent intent=new Intent();
		JSONObject jsonObject=new JSONObject();
		if(resp.isEmpty())
		{
			hideWaitDialog();
			jsonObject.put("code","1");
			jsonObject.put("msg","手写章新办失败");
			intent.putExtra("json",jsonObject.toString());
			setResult(102,intent);
			runOnUiThread(() -> MyToast.shortToast(CreatePicActivity.this,"新办失败"));
			finish();
		}
		else{
			JSONObject jsonObject1=JSON.parseObject(resp);
			// Only a status of exactly "0" counts as success; any other value takes the failure
			// branch.
			if(jsonObject1.getString("status").equals("0"))
			{
				hideWaitDialog();
				jsonObject.put("code","0");
				jsonObject.put("msg","手写章新办成功");
				intent.putExtra("json",jsonObject.toString());
				setResult(102,intent);
				runOnUiThread(() -> MyToast.shortToast(CreatePicActivity.this,"新办成功"));
				finish();
			}
			else{
				hideWaitDialog();
				jsonObject.put("code","1");
				jsonObject.put("msg","手写章新办失败");
				intent.putExtra("json",jsonObject.toString());
				setResult(102,intent);
				runOnUiThread(() -> MyToast.shortToast(CreatePicActivity.this,"新办失败"));
				finish();
			}

		}
	}

	/**
	 * Round-trips the string through UTF-8 bytes. Well-formed text comes back equal, an unpaired
	 * surrogate comes back as '?', and null input throws NullPointerException.
	 */
	public static String toUtf8(String str)
	{
		String result = null;
		try
		{
			result = new String(str.getBytes("UTF-8"), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a path named orderNum under external storage. mkdirs returns false when the folder
	 * already exists, and createNewFile then also returns false and changes nothing.
	 */
	public File creatFolder(String orderNum) throws IOException {
		String orderDir = orderNum;
		File folder;
		folder = new File(Environment.getExternalStorageDirectory(), orderDir);

		if (!folder.mkdirs()) {
			folder.createNewFile();

		}

		return folder;

	}

	/**
	 * Compresses the bitmap to PNG in memory, then writes the bytes to yizhengqian/orderNum under
	 * external storage; "Signature.png" gives yizhengqian/Signature.png. Write errors are only
	 * logged. The bitmap is recycled at the end, so callers must not use it afterwards, and a null
	 * bitmap gives an empty file.
	 */
	public void saveBitmapToPNG(Bitmap bitmap, String orderNum)
			throws IOException {
		File f = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		}
		File f1 = new File(Environment.getExternalStorageDirectory(),
				"/yizhengqian");
		Log.e("eeeeeeeeeeeeeeeee", "+" + f1);

		if (!f1.mkdirs()) {
			f1.createNewFile();

		}
		if (f1.exists()) {

			f = new File(f1, orderNum);
		}
		Log.e("cccccccccccccccc", "+" + f);
		FileOutputStream out;
		try {
			out = new FileOutputStream(f);
			try {
				Log.e("baos1111111", baos.toByteArray().length + "");
				out.write(baos.toByteArray());
				out.flush();
				out.close();

			} catch (IOException e) {
				Log.e("ccc", e.getMessage());
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			Log.e("ccc", e.getMessage());
			e.printStackTrace();
		}
		this.recycleBitmap(bitmap);

	}

	/**
	 * Skips null and already-recycled entries, so passing the same bitmap twice does no harm.
	 */
	public void recycleBitmap(Bitmap... bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (Bitmap bm : bitmaps) {
			if (null != bm && !bm.isRecycled()) {
				bm.recycle();

			}
		}
	}

	/**
	 * Returns true whenever saveBitmapToPNG returns without throwing; the local Save path reads
	 * the file back only in that case.
	 */
	public boolean addPNGSignatureToFolder(Bitmap bitmap) {

		try {
			saveBitmapToPNG(bitmap, "Signature.png");
			return true;
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Returns true if any single character matches: space, underscore, common ASCII punctuation,
	 * full-width punctuation, newline, carriage return or tab. For example, "seal 1" is rejected
	 * for its space, while "seal-1" passes because the ASCII hyphen is not in the set.
	 */
	public static boolean isSpecialChar(String str) {
		String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.find();
	}

	@Override
	public void onClick(View v) {

		if (v == tvClear) {
			mSignaturePad.clear();// 清空控件
		} else if (v == etSealName) {

			etSealName.findFocus();

		} else if (v == Save) {
			if(!addseal.equals(""))
			{
				// An empty pad returns silently without a toast. The name checks then run on the
				// trimmed text in order: blank, special characters, emoji.
				if (mSignaturePad.isEmpty())
					return;// 空控件不需要保存
//名称非空
				if (etSealName.getText().toString().trim().equals("")) {
					AppContext.showToast("请输入印章名称");
					return;
				}
//什么空格特殊字符
				else if (isSpecialChar(etSealName.getText().toString().trim())) {
					AppContext.showToast("印章名称不能有特殊字符");
					return;
				}
//去除表情
				else if (containsEmoji(etSealName.getText().toString().trim())) {
					AppContext.showToast("不支持表情输入");
					return;
				}
				// The dialog is hidden by addSeal, or by the null-bitmap branch below.
				showWaitDialog("正在生成印章");// 显示加载等待框
				sealName = etSealName.getText().toString().trim();
				// 返回值是手写字迹的bitmap文件
				Bitmap transparentSignatureBitmap = mSignaturePad
						.getTransparentSignatureBitmap();
				// The second call is given the first call's bitmap; a null result ends the attempt
				// with a toast.
				Bitmap signatureBitmap = mSignaturePad
						.getTransparentSignatureBitmap(transparentSignatureBitmap);
				if (signatureBitmap == null) {
					hideWaitDialog();
					Toast.makeText(this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
					return;
				}
				//把midmap转化为string类型
				try {
					sealB64 = BaseUtils.Bitmap2base64(signatureBitmap);

				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}

				// The upload blocks until the server answers, so it runs off the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// fastjson's JSONException is unchecked, so run() can call addSeal without
						// a try block.
						addSeal();
					}
				}).start();
			}
			else{
				// In local mode the drawing is scaled to the pad's own width and height, saved as
				// yizhengqian/Signature.png, then read back as base64 and returned under "sealpic"
				// with code 0 and result 102. If saving or reading fails, nothing is returned and
				// the activity stays open.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(mSignaturePad
								.getTransparentSignatureBitmap(), mSignaturePad
								.getWidth(), mSignaturePad.getHeight());
						if (addPNGSignatureToFolder(mSignaturePad
								.getTransparentSignatureBitmap(bitmap))) {
							try {
								sealB64=BaseUtils.
										encodeBase64File(
												Environment.getExternalStorageDirectory()
														+ "/yizhengqian/Signature.png");

								JSONObject jsonObject=new JSONObject();
								jsonObject.put("code","0");
								jsonObject.put("msg","生成图片成功");
								jsonObject.put("sealpic",sealB64);
								Intent intent=new Intent();
								intent.putExtra("json",jsonObject.toString());
								setResult(102,intent);
								finish();

							} catch (Exception e) {
								e.printStackTrace();
								JSONObject jsonObject=new JSONObject();
								try {
									jsonObject.put("code","1");
									jsonObject.put("msg",e.getMessage());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}

							}
						} else {
							JSONObject jsonObject=new JSONObject();
							try {
								jsonObject.put("code","1");
								jsonObject.put("msg","生成图片失败");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.e("wk","保存失败");
						}

			}
		} else if (v == ll_sign_back) {
			// Finishing here sets no result, so the caller receives whatever result was last set,
			// which is RESULT_CANCELED by default.
			finish();
		} else if (v == iv_pen_sel) {
			if (!mIsWrittenMenuShowing) {
				mWrittenMenuConfig.setVisibility(View.VISIBLE);
				mIsWrittenMenuShowing = true;

			} else {
				mWrittenMenuConfig.setVisibility(View.GONE);
				mIsWrittenMenuShowing = false;
			}
		}
	}
	 /**
	  * Returns true as soon as one char lies outside the ranges that isEmojiCharacter accepts.
	  * Emoji above U+FFFF arrive as surrogate pairs such as 0xD83D 0xDE00, and the first half
	  * already fails the check.
	  */
	 public static boolean containsEmoji(String source) {
	        int len = source.length();
	        for (int i = 0; i < len; i++) {
	            char codePoint = source.charAt(i);
	            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
	                return true;
	            }
	        }
	        return false;
	    }
	 
	  /**
	   * Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Other control chars, surrogate
	   * halves, 0xFFFE and 0xFFFF are rejected.
	   */
	  private static boolean isEmojiCharacter(char codePoint) {
	        return (codePoint == 0x0) ||
	                (codePoint == 0x9) ||
	                (codePoint == 0xA) ||
	                (codePoint == 0xD) ||
	                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
	                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
	                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	    }
}
