/*
 * A Switch whose thumb and track are replaced by the app's switch_btn and icon_switch drawables;
 * it has only the attribute constructor that layout inflation uses.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.telsario.groundnut.wheatreader.R;

/**
 * 开关按钮，在布局中声明；选中状态与监听沿用CompoundButton
 * 
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThumbResource(R.drawable.switch_btn);
		setTrackResource(R.drawable.icon_switch);
	}
}
