/*
 * Runs the seal and signature management screen, which has two tabs, each backed by a child
 * fragment. initView binds the header views, and initData must run after it because it writes to
 * those views. initData reads stored flags and picks the pair of child fragments: one pair for a
 * personal account ("0"), another for any other value. It then clears any leftover children and
 * shows tab 0. onClick handles header taps: switching tabs, starting a seal sync on a worker
 * thread whose result comes back through handler, or opening seal creation directly or through a
 * popup. position, fragmentArr and isCompany are shared by all of these paths.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.quasadex.pdf.seal.PDFApplication;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.activity.SignatureManage.SealAddActivity;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.session.Setting;
import com.wk.mobilesignaar.utils.AppUtils;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;

public class SignatureManageFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivScan, ivAdd;
    private TextView tvTitle, tvLeft, tvRight, tvSync;
    private String passCode, deviceId;
    private LinearLayout llChangeType;
    /**
     * One pair per instance of this fragment; initData replaces both each time it runs.
     */
    private Fragment[] fragmentArr = new Fragment[2];
    /**
     * Index into fragmentArr of the child now shown, or -1 when none is shown yet, so
     * changeFragment has nothing to hide.
     */
    private int position = -1;
    /**
     * Only the exact value "0" selects the personal layout; an empty or any other value selects
     * the unit layout.
     */
    private String isCompany = "";
    /**
     * Created at the end of initData and reused by every showPop call, which replaces its content
     * view each time.
     */
    private PopupWindow mPopupWindow;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_signature_manage;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ivScan = view.findViewById(R.id.iv_signature_manage_scan);
        tvTitle = view.findViewById(R.id.tv_signature_manage_title);
        ivAdd = view.findViewById(R.id.iv_signature_manage_add);
        llChangeType = view.findViewById(R.id.ll_signature_manage_change_type);
        tvLeft = view.findViewById(R.id.tv_signature_manage_left);
        tvRight = view.findViewById(R.id.tv_signature_manage_right);
        tvSync = view.findViewById(R.id.tv_signature_manage_sync);
        ivScan.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvSync.setOnClickListener(this);
        // getArguments() returns null when no arguments were given, and the exception is caught
        // here, so the scan button then stays visible. Only an explicit "scan" value of "0" hides
        // it.
        try {
            String scan = (String) getArguments().get("scan");
            if ("0".equals(scan)) {
                ivScan.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // Each value defaults to an empty string when not stored; passCode and deviceId read here
        // are the values sync later sends.
        passCode = SPUtils.getString("passCode", "");
        deviceId = SPUtils.getString("deviceId", "");
        isCompany = SPUtils.getString("isCompany", "");
        if (isCompany.equals("0")) {//个人
            tvTitle.setText("个人签章管理");
            tvLeft.setText("我的个人签名");
            tvRight.setText("授权给我的章");
            fragmentArr[0] = new SignatureFragment();
            fragmentArr[1] = new BeAuthorizedSealFragment();
            // The sync button is made visible only in this personal branch, where fragmentArr[1]
            // is a BeAuthorizedSealFragment, so the cast in handler holds.
            tvSync.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText("单位印章管理");
            tvLeft.setText("印章管理");
            tvRight.setText("印章授权");
            fragmentArr[0] = new SealManageFragment();
            fragmentArr[1] = new SealAuthorizeFragment();
            tvSync.setVisibility(View.GONE);
            // With showAuthSeal set to "0" the tab switcher is hidden, and only tab 0 can be
            // reached.
            if (Setting.getSetting(getActivity(), "showAuthSeal").equals("0")) {
                llChangeType.setVisibility(View.GONE);
            }
        }

        //是否可以同步印章
        if (Setting.getSetting(getActivity(), "enableManageSeal").equals("0")) {
            tvSync.setVisibility(View.INVISIBLE);
            ivAdd.setVisibility(View.INVISIBLE);
        }
        // initData may run again on this instance, and children from an earlier run stay in the
        // child manager. Removing them all and resetting position keeps changeFragment consistent.
        // For example, with position still 1, changeFragment(0) would try to hide the new
        // fragmentArr[1], which was never added.
        List<Fragment> oldFragments = getChildFragmentManager().getFragments();
        if (oldFragments != null && !oldFragments.isEmpty()) {
            FragmentTransaction removeTransaction = getChildFragmentManager().beginTransaction();
            for (Fragment old : oldFragments) {
                if (old != null) {
                    removeTransaction.remove(old);
                }
            }
            removeTransaction.commitAllowingStateLoss();
            position = -1;
        }
        changeFragment(0);
        mPopupWindow = new PopupWindow(getContext());
    }

    /**
     * Does nothing when pos is already shown. Otherwise it hides the current child, then adds the
     * target to the container the first time or only shows it later. Trace: from -1, pos 0 adds
     * arr[0]; pos 1 hides arr[0] and adds arr[1]; pos 0 hides arr[1] and shows arr[0].
     * commitAllowingStateLoss avoids an exception if this runs after state has been saved.
     */
    private void changeFragment(int pos) {
        if (pos == position) {
            return;
        }
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (position != -1) {
            fragmentTransaction.hide(fragmentArr[position]);
        }
        if (!fragmentArr[pos].isAdded()) {
            fragmentTransaction
                    .add(R.id.fl_fragment_signature_manege, fragmentArr[pos])
                    .show(fragmentArr[pos]);
        } else {
            fragmentTransaction.show(fragmentArr[pos]);
        }
        fragmentTransaction.commitAllowingStateLoss();
        position = pos;
    }

    /**
     * Resets both tabs to the unselected colors; the tab click branches then highlight only the
     * chosen one.
     */
    private void setAllUnselect() {
        tvLeft.setTextColor(getResources().getColor(R.color.color_333));
        tvRight.setTextColor(getResources().getColor(R.color.color_333));
        tvLeft.setBackgroundColor(getResources().getColor(R.color.white));
        tvRight.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_signature_manage_scan) {
            AppUtils.toScan(getActivity(), "");
        } else if (id == R.id.tv_signature_manage_sync) {
            // Both sync and add require userIdentity "1" and then a non-empty commonCert. The
            // checks run in that order, and each failure shows a toast and returns.
            if (!SPUtils.getString("userIdentity", "").equals("1")) {
                Toast.makeText(getActivity(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                return;
            }
            if (TextUtils.isEmpty(SPUtils.getString("commonCert", ""))) {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_LONG).show();
                return;
            }
            sync();
        } else if (id == R.id.iv_signature_manage_add) {
            if (!SPUtils.getString("userIdentity", "").equals("1")) {
                Toast.makeText(getActivity(), "请先进行实名认证", Toast.LENGTH_LONG).show();
                return;
            }
//                证书不存在，弹出提示
            if (TextUtils.isEmpty(SPUtils.getString("commonCert", ""))) {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_LONG).show();
                return;
            }
            // In both layouts the string resource ms_add_seal_parse set to "0" skips the popup and
            // opens NewSealActivity directly: userType 0 for personal, 1 for a unit.
            if (isCompany.equals("0")) {//个人
                if (getActivity().getString(R.string.ms_add_seal_parse).equals("0")) {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0));
                } else {
                    showPop(v);
                }
            } else {
                // position is the tab currently shown: 0 is seal management and 1 is
                // authorization. Authorization opens SealAddActivity instead.
                if (position == 0) {
                    if (getActivity().getString(R.string.ms_add_seal_parse).equals("0")) {
                        startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1));
                    } else {
                        showPop(v);
                    }
                } else {//授权管理页的添加，跳转授权页面
                    startActivity(new Intent(getActivity(), SealAddActivity.class));
                }
            }
        } else if (id == R.id.tv_signature_manage_left) {
            setAllUnselect();
            tvLeft.setTextColor(getResources().getColor(R.color.white));
            tvLeft.setBackgroundColor(getResources().getColor(R.color.yellow_main));
            changeFragment(0);
        } else if (id == R.id.tv_signature_manage_right) {
            setAllUnselect();
            tvRight.setTextColor(getResources().getColor(R.color.white));
            tvRight.setBackgroundColor(getResources().getColor(R.color.yellow_main));
            changeFragment(1);
        }
    }

    /**
     * 同步印章
     */
    private void sync() {
        // The progress dialog is shown before the worker starts, and handler hides it whatever the
        // outcome.
        createMyDialog("请稍候···");
        showMyDialog();
        new Thread(new Runnable() {
            public void run() {
                // Gives the worker thread its own Looper while the sync runs. Calling quitSafely
                // before loop() makes loop() deliver any messages already due and then return, so
                // the thread ends instead of blocking.
                Looper.prepare();
                try {
                    // On success the message carries "success". On failure it carries the
                    // exception's message, which may be null, and handler treats any value other
                    // than "success" as failure.
                    SyncUtils.syncCertAndSeal(getActivity(), SyncUtils.isCo(isCompany), passCode, deviceId);
                    PDFApplication.loadSeals();
                    Message msg = new Message();
                    msg.obj = "success";
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    String result = ex.getMessage();
                    Message msg = new Message();
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops sync results still queued so handleMessage does not run after the fragment is
        // destroyed; the worker thread itself keeps running until it finishes.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideMyDialog();
            String res = (String) msg.obj;
            if ("success".equals(res)) {
                ((BeAuthorizedSealFragment) fragmentArr[1]).sync();
                Toast.makeText(getActivity(), "同步成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Re-inflates the popup content on every call, so the listeners below attach to fresh views. A
     * transparent background together with focusable and outside-touchable lets a tap outside
     * dismiss the popup. The content view is set before the lookups, so findViewById finds the
     * options even though showAsDropDown runs first.
     */
    private void showPop(final View view) {
        mPopupWindow.setContentView(LayoutInflater.from(getContext()).inflate(R.layout.pop_new_seal, null));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(view, 0, 0);
        LinearLayout circleSeal = mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_circle_seal_ll);
        LinearLayout squareSeal = mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_square_seal_ll);
        LinearLayout takePhote = mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_take_photo_signature_ll);
        TextView handWriteTv = mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_handwriting_tv);
        TextView picTv = mPopupWindow.getContentView().findViewById(R.id.pop_new_seal_pic_tv);

        //单位是否显示圆形印章的拍照制作
        if (getActivity().getString(R.string.ms_is_show_takePhotoCircleSeal).equals("0")) {
            if (isCompany.equals("0")) {//个人
                circleSeal.setVisibility(View.GONE);
            } else {
                circleSeal.setVisibility(View.VISIBLE);
            }
        } else {
            circleSeal.setVisibility(View.GONE);
        }
        //单位是否显示方章拍照制作
        if (getActivity().getString(R.string.ms_is_show_takePhotoSquareSeal).equals("0")) {
            squareSeal.setVisibility(View.VISIBLE);
        } else {
            squareSeal.setVisibility(View.GONE);
        }
        //单位是否显示签字拍照制作
        if (getActivity().getString(R.string.ms_is_show_takePhotoSignature).equals("0")) {
            takePhote.setVisibility(View.VISIBLE);
        } else {
            takePhote.setVisibility(View.GONE);
        }
        //单位是否显示手写签字
        if (getActivity().getString(R.string.ms_is_show_handwriting).equals("0")) {
            handWriteTv.setVisibility(View.VISIBLE);
        } else {
            handWriteTv.setVisibility(View.GONE);
        }
        // Each option launches NewSealActivity and then dismisses the popup. Square seal uses
        // userType 0 with type 1, photographed signature type 3, handwriting type 0, and import
        // userType 1 with no type. Circle seal opens the camera-or-album dialog instead.
        circleSeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraOrAlbum();
                mPopupWindow.dismiss();
            }
        });
        squareSeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 1));//方章
                mPopupWindow.dismiss();
            }
        });
        takePhote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 3));//签字拍照
                mPopupWindow.dismiss();
            }
        });
        handWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 0));//手写
                mPopupWindow.dismiss();
            }
        });
        picTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1));//导入
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Both choices open NewSealActivity with userType 1: type 1 for the camera and type 2 for the
     * album. The dialog is cancelled after launching; tapping outside also closes it without
     * starting anything.
     */
    private void cameraOrAlbum() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_camera_or_album, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView camera = view.findViewById(R.id.tv_item_camera_or_album_camera);
        TextView album = view.findViewById(R.id.tv_item_camera_or_album_album);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1).putExtra("type", 1));//圆形印章，相机
                dialog.cancel();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1).putExtra("type", 2));//圆形印章，相册
                dialog.cancel();
            }
        });
    }
}
