/*
 * Shows an honor wall: a ListView filled by HonorAdapter from entries built in code, with a footer
 * showing an update time and a back button that finishes the activity. No request is made;
 * initData creates the entries and hands them to the adapter once.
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

/**
 * 荣誉墙
 */
public class WriterHonorActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iv_back;
	private ListView honorList;
	private View footview;
	private TextView tv_time;
	private HonorAdapter honorAdapter;

	public static void LauncherActivity(Context context) {
		Intent intent = new Intent(context, WriterHonorActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor, false);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText("他的荣誉");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		honorList = (ListView) findViewById(R.id.honorList);
		honorAdapter = new HonorAdapter(this);
		footview = LayoutInflater.from(this).inflate(R.layout.honor_footview,
				null);
		tv_time = (TextView) footview.findViewById(R.id.tv_time);
		// The footer date is the current day at the moment the screen opens.
		tv_time.setText("更新时间  " + ToolUtil.getCurrentTimeTransToYMD());
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		honorList.addFooterView(footview, null, true);
		honorList.setAdapter(honorAdapter);
	}

	private void initListeners() {
		iv_back.setOnClickListener(this);
	}

	private void initData() {
		// This local list shadows the honorList field, which holds the ListView.
		List<HonorBean> honorList = new ArrayList<>();
		HonorBean bean1 = new HonorBean(0, "盟主", 10, 3);
		HonorBean bean2 = new HonorBean(1, "《三体》", 10, 4);
		HonorBean bean3 = new HonorBean(2, "《三体》", 10, 4);
		HonorBean bean4 = new HonorBean(3, "宗师", 8, 1);
		HonorBean bean5 = new HonorBean(3, "护法", 5, 6);
		HonorBean bean6 = new HonorBean(2, "《三体》", 2, 4);
		HonorBean bean7 = new HonorBean(2, "《三体》", 1, 4);
		HonorBean bean8 = new HonorBean(2, "《三体》", 10, 4);
		HonorBean bean9 = new HonorBean(3, "执事", 2, 6);
		// Instances are reused, so the adapter receives 19 entries. bean1, bean2, bean4, bean5 and
		// bean6 each appear three times, while bean3, bean7, bean8 and bean9 appear once.
		honorList.add(bean1);
		honorList.add(bean2);
		honorList.add(bean4);
		honorList.add(bean5);
		honorList.add(bean6);
		honorList.add(bean3);
		honorList.add(bean7);
		honorList.add(bean8);
		honorList.add(bean9);
		honorList.add(bean1);
		honorList.add(bean2);
		honorList.add(bean4);
		honorList.add(bean5);
		honorList.add(bean6);
		honorList.add(bean1);
		honorList.add(bean2);
		honorList.add(bean4);
		honorList.add(bean5);
		honorList.add(bean6);
		honorAdapter.update(honorList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
