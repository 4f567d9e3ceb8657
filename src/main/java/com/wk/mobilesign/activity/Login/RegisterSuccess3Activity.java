/*
 * Shows the post-registration screen where the user picks personal or company real-name
 * verification, or skips it. With fromType 0, the default, it closes the login screen if open,
 * logs in with the phone and password from the intent, saves the pass code, user id and identity,
 * and then builds a sample PDF on a background task. Any other fromType only changes the header
 * text. userType, set in initView or by the two choice rows, decides where the identify button
 * leads, and fromType decides where the skip button and the no-chooser path lead.
 */
package com.wk.mobilesign.activity.Login;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.IdentityUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.bean.LoginBean;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

public class RegisterSuccess3Activity extends BaseActivity implements View.OnClickListener {

    private ImageView ivTopSuccess;

    private TextView tvTopMsg;
    private TextView tvTypeMsg;
    private LinearLayout llChooseType;
    private LinearLayout llPer;
    private LinearLayout llCom;
    private ImageView ivPer;
    private ImageView ivCom;
    private LinearLayout llActivation;
    private TextView tvIdentify;
    private TextView tvLookLook;
    private TextView tvBottomTips;
    /**
     * Read from the intent in initData; 0 means the screen was opened from personal registration.
     */
    private int fromType = 0;
    /**
     * Stays -1 until a choice is made, and the identify button refuses to proceed while it is -1.
     */
    private int userType = -1;//0->person   1->company  2->activation

    @Override
    public int intiLayout() {
        return R.layout.activity_register_success3;
    }

    @Override
    public void initView() {
        ivTopSuccess = findViewById(R.id.iv_register_success3_top_success);
        tvTopMsg = findViewById(R.id.tv_register_success3_top_msg);
        tvTypeMsg = findViewById(R.id.tv_register_success3_type_msg);
        llChooseType = findViewById(R.id.ll_register_success3_choose_type);
        llPer = findViewById(R.id.ll_register_success3_per);
        llCom = findViewById(R.id.ll_register_success3_com);
        ivPer = findViewById(R.id.iv_register_success3_per);
        ivCom = findViewById(R.id.iv_register_success3_com);
        llActivation = findViewById(R.id.ll_register_success3_activation);
        tvIdentify = findViewById(R.id.tv_register_success3_identify);
        tvLookLook = findViewById(R.id.tv_register_success3_look_look);
        tvBottomTips = findViewById(R.id.tv_register_success3_bottom_tips);
        tvIdentify.setOnClickListener(this);
        llPer.setOnClickListener(this);
        llCom.setOnClickListener(this);
        tvLookLook.setOnClickListener(this);
        // Unless the showIdentity setting is exactly "1", the chooser is hidden and userType is
        // forced to 2, so the identify button navigates without verification. The activation row
        // is hidden in both branches.
        if (!Setting.getSetting(this, "showIdentity").equals("1")) {
            llChooseType.setVisibility(View.GONE);
            llActivation.setVisibility(View.GONE);
            userType = 2;
        } else {
            llChooseType.setVisibility(View.VISIBLE);
            llActivation.setVisibility(View.GONE);

        }
        "1".equals(getResources().getString(R.string.check_card_is_used));
    }

