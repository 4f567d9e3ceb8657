package com.wk.mobilesign.fragment.File;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tellafen.crypto.Cert;
import com.tellafen.identity.Interface.SecondVerifyCorpManager;
import com.tellafen.identity.Interface.SecondVerifyManager;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesign.R;
import com.wk.mobilesign.activity.File.MyNewsListActivity;
import com.wk.mobilesign.activity.Guide.ComSealGuideActivity;
import com.wk.mobilesign.activity.Guide.PerSealGuideActivity;
import com.wk.mobilesign.activity.IDReceive.IdentityReceiveActivity;
import com.wk.mobilesign.activity.IDReceive.NewCertActivity;
import com.wk.mobilesign.activity.Login.ActivationActivity;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesignaar.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

public class FileMainFragment extends BaseFragment implements View.OnClickListener {
    private TabLayout tabLayout;
    public static ViewPager viewPager;
    private List<Fragment> fragmentList;
    private List<String> list;
    private String passCode = "";
    private String userIdentity = "";
    private String isCompany = "";
    //广播接收
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getResources().getString(R.string.fileModuleType).equals("0")) {
                return;
            }
            switch (intent.getAction()) {
                case "com.to.sealGuide":
                    userIdentity = SPUtils.getString("userIdentity", "");
                    isCompany = SPUtils.getString("isCompany", "");
                    getCert();
                    break;
                case "com.FileMainFragment.changeCount":
                    setTabView(intent.getIntExtra("unReadCount", 0));
                    break;
            }
        }
    };
    public static ImageView ivScan;
    public static ImageView ivFileSelectCancel;
    public static TextView tvSelectAll;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivScan = (ImageView) view.findViewById(R.id.iv_file_main_scan);
        ivFileSelectCancel = (ImageView) view.findViewById(R.id.iv_file_main_select_cancel);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_file_main_select_all);
        tabLayout = (TabLayout) view.findViewById(R.id.tl_file_main);
        viewPager = (ViewPager) view.findViewById(R.id.vp_file_main);
        ivScan.setOnClickListener(this);
        ivFileSelectCancel.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.to.sealGuide");
        intentFilter.addAction("com.FileMainFragment.changeCount");
        getActivity().registerReceiver(broadcastReceiver, intentFilter, getActivity().getPackageName() + ".permission.BROADCAST", null);
        passCode = SPUtils.getString("passCode", "");
        userIdentity = SPUtils.getString("userIdentity", "");
        isCompany = SPUtils.getString("isCompany", "");
        String[] tabTitle = {"我的文件", "发送给我的文件"};
        list = new ArrayList<>();
        list.add(tabTitle[0]);
        list.add(tabTitle[1]);
        fragmentList = new ArrayList<>();
        fragmentList.add(new MyFileFragment());
        fragmentList.add(new SendToMeFileFragment());
        if (userIdentity.equals("1")) {
            getCert();
        } else {
            getUserInfo();
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return list.get(position);
            }
        });
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        setTabView(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Intent intent = new Intent();
                intent.setAction("com.FileMainFragment.onPageSelected");
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //重新设置tab[子布局]
    private void setTabView(int gwglCount) {
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab at = tabLayout.getTabAt(i);
            if (at != null) {
                View customView = at.getCustomView();
                if (customView != null) {
                    ViewParent parent = customView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(customView);
                    }
                }
                at.setCustomView(getTabView(i, list.get(i), gwglCount));
            }
        }
    }

    //修改tab对应的title
    private View getTabView(int position, String title, int gwglCount) {
        View itemTab = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_main_tablayout, null);
        TextView text = (TextView) itemTab.findViewById(R.id.tv_item_file_main_tablayout_title);
        View view = itemTab.findViewById(R.id.v_item_file_main_tablayout_count);
        text.setText(title);
        switch (position) {
            case 0:
                break;
            case 1:
                if (gwglCount > 0) {
                    QBadgeView badgeView = new QBadgeView(getActivity());
                    badgeView.setBadgeNumber(gwglCount);
                    badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.red));
                    badgeView.setExactMode(false);
                    badgeView.bindTarget(view);
                }
                break;
        }
        return itemTab;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_file_main_scan) {
            AppUtils.toScan(getActivity(),"");
        } else if (id == R.id.iv_file_main_select_cancel) {
            Intent intent = new Intent();
            if (viewPager.getCurrentItem() == 0) {
                intent.setAction("com.MyFileFragment.cancelCheckBox");
            } else if (viewPager.getCurrentItem() == 1) {
                intent.setAction("com.SendToMeFileFragment.cancelCheckBox");
            }
            getActivity().sendBroadcast(intent);
        } else if (id == R.id.tv_file_main_select_all) {
            getActivity().startActivity(new Intent(getActivity(), MyNewsListActivity.class));
        }
    }

    //获取用户的信息
    private void getUserInfo() {
        SendRequest.getUserInfo(MyUrl.GETUSERINFO + "?passCode=" + SPUtils.getString("passCode", ""), new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess", s);
                if (s.contains("html>")) {
                    return;
                }
                UserInfoBean userInfoBean = JSON.parseObject(s, UserInfoBean.class);
                if (userInfoBean.getStatus() == 0) {
                    if (userInfoBean.getData().getRealAuthId() != null && !TextUtils.isEmpty(userInfoBean.getData().getRealAuthId())) {
                        if (isCompany.equals("0")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("secondVerifyCode", userInfoBean.getData().getRealAuthId());
                                SecondVerifyManager secondVerifyManager = new SecondVerifyManager(getActivity());
                                JSONObject jsonObject2 = secondVerifyManager.getSecondVerifyResult(jsonObject, getString(R.string.interface_appMacKey), getString(R.string.interface_appID));
                                Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                if (jsonObject2.getString("returnCode").equals("0000")) {
                                    if (!TextUtils.isEmpty(jsonObject2.getString("fullName")) && !TextUtils.isEmpty(jsonObject2.getString("cardNumber"))) {
                                        startActivity(new Intent(getActivity(), NewCertActivity.class).putExtra("fromType", 1).putExtra("fullName", jsonObject2.getString("fullName")).putExtra("cardNumber", jsonObject2.getString("cardNumber")));
                                    }
                                } else if (jsonObject2.getString("returnCode").equals("0002")) {
                                    startActivity(new Intent(getActivity(), NewCertActivity.class).putExtra("fromType", 3));
                                } else {
                                    Toast.makeText(getActivity(), "实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Log.e("wkException", ex.toString());
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("verifyModel", "50001");
                                jsonObject.put("secondVerifyCode", userInfoBean.getData().getRealAuthId());
                                SecondVerifyCorpManager secondVerifyCorpManager = new SecondVerifyCorpManager(getActivity());
                                JSONObject jsonObject2 = secondVerifyCorpManager.getSecondVerifyCorpResult(jsonObject, getString(R.string.interface_appMacKey), getString(R.string.interface_appID));
                                Log.e("wk", "jsonObject2 returnCode==" + jsonObject2.optString("returnCode"));
                                if (jsonObject2.getString("returnCode").equals("1001")) {
                                    Toast.makeText(getActivity(), "实名认证法人认证已通过，可点击“我的-实名认证”进入打款页面", Toast.LENGTH_LONG).show();
                                } else if (jsonObject2.getString("returnCode").equals("1002")) {
                                    startActivity(new Intent(getActivity(), IdentityReceiveActivity.class).putExtra("fromType", 2));
                                } else if (jsonObject2.getString("returnCode").equals("1003")) {
                                    Toast.makeText(getActivity(), "实名认证为人工审核状态，可点击“我的-实名认证”查看认证状态", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Log.e("wkException", ex.toString());
                            }
                        }
                    } else {
                        if (SPUtils.getInt("isShowRS3", 0) == 1) {
                            startActivity(new Intent(getActivity(), ActivationActivity.class));
                            SPUtils.setInt("isShowRS3", 0);
                        } else {
                            showIdentityDialog();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //显示实名认证提示框
    private void showIdentityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_identity_tips, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_item_identity_tips_confirm);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_item_identity_tips_cancel);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                startActivity(new Intent(getActivity(), RegisterSuccess3Activity.class).putExtra("fromType", 2));
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    //获取客户端证书
    private void getCert() {
        Cert sealCert = CertUtil.getSignCert(getActivity());
        if (sealCert != null) {
            getSealParserListByCert(sealCert);
        }
    }

    private void getSealParserListByCert(Cert sealCert) {
        GetSeSealByCert getSeSealByCert = new GetSeSealByCert(getActivity());
        getSeSealByCert.CreateSeal(sealCert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> obj) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = obj;
                handler.sendMessage(msg);
            }

            @Override
            public void onSealListFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }

    //获取签章列表
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                List<ISealParser> iSealParserList = (List<ISealParser>) msg.obj;
                if (iSealParserList.size() == 0) {
                    sealImageQuery();
                }
            } else if (msg.what == 1) {
                Log.e("wk", "获取签章列表失败");
            }
        }
    };

    //调印章接口获取签章
    private void sealImageQuery() {
        SendRequest.sealImageQuery(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e("wkSuccess", s);
                if (s.contains("html>") || TextUtils.isEmpty(s)) {
                    return;
                }
                JSONArray jsonArray = JSON.parseObject(s).getJSONArray("data");
                if (jsonArray != null && jsonArray.size() == 0) {
                    if (isCompany.equals("1")) {
                        startActivity(new Intent(getActivity(), ComSealGuideActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), PerSealGuideActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
            }
        });
    }

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_file_main;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
