/*
 * Lists the book records held by PegasusBookRecordDao and shows a book's link in a toast when its
 * row is touched. onCreate loads every record once into the public list field, and the inner
 * MyAdapter reads that same field for counts and rows, so the list must be filled before the
 * adapter is set. A short tap shows the record's detailUrl and a long press shows its readUrl.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.PegasusBookdetail;
import com.telsario.groundnut.wheatreader.dao.PegasusBookRecordDao;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.List;

public class PegasusBookListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Activity mActivity;//上下文
	private Context mCxt;//上下文

	public static void LauncherActivity(Context context) {
		Intent intent = new Intent(context, PegasusBookListActivity.class);
		context.startActivity(intent);
	}

	public List<PegasusBookdetail> list = new ArrayList<PegasusBookdetail>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pegasus_list, true);
		mActivity = this;
		mCxt = this;
		// Replaces the empty starting list; records stored later are not shown until the activity
		// is created again.
		list = PegasusBookRecordDao.getInstance(mActivity).getAllBook();
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		MyAdapter adapter = new MyAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ToolUtil.Toast(mActivity, "详情地址：" + list.get(position).detailUrl);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ToolUtil.Toast(mActivity, "阅读地址：" + list.get(position).readUrl);
		// Returning true consumes the long press so the short-tap handler does not also fire for
		// the same touch.
		return true;
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's list field on every call, so if the field is reassigned,
			// notifyDataSetChanged makes the view pick up the new list.
			return list.size();
		}

		@Override
		public PegasusBookdetail getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their views cached in a ViewHolder tag; reused rows take
			// the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mCxt).inflate(R.layout.layout_pegasus_item,
						null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.ivCover);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
				holder.tvLastChapter = (TextView) convertView.findViewById(R.id.tvLastChapter);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			PegasusBookdetail b = getItem(position);
			holder.tvName.setText(b.title);
			holder.tvAuthor.setText(b.author);
			// Each record needs a non-null latest_chapter, or reading cname throws here.
			holder.tvLastChapter.setText(b.latest_chapter.cname);
			return convertView;
		}

		class ViewHolder {
			ImageView ivHead;
			TextView tvLastChapter;
			TextView tvName;
			TextView tvAuthor;
		}

	}
}
