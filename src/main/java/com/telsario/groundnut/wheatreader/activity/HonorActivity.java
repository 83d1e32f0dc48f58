/*
 * Shows the bounty-honor list: a title, a back arrow, and a footer stamped with the current date
 * under the rows. onCreate calls initView, initListeners and initData in that order. initListeners
 * needs the back view that initView looks up, and initData needs the adapter that initView
 * creates. initData builds a fixed list of HonorBean entries in code and hands it to the adapter
 * in a single update.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.HonorAdapter;
import com.telsario.groundnut.wheatreader.bean.HonorBean;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class HonorActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_time;
    private ImageView iv_back;
    private ListView honorList;

    private HonorAdapter honorAdapter;


    public static void LauncherActivity(Context context) {
        Intent intent = new Intent(context, HonorActivity.class);
        context.startActivity(intent);
    }

    private View footview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls look up views in
        // it.
        setContentView(R.layout.activity_honor,false);
        initView();
        initListeners();
        initData();
    }


    /**
     * 获得页面上对象
     */
    private void initView() {
        ivBack.setImageResource(R.drawable.arrow_red_left);
        ((TextView) findViewById(R.id.tv_title)).setText("赏金荣誉");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        honorList = (ListView) findViewById(R.id.honorList);

        honorAdapter = new HonorAdapter(this);

        // The footer is inflated without a parent; its date text is set once, so it shows when the
        // screen was opened, not when it was last refreshed.
        footview = LayoutInflater.from(this).inflate(R.layout.honor_footview,null);
        tv_time = (TextView) footview.findViewById(R.id.tv_time);
        //添加时间
        tv_time.setText("更新时间  "+ ToolUtil.getCurrentTimeTransToYMD());
        // The footer is added before setAdapter, because older ListView versions reject footer
        // views added after an adapter is set.
        honorList.addFooterView(footview,null,true);
        honorList.setAdapter(honorAdapter);
    }

    private void initData() {
        // The nine beans are added repeatedly (honor1 three times, for example), so the list holds
        // 19 rows that share object references.
        List<HonorBean> listData = new ArrayList<>();

        HonorBean honor1 = new HonorBean(0,"盟主",10,3);
        HonorBean honor2 = new HonorBean(1,"《三体》",10,4);
        HonorBean honor22 = new HonorBean(2,"《三体》",10,4);
        HonorBean honor3 = new HonorBean(3,"宗师",8,1);
        HonorBean honor4 = new HonorBean(3,"护法",5,6);
        HonorBean honor5 = new HonorBean(2,"《三体》",2,4);
        HonorBean honor6 = new HonorBean(2,"《三体》",1,4);
        HonorBean honor7 = new HonorBean(2,"《三体》",10,4);
        HonorBean honor8 = new HonorBean(3,"执事",2,6);

        listData.add(honor1);
        listData.add(honor2);
        listData.add(honor3);
        listData.add(honor4);
        listData.add(honor5);
        listData.add(honor22);
        listData.add(honor6);
        listData.add(honor7);
        listData.add(honor8);
        listData.add(honor1);
        listData.add(honor2);
        listData.add(honor3);
        listData.add(honor4);
        listData.add(honor5);
        listData.add(honor1);
        listData.add(honor2);
        listData.add(honor3);
        listData.add(honor4);
        listData.add(honor5);


        // Hands the finished list to the adapter in one call, after the footer and adapter are
        // already attached to the list.
        honorAdapter.update(listData);
    }


    /**
     * 初始化监听
     */
    private void initListeners() {
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The only click wired here is the back image, which closes this screen.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
