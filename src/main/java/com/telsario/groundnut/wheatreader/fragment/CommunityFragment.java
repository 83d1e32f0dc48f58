/*
 * Community tab showing a grid of hot topics and a list of reward rankings, each filled by its own
 * request when the view is created. The hot grid's state runs through a DataLoadingView: finished,
 * empty or failed depending on the result, with a reload callback that requests the data again.
 * Tapping either section header opens a full-list activity through onClick, and tapping a hot item
 * opens the community center for that book.
 */
package com.telsario.groundnut.wheatreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.HotCommunityActivity;
import com.telsario.groundnut.wheatreader.activity.RewardListActivity;
import com.telsario.groundnut.wheatreader.adapter.CHotAdapter;
import com.telsario.groundnut.wheatreader.adapter.RewardAdapter;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentRquest;
import com.telsario.groundnut.wheatreader.http.request.RewardListRequest;
import com.telsario.groundnut.wheatreader.widget.DataLoadingView;
import com.telsario.pzlibrary.widget.MyGridView;
import com.telsario.pzlibrary.widget.MyListView;

import java.util.List;

public class CommunityFragment extends Fragment implements View.OnClickListener{
	public final static String TAG=CommunityFragment.class.getSimpleName();
	private Activity mActivity;
	private MyGridView gdHot;
	private MyListView lvReward; 
	private CHotAdapter chAdapter;
	private RewardAdapter rewardAdapter;
	private View rootView;
	/**
	 * Shows the loading, empty and failure states for the hot grid only. The reward list has no
	 * such view.
	 */
	private DataLoadingView hotLoadingView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity=getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.community_fragment_layout,null);
		gdHot=(MyGridView) rootView.findViewById(R.id.gdHot);
		lvReward=(MyListView) rootView.findViewById(R.id.lvReward);
		
		//设置监听
		rootView.findViewById(R.id.rlHot).setOnClickListener(this);
		rootView.findViewById(R.id.rlReward).setOnClickListener(this);
		//配置热点适配器
		chAdapter=new CHotAdapter(mActivity, null);
		gdHot.setAdapter(chAdapter);
		gdHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Recomment recomment=chAdapter.getItem(position);
				// getItem can give null, and then the tap does nothing.
				if(recomment!=null){
					//跳转到社区中心
					 CommunityCenterActivity.luanchActivity(mActivity, recomment.authorid, recomment.novelid);
				}
			}
		});
		
		//配置数据加载视图
		hotLoadingView=(DataLoadingView) rootView.findViewById(R.id.hotLaoding);
		hotLoadingView.setReLoadingListener(new DataLoadingView.loadingListener() {
			@Override
			public void reloading() {
				// Starts a new request and then puts the view into its loading state. The
				// request's callbacks later switch it to finished, empty or failed.
				getHotCommunicate();
				//并不是真正的加载数据，只是界面上显示加载视图
				hotLoadingView.startLoading();
			}
		});
		//配置打赏榜适配器
		rewardAdapter=new RewardAdapter(mActivity,null);
		lvReward.setAdapter(rewardAdapter);
		//禁用选择效果
		lvReward.setSelected(false);
		// Reward rows accept taps but do nothing with them.
		lvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		//请求数据
		getHotCommunicate();
		getRewardRank();
		return rootView;
	}
	
	/**
	 * 
	 * @Description   获取热点
	 */
	private void getHotCommunicate() {
		RecommentRquest recommentRquest = new RecommentRquest(new DataLoadedListener() {
					@Override
					public void onFailure(String status, String warnMsg) {
						hotLoadingView.failLoading();
					}

					@Override
					public void onSuccess(String status, String warnMsg,Object data) {
											
					// Only status "1" counts as success. Null data or null items show the empty
					// state, and any other status shows the failure state. onFailure also shows the
					// failure state.
					if ("1".equals(status)) {
						// For example, status "1" with items set shows the grid, status "1" with
						// null items shows the empty state, and status "0" shows failure.
						if (data != null) {
							RecommentDatas recommentDatas=(RecommentDatas) data;
							if(recommentDatas.items!=null){
								chAdapter.setData(recommentDatas.items);
								hotLoadingView.finishLoading();
							}else{
								hotLoadingView.dataIsEmpty();
							}
						} else {
							hotLoadingView.dataIsEmpty();
						}
					} else {
						hotLoadingView.failLoading();
					}
				}

					@Override
					public void onSuccess(String status, String warnMsg, int count,
							Object data) {
					}

				});
		// Asks for page 1 with four items, matching the size of the hot grid.
		recommentRquest.getRecomments("6", 1, 4);
	}
	
	
	private void getRewardRank() {
		RewardListRequest rewardRquest = new RewardListRequest();
		// A failure is ignored and the list keeps its previous rows. On success the returned list
		// replaces the adapter data, and rankType is not used.
		rewardRquest.get("http://api.example/Rank/User/List.aspx", null, new RewardListRequest.RewardListListener() {
					@Override
					public void fail(int rcode, String message) {
					}

					@Override
					public void success(int rcode, List<RewardData> rewardDatas,int rankType) {
						rewardAdapter.setData(rewardDatas);
					}
				});
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the tapped section header. Any other id does nothing.
		switch(view.getId()){
		case R.id.rlHot:
			startActivity(new Intent(mActivity, HotCommunityActivity.class));
			break;
		case R.id.rlReward:
			startActivity(new Intent(mActivity, RewardListActivity.class));
			break;
		}
	}
}
