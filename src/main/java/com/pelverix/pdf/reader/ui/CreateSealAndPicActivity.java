/*
 * Lets the user draw a handwritten seal on a landscape signature pad, checks the drawing and the
 * seal name, registers the image with a remote seal service, and returns the outcome with result
 * code 102 before finishing. Fields of the launch intent's json extra choose the path on Save: a
 * certificate goes to the cloud through addHscSeal or through the getRandom, interLogin and
 * addSeal(cookie) chain relayed by handler messages 5 and 6, while a passCode uploads through
 * addSeal(). With a verifyName, a background loop sends stroke bursts to a handwriting recognizer
 * and Save searches the candidates collected in Vresult. Pen colour and width persist in
 * SharedPreferences.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Context;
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
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.exception.CertException;
import com.quasadex.base.ConfigManager;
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
import java.io.InputStream;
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
 * Acts as its own click listener for the back area, save icon, clear text and name field, and as
 * the check listener for the pen and eraser boxes, so each callback dispatches by comparing the
 * view reference against these fields.
 */
public class CreateSealAndPicActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Base64 certificate from the launch JSON; a non-empty value selects the certificate path on
     * Save, and Cert.Creator parses it when a request is built.
     */
    private String certB64 = "";
    /**
     * Sent as the user type; stays 1 unless the launch JSON has a userType.
     */
    private int userType = 1;
    /**
     * Base64 of the saved Signature.png, filled on Save before any request; if encoding fails it
     * keeps its previous value, initially empty.
     */
    private String sealB64 = "";
    /**
     * Taken from sealStart and sealExprie in the launch JSON; only addHscSeal sends them, while
     * addSeal(cookie) computes its own dates.
     */
    private String startTime;
    private String endTime;
    /**
     * Seal dimensions from the launch JSON; when both are non-null Save keeps the drawing at pad
     * size and addSeal(cookie) forwards them, otherwise the drawing is shrunk by the resource
     * scale factors.
     */
    private String width;
    private String height;
    /**
     * Initial text for the seal name field; requests read the field itself, so the user's edits
     * are what get sent.
     */
    private String sealname;
    private String isSealOrPic = "";

    /**
     * Raw JSON string from the intent; Save does nothing while it is empty.
     */
    String addseal = "";
    /**
     * Expected signer text; when non-null the recognition loop starts and Save requires it to
     * appear in one of the Vresult candidates.
     */
    private String verifyName;

    /**
     * Picture mode inputs: with no certB64 but a non-empty passCode, Save uploads the image to
     * upPicUrl through addSeal().
     */
    private String passCode = "";
    private String upPicUrl = "";


    android.support.v7.app.ActionBar mActionBar;
    android.widget.LinearLayout mWrittenMenuConfig;
    private TextView tvClear;
    private SignaturePad mSignaturePad;
    LinearLayout mLayoutColors;
    private ColorButton mColorSelected;
    /**
     * Save icon in the action bar; onSigned enables it once a stroke ends and onClear disables it.
     */
    private android.widget.ImageView Save;
    private android.widget.ListView listView;

    private LineSelAdapter madapter;
    /**
     * Rows for the width list, built from the four parallel arrays below.
     */
    private List<LineSelBean> list = new ArrayList<>();

    /**
     * Four index-aligned arrays describe each width option: label, icon, printed size and the pen
     * width handed to the pad. The list position and the stored PEN_WIDTH value index them, so
     * both must stay within 0 to 3; position 1, for example, selects the 0.3mm row and pen width
     * 3.
     */
    private String[] linename = {"极细", "细", "中", "粗"};
    private int[] linepic = {R.mipmap.tiny_line, R.mipmap.small_line, R.mipmap.big_line, R.mipmap.huge_line};
    private String[] linewidth = {"0.1mm", "0.3mm", "0.8mm", "1.5mm"};
    private int[] linePen = {1, 3, 7, 11};


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isRunning = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // Re-arms the loop flag and clears start, so the loop sends nothing until a new stroke
        // begins.
        super.onResume();
        isRunning = true;
        start = false;
    }

    /**
     * Mirrors the menu panel's visibility so the pen checkbox and pen icon only act on a real
     * change.
     */
    private boolean mIsWrittenMenuShowing = false;
    private IPDFConfig mGlobalConfig;
    /**
     * 获取当前控件的四个边的坐标
     */
    int[] bound = new int[4];
    /**
     * Preferences file shared by the colour and width choices under PEN_COlOR and PEN_WIDTH.
     */
    String SP_NAME = "MobileSign_APP";
    public static final String PEN_COlOR = "Pen_color";
    /**
     * Saved pen colour and width-list position, read in onBeforeSetContentLayout; colour defaults
     * to 0 and width to position 2.
     */
    private int colorInt, widthInt;
    public static final String PEN_WIDTH = "Pen_width";
    LinearLayout ll_sign_back;
    private EditText etSealName;
    private CheckBox cbPen, cbEraser;
    /**
     * Coordinate text of the current stroke burst, appended by the pad callbacks on the UI thread
     * and read, then replaced, by the recognition loop.
     */
    private StringBuilder sbuilder = new StringBuilder();
    private boolean isRunning = true;
    ImageView iv_pen_sel;
    /**
     * Recognizer client, used only from wlineThread.
     */
    private HWCloudManager hwCloudManagerHandSingle;
    /**
     * Set when a stroke begins; tells the loop a burst is waiting and is cleared once that burst
     * is sent.
     */
    private boolean start = false;
    /**
     * now holds the start time of the latest stroke and init the one before it; their gap decides
     * stroke separators, and now drives the loop's 1000 ms idle test.
     */
    private long now, init;
    private int top;
    private int bottom;
    /**
     * Number of recognition candidates kept; Vresult holds one growing StringBuffer per candidate
     * rank, created in onCreate and reset in onClear.
     */
    int buffersize = 8;
    private StringBuffer[] Vresult = new StringBuffer[buffersize];

    /**
     * Created on the UI thread, so messages sent from the worker threads run their cases there;
     * cases 1 to 4 end the screen with an error, while 5 and 6 advance the login chain.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            JSONObject jo = new JSONObject();
            // Codes 1 and 2 come from exceptions in getRandom and interLogin, codes 3 and 4 from
            // unsuccessful replies; these exits put code and msg as separate extras, whereas the
            // other exits put one JSON string under json.
            if(msg.what == 1) {
                hideWaitDialog() ;
                intent.putExtra("code","1");
                intent.putExtra("msg","获取随机数异常");
                setResult(102,intent);
                finish();

            }else if(msg.what == 2) {
                hideWaitDialog() ;
                intent.putExtra("code","1");
                intent.putExtra("msg","登录印章服务器异常");
                setResult(102,intent);
                finish();
            }
            else if(msg.what == 3) {
                hideWaitDialog() ;
                intent.putExtra("code","1");
                intent.putExtra("msg","获取随机数失败");
                setResult(102,intent);
                finish();
            }
            else if(msg.what == 4) {
                hideWaitDialog() ;
                intent.putExtra("code","1");
                intent.putExtra("msg","登录印章服务器失败");
                setResult(102,intent);
                finish();

            } else if(msg.what == 5) {
                // Sent by getRandom with the encrypted ticket and the session cookie; interLogin
                // starts its own thread, so handling here stays quick.
                Bundle data = msg.getData();
                String encryptedLoginTicket = data.getString("encryptedLoginTicket");
                String cookie = data.getString("cookie");
                interLogin(encryptedLoginTicket,cookie);
            }
            else if(msg.what == 6) {
                // addSeal blocks until the seal server answers, so it runs off the main thread
                String cookie = (String) msg.obj;
                new Thread(() -> {
                  try {
                       addSeal(cookie);
                    } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure in addSeal still ends the screen, with a code 1 JSON result
                    // built from the intent and jo created for this message.
                    try {
                        jo.put("code","1");
                        jo.put("msg","JSON解析错误");
                        intent.putExtra("json",jo.toString());
                        setResult(102,intent);
                        finish();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                }).start();
            }
        }
    };


    /**
     * Receives the recognizer's reply from wlineThread and parses it on the UI thread, where the
     * Toast calls in showLineResult have to run.
     */
    Handler writeLineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // content holds the recognizer's raw reply text.
            String nameL = msg.getData().getString("content");
            showLineResult(nameL);
        }

    };

    /**
     * Decodes a recognizer reply holding code and result. When code is "0", result is a comma list
     * of character codes in which ",0," separates candidates; each candidate's codes become chars,
     * and the first buffersize candidates are appended to Vresult by rank. For example
     * "65,66,0,67" gives candidates "AB" and "C". Any exception from parsing or indexing is caught
     * and only printed, and candidates already appended stay in Vresult.
     */
    private void showLineResult(String s){
        try {
            System.out.println(s);
            org.json.JSONObject jsonobj = new org.json.JSONObject(s);
            if (jsonobj.getString("code").equals("0")) {
                String result = jsonobj.getString("result");
                if (result == null) {
                    Toast.makeText(this,"请重新输入",Toast.LENGTH_SHORT).show();
                }else {
                    // Matching the zero together with both commas keeps codes that merely contain
                    // a 0 digit, such as 20, from being split.
                    String[] alistresult = result.split(",0,");

                    String[] atemp = new String[alistresult.length];
                    int B = 0;
                    // B counts candidates; the first code of a candidate starts its string and
                    // each later code is appended to it.
                    for (String s1: alistresult) {
                        String[] atemp1 = s1.split(",");
                        for (int j = 0; j < atemp1.length; j ++){
                            if (j == 0) {
                                atemp[B] = String.valueOf((char)Integer.parseInt(atemp1[j]));
                            }else {
                                atemp[B] += String.valueOf((char)Integer.parseInt(atemp1[j]));
                            }
                        }
                        B++;
                    }

                    // Appending rather than replacing lets a name written over several bursts
                    // build up: a burst giving "A" and then one giving "B" leave Vresult[0] as
                    // "AB" when both are ranked first.
                    for (int i = 0; i < buffersize; i ++){
                        Vresult[i].append(atemp[i]);
                        Log.e("gtempssssss",""+Vresult[i].toString());
                    }
                }
            }else {
                // A non-zero code shows the whole reply to the user.
                Toast.makeText(this,jsonobj.toString(),Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls every 80 ms while isRunning. Once a burst has begun and more than 1000 ms have passed
     * since the latest stroke started, it closes the burst with a final -1,0 pair, sends the text
     * to handLineLanguage with the chns tag, posts the reply to writeLineHandler and starts a new
     * burst. The recognizer call blocks this worker thread, not the UI.
     */
    Runnable wlineThread = new Runnable() {
        @Override
        public void run() {
            while (isRunning) {
                if (start) {
                    // Example: strokes that begin at t=0 and t=600 are joined by a -1,0 separator,
                    // and the burst is sent on the first poll after t=1600.
                    if (System.currentTimeMillis() - now > 1000) {
                        sbuilder.append("-1").append(",").append("0");
                        String s = hwCloudManagerHandSingle.handLineLanguage("chns", sbuilder.toString());
                        Message m = new Message();
                        Bundle b = new Bundle();
                        b.putString("content", s);
                        m.setData(b);
                        writeLineHandler.sendMessage(m);
                        start = false;
                        sbuilder = new StringBuilder();
                    }
                }
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    private Cert temp = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hwCloudManagerHandSingle = new HWCloudManager(
                CreateSealAndPicActivity.this, getString(R.string.gardanexLis));

        for (int i = 0;i < buffersize;i ++) {
            Vresult[i] = new StringBuffer("");
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_signature;
    }

    /**
     * Inflates the custom bar holding the back area, seal name field and save icon and wires them
     * to onClick. It runs at the end of initView, after sealname is read, so the field shows the
     * name from the launch JSON; Save and etSealName are assigned only here. The bar is installed
     * only when a support action bar exists.
     */
    private void setActionBar() {
        View customView = mInflater.inflate(R.layout.layout_createsign_actionbar, null);
        ActionBar.LayoutParams customParam = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        ll_sign_back = customView.findViewById(R.id.ll_sign_back);
        etSealName = customView.findViewById(R.id.et_sign_name);
        Save = customView.findViewById(R.id.iv_sign_build);


        ll_sign_back.setOnClickListener(this);

        etSealName.setText(sealname);
        etSealName.setOnClickListener(this);
        etSealName.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etSealName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Save.setOnClickListener(this);
        etSealName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.e("TAAGGGGGG", actionId +","+event);

                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setCustomView(customView, customParam);
        }
    }


    /**
     * 在setContentLayout之前回调此接口
     */
    @Override
    protected void onBeforeSetContentLayout() {
        // Runs before the layout is set, so the landscape lock and the saved pen settings are in
        // place before initView applies them.
        super.onBeforeSetContentLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SharedPreferences sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        colorInt = sharedPreferences.getInt(PEN_COlOR, 0);
        widthInt = sharedPreferences.getInt(PEN_WIDTH, 2);
    }


    @Override
    public void initView() {

        if(getIntent()!= null) {
            // Each key below is read only when its name appears anywhere in the raw JSON text; a
            // name that shows up only inside a value passes the check, and getString then yields
            // null for the absent key. A parse failure is printed and leaves the defaults.
            addseal = getIntent().getExtras().getString("json");
        }
        if(!addseal.equals("")){
            try {
                JSONObject jsonObj = JSON.parseObject(addseal);
                if(addseal.contains("verifyName")) {
                    verifyName = jsonObj.getString("verifyName");
                }
                if(addseal.contains("certB64")) {
                    certB64 = jsonObj.getString("certB64");
                }
                if(addseal.contains("sealName")){
                    sealname = jsonObj.getString("sealName");
                }
                if(addseal.contains("userType")){
                    userType = jsonObj.getInteger("userType");
                }
                if(addseal.contains("sealStart")){
                    startTime = jsonObj.getString("sealStart");
                }
                if(addseal.contains("sealExprie")){
                    endTime = jsonObj.getString("sealExprie");
                }
                if(addseal.contains("sealWidth")){
                    width = jsonObj.getString("sealWidth");
                }
                if(addseal.contains("sealHeight")){
                    height = jsonObj.getString("sealHeight");
                }
                if(addseal.contains("passCode")) {
                    passCode = jsonObj.getString("passCode");
                }
                if(addseal.contains("upPicUrl")) {
                    upPicUrl = jsonObj.getString("upPicUrl");
                }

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

        // The stored colour may lack alpha, so OR-ing with 0xFF000000 makes it opaque; the default
        // 0 becomes 0xFF000000, opaque black.
        mGlobalConfig.setSignColor(colorInt | 0xFF000000);
        mGlobalConfig.setSignWidth(widthInt);

        mSignaturePad.setPenColor(mGlobalConfig.getSignColor());
        // The stored width is a list position mapped through linePen; the default 2 gives pen
        // width 7.
        mSignaturePad.setWidth(linePen[mGlobalConfig.getSignWidth()]);

        listView = (ListView) findViewById(R.id.lv_line_width);

        cbPen.setOnCheckedChangeListener(this);
        cbEraser.setOnCheckedChangeListener(this);



        tvClear.setOnClickListener(this);
        // One ColorButton per usable colour; the button whose opaque value equals the configured
        // colour is remembered as mColorSelected. If none matches, no button is pressed and the
        // configured colour stays as set above.
        int[] colors = mGlobalConfig.getSignUseableColor();
        for (int i = 0; i < colors.length; i++) {
            ColorButton color = new ColorButton(CreateSealAndPicActivity.this, colors[i], 25);
            color.setListener(mColorListener);
            mLayoutColors.addView(color);
            if (((colors[i] | 0xFF000000) == mGlobalConfig.getSignColor())) {
                mColorSelected = color;
            }
        }


        if (mColorSelected != null) {
            mColorSelected.prass(true);
        }

        if (mColorSelected != null) {
            // The config then holds the selected button's own getColor value instead of the OR-ed
            // one.
            mGlobalConfig.setSignColor(mColorSelected.getColor());
        }



        // Builds the four width rows from the parallel arrays and marks the saved position as
        // selected.
        for (int i = 0; i < 4; i++) {
            LineSelBean lineSelBean = new LineSelBean();
            lineSelBean.setName(linename[i]);
            lineSelBean.setBitmap(BitmapCreate(linepic[i]));
            lineSelBean.setWidth(linewidth[i]);
            list.add(lineSelBean);
        }
        Log.e("istview!!!!!!!", list.size() + "++" + list);

        madapter = new LineSelAdapter(this, list);
        listView.setAdapter(madapter);
        madapter.setSelectedPosition(widthInt);

        // Picking a width applies it to the pad at once, hides the menu, and stores the position
        // in both preferences and the config, so a later eraser toggle restores this width.
        // Unchecking cbPen also resets mIsWrittenMenuShowing through onCheckedChanged.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSignaturePad.setWidth(linePen[position]);
                madapter.setSelectedPosition(position);
                madapter.notifyDataSetInvalidated();
                mWrittenMenuConfig.setVisibility(View.GONE);
                cbPen.setChecked(false);
                SharedPreferences sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt(PEN_WIDTH, position);
                mGlobalConfig.setSignWidth(position);
                editor.commit();
            }
        });
        // These callbacks build the stroke text the recognition loop sends, and enable or disable
        // the clear and save controls.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {

            @Override
            public void onStartSigning(float x, float y) {
                start = true;
                //记住上一次时间戳
                init = now;
                //获取当前时间
                now = System.currentTimeMillis();
                // A stroke that begins 100 to 1000 ms after the previous one is preceded by a -1,0
                // separator; a gap under 100 ms adds none. After the loop has sent a burst the gap
                // is already over 1000 ms, so the next burst starts without a separator, and on
                // the very first stroke now was 0, which makes the gap huge.
                if ((now - init >= 100) && (now - init <= 1000)) {
                    sbuilder.append("-1,").append("0,");
                }
                // Coordinates are truncated to ints and every value ends with a comma; the loop's
                // closing -1,0 completes the list.
                sbuilder.append((int) x).append(",").append((int) y).append(",");

            }

            @Override
            public void onSigning(float x, float y) {
                sbuilder.append((int) x).append(",").append((int) y).append(",");

            }

            @Override
            public void onSigned() {

                tvClear.setEnabled(true);
                Save.setEnabled(true);
            }

            // Clearing the pad also discards every recognized candidate, so the verifyName check
            // starts over with the new writing.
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


    /**
     * Records the pad's screen top and its bottom as top plus height. The recognition loop starts
     * only when a verifyName was given; without one, strokes still collect in sbuilder but are
     * never sent.
     */
    @Override
    public void initData() {
        //获取签名版的上、下边坐标
        int[] location = new int[2];
        mSignaturePad.getLocationOnScreen(location);
        top = location[1];
        bottom = top + mSignaturePad.getHeight();
        if (verifyName != null) {
            new Thread(wlineThread).start();
        }

    }


    /**
     * Applies the tapped colour with full alpha, hides the menu, and walks the colour row so only
     * buttons whose colour equals the tapped value are pressed. The raw value goes to preferences
     * and the opaque one to the config, matching how initView reads them back.
     */
    ColorButton.ClickListener mColorListener = new ColorButton.ClickListener() {
        @Override
        public void onClick(int color) {
            Log.e("colorInt~~~~!!!!!!!", color + "");
            mSignaturePad.setPenColor(color | 0xFF000000);
            mWrittenMenuConfig.setVisibility(View.GONE);
            cbPen.setChecked(false);
            for (int i = 0; i < mLayoutColors.getChildCount(); i++) {
                View v = mLayoutColors.getChildAt(i);
                if (v instanceof ColorButton) {
                    ColorButton btn = (ColorButton) v;
                    if (btn.getColor() == color) {
                        btn.prass(true);
                        SharedPreferences sharedPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(PEN_COlOR, color);
                        mGlobalConfig.setSignColor(color | 0xFF000000);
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
                //显示签字笔菜单
                if (!mIsWrittenMenuShowing) {
                    mWrittenMenuConfig.setVisibility(View.VISIBLE);
                    mIsWrittenMenuShowing = true;
                }
            } else {
                //关闭选项框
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
                // The label names the mode the box will switch to when tapped next.
                cbEraser.setText("橡皮");
            } else {
                mSignaturePad.setEraColor(0);
                mSignaturePad.setWidth(100.0F);
                cbEraser.setText("签字");
            }
        }

    }

    /**
     * Decodes a drawable resource into a Bitmap for a width row; decodeStream returns null when
     * the data cannot be decoded.
     */
    public Bitmap BitmapCreate(int id) {

        InputStream is = getResources().openRawResource(id);
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Scans response headers from index 1 until getHeaderFieldKey returns null, keeping the
     * name=value part of each Set-Cookie header. Each match overwrites the previous one, so only
     * the last cookie is returned, or an empty string when there is none; "SID=abc; Path=/" yields
     * "SID=abc". A Set-Cookie value without ';' makes substring throw, which the callers turn into
     * handler codes 1 or 2.
     */
    private static String getCookies(HttpURLConnection conn) {
        String cookies = "";
        String headerKey;
        for (int i = 1; (headerKey = conn.getHeaderFieldKey(i)) != null; i++) {
            if (headerKey.equalsIgnoreCase("set-cookie")) {
                String cookie = conn.getHeaderField(i);
                cookie = cookie.substring(0, cookie.indexOf(";"));
                cookies = cookie;
            }
        }
        return cookies;
    }

    /**
     * 获取随机数
     */
    private void getRandom() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)) + "getRandom.do";
                    URL connurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) connurl.openConnection();
                    if (conn.getResponseCode() == 200) {
                        String wkCookie = getCookies(conn);
                        StringBuffer wkBuffer = new StringBuffer();
                        String readLine;
                        InputStream is = conn.getInputStream();
                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        while ((readLine = responseReader.readLine()) != null) {
                            wkBuffer.append(readLine);
                        }
                        Log.e("wkBuffer", wkBuffer.toString());
                        responseReader.close();
                        conn.disconnect();
                        SealRandomBean sealRandomBean = JSON.parseObject(wkBuffer.toString(), SealRandomBean.class);
                        // With certG "X" and random string "r1" the ticket is "X_r1" before
                        // encryption.
                        String wkLoginTicket = getString(R.string.certG) + "_" + sealRandomBean.getRandomString();
                        String wkEncryptedLoginTicket = AesUtils.encrypttoStr(wkLoginTicket, "SEAL_SERVICE_KEY");
                        Message message = Message.obtain();
                        Bundle data = new Bundle();
                        data.putString("encryptedLoginTicket", wkEncryptedLoginTicket);
                        data.putString("cookie", wkCookie);
                        message.what = 5;
                        message.setData(data);
                        handler.sendMessage(message);
                        return;
                    }
                    // runOnUiThread is needed because the toast is raised from this worker thread.
                    runOnUiThread(() -> MyToast.shortToast(CreateSealAndPicActivity.this, "获取随机数失败"));
                    handler.sendEmptyMessage(3);
                } catch (Exception wkException) {
                    Log.e("wkGetRandomException", wkException.toString());
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 登录印章服务器
     *
     * @param encryptedLoginTicket
     * @param cookie
     */
    private void interLogin(String encryptedLoginTicket, String cookie) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)) + "interLogin.do?encryptedLoginTicket=" + encryptedLoginTicket;
                    URL connurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) connurl.openConnection();
                    conn.setRequestProperty("Cookie", cookie);
                    if (conn.getResponseCode() == 200) {
                        String wkCookie = getCookies(conn);
                        String wkResultCode = conn.getHeaderField("Result-Code");
                        Log.e("wkResultCode", "==" + wkResultCode);
                        if (!wkResultCode.equals("0")) {

                            String readLine;
                            StringBuffer wkBuffer = new StringBuffer();
                            BufferedReader responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            while ((readLine = responseReader.readLine()) != null) {
                                wkBuffer.append(readLine);
                            }
                            Log.e("wkBuffer", wkBuffer.toString());
                            responseReader.close();
                            handler.sendEmptyMessage(4);
                        } else {

                            Message message = Message.obtain();
                            message.what = 6;
                            message.obj = wkCookie;
                            handler.sendMessage(message);
                        }
                        conn.disconnect();
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } catch (Exception wkException) {
                    Log.e("wkInterLoginException", wkException.toString());
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * 中文乱码的转换
     * @param strs
     * @return
     */
    public static String toUtf8(String strs){
        String str = null;
        try{
            str = new String(strs.getBytes("UTF-8"),"UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
           return str;
    }

    /**
     * 请求后台新办印章
     */
    private void addSeal(final String cookie) throws JSONException {
        Intent intent = new Intent();
        JSONObject jo = new JSONObject();
        try {
            Cert cert = Cert.Creator.create(CreateSealAndPicActivity.this, certB64);
            Map<String, String> map = new HashMap<>();
            map.put("certB64", certB64);
            map.put("userName", cert.getSubjectItem(7, 0));
            map.put("userType", "" + userType);
            map.put("sealName",toUtf8(etSealName.getText().toString().trim()));
            map.put("sealOwner", cert.getSubjectItem(0, 0));
            map.put("sealStart", BaseUtils.BJTime());
            map.put("sealExprie", cert.getNotAfter().getTime() + "");
            map.put("sealB64", sealB64);
            // Width and height go out only as a pair; if either is missing, the request carries
            // neither.
            if (width != null && height != null){
                map.put("sealWidth", width);
                map.put("sealHeight", height);
            }

            String resp = HttpPostCookieUtil.getHttp().postRequset(CreateSealAndPicActivity.this, System.getProperty("seal.base.url", getString(R.string.BaseSEALURL)) + "addSeal.do", map,
                    cookie);
            Log.e("wkresp", resp);
            hideWaitDialog();
            // This is a substring test on the raw reply text; the field itself is then read by
            // parsing the JSON.
            if (resp.contains("sealB64")) {
                // The TX parser is tried first and the GM parser only when it returns null; if
                // both return null, the first getter call throws and the catch reports failure.
                SealInfo sealInfo = new TXSealUtil().parseSeal((JSON.parseObject(resp)).getString("sealB64"));
                if (sealInfo == null) sealInfo = new GMSealUtil().parseSeal((JSON.parseObject(resp)).getString("sealB64"));
                jo.put("code", "0");
                jo.put("msg", "新办成功");

                jo.put("version", sealInfo.getVersion());
                jo.put("sealSerialNumber", "" + sealInfo.getSealSerialNumber());
                jo.put("algorithmIdentifier", "" + sealInfo.getAlgorithmIdentifier());
                jo.put("sealVersion", "" + sealInfo.getSealVersion());
                jo.put("sealType", sealInfo.getSealType());
                jo.put("sealIdentifier", sealInfo.getSealIdentifier());
                jo.put("sealName", sealInfo.getSealName()+"");
                jo.put("sealIssuer", sealInfo.getSealIssuer()+"");
                jo.put("sealUser", sealInfo.getSealUser()+"");
                jo.put("sealHolder", sealInfo.getSealHolder()+"");
                jo.put("sealHolderPhone", sealInfo.getSealHolderPhone()+"");
                jo.put("sealHolderId", sealInfo.getSealHolderId()+"");
                jo.put("certBindingType", sealInfo.getCertBindingType());
                jo.put("certBindingName", sealInfo.getCertBindingName()+"");
                jo.put("certBindingValue", sealInfo.getCertBindingValue()+"");
                // Date fields are written as epoch milliseconds in string form, as are beginDate,
                // endDate and the issuer certificate's notAfter below.
                jo.put("issuerTime", sealInfo.getIssuerTime().getTime() + "");
                jo.put("width", sealInfo.getWidth());
                jo.put("height", sealInfo.getHeight());
                jo.put("pictureType", sealInfo.getPictureType()+"");
                jo.put("picture", sealInfo.getPicture()+"");
                jo.put("beginDate", sealInfo.getBeginDate().getTime() + "");
                jo.put("endDate", sealInfo.getEndDate().getTime() + "");
                jo.put("sealIssuerCertInfoDN",sealInfo.getSealIssuerCertInfoDN());
                jo.put("sealIssuerCertInfoSN", sealInfo.getSealIssuerCertInfoSN()+"");
                jo.put("sealIssuerCertInfoNotAfter", sealInfo.getSealIssuerCertInfoNotAfter().getTime() + "");
                jo.put("cert", sealInfo.getCert()+"");
                jo.put("sealMakerCert", sealInfo.getSealMakerCert() + "");
                jo.put("tbSign", sealInfo.getTbSign());
                jo.put("signedData", sealInfo.getSignedData());
                jo.put("sealBase64", sealInfo.getSealBase64()+"");


                intent.putExtra("json", jo.toString());
                setResult(102, intent);
                finish();

            } else {
                jo.put("code","1");
                jo.put("msg", "新办失败");
                intent.putExtra("json",jo.toString());
                setResult(102, intent);
                finish();

            }

        } catch (Exception e) {
            jo.put("code","1");
            jo.put("msg", "新办失败");
            intent.putExtra("json",jo.toString());
            setResult(102, intent);
            finish();

        }
    }

    /**
     * Returns the directory dirName under external storage. mkdirs returns false both on failure
     * and when the directory already exists; createNewFile is then tried, and on an existing
     * directory it returns false without change, so the File is returned either way.
     */
    public File creatFolder(String dirName) throws IOException {
        //create folder if not present on SDCard
        File folder = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!folder.mkdirs()) folder.createNewFile();
        return folder;
    }




    /**
     * Shrinks the image until its PNG encoding is under 20 KB, then writes it to
     * yizhengqian/picName on external storage. Each pass scales the original, not the previous
     * result, to 80, 60, 40 and then 20 percent: a 1000x500 bitmap is tried at 800x400, 600x300,
     * 400x200 and 200x100. PNG is lossless and ignores the quality value, so only scaling reduces
     * size. If no pass gets under 20 KB, the 20 percent encoding is the one written.
     */
    public void saveBitmapToPNG(Bitmap mBitmap, String picName) throws IOException {
        int quality = 100;
        File file = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 逐步缩小图片，直到压缩后小于20KB
        for (int i = 1; i < 5; i++) {
            baos.reset();
            int bitWidth = mBitmap.getWidth();
            int bitHeight = mBitmap.getHeight();
            int size = 10 - 2 * i;
            bitWidth = bitWidth * size / 10;
            bitHeight = bitHeight * size / 10;
            Bitmap b2 = Bitmap.createScaledBitmap(mBitmap, bitWidth, bitHeight, true);
            Canvas c = new Canvas(b2);
            c.drawColor(Color.TRANSPARENT);
            c.drawBitmap(b2, 0, 0, null);
            b2.compress(Bitmap.CompressFormat.PNG, quality, baos);


            // Kilobytes are rounded down, so 20479 bytes counts as 19 and passes.
            int realSize = baos.toByteArray().length / 1024;
            Log.e("baos!!!!!!!",""+realSize);

            if (realSize < 20) {
                break;
            }
        }

        // Save reads Signature.png back from this same folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "/yizhengqian");
        Log.e("eeeeeeeeeeeeeeeee","+"+folder);
        if (!folder.mkdirs()) {
            folder.createNewFile();
        }
        // If the folder is still absent, file stays null and the FileOutputStream constructor
        // throws a NullPointerException, which addPNGSignatureToFolder reports as false.
        if (folder.exists()) {
            file = new File(folder, picName);
        }
        Log.e("cccccccccccccccc","+"+file);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Write and close failures are only logged, so the method still returns normally.
            try {
                Log.e("baos1111111",""+baos.toByteArray().length);
                fos.write(baos.toByteArray());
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

        // The caller's bitmap is recycled here, so it must not be used after this call.
        recycleBitmap(mBitmap);
    }

    /**
     * Recycles each non-null bitmap that is not already recycled; a null array and null entries
     * are skipped.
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
     * Saves under the fixed name Signature.png, the path Save encodes afterwards, and turns any
     * exception into false.
     */
    public boolean addPNGSignatureToFolder(Bitmap mSaveBitmap) {
        boolean result = false;
        try {
            saveBitmapToPNG(mSaveBitmap, "Signature.png");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *
     * 字符串中是否包含特殊字符
     */

    public static boolean isSpecialChar(String str) {
        String regEx="[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * Dispatches by view identity. Save runs only when launch JSON was given and the pad has ink,
     * then checks in order that the name is non-blank, has no special character and no emoji, and,
     * when verifyName is set, that some Vresult candidate contains it; a failed name match also
     * clears the pad. After the wait dialog is shown, the mode follows the inputs present: certB64
     * first, then passCode, otherwise a toast.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onClick(View v) {
        if (v == tvClear) {
            mSignaturePad.clear();
        } else if (v == etSealName) {
            etSealName.findFocus();
        } else if (v == Save) {
            if(!addseal.equals("")) {
                if (mSignaturePad.isEmpty()) {
                    return;
                }
                if (etSealName.getText().toString().trim().equals("")) {

                    AppContext.showToast("请输入印章名称");
                    return;
                }
                if(isSpecialChar(etSealName.getText().toString().trim())){
                    AppContext.showToast("印章名称不能有特殊字符");
                    return;
                }

                if(containsEmoji(etSealName.getText().toString().trim())){
                    AppContext.showToast("不支持表情输入");
                    return;
                }
                if (verifyName != null) {
                    int i;
                    // The loop index records the outcome: reaching buffersize means none of the
                    // candidates contained verifyName.
                    for (i = 0; i < buffersize; i++) {
                        if (Vresult[i].toString().contains(verifyName)) {
                            break;
                        }
                    }
                    if (i == buffersize) {
                        AppContext.showToast("签名与实际不符，请重新书写");
                        mSignaturePad.clear();
                        return;
                    }
                }
                showWaitDialog("正在生成印章");
                // Certificate mode. With both width and height given, the drawing keeps the pad
                // size, since extractThumbnail centre-crops and scales to exactly that size.
                if (certB64 != null && !certB64.isEmpty()){
                    if (width != null && height != null){
                        Bitmap bitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(),
                                mSignaturePad.getWidth(), mSignaturePad.getHeight());

                        // extractThumbnail returns null when the pad bitmap is null.
                        if (bitmap == null) {
                            hideWaitDialog();
                            Toast.makeText(CreateSealAndPicActivity.this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (!addPNGSignatureToFolder(bitmap)) {
                                hideWaitDialog();
                                Toast.makeText(CreateSealAndPicActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                                Log.e("wk", "保存失败");
                                return;
                            }
                        }
                        try {
                            // Reads back the file just written, so the request carries the
                            // compressed PNG rather than the in-memory bitmap.
                            sealB64 = BaseUtils.encodeBase64File(Environment.getExternalStorageDirectory() + "/yizhengqian/Signature.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The cloud flag chooses a single request through addHscSeal over the
                        // getRandom, interLogin and addSeal chain.
                        if (ConfigManager.getSealHscCloudEnable()){
                            new Thread(() -> addHscSeal()).start();
                        }else {
                            getRandom();
                        }
                    }else {
                        // Without dimensions the drawing is shrunk by the sealWidthScale and
                        // sealHeightScale resources, which must parse as integers: with both set
                        // to 2, an 800x400 drawing becomes 400x200.
                        Bitmap bitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(),
                                mSignaturePad.getWidth(), mSignaturePad.getHeight());

                        Bitmap transparentSignatureBitmap = mSignaturePad.getTransparentSignatureBitmap(bitmap);
                        Matrix mat = new Matrix();
                        int w = Integer.valueOf(getString(R.string.sealWidthScale));
                        int h = Integer.valueOf(getString(R.string.sealHeightScale));

                        mat.setScale(1f /w,1f/h);
                        // createBitmap applies the scale matrix to the whole bitmap, and filter
                        // false means no smoothing while scaling.
                        Bitmap bitmap1 = Bitmap.createBitmap(transparentSignatureBitmap, 0, 0,
                                transparentSignatureBitmap.getWidth(), transparentSignatureBitmap.getHeight(), mat, false);
                        if (bitmap1 == null) {
                            hideWaitDialog();
                            Toast.makeText(CreateSealAndPicActivity.this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
                            return;
                        } else {

                            if (!addPNGSignatureToFolder(bitmap1)) {
                                hideWaitDialog();
                                Toast.makeText(CreateSealAndPicActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                                Log.e("wk", "保存失败");
                                return;
                            }
                        }
                        try {
                            sealB64 = BaseUtils.encodeBase64File(Environment.getExternalStorageDirectory() + "/yizhengqian/Signature.png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (ConfigManager.getSealHscCloudEnable()){
                            new Thread(() -> addHscSeal()).start();
                        }else {
                            getRandom();
                        }

                    }
                }else if(passCode != null  && !passCode.isEmpty()){
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(mSignaturePad.getTransparentSignatureBitmap(),
                            mSignaturePad.getWidth(), mSignaturePad.getHeight());

                    Bitmap transparentSignatureBitmap = mSignaturePad.getTransparentSignatureBitmap(bitmap);
                    Matrix mat = new Matrix();
                    int w = Integer.valueOf(getString(R.string.sealWidthScale));
                    int h = Integer.valueOf(getString(R.string.sealHeightScale));

                    mat.setScale(1f /w,1f/h);
                    Bitmap bitmap1 = Bitmap.createBitmap(transparentSignatureBitmap, 0, 0,
                            transparentSignatureBitmap.getWidth(), transparentSignatureBitmap.getHeight(), mat, false);
                    if (bitmap1 == null) {
                        hideWaitDialog();
                        Toast.makeText(CreateSealAndPicActivity.this, "印章图片为空，请确认输入", Toast.LENGTH_SHORT).show();
                        return;
                    } else {

                        if (!addPNGSignatureToFolder(bitmap1)) {
                            hideWaitDialog();
                            Toast.makeText(CreateSealAndPicActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
                            Log.e("wk", "保存失败");
                            return;
                        }
                    }
                    try {
                        sealB64 = BaseUtils.encodeBase64File(Environment.getExternalStorageDirectory() + "/yizhengqian/Signature.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // addSeal() blocks on the upload and ends the activity itself, so it gets its
                    // own thread.
                    new Thread(() -> addSeal()).start();

                }else {
                    Toast.makeText(CreateSealAndPicActivity.this, "请确认输入的参数是否正确", Toast.LENGTH_LONG).show();
                }
            }
        } else if (v == ll_sign_back) {
            // The back area finishes without setting a result, so the caller receives
            // RESULT_CANCELED.
            finish();
        } else if (v == iv_pen_sel) {
            //显示签字笔菜单
            if (!mIsWrittenMenuShowing) {
                mWrittenMenuConfig.setVisibility(View.VISIBLE);
                mIsWrittenMenuShowing = true;
            } else {
                //关闭选项框
                mWrittenMenuConfig.setVisibility(View.GONE);
                mIsWrittenMenuShowing = false;
            }
        }


    }
    /*
     * 通过云端服务新办印章
     */
    private void addHscSeal() {
        try {
            Cert cert = Cert.Creator.create(CreateSealAndPicActivity.this, certB64);
            Map<String, String> map = new HashMap<>();
            map.put("certB64", certB64);
            map.put("userName", cert.getSubjectItem(7, 0));
            map.put("userTypes", "" + userType);
            map.put("sealName",etSealName.getText().toString());
            map.put("sealOwner", cert.getSubjectItem(0, 0));
            map.put("sealStart", startTime);
            map.put("sealExprie", endTime);
            map.put("sealB64", sealB64);
            // Size, picture id and unit code are fixed for this path, whatever sealWidth and
            // sealHeight the launch JSON held.
            map.put("sealWidth", "40");
            map.put("sealHeight", "40");
            map.put("sealPicId", "1110000");
            map.put("sealUnitCode", "001236");
            String resp = HttpPostCookieUtil.getHttp().HcspostRequset(CreateSealAndPicActivity.this,
                    System.getProperty("seal.hsc.url", getResources().getString(R.string.HscCloudURL))+"/addSeal.do", map);
            Log.e("wkresp",resp);
            JSONObject jsonObj = new JSONObject();
            Intent intent = new Intent();
            if (resp.isEmpty()){
                jsonObj.put("code", "1");
                jsonObj.put("msg", "签章数据为空");
                hideWaitDialog();
                runOnUiThread(() -> MyToast.shortToast(CreateSealAndPicActivity.this, "新办失败"));
                intent.putExtra("json", jsonObj.toString());
                setResult(102, intent);
                finish();
            }else {
                String newSealB64 = ((JSON.parseObject(resp)).getString("sealB64"));
                if(newSealB64 != null && !newSealB64.equals("")){
                    SealInfo sealInfo = null;
                    try {
                        // Each parser is called once to test the format and again to keep the
                        // result; an unknown format throws here, and because this inner catch
                        // takes only CertException, the outer catch handles it.
                        if(new TXSealUtil().parseSeal(newSealB64) != null){
                            sealInfo = new TXSealUtil().parseSeal(newSealB64);
                        }else if(new GMSealUtil().parseSeal(newSealB64) != null){
                            sealInfo = new GMSealUtil().parseSeal(newSealB64);
                        }else {
                            throw new Exception("签章解析失败，未知的签章格式");
                        }
                        jsonObj.put("code", "0");
                        jsonObj.put("msg", "新办成功");
                        jsonObj.put("version", sealInfo.getVersion());
                        jsonObj.put("sealSerialNumber", "" + sealInfo.getSealSerialNumber());
                        jsonObj.put("algorithmIdentifier", "" + sealInfo.getAlgorithmIdentifier());
                        jsonObj.put("sealVersion", "" + sealInfo.getSealVersion());
                        jsonObj.put("sealType", sealInfo.getSealType());
                        jsonObj.put("sealIdentifier", sealInfo.getSealIdentifier());
                        jsonObj.put("sealName", sealInfo.getSealName()+"");
                        jsonObj.put("sealIssuer", sealInfo.getSealIssuer()+"");
                        jsonObj.put("sealUser", sealInfo.getSealUser()+"");
                        jsonObj.put("sealHolder", sealInfo.getSealHolder()+"");
                        jsonObj.put("sealHolderPhone", sealInfo.getSealHolderPhone() + "");
                        jsonObj.put("sealHolderId", sealInfo.getSealHolderId() + "");
                        jsonObj.put("certBindingType",sealInfo.getCertBindingType());
                        jsonObj.put("certBindingName",sealInfo.getCertBindingName()+"");
                        jsonObj.put("certBindingValue",sealInfo.getCertBindingValue()+"");
                        jsonObj.put("issuerTime", ""+sealInfo.getIssuerTime().getTime());
                        jsonObj.put("width", sealInfo.getWidth());
                        jsonObj.put("height", sealInfo.getHeight());
                        jsonObj.put("pictureType", sealInfo.getPictureType()+"");
                        // picture carries the base64 of the locally drawn image from sealB64
                        // rather than a value read from the parsed seal.
                        jsonObj.put("picture", "" + sealB64);
                        jsonObj.put("beginDate", "" + sealInfo.getBeginDate().getTime());
                        jsonObj.put("endDate", "" + sealInfo.getEndDate().getTime());
                        jsonObj.put("sealIssuerCertInfoDN",sealInfo.getSealIssuerCertInfoDN());
                        jsonObj.put("sealIssuerCertInfoSN", sealInfo.getSealIssuerCertInfoSN() + "");
                        jsonObj.put("sealIssuerCertInfoNotAfter",sealInfo.getSealIssuerCertInfoNotAfter().getTime() + "");
                        jsonObj.put("cert", sealInfo.getCert() + "");
                        jsonObj.put("sealMakerCert", sealInfo.getSealMakerCert() + "");
                        jsonObj.put("tbSign",sealInfo.getTbSign());
                        jsonObj.put("signedData",sealInfo.getSignedData());
                        jsonObj.put("sealBase64",sealInfo.getSealBase64()+"");


                        intent.putExtra("json", jsonObj.toString());
                        setResult(102, intent);
                        finish();
                    } catch (CertException e) {
                        e.printStackTrace();
                        finishHscSealFailed();
                    }
                } else {
                    finishHscSealFailed();
                }
            }
        } catch (Exception e) {
            finishHscSealFailed();
        }
    }

    /**
     * Shared failure exit for addHscSeal: hides the dialog, toasts on the UI thread, and returns a
     * code 1 JSON under result 102 before finishing.
     */
    private void finishHscSealFailed() {
        hideWaitDialog();
        runOnUiThread(() -> MyToast.shortToast(CreateSealAndPicActivity.this, "新办失败"));
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("code", "1");
        jsonObj.put("msg", "新办失败");
        Intent intent = new Intent();
        intent.putExtra("json", jsonObj.toString());
        setResult(102, intent);
        finish();
    }


    /*
     * 上传图片手写章到服务器
     * */
    private void addSeal() throws JSONException {
        Map<String, String> map = new HashMap<>();
        map.put("passCode",passCode);
        map.put("sealName",toUtf8(etSealName.getText().toString().trim()));
        // In URL form encoding an unescaped plus decodes as a space, so each '+' is sent as %2B:
        // "ab+c" goes out as "ab%2Bc".
        map.put("b64Image",sealB64.replace("+","%2B"));
        Log.e("sealB64",""+sealB64.replace("+","%2B"));

        String resp = HttpPostCookieUtil.getHttp().postRequset(CreateSealAndPicActivity.this, upPicUrl, map);

        Log.e("wkresp",resp);

        Intent intent = new Intent();
        JSONObject jo = new JSONObject();
        if(resp.isEmpty()){
            hideWaitDialog();
            jo.put("code","1");
            jo.put("msg","图片手写章新办失败");
            intent.putExtra("json",jo.toString());
            setResult(102,intent);
            runOnUiThread(() -> MyToast.shortToast(CreateSealAndPicActivity.this, "新办失败"));
            finish();
        }else {
            String status = (JSON.parseObject(resp)).getString("status");
            if(status.equals("0")){
                hideWaitDialog();
                jo.put("code","0");
                jo.put("msg","图片手写章新办成功");
                intent.putExtra("json",jo.toString());
                setResult(102,intent);
                runOnUiThread(() -> MyToast.shortToast(CreateSealAndPicActivity.this, "新办成功"));
                finish();
            }else {
                hideWaitDialog();
                jo.put("code","1");
                jo.put("msg","图片手写章新办失败");
                intent.putExtra("json",jo.toString());
                setResult(102,intent);
                runOnUiThread(() -> MyToast.shortToast(CreateSealAndPicActivity.this, "新办失败"));
                finish();
            }
        }
    }

    /**
     * 检测是否有emoji表情
     * @param source
     * @return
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
     * 判断是否是Emoji
     * @param codePoint    比较的单个字符
     * @return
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
