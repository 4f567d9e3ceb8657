/*
 * Collects a handwritten signature in landscape, sends the pen points to a handwriting recogniser,
 * and either hands the drawing straight back as a base64 PNG or registers it as a seal on a seal
 * server. initView reads the caller's "json" extra, and an empty one selects the plain signature
 * mode. While the user writes, the pad listener appends coordinates to sbuilder, and the
 * wlineThread loop flushes them to the recogniser once a stroke is over a second old. Recognised
 * text reaches showLineResult through writeLineHandler and piles up in Vresult. On save, the
 * server mode chains getRandom, handler code 5, interLogin, handler code 6 and addSeal, each on
 * its own worker thread, and every outcome ends with result 102 and finish. The flags isRunning,
 * start, now and sbuilder are read and written by both the main thread and the loop thread.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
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
import com.quasadex.seseal.AesUtils;
import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.gm.seal.GMSealUtil;
import com.quasadex.seseal.tx.seal.TXSealUtil;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.LineSelAdapter;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.beans.LineSelBean;
import com.pelverix.pdf.reader.beans.SealRandomBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.util.BaseUtils;
import com.pelverix.pdf.reader.util.MyToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single onClick serves every clickable view and picks the branch by comparing the view with the
 * stored fields, so a new button needs both a listener and a branch there.
 */
