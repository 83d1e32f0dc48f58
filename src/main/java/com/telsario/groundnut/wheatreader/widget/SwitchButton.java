package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关按钮，在布局中声明；选中状态与监听沿用CompoundButton
 * 
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
