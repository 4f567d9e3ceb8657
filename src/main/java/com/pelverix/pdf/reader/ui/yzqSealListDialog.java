/*
 * A dialog anchored at the bottom of the screen that lists PDF seals in a three-column grid,
 * filtered by certificate given name, and passes a tapped seal to a registered listener. The
 * private constructor inflates the layout and wires the radio group and close icon. onCreate then
 * stretches the window to the display width and starts an asynchronous seal load through
 * PDFApplication. On success, the load filters PDFApplication.getSealList() either by the certG
 * string or by the SealAndPwdBean list, then builds a new adapter. onStop cancels any pending
 * load.
 */
package com.pelverix.pdf.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.yzqSealListAdapter;
import com.pelverix.pdf.reader.beans.SealAndPwdBean;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Filter inputs (certG, type, beans, isadd) are set only by the public constructor and are read
 * later by onCreate and the click handlers, so the public constructor is the intended entry point.
 */
public class yzqSealListDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Activity mContext;
    private RadioGroup rg_sign;
    private RadioButton rb_per, rb_org;
    private GridView mGridView;
    private yzqSealListAdapter mGridListAdapter;
    private ImageView mClose;
    private EmptyLayout mEmptyLayout;
    private OnQuickOptionformClick mListener;
    /**
     * Either a single certificate given name or several joined by commas; it drives
     * loadSealData(String) and the certificate lookup for the add-seal cell.
     */
    private String certG;
    /**
     * onCreate compares this with "0" and "1": "0" shows the radio group and "1" hides it, and any
     * other value starts no load.
     */
    private String type;
    /**
     * Replaced by the constructor argument; the organisation tab matches seals by each bean's
     * certG and sealSN.
     */
    private List<SealAndPwdBean> beans = new ArrayList<>();
    /**
     * Filled by the add-seal click handlers from PDFApplication.getCertList() when a certificate's
     * given name equals certG.
     */
    PDFCert pcert;
    private String sn;
    /**
     * Passed to every adapter; in the bean-based grid, false makes every tap a seal selection, and
     * true makes position sealList2.size() the add-seal cell.
     */
    private boolean isadd = false;

    /**
     * Inflates no layout, so rg_sign, mGridView and mEmptyLayout stay null when the dialog is
     * built this way.
     */
    private yzqSealListDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        // mContext is declared as Activity, so this check passes for any non-null context.
        if (this.mContext instanceof Activity) {
            this.setOwnerActivity(mContext);
        }
    }

    private OnSealListItemClick mSealListListener = null;

    public void setOnSealListItemClickListener(OnSealListItemClick listener) {
        this.mSealListListener = listener;
    }

    //Seal item click listener
    public interface OnSealListItemClick {
        /**
         * Receives the tapped seal; the dialog dismisses itself right after the call.
         */
        void OnSealClick(IPDFSeal seal);
    }

    /**
     * Runs through this(...) before the public constructor stores certG, type, beans and isadd, so
     * nothing here may read those fields.
     */
    private yzqSealListDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;

        if (mContext instanceof Activity) {
            this.setOwnerActivity(mContext);
        }

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_quick_option, null);

        rg_sign = (RadioGroup) view.findViewById(R.id.rg_sign_type);
        mEmptyLayout = (EmptyLayout) view.findViewById(R.id.loading_layout);

        rg_sign.setOnCheckedChangeListener(this);

        mGridView = (GridView) view.findViewById(R.id.gv_quick_option_list);
        mGridView.setNumColumns(3);
        mGridView.setBackgroundColor(Color.TRANSPARENT);
        // A transparent selector suppresses the default highlight drawn behind a pressed grid
        // cell.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));


        mClose = (ImageView) view.findViewById(R.id.iv_close);
        Animation closeImageAnim = AnimationUtils.loadAnimation(getContext(), R.anim.quick_option_close);
        closeImageAnim.setInterpolator(new LinearInterpolator());
        mClose.startAnimation(closeImageAnim);
        mClose.setOnClickListener(this);

        // Android requires window features to be requested before setContentView, which is why
        // this comes ahead of the call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Touches on the root view that no child consumes dismiss the dialog; returning true
        // consumes the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        super.setContentView(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The personal tab reloads by the certG string, and the organisation tab reloads by the
        // bean list.
        if (checkedId == R.id.rb_per_sign) {
            loadSealData(certG);
        } else if (checkedId == R.id.rb_org_sign) {
            loadSealData(beans);
        }
    }

    /**
     * Starts an asynchronous load of the seals for certG; the callbacks update mGridView and
     * mEmptyLayout, so the views must already be inflated. On failure the grid becomes INVISIBLE,
     * and error code 3 shows the exception's message as the no-data text before switching the
     * empty layout to state 1.
     */
    private void loadSealData(final String certG) {
        PDFApplication.asyncLoadSeals(certG, new PDFApplication.AsyncTaskListener() {
            @Override
            public void onExecutePre() {
                mGridView.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(2);
            }

            @Override
            public void onExecuteSuccess() {
                showGridViewSealList(certG);
            }

            @Override
            public void onExecuteFail(PDFException e) {
                mGridView.setVisibility(View.INVISIBLE);
                if (3 == e.getErrorCode()) {
                    mEmptyLayout.setNoDataContent(e.getErrorMessage());
                    mEmptyLayout.setErrorType(1);
                } else {
                    mEmptyLayout.setErrorType(0);
                }
            }
        });
    }

    /**
     * Same flow as the String overload, but the load request carries no certificate; the filtering
     * by bean happens afterwards in showGridViewSealList(List). The Log.e calls record millisecond
     * timestamps for each stage.
     */
    private void loadSealData(final List<SealAndPwdBean> beans) {
        Log.e("loading1111", "" + new Date().getTime());
        PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
            @Override
            public void onExecutePre() {
                Log.e("loading2222", "" + new Date().getTime());
                mGridView.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(2);
            }

            @Override
            public void onExecuteSuccess() {
                Log.e("loading3333", "" + new Date().getTime());
                showGridViewSealList(beans);
            }

            @Override
            public void onExecuteFail(PDFException e) {
                mGridView.setVisibility(View.INVISIBLE);
                if (3 == e.getErrorCode()) {
                    mEmptyLayout.setNoDataContent(e.getErrorMessage());
                    mEmptyLayout.setErrorType(1);
                } else {
                    mEmptyLayout.setErrorType(0);
                }
            }
        });
    }

    /**
     * Keeps the seals whose bound certificate's given name equals certG, or one of its
     * comma-separated names, then shows them in reverse. Example: certG "A,B" with seals s1(A),
     * s2(C), s3(B) gives list1b [s1, s3] (grouped by name order), which is reversed to [s3, s1]. A
     * seal whose certificate lookup throws PDFException is skipped after its stack trace is
     * printed.
     */
    private void showGridViewSealList(String certG) {
        List<IPDFSeal> sealList = PDFApplication.getSealList();
        List<IPDFSeal> list1b = new ArrayList<>();
        List<IPDFSeal> sealList2 = new ArrayList<>();
        // Without a comma the whole string must match exactly; with commas, the same name listed
        // twice adds its seals twice.
        if (certG.contains(",")) {
            String[] array = certG.split(",");
            for (int i = 0; i < array.length; i++) {
                for (IPDFSeal itemSeal : sealList
                ) {
                    try {
                        if (itemSeal.getBindingCert().getCertGivenName().equals(array[i])) {
                            list1b.add(itemSeal);
                        }
                    } catch (PDFException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (IPDFSeal itemSeal : sealList
            ) {
                try {
                    if (itemSeal.getBindingCert().getCertGivenName().equals(certG)) {
                        list1b.add(itemSeal);
                    }
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }
        sealList2.addAll(list1b);
        // Reversal makes the display order the opposite of the filtered order.
        Collections.reverse(sealList2);
        if (sealList2.size() != 0) {
            mGridView.setVisibility(View.VISIBLE);
            // Grid visible and empty layout in state 4, the state used whenever seals are shown.
            mEmptyLayout.setErrorType(4);

            mGridListAdapter = new yzqSealListAdapter(getContext(), sealList2, isadd);
            mGridView.setAdapter(mGridListAdapter);
            mGridListAdapter.notifyDataSetChanged();

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions below the list size map to seals; a position equal to the size is
                    // treated as the add-seal cell.
                    if (position < sealList2.size()) {
                        IPDFSeal seal = (IPDFSeal) mGridListAdapter.getItem(position);
                        if (seal != null) {
                            if (mSealListListener != null)
                                mSealListListener.OnSealClick(seal);
                        }
                    } else if (position == sealList2.size()) {
                        // Takes the first certificate whose given name equals the whole certG
                        // string.
                        for (IPDFCert cert : PDFApplication.getCertList()) {
                            if (cert.getCertGivenName().equals(certG)) {
                                pcert = (PDFCert) cert;
                                break;
                            }
                        }
                        if (pcert != null) {
                            // The creation request carries the certificate in Base64, an empty
                            // sealB64 and userType "0"; the bean-based grid sends "1" instead.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("certB64", pcert.getCertBase64());
                                json.put("sealB64", "");
                                json.put("userType", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String str = json.toString();

                            GetSealByCert getSealByCert = new GetSealByCert(mContext);
                            // Both creation callbacks are empty, so the outcome of seal creation
                            // is not reflected in this dialog.
                            getSealByCert.CreateSeal(str, new ISealCreateListener() {
                                @Override
                                public void onSealCreateSuccess(String msg) {

                                }

                                @Override
                                public void onSealCreateFailed(String msg) {

                                }
                            });
                        } else {
                            // Shown when no certificate matches, so no creation request is sent.
                            AppContext.showToastShort("没有对应的证书，请先下载证书再制作印章");
                        }

                    }


                    // Dismisses after every tap, including the add-seal cell and unmatched
                    // positions.
                    dismiss();
                }
            });

        } else {
            // With no matches the grid stays hidden from onExecutePre, and the empty layout
            // switches to state 3 with this message.
            mEmptyLayout.setNoDataContent("没有可用的印章, 请安装印章后重试");
            mEmptyLayout.setErrorType(3);
        }
    }

    /**
     * Filters in two passes. The first keeps seals whose certificate given name equals any bean's
     * certG; the second keeps those whose serial number equals any bean's sealSN. Example: beans
     * [(A, sn1), (B, sn9)] with seals s1(A, sn1), s2(A, sn2), s3(B, sn3) gives list1 [s1, s2, s3]
     * and sealList2 [s1]. Unlike the String overload, the result is not reversed.
     */
    private void showGridViewSealList(List<SealAndPwdBean> beans) {
        List<IPDFSeal> sealList = PDFApplication.getSealList();
        List<IPDFSeal> list1 = new ArrayList<>();
        List<IPDFSeal> sealList2 = new ArrayList<>();
        for (SealAndPwdBean item1 : beans) {
            for (IPDFSeal itemSeal : sealList
            ) {
                try {
                    if (itemSeal.getBindingCert().getCertGivenName().equals(item1.getCertG())) {
                        list1.add(itemSeal);
                    }
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }

        // Beans that share a certG add the same seal to list1 more than once, and such duplicates
        // carry into sealList2.
        for (SealAndPwdBean item1 : beans) {
            for (IPDFSeal itemSeal : list1
            ) {
                if (itemSeal.getSerialNumber().equals(item1.getSealSN())) {
                    sealList2.add(itemSeal);
                }
            }
        }
        if (sealList2.size() != 0) {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(4);
            Log.e("loading44444", "" + new Date().getTime());
            mGridListAdapter = new yzqSealListAdapter(getContext(), sealList2, isadd);
            mGridView.setAdapter(mGridListAdapter);
            mGridListAdapter.notifyDataSetChanged();
            Log.e("loading55555", "" + new Date().getTime());
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // When isadd is false there is no add-seal cell, so every position is looked
                    // up as a seal.
                    if (!isadd) {
                        IPDFSeal seal = (IPDFSeal) mGridListAdapter.getItem(position);
                        if (seal != null) {
                            if (mSealListListener != null)
                                mSealListListener.OnSealClick(seal);
                        }
                    } else {
                        if (position < sealList2.size()) {
                            IPDFSeal seal = (IPDFSeal) mGridListAdapter.getItem(position);
                            if (seal != null) {
                                if (mSealListListener != null)
                                    mSealListListener.OnSealClick(seal);
                            }
                        } else if (position == sealList2.size()) {
                            // The certificate is matched against certG, not against the beans'
                            // certificate names.
                            for (IPDFCert cert : PDFApplication.getCertList()) {
                                if (cert.getCertGivenName().equals(certG)) {
                                    pcert = (PDFCert) cert;
                                    break;
                                }
                            }
                            if (pcert != null) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("certB64", pcert.getCertBase64());
                                    json.put("sealB64", "");
                                    // userType "1" is what distinguishes this request from the one
                                    // built in the String-based grid.
                                    json.put("userType", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String str = json.toString();

                                GetSealByCert getSealByCert = new GetSealByCert(mContext);
                                getSealByCert.CreateSeal(str, new ISealCreateListener() {
                                    @Override
                                    public void onSealCreateSuccess(String msg) {

                                    }

                                    @Override
                                    public void onSealCreateFailed(String msg) {

                                    }
                                });
                            } else {
                                AppContext.showToastShort("没有对应的证书，请先下载证书再制作印章");
                            }
                        }
                    }
                    dismiss();

                }
            });
        } else {
            // Shown when no seal passes both filters; the grid stays hidden.
            mEmptyLayout.setNoDataContent("没有可用的印章, 请先获取授权后重试");
            mEmptyLayout.setErrorType(3);
        }

    }

    /**
     * Delegates to the inflating constructor with the quick_option_dialog style, then stores the
     * filter inputs read by onCreate.
     */
    public yzqSealListDialog(Activity context, List<SealAndPwdBean> beans, String certG, String type, boolean isadd) {
        this(context, R.style.quick_option_dialog);
        this.certG = certG;
        this.type = type;
        this.beans = beans;
        this.isadd = isadd;
    }

    /**
     * Width is set from the display's width through the window's attributes, so the
     * bottom-anchored dialog spans the screen. Both type values start the initial load through the
     * certG string path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        getWindow().setAttributes(layoutParams);
        if (type.equals("0")) {
            rg_sign.setVisibility(View.VISIBLE);
            loadSealData(certG);

        } else if (type.equals("1")) {
            rg_sign.setVisibility(View.GONE);
            loadSealData(certG);
        }

    }

    public void setOnQuickOptionformClickListener(OnQuickOptionformClick listener) {
        this.mListener = listener;
    }

    public interface OnQuickOptionformClick {
        void onQuickOptionClick(int widget);
    }

    /**
     * Only the close icon registers this listener in the code shown. Its click dismisses the
     * dialog, reports the view id to mListener if one is set, and calls dismiss again.
     */
    @Override
    public void onClick(View v) {
        int widget = v.getId();
        if (widget == R.id.iv_close) {
            dismiss();
        }

        if (mListener != null) {
            mListener.onQuickOptionClick(widget);
        }
        dismiss();
    }

    /**
     * Cancels the pending load started by either loadSealData overload when the dialog stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        PDFApplication.asyncLoadSealsCancel();
    }
}