public class CreateSealActivity extends BaseActivity implements
        View.OnClickListener, CheckBox.OnCheckedChangeListener {

    LinearLayout mWrittenMenuConfig;
    LinearLayout mLayoutColors;
    /**
     * Holds the raw "json" extra, or "" when there is none. It is the switch between the server
     * seal flow (non-empty) and the plain signature flow (empty).
     */
    String addseal = "";
    private String verifyName = "";
    private String isVerify = "";
    private String certB64 = "";
    private String userName = "";
    private int userType = 0;
    private String sealName = "";
    private String sealOwner = "";
    private String sealB64 = ""; // 章数据(文件的base64)
    /**
     * Keys in the SP_NAME preferences. The colour is saved without a forced alpha, and the width
     * is saved as an index into linePen rather than as a pixel value.
     */
    public static final String PEN_COlOR = "Pen_color";
    public static final String PEN_WIDTH = "Pen_width";
    private List<LineSelBean> list = new ArrayList<>();
    /**
     * Four parallel arrays that share one index, 0 to 3. The same index is what PEN_WIDTH stores
     * and what getSignWidth returns, so all four arrays must keep the same length and order.
     */
    private String[] linename = {"极细", "细", "中", "粗"};
    private int[] linepic = {R.mipmap.tiny_line, R.mipmap.small_line, R.mipmap.big_line, R.mipmap.huge_line};
    private String[] linewidth = {"0.1mm", "0.3mm", "0.8mm", "1.5mm"};
    private int[] linePen = {1, 3, 7, 11};
    private ListView listView;
    private CheckBox cbEraser;
    private CheckBox cbPen;
    /**
     * Tracks the menu's visibility so that repeated check events don't show or hide it twice.
     */
    private boolean mIsWrittenMenuShowing = false;
    ActionBar mActionBar;
    private TextView tvClear;
    private SignaturePad mSignaturePad;
    private LineSelAdapter madapter;
    private IPDFConfig mGlobalConfig;
    LinearLayout ll_sign_back;
    private ImageView Save;
    private EditText etSealName;
    private ColorButton mColorSelected;
    ImageView iv_pen_sel;
    /**
     * Filled in onBeforeSetContentLayout, which runs before initView reads them. Both default to 0
     * when nothing is saved.
     */
    private int colorInt;
    private int widthInt;
    int[] bound = new int[4];
    String SP_NAME = "MobileSign_APP";
    private HWCloudManager hwCloudManagerHandSingle;
    /**
     * Pending pen points, written as "x,y," pairs with "-1,0" marking a break. It is appended on
     * the main thread and sent, then replaced, by wlineThread.
     */
    private StringBuilder sbuilder = new StringBuilder();
    /**
     * Loop condition for wlineThread. Back and onDestroy clear it, and onResume sets it again.
     */
    private boolean isRunning = true;
    /**
     * now is the time the latest stroke started, and init keeps the previous value of now, so
     * their difference is the gap between two stroke starts.
     */
    private long init;
    private long now;
    /**
     * True from the start of a stroke until wlineThread has sent that batch.
     */
    private boolean start = false;
    private int top;
    private int bottom;
    /**
     * Requested seal size from the caller's JSON. Only when both are non-null is the image left
     * unscaled and the size sent to the server.
     */
    private String width;
    private String height;
    private long sealStart;
    private long sealExprie;

    /**
     * Runs on the main thread and drives the seal request as a chain. 5 starts the login with the
     * encrypted ticket and cookie, 6 submits the seal with the login cookie from a worker thread,
     * and 1 to 4 end the activity with result 102 and code "1".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1 and 2 come from exceptions in getRandom and interLogin. Codes 3 and 4 come
            // from a non-200 random response, a non-200 login response or a login Result-Code other than "0".
            if (msg.what == 1) {
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("code", "1");
                intent.putExtra("msg", "获取随机数异常");
                setResult(102, intent);
                CreateSealActivity.this.finish();
            } else if (msg.what == 2) {
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("code", "1");
                intent.putExtra("msg", "登录印章服务器异常");
                setResult(102, intent);
                CreateSealActivity.this.finish();
            } else if (msg.what == 3) {
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("code", "1");
                intent.putExtra("msg", "获取随机数失败");
                setResult(102, intent);
                CreateSealActivity.this.finish();
            } else if (msg.what == 4) {
                hideWaitDialog();
                Intent intent = new Intent();
                intent.putExtra("code", "1");
                intent.putExtra("msg", "登录印章服务器失败");
                setResult(102, intent);
                CreateSealActivity.this.finish();
            } else if (msg.what == 5) {
                // These bundle keys must match the ones getRandom puts into the message.
                Bundle b = msg.getData();
                String encryptedLoginTicket = b.getString("encryptedLoginTicket");
                String cookie = b.getString("cookie");
                interLogin(encryptedLoginTicket, cookie);
            } else if (msg.what == 6) {
                // The cookie here is the one from the login response, not the one from getRandom.
                // addSeal blocks until the seal server answers, so it runs off the main thread.
                final String cookie = (String) msg.obj;
                // This failure path returns its error inside a "json" extra, while codes 1 to 4
                // put "code" and "msg" directly as extras, so the caller has to read both shapes.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            addSeal(cookie);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            JSONObject jo = new JSONObject();
                            try {
                                jo.put("code", "1");
                                jo.put("msg", "JSON解析错误");
                                intent.putExtra("json", jo.toString());
                                setResult(102, intent);
                                CreateSealActivity.this.finish();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    };
    /**
     * Receives the recogniser's reply, which wlineThread posts under "content", and runs
     * showLineResult on the main thread because that method may show a Toast.
     */
    Handler writeLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String content = msg.getData().getString("content");
            CreateSealActivity.this.showLineResult(content);
        }

    };

    /**
     * Expects a JSON reply whose "result" is a comma list of character codes, with ",0,"
     * separating candidate strings. For example, "65,66,0,67" splits into "65,66" and "67", which
     * become "AB" and "C". Candidate j is appended to Vresult[j], so each buffer builds up one
     * reading across all the batches. Any parse or number error is printed, and the buffers keep
     * whatever was appended before it.
     */
    private void showLineResult(String content) {
        try {
            System.out.println(content);
            org.json.JSONObject linejson = new org.json.JSONObject(content);
            if ("0".equals(linejson.getString("code"))) {//代表着没有出现异常
                String result = linejson.getString("result");
                if (result == null) {
                    Toast.makeText(this, "请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The ",0," separator has to be split off first. Splitting on "," alone would turn
                // the 0 into a NUL character inside a candidate.
                String[] tempresult1 = result.split(",0,");
                String[] tempresult2 = new String[tempresult1.length];
                int t2index = 0;
                for (String str : tempresult1) {
                    String[] strstr = str.split(",");
                    for (int i = 0; i < strstr.length; i++) {
                        if (i == 0)
                            tempresult2[t2index] = String.valueOf((char) Integer.parseInt(strstr[i]));
                        else
                            tempresult2[t2index] += String.valueOf((char) Integer.parseInt(strstr[i]));
                    }
                    t2index++;
                }
                // Pairs candidates with buffers by position for exactly buffersize entries.
                for (int j = 0; j < buffersize; j++) {
                    Vresult[j].append(tempresult2[j]);
                    Log.e("gtempssssss", "" + Vresult[j].toString());
                }
            } else {
                // A non-zero code shows the whole reply to the user and leaves Vresult as it was.
                Toast.makeText(this, linejson.toString(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the recognition loop before the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRunning = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Lets wlineThread leave its loop within one 80 ms sleep after the activity goes away.
        isRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        // Clearing start cancels a pending flush. Points already in sbuilder stay there and go out
        // with the next stroke's batch.
        start = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One recogniser instance is shared by every batch that wlineThread sends.
        hwCloudManagerHandSingle = new HWCloudManager(CreateSealActivity.this, getString(R.string.gardanexLis));
        // Every slot needs a buffer before showLineResult or the save check calls append or
        // toString on it.
        for (int i = 0; i < buffersize; i++) {
            Vresult[i] = new StringBuffer("");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_signature;
    }

    /**
     * Builds the custom action bar: the back area, the seal name field and the save icon, all
     * routed to onClick.
     */
    private void setActionBar() {
        View mActionBarView = mInflater.inflate(
                R.layout.layout_createsign_actionbar, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ll_sign_back = (LinearLayout) mActionBarView.findViewById(R.id.ll_sign_back);
        etSealName = (EditText) mActionBarView.findViewById(R.id.et_sign_name);
        Save = (ImageView) mActionBarView.findViewById(R.id.iv_sign_build);
        ll_sign_back.setOnClickListener(this);
        etSealName.setOnClickListener(this);
        // setImeOptions replaces the whole option set, so after these two calls the field holds
        // IME_ACTION_DONE only.
        etSealName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etSealName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Save.setOnClickListener(this);
        etSealName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Returning false lets the default editor action run. The listener only logs.
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("TAAGGGGGG", actionId + "," + event);
                return false;
            }

        });
        // Without a support action bar the views still exist and have listeners, but they are
        // never shown.
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(mActionBarView, layout);
        }
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Locks landscape, then loads the saved pen colour and width index before any view exists.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SharedPreferences s = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        colorInt = s.getInt(PEN_COlOR, 0);
        widthInt = s.getInt(PEN_WIDTH, 0);
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            // A missing extra becomes "", which selects the plain signature mode further down.
            addseal = getIntent().getStringExtra("json") != null ? getIntent().getStringExtra("json") : "";
        }
        if (!addseal.equals("")) {
            JSONObject json = null;
            // If the text fails to parse, the error is printed and the fields keep their defaults
            // or whatever was assigned before the failure.
            try {
                json = JSON.parseObject(addseal);
                verifyName = json.getString("verifyName");
                isVerify = json.getString("isVerify");
                certB64 = json.getString("certB64");
                sealName = json.getString("sealName");// 章名称
                userType = json.getInteger("userType");
                userName = json.getString("userName");
                sealOwner = json.getString("sealOwner");
                sealStart = json.getLong("sealStart");
                sealExprie = json.getLong("sealExprie");
                height = json.getString("sealHeight");
                width = json.getString("sealWidth");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mGlobalConfig = PDFApplication.getConfig();
        mActionBar = getSupportActionBar();
        setActionBar();
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        tvClear = (TextView) findViewById(R.id.tv_collect_signature_clear);
        cbPen = (CheckBox) findViewById(R.id.cb_pen_sel);
        cbEraser = (CheckBox) findViewById(R.id.cb_pen_eraser);
        etSealName.setText(userName + "的手写章");
        mWrittenMenuConfig = (LinearLayout) findViewById(R.id.written_menu_setting);
        mLayoutColors = (LinearLayout) findViewById(R.id.written_menu_layout_color);
        // Shift binds tighter than OR, so this forces the alpha byte to 0xFF. For example, a saved
        // 0x00FF0000 becomes 0xFFFF0000, and the default 0 becomes opaque black.
        mGlobalConfig.setSignColor(colorInt | 255 << 24);
        mGlobalConfig.setSignWidth(widthInt);
        mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
        // The saved index chooses the stroke width. For example, index 2 gives linePen[2], which
        // is 7.
        mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);
        listView = (ListView) findViewById(R.id.lv_line_width);
        cbPen.setOnCheckedChangeListener(this);
        cbEraser.setOnCheckedChangeListener(this);
        tvClear.setOnClickListener(this);
        int[] signColors = mGlobalConfig.getSignUseableColor();
        // Adds one button per usable colour. The one whose opaque value equals the current sign
        // colour becomes the selected button.
        for (int i = 0; i < signColors.length; i++) {
            ColorButton colorbtn = new ColorButton(this, signColors[i], 25);
            colorbtn.setListener(mColorListener);
            mLayoutColors.addView(colorbtn);
            if ((signColors[i] | 255 << 24) == mGlobalConfig.getSignColor()) {
                mColorSelected = colorbtn;
            }
        }
        if (mColorSelected != null) {
            mColorSelected.prass(true);
        }
        // This replaces the config colour with the button's own value, which is the raw entry from
        // getSignUseableColor rather than the alpha-forced one.
        if (mColorSelected != null)
            mGlobalConfig.setSignColor(mColorSelected.getColor());
        // Builds the four width rows from the parallel arrays, in index order.
        for (int i = 0; i < 4; i++) {
            LineSelBean bean = new LineSelBean();
            bean.setName(linename[i]);
            bean.setBitmap(BitmapCreate(linepic[i]));
            bean.setWidth(linewidth[i]);
            list.add(bean);
        }
        Log.e("istview!!!!!!!", list.size() + "++" + list);
        madapter = new LineSelAdapter(this, list);
        listView.setAdapter(madapter);
        // Highlights the width row saved last time.
        madapter.setSelectedPosition(widthInt);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Applies and saves the chosen index. Unchecking cbPen also runs onCheckedChanged,
                // which resets mIsWrittenMenuShowing to match the menu hidden just above.
                mSignaturePad.setWidth(linePen[position]);
                madapter.setSelectedPosition(position);
                madapter.notifyDataSetInvalidated();
                mWrittenMenuConfig.setVisibility(View.GONE);
                cbPen.setChecked(false);
                SharedPreferences setting = getSharedPreferences(SP_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = setting.edit();
                editor.putInt(PEN_WIDTH, position);
                mGlobalConfig.setSignWidth(position);
                editor.commit();
            }
        });
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning(float x, float y) {
                start = true;
                init = now;
                now = System.currentTimeMillis();
                if (now - init >= 100 && now - init <= 1000) {
                    sbuilder.append("-1").append(",").append("0").append(",");
                }
                // Coordinates are cut to whole pixels before they go into the point string.
                sbuilder.append((int) x).append(",").append((int) y).append(",");
            }

            @Override
            public void onSigning(float x, float y) {
                sbuilder.append((int) x).append(",").append((int) y).append(",");
            }

            @Override
            public void onSigned() {
                // Clear and save stay disabled until at least one stroke has ended.
                tvClear.setEnabled(true);
                Save.setEnabled(true);
            }

            @Override
            public void onClear() {
                // Starts the recognition buffers over. Points still pending in sbuilder are not
                // dropped.
                for (int i = 0; i < buffersize; i++) {
                    Vresult[i] = new StringBuffer("");
                }
                tvClear.setEnabled(false);
                Save.setEnabled(false);
            }
        });
    }

    @Override
    public void initData() {
        int[] temp = new int[2];
        // Records the pad's on-screen vertical extent, then starts the recognition loop. Each call
        // to initData starts another thread.
        mSignaturePad.getLocationOnScreen(temp);
        top = temp[1];//左上角y;
        bottom = top + mSignaturePad.getHeight();//左下角y
        new Thread(wlineThread).start();//手写计时器
    }

    /**
     * Polls every 80 ms. Once a stroke started more than 1000 ms ago, it ends the batch with
     * "-1,0" and calls the recogniser synchronously with "chns". It then posts the reply to
     * writeLineHandler and resets start and sbuilder. Because now changes only when a stroke
     * starts, the timer counts from the stroke's start, not from when the pen lifts.
     */
    Runnable wlineThread = new Runnable() {
        private String s;

        public void run() {
            while (isRunning) {
                if (start && (System.currentTimeMillis() - now) > 1000) {
                    sbuilder.append("-1").append(",").append("0");
                    s = hwCloudManagerHandSingle.handLineLanguage("chns", sbuilder.toString());
                    Message m = new Message();
                    Bundle b = new Bundle();
                    b.putString("content", s);
                    m.setData(b);
                    writeLineHandler.sendMessage(m);
                    start = false;
                    sbuilder = new StringBuilder();
                }
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    ColorButton.ClickListener mColorListener = new ColorButton.ClickListener() {
        @Override
        public void onClick(int color) {
            Log.e("colorInt~~~~!!!!!!!", "" + color);
            mSignaturePad.setPenColor(color | 255 << 24);
            mWrittenMenuConfig.setVisibility(View.GONE);
            cbPen.setChecked(false);
            for (int i = 0; i < mLayoutColors.getChildCount(); i++) {
                View view = mLayoutColors.getChildAt(i);
                if (view instanceof ColorButton) {
                    ColorButton btn = (ColorButton) view;
                    if (btn.getColor() == color) {
                        btn.prass(true);
                        SharedPreferences setting = getSharedPreferences(SP_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = setting.edit();
                        editor.putInt(PEN_COlOR, color);
                        mGlobalConfig.setSignColor(color | 255 << 24);
                        editor.commit();
                        mColorSelected = btn;
                    } else {
                        btn.prass(false);
                    }
                }
            }

        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
            if (!isChecked) {
                mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
                mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);
            } else {
                mSignaturePad.setEraColor(0);
                mSignaturePad.setWidth(100);
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onClick(View view) {
        if (view == tvClear) {
            mSignaturePad.clear();
        } else if (view == etSealName) {
            etSealName.findFocus();
        } else if (view == Save) {
            // The server flow checks, in order, that the pad is not empty, that a name is given,
            // that the name has no special character and, when asked, that the writing matches;
            // the first failure stops the save.
            if (!addseal.equals("")) {
                if (mSignaturePad.isEmpty()) {
                    return;
                }
                if (etSealName.getText().toString().trim().equals("")) {
                    AppContext.showToast("请输入印章名称");
                    return;
                }
                if (isSpecialChar(etSealName.getText().toString().trim())) {//保存笔迹时验证签名名称是否有特殊字符
                    AppContext.showToast("印章名称不能有特殊字符");
                    return;
                }
                // The check passes when verifyName is a substring of at least one of the
                // buffersize accumulated readings. Reaching i == buffersize means none of them
                // matched, so the pad is cleared for a new attempt.
                if (isVerify != null && isVerify.equals("1")) {//校验手写识别结果中是否包含指定姓名
                    int i = 0;
                    for (; i < buffersize; i++) {
                        if (Vresult[i].toString().contains(verifyName))
                            break;
                    }
                    if (i == buffersize) {
                        AppContext.showToast("签名与实际不符，请重新书写");
                        mSignaturePad.clear();
                        return;
                    }
                }
                showWaitDialog("正在生成印章");

                // The trimmed text field replaces the sealName sent by the caller.
                sealName = etSealName.getText().toString().trim();
                // With no requested size, the image is shrunk by the resource factors. For
                // example, a width scale of 2 gives s = 0.5, which halves the width.
                if (width == null || height == null) {
                    Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(), mSignaturePad.getWidth(), mSignaturePad.getHeight());
                    Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap(thumbnailBitmap);
                    Matrix matrix1 = new Matrix();
                    float s = 1.0F / Integer.valueOf(getString(R.string.sealWidthScale)).intValue();
                    float p = 1.0F / Integer.valueOf(getString(R.string.sealHeightScale)).intValue();
                    matrix1.setScale(s, p);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, false);
                    if (bitmap == null) {
                        hideWaitDialog();
                        Toast.makeText(this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Boolean ok = addPNGSignatureToFolder(bitmap);
                    if (ok) {// 文件保存成功
                        try {
                            // This path must match the folder and file name used by
                            // saveBitmapToPNG and addPNGSignatureToFolder. If encoding fails,
                            // sealB64 keeps its earlier value and the upload still goes ahead.
                            sealB64 = BaseUtils.encodeBase64File(getFilesDir() + "/yizhengqian/Signature.png");//印章base64
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Starts the server chain. The wait dialog stays up until a handler code
                        // or addSeal hides it.
                        getRandom();
                    } else {
                        hideWaitDialog();
                        Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
                        Log.e("wk", "保存失败");
                    }
                } else {
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(), mSignaturePad.getWidth(), mSignaturePad.getHeight());
                    if (bitmap == null) {
                        hideWaitDialog();
                        Toast.makeText(this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Boolean ok = addPNGSignatureToFolder(bitmap);
                    if (ok) {//文件保存成功
                        try {
                            sealB64 = BaseUtils.encodeBase64File(getFilesDir() + "/yizhengqian/Signature.png");//印章base64
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getRandom();
                    } else {
                        hideWaitDialog();
                        Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
                        Log.e("wk", "保存失败");
                    }
                }

            } else {//空串，直接签名，生成图片的base64字符串
                // The plain mode skips the empty-pad, name and recognition checks. It returns code
                // "0" with the base64 PNG under "sealpic" in a "json" extra.
                Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(), mSignaturePad.getWidth(), mSignaturePad.getHeight());
                Boolean ok = addPNGSignatureToFolder(mSignaturePad.getTransparentSignatureBitmap(thumbnailBitmap));
                if (ok) {// 文件保存成功
                    try {
                        sealB64 = BaseUtils.encodeBase64File(getFilesDir() + "/yizhengqian/Signature.png");//印章base64
                        JSONObject js = new JSONObject();
                        js.put("code", "0");
                        js.put("msg", "生成图片成功");
                        js.put("sealpic", sealB64);
                        Intent intent = new Intent();
                        intent.putExtra("json", js.toString());
                        setResult(102, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("code", "1");
                            jo.put("msg", e.getMessage());
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("code", "1");
                        jo.put("msg", "生成图片失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("wk", "保存失败");
                }
            }
        } else if (view == ll_sign_back) {
            finish();
            return;
        } else if (view == iv_pen_sel) {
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
     * Decodes a bundled image resource into a Bitmap for a width row.
     */
    public Bitmap BitmapCreate(int res) {
        return BitmapFactory.decodeStream(getResources().openRawResource(res));
    }

    /**
     * buffersize must stay declared before Vresult, because the array size reads it while fields
     * are initialised.
     */
    int buffersize = 8;
    private StringBuffer[] Vresult = new StringBuffer[buffersize];

    /**
     * Header indexes start at 1 because the loop ends at the first null key, and index 0 is the
     * status line. The last Set-Cookie header wins and is cut at the first ';'. For example,
     * "SID=abc; Path=/" gives "SID=abc". It returns "" when there is no such header.
     */
    private static String getCookies(HttpURLConnection conn) {
        String key = null;
        String cookieVal = "";
        for (int i = 1; (key = conn.getHeaderFieldKey(i)) != null; i++) {
            if (key.equalsIgnoreCase("set-cookie")) {
                cookieVal = conn.getHeaderField(i); // 获取cookie值
                cookieVal = cookieVal.substring(0, cookieVal.indexOf(";"));
            }
        }
        return cookieVal;
    }

    /**
     * Fetches a random string and a session cookie on a worker thread. The ticket is the certG
     * resource, "_" and that string, AES-encrypted, and it is passed on with the cookie as message
     * 5. A non-200 status sends 3, and any exception sends 1.
     */
    private void getRandom() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 获取随机数并获取cookie
                    String str = System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)) + "getRandom.do";
                    URL url = new URL(str);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String cookie = getCookies(conn);
                        StringBuffer buffer = new StringBuffer();
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String temp;
                        while ((temp = br.readLine()) != null) {
                            buffer.append(temp);
                        }
                        Log.e("wkBuffer", buffer.toString());
                        br.close();
                        conn.disconnect();
                        SealRandomBean sealRandomBean = JSON.parseObject(buffer.toString(), SealRandomBean.class);
                        String loginTicket = getString(R.string.certG) + "_" + sealRandomBean.getRandomString();
                        String encryptedLoginTicket = AesUtils.encrypttoStr(loginTicket, "YOUR_AES_KEY_16B");
                        //登录印章服务器
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("encryptedLoginTicket", encryptedLoginTicket);
                        bundle.putString("cookie", cookie);
                        msg.what = 5;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else {
                        runOnUiThread(() -> MyToast.shortToast(CreateSealActivity.this, "获取随机数失败"));
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    Log.e("wkGetRandomException", e.toString());
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Logs in with the ticket in the query string and the getRandom cookie in the request. Success
     * needs status 200 and a Result-Code header of "0". A reply without Result-Code makes equals
     * throw, and the catch reports that as code 2.
     */
    private void interLogin(final String encryptedLoginTicket, final String cookie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //登录印章服务器
                    String str = System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)) + "interLogin.do?encryptedLoginTicket=" + encryptedLoginTicket;
                    URL url = new URL(str);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestProperty("Cookie", cookie);
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        // This local variable shadows the parameter, so from here on cookie is the
                        // login response's cookie, and that is the one forwarded to addSeal.
                        String cookie = getCookies(conn);
                        String resultCode = conn.getHeaderField("Result-Code");
                        Log.e("wkResultCode", "==" + resultCode);
                        if (resultCode.equals("0")) {//登录成功
                            Message m = Message.obtain();
                            m.what = 6;
                            m.obj = cookie;
                            handler.sendMessage(m);
                        } else {
                            //登录失败
                            StringBuffer buffer = new StringBuffer();
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            String temp;
                            while ((temp = br.readLine()) != null) {
                                buffer.append(temp);
                            }
                            Log.e("wkBuffer", buffer.toString());
                            br.close();
                            handler.sendEmptyMessage(4);

                        }
                        conn.disconnect();
                    } else {
                        conn.disconnect();
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    Log.e("wkInterLoginException", e.toString());
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * UTF-8 is a standard charset on every Java platform, so the catch does not run there. For
     * ordinary text the result has the same characters as str.
     */
    public static String toUtf8(String str) {
        String result = null;
        try {
            result = new String(str.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    //获取数字印章 POST
    private void addSeal(String cookie) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("certB64", certB64);  //证书（base64)
        params.put("userName", userName);  //用户名字
        params.put("userType", userType + ""); //证书用户类型
        params.put("sealName", toUtf8(sealName)); //章名称
        params.put("sealOwner", sealOwner); //印章所有者
        params.put("sealStart", sealStart + ""); //章有效开始时间
        params.put("sealExprie", sealExprie + ""); //章有效期结束时间
        params.put("sealB64", sealB64); //章数据(文件的base64)
        if (width != null && height != null) {
            params.put("sealWidth", width); //章宽
            params.put("sealHeight", height); //章高
        }
        String result = HttpPostCookieUtil.getHttp().postRequset(this, System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)) + "addSeal.do", params, cookie);
        Log.e("wkresp", result);
        hideWaitDialog();
        Intent intent = new Intent();
        JSONObject jo = new JSONObject();
        // This is a substring test on the raw reply, so any reply that contains that text takes
        // the success branch.
        if (result.contains("sealB64")) {//新办添加签名成功
            JSONObject json = JSON.parseObject(result);
            String base64 = json.getString("sealB64");
            TXSealUtil txSealUtil = new TXSealUtil();
            SealInfo sealInfo = txSealUtil.parseSeal(base64);
            if (sealInfo == null) sealInfo = new GMSealUtil().parseSeal(base64);
            jo.put("code", "0");
            jo.put("msg", "新办成功");
            jo.put("version", sealInfo.getVersion());
            jo.put("sealSerialNumber", sealInfo.getSealSerialNumber() + "");
            jo.put("algorithmIdentifier", sealInfo.getAlgorithmIdentifier() + "");
            jo.put("sealVersion", sealInfo.getSealVersion() + "");
            jo.put("sealType", sealInfo.getSealType());
            jo.put("sealIdentifier", sealInfo.getSealIdentifier());
            jo.put("sealName", sealInfo.getSealName() + "");
            jo.put("sealIssuer", sealInfo.getSealIssuer() + "");
            jo.put("sealUser", sealInfo.getSealUser() + "");
            jo.put("sealHolder", sealInfo.getSealHolder() + "");
            jo.put("sealHolderPhone", sealInfo.getSealHolderPhone() + "");
            jo.put("sealHolderId", sealInfo.getSealHolderId() + "");
            jo.put("certBindingType", sealInfo.getCertBindingType());
            jo.put("certBindingName", sealInfo.getCertBindingName() + "");
            jo.put("certBindingValue", sealInfo.getCertBindingValue() + "");
            jo.put("issuerTime", sealInfo.getIssuerTime().getTime() + "");
            jo.put("width", sealInfo.getWidth());
            jo.put("height", sealInfo.getHeight());
            jo.put("pictureType", sealInfo.getPictureType() + "");
            jo.put("picture", sealInfo.getPicture() + "");
            jo.put("beginDate", sealInfo.getBeginDate().getTime() + "");
            jo.put("endDate", sealInfo.getEndDate().getTime() + "");
            jo.put("sealIssuerCertInfoDN", sealInfo.getSealIssuerCertInfoDN());
            jo.put("sealIssuerCertInfoSN", sealInfo.getSealIssuerCertInfoSN() + "");
            jo.put("sealIssuerCertInfoNotAfter", sealInfo.getSealIssuerCertInfoNotAfter().getTime() + "");
            jo.put("cert", sealInfo.getCert() + "");
            jo.put("sealMakerCert", sealInfo.getSealMakerCert() + "");
            jo.put("tbSign", sealInfo.getTbSign());
            jo.put("signedData", sealInfo.getSignedData());
            jo.put("sealBase64", sealInfo.getSealBase64() + "");
            intent.putExtra("json", jo.toString());
            setResult(102, intent);
            CreateSealActivity.this.finish();
        } else {
            jo.put("code", "1");
            jo.put("msg", "新办失败");
            intent.putExtra("json", jo.toString());
            setResult(102, intent);
            CreateSealActivity.this.finish();
        }
    }

    /**
     * 在外部存储根目录下创建指定文件夹
     */
    public File creatFolder(String filename) throws IOException {
        String folder = filename;
        File path = null;
        //获取路径
        path = new File(Environment.getExternalStorageDirectory(), folder);
        //如果文件夹不存在
        if (!path.mkdirs()) {
            path.createNewFile();
        }
        return path;
    }

    /**
     * Tries the scales 80, 60, 40 and 20 percent, from (10 - 2i) / 10 for i = 1 to 4, and stops at
     * the first PNG under 20 KB. For example, 1000x500 becomes 800x400, then 600x300 and so on,
     * with integer truncation. If none is small enough, the 20 percent encoding is kept. The last
     * encoding left in baos is the one written.
     */
    public void saveBitmapToPNG(Bitmap customerBitmap, String filename) throws IOException {
        File cusfolder = null;
        //压缩手写图片内存占用
        //1、在存入内存之前先进行缩放
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = 1; i < 5; i++) {
            baos.reset();
            Bitmap cusBitmap = Bitmap.createScaledBitmap(customerBitmap, customerBitmap.getWidth() * (10 - 2 * i) / 10, customerBitmap.getHeight() * (10 - 2 * i) / 10, false);
            Canvas canvas = new Canvas(cusBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(cusBitmap, 0, 0, null);
            cusBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            long baossize = baos.toByteArray().length / 1024;
            Log.e("baos!!!!!!!", baossize + "");
            if (baossize < 20)
                break;
        }
        File path = null;
        String folder = "/yizhengqian";
        //获取路径
        path = new File(getFilesDir(), folder);
        Log.e("eeeeeeeeeeeeeeeee", "+" + path);
        //如果文件夹不存在
        if (!path.mkdirs()) {
            path.createNewFile();
        }
        //判断path是否存在,即文件夹是否创建成功
        if (path.exists()) {
            cusfolder = new File(path, filename);
        }
        Log.e("cccccccccccccccc", "+" + cusfolder);
        // Write failures are logged here and not thrown, so addPNGSignatureToFolder still returns
        // true for them.
        try {
            FileOutputStream fos = new FileOutputStream(cusfolder);
            try {
                Log.e("baos1111111", baos.toByteArray().length + "");
                fos.write(baos.toByteArray());//直接把这个数组bitmap流写入本地磁盘上
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.e("ccc", e.getMessage());
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e("ccc", e.getMessage());
            e.printStackTrace();
        }
        // The caller's bitmap is recycled after writing, so it must not be drawn or read again.
        recycleBitmap(customerBitmap);
    }

    /**
     * Accepts a null array and skips entries that are null or already recycled, so calling it
     * twice on the same bitmap does no harm.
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
     * 保存图片
     */
    public boolean addPNGSignatureToFolder(Bitmap bitmap) {
        boolean b = false;
        try {
            saveBitmapToPNG(bitmap, "Signature.png");
            b = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * find() returns true on the first single match of the class, which covers ASCII and
     * full-width punctuation, space and underscore, plus newline, CR and tab. For example, "ab c"
     * is rejected because of the space, while "abc" passes.
     */
    public static boolean isSpecialChar(String str) {
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }
}
