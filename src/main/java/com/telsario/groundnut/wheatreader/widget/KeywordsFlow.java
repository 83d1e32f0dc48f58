/*
 * Shows the queued keywords as randomly placed, randomly colored TextViews that fade and scale
 * into place. Words are queued with feedKeyword and drawn by go2Show; if the view has no size yet,
 * go2Show stores the animation type and onSizeChanged replays it on the next message loop. Each
 * go2Show removes all existing children, and the queue stays until rubKeywords clears it, so
 * calling go2Show again reshuffles the same words.
 */
package com.telsario.groundnut.wheatreader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 搜索热词飘动显示：每个热词是一个TextView，随机分布在控件中并带缩放渐显动画
 * 
 */
public class KeywordsFlow extends FrameLayout {

	// 从小放大进入；其他类型从大缩小进入
	private static final int ANIMATION_IN = 1;
	/**
	 * Each keyword takes one of these five colors at random.
	 */
	private static final int[] COLORS = { Color.rgb(0xe8, 0x4c, 0x3d), Color.rgb(0x34, 0x98, 0xdb),
			Color.rgb(0x27, 0xae, 0x60), Color.rgb(0xf3, 0x9c, 0x12), Color.rgb(0x9b, 0x59, 0xb6) };

	private final List<String> vecKeywords = new ArrayList<String>();
	private final Random random = new Random();
	private long animDuration;
	private OnClickListener itemClickListener;
	// 控件还没有大小时记下要显示的动画类型，等onSizeChanged后再显示
	private int pendingAnimType;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	/**
	 * 热词（TextView）的点击监听
	 */
	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * 加入一个待显示的热词，go2Show时显示
	 */
	public void feedKeyword(String keyword) {
		vecKeywords.add(keyword);
	}

	/**
	 * 清空待显示的热词
	 */
	public void rubKeywords() {
		vecKeywords.clear();
	}

	/**
	 * 去掉当前显示的热词，把待显示的热词随机排布出来
	 */
	public void go2Show(int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			// A type of 0 is stored but never replayed, since onSizeChanged treats 0 as nothing
			// pending.
			pendingAnimType = animType;
			return;
		}
		removeAllViews();
		int size = vecKeywords.size();
		if (size == 0) {
			return;
		}
		// 每个热词占一行，行的次序随机打乱，行内横向位置随机
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < size; i++) {
			rows.add(i);
		}
		Collections.shuffle(rows, random);
		// Example: height 600 and 4 keywords give rows of 150 px; keyword i lands in shuffled row
		// rows.get(i), so no two keywords share a row.
		int rowHeight = getHeight() / size;
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(getContext());
			tv.setText(vecKeywords.get(i));
			tv.setSingleLine(true);
			// Sizes run from 14 to 22 sp, since nextInt(9) yields 0 to 8.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setOnClickListener(itemClickListener);
			// Measuring with UNSPECIFIED gives the text's natural size, needed before adding the
			// view to keep the random margins inside the bounds.
			tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Example: width 500 and a 120 px word give a left margin of 0 to 379; Math.max keeps
			// the bound at least 1, so a word wider than the view gets margin 0.
			params.leftMargin = random.nextInt(Math.max(1, getWidth() - tv.getMeasuredWidth()));
			params.topMargin = rows.get(i) * rowHeight
					+ random.nextInt(Math.max(1, rowHeight - tv.getMeasuredHeight()));
			addView(tv, params);

			// ANIMATION_IN grows from nothing and any other type shrinks from twice the size; both
			// fade in over animDuration and scale about the word's centre.
			float fromScale = animType == ANIMATION_IN ? 0f : 2f;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.addAnimation(new ScaleAnimation(fromScale, 1f, fromScale, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
			set.setDuration(animDuration);
			tv.startAnimation(set);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingAnimType != 0 && w > 0 && h > 0) {
			final int animType = pendingAnimType;
			pendingAnimType = 0;
			// 布局过程中不能增删子View，放到下一次消息循环
			post(new Runnable() {
				@Override
				public void run() {
					go2Show(animType);
				}
			});
		}
	}
}
