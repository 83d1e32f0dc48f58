/*
 * Drives the paywall overlay of the online reader. order() fills the pending chapter fields and
 * shows the overlay; orderCurr and orderNextOrPre buy without asking; taps either buy with the
 * user's balance or open PayCenterActivity. buyChapter, buyBook and OrderListener all read the
 * same pending fields, so they act on the chapter set last. chargeFor remembers which button led
 * to a recharge so chargeSuccess can resume that purchase. initCxt, initView and setFactory must
 * run first, because mActivity, the views, mInterface and mFactory are used without null checks
 * outside hideOrder and setBG.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.activity.PayCenterActivity;
import com.telsario.groundnut.wheatreader.bean.ChapterDetailData;
import com.telsario.groundnut.wheatreader.bean.ReadPageData;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.OrderChapterRequest;
import com.telsario.groundnut.wheatreader.http.request.OrderNovelRequest;
import com.telsario.groundnut.wheatreader.widget.read.BookPageOnlineFactory;
import com.telsario.groundnut.wheatreader.widget.read.TNovelFontData;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 阅读页的章节订阅：未订阅章节上盖一层订阅提示（layout_order），用余额购买本章或全本，余额不足时去充值。
 * The overlay takes no touches itself, so page turns reach the reader, which asks nextPage and
 * prePage first: while the overlay shows, a forward turn is swallowed and a backward turn closes
 * it and goes back (orderFail).
 */
public class OrderBookUtil implements View.OnClickListener {

	/**
	 * Implemented by the reader; orderFail is called directly from prePage, the other callbacks
	 * from request listeners.
	 */
	public interface OrderBookInterface {
		/** 未订阅，退回上一章末页 */
		void orderFail();

		/** 当前章节订阅成功 */
		void orderSuccess();

		/** 相邻章节自动订阅失败 */
		void autoOrderFail();

		/** 相邻章节自动订阅成功 */
		void autoOrderNextOrPre(ChapterDetailData mChapterDetailData);
	}

	private NovelReadOnlineActivity mActivity;
	private OrderBookInterface mInterface;
	private BookPageOnlineFactory mFactory;
	private ViewPager mViewPager;

	private View rlOrder;
	private TextView tvOrderChapter, tvOrderChapterName, tvOrderPrice, tvOrderBalance,
			tvOrderWords, tvOrderBook;
	private CompoundButton cbAuto;
	/** 订阅按钮在布局里的文字，余额足够时显示 */
	private CharSequence orderChapterText;

	// 待订阅的章节
	private String bid, chapterCode, chapterName, feetype;
	/**
	 * Starts empty rather than null so the price and balance strings format with no unit; order()
	 * also maps a null unit to empty.
	 */
	private String unit = "";
	private int bookFee, chapterFee;
	private String wordsize = "";
	/**
	 * True while the overlay is on screen; nextPage, prePage, refreshView and chargeSuccess all
	 * decide by it.
	 */
	private boolean isShowing = false;
	/** 余额不足时点了哪个订阅按钮（0 为没有），充值成功后继续订阅 */
	private int chargeFor = 0;

	public void initCxt(NovelReadOnlineActivity activity) {
		this.mActivity = activity;
	}

	/**
	 * Finds the overlay views inside rootView. llTop, the reader's header, stays as it is.
	 */
	public void initView(View rootView, ViewPager viewPager, LinearLayout llTop,
			OrderBookInterface orderInterface) {
		this.mViewPager = viewPager;
		this.mInterface = orderInterface;
		rlOrder = rootView.findViewById(R.id.rlOrder);
		tvOrderChapter = (TextView) rootView.findViewById(R.id.tvOrderChapter);
		tvOrderChapterName = (TextView) rootView.findViewById(R.id.tvOrderChapterName);
		tvOrderPrice = (TextView) rootView.findViewById(R.id.tvOrderPrice);
		tvOrderBalance = (TextView) rootView.findViewById(R.id.tvOrderBalance);
		tvOrderWords = (TextView) rootView.findViewById(R.id.tvOrderWords);
		tvOrderBook = (TextView) rootView.findViewById(R.id.tvOrderBook);
		cbAuto = (CompoundButton) rootView.findViewById(R.id.cbAuto);
		// Saved before any refreshView call so the layout's own text can be put back once the
		// balance covers the chapter price.
		orderChapterText = tvOrderChapter.getText();
		tvOrderChapter.setOnClickListener(this);
		tvOrderBook.setOnClickListener(this);
		rootView.findViewById(R.id.tvLastChapter).setOnClickListener(this);
		// Stays hidden until order() or a failed automatic purchase calls show().
		rlOrder.setVisibility(View.GONE);
	}

