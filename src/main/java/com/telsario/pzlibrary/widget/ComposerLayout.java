/*
 * Fan-out menu: init builds hidden child buttons stacked on one spot, with the center button
 * rlButton on top of them. Clicking rlButton toggles the expanded flag. expand shows all the views
 * and animates each child onto an upper half circle of the given radius; collapse animates the
 * children back and hides them when the animation ends. The listener is called as the animations
 * start, and setButtonsOnClickListener must follow each init because it only wires the buttons
 * that exist at that moment.
 */
package com.telsario.pzlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 扇形展开的按钮菜单：点击中心按钮rlButton，子按钮沿半圆弧展开，再点击则收回。
 * 中心按钮只在展开时显示，收回时由调用方自己的按钮（如打赏按钮）调用rlButton.callOnClick()展开。
 * 每个子按钮的id等于它的图片资源id，点击回调里可用v.getId()区分。
 */
public class ComposerLayout extends RelativeLayout {

    /** 中心按钮位于底部居中，子按钮向上展开成半圆 */
    public static final int CENTERBOTTOM = 8;

    /** 中心按钮，点击展开或收回 */
    public RelativeLayout rlButton;

    /**
     * Starts empty, so calling setButtonsOnClickListener before init does nothing.
     */
    private ImageView[] buttons = new ImageView[0];
    /**
     * Distance in px from the center spot to each expanded button.
     */
    private int radius;
    private int duration;
    /**
     * Read by the center button's click handler to choose expand or collapse, and by collapse's
     * end action.
     */
    private boolean expanded;
    private OnComposerLayoutChangeListener listener;

    public ComposerLayout(Context context) {
        super(context);
    }

    public ComposerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 建立菜单（再次调用时替换原有按钮）
     *
     * @param imgResIds      子按钮图片，同时作为各按钮的id
     * @param centerImgRes   中心按钮图片
     * @param centerBgRes    中心按钮背景，0为无
     * @param buttonBgRes    子按钮背景，0为无
     * @param align          中心按钮位置，目前只有CENTERBOTTOM
     * @param radius         展开半径（px）
     * @param durationMillis 展开、收回动画时长
     * @param listener       展开、收回时的回调
     */
    public void init(int[] imgResIds, int centerImgRes, int centerBgRes, int buttonBgRes, int align,
                     int radius, int durationMillis, OnComposerLayoutChangeListener listener) {
        // Drops the previous buttons and center button, so a repeat call rebuilds the menu from
        // scratch.
        removeAllViews();
        this.radius = radius;
        this.duration = durationMillis;
        this.listener = listener;
        this.expanded = false;

        buttons = new ImageView[imgResIds.length];
        for (int i = 0; i < imgResIds.length; i++) {
            ImageView button = new ImageView(getContext());
            // Each button's id is its image resource id, so the images must differ for click
            // handlers to tell the buttons apart.
            button.setId(imgResIds[i]);
            button.setImageResource(imgResIds[i]);
            if (buttonBgRes != 0) {
                button.setBackgroundResource(buttonBgRes);
            }
            button.setVisibility(View.INVISIBLE);
            // Every button gets the same alignment, so all of them sit on top of each other until
            // the menu expands.
            addView(button, alignedParams(align));
            buttons[i] = button;
        }

        // Added after the buttons, rlButton is drawn above them at the same spot.
        rlButton = new RelativeLayout(getContext());
        if (centerBgRes != 0) {
            rlButton.setBackgroundResource(centerBgRes);
        }
        ImageView centerImage = new ImageView(getContext());
        centerImage.setImageResource(centerImgRes);
        rlButton.addView(centerImage);
        rlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
        rlButton.setVisibility(View.INVISIBLE);
        addView(rlButton, alignedParams(align));
    }

    /**
     * Each view gets a new LayoutParams because one instance can't be shared by several children;
     * any other align value adds no rules and leaves the view at the top left.
     */
    private LayoutParams alignedParams(int align) {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (align == CENTERBOTTOM) {
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
        }
        return lp;
    }

    /**
     * 子按钮点击时先收回菜单，再交给listener
     */
    public void setButtonsOnClickListener(final OnClickListener l) {
        // Wraps only the buttons that exist now; buttons made by a later init have no listener.
        for (ImageView button : buttons) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing first means the menu is already closing when the caller's handler
                    // runs.
                    collapse();
                    l.onClick(v);
                }
            });
        }
    }

    private void expand() {
        expanded = true;
        rlButton.setVisibility(View.VISIBLE);
        int n = buttons.length;
        for (int i = 0; i < n; i++) {
            // Spread evenly over the upper half circle, from left (180 degrees) to right (0).
            double angle = n == 1 ? Math.PI / 2 : Math.PI - Math.PI * i / (n - 1);
            ImageView button = buttons[i];
            button.setVisibility(View.VISIBLE);
            // With 3 buttons the angles are π, π/2 and 0, giving offsets (-radius, 0), (0,
            // -radius) and (radius, 0); a negative Y moves a button up, and a single button goes
            // straight up.
            button.animate().translationX((float) (radius * Math.cos(angle)))
                    .translationY((float) (-radius * Math.sin(angle)))
                    .setDuration(duration);
        }
        // Called as the animations start, not when they finish.
        if (listener != null) {
            listener.expandLayout();
        }
    }

    private void collapse() {
        expanded = false;
        // The center button hides at once while the children are still sliding back.
        rlButton.setVisibility(View.INVISIBLE);
        for (final ImageView button : buttons) {
            button.animate().translationX(0).translationY(0).setDuration(duration)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Also runs when a new expand cancels this animation: keep the button then.
                            if (!expanded) {
                                button.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        }
        if (listener != null) {
            listener.collapseLayout();
        }
    }

    /**
     * 菜单展开、收回的回调
     */
    public interface OnComposerLayoutChangeListener {
        void expandLayout();

        void collapseLayout();
    }
}
