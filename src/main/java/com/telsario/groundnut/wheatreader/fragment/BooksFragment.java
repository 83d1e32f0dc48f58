/*
 * Shows recommendation categories as pages of a ViewPager, with one pull-to-refresh XListView per
 * category, a row of dots and a title image that follow the selected page. getRecommentData
 * fetches the category list; on success initViewPager builds every page and adapter, and
 * getDetailData loads pages of books for one category index. recommentDatas, vList and adapterList
 * are kept in step by index. Paging state (pageindex, count, isDataLoading) lives on each
 * RecommentDatas entry: callers set pageindex before a request, and a failed load-more rolls it
 * back. Two broadcast receivers, registered in onCreate and unregistered in onDestroy, patch
 * comment and favourite counts in the loaded adapters.
 */
package com.telsario.groundnut.wheatreader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.BookDetailActivity;
import com.telsario.groundnut.wheatreader.adapter.BooksAdapter;
import com.telsario.groundnut.wheatreader.adapter.MyPagerAdapter;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentClassRequest;
import com.telsario.groundnut.wheatreader.http.request.RecommentRquest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BooksFragment extends Fragment {

    private ImageView ivTitle;
	private MyViewPage myViewPager;                            //分类页面的viewpager
	/**
	 * Holds only the adapter most recently built by getView; the per-page adapters that the rest
	 * of the class reads are in adapterList.
	 */
	private BooksAdapter BooksAdapter;
	private LinearLayout llPage;                               //选中效果的dots布局
	private List<RecommentDatas> recommentDatas;
	private List<View> vList;                                  //viewpager的集合
	private List<BooksAdapter> adapterList;                                  //viewpager每个页面的适配器
	private Activity mActivity;
	private View rootView;

	public final static String TAG=BooksFragment.class.getSimpleName();
	/**
	 * Set in onPageSelected. CommentChangeReceiver reads it to choose the adapter to patch, and
	 * initViewPager passes it to setCurrentItem so a rebuilt pager returns to the same page.
	 */
	private int curPageIndex=0;                            //当前viewpager的page页
	//刷新评论数据的广播
	private CommentChangeReceiver commentReceiver;
	private BookFavDeteleReceiver bookDeteleReceiver;
	
	/**
	 * Maps page index to title drawable. Only pages whose class name contains one of four fixed
	 * labels get an entry, so selecting any other page leaves the previous title image showing.
	 */
	private Map<Integer, Integer> titleimgs = new ArrayMap<Integer, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=getActivity();
        commentReceiver=new CommentChangeReceiver();
    	// Both receivers are registered against the activity here and must stay paired with the
    	// two unregisterReceiver calls in onDestroy.
    	BroadcastComm.rigisterReceiver(mActivity, "reflesh_home_data", commentReceiver);
    	bookDeteleReceiver=new BookFavDeteleReceiver();
    	BroadcastComm.rigisterReceiver(mActivity, "bookshelf_delete",bookDeteleReceiver);
    }

    @Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			// A null list means no category request has succeeded yet, for example after
			// onFailure, so showing the fragment retries. An empty list from a successful request
			// is non-null and is not retried here.
			if(recommentDatas==null){
				getRecommentData();
			}
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	rootView=inflater.inflate(R.layout.books_fragment_layout, null);
        ivTitle = (ImageView) rootView.findViewById(R.id.ivTitle);
        myViewPager=(MyViewPage) rootView.findViewById(R.id.viewPager);
        llPage=(LinearLayout) rootView.findViewById(R.id.llpage);
        
        // Runs on every view creation, so a recreated view rebuilds the pager from a fresh
        // category request.
        getRecommentData();
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mActivity.unregisterReceiver(commentReceiver);    	
    	//取消书籍从书架中删除的广播
    	mActivity.unregisterReceiver(bookDeteleReceiver);
    }

	
    /**
     *	
     * @Description   获取分类信息
     */
    private void getRecommentData() {
    	// On success the returned list replaces recommentDatas. When it is non-empty the pager is
    	// built first, because getDetailData needs vList and adapterList to exist. On failure only
    	// a toast appears and recommentDatas keeps its old value.
    	RecommentClassRequest  recommentClassRequest =new RecommentClassRequest(new DataLoadedListener() {

			@Override
			public void onFailure(String status, String warnMsg) {
				ToolUtil.Toast(mActivity, warnMsg);
			}

			@Override
			public void onSuccess(String status, String warnMsg, Object data) {
				recommentDatas=(List<RecommentDatas>) data;
				if(recommentDatas!=null&&recommentDatas.size()>0){
	    			initViewPager();
	    			// Set after initViewPager and before getDetailData(0), which reads pageindex
	    			// to request the first page of category 0.
	    			recommentDatas.get(0).pageindex=1;
		    		getDetailData(0);
	    		}
			}

			@Override
			public void onSuccess(String status, String warnMsg, int count,Object data) {
			}
    	});
    	recommentClassRequest.getRecommentClassList("54");
	}

    /**
     *
     * @Description  获取分类详情
     */
    private void getDetailData(final int index) {
    	// Raised before the request so onPageSelected does not start a second load for the same
    	// page. Both callbacks clear it.
    	recommentDatas.get(index).isDataLoading=true;	
    	RecommentRquest recommentRquest =new RecommentRquest(new DataLoadedListener() {
			@Override
			public void onFailure(String status, String warnMsg) {
				recommentDatas.get(index).isDataLoading=false;
				XListView xlistview=(XListView) vList.get(index);
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				ToolUtil.Toast(mActivity, warnMsg);
				//加载失败时回退页码
				if(recommentDatas.get(index).pageindex>1){
					recommentDatas.get(index).pageindex--;
				}
			}

			@Override
			public void onSuccess(String status, String warnMsg, Object data) {
				recommentDatas.get(index).isDataLoading=false;
				if(data!=null){
					RecommentDatas recDatas=(RecommentDatas) data;
					recommentDatas.get(index).count=recDatas.count;
					// The server's count and page number overwrite the local values. A nonzero
					// count stops onPageSelected from reloading this page.
					recommentDatas.get(index).pageindex=recDatas.pageindex;
					
					XListView xlistview=(XListView) vList.get(index);
					BooksAdapter bookAdapter=adapterList.get(index);
					// Page 1 (first load or pull-to-refresh) replaces the adapter contents, and
					// later pages are appended.
					if(recDatas.pageindex>1){
						//追加下一页数据
						bookAdapter.addData(recDatas.items);
					}else{
						bookAdapter.setData(recDatas.items);
					}
					//判断时候是否可以加载更多
					if(recDatas.pageindex<recDatas.pagecount){
						xlistview.setPullLoadEnable(true);			
					}else{
						xlistview.setPullLoadEnable(false);	
					}
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
				}		
			}

			@Override
			public void onSuccess(String status, String warnMsg, int count,Object data) {
			}
    	});
    	// Requests the stored page of this category with a page size of 10.
    	recommentRquest.getRecomments(recommentDatas.get(index).recclassid, recommentDatas.get(index).pageindex, 10);
	}

    /**
     * 
     * @Description  获取单页的item布局
     */
    private View getView( final int index){
    	
    	// Builds one category page. The adapter is inserted at position index in adapterList, so
    	// calls must come in ascending index order, as the loop in initViewPager does.
    	XListView xlist=new XListView(mActivity);
    	xlist.setCacheColorHint(0);
    	xlist.setDivider(new ColorDrawable(Color.TRANSPARENT));
    	xlist.setDividerHeight(ToolUtil.pxTOdp(mActivity, 8));
    	xlist.setSelector(R.color.trans);	
    	xlist.setPadding(ToolUtil.pxTOdp(mActivity,16), 0, ToolUtil.pxTOdp(mActivity,16), 0);
    	xlist.setVerticalScrollBarEnabled(false);
    	
		BooksAdapter =new BooksAdapter(mActivity,null,xlist);
    	adapterList.add(index, BooksAdapter);
		xlist.setAdapter(BooksAdapter);
        
        xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//跳转书籍详情页面
				Recomment recomment=adapterList.get(index).getItem(position-1);
				BookDetailActivity.LauncherActivity(mActivity, recomment.novelid);
			}
		});
        // Load-more stays off until getDetailData learns that more pages exist. Pull-to-refresh is
        // available at once.
        xlist.setPullLoadEnable(false);
        xlist.setPullRefreshEnable(true);
    	xlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				//下拉刷新，从第一页重新加载
				recommentDatas.get(index).pageindex=1;
				getDetailData(index);
			}
			
			@Override
			public void onLoadMore() {
				recommentDatas.get(index).pageindex++;
				getDetailData(index);	
			}
		});
