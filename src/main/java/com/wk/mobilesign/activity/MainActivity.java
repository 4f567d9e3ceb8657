/*
 * Hosts the app's bottom-tab home screen. It swaps six fragments in one container, opens a pop-up
 * menu of create actions behind a rotating add button, and routes files to a PDF viewer, either by
 * a com.openPDF broadcast or by starting MyFileActivity, depending on the fileModuleType string
 * resource. The files come from share intents or are created here. A taken or picked photo becomes
 * a PDF through a chain that passes through its own receiver: the result broadcasts an upload, the
 * server reply gives a download URL, and the download outcome is broadcast back to be renamed and
 * opened. The fields filePath, fileName and downloadUrl carry one conversion's values between
 * these asynchronous steps. It also reports stored push identifiers, offers fingerprint login once
 * with a keystore-backed cipher, and decides what the back key does.
 */
package com.wk.mobilesign.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tellafen.identity.corp.common.PalUtils;
import com.wk.checkupdatelibrary.checkupdate.CheckUpdate;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.ChooseTemplateActivity;
import com.wk.mobilesign.activity.File.FileManageActivity;
import com.wk.mobilesign.activity.File.MyFileActivity;
import com.wk.mobilesign.activity.Finger.FingerSpUtil;
import com.wk.mobilesign.activity.Finger.FingerprintDialogFragment;
import com.wk.mobilesign.activity.Finger.FingerprintUtil;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Mine.ModifyPwdOfSealActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.ImgToPdfBean;
import com.wk.mobilesign.fragment.File.FileFragment;
import com.wk.mobilesign.fragment.File.NewFileFragment;
import com.wk.mobilesign.fragment.Friend.FriendFragment;
import com.wk.mobilesign.fragment.Mine.MineFragment;
import com.wk.mobilesign.fragment.News.NewsFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.fragment.SignatureManage.SignatureManageFragment;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener of every tab and of the add button; onClick tells them apart by view
 * id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * These views are public, so other classes can reach the bottom bar, the first and fourth
     * tabs, the file-main tab and the add button, for example through mainActivity.
     */
    public LinearLayout llBottom, ll1, ll4, llFileMain;
    private LinearLayout ll2, ll3, llFriend;
    public ImageView imgAdd;
    private ImageView img1, img2, img3, img4, ivFriend, ivFileMain;
    private TextView tv1, tv2, tv3, tv4, tvFriend, tvFileMain;
    /**
     * Held per instance; initView refills all slots. Indexes
     * are fixed: 0 file, 1 news, 2 mine, 3 signature manage, 4 friend, 5 new file module.
     */
    private Fragment[] fragmentArr = new Fragment[6];
    /**
     * Index into fragmentArr of the fragment now shown. It is -1 until the first changeFragment
     * call, which then has nothing to hide.
     */
    private int position = -1;
    /**
     * 0 while the add menu is closed and the icon rests at 0 degrees, 1 while the menu is open and
     * the icon is turned to 135 degrees. Only imgAdd90 and imgAdd0 change it.
     */
    private int addType = 0;
    private PopupWindow popupWindow;
    /**
     * Tracks whether popupWindow is on screen, so show and dismiss each act only once. onKeyDown
     * reads it to close the menu on back.
     */
    private boolean popupWindowIsShowing = false;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the camera and
     * the gallery apart.
     */
    private static int TAKE_PHOTO = 104;
    private static int SELECT_PHOTO = 105;
    /**
     * Set by long-click broadcasts from the file list fragments. While it is true, a back press is
     * forwarded to them as com.MainActivity.onKeyDown instead of exiting.
     */
    private boolean fileIsLongClick = false;
    /**
     * Path of the image, then of the PDF, in the current conversion. It is set from the camera or
     * gallery result and later replaced by the renamed PDF path before pdfFile reads it.
     */
    private String filePath = "";
    /**
     * Name for the conversion. takePhoto sets it with a .jpg suffix, the upload handler cuts it to
     * the base name of filePath, and the download handler renames the PDF to it plus .pdf.
     */
    private String fileName = "";

    /**
     * Static handle to the latest instance, assigned in initView.
     */
    public static MainActivity mainActivity;

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mainActivity = this;

        llBottom = (LinearLayout) findViewById(R.id.ll_main_bottom);
        ll1 = (LinearLayout) findViewById(R.id.ll_main_1);
        ll2 = (LinearLayout) findViewById(R.id.ll_main_2);
        ll3 = (LinearLayout) findViewById(R.id.ll_main_3);
        ll4 = (LinearLayout) findViewById(R.id.ll_main_4);
        llFriend = (LinearLayout) findViewById(R.id.ll_main_friend);
        llFileMain = (LinearLayout) findViewById(R.id.ll_main_file_main);
        img1 = (ImageView) findViewById(R.id.iv_main_1);
        img2 = (ImageView) findViewById(R.id.iv_main_2);
        img3 = (ImageView) findViewById(R.id.iv_main_3);
        img4 = (ImageView) findViewById(R.id.iv_main_4);
        ivFriend = (ImageView) findViewById(R.id.iv_main_friend);
        ivFileMain = (ImageView) findViewById(R.id.iv_main_file_main);
        imgAdd = (ImageView) findViewById(R.id.iv_main_add);
        tv1 = (TextView) findViewById(R.id.tv_main_1);
        tv2 = (TextView) findViewById(R.id.tv_main_2);
        tv3 = (TextView) findViewById(R.id.tv_main_3);
        tv4 = (TextView) findViewById(R.id.tv_main_4);
        tvFriend = (TextView) findViewById(R.id.tv_main_friend);
        tvFileMain = (TextView) findViewById(R.id.tv_main_file_main);

        // All tabs and the add button share this activity's onClick.
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        llFriend.setOnClickListener(this);
        llFileMain.setOnClickListener(this);
        imgAdd.setOnClickListener(this);

        // All six fragments are created here but added to the container lazily, the first time
        // changeFragment selects each one.
        fragmentArr[0] = new FileFragment();
        fragmentArr[1] = new NewsFragment();
        fragmentArr[2] = new MineFragment();
        fragmentArr[3] = new SignatureManageFragment();
        fragmentArr[4] = new FriendFragment();
        fragmentArr[5] = new NewFileFragment();

        // The fileModuleType resource decides which file tab exists. "0" keeps the first tab with
        // FileFragment at index 0 and hides the file-main tab. Any other value shows the file-main
        // tab with NewFileFragment at index 5 and hides the first tab. openFile, newFile and
        // pdfFile branch on the same value.
        if (getResources().getString(R.string.fileModuleType).equals("0")){
            changeFragment(0);

            llFileMain.setVisibility(View.GONE);

            img1.setImageResource(R.mipmap.img_file_select);
            tv1.setTextColor(getResources().getColor(R.color.yellow_main));
        }else {
            changeFragment(5);

            ll1.setVisibility(View.GONE);

            ivFileMain.setImageResource(R.mipmap.img_file_select);
            tvFileMain.setTextColor(getResources().getColor(R.color.yellow_main));
        }

        ((MyApplication)getApplication()).setSrcFilePath("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // HandlePush also runs from initData and onNewIntent, so the stored push values are sent
        // again on each resume.
        HandlePush();
    }

    @Override
    public void initData() {

        // Prepares the wait dialog. It is shown only on the share paths below, where openFile or
        // the checkFileAuth callbacks hide it again.
        createMyDialog("请稍候···");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.FileFragment.isLongClick");
        filter.addAction("com.MyFileFragment.fileIsLongClick");
        filter.addAction("com.SendToMeFileFragment.fileIsLongClick");
        filter.addAction("com.imgToPdf.upload");
        filter.addAction("com.imgToPdf.download.success");
        filter.addAction("com.imgToPdf.download.failed");
        filter.addAction("com.zenrodor.core.reciver");
        filter.addAction("com.msaar.toModifyPwdOfSeal");
        filter.addAction("com.msaar.toSealModule");
        filter.addAction("com.CheckPassCodeError");
        // From API 33 a runtime receiver must say whether it is exported; these actions come from
        // inside the app, so it is not exported. Older versions take only senders that hold this
        // app's broadcast permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.BROADCAST", null);
        }

        // Launch extras decide the path. ShareActivity 1 opens a shared local file;
        // UrlShareActivity 1 opens a shared cloud file by its sid. The fingerprint offer runs only
        // when both extras are 0 or absent. Each share path shows the wait dialog and runs two
        // seconds later on the main thread.
        if (getIntent() != null){
            if (getIntent().getIntExtra("ShareActivity",0) == 0 && getIntent().getIntExtra("UrlShareActivity",0) == 0){
                HandleFingerLogin();
            }

            if (getIntent().getIntExtra("ShareActivity",0) == 1){

                showMyDialog();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openFile(getIntent());
                    }
                },2000);
            }

            if (getIntent().getIntExtra("UrlShareActivity",0) == 1){

                showMyDialog();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadUrlShareFile(getIntent());
                    }
                },2000);

            }
        }

        HandlePush();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike initData, there is no delay and no wait dialog here. The new intent is passed in
        // directly, because getIntent() is not replaced in this method.
        if (intent.getIntExtra("ShareActivity",0) == 1){
            openFile(intent);
        }

        if (intent.getIntExtra("UrlShareActivity",0) == 1){
            downloadUrlShareFile(intent);
        }
        ((MyApplication)getApplication()).setSrcFilePath("");

        HandlePush();
    }

    private void HandlePush(){
        // Both push_type and pushId are read from preferences and must be non-empty before
        // updatePushInfo runs. Nothing in this class clears them, so every call sends them again.
        String push_type = SPUtils.getString("push_type", "");
        String pushId = SPUtils.getString("pushId", "");
        if (!TextUtils.isEmpty(push_type) && !TextUtils.isEmpty(pushId)) {
            updatePushInfo(push_type, pushId);
        }
    }

    private void changeFragment(int num) {
        // Selecting the current tab does nothing. Otherwise the shown fragment is hidden, not
        // removed, so its state survives. The target is shown, or added to fl_main the first time
        // it is picked.
        if (num == position){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position != -1){
            transaction.hide(fragmentArr[position]);
        }
        if (fragmentArr[num].isAdded()){
            transaction.show(fragmentArr[num]);
        }else {
            transaction.add(R.id.fl_main, fragmentArr[num]).show(fragmentArr[num]);
        }
        // commitAllowingStateLoss lets the switch run without throwing even after the activity's
        // state was saved, for example when a broadcast performs a tab click. The change may then
        // be lost on restore.
        transaction.commitAllowingStateLoss();
        position = num;
    }

    /**
     * Resets all six tab icons and labels to the grey unselected look; onClick then highlights the
     * chosen tab.
     */
    private void setAllUnselect(){
        img1.setImageResource(R.mipmap.img_file_unselect);
        img2.setImageResource(R.mipmap.img_news_unselect);
        img3.setImageResource(R.mipmap.img_mine_unselect);
        img4.setImageResource(R.mipmap.img_signature_manage_unselect);
        ivFriend.setImageResource(R.mipmap.img_friend_unselect);
        ivFileMain.setImageResource(R.mipmap.img_file_unselect);

        tv1.setTextColor(getResources().getColor(R.color.color_666));
        tv2.setTextColor(getResources().getColor(R.color.color_666));
        tv3.setTextColor(getResources().getColor(R.color.color_666));
        tv4.setTextColor(getResources().getColor(R.color.color_666));
        tvFriend.setTextColor(getResources().getColor(R.color.color_666));
        tvFileMain.setTextColor(getResources().getColor(R.color.color_666));
    }

    /**
     * 从分享跳转，自动打开文件
     */
    private void openFile(Intent intent){

        // Hides the wait dialog that initData's share path showed; the file comes from the
        // srcFilePath extra. With fileModuleType "0" the path goes out on the com.openPDF
        // broadcast; otherwise MyFileActivity opens it as a local file.
        hideMyDialog();

        if (getResources().getString(R.string.fileModuleType).equals("0")) {

            Intent intent1 = new Intent();
            intent1.setAction("com.openPDF");
            intent1.putExtra("filePath", intent.getStringExtra("srcFilePath"));
            sendBroadcast(intent1);

        } else {

            Intent intent1 = new Intent(MainActivity.this, MyFileActivity.class);
            intent1.putExtra("isOpenLocalFile", true);
            intent1.putExtra("isSuccess", true);
            intent1.putExtra("filePath", intent.getStringExtra("srcFilePath"));
            startActivity(intent1);

        }

    }

    /**
     * 文件云文件下载
     */
    private void downloadUrlShareFile(Intent intent){
        // Asks the server, with the stored passCode, whether this user may access the shared file
        // sid. Empty or HTML replies show a retry toast. Status 0 opens MyFileActivity to download
        // by sid and name; any other status shows the server's msg. Every callback hides the wait
        // dialog.
        String fileSid = intent.getStringExtra("fileSid");
        String fileName = intent.getStringExtra("fileName");
        SendRequest.checkFileAuth(SPUtils.getString("passCode", ""), fileSid, new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                hideMyDialog();
                Log.e("wkSuccess", res);

                // A reply containing "html>" is taken as an error page rather than JSON, so it is
                // never parsed.
                if (res.contains("html>") || TextUtils.isEmpty(res)){
                    Toast.makeText(MainActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                JSONObject object = JSON.parseObject(res);
                if (object.getIntValue("status") == 0){

                    Intent intent1 = new Intent(MainActivity.this, MyFileActivity.class);
                    intent1.putExtra("isOpenDownloadUrl",true);
                    intent1.putExtra("fileSid",fileSid);
                    intent1.putExtra("fileName",fileName);
                    startActivity(intent1);

                }else {
                    Toast.makeText(MainActivity.this, ""+object.getString("msg"), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(MainActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tab case first closes an open add menu, then switches fragment and colours the
        // status bar with dark status-bar icons. The mine tab uses its own yellow colour and the
        // others use background_main. Finally the highlight moves to the chosen tab.
        switch (view.getId()) {
            case R.id.ll_main_1:

                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(0);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.background_main));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                img1.setImageResource(R.mipmap.img_file_select);
                tv1.setTextColor(getResources().getColor(R.color.yellow_main));
                break;
            case R.id.ll_main_2:

                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(1);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.background_main));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                img2.setImageResource(R.mipmap.img_news_select);
                tv2.setTextColor(getResources().getColor(R.color.yellow_main));
                break;
            case R.id.ll_main_3:

                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(2);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.yellow_mine_top));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                img3.setImageResource(R.mipmap.img_mine_select);
                tv3.setTextColor(getResources().getColor(R.color.yellow_main));
                break;
            case R.id.ll_main_4:

                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(3);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.background_main));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                img4.setImageResource(R.mipmap.img_signature_manage_select);
                tv4.setTextColor(getResources().getColor(R.color.yellow_main));

                break;
            // The add button toggles. When the menu is closed (addType 0) it rotates the icon and
            // opens the menu; otherwise it closes it.
            case R.id.iv_main_add:
                if (addType == 0) {
                    imgAdd90();
                } else {
                    imgAdd0();
                }
                break;
            case R.id.ll_main_friend:

                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(4);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.background_main));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                ivFriend.setImageResource(R.mipmap.img_friend_select);
                tvFriend.setTextColor(getResources().getColor(R.color.yellow_main));
                break;
            case R.id.ll_main_file_main:

                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(5);
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.background_main));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                ivFileMain.setImageResource(R.mipmap.img_file_select);
                tvFileMain.setTextColor(getResources().getColor(R.color.yellow_main));
                break;
            default:
                break;
        }
    }

    private void imgAdd90() {
        // animate() runs asynchronously while addType changes at once, so a quick second tap
        // closes the menu even in mid-rotation.
        imgAdd.animate().rotation(135f);
        addType = 1;
        showPopupWindow();
    }

    private void imgAdd0() {
        imgAdd.animate().rotation(0f);
        addType = 0;
        dismissPopupWindow();
    }

    private void initPopupWindow() {
        // Runs once, on the first show. The window size is fixed from the layout measurements
        // taken at that moment.
        View view = View.inflate(this, R.layout.item_main_add, null);
        int measuredHeight;
        // Height is the container height minus the bottom bar, so the menu covers everything above
        // the bar. For example, a 1800 px fl_main_main and a 150 px bar give 1650 px. Below
        // Lollipop the full display height is used in place of the container.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            measuredHeight = getResources().getDisplayMetrics().heightPixels - llBottom.getMeasuredHeight();
        }else {
            measuredHeight = findViewById(R.id.fl_main_main).getMeasuredHeight() - llBottom.getMeasuredHeight();
        }
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        popupWindow.setOutsideTouchable(false);
        popupWindowIsShowing = false;

        LinearLayout llTakePhoto = (LinearLayout) view.findViewById(R.id.ll_item_main_add_take_photo);
        LinearLayout llAlbum = (LinearLayout) view.findViewById(R.id.ll_item_main_add_album);
        LinearLayout llOpenFile = (LinearLayout) view.findViewById(R.id.ll_item_main_add_open_file);
        LinearLayout llNewFile = (LinearLayout) view.findViewById(R.id.ll_item_main_add_new_file);
        LinearLayout llChooseTemplate = (LinearLayout) view.findViewById(R.id.ll_item_main_add_choose_template);

        // Every menu entry first requires userIdentity "1" in preferences. Otherwise a toast asks
        // the user to complete real-name verification first, and the menu stays open. On success
        // the menu closes before the action starts.
        llTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SPUtils.getString("userIdentity","").equals("1")){
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                }else {
                    imgAdd0();
                    takePhoto();
                }
            }
        });
        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SPUtils.getString("userIdentity","").equals("1")){
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                }else {
                    imgAdd0();
                    selectPhoto();
                }
            }
        });
        llOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SPUtils.getString("userIdentity","").equals("1")){
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                }else {
                    imgAdd0();
                    startActivity(new Intent(MainActivity.this,FileManageActivity.class));
                }
            }
        });
        llNewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SPUtils.getString("userIdentity","").equals("1")){
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                }else {
                    imgAdd0();
                    newFile();
                }
            }
        });
        llChooseTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SPUtils.getString("userIdentity","").equals("1")){
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                }else {
                    imgAdd0();
                    startActivity(new Intent(MainActivity.this,ChooseTemplateActivity.class));
                }
            }
        });

        // Tapping the menu's background also closes it, but behind the same identity check. An
        // unverified user can still close it with back or the add button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!SPUtils.getString("userIdentity","").equals("1")){
                    Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                }else {
                    imgAdd0();
                }
            }
        });
    }

    private void showPopupWindow() {
        if (popupWindow == null){
            initPopupWindow();
        }
        if (!popupWindowIsShowing){
            // Placed at (0,0) with no gravity; llBottom only supplies the window token.
            popupWindow.showAtLocation(llBottom, Gravity.NO_GRAVITY, 0, 0);
            popupWindowIsShowing = true;
        }
    }

    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindowIsShowing){
            popupWindow.dismiss();
            popupWindowIsShowing = false;
        }
    }

    //    拍照
    public void takePhoto() {
        // The photo is saved under the app folder on external storage with a generated .jpg name
        // kept in fileName. onActivityResult rebuilds the path from that name because the camera
        // result does not return it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        fileName = WKUtils.GetStringDateOnlyNumber1() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + fileName);

        Uri imageUri;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            imageUri = Uri.fromFile(file);
        }else {
            imageUri = FileProvider.getUriForFile(MainActivity.this, getApplicationInfo().processName + ".provider.mobilesign3" ,file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(intent,TAKE_PHOTO);
    }

    //    选择照片
    public void selectPhoto() {
        // Picks any image type from the gallery; onActivityResult resolves the returned Uri.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,SELECT_PHOTO);
    }

    private void newFile() {

        // Reuses the rename dialog layout with its label changed to "file name". The clear icon
        // empties the field and cancel closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view1 = LayoutInflater.from(this).inflate(R.layout.item_file_rename, null);
        builder.setView(view1);
        AlertDialog dialog = builder.create();
        dialog.show();

        ((TextView)view1.findViewById(R.id.tv_item_file_rename_name)).setText("文件名");

        EditText etName = (EditText) view1.findViewById(R.id.et_item_file_rename_name);
        ImageView ivEmptyName = (ImageView) view1.findViewById(R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = (LinearLayout) view1.findViewById(R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = (LinearLayout) view1.findViewById(R.id.ll_item_file_rename_confirm);

        ivEmptyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                etName.setText("");

            }
        });

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();

            }
        });

        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PalUtils.isDClick drops a quick second tap, so one confirmation cannot create
                // the file twice.
                if (PalUtils.isDClick()){
                    return;
                }

                // The trimmed name must be non-empty and pass SyncUtils.isUserName. The .pdf
                // extension is appended below, so the user does not type it.
                String name = etName.getText().toString().trim();

                if (!TextUtils.isEmpty(name)){

                    if (!SyncUtils.isUserName(name)){
                        Toast.makeText(getApplicationContext(), "文件名无效", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Files go in a per-account folder named after the stored phone number, else
                    // the email, else the fixed blank-document name. For example, name "contract"
                    // with phone "p" gives .../yizhengqian/p/contract.pdf.
                    String fileFileName;
                    if (!SPUtils.getString("phoneNumber","").equals("")){
                        fileFileName = SPUtils.getString("phoneNumber","");
                    }else if (!SPUtils.getString("Email","").equals("")){
                        fileFileName = SPUtils.getString("Email","");
                    }else {
                        fileFileName = "空白文档";
                    }
                    String srcFilePath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"+fileFileName+"/"+name+".pdf";
                    File file = new File(srcFilePath);
                    // An existing file at the path blocks creation only when fileType is "0" and
                    // isHasFile finds the path in the saved file list. An unlisted leftover is
                    // deleted first. With any other fileType the existing file is not checked, and
                    // copyNewPdf is called on the same path.
                    if (file.exists()){
                        if (com.wk.mobilesignaar.utils.SPUtils.getString("fileType","0").equals("0")){
                            if (isHasFile(srcFilePath)){
                                Toast.makeText(getApplicationContext(), "文件名已存在", Toast.LENGTH_LONG).show();
                                return;
                            }else {
                                file.delete();
                            }
                        }
                    }
                    // Writes the new PDF to srcFilePath and then opens it. In mode "0" the file
                    // tab is selected first via performClick and the path is broadcast. Otherwise
                    // MyFileActivity opens it as a newly created file that needs no encryption
                    // check.
                    SyncUtils.copyNewPdf(getApplicationContext(),srcFilePath);

                    Intent intent = new Intent();
                    if (getResources().getString(R.string.fileModuleType).equals("0")) {

                        ll1.performClick();

                        intent.setAction("com.openPDF");
                        intent.putExtra("filePath", srcFilePath);
                        sendBroadcast(intent);

                    } else {
                        Intent intent1 = new Intent(MainActivity.this, MyFileActivity.class);
                        intent1.putExtra("isCreateNewFileToOpen", true);
                        intent1.putExtra("isNeedJudgeFileEncrypted", false);
                        intent1.putExtra("filePath", srcFilePath);
                        startActivity(intent1);
                    }

                    dialog.cancel();

                }else {
                    Toast.makeText(getApplicationContext(), "请输入文件名", Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * 判断是否存在创建的文件
     * @param filePath
     * @return
     */
    public boolean isHasFile(String filePath){
        // Looks up filePath in the JSON file list stored under fileJsonArray plus the userId. Each
        // entry becomes a LocalFileInfoBean and is matched by exact string equality. An empty list
        // gives false. A parse error is logged, and the method returns whatever was found before
        // it, normally false.
        boolean isHasFile = false;
        try {
            JSONArray jsonArray;
            String json = SPUtils.getString("fileJsonArray" + SPUtils.getString("userId", ""), "");
            if (TextUtils.isEmpty(json)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(json);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                LocalFileInfoBean localFileInfoBean = JSON.parseObject(jsonArray.get(i).toString(), LocalFileInfoBean.class);
                if (localFileInfoBean.getFilePath().equals(filePath)){
                    isHasFile = true;
                    break;
                }
            }
        }catch (Exception e){
            Log.e("wkException",e.toString());
        }

        return isHasFile;
    }

    /**
     * Full URL of the converted PDF. uploadFile's success callback sets it, and downloadFile and
     * the download-success handler read it; it stays empty before any conversion.
     */
    private String downloadUrl = "";

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("wk",requestCode + "||||" + resultCode);

        // Result code 0 is Activity.RESULT_CANCELED, so a cancelled camera or gallery returns here
        // without touching filePath.
        if (resultCode==0){
            return;
        }

        // For a camera result, filePath is rebuilt from fileName, and conversion starts through
        // the receiver's com.imgToPdf.upload case.
        if (requestCode==TAKE_PHOTO) { //拍照的回调
            filePath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + fileName;

            Log.e("wk","filePath=="+filePath);

            Intent intent = new Intent();
            intent.setAction("com.imgToPdf.upload");
            sendBroadcast(intent);

        }else if (requestCode==SELECT_PHOTO) { //选择照片的回调

            // Reads the picked image's file path from the MediaStore DATA column of the returned
            // Uri; that column is empty from Android 10 on, and then the image is copied out under
            // its display name.
            Uri uri = data.getData();
            String[] filePaths = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
            Cursor cursor = getContentResolver().query(uri, filePaths, null, null, null);
            cursor.moveToFirst();

            //路径
            filePath = cursor.getString(cursor.getColumnIndex(filePaths[0]));
            if (TextUtils.isEmpty(filePath)) {
                filePath = copyPicked(uri, cursor.getString(cursor.getColumnIndex(filePaths[1])));
            }

             Log.e("wk","filePath=="+filePath);

            // Only paths containing ".png", ".gif", ".jpg" or ".jpeg" in any case go on; this is a
            // substring test, not a check of the file's content.
            String lowerPath = filePath.toLowerCase(Locale.ROOT);
            // For example, a path ending in .JPG lowercases to .jpg and passes. A failed copy
            // leaves filePath as "", which fails every test and shows the format toast.
            if (lowerPath.contains(".png") || lowerPath.contains(".gif") ||lowerPath.contains(".jpg") || lowerPath.contains(".jpeg")){
                Intent intent = new Intent();
                intent.setAction("com.imgToPdf.upload");
                sendBroadcast(intent);
            }else {
                Toast.makeText(MainActivity.this, "图片仅支持png，gif，jpeg格式", Toast.LENGTH_LONG).show();
            }

        }
    }

    /** Copies a picked image into yizhengqian/temporary; the copy's path, "" when it can't be read. */
    private String copyPicked(Uri uri, String name) {
        // The copy goes in the temporary folder under the picked display name, so a later pick
        // with the same name overwrites it. Parent folders are created first, try-with-resources
        // closes both streams, and any error returns "".
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/temporary/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return file.getPath();
        } catch (Exception e) {
            return "";
        }
    }

//    上传文件
    private void uploadFile() {
        // Compresses the image at filePath and uploads that single file with the stored passCode.
        // On status 0, the reply's pdfPath is joined to MyUrl.BaseIP to form downloadUrl, and the
        // download starts. HTML replies, other statuses and network failures hide the dialog and
        // show a toast. On success the dialog stays up until the download outcome arrives.
        List<File> fileList = new ArrayList<>();
        WKUtils.createFile();
        fileList.add(WKUtils.compressImage(MainActivity.this, filePath));
        SendRequest.uploadImgFiles(SPUtils.getString("passCode", ""), fileList, new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                Log.e("wkSuccess", res);

                if (res.contains("html>")){
                    hideMyDialog();
                    Toast.makeText(MainActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                ImgToPdfBean imgToPdfBean = JSON.parseObject(res, ImgToPdfBean.class);
                if (imgToPdfBean.getStatus() == 0){
                    downloadUrl = MyUrl.BaseIP + imgToPdfBean.getData().getPdfPath();
                    Log.e("wk","downloadUrl=="+downloadUrl);
                    downloadFile();
                }else {
                    hideMyDialog();
                    Toast.makeText(MainActivity.this, "转pdf文件失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(MainActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });


    }

//    下载文件
    private void downloadFile() {
        // Downloads downloadUrl into the yizhengqian folder and ignores progress. Both outcomes
        // are broadcast, so the receiver, not this callback, handles them.
        DownloadUtil.get().download(downloadUrl, "yizhengqian", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                Intent intent = new Intent();
                intent.setAction("com.imgToPdf.download.success");
                sendBroadcast(intent);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                Intent intent = new Intent();
                intent.setAction("com.imgToPdf.download.failed");
                sendBroadcast(intent);
            }
        });
    }


    /**
     * Time of the last "press again to exit" back press. It starts at 0, so the first press always
     * shows the toast.
     */
    private long exitTime = 0;
    private boolean isDestroyed = false;
    /**
     * Registered in initData and unregistered in onDestroy. It drives the photo-to-PDF chain and
     * reacts to file-list, push, seal and login events.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "com.FileFragment.isLongClick":
                case "com.MyFileFragment.fileIsLongClick":
                case "com.SendToMeFileFragment.fileIsLongClick":
                    fileIsLongClick = intent.getBooleanExtra("fileIsLongClick", false);
                    break;
                case "com.imgToPdf.download.failed":
                    hideMyDialog();
                    Toast.makeText(MainActivity.this, "pdf文件下载失败", Toast.LENGTH_LONG).show();
                    break;
                case "com.imgToPdf.download.success": {
                    hideMyDialog();

                    // The downloaded file carries the last segment of downloadUrl and is renamed
                    // to fileName plus .pdf in the same folder. For example, a URL ending /abc.pdf
                    // with fileName "N" moves yizhengqian/abc.pdf to yizhengqian/N.pdf. The local
                    // filePath holds only the folder, while the field gets the full paths. pdfFile
                    // runs only if the rename succeeds.
                    String filePath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/";
                    String fileNames = downloadUrl.substring(downloadUrl.lastIndexOf("/") +1 );
                    MainActivity.this.filePath = filePath + fileNames;
                    File file = new File(MainActivity.this.filePath);

                    MainActivity.this.filePath = filePath + fileName + ".pdf";
                    if (file.renameTo(new File(MainActivity.this.filePath))) {
                        //pdf文件显示
                        pdfFile();
                    }else {
                        Toast.makeText(MainActivity.this, "文件名修改错误", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case "com.imgToPdf.upload":
                    // Shows the conversion dialog, which the upload failure or download outcome
                    // later hides.
                    createMyDialog("正在转换图片,请稍候···");
                    showMyDialog();

                    // fileName becomes the part of filePath between the last slash and the last
                    // dot; for example, /a/b/photo1.jpg gives photo1.
                    fileName = filePath.substring(filePath.lastIndexOf("/") +1,filePath.lastIndexOf("."));
                    Log.e("wk","fileName=="+fileName);

                    uploadFile();
                    break;
                case "com.zenrodor.core.reciver":

                    // Push identifiers that arrive by broadcast are sent at once; unlike
                    // HandlePush, this path does not read them from preferences.
                    String push_type = intent.getStringExtra("push_type");
                    String pushId = intent.getStringExtra("pushId");

                    Log.e("push","更新推送---"+push_type+"---"+pushId);

                    if (!TextUtils.isEmpty(push_type) && !TextUtils.isEmpty(pushId)) {
                        Log.e("push","更新推送---"+push_type+"---"+pushId);
                        updatePushInfo(push_type, pushId);
                    }
                    break;
                case "com.msaar.toModifyPwdOfSeal":
                    //去修改电子印章密码页
                    startActivity(new Intent(MainActivity.this, ModifyPwdOfSealActivity.class));
                    break;
                case "com.msaar.toSealModule":
                    //去电子印章模块
                    ll4.performClick();
                    break;
                case "com.CheckPassCodeError":
                    // A passCode check failed elsewhere, so the user is sent to LoginActivity and
                    // this activity finishes.
                    Toast.makeText(MainActivity.this,"用户登录失败，请重新登录",Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                    break;
            }
        }
    };

    private void pdfFile() {
        // Routes the PDF like openFile, but in mode "0" it selects the file tab first, and
        // otherwise it opens the PDF as a newly created file. It reads the renamed path from
        // filePath.
        if (getResources().getString(R.string.fileModuleType).equals("0")) {

            Intent intent = new Intent();
            ll1.performClick();
            intent.setAction("com.openPDF");
            intent.putExtra("filePath", filePath);
            sendBroadcast(intent);

        } else {
            Intent intent = new Intent(MainActivity.this, MyFileActivity.class);
            intent.putExtra("isCreateNewFileToOpen", true);
            intent.putExtra("isNeedJudgeFileEncrypted", false);
            intent.putExtra("filePath", filePath);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It first closes the add menu; else, in long-click mode, it is
        // forwarded to the file fragments; else two presses within 2000 ms end the process. For
        // example, presses at 10000 and 11500 ms differ by 1500, so the second exits. At 10000 and
        // 12500 the second press only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindowIsShowing) {
                imgAdd0();
            }else if (fileIsLongClick){
                Intent intent = new Intent();
                intent.setAction("com.MainActivity.onKeyDown");
                sendBroadcast(intent);
            }else {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    SPUtils.getInt("isAutoLogin", 0);
                    // System.exit ends the whole process, so onDestroy and its unregister calls do
                    // not run on this path.
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters this activity's receiver, which initData registered. It then calls
        // CheckUpdate.getInstance with this activity before unregistering CheckUpdate's static
        // receiver.
        super.onDestroy();
        isDestroyed = true;
        unregisterReceiver(broadcastReceiver);
        CheckUpdate.getInstance(this);
        unregisterReceiver(CheckUpdate.broadcastReceiver);
    }

    /**
     * 更新推送信息
     */
    public void updatePushInfo(String push_type, String pushId) {
        // Sends the stored passCode and deviceId with the push type and id. A reply with status 0
        // is logged as success and anything else as failure. Malformed replies are only printed
        // and network failures ignored, so nothing is retried.
        String passCode = SPUtils.getString("passCode", "");
        String deviceId = SPUtils.getString("deviceId", "");
        Log.e("UnifiedPush", deviceId + "--" + push_type + "--" + pushId);
        SendRequest.updatePushInfo(passCode, deviceId, push_type, pushId, new MOkCallBack() {
            @Override
            public void onSuccess(String res) {
                try {
                    org.json.JSONObject nameObj = new org.json.JSONObject(res);
                    int status = nameObj.getInt("status");
                    if (status == 0) {
                        Log.e("UnifiedPush", "更新成功");
                    } else {
                        Log.e("UnifiedPush", "更新失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e) {
            }
        });
    }

    private void doNotJPush() {
    }

    /**
     * Set by initKey and read by initCipher under DEFAULT_KEY_NAME.
     */
    KeyStore keyStore;
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * The prompt appears only when fingerprint login is off, the device supports it, the notice
     * has not been shown, and the finger_print_login resource is "1". The notice flag is cleared
     * before the dialog opens, so the user is asked at most once, whichever button they press.
     */
    private void HandleFingerLogin() {
        if (!FingerprintUtil.getFingerPrintFlag(MainActivity.this)) {
            if(FingerprintUtil.supportFingerprint(MainActivity.this,false)) {
                if (!FingerSpUtil.isFirstShowNotice(MainActivity.this)) {
                    return;
                }
                if ("1".equals(getResources().getString(R.string.finger_print_login))) {
                    //只提示一次
                    FingerSpUtil.setFirstShowNotice(MainActivity.this, false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("是否开启指纹登录?");
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openFingerPrint();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    private void openFingerPrint() {
        // The key must come first: initCipher reads from keyStore the key that initKey both
        // generates and loads.
        initKey();
        initCipher();
    }

    /**
     * Initializes the key store, key generator
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initKey() {
        try {
            // Generates an AES key in the Android keystore under default_key for encrypting and
            // decrypting. It uses CBC with PKCS7 padding and works only after user authentication.
            // Generating again with the same alias replaces the earlier key. Any failure is
            // rethrown unchecked and crashes the activity.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Init cipher
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initCipher() {
        try {
            // Initialising the auth-bound key for encryption gives the fingerprint dialog a cipher
            // to authorise; failures are rethrown unchecked.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void showFingerPrintDialog(Cipher cipher) {
        // Uses the platform fragment manager, not the support manager that the tabs use.
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.setCipher(cipher);
        fragment.show(getFragmentManager(), "fingerprint");
    }

    @Override
    public void onAuthenticated() {
        // Runs after a successful fingerprint check and sets the flag to 1. That turns fingerprint
        // login on and stops HandleFingerLogin from offering it again.
        FingerprintUtil.setFingerPrintFlag(MainActivity.this, 1);
        Toast.makeText(MainActivity.this,"认证成功,指纹登录已开启",Toast.LENGTH_SHORT).show();
    }
}
