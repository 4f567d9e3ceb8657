/*
 * Shows the signed-in user's profile page. onResume reads the identity, name, phone and company
 * values from SPUtils preferences and picks labels and images from them. When the user is not
 * verified, it starts getUserInfo2 to fetch the real-name authentication id and refine the
 * description text. Tapping the identity row runs getUserInfo, which stores that id in
 * secondVerifyCode and then calls identity() to choose the next screen. The other rows open
 * activities, run an update check or launch a WeChat mini-program, and logout blanks the stored
 * session keys before returning to the login screen.
 */
package com.wk.mobilesign.fragment.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.identity.Interface.SecondVerifyCorpManager;
import com.tellafen.identity.Interface.SecondVerifyManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.wk.checkupdatelibrary.checkupdate.CheckUpdate;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.activity.Mine.AboutUsActivity;
import com.wk.mobilesign.activity.Mine.AgreementActivity;
import com.wk.mobilesign.activity.Mine.ExtensionActivity;
import com.wk.mobilesign.activity.Mine.PrivateActivity;
import com.wk.mobilesign.activity.Mine.SafetyActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.IdentityUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesignaar.session.Setting;

import java.util.HashSet;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These values are reloaded on every onResume, so clicks and network callbacks see what was
     * stored when the page last resumed. userIdentity "1" is treated as verified, and isCompany
     * "0" as a personal account.
     */
    private String userIdentity = "";
    /**
     * Assigned only in getUserInfo's success callback, just before identity() reads it, so
     * identity() must not run before that assignment.
     */
    private String secondVerifyCode = "";
    private String idCardName = "";
    private String phoneNumber = "";
    private String isCompany = "";
    private String companyName = "";
    private String passCode = "";

    private ImageView ivHeadImg;
    private TextView tvHeadDescription;
    private TextView tvName;
    private TextView tvPhone;

    private LinearLayout llIsIdentity;
    private TextView tvIsIdentity;
    private TextView tvIdentityDescription;

    private LinearLayout llCheckUpdate;
    private LinearLayout llAboutUs;
    private LinearLayout llCustomerService;
    private LinearLayout llAgreement;
    private LinearLayout llPrivate;
    private LinearLayout llSafety;
    private LinearLayout llExtension;
    private LinearLayout llApplyKeyCert;
    private TextView tvLogout;
    private TextView tvVersion;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivHeadImg = view.findViewById(R.id.iv_mine_head_img);
        tvHeadDescription = view.findViewById(R.id.tv_mine_head_description);
        tvName = view.findViewById(R.id.tv_mine_name);
        tvPhone = view.findViewById(R.id.tv_mine_phone);

        llIsIdentity = view.findViewById(R.id.ll_mine_identity);
        tvIsIdentity = view.findViewById(R.id.tv_mine_is_identity);
        tvIdentityDescription = view.findViewById(R.id.tv_identity_description);

        llCheckUpdate = view.findViewById(R.id.ll_mine_check_update);
        llAboutUs = view.findViewById(R.id.ll_mine_about_us);
        llCustomerService = view.findViewById(R.id.ll_mine_customer_service);
        llAgreement = view.findViewById(R.id.ll_mine_agreement);
        llPrivate = view.findViewById(R.id.ll_mine_private);
        llSafety = view.findViewById(R.id.ll_mine_safety);
        llExtension = view.findViewById(R.id.ll_mine_extension);
        llApplyKeyCert = view.findViewById(R.id.ll_mine_apply_key_cert);
        tvLogout = view.findViewById(R.id.tv_mine_logout);
        tvVersion = view.findViewById(R.id.tv_mine_version);

        // All ten clickable views share this fragment as their listener, and onClick dispatches on
        // the view id; a view left out here would not respond to taps.
        llIsIdentity.setOnClickListener(this);
        llCheckUpdate.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llCustomerService.setOnClickListener(this);
        llAgreement.setOnClickListener(this);
        llPrivate.setOnClickListener(this);
        llSafety.setOnClickListener(this);
        llExtension.setOnClickListener(this);
        llApplyKeyCert.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        //控制号码注册功能是否隐藏
        if (!Setting.getSetting(getContext(), "showReg").equals("1")) {
            // The safety row stays visible only when the "showReg" setting is exactly "1"; any
            // other value, including an empty one, hides it.
            llSafety.setVisibility(View.GONE);
        }
        if (Setting.getSetting(getContext(), "loginType").equals("1")) {
            // The extension row is hidden only when "loginType" equals "1"; every other value
            // keeps it shown.
            llExtension.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        //获取当前版本和包类型
        String version = "";
        try {
            // The versionName is shown after a "V" prefix. For example, versionName 2.1.0 under
            // the package com.pelverix.mobilesign shows "V2.1.0  市场版"; any other package name is
            // labelled 项目版. If the lookup fails, the label is left empty.
            version = "V" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName+"  ";
            if(!getActivity().getPackageName().equals("com.pelverix.mobilesign")){
                version = version+"项目版";
            }else{
                version = version+"市场版";
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
        tvVersion.setText(version);
    }

    /*****
     * 页面切换
     *****/
    @Override
    public void onResume() {
        super.onResume();

        // Rereading on each resume picks up changes made in other screens, such as a finished
        // verification. Keys that are missing default to "".
        userIdentity = SPUtils.getString("userIdentity", "");
        idCardName = SPUtils.getString("idCardName", "");
        phoneNumber = SPUtils.getString("phoneNumber", "");
        isCompany = SPUtils.getString("isCompany", "");
        companyName = SPUtils.getString("companyName", "");
        passCode = SPUtils.getString("passCode", "");

        // For example, userIdentity "1" shows the name, a transparent background, the "已认证" label
        // and no description. Any other value, including "", hides the name and shows the prompt
        // background and description.
        if (userIdentity.equals("1")) {
            tvName.setVisibility(View.VISIBLE);
            llIsIdentity.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvIsIdentity.setText("已认证");
            tvIdentityDescription.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.GONE);
            llIsIdentity.setBackgroundResource(R.mipmap.img_identity_bg);
            tvIsIdentity.setText("实名认证");
            tvIdentityDescription.setVisibility(View.VISIBLE);
        }

        // Only "0" selects the personal image and idCardName. Every other value, including ""
        // after logout, falls into the company branch and shows companyName.
        if (isCompany.equals("0")) {
            ivHeadImg.setImageResource(R.mipmap.img_mine_head_person);
            tvHeadDescription.setText("个人版");
            tvName.setText(idCardName);
        } else {
            ivHeadImg.setImageResource(R.mipmap.img_mine_head_company);
            tvHeadDescription.setText("单位版");
            tvName.setText(companyName);
        }

        // An empty stored phone number hides the field instead of showing a blank line.
        if (phoneNumber.equals("")) {
            tvPhone.setVisibility(View.GONE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(phoneNumber);
        }

        // Only unverified users trigger the status query, so a verified user makes no network
        // request on resume.
        if(!userIdentity.equals("1")) {
            getUserInfo2();
        }
    }

    /*****
     * 查询是否实名认证，并显示此时所处状态，异步
     *****/
    private void getUserInfo2() {
        // The stored passCode is sent as a query parameter. On success this callback changes only
        // tvIdentityDescription, or it redirects to login when the server asks for a new sign-in.
        SendRequest.getUserInfo(MyUrl.GETUSERINFO + "?passCode=" + SPUtils.getString("passCode", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess", s);
                // The check for a null activity comes before any view access or getString call,
                // because the response can arrive after the fragment has been detached.
                if (getActivity() == null) return;
                // A body containing "html>" is treated as an error page and dropped without a
                // message, unlike getUserInfo, which shows a toast.
                if (!s.contains("html>")) {
                    UserInfoBean userInfoBean = JSON.parseObject(s, UserInfoBean.class);
                    if (userInfoBean.getStatus() == 0) {
                        // A null or empty RealAuthId means verification has not started, which
                        // leads to the prompt text in the else branch.
                        if (userInfoBean.getData().getRealAuthId() != null && !TextUtils.isEmpty(userInfoBean.getData().getRealAuthId())) {
                            //根据个人还是企业调用接口
                            if (isCompany.equals("0")) {
                                //个人身份信息查询
                                try {
                                    // For a personal account only returnCode "0000" leaves the
                                    // description unchanged; any other code switches it to the
                                    // manual-review text.
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("secondVerifyCode", userInfoBean.getData().getRealAuthId());
                                    SecondVerifyManager secondVerifyManager = new SecondVerifyManager(getActivity());
                                    // The status query runs inside this callback, after the
                                    // check above that the fragment is still attached.
                                    JSONObject jsonObject2 = secondVerifyManager.getSecondVerifyResult(jsonObject, getString(R.string.interface_appMacKey), getString(R.string.interface_appID));
                                    Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                    if (!jsonObject2.getString("returnCode").equals("0000")) {
                                        tvIdentityDescription.setText("实名认证为人工审核状态，可点击“实名认证”查看认证状态");
                                    }
                                } catch (Exception e) {
                                    // JSONObject.getString throws when returnCode is missing. The
                                    // exception is caught and logged here, and the description
                                    // stays as it was.
                                    Log.e("wkException", e.toString());
                                }
                            } else {
                                //企业身份信息查询
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    // The company query adds a verifyModel field to the same
                                    // secondVerifyCode request that the personal branch sends.
                                    jsonObject.put("verifyModel", "50001");
                                    jsonObject.put("secondVerifyCode", userInfoBean.getData().getRealAuthId());
                                    SecondVerifyCorpManager secondVerifyManager = new SecondVerifyCorpManager(getActivity());
                                    JSONObject jsonObject2 = secondVerifyManager.getSecondVerifyCorpResult(jsonObject, getString(R.string.interface_appMacKey), getString(R.string.interface_appID));
                                    Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                    // returnCode "1001" points the user to the payment page, and
                                    // "1002" and "1003" both show the manual-review text. Any
                                    // other code leaves the description untouched.
                                    if (jsonObject2.getString("returnCode").equals("1001")) {
                                        tvIdentityDescription.setText("实名认证法人认证已通过，可点击“实名认证”进入打款页面");
                                    } else if (jsonObject2.getString("returnCode").equals("1002")) {
                                        tvIdentityDescription.setText("实名认证为人工审核状态，可点击“实名认证”查看认证状态");
                                    } else if (jsonObject2.getString("returnCode").equals("1003")) {
                                        tvIdentityDescription.setText("实名认证为人工审核状态，可点击“实名认证”查看认证状态");
                                    }
                                } catch (Exception e) {
                                    Log.e("wkException", e.toString());
                                }
                            }
                        } else {
                            tvIdentityDescription.setText("您尚未完成实名认证，体验快捷、合法的网络文件签署请完成实名认证");
                        }
                    } else if (userInfoBean.getMsg().toString().contains("请重新登录")) {
                        //重新登陆
                        Toast.makeText(getActivity(),userInfoBean.getMsg().toString(),Toast.LENGTH_LONG).show();
                        // A non-zero status redirects only when its message contains "请重新登录";
                        // other errors are ignored silently. Finishing the host activity removes
                        // the stale page from the back stack.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("wkFailure", throwable.toString());
                if (getActivity() == null) return;
                // A network failure only shows a toast, and the description keeps whatever text
                // onResume set.
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*****
     * 查询secondVerifyCode
     *****/
    private void getUserInfo() {
        // Runs when the identity row is tapped, after onClick has opened the progress dialog.
        SendRequest.getUserInfo(MyUrl.GETUSERINFO + "?passCode=" + SPUtils.getString("passCode", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                // hideMyDialog is called before the attachment check in both callbacks, so the
                // dialog opened in onClick is dismissed on success and on failure alike.
                hideMyDialog();
                Log.e("wkSuccess", s);
                if (getActivity() == null) return;
                if (s.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                UserInfoBean userInfoBean = JSON.parseObject(s, UserInfoBean.class);
                if (userInfoBean.getStatus() == 0) {
                    // RealAuthId may be null or empty; identity() treats both cases as
                    // verification not yet started.
                    secondVerifyCode = userInfoBean.getData().getRealAuthId();
                    identity();
                } else {
                    // Concatenating with "" turns the message into text, so a missing message
                    // shows as "null" rather than failing.
                    Toast.makeText(getActivity(), "" + userInfoBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /*****
     * 点击实名认证判断处于那种状态
     *****/
    private void identity() {
        // For example, an empty code opens RegisterSuccess3Activity with fromType 1. A non-empty
        // code goes to checkSecondVerify when isCompany is "0", and to checkSecondVerify2 for
        // every other value.
        if (TextUtils.isEmpty(secondVerifyCode)) {
            //去认证
            startActivity(new Intent(getActivity(), RegisterSuccess3Activity.class).putExtra("fromType", 1));
        } else {
            if (isCompany.equals("0")) {
                IdentityUtils.checkSecondVerify(getActivity(), secondVerifyCode);
            } else {
                IdentityUtils.checkSecondVerify2(getActivity(), secondVerifyCode);
            }
        }
    }

    /*****
     * 按键监听
     *****/
    @Override
    public void onClick(View v) {
        // A tap is handled only when WKUtils.isFastClick returns false; otherwise every branch
        // below is skipped.
        if(!WKUtils.isFastClick()){
            switch (v.getId()) {
                case R.id.ll_mine_identity:
                    //身份认证
                    if (!userIdentity.equals("1")) {
                        //查询secondVerifyCode
                        showMyDialog();
                        getUserInfo();
                    }
                    break;
                case R.id.ll_mine_check_update:
                    checkUpdate();
                    break;
                // This row has a listener but no action, so tapping it only passes through the
                // fast-click check.
                case R.id.ll_mine_customer_service:
                    //客服中心，无操作
                    break;
                case R.id.ll_mine_about_us:
                    //关于我们
                    startActivity(new Intent(getActivity(), AboutUsActivity.class));
                    break;
                case R.id.ll_mine_agreement:
                    //协议声明
                    startActivity(new Intent(getActivity(), AgreementActivity.class));
                    break;
                case R.id.ll_mine_private:
                    //隐私政策
                    startActivity(new Intent(getActivity(), PrivateActivity.class));
                    break;
                case R.id.ll_mine_safety:
                    //安全中心
                    startActivity(new Intent(getActivity(), SafetyActivity.class));
                    break;
                case R.id.ll_mine_extension:
                    //推广二维码
                    startActivity(new Intent(getActivity(), ExtensionActivity.class));
                    break;
                case R.id.ll_mine_apply_key_cert:
                    //申领数字证书
                    if(MyApplication.iwxapi.isWXAppInstalled()) {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "YOUR_MINI_PROGRAM_ID"; //小程序原始ID
                        req.miniprogramType = 0;//正式版
                        MyApplication.iwxapi.sendReq(req);
                    }else{
                        Toast.makeText(getActivity(), "请先安装微信客户端", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_mine_logout:
                    //退出账号
                    logout();
                    break;
            }
        }
    }

    /*****
     * 检查更新
     *****/
    private void checkUpdate() {
        try {
            // The current versionName is passed to the CheckUpdate singleton together with the
            // platform and app identifiers. A failure, such as the package lookup throwing, is
            // only logged.
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            CheckUpdate checkUpdate = CheckUpdate.getInstance(getActivity());
            String appType="android";
            String appId="YOUR_APP_ID";
            checkUpdate.getCheckData(1, appType, appId, version);
        } catch (Exception e) {
            Log.e("wk", e.toString());
        }
    }

    /*****
     * 退出账号
     *****/
    private void logout() {
        //清空自动登陆
        SPUtils.setInt("isAutoLogin", 0);
        // Every session key is blanked, including the ones onResume reads. Because isCompany
        // becomes "", which is not "0", a later resume would take the company branch, and
        // authSealSN is reset to an empty set.
        SPUtils.setString("deviceId", "");
        SPUtils.setString("phoneNumber", "");
        SPUtils.setString("Email", "");
        SPUtils.setString("userId", "");
        SPUtils.setString("passCode", "");
        SPUtils.setString("userIdentity", "");
        SPUtils.setString("isCompany", "");
        SPUtils.setString("companyName", "");
        SPUtils.setString("idCardName", "");
        SPUtils.setString("idCardNumber", "");
        SPUtils.setString("commonCert", "");
        SPUtils.setSet("authSealSN", new HashSet<>());
        ((MyApplication) getActivity().getApplication()).setLogin(false);
        // The login screen opens only after the preferences are cleared and setLogin(false) has
        // run, and finishing the host activity stops back navigation into the signed-out profile.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
