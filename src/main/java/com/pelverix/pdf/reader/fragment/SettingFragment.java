/*
 * Implements a settings screen that reads the shared configuration from
 * PDFApplication.getConfig(), shows it in toggle buttons and text rows, and writes each change
 * back the moment the user makes it. onCreateView inflates the layout, initView looks up views and
 * attaches listeners, and initData builds the option lists and calls loadConfig, which fills the
 * rows and, for seal edition 2, refreshes the server configuration on a background thread before
 * displayConfig reveals the time-show and timestamp rows. Choices are made through the inner
 * dialog classes built on CommonDialog: SelectItemDialog lists the labels of an OptionItem,
 * AddrEditDialog and ToggleEditDialog edit text, and SelectFontDialog lists fonts through
 * FontDownAdapter. The font dialog can start a download AsyncTask that saves font files under
 * external storage.
 */
package com.pelverix.pdf.reader.fragment;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.pki.CertDateVerifyException;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.TimeShowUtil;
import com.quasadex.pdf.seal.global.PDFCert;
import com.pelverix.pdf.reader.MainActivity;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseFragment;
import com.pelverix.pdf.reader.beans.FontSelectBean;
import com.pelverix.pdf.reader.ui.dialog.CommonDialog;
import com.pelverix.pdf.reader.ui.dialog.FontDownAdapter;
import com.pelverix.pdf.reader.ui.dialog.ProgressButton;
import com.pelverix.pdf.reader.widget.togglebutton.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SettingFragment extends BaseFragment implements FontDownAdapter.InnerItemOnclickListener {

    // ---------------------------------------
    // Private Variable
    // ---------------------------------------
    private View mView;
    /**
     * Set in initData and read or written by every listener and display method, so initData must
     * have run before any row can react.
     */
    private IPDFConfig mConfig;
    /**
     * Certificate choices whose labels also serve as their string values, so a picked label is
     * passed straight to PDFApplication.getCert.
     */
    private OptionItem mItemsPublicCertAndPwd = null;
    /**
     * One fixed moment, taken in initData, used to render example time formats, so the dialog
     * entries and the format row show the same sample text.
     */
    private Date mDate;
    /**
     * Chosen in loadConfig: the single-seal URL by default, or the seal-server URL for edition 2;
     * DownloadTask builds font download addresses from it.
     */
    String sealServerUrl;
    /**
     * Most recent font download; SelectFontDialog's cancel button cancels it.
     */
    AsyncTask<String, Integer, String> downloadTask;
    /**
     * Font dialog that is currently open; onClickTimeshowFontName dismisses it before building a
     * new one.
     */
    SelectFontDialog dialog;

    private ToggleButton mBtnFingerprintEnable;
    private LinearLayout mLlFingerprintTimes;
    private TextView mTvFingerprintTimes;
    private RelativeLayout mRelativeLayoutPublic;
    private RelativeLayout mRelativeLayoutFingerprint;
    private ToggleButton mBtnPublicEnable;
    //选择公务证书
    private TextView mTvCertAndPwd;
    private ToggleButton mBtnTimeShowEnable;
    private ToggleButton mBtnTimeStampEnable;
    private ToggleButton mBtnWrittenReviewEnable;
    private ToggleButton mBtnWrittenResizeEnable;
    private TextView mTvTimeStamp;
    private TextView mTvTimeshowFormat;
    private TextView mTvTimeshowPosition;
    private TextView mTvTimeshowFontName;
    private TextView mTvTimeshowFontColor;
    private TextView mTvTimeshowFontSize;
    private TextView mTvSealServer;
    private TextView mTvScreenOrientation;
    /**
     * Font rows for the font dialog, cleared and refilled in place by notifyDialog;
     * SelectFontDialog reads them by click position, so their order must match the adapter rows.
     */
    private ArrayList<FontSelectBean> lists = new ArrayList<>();
    /**
     * Created the first time notifyDialog runs and reused afterwards; SelectFontDialog also
     * assigns it.
     */
    private FontDownAdapter fontDownAdapter;
    /**
     * Labels "竖屏", "横屏", "自动" paired with the values 0, 1, 2, which loadConfig maps back to the
     * same labels.
     */
    private OptionItem mItemsScreenOrientation = null;
    /**
     * Each OptionItem below pairs labels with the values from TimeShowUtil at the same index;
     * dialogs list the labels and store the value at the picked index.
     */
    private OptionItem mItemsTimeShowFormat = null;
    private OptionItem mItemsTimeShowPosition = null;
    private OptionItem mItemsTimeShowFontName = null;
    private OptionItem mItemsTimeShowFontColor = null;
    private OptionItem mItemsTimeShowFontSize = null;
    /**
     * Text for the address row while the timestamp server is off; onClickTimestampEnable passes
     * the same literal to its dialog.
     */
    private static final String TIME_STAMP_DISABLE_URL = "当前使用本地系统时间盖章";
    private static final String SVS_DISABLE_URL = "当前使用本地证书链验证";


    /**
     * mView has to be assigned before initView, because initView looks up part of its views
     * through mView; initData runs last because loadConfig writes into those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mView = view;
        initView(view);
        initData();
        return view;
    }

    /**
     * Looks up every row and switch and attaches their listeners; `view` and `mView` are the same
     * root here, so either works for the lookups.
     */
    @Override
    public void initView(View view) {
        mRelativeLayoutPublic = (RelativeLayout) view.findViewById(R.id.rl_setting_public_enable);
        mBtnPublicEnable = (ToggleButton) view.findViewById(R.id.tb_setting_public_enable);
        mTvCertAndPwd = (TextView) view.findViewById(R.id.tv_settings_public_certAndPwd);
        mRelativeLayoutFingerprint = (RelativeLayout) view.findViewById(R.id.rl_setting_fingerprint_enable);
        mBtnFingerprintEnable = (ToggleButton) view.findViewById(R.id.tb_setting_fingerprint_enable);
        mTvFingerprintTimes = (TextView) view.findViewById(R.id.tv_settings_fingerprint_times);
        mLlFingerprintTimes = (LinearLayout) view.findViewById(R.id.ll_fingerprint_times);
        mBtnTimeShowEnable = (ToggleButton) view.findViewById(R.id.tb_setting_time_show_enable);
        mBtnTimeStampEnable = (ToggleButton) view.findViewById(R.id.tb_setting_time_show_stamp_enable);
        mBtnWrittenResizeEnable = (ToggleButton) view.findViewById(R.id.tb_setting_written_resize_enable);
        mBtnWrittenReviewEnable = (ToggleButton) view.findViewById(R.id.tb_setting_written_resume_scale_enable);
        mTvTimeStamp = (TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable);
        mTvTimeshowFormat = (TextView) view.findViewById(R.id.tv_settings_time_show_format);
        mTvTimeshowPosition = (TextView) mView.findViewById(R.id.tv_settings_time_show_font_position);
        mTvTimeshowFontName = (TextView) mView.findViewById(R.id.tv_settings_time_show_font_name);
        mTvTimeshowFontColor = (TextView) mView.findViewById(R.id.tv_settings_time_show_font_color);
        mTvTimeshowFontSize = (TextView) mView.findViewById(R.id.tv_settings_time_show_font_size);
        mTvSealServer = (TextView) mView.findViewById(R.id.tv_settings_seal_server);
        mTvScreenOrientation = (TextView) mView.findViewById(R.id.tv_setting_screen_orientation);
        // The row holding the certificate label reopens the certificate list only while the public
        // switch is on.
        mView.findViewById(R.id.rl_setting_public_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnPublicEnable.isToggleOn()) {
                    showCertList();
                }
            }
        });
        // Tapping the fingerprint-count row while fingerprint is on opens the count editor;
        // AddrEditDialog only calls onClickOK for whole numbers from 1 to 9, so parseInt receives
        // checked digits.
        mView.findViewById(R.id.rl_setting_fingerprint_enable_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnFingerprintEnable.isToggleOn()) {
                    showFingerTimesDialog(new OnClickOKListener() {
                        @Override
                        public void onClickOK(String address) {
                            mConfig.setFingerprintTimes(Integer.parseInt(address));
                            mView.findViewById(R.id.rl_setting_fingerprint_enable_content).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onClickCancle() {

                        }
                    });
                }
            }
        });
        // The time-show switch handles its own click; the surrounding row routed through
        // onClick(View) does nothing.
        mBtnTimeShowEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTimeshowEnable();
            }
        });
        // These switch listeners call toggle() themselves before reading the new state. signEnable
        // is a bit field in which 2 marks review and 4 marks resize; turning review off masks with
        // 5 (binary 101), so 7 becomes 5 and 6 becomes 4.
        mBtnWrittenReviewEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnWrittenReviewEnable.toggle();
                if (mBtnWrittenReviewEnable.isToggleOn()) {
                    mConfig.setSignEnable(mConfig.getSignEnable() | 2);
                } else {
                    mConfig.setSignEnable(mConfig.getSignEnable() & 5);
                }
            }
        });
        // Masking with 3 (binary 011) clears only the resize bit, so 7 becomes 3 and 4 becomes 0.
        mBtnWrittenResizeEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnWrittenResizeEnable.toggle();
                if (mBtnWrittenResizeEnable.isToggleOn()) {
                    mConfig.setSignEnable(mConfig.getSignEnable() | 4);
                } else {
                    mConfig.setSignEnable(mConfig.getSignEnable() & 3);
                }
            }
        });
        // The new switch state decides whether a certificate must be chosen and the row shown
        // (publicEnable) or the chosen certificate is logged out and the row hidden
        // (publicDisable).
        mBtnPublicEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnPublicEnable.toggle();
                if (mBtnPublicEnable.isToggleOn()) {
                    publicEnable();
                } else {
                    publicDisable();
                }

            }
        });
        // The fingerprint flag is saved before the count rows are shown or hidden, so the
        // configuration and the screen change together.
        mBtnFingerprintEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnFingerprintEnable.toggle();
                mConfig.setFingerprint(mBtnFingerprintEnable.isToggleOn());
                if (mBtnFingerprintEnable.isToggleOn()) {
                    mLlFingerprintTimes.setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.rl_setting_fingerprint_enable_content).setVisibility(View.VISIBLE);

                } else {
                    mLlFingerprintTimes.setVisibility(View.GONE);
                    mView.findViewById(R.id.rl_setting_fingerprint_enable_content).setVisibility(View.GONE);
                }
            }
        });
        // true tells the timestamp dialog that the switch itself was tapped, so the switch flips;
        // the address row passes false through onClick(View) and opens the address editor instead.
        mBtnTimeStampEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTimestampEnable(true);
            }
        });

        // These rows route to this fragment's onClick(View), which dispatches on the view id.
        view.findViewById(R.id.rl_setting_time_show_enable).setOnClickListener(this);
        view.findViewById(R.id.rl_setting_time_show_stamp_content).setOnClickListener(this);
        view.findViewById(R.id.rl_settings_time_show_format).setOnClickListener(this);
        view.findViewById(R.id.rl_settings_time_show_font_name).setOnClickListener(this);
        view.findViewById(R.id.rl_settings_time_show_font_color).setOnClickListener(this);
        view.findViewById(R.id.rl_settings_time_show_font_size).setOnClickListener(this);
        view.findViewById(R.id.rl_settings_time_show_font_position).setOnClickListener(this);
        view.findViewById(R.id.rl_settings_single_seal_server).setOnClickListener(this);
        view.findViewById(R.id.rl_setting_screen_orientation).setOnClickListener(this);

        if (PDFApplication.isPhone) {


        }


    }

    /**
     * Hides the certificate row, logs out the certificate stored as the public one if it is logged
     * in (getCert may return null, which skips the logout), then clears the public flag.
     */
    private void publicDisable() {
        mTvCertAndPwd.setVisibility(View.GONE);
        mView.findViewById(R.id.rl_setting_public_content).setVisibility(View.GONE);
        IPDFCert cert = PDFApplication.getCert(mConfig.getPublicCertUnique());
        if (null != cert) {
            if (cert.isLogin()) {
                cert.logout();
            }
        }
        mConfig.setPublicEquipment(false);

    }

    /**
     * "default.user" is treated as "no certificate chosen yet", so the list opens first; the flag
     * is set either way, and SelectItemDialog's cancel button turns it back off if the label still
     * shows that default.
     */
    private void publicEnable() {
        if ("default.user".equals(mConfig.getPublicCertUnique())) {
            showCertList();
        }
        mConfig.setPublicEquipment(true);
        mTvCertAndPwd.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.rl_setting_public_content).setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: the config has to be loaded and mDate set before loadTimeshowItems renders
     * format samples, and the option lists have to exist before loadConfig.
     */
    @Override
    public void initData() {
        mConfig = PDFApplication.getConfig();
        mDate = new Date();
        this.loadTimeshowItems();
        this.loadConfig();
    }

    /**
     * Dispatches the rows registered with setOnClickListener(this) in initView; an id that matches
     * none does nothing.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.rl_setting_time_show_enable) {

        } else if (id == R.id.rl_setting_time_show_stamp_content) {
            onClickTimestampEnable(false);

        } else if (id == R.id.rl_settings_time_show_format) {
            onClickTimeshowFormat();

        } else if (id == R.id.rl_settings_time_show_font_name) {
            onClickTimeshowFontName();

        } else if (id == R.id.rl_settings_time_show_font_color) {
            onClickTimeshowFontColor();

        } else if (id == R.id.rl_settings_time_show_font_size) {
            onClickTimeshowFontSize();

        } else if (id == R.id.rl_settings_time_show_font_position) {
            onClickTimeshowPosition();

        } else if (id == R.id.rl_settings_single_seal_server) {
            onClickSealServer();
        } else if (id == R.id.rl_setting_screen_orientation) {
            onClickScreenOrientation();
        }
    }

    /**
     * Stores the chosen orientation as a string and reopens MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, after a 1.5-second sleep on the calling thread and a "设置完成" toast.
     */
    private void onClickScreenOrientation() {
        SelectItemDialog dialog = new SelectItemDialog(getActivity(), mItemsScreenOrientation, mTvScreenOrientation) {
            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
                // `which` indexes the value array directly: picking "横屏" at index 1 stores "1",
                // which loadConfig turns back into "横屏".
                mConfig.setScreenOrientation("" + mItemsScreenOrientation.mIntValue[which]);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getActivity(), "设置完成", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // restarts the home screen (a second one would stay under it with the old setting)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
                return;
            }
        };
        dialog.setTitle("选择屏幕方向");
        dialog.show();
    }


    // ---------------------------------------
    // Private Function
    // ---------------------------------------

    private String[] getTimeShowFormatText() {
        // Renders each supported format value as sample text for mDate; entry i of the result
        // belongs with entry i of getSupportFormatValue().
        int[] items = TimeShowUtil.getSupportFormatValue();
        String[] text = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            text[i] = TimeShowUtil.getFormatText(items[i], mDate);
        }
        return text;
    }

    /**
     * Same index pairing as the format labels, for the string-valued positions.
     */
    private String[] getTimeShowPositionText() {
        String[] items = TimeShowUtil.getSupportPositionValue();
        String[] text = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            text[i] = TimeShowUtil.getPositionText(items[i]);
        }
        return text;
    }

    /**
     * Also used by notifyDialog and DownloadTask, which index this array by font row position.
     */
    private String[] getTimeShowFontNameText() {
        String[] items = TimeShowUtil.getSupportFontNameValue();
        String[] text = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            text[i] = TimeShowUtil.getFontNameText(items[i]);
        }
        return text;
    }

    /**
     * Labels for the supported colour values, in the same order.
     */
    private String[] getTimeShowFontColorText() {
        int[] items = TimeShowUtil.getSupportFontColorValue();
        String[] text = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            text[i] = TimeShowUtil.getFontColorText(items[i]);
        }
        return text;
    }

    /**
     * Labels for the supported size values, in the same order.
     */
    private String[] getTimeShowFontSizeText() {
        int[] items = TimeShowUtil.getSupportFontSizeValue();
        String[] text = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            text[i] = TimeShowUtil.getFontSizeText(items[i]);
        }
        return text;
    }

    /**
     * Each pair calls the TimeShowUtil support method twice (once inside the label helper, once
     * here), so labels and values line up only while those calls return the same order.
     */
    private void loadTimeshowItems() {
        mItemsTimeShowFormat = new OptionItem(this.getTimeShowFormatText(), TimeShowUtil.getSupportFormatValue());
        mItemsTimeShowPosition = new OptionItem(this.getTimeShowPositionText(), TimeShowUtil.getSupportPositionValue());
        mItemsTimeShowFontName = new OptionItem(this.getTimeShowFontNameText(), TimeShowUtil.getSupportFontNameValue());
        mItemsTimeShowFontColor = new OptionItem(this.getTimeShowFontColorText(), TimeShowUtil.getSupportFontColorValue());
        mItemsTimeShowFontSize = new OptionItem(this.getTimeShowFontSizeText(), TimeShowUtil.getSupportFontSizeValue());
        mItemsScreenOrientation = new OptionItem(new String[]{"竖屏", "横屏", "自动"}, new int[]{0, 1, 2});
        // Loading certificates here means the list reflects the certificate store at the time the
        // fragment opens; labels and values are the same array.
        String[] mCerts = getPublicCertText();
        mItemsPublicCertAndPwd = new OptionItem(mCerts, mCerts);
    }

    /**
     * Reloads certificates, keeping only those whose sign certificate reports isSignCert, and
     * labels each with the longer of its common name and given name. A load failure is only
     * printed, and whatever getCertList returns is still listed; a null list gives an empty array.
     */
    private String[] getPublicCertText() {
        try {
            PDFApplication.loadCerts();
        } catch (PDFException e1) {
            e1.printStackTrace();
        }
        List<IPDFCert> mList = PDFApplication.getCertList();
        List<IPDFCert> list = new ArrayList<>();
        if (mList != null) {
            for (IPDFCert cert : mList) {
                // The cast requires each listed certificate to be a PDFCert, or a
                // ClassCastException is thrown.
                if (((PDFCert) cert).getSignCert().isSignCert()){
                    list.add(cert);
                }
            }
        }
        String[] text = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            IPDFCert cert = list.get(i);
            String MemberID = cert.getCertCommonName();
            String MailBox = cert.getCertGivenName();
            String name = MemberID;
            // Ties go to the given name: common "AB" with given "CD" yields "CD", and common "ABC"
            // with given "AB" yields "ABC".
            if (MemberID.length() <= MailBox.length()) {
                name = MailBox;
            }
            text[i] = name;
        }
        return text;
    }

    /**
     * Fills the public, fingerprint, orientation and server rows directly from the configuration,
     * then starts a background task whose result decides whether displayConfig reveals the
     * time-show and timestamp rows.
     */
    private void loadConfig() {
        String publicCertUnique = mConfig.getPublicCertUnique();
        String publicPassword = mConfig.getPublicPassword();
        // The label is always "证书：" plus the stored unique name; SelectItemDialog compares against
        // this exact form to spot the "default.user" placeholder.
        mTvCertAndPwd.setText("证书：" + publicCertUnique);
        if (mConfig.isPublicEquipment()) {
            mBtnPublicEnable.setToggleOn();
            mTvCertAndPwd.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.rl_setting_public_content).setVisibility(View.VISIBLE);
        } else {
            mBtnPublicEnable.setToggleOff();
            mTvCertAndPwd.setVisibility(View.GONE);
            mView.findViewById(R.id.rl_setting_public_content).setVisibility(View.GONE);
        }

        boolean fingerprint = mConfig.isFingerprint();
        mTvFingerprintTimes.setText("" + mConfig.getFingerprintTimes());
        if (fingerprint) {
            mBtnFingerprintEnable.setToggleOn();
            mLlFingerprintTimes.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.rl_setting_fingerprint_enable_content).setVisibility(View.VISIBLE);
        } else {
            mBtnFingerprintEnable.setToggleOff();
            mLlFingerprintTimes.setVisibility(View.GONE);
            mView.findViewById(R.id.rl_setting_fingerprint_enable_content).setVisibility(View.GONE);
        }

        // An unknown or null orientation falls back to the portrait label, since equals on a
        // literal returns false for null.
        String mOrientation = mConfig.getScreenOrientation();
        if ("0".equals(mOrientation)) {
            mTvScreenOrientation.setText("竖屏");
        } else if ("1".equals(mOrientation)) {
            mTvScreenOrientation.setText("横屏");
        } else if ("2".equals(mOrientation)) {
            mTvScreenOrientation.setText("自动");
        } else {
            mTvScreenOrientation.setText("竖屏");
        }
        // Edition 2 uses the seal-server URL and its own row title; any other edition uses the
        // single-seal URL.
        sealServerUrl = mConfig.getSingleSealServerURL();
        if (2 == mConfig.getSealEdition()) {
            sealServerUrl = mConfig.getSealServerURL();
            ((TextView) mView.findViewById(R.id.tv_settings_seal_server_text)).setText("设置印章服务器地址");
        } else {
            ((TextView) mView.findViewById(R.id.tv_settings_seal_server_text)).setText("设置远程注册服务器地址");
        }

        mTvSealServer.setText(sealServerUrl);
        // onPreExecute hides the config rows and shows a wait dialog; doInBackground returns a
        // PDFException instead of throwing it, so onPostExecute can report it on the UI thread.
        // After a failure the rows stay hidden, because only displayConfig makes them visible
        // again.
        new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected void onPreExecute() {
                setConfigVisible(View.GONE);
                showWaitDialog("正在获取服务器配置, 请稍候...");
            }

            @Override
            protected PDFException doInBackground(Void... params) {
                try {
                    // Only edition 2 fetches server settings; other editions go straight to
                    // displayConfig with a null result.
                    if (2 == mConfig.getSealEdition()) {
                        mConfig.loadServerConfig();
                    }
                } catch (PDFException e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(PDFException result) {
                hideWaitDialog();
                if (result != null) {
                    showAlertDialog("服务器配置获取失败", result.getErrorMessage());
                } else {
                    displayConfig();
                }
            }
        }.execute();
    }

    /**
     * setConfigVisible(VISIBLE) must come first: the two display calls after it hide the sub-rows
     * of whichever feature is off, and calling them the other way round would show those rows
     * again.
     */
    private void displayConfig() {
        setConfigVisible(View.VISIBLE);
        displayTimeShowConfig();
        displayTimeStampConfig();
        // Bit test on signEnable: 6 turns both switches on, 2 turns only review on, and 0 turns
        // both off.
        if ((mConfig.getSignEnable() & 2) != 0) {
            mBtnWrittenReviewEnable.toggleOn();
        } else {
            mBtnWrittenReviewEnable.toggleOff();
        }
        if ((mConfig.getSignEnable() & 4) != 0) {
            mBtnWrittenResizeEnable.toggleOn();
        } else {
            mBtnWrittenResizeEnable.toggleOff();
        }
    }

    /**
     * When the time-show switch is user-adjustable, the switch and the row titles follow the saved
     * flag and the detail rows are enabled; otherwise the switch is hidden and the title and
     * detail rows are greyed and disabled. In both cases the detail rows are shown only while time
     * display is on, and every value label is redrawn from the configuration.
     */
    private void displayTimeShowConfig() {
        if (mConfig.isTimeShowEnableCustom()) {
            if (mConfig.getTimeShowEnable()) {
                ((TextView) mView.findViewById(R.id.tb_setting_time_show_enable_title)).setText("显示盖章时间");
                mBtnTimeShowEnable.setToggleOn();
                setTimeShowVisible(View.VISIBLE);
            } else {
                ((TextView) mView.findViewById(R.id.tb_setting_time_show_enable_title)).setText("不显示盖章时间");
                mBtnTimeShowEnable.setToggleOff();
                setTimeShowVisible(View.GONE);
            }
            setTimeshowEnable(true);
        } else {
            if (mConfig.getTimeShowEnable()) {
                ((TextView) mView.findViewById(R.id.tb_setting_time_show_enable_title)).setText("显示盖章时间");
                setTimeShowVisible(View.VISIBLE);
            } else {
                ((TextView) mView.findViewById(R.id.tb_setting_time_show_enable_title)).setText("不显示盖章时间");
                setTimeShowVisible(View.GONE);
            }
            ((TextView) mView.findViewById(R.id.tb_setting_time_show_enable_title)).setTextColor(getEnabledColor(false));
            mBtnTimeShowEnable.setVisibility(View.GONE);
            setTimeshowEnable(false);
        }
        String format = TimeShowUtil.getFormatText(mConfig.getTimeShowFormat(), mDate);
        String position = TimeShowUtil.getPositionText(mConfig.getTimeShowPosition());
        String fontName = TimeShowUtil.getFontNameText(mConfig.getTimeShowFontName());
        String fontColor = TimeShowUtil.getFontColorText(mConfig.getTimeShowFontColor());
        String fontSize = TimeShowUtil.getFontSizeText(mConfig.getTimeShowFontSize());
        mTvTimeshowFormat.setText(format);
        mTvTimeshowPosition.setText(position);
        mTvTimeshowFontName.setText(fontName);
        mTvTimeshowFontColor.setText(fontColor);
        // The colour row's text is drawn in the colour it names, converted through TimeShowUtil.
        mTvTimeshowFontColor.setTextColor(TimeShowUtil.convertColorToRGB(mConfig.getTimeShowFontColor()));
        mTvTimeshowFontSize.setText(fontSize);
    }

    /**
     * Mirrors displayTimeShowConfig for the timestamp server. For edition 2 the address row is
     * then disabled and only the switch stays enabled, which matches onClickTimestampEnable
     * flipping the switch directly for that edition.
     */
    private void displayTimeStampConfig() {
        if (mConfig.isTimeStampEnableCustom()) {
            if (mConfig.getTimeStampEnable()) {
                ((TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable_title))
                        .setText("启用时间戳服务器");
                setTimeStampEnable(true);
                mBtnTimeStampEnable.setToggleOn();
                mView.findViewById(R.id.tv_setting_time_show_stamp_enable).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.rl_setting_time_show_stamp_content).setVisibility(View.VISIBLE);
            } else {
                ((TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable_title)).setText("不启用时间戳服务器");
                mBtnTimeStampEnable.setToggleOff();
                mView.findViewById(R.id.tv_setting_time_show_stamp_enable).setVisibility(View.GONE);
                mView.findViewById(R.id.rl_setting_time_show_stamp_content).setVisibility(View.GONE);
            }
            // Runs after the branch above, so for edition 2 it overrides the enabled states set by
            // setTimeStampEnable.
            if (2 == mConfig.getSealEdition()) {
                int color = getEnabledColor(true);
                ((TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable_title)).setTextColor(color);
                mView.findViewById(R.id.tv_setting_time_show_stamp_enable).setEnabled(false);
                mView.findViewById(R.id.rl_setting_time_show_stamp_content).setEnabled(false);
                mView.findViewById(R.id.tb_setting_time_show_stamp_enable).setEnabled(true);
            }
        } else {
            if (mConfig.getTimeStampEnable()) {
                ((TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable_title)).setText("启用时间戳服务器");
                mView.findViewById(R.id.tv_setting_time_show_stamp_enable).setVisibility(View.VISIBLE);
                mView.findViewById(R.id.rl_setting_time_show_stamp_content).setVisibility(View.VISIBLE);
            } else {
                ((TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable_title)).setText("不启用时间戳服务器");
                mView.findViewById(R.id.tv_setting_time_show_stamp_enable).setVisibility(View.GONE);
                mView.findViewById(R.id.rl_setting_time_show_stamp_content).setVisibility(View.GONE);
            }
            mBtnTimeStampEnable.setVisibility(View.GONE);
            setTimeStampEnable(false);
        }
        // The address row always ends with the stored URL; ToggleEditDialog.toggleChange may
        // overwrite it afterwards with the "off" message.
        mTvTimeStamp.setText(mConfig.getTimeStampURL());
    }

    /**
     * Covers every time-show and timestamp row, including their separators; used to hide them
     * while the server config loads.
     */
    private void setConfigVisible(int visibility) {
        mView.findViewById(R.id.h_line_1).setVisibility(visibility);
        mView.findViewById(R.id.h_line_2).setVisibility(visibility);
        mView.findViewById(R.id.h_line_3).setVisibility(visibility);
        mView.findViewById(R.id.rl_setting_time_show_enable).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_format).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_name).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_color).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_size).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_position).setVisibility(visibility);
        mView.findViewById(R.id.rl_setting_time_show_stamp_enable).setVisibility(visibility);
        mView.findViewById(R.id.rl_setting_time_show_stamp_content).setVisibility(visibility);
    }

    /**
     * Enabled returns the theme's textColor, or black when there is no activity or the attribute
     * does not resolve; disabled returns the theme's infoTextColor, or Color.DKGRAY when it does
     * not resolve.
     */
    private int getEnabledColor(boolean enabled) {
        TypedValue v = new TypedValue();
        int color = Color.DKGRAY;
        if (enabled) {
            if (getActivity() != null && getActivity().getTheme() != null
                    && getActivity().getTheme().resolveAttribute(R.attr.textColor, v, true)) {
                color = v.data;
            } else {
                color = Color.BLACK;
            }
        } else {
            if (getActivity() != null && getActivity().getTheme() != null) {
                if (getActivity().getTheme().resolveAttribute(R.attr.infoTextColor, v, true)) {
                    color = v.data;
                }
            }
        }
        return color;
    }

    /**
     * Greys or restores the timestamp title and enables or disables the address text, its row and
     * the switch together.
     */
    private void setTimeStampEnable(boolean enabled) {
        int color = getEnabledColor(enabled);
        ((TextView) mView.findViewById(R.id.tv_setting_time_show_stamp_enable_title)).setTextColor(color);
        mView.findViewById(R.id.tv_setting_time_show_stamp_enable).setEnabled(enabled);
        mView.findViewById(R.id.rl_setting_time_show_stamp_content).setEnabled(enabled);
        mView.findViewById(R.id.tb_setting_time_show_stamp_enable).setEnabled(enabled);
    }

    /**
     * Only the detail rows and their separator; the enable row itself stays visible.
     */
    private void setTimeShowVisible(int visibility) {
        mView.findViewById(R.id.h_line_2).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_format).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_name).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_color).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_size).setVisibility(visibility);
        mView.findViewById(R.id.rl_settings_time_show_font_position).setVisibility(visibility);
    }

    /**
     * A disabled row does not deliver clicks, so onClick(View) is never reached for these rows
     * while time-show is not adjustable.
     */
    private void setTimeshowEnable(boolean isEnabled) {
        int color = getEnabledColor(isEnabled);
        ((TextView) mView.findViewById(R.id.tv_settings_time_show_format_title)).setTextColor(color);
        ((TextView) mView.findViewById(R.id.tv_settings_time_show_font_name_title)).setTextColor(color);
        ((TextView) mView.findViewById(R.id.tv_settings_time_show_font_color_title)).setTextColor(color);
        ((TextView) mView.findViewById(R.id.tv_settings_time_show_font_size_title)).setTextColor(color);
        ((TextView) mView.findViewById(R.id.tv_settings_time_show_font_position_title)).setTextColor(color);

        mView.findViewById(R.id.rl_settings_time_show_format).setEnabled(isEnabled);
        mView.findViewById(R.id.rl_settings_time_show_font_name).setEnabled(isEnabled);
        mView.findViewById(R.id.rl_settings_time_show_font_color).setEnabled(isEnabled);
        mView.findViewById(R.id.rl_settings_time_show_font_size).setEnabled(isEnabled);
        mView.findViewById(R.id.rl_settings_time_show_font_position).setEnabled(isEnabled);
    }

    /**
     * isPublic switches SelectItemDialog from the plain selection path to the certificate login
     * path.
     */
    private void showCertList() {
        SelectItemDialog dialog = new SelectItemDialog(getActivity(), mItemsPublicCertAndPwd, mTvCertAndPwd) {
            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
            }
        };
        dialog.setTitle("选择默认证书");
        dialog.isPublic = true;
        dialog.show();
    }


    /**
     * Resets the seal provider before saving the new address. Edition 2 saves the seal-server URL
     * and reruns loadConfig, which fetches the server settings again; other editions save the
     * single-seal URL and reload certificates, only printing a failure.
     */
    private void onClickSealServer() {
        showAddressDialog(new OnClickOKListener() {
            @Override
            public void onClickOK(String address) {
                PDFApplication.resetSealProviderManager();
                if (2 == mConfig.getSealEdition()) {
                    mConfig.setSealServerURL(address);
                    loadConfig();
                } else {
                    mConfig.setSingleSealServerURL(address);
                    try {
                        PDFApplication.loadCerts();
                    } catch (PDFException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onClickCancle() {

            }
        });
    }

    /**
     * Flips the switch, saves its new state, then redraws so the detail rows appear or disappear
     * with it.
     */
    private void onClickTimeshowEnable() {
        mBtnTimeShowEnable.toggle();
        if (mBtnTimeShowEnable.isToggleOn()) {
            mConfig.setTimeShowEnable(true);
        } else {
            mConfig.setTimeShowEnable(false);
        }
        displayTimeShowConfig();
    }

    /**
     * Saves the int value at the picked index, then redraws so the row shows the sample text for
     * that format.
     */
    private void onClickTimeshowFormat() {
        SelectItemDialog dialog = new SelectItemDialog(getActivity(), mItemsTimeShowFormat, mTvTimeshowFormat) {
            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
                mConfig.setTimeShowFormat(mItemsTimeShowFormat.mIntValue[which]);
                displayTimeShowConfig();
            }
        };
        dialog.setTitle("选择时间显示格式");
        dialog.show();
    }

    /**
     * Positions use the string-valued OptionItem, so mStringValue rather than mIntValue is read
     * here.
     */
    private void onClickTimeshowPosition() {
        SelectItemDialog dialog = new SelectItemDialog(getActivity(), mItemsTimeShowPosition,
                mTvTimeshowPosition) {
            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
                mConfig.setTimeShowPosition(mItemsTimeShowPosition.mStringValue[which]);
                displayTimeShowConfig();
            }
        };
        dialog.setTitle("选择时间显示位置");
        dialog.show();
    }

    /**
     * Rebuilds the font rows first so download marks and the check mark match the files on disk,
     * and closes any font dialog still showing before creating a new one. The chosen font name is
     * read from the adapter item at the clicked position.
     */
    private void onClickTimeshowFontName() {
        notifyDialog();
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new SelectFontDialog(getActivity(), fontDownAdapter, mTvTimeshowFontName) {

            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
                Log.e("cccccc", which + "+" + text);
                mConfig.setTimeShowFontName(((FontSelectBean) fontDownAdapter.getItem(which)).getFontName());
                displayTimeShowConfig();
            }
        };
        dialog.setTitle("选择时间显示字体");
        dialog.show();
    }

    /**
     * 更新下载的状态
     */
    private void notifyDialog() {
        lists.clear();
        String[] strings = getTimeShowFontNameText();
        for (String s : strings) {
            FontSelectBean bean = new FontSelectBean();
            bean.setFontName(s);
            if (isFontExits(s)) {
                bean.setDownFont(true);
                if (s.equals(mTvTimeshowFontName.getText().toString())) {
                    bean.setChecked(0);
                } else {
                    bean.setChecked(1);
                }
            } else {
                bean.setDownFont(false);
                bean.setChecked(1);
            }
            lists.add(bean);
        }
        if (null == fontDownAdapter) {
            fontDownAdapter = new FontDownAdapter(lists);
        }
        fontDownAdapter.notifyDataSetChanged();
    }


    /**
     * 判断是否存在字体
     */
    private boolean isFontExits(String fontname) {
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + TimeShowUtil.getFontPathByName(fontname);
        //判断是否存在字体
        return new File(path).exists();
    }


    /**
     * Saves the int colour at the picked index; the redraw also recolours the colour row's text.
     */
    private void onClickTimeshowFontColor() {
        SelectItemDialog dialog = new SelectItemDialog(getActivity(), mItemsTimeShowFontColor, mTvTimeshowFontColor) {
            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
                mConfig.setTimeShowFontColor(mItemsTimeShowFontColor.mIntValue[which]);
                displayTimeShowConfig();
            }
        };
        dialog.setTitle("选择时间显示颜色");
        dialog.show();
    }

    /**
     * Saves the int size at the picked index, then redraws the time-show rows.
     */
    private void onClickTimeshowFontSize() {
        SelectItemDialog dialog = new SelectItemDialog(getActivity(), mItemsTimeShowFontSize, mTvTimeshowFontSize) {
            @Override
            public void onSelectItem(int which, String text) {
                super.onSelectItem(which, text);
                mConfig.setTimeShowFontSize(mItemsTimeShowFontSize.mIntValue[which]);
                displayTimeShowConfig();
            }
        };
        dialog.setTitle("选择时间字体尺寸");
        dialog.show();
    }

    /**
     * Edition 2 flips the switch and saves it directly; other editions go through
     * ToggleEditDialog. When the switch turns off there, onEnableChange redraws the address row
     * with the stored URL, and toggleChange then replaces it with the "off" message, so that
     * message is what stays visible.
     */
    private void onClickTimestampEnable(boolean enable) {
        if (2 == mConfig.getSealEdition()) {
            mBtnTimeStampEnable.toggle();
            mConfig.setTimeStampEnable(mBtnTimeStampEnable.isToggleOn());
            displayTimeStampConfig();
        } else {
            ToggleEditDialog dialog = new ToggleEditDialog(getActivity(), mBtnTimeStampEnable, mTvTimeStamp) {
                @Override
                public void onEnableChange(boolean enabled) {
                    super.onEnableChange(enabled);
                    mConfig.setTimeStampEnable(enabled);
                    displayTimeStampConfig();
                }

                @Override
                public void onEditChange(String address) {
                    super.onEditChange(address);
                    mConfig.setTimeStampURL(address);
                    displayTimeStampConfig();
                }
            };
            dialog.setTitle("时间戳地址");
            dialog.setUnToggleText("当前使用本地系统时间盖章");
            dialog.setEditText(mConfig.getTimeStampURL());
            // The switch flips at once; the address row opens the editor (while the switch is on).
            dialog.setToggleButtonClick(enable);
            dialog.toggleChange();
        }
    }

    /**
     * Opens the count editor in numeric mode, which rejects anything outside 1 to 9 before the
     * listener runs.
     */
    private void showFingerTimesDialog(final OnClickOKListener listener) {
        AddrEditDialog dialog = new AddrEditDialog(getActivity(), mTvFingerprintTimes, true) {
            @Override
            public void onClickOK(String address) {
                listener.onClickOK(address);
            }

            @Override
            public void onClickCancle() {
                listener.onClickCancle();
            }
        };
        dialog.setTitle("指纹采集次数");
        dialog.show();
    }

    /**
     * Free-text mode accepts the typed address unchanged. Cancel keeps AddrEditDialog's empty
     * default, so the listener's onClickCancle is not called from here.
     */
    private void showAddressDialog(final OnClickOKListener listener) {
        AddrEditDialog dialog = new AddrEditDialog(getActivity(), mTvSealServer, false) {
            @Override
            public void onClickOK(String address) {
                listener.onClickOK(address);
            }
        };
        if (2 == mConfig.getSealEdition()) {
            dialog.setTitle("印章服务器地址");
        } else {
            dialog.setTitle("远程注册服务器地址");
        }
        dialog.show();
    }


    /**
     * Called by FontDownAdapter for clicks inside a row; the view's tag must hold the row position
     * as an Integer, and only the pb_dialog button starts a download.
     */
    @Override
    public void itemClick(View v) {
        final int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.pb_dialog:
                DownloadTask(v, position);
                Log.e("内部item----->", position + "");
                break;
        }
    }

    /**
     * mkdir creates only the last directory level, so the external storage root must already
     * exist. The base address is sealServerUrl with every "interface" removed, so "srv/interface"
     * becomes "srv/". The Application is captured on the UI thread for use in onPostExecute.
     */
    private void DownloadTask(final View v, final int position) {
        File fonts = new File(Environment.getExternalStorageDirectory() + File.separator + "fonts");
        if (!fonts.exists()) {
            fonts.mkdir();
        }
        final String downurl = sealServerUrl.replace("interface", "");
        final Application app = getActivity().getApplication();
        downloadTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... sUrl) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                File outFile = null;
                try {
                    // The same relative font path is appended to the base address here and to the
                    // storage root for the output file, so the server layout and the local layout
                    // match.
                    URL url = new URL(downurl + TimeShowUtil.getFontPathByName(getTimeShowFontNameText()[position]));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }
                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();
                    // download the file
                    input = connection.getInputStream();
                    // An existing file with this name is overwritten.
                    outFile = new File(Environment.getExternalStorageDirectory() + File.separator + TimeShowUtil.getFontPathByName(getTimeShowFontNameText()[position]));
                    output = new FileOutputStream(outFile);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // stop when the task was cancelled, dropping a partial file
                        if (isCancelled()) {
                            Log.e("finished!!!!", isCancelled() + "");
                            input.close();
                            // fileLength is -1 when the server sends no length, and total is never
                            // below it then, so a cancelled download of unknown length keeps its
                            // partial file.
                            if (total < fileLength) {
                                outFile.delete();
                            }
                            return null;
                        }
                        // Percent uses long arithmetic, so large files do not overflow: 8192 of
                        // 16384 bytes gives 50. Nothing is published when the length is unknown or
                        // zero.
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                        {
                            publishProgress((int) (total * 100 / fileLength));
                        }
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    Log.e("finished!!!!", e + "");
                    if (outFile != null) {
                        outFile.delete();
                    }
                    return e.toString();
                } finally {
                    Log.e("finished!!!!", "1111111");
                    try {
                        if (output != null) output.close();
                        if (input != null) input.close();
                    } catch (IOException ignored) {
                    }
                    if (connection != null) connection.disconnect();
                }
                return null;
            }


            // AsyncTask calls this only for tasks that were not cancelled; it rebuilds the rows so
            // a newly saved file shows as downloaded, then reloads font typefaces through the
            // Application captured earlier.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Log.e("finished!!!!", "2222222222");
                notifyDialog();
                PDFApplication.loadFontTypeface(app);
            }

            // The clicked view is expected to be a ProgressButton, which receives the percent
            // values.
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                ((ProgressButton) v).setProgress(values[0]);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                Log.e("finished!!!!", "00000000");
            }
        };
        downloadTask.execute();

    }

    // ---------------------------------------
    // Interface
    // ---------------------------------------
    private interface OnClickOKListener {
        void onClickOK(String address);

        void onClickCancle();
    }


    // ---------------------------------------
    // Private Class
    // ---------------------------------------
    private class ToggleEditDialog extends CommonDialog {
        private EditText mEditText;
        private ToggleButton mButton;
        private boolean mIsToggleButtonClick = false;
        private String mUnToggleText;
        private TextView mText;

        public ToggleEditDialog(Context context, ToggleButton button, TextView text) {
            super(context);
            mButton = button;
            mText = text;
            this.mUnToggleText = "";
            // set content
            mEditText = new EditText(getActivity());
            mEditText.setTextColor(Color.DKGRAY);
            setContent(mEditText);
            // set button
            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // In switch mode OK also flips the switch and reports the new state before the
                    // text; in edit mode only the text is reported. The row is set after the
                    // callbacks, so the typed text is what stays visible.
                    if (true == mIsToggleButtonClick) {
                        mButton.toggle();
                        onEnableChange(mButton.isToggleOn());
                        onEditChange(mEditText.getText().toString());
                        mText.setText(mEditText.getText().toString());
                    } else {
                        onEditChange(mEditText.getText().toString());
                        mText.setText(mEditText.getText().toString());
                    }
                    dismiss();
                }
            });
            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }

        public void setEditText(String string) {
            mEditText.setText(string);
        }

        public void setToggleButtonClick(boolean isToggleButtonClick) {
            mIsToggleButtonClick = isToggleButtonClick;
        }

        public void setUnToggleText(String unToggleText) {
            mUnToggleText = unToggleText;
        }

        public void onEnableChange(boolean isEnabled) {
        }

        public void onEditChange(String text) {
        }

        /**
         * Switch mode flips immediately without showing the dialog: on to off reports false and
         * writes the "off" text, off to on reports true only. Edit mode shows the editor, filled
         * from the current row text, only while the switch is on.
         */
        public void toggleChange() {
            if (true == mIsToggleButtonClick) {
                //如果切换按钮点击
                if (mButton.isToggleOn()) {
                    mButton.toggle();
                    onEnableChange(mButton.isToggleOn());
                    mText.setText(mUnToggleText);
                } else {
                    mButton.toggle();
                    onEnableChange(mButton.isToggleOn());
                }
            } else {
                if (mButton.isToggleOn()) {
                    mEditText.setText(mText.getText().toString());
                    show();
                }
            }
        }
    }

    /**
     * Preselects the entry whose label equals the target row's text; with no match, getIndexByText
     * gives -1.
     */
    private class SelectItemDialog extends CommonDialog {
        private TextView mTextView;
        private CharSequence[] mItems;
        public boolean isPublic = false;


        public SelectItemDialog(Context context, OptionItem items, TextView text) {
            super(context);
            mItems = items.mText;
            mTextView = text;
            //取消证书选择的时候做处理
            this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    if (mItems.equals(mItemsPublicCertAndPwd.mText)) {
                        if (("证书：" + "default.user").equals(mTvCertAndPwd.getText().toString())) {
                            mView.findViewById(R.id.rl_setting_public_content).setVisibility(View.GONE);
                            mBtnPublicEnable.setToggleOff();
                            mConfig.setPublicEquipment(false);
                        }

                    }

                }
            });
            this.setItems(mItems, items.getIndexByText(text.getText().toString()), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The certificate is looked up by its label, logged out, and asked for a
                    // password; the string "0" means login failed. On success it is logged out
                    // again, and the label and password are saved before the dialog closes; on
                    // failure the dialog stays open behind an alert. A null certificate throws
                    // inside the try and ends in the generic catch.
                    final String value = mItems[position].toString();
                    if (isPublic) {
                        final PDFCert cert = PDFApplication.getCert(value);
                        try {
                            cert.logout();
                            String pwd = cert.showLoginDialogForPublic(getActivity(), "登录证书验证密码", true, true);
                            Log.e("gif+++++++++", "++++++++" + cert.isLogin());
                            if (!"0".equals(pwd)) {
                                cert.logout();
                                mTextView.setText("证书：" + value);
                                mConfig.setPublicCertUnique(value);
                                mConfig.setPublicPassword(pwd);
                                dismiss();

                            } else {
                                showAlertDialog("设置失败", "证书登录异常");
                            }
                        } catch (CertDateVerifyException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        dismiss();
                        onSelectItem(position, value);
                        mTextView.setText(value);
                    }
                }
            });
        }

        public void onSelectItem(int which, String text) {
        }
    }

    /**
     * Opens with the row's current text and the cursor at its end. In numeric mode, text that does
     * not parse and numbers outside 1 to 9 both reach the catch, show a toast and keep the dialog
     * open: "3" is accepted, "10" and "x" are not.
     */
    private class AddrEditDialog extends CommonDialog {
        private EditText mEditText;
        private TextView mText;

        public AddrEditDialog(Context context, TextView text, final boolean isNum) {
            super(context);
            mText = text;
            mEditText = new EditText(getActivity());
            mEditText.setTextColor(Color.DKGRAY);
            setContent(mEditText);
            mEditText.setText(mText.getText().toString());
            if (mText.getText() != null)
                mEditText.setSelection(mText.getText().toString().length());
            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK passes the typed text to onClickOK first, then copies it into the row, so
                    // a listener that redraws the row is overridden by the typed value.
                    String text = mEditText.getText().toString();
                    if (isNum) {
                        try {
                            int num = Integer.parseInt(text);
                            if (num < 1 || num > 9) {
                                throw new Exception();
                            } else {
                                onClickOK(text);
                                mText.setText(mEditText.getText().toString());
                                dismiss();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "输入的次数不合理,请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        onClickOK(text);
                        mText.setText(mEditText.getText().toString());
                        dismiss();
                    }
                }
            });
            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClickCancle();
                    dismiss();
                }
            });
        }

        public void onClickOK(String address) {
        }

        public void onClickCancle() {
        }
    }

    /**
     * 这边是选择时间字体的显示
     */
    private class SelectFontDialog extends CommonDialog {
        private TextView mTextView;
        public boolean isPublic = false;


        /**
         * Assigns the given adapter to the fragment's fontDownAdapter field and registers the
         * fragment as its inner-click listener, so download buttons in the rows reach itemClick.
         */
        public SelectFontDialog(Context context, FontDownAdapter adapter, TextView text) {
            super(context);
            fontDownAdapter = adapter;
            mTextView = text;
            // Cancelling also cancels a running download, whose cancel branch deletes a partial
            // file of known length.
            this.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }

                    dismiss();
                }
            });
            fontDownAdapter.setOnInnerItemOnClickListener(SettingFragment.this);
            // Unlike SelectItemDialog, the row text is set before onSelectItem runs, and the name
            // comes from lists at the clicked position.
            this.setItems(fontDownAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    mTextView.setText(lists.get(position).getFontName());
                    onSelectItem(position, lists.get(position).getFontName());
                }
            });
        }

        public void onSelectItem(int which, String text) {
        }
    }


    /**
     * Parallel arrays: mText holds the labels and, depending on the constructor, either mIntValue
     * or mStringValue holds the values at the same indexes; the other stays null, and calling the
     * matching getIndexByValue on it throws NullPointerException.
     */
    private class OptionItem {
        public String[] mText = null;
        public String[] mStringValue = null;
        public int[] mIntValue = null;

        public int currentIndex = -1;

        public OptionItem(String[] text, int[] intValue) {
            mText = text;
            mIntValue = intValue;
        }

        public OptionItem(String[] text, String[] stringValue) {
            mText = text;
            mStringValue = stringValue;
        }

        /**
         * Every entry is scanned and the last match wins: for {"a","b","a"} and "a" the result is
         * 2; with no match it is -1.
         */
        public int getIndexByValue(String value) {
            int index = -1;
            for (int i = 0; i < mStringValue.length; i++) {
                if (mStringValue[i].equals(value)) {
                    index = i;
                }
            }
            return index;
        }

        /**
         * Same last-match rule for int values; with no match the result is -1.
         */
        public int getIndexByValue(int value) {
            int index = -1;
            for (int i = 0; i < mIntValue.length; i++) {
                if (mIntValue[i] == value) {
                    index = i;
                }
            }
            return index;
        }

        /**
         * Used to preselect the current label in SelectItemDialog; the last equal label wins, and
         * with no match the result is -1.
         */
        public int getIndexByText(String text) {
            int index = -1;
            for (int i = 0; i < mText.length; i++) {
                if (mText[i].equals(text)) {
                    index = i;
                }
            }
            return index;
        }
    }

}
