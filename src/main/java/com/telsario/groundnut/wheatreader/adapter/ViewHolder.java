/*
 * Package-private holder of a book tile's cached child views; each adapter here shadows it with
 * its own inner ViewHolder.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    ImageView ivCoverbg;
    ImageView ivCover;
    TextView tvName;
    ImageView ivNew;
    TextView progress;
    ImageView ivCoverEdit;
    ImageView ivCheck;//设置选中的B图标
    RelativeLayout rlBookItem;//选中区域

}
