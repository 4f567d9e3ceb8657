/*
 * Shows the basic fields of a signing certificate and, when opened in management mode, lets the
 * user change the certificate's password. startCertActivity copies subject and issuer name items,
 * validity dates, usage and algorithm out of an IPDFCert into intent extras under the key
 * constants. initView reads those extras back into the layout's text views, so the screen expects
 * to be launched through that method. In management mode the set-password view looks the
 * certificate up again by name and opens an EditDialog for the old and new passwords. It hands
 * them to PDFApplication.modifyCertPassword, whose listener drives the wait dialog and the result
 * messages.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.base.BaseApplication;
import com.pelverix.pdf.reader.ui.dialog.CommonDialog;

public class CertDetailActivity extends BaseActivity {
    /**
     * These are the intent extra keys; startCertActivity writes them and initView reads them.
     * Renaming a key on one side only leaves that field's view empty.
     */
    public static final String USER_CN       = "USER_CN";
    public static final String USER_O        = "USER_O";
    public static final String USER_OU       = "USER_OU";
    public static final String USER_G        = "USER_G";
    public static final String ISSUER_CN     = "ISSUER_CN";
    public static final String ISSUER_O      = "ISSUER_O";
    public static final String ISSUER_OU     = "ISSUER_OU";
    public static final String DATE_BEGIN    = "DATE_BEGIN";
    public static final String DATE_END      = "DATE_END";
    public static final String USAGE_NAME    = "USAGE_NAME";
    public static final String USAGE_ALG     = "USAGE_ALG";
    /**
     * Boolean extra. When it is absent, initView treats it as false and hides the set-password
     * view.
     */
    public static final String IS_MANAGEMENT = "IS_MANAGEMENT";

    /**
     * Password-change dialog with three stacked fields. Its OK button checks only that the two new
     * entries match, then passes the old and new passwords to onClickOK, which does nothing here
     * and is overridden by the caller.
     */
    private class EditDialog extends CommonDialog {
        private EditText mEtOldPwd;
        private EditText mEtNewPwd;
        private EditText mEtNewPwd2;

        public EditDialog(Context context) {
            super(context);
            // The fields are added top to bottom as old password, new password and confirmation.
            LinearLayout mLinearLayout = new LinearLayout(context);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);

            mEtOldPwd = new EditText(CertDetailActivity.this);
            mEtOldPwd.setTextColor(Color.DKGRAY);
            mEtOldPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mEtOldPwd.setPadding(10, 10, 10, 10);
            mEtOldPwd.setHint("输入旧密码");
            mEtOldPwd.setHintTextColor(Color.LTGRAY);
            // The three fields are set up identically apart from their hints.
            mEtOldPwd.setInputType(0x81);

            mEtNewPwd = new EditText(CertDetailActivity.this);
            mEtNewPwd.setTextColor(Color.DKGRAY);
            mEtNewPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mEtNewPwd.setPadding(10, 10, 10, 10);
            mEtNewPwd.setHint("输入新密码");
            mEtNewPwd.setHintTextColor(Color.LTGRAY);
            mEtNewPwd.setInputType(0x81);

            mEtNewPwd2 = new EditText(CertDetailActivity.this);
            mEtNewPwd2.setTextColor(Color.DKGRAY);
            mEtNewPwd2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            mEtNewPwd2.setPadding(10, 10, 10, 10);
            mEtNewPwd2.setHint("再次输入新密码");
            mEtNewPwd2.setHintTextColor(Color.LTGRAY);
            mEtNewPwd2.setInputType(0x81);

            mLinearLayout.addView(mEtOldPwd);
            mLinearLayout.addView(mEtNewPwd);
            mLinearLayout.addView(mEtNewPwd2);

            setContent(mLinearLayout);

            setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The new password is compared with the confirmation by exact string equality.
                    // Two empty entries count as equal and pass, and the old password is not
                    // checked here at all.
                    String newPwd = mEtNewPwd.getText().toString();
                    if(!newPwd.equals(mEtNewPwd2.getText().toString())) {
                        // On a mismatch only a toast appears, and the method returns before
                        // dismiss and onClickOK, so no password change is requested.
                        BaseApplication.showToast("新密码输入不一致, 请重新输入");
                        return;
                    }

                    // The dialog is dismissed and the soft keyboard toggled before onClickOK
                    // starts the change. toggleSoftInput flips the keyboard state rather than
                    // forcing it closed.
                    EditDialog.this.dismiss();
                    InputMethodManager inputManager = (InputMethodManager)CertDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    onClickOK(mEtOldPwd.getText().toString(), newPwd);
                }
            });
            setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditDialog.this.dismiss();
                }
            });
        }
        /**
         * Empty hook. The dialog built in initView overrides it to start the password change, so a
         * plain EditDialog would just close after a valid entry.
         */
        public void onClickOK(String oldPwd, String newPwd) {
        }
    }

    /**
     * Each name item is fetched with index 0, the first value of that attribute in the subject or
     * issuer DN. Whatever getItem returns is stored as the extra. isManagement decides whether the
     * opened screen offers the password change.
     */
    public static void startCertActivity(Context context, IPDFCert cert, boolean isManagement) {
        Intent intent = new Intent(context, CertDetailActivity.class);
        intent.putExtra(USER_CN,  cert.getSubjectDN().getItem("CN", 0));
        intent.putExtra(USER_O,   cert.getSubjectDN().getItem("O", 0));
        intent.putExtra(USER_OU,  cert.getSubjectDN().getItem("OU", 0));
        intent.putExtra(USER_G,   cert.getSubjectDN().getItem("GIVENNAME", 0));
        intent.putExtra(ISSUER_CN, cert.getIssuerDN().getItem("CN", 0));
        intent.putExtra(ISSUER_O,  cert.getIssuerDN().getItem("O", 0));
        intent.putExtra(ISSUER_OU, cert.getIssuerDN().getItem("OU", 0));
        intent.putExtra(DATE_BEGIN,  cert.getValidDateBegin(null));
        intent.putExtra(DATE_END,    cert.getValidDateEnd(null));
        intent.putExtra(USAGE_NAME,  cert.getUsageDescription());
        intent.putExtra(USAGE_ALG,   cert.getSignAlgName());
        intent.putExtra(IS_MANAGEMENT,  isManagement);

        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cert_detail;
    }

    @Override
    public void initView() {
        setTitle("证书基本信息");

        // 证书内容
        String subjectUserCN  = getIntent().getStringExtra(USER_CN);
        String subjectUserO   = getIntent().getStringExtra(USER_O);
        String subjectUserOU  = getIntent().getStringExtra(USER_OU);
        String subjectUserG   = getIntent().getStringExtra(USER_G);
        ((TextView)findViewById(R.id.tv_cert_detail_user_cn)).setText(subjectUserCN);
        ((TextView)findViewById(R.id.tv_cert_detail_user_o)).setText(subjectUserO);
        ((TextView)findViewById(R.id.tv_cert_detail_user_ou)).setText(subjectUserOU);
        ((TextView)findViewById(R.id.tv_cert_detail_user_g)).setText(subjectUserG);

        String issuerCN  = getIntent().getStringExtra(ISSUER_CN);
        String issuerO   = getIntent().getStringExtra(ISSUER_O);
        String issuerOU  = getIntent().getStringExtra(ISSUER_OU);
        ((TextView)findViewById(R.id.tv_cert_detail_issuer_cn)).setText(issuerCN);
        ((TextView)findViewById(R.id.tv_cert_detail_issuer_o)).setText(issuerO);
        ((TextView)findViewById(R.id.tv_cert_detail_issuer_ou)).setText(issuerOU);

        String certDateBegin = getIntent().getStringExtra(DATE_BEGIN);
        String certDataEnd   = getIntent().getStringExtra(DATE_END);
        ((TextView)findViewById(R.id.tv_cert_detail_valid_date_begin)).setText(certDateBegin);
        ((TextView)findViewById(R.id.tv_cert_detail_valid_date_end)).setText(certDataEnd);

        String certUsage  = getIntent().getStringExtra(USAGE_NAME);
        String certAlg = getIntent().getStringExtra(USAGE_ALG);
        ((TextView)findViewById(R.id.tv_cert_detail_usage)).setText(certUsage);
        ((TextView)findViewById(R.id.tv_cert_detail_aug)).setText(certAlg);

        // 证书标题
        ((TextView)findViewById(R.id.tv_cert_detail_title)).setText(subjectUserG);

        if (getIntent().getBooleanExtra(IS_MANAGEMENT, false)) {
            findViewById(R.id.tv_cert_detail_set_passwd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PDFApplication.getCert compares the longer of GIVENNAME and CN.
                    String certG = getIntent().getStringExtra(USER_G), certCN = getIntent().getStringExtra(USER_CN);
                    // With a 6-character given name and a 4-character CN, the given name is used.
                    // A null given name, or one no longer than the CN (equal length included),
                    // falls back to the CN. If both are null, the tag is null.
                    String certTag = certG != null && (certCN == null || certG.length() > certCN.length()) ? certG : certCN;
                    // The certificate is looked up again because the intent carries only strings.
                    // A null result shows a toast and returns without opening the dialog.
                    final IPDFCert cert = PDFApplication.getCert(certTag);
                    if(cert == null) {
                        BaseApplication.showToast("无法找到证书");
                        return;
                    }

                    // 设置密码
                    EditDialog dialog = new EditDialog(CertDetailActivity.this) {
                        @Override
                        public void onClickOK(String oldPwd, String newPwd) {
                            // onExecutePre shows the wait dialog. The success or fail callback
                            // then hides it before showing a toast, or an alert with the
                            // exception's error message.
                            PDFApplication.modifyCertPassword(cert, oldPwd, newPwd, new PDFApplication.AsyncTaskListener() {
                                @Override
                                public void onExecutePre() {
                                    CertDetailActivity.this.showWaitDialog("正在修改证书密码, 请稍候...");
                                }

                                @Override
                                public void onExecuteSuccess() {
                                    CertDetailActivity.this.hideWaitDialog();
                                    BaseApplication.showToast("密码修改成功");
                                }

                                @Override
                                public void onExecuteFail(PDFException ex) {
                                    CertDetailActivity.this.hideWaitDialog();
                                    CertDetailActivity.this.showAlertDialog("密码修改失败 ", ex.getErrorMessage());
                                }
                            });
                        }
                    };
                    dialog.setTitle("修改密码");
                    dialog.show();
                }
            });
        }
        else
            findViewById(R.id.tv_cert_detail_set_passwd).setVisibility(View.GONE);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {

    }
}