return xlist;
    }
    
	/**
	 * 
	 * @Description  初始化ViewPager
	 */
	private void initViewPager() {
		if(recommentDatas==null){
			return;
		}

         // Rebuilds every page and adapter from scratch, discarding those from any earlier
         // category load.
         vList=new ArrayList<View>();
         adapterList=new ArrayList<BooksAdapter>();
    	 for(int i=0;i<recommentDatas.size();i++){
    		vList.add(getView(i));
    		RecommentDatas recommentData=recommentDatas.get(i);
    		if(recommentData.className.contains("麦子首页")){
    			titleimgs.put(i,R.drawable.app_title);			
			}else if(recommentData.className.contains("现代言情")){
				titleimgs.put(i,R.drawable.icon_romance_modern);
			}else if(recommentData.className.contains("古代言情")){
				titleimgs.put(i,R.drawable.icon_romance_ancient);
			}else if(recommentData.className.contains("幻想言情")){
				titleimgs.put(i,R.drawable.icon_romance_fantasy);
			}
    	 }
    	 
    	//初始化点布局
		llPage.removeAllViews();
		LinearLayout.LayoutParams pageParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	    pageParam.leftMargin=ToolUtil.pxTOdp(mActivity, 5);
        // Adds one dot per category, all drawn off at first. The view id equals the page index.
        for(int i=0;i<recommentDatas.size();i++){
        ImageView imageView=new ImageView(mActivity);		
        imageView.setId(i);
        imageView.setImageResource(R.drawable.round_point_off);
        llPage.addView(imageView,pageParam);
        }
        
        //第一个位置的选中点
        if(recommentDatas.size()>0){   	
		// Lights the first dot and stores it as the layout's tag, so onPageSelected can turn off
		// the previously lit dot without scanning all of them.
		ImageView imageDotView=(ImageView) llPage.getChildAt(0);
		imageDotView.setImageResource(R.drawable.round_point_on);
		//用于临时存储当前选中的小圆点
		llPage.setTag(imageDotView);
        }
		
		//设置适配器，监听
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(vList);
		myViewPager.setAdapter(pagerAdapter);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				//记录当前的位置
				curPageIndex=index;
				
				ImageView imageDotView=(ImageView) llPage.getTag();
				if(imageDotView!=null){
					imageDotView.setImageResource(R.drawable.round_point_off);
				}
				imageDotView=(ImageView) llPage.getChildAt(index);
				imageDotView.setImageResource(R.drawable.round_point_on);
				//同步标题图片
				if(titleimgs.containsKey(index))
				ivTitle.setImageResource(titleimgs.get(index));
				
				llPage.setTag(imageDotView);
				//如果当前页面数据为空就加载
				if(recommentDatas.get(index).count==0&&!recommentDatas.get(index).isDataLoading){
					recommentDatas.get(index).pageindex=1;
					getDetailData(index);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		
		// Restores the previously selected page index after a rebuild.
		myViewPager.setCurrentItem(curPageIndex);
	}
    
    /**
     * 判断一个字符串是否在一个字符串数组中
     * @param indexStr 字符串
     * @param strs  字符串数组
     * @return boolean
     */
    private boolean isContain(String indexStr,String[] strs){
		// Compares by equals with a linear scan. A null array or a null string gives false.
		boolean isContain=false;
    	if(strs!=null&&indexStr!=null){
			for(String str:strs){
				if(str.equals(indexStr))
					return true;
			}
		}
		return isContain;
	}
    
    /**
     * 
     * @Description 广播，刷新书籍详情列表中的评论数
     */
    private class CommentChangeReceiver extends  BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the adapter of the current page is searched. The first book whose novelid
			// matches gets the "num" extra (default 0) as its comment count, and setData with the
			// same list redraws it.
			String bookId=intent.getStringExtra("bookId");
			int count=intent.getIntExtra("num",0);
			if(!StringUtil.isEmpty(bookId)&&adapterList!=null){
				//获取当前界面的page信息	
				BooksAdapter recommentAdapter=adapterList.get(curPageIndex);
				List<Recomment> recomments=recommentAdapter.getDatas();
				if(recomments!=null){
					for(int i=0;i<recomments.size();i++){
						 if (bookId.equals(recomments.get(i).novelid)) {
							 recomments.get(i).comment_count=String.valueOf(count);
						     recommentAdapter.setData(recomments);
							 break;
						}
					}	
				}
			}
		}
		
    }
    
	/**
	 * 
	 * @Description 书籍书架中删除广播
	 */
	private class BookFavDeteleReceiver extends  BroadcastReceiver{

		/**
		 *
		 * @Description
		 *  其它地方收藏书籍或从书架中删除刷新当前收藏数据
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts sent with this fragment's TAG as "from" are ignored.
			if(!intent.getStringExtra("from").equals(TAG)){
				//批量更新收藏数
				if(intent.getStringExtra("from").equals("MyGridViewAdapter")){
					// Batch case: every entry in every adapter whose novelid is in "bids" has
					// "flag" added to fav_count. For example, 12 with a flag of -1 becomes 11.
					// Each adapter with data is redrawn.
					String[] bookIds=intent.getStringArrayExtra("bids");
					int flag=intent.getIntExtra("flag", 0);
					if(bookIds!=null&&adapterList!=null){
						for(int i=0;i<adapterList.size();i++){
							List<Recomment> recomments=adapterList.get(i).getDatas();
							if(recomments!=null){
								for(int j=0;j<recomments.size();j++){
									if(isContain(recomments.get(j).novelid, bookIds)){
										int count=recomments.get(j).fav_count+flag;
										recomments.get(j).fav_count=count;
									}			
								}
								adapterList.get(i).notifyDataSetChanged();
							}
						}
					}				
				}else{
				//更新单本书的收藏数
				if(adapterList!=null){
					//更新收藏数量
					for(int i=0;i<adapterList.size();i++){
						List<Recomment> recomments=adapterList.get(i).getDatas();
						if(recomments!=null){
							// Single-book case: adapters are searched in page order, and the
							// method returns after the first entry matching "bid", so only that
							// one entry is changed.
							String bookId=intent.getStringExtra("bid");
							int flag=intent.getIntExtra("flag", 0);
							for(int j=0;j<recomments.size();j++){
								if(recomments.get(j).novelid.equals(bookId)){
									int count=recomments.get(j).fav_count+flag;
									recomments.get(j).fav_count=count;
									adapterList.get(i).notifyDataSetChanged();
									return;
								}
							}
							
						}
					}
				}
			}
		}
		}
		
	}
}
