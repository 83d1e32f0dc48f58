/*
 * Builds a two-tab community screen: a pager holds a pull-to-refresh list of hot community posts
 * and a list of the reward ranking, kept in step with a radio-group tab strip and a sliding
 * indicator image. Each list keeps its own page counter (currentPage, rewardIndex). A pull-refresh
 * resets the counter to 1, a load-more raises it by one, and the network callback replaces the
 * rows on page 1, appends them on later pages, turns load-more on or off by comparing against the
 * page count, and lowers the counter again after a failed later page. onCreate must run before
 * onCreateView, because the indicator width it computes is used by initTab.
 */
package com.telsario.groundnut.wheatreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.CommunityCenterActivity;
import com.telsario.groundnut.wheatreader.activity.HotCommunityActivity;
import com.telsario.groundnut.wheatreader.activity.RewardListActivity;
import com.telsario.groundnut.wheatreader.activity.WriterDetailActivity;
import com.telsario.groundnut.wheatreader.adapter.CommunityListAdapter;
import com.telsario.groundnut.wheatreader.adapter.MyPagerAdapter;
import com.telsario.groundnut.wheatreader.adapter.RewardAdapter;
import com.telsario.groundnut.wheatreader.bean.Recomment;
import com.telsario.groundnut.wheatreader.bean.RecommentDatas;
import com.telsario.groundnut.wheatreader.bean.RewardData;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RecommentRquest;
import com.telsario.groundnut.wheatreader.http.request.RewardListRequest;
import com.telsario.groundnut.wheatreader.widget.MyViewPage;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.XListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区
 */
