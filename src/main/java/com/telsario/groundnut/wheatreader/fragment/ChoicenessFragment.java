/*
 * Shows a pull-to-refresh list of recommendation categories under an image carousel header.
 * onCreateView wires the list to this fragment as its listener, starts the category request
 * through initBookModule, attaches the adapter and adds the banner. Pull-to-refresh runs the same
 * request again, while load-more is disabled and its callback is empty. The static recomments map
 * is shared by all instances through getRecomments and is cleared whenever a new non-empty
 * category list arrives.
 */
package com.telsario.groundnut.wheatreader.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.ChoicenessAdapter;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentClassRequest;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.ImageIndicatorView;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChoicenessFragment extends Fragment implements XListView.IXListViewListener {

	public final static String TAG=ChoicenessFragment.class.getSimpleName();
	private Context cxt;
	private Activity act;
	private XListView lvChoiceness;
	private RelativeLayout ll;
	private View rootView;
	private ChoicenessAdapter choicenessAdapter;
	private List<RecommentDatas> list = new ArrayList<RecommentDatas>();
	private ImageIndicatorView vpChoiceness;//轮播布局
	private List<String> urls = new ArrayList<String>();
	/**
	 * Static, so its contents outlive any single fragment. Other code reaches it through
	 * getRecomments, and initBookModule clears it before handing new categories to the adapter.
	 */
	private static Map<String,List<Recomment>> recomments=new ArrayMap<String, List<Recomment>>();

	public static Map<String, List<Recomment>> getRecomments() {
		return recomments;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cxt = this.getActivity();
		act = this.getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_choiceness, null);
		lvChoiceness = (XListView) rootView.findViewById(R.id.lvChoiceness);
		// 检测下拉刷新
		lvChoiceness.setPullRefreshEnable(true);
		// 不检测上拉加载
		lvChoiceness.setPullLoadEnable(false);
		// The fragment itself is the listener: onRefresh reruns initBookModule and onLoadMore does
		// nothing.
		lvChoiceness.setXListViewListener(this);
		choicenessAdapter = new ChoicenessAdapter(act);
		// The request starts before the adapter is attached. Its callback updates
		// choicenessAdapter, which already exists at this point.
		initBookModule();
		lvChoiceness.setAdapter(choicenessAdapter);
		// 设置轮播图
		setBanner(inflater);
		return rootView;
	}

	
	
	/**
	 * 
	 * @Description   初始化书籍模块
	 */
	private void initBookModule(){
		RecommentClassRequest recommentClassRequest =new RecommentClassRequest(new DataLoadedListener() {
			@Override
			public void onSuccess(String status, String warnMsg, Object data) {
				list=(List<RecommentDatas>) data;
				// Only a non-empty list replaces the adapter data; the refresh indicator always ends.
				if (list != null && list.size() > 0) {
					recomments.clear();
					choicenessAdapter.updateData(list);
					lvChoiceness.setPullLoadEnable(false);
				}
				// 下拉刷新重置
				lvChoiceness.stopLoadMore();
				lvChoiceness.stopRefresh();
			}

			@Override
			public void onFailure(String status, String warnMsg) {
			// On failure only a toast appears and the refresh indicator stops. The adapter keeps
			// whatever data it already had.
			ToolUtil.Toast(cxt, warnMsg);
			lvChoiceness.stopRefresh();
			}

			@Override
			public void onSuccess(String status, String warnMsg, int count,Object data) {
			}
    	});
    	recommentClassRequest.getRecommentClassList("54");
	}

	private void setBanner(LayoutInflater inflater) {
		View bannerView = (View) inflater.inflate(
				R.layout.layout_choiceness_header, null);
		ImageIndicatorView indicatorView = (ImageIndicatorView) bannerView
				.findViewById(R.id.vpChoiceness);
		// The carousel is added as the list's first header row, above the category items.
		lvChoiceness.addHeaderView(bannerView);

		// 轮播图link
		urls.clear();
		urls.add("http://img.example/Upload/Novel/Image/Large/20160301/20160301125513798831.jpg");
		urls.add("http://img.example/Upload/Novel/Image/20160420/20160420101047952321.png");
		indicatorView.setupLayoutDrawableByUrl(urls, R.drawable.icon_book_default);
		indicatorView.setupImageIndicater(R.drawable.icon_pressed,
				R.drawable.icon_normal);
		indicatorView.setupImageLeftMargin(ToolUtil.pxTOdp(act, 5));
		indicatorView.setIndicateStyle(1);
		indicatorView
				.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
					public void OnItemClick(View v, int position) {
						ToolUtil.Toast(cxt, urls.get(position));
					}
				});
		// Starts the carousel once its images, indicators, margin and click listener are set.
		indicatorView.show();
	}

	@Override
	public void onRefresh() {
		initBookModule();
	}

	@Override
	public void onLoadMore() {
	
	}

}
