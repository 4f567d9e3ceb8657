/*
 * Shows a grid of bundled avatar images and returns the tapped one to the calling screen. initData
 * looks up mipmap resources named icon_1 through icon_44 and gives the IDs it finds to
 * ChooseFriendHeadAdapter. initView's grid listener reads that same list, and initData uses the
 * gridView that initView looks up, so initView has to run first. The result carries the resource
 * ID and a name built from the tapped position.
 */
package com.wk.mobilesign.activity.Friend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.wk.mobilesign.R;
import com.wk.mobilesign.adapter.File.ChooseFriendHeadAdapter;
import com.wk.mobilesign.baseUI.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称:ChooseFriendHeadActivity  选择好友头像
 */

public class ChooseFriendHeadActivity extends BaseActivity {


    private ChooseFriendHeadAdapter chooseFriendHeadAdapter;
    private GridView gridView;
    private List<Integer> list;
    /**
     * Passed as the result code of setResult, not as a request code, so the caller has to check
     * the result code for this value.
     */
    private static int CHOOSE_HEAD=1000;
    private ImageView ivBack;

    @Override
    public void initView() {

        ivBack = (ImageView) findViewById(R.id.iv_choose_friend_head_back);
        gridView= (GridView) findViewById(R.id.gv_choose_friend_head);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //点击 返回头像
                Intent intent=new Intent();
                // Position i indexes the list built in initData; for example, tapping position 0
                // returns the first ID found and the name icon_1.
                intent.putExtra("headImageId",list.get(i).intValue());
                intent.putExtra("headImageName","icon_"+(i+1));
                setResult(CHOOSE_HEAD,intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {


        //按名称查找头像资源
        list = new ArrayList<>();
        // The bound 45 is exclusive, so the names icon_1 through icon_44 are tried.
        for (int i = 1; i <45; i++) {
            int resourceId = getResources().getIdentifier("icon_"+i,"mipmap",getPackageName());
            // getIdentifier returns 0 when no resource has that name; such names are skipped, so
            // the list holds only IDs that resolved.
            if (resourceId!=0){
                list.add(resourceId);
            }
        }

        chooseFriendHeadAdapter = new ChooseFriendHeadAdapter(this,list);
        gridView.setAdapter(chooseFriendHeadAdapter);
        chooseFriendHeadAdapter.notifyDataSetChanged();
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_choose_friend_head;
    }

}
