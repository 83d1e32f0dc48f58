/*
 * Search screen with a text box, a search icon and a floating cloud of hot keywords fetched once
 * when the view is created. getKeywords appends the keyword names to keywordsAry and calls
 * setKeyFlows, which clears the cloud and fills it with up to six distinct random names; the
 * change button repeats that draw. Every way of searching (the keyboard search action, the icon, a
 * tapped keyword) goes through goToSearch, which queries novels and opens SearchActivity only once
 * the request reports success.
 */
package com.telsario.groundnut.wheatreader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.SearchActivity;
import com.telsario.groundnut.wheatreader.bean.Keywords;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.GetKeywordsRequest;
import com.telsario.groundnut.wheatreader.http.request.NovelListRequest;
import com.telsario.groundnut.wheatreader.widget.KeywordsFlow;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

public class SearchBookFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    public static final String TAG = SearchBookFragment.class.getSimpleName();
    private Activity mActivity;
    private ImageView iv_search;
    private EditText editText;
    private KeywordsFlow mKeyFlow;
    private Button bt_change;
    /**
     * Keyword objects from the last successful fetch, replaced on each one.
     */
    private List<Keywords> lists = new ArrayList<Keywords>();
    /**
     * Names the cloud draws from; new names are appended and the list is not cleared here.
     */
    public List<String> keywordsAry = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchbook, container, false);
        initView();
        initListeners();
        initData();
        return rootView;
    }




    /**
     * Feeds min(distinct names, 6) different random names. A repeated draw decrements i so it does
     * not count, e.g. for "a","a","b" two names are fed and draws repeat until both have been
     * picked.
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
                                         List<String> arr) {
        if (arr == null || arr.isEmpty()) {
            return;
        } else if (arr.size() <= 0) {
            return;
        }

        Random random = new Random();
        List<String> arr_tmp = new ArrayList<String>();
        boolean exists = false;
        // The cap counts distinct names so the loop never demands more unique picks than exist.
        int end = new HashSet<String>(arr).size();
        if (end > 6) {
            end = 6;
        }
        for (int i = 0; i < end; i++) {
            int ind = random.nextInt(arr.size());
            for (int j = 0; j < arr_tmp.size(); j++) {
                if (arr_tmp.get(j).equals(arr.get(ind))) {
                    exists = true;
                    --i; // 相同不算，但是会发生i=-1
                    break;
                }
            }
            // A fed name is recorded so later draws of it are rejected; otherwise the flag is
            // reset for the next draw.
            if (!exists) {
                arr_tmp.add(arr.get(ind));
                keywordsFlow.feedKeyword(arr.get(ind));
            } else {
                exists = false;
            }
        }

    }

    private void initView() {
        mActivity = getActivity();
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        editText = (EditText) rootView.findViewById(R.id.SearchEditText);
        // Only the keyboard's search action is handled; returning false leaves other actions to
        // default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean accept = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goToSearch(editText.getText().toString());
                    accept = true;
                }
                return accept;
            }
        });
        mKeyFlow = (KeywordsFlow) rootView.findViewById(R.id.SearchKey);
        bt_change = (Button) rootView.findViewById(R.id.bt_change);

    }

    private void initListeners() {
        // Keyword views in the cloud reach onClick below as TextViews.
        mKeyFlow.setOnItemClickListener(this);
        bt_change.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    private void initData() {
        mKeyFlow.setDuration(800l);
        mKeyFlow.setFocusable(true);
        mKeyFlow.requestFocus();
        getKeywords();
    }

    @Override
    public void onClick(View v) {

        // The icon is handled here; the change button and keywords are handled by the if-chain
        // below.
        switch (v.getId()) {
            case R.id.iv_search:// 点击搜索书籍
                goToSearch(editText.getText().toString());

                break;

            default:
                break;
        }

        // The button is tested first because Button extends TextView; in the other order a tap
        // would search for its label.
        if (v == bt_change) {// 换一批
            setKeyFlows();
        } else if (v instanceof TextView) {
            goToSearch(((TextView) v).getText().toString());
            // Copies the tapped keyword into the search box.
            editText.setText("" + ((TextView) v).getText());
        }

    }

    /**
     * The cloud is cleared before feeding so old words do not remain among the new batch.
     */
    private void setKeyFlows() {
        mKeyFlow.rubKeywords();
        feedKeywordsFlow(mKeyFlow, keywordsAry);
        mKeyFlow.go2Show(1);

    }

    public void getKeywords() {

        GetKeywordsRequest getKeywordsRequest = new GetKeywordsRequest();
        getKeywordsRequest.getKeywords(new DataLoadedListener() {
            @Override
            public void onSuccess(String resultCode, String message, Object obj) {
                if (obj != null) {
                    lists = (List<Keywords>) obj;

                    if (lists != null && lists.size() > 0) {

                        // More than six names cannot all show in one batch, so the change button
                        // is shown.
                        if (lists.size() > 6) {// 如果大于6个热词，就显示换一批
                            bt_change.setVisibility(View.VISIBLE);

                        } else {// 否则不显示
                            bt_change.setVisibility(View.GONE);

                        }
                        for (Keywords str : lists) {
                            String str1 = str.getName();
                            keywordsAry.add(str1);
                        }

                    } else {// 否则不显示
                        bt_change.setVisibility(View.GONE);
                    }
                    // Runs even for an empty list, which leaves the cloud cleared and empty.
                    setKeyFlows();
                }
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
                ToolUtil.Toast(mActivity, strMsg);
            }

            @Override
            public void onSuccess(String resultCode, String message,
                                  int pageIndex, Object obj) {
            }
        });

    }

    private void goToSearch(final String text) {
        // Blank or whitespace-only text sends no request.
        if (text == null || "".equals(text.trim())) {
            return;
        }
        NovelListRequest req = new NovelListRequest();
        RequestParams param = new RequestParams();
        // Asks for the first page of up to 200 novels matching the trimmed keyword.
        param.put("PageSize", 200);
        param.put("PageIndex", 1);
        param.put("Keyword", text.trim());
        req.getNovels(param, new DataLoadedListener() {

            @Override
            public void onSuccess(String resultCode, String message, Object obj) {
            }

            @Override
            public void onSuccess(String resultCode, String message,
                                  int pageIndex, Object obj) {
                // Only this four-argument success opens the results screen, passing the untrimmed
                // text; a failed request opens nothing.
                List novels = (List) obj;
                SearchActivity.LauncherActivity(mActivity, text.toString());
            }

            @Override
            public void onFailure(String errorNo, String strMsg) {
            }

        });

    }

}
