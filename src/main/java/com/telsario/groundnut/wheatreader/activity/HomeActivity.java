/*
 * Hosts five bottom-tab fragments in one container and swaps them as the RadioGroup selection
 * changes. The checked-change listener hides the fragment kept in the group's tag, then shows that
 * tab's fragment or adds it the first time, and stores it back in the tag. onCreate wires the
 * listener and the loading-error view, whose callbacks check a tab to get the first fragment
 * shown. onResume opens whatever page the static launch fields in CommonUtils name, then clears
 * them. Back presses open a reusable exit dialog, and a book-update broadcast toggles the selected
 * state of the "me" tab.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.fragment.BooksFragment;
import com.telsario.groundnut.wheatreader.fragment.ChoicenessFragment;
import com.telsario.groundnut.wheatreader.fragment.CommunityFragment1;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.fragment.SearchBookFragment;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.utils.LoadingErrorUtils;

/**
 * 首页的主Activity
 *
 */

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action name the book-change receiver is registered under in onCreate.
     */
    public static String BOOK_UPDATE = "book_update";
    private FragmentManager fm;

    private RadioGroup rg;
    private LinearLayout llLoadingError;
    private UpDateBookChangeRecevicer bookChangeRecevicer;
    /**
     * Null until the first back press builds it in showExitDialog; later back presses show the
     * same instance again.
     */
    public Dialog dialog;
    /**
     * 底部RadioGroup切换fragment的监听
     */
    private RadioGroup.OnCheckedChangeListener menuItemChecked = new RadioGroup.OnCheckedChangeListener() {
        @SuppressLint("Recycle")
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group's tag holds the fragment currently on screen; it is null before any tab
            // has been chosen, so nothing is hidden the first time.
            FragmentTransaction ft = fm.beginTransaction();
            Fragment currentFragment = (Fragment) group.getTag();
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            Fragment newFragment = null;
            switch (checkedId) {
                // 书架
                case R.id.rbBooks:
                    // Looking the fragment up by tag reuses the existing instance, so each tab
                    // keeps its state across switches; a new one is added to the container only
                    // when none exists yet.
                    newFragment = fm.findFragmentByTag(BooksFragment.TAG);
                    if (newFragment == null) {
                        newFragment = new BooksFragment();
                        ft.add(R.id.rContent, newFragment, BooksFragment.TAG);
                    } else {
                        ft.show(newFragment);
                    }
                    break;
                // 精选
                case R.id.rbChoiceness:
                    newFragment = fm.findFragmentByTag(ChoicenessFragment.TAG);
                    if (newFragment == null) {
                        newFragment = new ChoicenessFragment();
                        ft.add(R.id.rContent, newFragment, ChoicenessFragment.TAG);
                    } else {
                        ft.show(newFragment);
                    }
                    break;
                // 社区
                case R.id.rbCommunity:
                    newFragment = fm.findFragmentByTag(CommunityFragment1.TAG);
                    if (newFragment == null) {
                        newFragment = new CommunityFragment1();
                        ft.add(R.id.rContent, newFragment, CommunityFragment1.TAG);
                    } else {
                        ft.show(newFragment);
                    }
                    break;
                // 搜一搜(搜索功能)
                case R.id.rbSearch:
                    newFragment = fm.findFragmentByTag(SearchBookFragment.TAG);
                    if (newFragment == null) {
                        newFragment = new SearchBookFragment();
                        ft.add(R.id.rContent, newFragment, SearchBookFragment.TAG);
                    } else {
                        ft.show(newFragment);
                    }
                    break;
                // 我的信息
                case R.id.rbMe:
                    newFragment = fm.findFragmentByTag(MineFragment.TAG);
                    if (newFragment == null) {
                        newFragment = new MineFragment();
                        ft.add(R.id.rContent, newFragment, MineFragment.TAG);
                    } else {
                        ft.show(newFragment);
                    }
                    break;
            }
            // Saves the shown fragment for the next switch to hide; a checked id that matches no
            // case leaves the tag null.
            group.setTag(newFragment);
            // Unlike commit, commitAllowingStateLoss does not throw if the switch happens after
            // the activity's state has been saved.
            ft.commitAllowingStateLoss();

        }
    };

    /**
     * Routes to a page chosen by the static CommonUtils launch fields, for example type 3 opens
     * the online reader for MLAUNCHCODE with 0 and the "getui" source; type 0 or any unlisted
     * value opens nothing.
     */
    private void launchGeTuiPage() {
        try {
            switch (CommonUtils.MLAUNCHTYPE) {
                case 2:
                    // 打开书籍详情页面
                    BookDetailActivity.LauncherActivity(this, CommonUtils.MLAUNCHCODE);
                    break;
                case 3: // 打开在线阅读页面
                    NovelReadOnlineActivity.LauncherActivity(this, CommonUtils.MLAUNCHCODE, 0, null,"getui");
                    break;
                case 4: // 打开社区页面
                    CommunityCenterActivity.luanchActivity(this, CommonUtils.MLAUNCHCODE, CommonUtils.MLAUNCHCODEID);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("DAI", "个推跳转出错");
        }
        // Clearing the type makes the next onResume a no-op, so a launch request is acted on once.
        CommonUtils.MLAUNCHTYPE = 0;
        CommonUtils.MLAUNCHCODE = "";
    }

    /**
     * Not calling super means neither the activity nor its fragment manager writes anything into
     * outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        llLoadingError = (LinearLayout) findViewById(R.id.loadingError);
        fm = getSupportFragmentManager();
        // Looks up each of the five tab tags and queues a remove on this transaction for any
        // fragment the manager holds under it.
        FragmentTransaction ft = fm.beginTransaction();
        if (fm.findFragmentByTag(BooksFragment.TAG) != null)
            ft.remove(fm.findFragmentByTag(BooksFragment.TAG));
        if (fm.findFragmentByTag(ChoicenessFragment.TAG) != null)
            ft.remove(fm.findFragmentByTag(ChoicenessFragment.TAG));
        if (fm.findFragmentByTag(CommunityFragment1.TAG) != null)
            ft.remove(fm.findFragmentByTag(CommunityFragment1.TAG));
        if (fm.findFragmentByTag(SearchBookFragment.TAG) != null)
            ft.remove(fm.findFragmentByTag(SearchBookFragment.TAG));
        if (fm.findFragmentByTag(MineFragment.TAG) != null)
            ft.remove(fm.findFragmentByTag(MineFragment.TAG));
        rg = (RadioGroup) findViewById(R.id.rgBottom);
        // The listener must be set before loadingError, because its callbacks check a tab and rely
        // on the listener to show a fragment.
        rg.setOnCheckedChangeListener(menuItemChecked);
        loadingError();

        bookChangeRecevicer = new UpDateBookChangeRecevicer();
        BroadcastComm.rigisterReceiver(this, BOOK_UPDATE, bookChangeRecevicer);
        setmListener(new MNetworkChangeListener());

    }

    class GeTuiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgConTe = intent.getStringExtra("");
        }

    }

    /**
     * Binds the error layout and retry button through LoadingErrorUtils; both callbacks pick a tab
     * the same way.
     */
    private void loadingError() {
        LoadingErrorUtils loadingErrorUtils = new LoadingErrorUtils();
        Button btnLoading = (Button) findViewById(R.id.btnLoading);
        loadingErrorUtils.loadingError(this, llLoadingError, btnLoading, new LoadingErrorUtils.LoadingErrorListener() {

            @Override
            public void loading() {
                // -1 means no button is checked, so the shelf tab is chosen, which fires the
                // listener and shows BooksFragment; otherwise the current tab is checked again.
                if (rg.getCheckedRadioButtonId() != -1) {
                    rg.check(rg.getCheckedRadioButtonId());
                } else {
                    rg.check(R.id.rbBooks);
                }
            }

            @Override
            public void loadingSuccess() {
                if (rg.getCheckedRadioButtonId() != -1) {
                    rg.check(rg.getCheckedRadioButtonId());
                } else {
                    rg.check(R.id.rbBooks);
                }
            }
        });
    }

    public class MNetworkChangeListener implements NetworkChangeListener {

        @Override
        public void open() {
            // Hides the error layout and leaves the current tab as it is.
            findViewById(R.id.loadingError).setVisibility(View.GONE);

        }

        @Override
        public void close() {
            // Builds a new LoadingErrorUtils binding over the same error layout and retry button.
            loadingError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bookChangeRecevicer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this activity, not only on creation, so a launch request set
        // while the activity was in the background is handled here.
        launchGeTuiPage();
    }

    class UpDateBookChangeRecevicer extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, which clears the selected state.
            boolean isSelected = intent.getBooleanExtra("isSelected", false);
            rg.findViewById(R.id.rbMe).setSelected(isSelected);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // super.onKeyDown is not called for the back key, so the press goes to the exit dialog
        // instead of the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null) {
                dialog.show();
            } else {
                showExitDialog();
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Both buttons report to this activity's onClick, which tells them apart by view id.
        View view = getLayoutInflater().inflate(R.layout.exit_dialog_layout, null);
        Button btOk = (Button) view.findViewById(R.id.btOK);
        btOk.setOnClickListener(this);
        Button btCancel = (Button) view.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(this);
        dialog = new Dialog(this, R.style.hint_dialog_style);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btOK:
                // Acts only while the dialog is showing; OK dismisses it first, then sends the
                // exit broadcast action through BroadcastComm.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    BroadcastComm.sendBroadCast(this, "exit_activity_broascast");
                }
                break;
            case R.id.btCancel:
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }
}
