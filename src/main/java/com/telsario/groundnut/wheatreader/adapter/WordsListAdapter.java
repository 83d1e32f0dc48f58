/*
 * Puts each String item's text into the tv_content view of a words_list_item row, with
 * ArrayAdapter reusing the rows.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.telsario.groundnut.wheatreader.R;

/**
 * 留言板列表适配器，每行显示一条留言
 * 
 */
public class WordsListAdapter extends ArrayAdapter<String> {

	public WordsListAdapter(Context context) {
		super(context, R.layout.words_list_item, R.id.tv_content);
	}
}