	public void setFactory(BookPageOnlineFactory factory) {
		this.mFactory = factory;
	}

	/**
	 * 显示订阅提示。feetype "novel" offers only the whole book, "novelchapter" the chapter and the
	 * whole book, anything else the chapter only. wordsize is shown with R.string.read_words.
	 */
	public void order(String title, String chapterCode, String chapterName, String feetype,
			String bid, int bookFee, int chapterFee, String wordsize, int balance, String unit) {
		this.chapterCode = chapterCode;
		this.chapterName = chapterName;
		this.feetype = feetype;
		this.bid = bid;
		this.bookFee = bookFee;
		this.chapterFee = chapterFee;
		this.wordsize = wordsize;
		this.unit = unit != null ? unit : "";
		show();
	}

	/**
	 * 自动订阅当前章节；失败时提示并显示订阅提示
	 */
	public void orderCurr(ChapterDetailData data, String bid) {
		this.bid = bid;
		this.chapterCode = data.getChapterCode();
		this.chapterName = data.getChapterName();
		this.chapterFee = data.getFee();
		this.wordsize = data.getWordsize();
		// With auto set, a failed purchase toasts the server's message and then shows the overlay
		// for this chapter.
		buyChapter(true);
	}

	/**
	 * 自动订阅预加载的上一章或下一章
	 */
	public void orderNextOrPre(final ChapterDetailData data, String bid) {
		// orderNextOrPre leaves the pending chapter fields alone, so it can run while the overlay
		// shows a different chapter.
		final String novelId = bid;
		new OrderChapterRequest().post(data.getChapterCode(), novelId,
				ChatReaderApplication.userInfo.username, new DataLoadedListener() {

					@Override
					public void onSuccess(String errcode, String msg, Object object) {
						// The cached file is dropped before autoOrderNextOrPre is called.
						resetChapterFile(novelId, data.getChapterCode());
						mInterface.autoOrderNextOrPre(data);
					}

					@Override
					public void onSuccess(String errcode, String msg, int pages, Object object) {
					}

					@Override
					public void onFailure(String errcode, String msg) {
						mInterface.autoOrderFail();
					}
				});
	}

	public void hideOrder() {
		isShowing = false;
		// Clearing chargeFor here means a later chargeSuccess resumes nothing.
		chargeFor = 0;
		if (rlOrder != null) {
			rlOrder.setVisibility(View.GONE);
		}
	}

	/**
	 * @return true 时翻页被订阅提示拦下
	 */
	public boolean nextPage() {
		// Only reports; a forward turn is blocked exactly while the overlay shows and no state
		// changes.
		return isShowing;
	}

	/**
	 * Going back from the overlay closes it and returns to the last page of the previous chapter.
	 *
	 * @return true 时翻页被订阅提示拦下
	 */
	public boolean prePage() {
		if (!isShowing) {
			return false;
		}
		// The overlay is hidden first so isShowing is already false while orderFail runs; the
		// pager is then moved to the page the factory reports as current after orderFail.
		hideOrder();
		mInterface.orderFail();
		mViewPager.setCurrentItem(mFactory.getmCurrPage());
		return true;
	}

	/**
	 * 充值成功：刷新余额；若是从订阅提示去充值的且余额已够，继续订阅
	 */
	public void chargeSuccess() {
		// refreshView runs first so the balance text updates even when no purchase resumes.
		refreshView();
		// chargeFor is read and cleared before the isShowing check, so a recharge resumes a
		// purchase at most once, and not at all if the overlay was closed meanwhile.
		int what = chargeFor;
		chargeFor = 0;
		if (!isShowing) {
			return;
		}
		int balance = ChatReaderApplication.userInfo.fee;
		// Example: chapterFee 30 and a balance of 25 after recharging buy nothing; the chapter
		// button keeps the recharge text from refreshView and the user must tap again.
		if (what == R.id.tvOrderChapter && balance >= chapterFee) {
			buyChapter(false);
		} else if (what == R.id.tvOrderBook && balance >= bookFee) {
			buyBook();
		}
	}

	/**
	 * 刷新余额，以及订阅按钮的文字（余额不足时为充值）
	 */
	public void refreshView() {
		if (!isShowing) {
			return;
		}
		int balance = ChatReaderApplication.userInfo.fee;
		tvOrderBalance.setText(String.format(getString(R.string.balance), balance, unit));
		// Example: balance 10 and chapterFee 20 set the button to recharge_msg, and tapping it
		// goes to recharge through onClick; the book button text never changes here.
		tvOrderChapter.setText(balance < chapterFee ? getString(R.string.recharge_msg)
				: orderChapterText);
	}