public class CommunityFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Inflated layout; initViewPager and initTab look up their views in it, so it must be set
     * before they run.
     */
    private View rootView;
    public static final String TAG = CommunityFragment1.class.getSimpleName();
    private XListView lvHot;
    private XListView lvReward;
    private MyViewPage myViewPager;
    private List<View> viewList;
    private CommunityListAdapter rcAdapter;
    private RewardAdapter rewardAdapter;
    private Activity mActivity;
    /**
     * Page of the hot list last asked for; a successful response overwrites it with the page index
     * the server returns.
     */
    private int currentPage = 1;
    //打赏页码
    private int rewardIndex = 1;
    private RadioGroup rgTab;
    /**
     * Indicator's current x offset in pixels, either 0 (hot tab) or ivMovingW (reward tab); it is
     * the start point of the next slide animation.
     */
    private int lastX = 0;
    private ImageView ivMoving;
    /**
     * Half the screen width, used both as the indicator width and as its offset under the second
     * tab, e.g. 540 on a 1080-pixel-wide display.
     */
    private int ivMovingW;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        ivMovingW = mActivity.getWindowManager().getDefaultDisplay().getWidth() / 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout_ attributes have no container to
        // apply to.
        rootView = inflater.inflate(R.layout.community_layout, null);
        rootView.findViewById(R.id.rlHot).setOnClickListener(this);
        rootView.findViewById(R.id.rlReward).setOnClickListener(this);
        // The list must exist before the two init calls add to it, and their order fixes pager
        // position 0 as the hot list and 1 as the reward list, which onPageSelected and the tab
        // listener rely on.
        viewList = new ArrayList<View>();
        initHotView(inflater);
        initRewardView(inflater);
        initViewPager();
        // Runs after initViewPager because its tab listener calls myViewPager.
        initTab();
        // Both lists start loading at once; the tab listener later reloads a list only if it is
        // still empty.
        getRewardData(rewardIndex);
        getHotCommunicate(currentPage);
        return rootView;
    }

    /**
     * Asks for one page of hot posts and updates the list, the load-more switch and the spinners
     * from the result.
     */
    private void getHotCommunicate(final int page) {
        RecommentRquest req = new RecommentRquest(new DataLoadedListener() {
            @Override
            public void onSuccess(String resultCode, String message, Object obj) {
                if (obj != null) {
                    RecommentDatas recommentDatas = (RecommentDatas) obj;
                    // The counter follows the page index in the response rather than the page that
                    // was requested.
                    currentPage = recommentDatas.pageindex;
                    // Page 1 replaces the rows; a later page is appended, e.g. page 3 adds its
                    // items after those of pages 1 and 2.
                    if (currentPage > 1) {
                        rcAdapter.addData(recommentDatas.items);
                    } else {
                        rcAdapter.setData(recommentDatas.items);
                    }
                    // Load-more stays on only while pages remain: page 2 of 5 enables it, page 5
                    // of 5 disables it.
                    if (currentPage < recommentDatas.pagecount) {
                        lvHot.setPullLoadEnable(true);
                    } else {
                        lvHot.setPullLoadEnable(false);
                    }
                    // Both stop calls run because the same callback serves a refresh and a
                    // load-more, ending whichever spinner is showing.
                    lvHot.stopLoadMore();
                    lvHot.stopRefresh();
                    lvHot.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
                } else {
                    rcAdapter.notifyDataSetChanged();
                    lvHot.stopLoadMore();
                    lvHot.stopRefresh();
                }

            }

            // Left empty; this fragment handles the hot-list result only in the three-argument
            // callback.
            @Override
            public void onSuccess(String resultCode, String message, int pageIndex, Object obj) {

            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                ToolUtil.Toast(mActivity, strMsg);
                // Undoes the load-more increment so the next pull asks for the same page again: a
                // failed page 3 drops the counter to 2, and the next onLoadMore asks for 3. Page 1
                // is not decremented, so the counter never drops below 1.
                if (page > 1) {
                    currentPage--;
                }
                rcAdapter.notifyDataSetChanged();
                lvHot.stopLoadMore();
                lvHot.stopRefresh();
            }
        });
        req.getRecomments("61", page, 20);

    }

    /**
     * Requests one 20-row page of the reward ranking for the current user;
     * ChatReaderApplication.userInfo must already be set when this runs.
     */
    private void getRewardData(final int page) {
        RewardListRequest request = new RewardListRequest();
        RequestParams param = new RequestParams();
        param.put("UN", ChatReaderApplication.userInfo.username);
        param.put("pageIndex", page);
        param.put("pagesize", 20);
        request.get("http://api.reader.example/Rank/User/List.aspx", param, new RewardListRequest.RewardListListener() {
            @Override
            public void success(int retCode, List<RewardData> list, int pageCount) {
                // Only a return code of 1 counts as success; any other code is handled like a
                // failure, lowering the counter for a later page.
                if (retCode == 1) {
                    if (page > 1) {
                        rewardAdapter.addData(list);
                    } else {
                        rewardAdapter.setData(list);
                    }
                    // Compares against the requested page, not a server-reported index as the hot
                    // list does.
                    if (page < pageCount) {
                        lvReward.setPullLoadEnable(true);
                    } else {
                        lvReward.setPullLoadEnable(false);
                    }

                } else {
                    if (page > 1) {
                        rewardIndex--;
                    }
                }
                // Spinners are stopped and the refresh time stamped on every outcome, including
                // failures.
                lvReward.stopLoadMore();
                lvReward.stopRefresh();
                lvReward.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }

            @Override
            public void fail(int error, String errorMsg) {
                if (page > 1) {
                    rewardIndex--;
                }
                lvReward.stopLoadMore();
                lvReward.stopRefresh();
                lvReward.setRefreshTime(ToolUtil.getCurrentTimeTransToYMDHM());
            }
        });

    }

    /**
     * The adapter starts with no data, and load-more stays off until a response reports further
     * pages.
     */
    private void initHotView(LayoutInflater inflater) {
        View hotView = inflater.inflate(R.layout.xlist_layout, null);
        lvHot = (XListView) hotView.findViewById(R.id.xlist);
        rcAdapter = new CommunityListAdapter(mActivity, null);
        lvHot.setAdapter(rcAdapter);
        lvHot.setPullLoadEnable(false);
        lvHot.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getHotCommunicate(currentPage);
            }

            @Override
            public void onLoadMore() {
                currentPage += 1;
                getHotCommunicate(currentPage);

            }
        });
        lvHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are shifted by one relative to the adapter, so position 1 maps
                // to adapter item 0.
                Recomment recomment = rcAdapter.getItem(position - 1);
                CommunityCenterActivity.luanchActivity(mActivity, recomment.authorid, recomment.novelid);
            }
        });

        viewList.add(hotView);
    }

    private void initRewardView(LayoutInflater inflater) {
        View rewardView = inflater.inflate(R.layout.xlist_layout, null);
        lvReward = (XListView) rewardView.findViewById(R.id.xlist);
        rewardAdapter = new RewardAdapter(mActivity, null);
        lvReward.setAdapter(rewardAdapter);
        lvReward.setPullLoadEnable(false);
        lvReward.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                rewardIndex = 1;
                getRewardData(rewardIndex);
            }

            @Override
            public void onLoadMore() {
                rewardIndex += 1;
                getRewardData(rewardIndex);

            }
        });
        lvReward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows backed by a reward item open the writer details.
                if(null != rewardAdapter.getItem(position - 1)){
                    WriterDetailActivity.LauncherActivity(mActivity, rewardAdapter.getItem(position - 1).getUserid());

                }
            }
        });
        viewList.add(rewardView);
    }


    /**
     * A swipe checks the matching tab, whose listener then calls setCurrentItem on the page
     * already shown, so the two do not bounce back and forth.
     */
    private void initViewPager() {
        myViewPager = (MyViewPage) rootView.findViewById(R.id.viewPager);
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(viewList);
        myViewPager.setAdapter(pagerAdapter);
        myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    rgTab.check(R.id.rbHotCommunity);
                } else if (position == 1) {
                    rgTab.check(R.id.rbReward);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * The initial check happens before the listener is attached, so it fires no load and no
     * animation.
     */
    private void initTab() {
        ivMoving = (ImageView) rootView.findViewById(R.id.iv_moving);
        // The width is set before the first layout pass so the indicator spans exactly one tab.
        ivMoving.getLayoutParams().width = ivMovingW;
        rgTab = (RadioGroup) rootView.findViewById(R.id.rgTab);
        rgTab.check(R.id.rbHotCommunity);
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbHotCommunity:
                        myViewPager.setCurrentItem(0);
                        // Reloads only when the list has no rows, e.g. after the first load
                        // failed.
                        if (rcAdapter.isEmpty()) {
                            currentPage = 1;
                            getHotCommunicate(currentPage);
                        }
                        // The slide is skipped when the indicator is already there, and lastX is
                        // updated so the next slide starts where it now rests.
                        if (lastX != 0) {
                            itemMovingTo(lastX, 0);
                        }
                        lastX = 0;
                        break;
                    case R.id.rbReward:
                        myViewPager.setCurrentItem(1);
                        if (rewardAdapter.isEmpty()) {
                            rewardIndex = 1;
                            getRewardData(rewardIndex);
                        }
                        if (lastX != ivMovingW) {
                            itemMovingTo(lastX, ivMovingW);
                        }
                        lastX = ivMovingW;
                        break;
                }

            }
        });
    }

    /**
     * Slides the indicator over 150 ms. Fill-after keeps it drawn at toX while its layout position
     * stays at 0, which is why offsets are absolute and the start comes from lastX.
     */
    private void itemMovingTo(float fromX, float toX) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setDuration(150);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        ivMoving.startAnimation(animation);


    }

    /**
     * The two header rows open the full hot list and the full reward list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlHot:
                startActivity(new Intent(mActivity,HotCommunityActivity.class));
                break;
            case R.id.rlReward:
                startActivity(new Intent(mActivity,RewardListActivity.class));
                break;
            default:
                break;
        }
    }
}
