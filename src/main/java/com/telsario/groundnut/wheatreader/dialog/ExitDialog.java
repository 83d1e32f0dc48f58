/*
 * Shows a popup with three choices: cancel, switch user and exit the app. The constructor inflates
 * the layout and routes all three buttons to onClick. Cancel dismisses the popup, switch user
 * opens LoginActivity and then dismisses, and exit sends a broadcast with a fixed action name for
 * receivers elsewhere to handle.
 */
package com.telsario.groundnut.wheatreader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;

public class ExitDialog extends PopupWindow implements View.OnClickListener {

    /**
     * The Activity passed to the constructor, kept to start LoginActivity and to send the exit
     * broadcast.
     */
    private Context mContext;

    public ExitDialog(Activity ctx) {
        mContext = ctx;
        View rootView = LayoutInflater.from(ctx).inflate(R.layout.set_exit_popowindow, null);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.exitApp).setOnClickListener(this);
        rootView.findViewById(R.id.changeUser).setOnClickListener(this);
        // Inflating with a null parent leaves the root without layout params, so full-size params
        // are set here before it becomes the content view.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                //关闭dialog
                dismiss();
                break;
            case R.id.changeUser:
                //跳转换用户界面
                Intent intentLogin = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intentLogin);
                dismiss();
                break;
            case R.id.exitApp:
                //退出app
                BroadcastComm.sendBroadCast(mContext, "exit_activity_broascast");
                break;
        }
    }
}
