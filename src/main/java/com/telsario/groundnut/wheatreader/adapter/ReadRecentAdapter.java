/*
 * Shows recently read books. addData appends books and update replaces the list. getView binds
 * cover, title, author, reading progress and read time. When the server gives no progress, getView
 * computes it from the local shelf record of the logged-in user. It writes the result back into
 * the BookInfo, so once filled, later binds of that book skip the lookup.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.dao.BookShelfDao;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @category 最近阅读页面数据适配器
 */
public class ReadRecentAdapter extends BaseAdapter {

	private Context ctx;

	/**
	 * update can set this to null, so getCount and getItem check for null.
	 */
	private List<BookInfo> books = new ArrayList<BookInfo>();

	public ReadRecentAdapter(Context ctx) {
		this.ctx = ctx;
	}
	//列表为空时先创建，再追加数据
	public void addData(List<BookInfo> bookinfos){
		// Recreates the list if update left it null; bookinfos itself must not be null.
		if(books==null){
			books=new ArrayList<BookInfo>();
		}
		books.addAll(bookinfos);
		notifyDataSetChanged();
		
	}
	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}
	
	@Override
	public BookInfo getItem(int position) {
		// Returns null instead of throwing for a null list or a position at or past the end;
		// getView skips such items.
		return books != null && books.size() > 0 && position < books.size() ? books.get(position) : null;		
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<BookInfo> getList() {
		return books;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.readrecent_list_item, null);
			holder.ivCover = (ImageView) convertView
					.findViewById(R.id.ivCover);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tvAuthor);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

			holder.tvProgress = (TextView) convertView
					.findViewById(R.id.tvProgress);
			holder.tvUpdateTime = (TextView) convertView
					.findViewById(R.id.tvUpdateTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookInfo book = getItem(position);
		
		if (book != null) {
			//后台没有阅读进度时，去本地拿，否则用后台的阅读进度
			if(StringUtil.isBlank(book.reading)){
				BookInfo localBook = BookShelfDao.getInstance(ctx).getBookRecordByBid(String.valueOf(ChatReaderApplication.userInfo.id), book.id);
				if(localBook!=null){
					// The +1 treats the chapter code as a 0-based index. For example, code 4 with
					// a total of 20 gives 5 / 20 = 0.25, shown as "25.0%". Both strings must parse
					// as numbers or this throws.
					float chapterCode = Integer.parseInt(localBook.getChapterCode()) + 1;
					float endIndex = Float.parseFloat(localBook.getChaptertotal());
					float readingRate = (float) (chapterCode * 1.0 / endIndex);
					// One decimal and at least one integer digit, so 1 of 3 chapters gives 33.333…
					// and shows as "33.3".
					DecimalFormat decimalFormat = new DecimalFormat("#0.0");
			        String sStr = decimalFormat.format(readingRate * 100);
					// Written into the shared item, so the computed value also shows in later
					// binds.
					book.setReading(sStr + "%");
				}
			}
			// book_default is used while loading, on an empty URI and on failure.
			imageLoader.displayImage(book.large_cover, holder.ivCover,
					ImageTools.getFadeOptions(R.drawable.book_default,
							R.drawable.book_default, R.drawable.book_default));
			holder.tvTitle.setText(book.getTitle());
			holder.tvAuthor.setText(book.getAuthor());
			holder.tvProgress.setText("阅读进度:" + book.getReading());
			holder.tvUpdateTime.setText(book.getReadtime());
		}
		return convertView;
	}

	public void update(List<BookInfo> booklist) {
		// Adopts the caller's list as is, null included.
		books = booklist;
		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView ivCover;
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvProgress;
		TextView tvUpdateTime;
	}

}