	/**
	 * 订阅提示的背景跟随阅读背景
	 */
	public void setBG(int drawableRes) {
		if (rlOrder != null) {
			rlOrder.setBackgroundResource(drawableRes);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvOrderChapter:
			// The auto-buy choice is saved on every chapter tap, including taps that lead to
			// recharge; the book button does not save it.
			saveAutoCharge();
			if (ChatReaderApplication.userInfo.fee < chapterFee) {
				// The button id is kept so chargeSuccess can retry this same purchase after
				// paying.
				recharge(R.id.tvOrderChapter);
			} else {
				buyChapter(false);
			}
			break;
		case R.id.tvOrderBook:
			if (ChatReaderApplication.userInfo.fee < bookFee) {
				recharge(R.id.tvOrderBook);
			} else {
				buyBook();
			}
			break;
		// Behaves the same as a backward page turn while the overlay shows.
		case R.id.tvLastChapter:
			prePage();
			break;
		}
	}

	private void show() {
		isShowing = true;
		// feetype picks the buttons: "novel" shows only the book button, "novelchapter" shows
		// price, chapter and book buttons, and any other value, null included, shows price and
		// chapter only.
		boolean novelOnly = "novel".equals(feetype);
		tvOrderChapterName.setText(chapterName);
		tvOrderWords.setText(String.format(getString(R.string.read_words), wordsize));
		tvOrderPrice.setText(String.format(getString(R.string.order_price), chapterFee, unit));
		tvOrderBook.setText(String.format(getString(R.string.order_book), bookFee, unit));
		tvOrderPrice.setVisibility(novelOnly ? View.GONE : View.VISIBLE);
		tvOrderChapter.setVisibility(novelOnly ? View.GONE : View.VISIBLE);
		tvOrderBook.setVisibility(novelOnly || "novelchapter".equals(feetype) ? View.VISIBLE
				: View.GONE);
		// The checkbox is reloaded from the saved read record each time the overlay shows,
		// overriding any toggle that was not saved.
		cbAuto.setChecked(CommonUtils.getReadRecord(mActivity).isAutoCharge()
				== TNovelFontData.ISAUTOCHARGE_CHECK);
		// refreshView does nothing unless isShowing is true, which is why the flag is set at the
		// top of show.
		refreshView();
		rlOrder.setVisibility(View.VISIBLE);
	}

	/**
	 * 勾选"自动购买"后，之后的付费章节在余额足够时直接订阅
	 */
	private void saveAutoCharge() {
		TNovelFontData record = CommonUtils.getReadRecord(mActivity);
		record.setAutoCharge(cbAuto.isChecked() ? TNovelFontData.ISAUTOCHARGE_CHECK
				: TNovelFontData.ISAUTOCHARGE_UNCHECK);
		CommonUtils.saveReadRecord(mActivity, record);
	}

	private void recharge(int what) {
		chargeFor = what;
		// The purchase resumes only when the host later calls chargeSuccess.
		PayCenterActivity.launchActivity(mActivity);
	}

	/**
	 * @param auto 自动订阅：失败时显示订阅提示
	 */
	private void buyChapter(final boolean auto) {
		new OrderChapterRequest().post(chapterCode, bid, ChatReaderApplication.userInfo.username,
				new OrderListener(auto));
	}

	private void buyBook() {
		new OrderNovelRequest().post(bid, ChatReaderApplication.userInfo.username,
				new OrderListener(false));
	}

	/**
	 * The chapter's text was fetched before it was paid for; dropping the file makes the reader
	 * download it again.
	 */
	private void resetChapterFile(String novelId, String code) {
		mActivity.deleteFile(mActivity.getCurrChapterFilePath(novelId, code));
		ReadPageData data = mActivity.getReadPageData(code);
		if (data != null) {
			data.loadMode = 0;
		}
	}

	private String getString(int resId) {
		return mActivity.getResources().getString(resId);
	}

	/**
	 * Serves both chapter and book purchases; on success it resets the file of the current bid and
	 * chapterCode fields, so after a whole-book purchase it is the pending chapter's file that is
	 * dropped.
	 */
	private class OrderListener implements DataLoadedListener {
		private boolean auto;

		OrderListener(boolean auto) {
			this.auto = auto;
		}

		@Override
		public void onSuccess(String errcode, String msg, Object object) {
			hideOrder();
			resetChapterFile(bid, chapterCode);
			mInterface.orderSuccess();
		}

		@Override
		public void onSuccess(String errcode, String msg, int pages, Object object) {
		}

		@Override
		public void onFailure(String errcode, String msg) {
			ToolUtil.Toast(mActivity, msg);
			// Only automatic purchases fall back to the overlay; a failed tap just toasts and
			// leaves the overlay as it was.
			if (auto) {
				show();
			}
		}
	}
}
