/*
 * Shows a two-tab seal picker. Signing parameters are read from the launching intent, copied into
 * one shared Bundle, and handed to a left and a right fragment hosted in the fl_seal container;
 * tab taps switch between them. initData reads the tab views, so initView must have run first. A
 * third view, when visible, opens SignatureManageActivity.
 */
package com.wk.mobilesignaar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.baseUI.BaseActivity;
import com.wk.mobilesignaar.fragment.SealLeftFragment;
import com.wk.mobilesignaar.fragment.SealRightFragment;

import java.io.Serializable;

public class SealActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvLeft,tvRight,tv_seal_manage;
    private String passCode="",
            commonCert="",
            serviceNo="",
            pdfJson="",
            userType="0",
            userId="";
    private Serializable authSealSNSet;
    /**
     * Stays -1 when the intent carries no "opType" extra, and that value is passed on to the
     * fragments unchanged.
     */
    private int opType=-1;
    private Bundle bundle;
    /**
     * Index of the fragment currently shown, with -1 meaning none yet. changeFragment reads it to
     * hide the old fragment and to skip a repeat selection.
     */
    private int position=-1;
    /**
     * Held per instance. initData replaces both entries with new fragments each
     * time.
     */
    private Fragment[] fragmentArr=new Fragment[2];
    private String originalB64="";

    @Override
    public int intiLayout() {
        return R.layout.activity_seal;
    }

    @Override
    public void initView() {
        tvLeft=findViewById(R.id.tv_seal_left);
        tvRight=findViewById(R.id.tv_seal_right);
        tv_seal_manage=findViewById(R.id.tv_seal_manage);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tv_seal_manage.setOnClickListener(this);
    }

    @Override
    public void initData() {
        passCode=getIntent().getStringExtra("passCode");
        commonCert=getIntent().getStringExtra("commonCert");
        serviceNo=getIntent().getStringExtra("serviceNo");
        pdfJson=getIntent().getStringExtra("pdfJson");
        authSealSNSet=getIntent().getSerializableExtra("authSealSNSet");
        userType=getIntent().getStringExtra("userType");
        userId=getIntent().getStringExtra("userId");
        opType=getIntent().getIntExtra("opType",-1);
        originalB64=getIntent().getStringExtra("originalB64");
        // A userType of "1" relabels the left tab and hides the right one, so only the left
        // fragment can be reached. The manage entry appears only when the ms_add_seal_manage
        // string resource equals "1".
        if (userType.equals("1")){
            tvLeft.setText("单位印章");
            tvRight.setVisibility(View.GONE);
            if (getString(R.string.ms_add_seal_manage).equals("1")){
                tv_seal_manage.setVisibility(View.VISIBLE);
            }
        }
        fragmentArr[0]=new SealLeftFragment();
        fragmentArr[1]=new SealRightFragment();
        // One Bundle instance is given to both fragments, so they receive the same keys and
        // values.
        bundle=new Bundle();
        bundle.putString("passCode",passCode);
        bundle.putString("commonCert",commonCert);
        bundle.putString("serviceNo",serviceNo);
        bundle.putString("pdfJson",pdfJson);
        bundle.putSerializable("authSealSNSet",authSealSNSet);
        bundle.putString("userId",userId);
        bundle.putInt("opType",opType);
        bundle.putString("userType",userType);
        bundle.putString("originalB64",originalB64);
        fragmentArr[0].setArguments(bundle);
        // The left fragment is shown at start without calling the tab-highlight code in onClick.
        changeFragment(0);
    }

    private void changeFragment(int index){
        // For example, if position is 0 and the left tab is tapped again, no transaction is
        // started.
        if (index==position)return;
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the previous fragment and its views alive for a later
        // show. On the first call position is -1, so there is nothing to hide.
        if (position!=-1){
            fragmentTransaction.hide(fragmentArr[position]);
        }

        // A fragment is added to the container only the first time it is selected; later switches
        // just show it.
        if (!fragmentArr[index].isAdded()){
            fragmentTransaction.add(R.id.fl_seal,fragmentArr[index]).show(fragmentArr[index]);
        }else{
            fragmentTransaction.show(fragmentArr[index]);
        }
        // Commits even if the activity's state is already saved, at the cost of this change being
        // lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        position=index;
    }

    /**
     * Resets both tabs to the plain colours so onClick can then paint only the chosen tab.
     */
    private void setAllUnselect(){
        tvLeft.setTextColor(getResources().getColor(R.color.color_333));
        tvRight.setTextColor(getResources().getColor(R.color.color_333));
        tvLeft.setBackgroundColor(getResources().getColor(R.color.white));
        tvRight.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.tv_seal_left){
            fragmentArr[0].setArguments(bundle);
            changeFragment(0);
            setAllUnselect();
            tvLeft.setTextColor(getResources().getColor(R.color.white));
            tvLeft.setBackgroundColor(getResources().getColor(R.color.yellow_main));
        }else if (id==R.id.tv_seal_right){
            // The right fragment first receives its arguments here, on the first tap of the right
            // tab.
            fragmentArr[1].setArguments(bundle);
            changeFragment(1);
            setAllUnselect();
            tvRight.setTextColor(getResources().getColor(R.color.white));
            tvRight.setBackgroundColor(getResources().getColor(R.color.yellow_main));
        }else if (id==R.id.tv_seal_manage){
            startActivity(new Intent(SealActivity.this,SignatureManageActivity.class)
                    .putExtra("scan","0"));
        }
    }
}