    @Override
    public void initData() {
        // The bottom tip warns that the app named by the app_name resource cannot be used normally
        // without real-name verification.
        tvBottomTips.setText("未实名认证,不能正常使用" + getString(R.string.app_name));
        fromType = getIntent().getIntExtra("fromType", 0);
        if (fromType == 0) {//registerperson
            // The login screen is reached through a static reference; finishing it here keeps it
            // out of the back stack for this flow.
            if (LoginActivity.loginActivity != null) {
                LoginActivity.loginActivity.finish();
            }
            // Logs in with the credentials the registration screen put in the intent; a missing
            // extra is passed on as null.
            SendRequest.Login(getIntent().getStringExtra("pnoraccount"),
                    getIntent().getStringExtra("userPwd"),
                    SPUtils.getString("deviceId", ""),
                    getString(R.string.ms_appid),
                    new MOkCallBack() {
                        @Override
                        public void onSuccess(String str) {
                            // the response carries the pass code, so its body is not logged
                            Log.e("wkSuccess", "login response received");
                            // An HTML body is only logged here, with no toast, and nothing is
                            // saved.
                            if (str.contains("html>")) {
                                Log.e("wk", "无法从后台拿到数据，请尝试重新打开");
                                return;
                            }
                            LoginBean loginBean = JSON.parseObject(str, LoginBean.class);
                            // On status 0 the three login values are saved before the sample-PDF
                            // task starts; a non-zero status is ignored without any message.
                            if (loginBean.getStatus() == 0) {
                                SPUtils.setString("passCode", loginBean.getData().getPassCode());
                                SPUtils.setString("userId", loginBean.getData().getUserId());
                                SPUtils.setString("userIdentity", loginBean.getData().getUserIdentity());
                                MyAsyncTask
                                        .newBuilder()
                                        .setPreExecute(new IPreExecute() {
                                            // Nothing needs preparing on the main thread before
                                            // the background work.
                                            @Override
                                            public void onPreExecute() {

                                            }
                                        })
                                        .setDoInBackground(new IDoInBackground<String, Integer, String>() {
                                            @Override
                                            public String doInBackground(IPublishProgress<Integer> iPublishProgress, String... strings) {
                                                try {
                                                    SyncUtils.examplePDF(RegisterSuccess3Activity.this);
                                                    return "success";
                                                } catch (Exception e) {
                                                    return e.toString();
                                                }
                                            }
                                        })
                                        .setPostExecute(new IPostExecute<String>() {
                                            @Override
                                            public void onPostExecute(String s) {
                                                //result:  success->示例文件生成成功;  其余为异常信息
                                                Log.e("wk", "注册成功后生成示例文件==" + s);
                                            }
                                        })
                                        .start();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.e("wkFailure", throwable.toString());
                            // Network failures only show a toast; the screen stays open and the
                            // user can still choose a verification type.
                            Toast.makeText(RegisterSuccess3Activity.this, "请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });


        } else {
            // Not opened from personal registration: the success icon is hidden and the header
            // becomes a generic greeting.
            ivTopSuccess.setVisibility(View.GONE);
            tvTopMsg.setText("尊敬的用户");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each choice row restyles both rows so exactly one looks selected, updates the type
            // text and sets userType to 0 for personal or 1 for company.
            case R.id.ll_register_success3_per://切换成个人实名
                llPer.setBackgroundResource(R.mipmap.img_circle_rec_all_yellow);
                llCom.setBackgroundResource(R.mipmap.img_circle_rec_line);
                ivPer.setImageResource(R.mipmap.img_head_person_white);
                ivCom.setImageResource(R.mipmap.img_head_company_black);
                tvTypeMsg.setText("您选择的实名类型为 个人版");
                userType = 0;
                break;
            case R.id.ll_register_success3_com://切换成企业实名
                llPer.setBackgroundResource(R.mipmap.img_circle_rec_line);
                llCom.setBackgroundResource(R.mipmap.img_circle_rec_all_yellow);
                ivPer.setImageResource(R.mipmap.img_head_person_black);
                ivCom.setImageResource(R.mipmap.img_head_company_white);
                tvTypeMsg.setText("您选择的实名类型为 单位版");
                userType = 1;
                break;
            case R.id.tv_register_success3_identify://实名认证
                // -1 is only possible when showIdentity was "1" and neither row has been tapped
                // yet.
                if (userType == -1) {
                    Toast.makeText(this, "请选择用户类型", Toast.LENGTH_LONG).show();
                    return;
                }
                if (userType == 0) {
                    IdentityUtils.identityPerson(this);
                } else if (userType == 1) {
                    IdentityUtils.identityCompany(this);
                } else if (userType == 2) {
                    // With verification skipped, a fresh registrant goes to MainActivity after
                    // isShowRS3 is set to 1; any other caller goes to ActivationActivity.
                    if (fromType == 0) {
                        SPUtils.setInt("isShowRS3", 1);
                        startActivity(new Intent(this, MainActivity.class));
                    } else {
                        startActivity(new Intent(this, ActivationActivity.class));
                    }
                }
                // Reached for userType 0, 1 and 2, so the screen closes after any action the
                // identify button takes.
                finish();
                break;
            case R.id.tv_register_success3_look_look://先看看
                // Only the registration flow reopens LoginActivity, because initData finished the
                // old login screen; other callers just close this screen.
                if (fromType == 0) {
                    startActivity(new Intent(this, LoginActivity.class));

                }
                finish();
                break;
        }
    }
}
