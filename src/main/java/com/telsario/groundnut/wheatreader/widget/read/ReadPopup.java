/*
 * A reading-screen overlay that shows a top bar (back, collect, buy, more) and a bottom bar
 * (chapter list, settings, night mode, comments), plus a settings panel for brightness, font size,
 * line spacing, background colour and auto-purchase. Each user action is forwarded to a
 * host-supplied ReadPopupInterface, which must be registered with setChapterPopupInterface before
 * the popup is used. Brightness, font and auto-purchase choices are stored in a record read with
 * CommonUtils.getReadRecord and written back with saveReadRecord. setFontSize, setBrightnessBar
 * and setNovelReadBgType copy that record and the current background into the widgets. The
 * constructor also starts a request for the book's details to set the collect icon.
 */
package com.telsario.groundnut.wheatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.http.request.ProductDetailRequest;
import com.telsario.groundnut.wheatreader.utils.BrightnessUtil;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.groundnut.wheatreader.widget.SwitchButton;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

/**
 * 阅读弹窗
 */
public class ReadPopup extends PopupWindow implements View.OnClickListener {

	private TextView tvPayFor; // 打赏
	/**
	 * Host callbacks, null until setChapterPopupInterface is called; onClick and the font
	 * listeners call it without a null check, so it must be set before the popup takes input.
	 */
	private ReadPopupInterface chapterPopupInterface = null;
	/**
	 * Whether the book is currently collected; set from the detail response or setCollected, and
	 * passed unchanged to add() when the collect icon is tapped.
	 */
	private boolean isAdd = false;
	private Activity mActivity;
	private Context mCxt;
	/**
	 * Book id, sent as the "novelid" parameter of the detail request.
	 */
	private String bid;

	/**
	 * Maps each mode constant to its page background drawable; DAY and ORANGE map to the same
	 * drawable.
	 */
	public static ArrayMap<Integer, Integer> READ_BG = new ArrayMap<Integer, Integer>();
	public static final int DAY = 0;
	public static final int NIGHT = 1;
	public static final int BLUE = 2;
	public static final int ORANGE = 3;
	public static final int WHITE = 4;
	public static final int GREEN = 5;
	/**
	 * Line-spacing values handed to updateVSpace by the large, middle and short spacing buttons.
	 */
	public static final int VSPCE_LARGE = 17;
	public static final int VSPCE_MIDDLE = 10;
	public static final int VSPCE_SHORT = 7;
	
	static {
		READ_BG.put(DAY, R.drawable.novelread_bookbg_orange);
		READ_BG.put(NIGHT, R.drawable.novelread_bookbg_night);
		READ_BG.put(BLUE, R.drawable.novelread_bookbg_blue);
		READ_BG.put(WHITE, R.drawable.novelread_bookbg_white);
		READ_BG.put(GREEN, R.drawable.novelread_bookbg_green);
		READ_BG.put(ORANGE, R.drawable.novelread_bookbg_orange);
	}
	
	/**
	 * Maps each mode constant to a text colour resource; only NIGHT uses chapter_night, and every
	 * other mode uses chapter_day.
	 */
	public static ArrayMap<Integer,Integer> READ_FONT_COLOR = new ArrayMap<Integer,Integer>();
	
	static{
		READ_FONT_COLOR.put(DAY, R.color.chapter_day);
		READ_FONT_COLOR.put(NIGHT,R.color.chapter_night);
		READ_FONT_COLOR.put(BLUE,R.color.chapter_day);
		READ_FONT_COLOR.put(WHITE,R.color.chapter_day);
		READ_FONT_COLOR.put(GREEN,R.color.chapter_day);
		READ_FONT_COLOR.put(ORANGE,R.color.chapter_day);
	}

	/**
	 * Top icons for the night/day button, swapped each time the mode flips.
	 */
	private Drawable nightDrawable;
	private Drawable dayDrawable;

	private View contentView;
	private ImageView ivBack;
	private ImageView ivCollect;
	private ImageView ivMore;
	private ImageView ivBuy;
	private TextView tvMenu;
	private TextView tvSetting;
	private TextView tvNight;
	private TextView tvComment;
	private View viewDismiss;
	private 
	RelativeLayout rlTop;
	private LinearLayout llSetting;
	private LinearLayout llBottom;

	private ImageButton ibLightdown;
	private ImageButton ivlightUp;
	private SeekBar sbLight;
	private SwitchButton sbLightDefault;
	private ImageButton ibFontMinus;
	private ImageButton ibFontAdd;
	private SeekBar sbFont;
	private SwitchButton sbFontDefault;
	private SwitchButton sbAutoCharge;
	/**
	 * 行距
	 */
	private ImageButton ibReadSpaceH;
	private ImageButton ibReadSpaceM;
	private ImageButton ibReadSpaceS;

	private ImageView ivBlue;
	private ImageView ivOrange;
	private ImageView ivWhite;
	private ImageView ivGreen;

	private LinearLayout llBlue;
	private LinearLayout llOrange;
	private LinearLayout llWhite;
	private LinearLayout llGreen;

	/**
	 * Inflates the layout, looks up every widget, attaches listeners and then fires the detail
	 * request. It does not fill the widgets from the saved record; setFontSize, setBrightnessBar
	 * and setNovelReadBgType do that.
	 */
	public ReadPopup(Activity mActivity, Context mCxt, String bid) {
		this.mActivity = mActivity;
		this.mCxt = mCxt;
		this.bid = bid;
		contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_read_popup, null);
		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup window receives touch and key input while shown.
		setFocusable(true);

		nightDrawable = mActivity.getResources().getDrawable(R.drawable.icon_novelread_night);
		// Bounds are set here because setCompoundDrawables draws a drawable at its existing
		// bounds, and a drawable without bounds would not appear.
		nightDrawable.setBounds(0, 0, nightDrawable.getIntrinsicWidth(), nightDrawable.getIntrinsicHeight());
		dayDrawable = mActivity.getResources().getDrawable(R.drawable.icon_novelread_day);
		dayDrawable.setBounds(0, 0, dayDrawable.getIntrinsicWidth(), dayDrawable.getIntrinsicHeight());

		ivBack = (ImageView) contentView.findViewById(R.id.ivBackRead);
		ivCollect = (ImageView) contentView.findViewById(R.id.ivCollect);
		ivMore = (ImageView) contentView.findViewById(R.id.ivMore);
		ivBuy = (ImageView) contentView.findViewById(R.id.ivBuy);
		tvMenu = (TextView) contentView.findViewById(R.id.tvMenu);
		tvSetting = (TextView) contentView.findViewById(R.id.tvSetting);
		tvNight = (TextView) contentView.findViewById(R.id.tvNight);
		tvComment = (TextView) contentView.findViewById(R.id.tvComment);
		viewDismiss = contentView.findViewById(R.id.viewDismiss);

		rlTop = (RelativeLayout) contentView.findViewById(R.id.rlTop);
		llSetting = (LinearLayout) contentView.findViewById(R.id.llSetting);
		llBottom = (LinearLayout) contentView.findViewById(R.id.llBottom);
		ibLightdown = (ImageButton) contentView.findViewById(R.id.ibLightdown);
		ivlightUp = (ImageButton) contentView.findViewById(R.id.ivlightUp);
		sbLight = (SeekBar) contentView.findViewById(R.id.sbLight);
		sbLightDefault = (SwitchButton) contentView.findViewById(R.id.sbLightDefault);
		ibFontMinus = (ImageButton) contentView.findViewById(R.id.ibFontMinus);
		ibFontAdd = (ImageButton) contentView.findViewById(R.id.ibFontAdd);
		sbFont = (SeekBar) contentView.findViewById(R.id.sbFont);
		sbFontDefault = (SwitchButton) contentView.findViewById(R.id.sbFontDefault);
		sbAutoCharge = (SwitchButton) contentView.findViewById(R.id.sbAutoCharge);

		ibReadSpaceH = (ImageButton) contentView.findViewById(R.id.ibReadSpaceH);
		ibReadSpaceM = (ImageButton) contentView.findViewById(R.id.ibReadSpaceM);
		ibReadSpaceS = (ImageButton) contentView.findViewById(R.id.ibReadSpaceS);
		ivBlue = (ImageView) contentView.findViewById(R.id.ivBlue);
		ivOrange = (ImageView) contentView.findViewById(R.id.ivOrgange);
		ivWhite = (ImageView) contentView.findViewById(R.id.ivWhite);
		ivGreen = (ImageView) contentView.findViewById(R.id.ivGreen);

		llBlue = (LinearLayout) contentView.findViewById(R.id.llBlue);
		llOrange = (LinearLayout) contentView.findViewById(R.id.llOrgange);
		llWhite = (LinearLayout) contentView.findViewById(R.id.llWhite);
		llGreen = (LinearLayout) contentView.findViewById(R.id.llGreen);

		ivBack.setOnClickListener(this);
		ivCollect.setOnClickListener(this);
		ivMore.setOnClickListener(this);
		ivBuy.setOnClickListener(this);
		tvMenu.setOnClickListener(this);
		tvSetting.setOnClickListener(this);
		tvNight.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		viewDismiss.setOnClickListener(this);
		ibReadSpaceH.setOnClickListener(this);
		ibReadSpaceM.setOnClickListener(this);
		ibReadSpaceS.setOnClickListener(this);
		llBlue.setOnClickListener(this);
		llOrange.setOnClickListener(this);
		llWhite.setOnClickListener(this);
		llGreen.setOnClickListener(this);
		sbLight.setOnSeekBarChangeListener(new LightOnSeekBarChangeListener());

		/**
		 * 亮度跟随系统
		 */
		sbLightDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Reads a fresh record each time: unchecked switches to the stored manual brightness,
			// and checked hands control back to the system.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TNovelFontData td = CommonUtils.getReadRecord(mActivity);
				if (!isChecked) {
					setHandBright(td);
				} else {
					setFollowSystemBright(td);
				}
			}
		});

		/**
		 * 字体调整
		 */
		sbFont.setOnSeekBarChangeListener(new FontOnSeekBarChangeListener());
		/**
		 * 字体默认
		 */
		sbFontDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TNovelFontData td = CommonUtils.getReadRecord(mActivity);
				// 18 is the default size, which matches seek bar progress 6 because progress is
				// offset by 12 (12 + 6 = 18).
				int fontSize = 18;
				if (!isChecked) {
					td.setFontDefault(false);
					fontSize = td.getFontSize();
					// Converts the stored size back to bar progress, e.g. a stored 20 gives
					// progress 8.
					sbFont.setProgress(fontSize - 12);
				} else {
					td.setFontDefault(true);
					sbFont.setProgress(6);
				}
				CommonUtils.saveReadRecord(mActivity, td);
				// Receives 18 when the default is switched on and the stored size when it is
				// switched off.
				chapterPopupInterface.updateFontSize(fontSize);
			}
		});

		/**
		 * 自动购买
		 */
		sbAutoCharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				TNovelFontData td = CommonUtils.getReadRecord(mActivity);
				// Stored as 1 for on and 2 for off; setFontSize checks the switch only when the
				// value is 1.
				td.setAutoCharge(isChecked ? 1 : 2);
				CommonUtils.saveReadRecord(mActivity, td);
			}
		});

		// Asynchronous: the collect icon updates later, when the response arrives.
		getBookDetail();
	}

	/**
	 * 获取小说详情
	 */
	private void getBookDetail() {
		RequestParams params = new RequestParams();
		// Sends an empty user name when no user is stored.
		params.put("UN", ChatReaderApplication.userInfo != null ? ChatReaderApplication.userInfo.username : "");
		params.put("novelid", bid);
		new ProductDetailRequest().get("http://api.example/Product/Detail.aspx", params, new ProductDetailRequest.ProductDetailListener() {

			public void success(int what, BookInfo data) {
				if (data != null) {
					// The collect icon is made visible only after a non-null response.
					ivCollect.setVisibility(View.VISIBLE);
					// Only the exact value "yes" counts as collected; any other value clears isAdd
					// but leaves the icon image unchanged.
					if (StringUtil.isNotBlank(data.bookmark_status) && "yes".equals(data.bookmark_status)) {
						isAdd = true;
						ivCollect.setImageResource(R.drawable.icon_collected);
					} else {
						isAdd = false;
					}
				}
			}

			// Failures are ignored, so the collect icon keeps the state it had from the layout.
			public void fail(int what, String err) {

			}
		});
	}

	/**
	 * 设置跟随系统亮度
	 */
	private void setFollowSystemBright(TNovelFontData td) {
		// Switches the system into automatic mode only when it is not already in it.
		if (!BrightnessUtil.isAutoBrightness(mActivity.getContentResolver())) {
			BrightnessUtil.setBrightness(mActivity, -1);
			BrightnessUtil.startAutoBrightness(mActivity);
		}
		sbLightDefault.setChecked(true);
		td.setSystem(true);
		// Shows the current screen brightness as a percentage, e.g. a fraction of 0.6 sets
		// progress 60.
		sbLight.setProgress((int) (ToolUtil.getScreenBrightness(mActivity) * 100));
		CommonUtils.saveReadRecord(mActivity, td);
	}

	/**
	 * 设置手动亮度
	 */
	private void setHandBright(TNovelFontData td) {
		// Turns off automatic mode, then applies the stored brightness fraction.
		BrightnessUtil.stopAutoBrightness(mActivity);
		BrightnessUtil.setScreenMode(mActivity.getContentResolver(), 0);
		BrightnessUtil.setBrightness(mActivity, td.getBrightness());
		td.setSystem(false);
		CommonUtils.saveReadRecord(mActivity, td);
		// Saved before the switch is unchecked, so its listener reads this brightness.
		sbLightDefault.setChecked(false);
		// Shows the stored fraction as a percentage, e.g. 0.35 sets progress 35.
		sbLight.setProgress((int) (td.getBrightness() * 100));
	}

	public ReadPopupInterface getChapterPopupInterface() {
		return chapterPopupInterface;
	}

	/**
	 * Dispatches taps by view id. Each branch either forwards to the host interface or changes
	 * this popup's own views.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvComment:
			chapterPopupInterface.gotoCommentList();
			break;
		case R.id.ivBackRead:
			chapterPopupInterface.exit();
			break;
		case R.id.ivCollect:
			// Users who are not logged in get a toast and are sent to the login screen with
			// request code 1, and the host is not called.
			if (!ChatReaderApplication.isLogin) {
				ToolUtil.Toast(mCxt, "请先登录");
				LoginActivity.LauncherActivity(mActivity, 1);
			} else {
				// Passes the current state, so the host can decide whether to add or remove;
				// setCollected then updates the flag and icon.
				chapterPopupInterface.add(isAdd);
			}
			break;
		case R.id.ivBuy:
			chapterPopupInterface.buy();
			break;
		case R.id.ivMore:
			chapterPopupInterface.more(rlTop);
			break;
		case R.id.viewDismiss:
			dismiss();
			break;
		case R.id.ibReadSpaceH:
			chapterPopupInterface.updateVSpace(VSPCE_LARGE);
			break;
		case R.id.ibReadSpaceM:
			chapterPopupInterface.updateVSpace(VSPCE_MIDDLE);
			break;
		case R.id.ibReadSpaceS:
			chapterPopupInterface.updateVSpace(VSPCE_SHORT);
			break;

		// 更改阅读背景
		case R.id.llBlue:// 蓝色
			chapterPopupInterface.changeNightOrDay(BLUE);
			break;
		case R.id.llOrgange:// 橙色
			chapterPopupInterface.changeNightOrDay(ORANGE);
			break;
		case R.id.llWhite:// 白色
			chapterPopupInterface.changeNightOrDay(WHITE);
			break;
		case R.id.llGreen:// 绿色
			chapterPopupInterface.changeNightOrDay(GREEN);
			break;

		case R.id.tvMenu:
			chapterPopupInterface.chapterList();
			break;
		case R.id.tvSetting:
			// Swaps the bottom bar for the settings panel inside the same popup.
			llBottom.setVisibility(View.GONE);
			llSetting.setVisibility(View.VISIBLE);
			break;
		case R.id.tvNight:
			// The tag holds the mode to switch to, not the current one. For example, while in day
			// mode the tag is NIGHT (1), so the host gets changeNightOrDay(1), and then the tag
			// becomes DAY and the label becomes "白天". The tag must already hold a value, as set by
			// setNovelReadBgType, because it is read with toString().
			int nightMode = Integer.parseInt(tvNight.getTag().toString());
			chapterPopupInterface.changeNightOrDay(nightMode);

			if (nightMode == NIGHT) {
				nightMode = DAY;
				tvNight.setText("白天");
				tvNight.setCompoundDrawables(null, dayDrawable, null, null);
			} else {
				nightMode = NIGHT;
				tvNight.setText("夜间");
				tvNight.setCompoundDrawables(null, nightDrawable, null, null);
			}

			tvNight.setTag(nightMode);
			break;
		}
	}

	/**
	 * 按阅读记录同步亮度条和亮度模式
	 */
	public void setBrightnessBar() {
		// In system mode the bar shows the live screen brightness; in manual mode it shows the
		// stored fraction. The chosen mode is then applied and saved again.
		TNovelFontData td = CommonUtils.getReadRecord(mActivity);
		if (td.isSystem()) {
			sbLight.setProgress((int) (ToolUtil.getScreenBrightness(mActivity) * 100));
			setFollowSystemBright(td);
		} else {
			sbLight.setProgress((int) (td.getBrightness() * 100));
			setHandBright(td);
		}
	}

	/**
	 * 亮度调节
	 */
	private class LightOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		/**
		 * Only user drags change brightness, so the setProgress calls made while syncing do not
		 * reapply it. Progress maps to a fraction, e.g. 45 gives 0.45, and 0 is raised to 0.01 so
		 * the value passed is never zero.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				if (progress >= 1) {
					BrightnessUtil.setBrightness(mActivity, progress / 100F);
				} else {
					BrightnessUtil.setBrightness(mActivity, 0.01F);
				}
				// The host sees live drag progress only for user changes.
				if (chapterPopupInterface != null)
					chapterPopupInterface.onProgressChanged(seekBar, progress, fromUser);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			if (chapterPopupInterface != null)
				chapterPopupInterface.onStartTrackingTouch(seekBar);
		}

		/**
		 * 停止拖动时保存
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Persists the final drag position as a manual brightness; setHandBright then saves
			// it, stops automatic mode and unchecks the follow-system switch.
			TNovelFontData td = CommonUtils.getReadRecord(mActivity);
			td.setSystem(false);
			if (seekBar.getProgress() > 0) {
				td.setBrightness(seekBar.getProgress() / 100F);
			} else {
				td.setBrightness(0.01F);
			}
			setHandBright(td);
		}
	}

	/**
	 * 字号调节
	 */
	private class FontOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * 停止拖动时保存
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			TNovelFontData td = CommonUtils.getReadRecord(mActivity);
			// Font size is 12 plus progress, e.g. progress 5 gives 17; progress 0 keeps 12.
			int fontSize = 12;
			if (seekBar.getProgress() > 0) {
				fontSize = fontSize + seekBar.getProgress();
			}
			td.setFontSize(fontSize);
			td.setFontDefault(false);
			CommonUtils.saveReadRecord(mActivity, td);
			// The record is saved before the default switch is unchecked, so that switch's
			// listener, if it fires, reads the new size rather than an older one.
			sbFontDefault.setChecked(false);
			chapterPopupInterface.updateFontSize(fontSize);
		}
	}

	/**
	 * Callbacks the reading screen implements to act on the popup's actions.
	 */
	public interface ReadPopupInterface {
		public void buy();

		public void reward();

		public void add(Boolean isAdd);

		public void gotoCommentList();

		public void exit();

		public void onStartTrackingTouch(SeekBar seekBar);

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		/**
		 * Receives a font size (12 plus bar progress, or 18 for the default), not raw bar
		 * progress.
		 */
		public void updateFontSize(int progress);

		public void updateVSpace(int vSpace);

		public void chapterList();

		/**
		 * Receives DAY or NIGHT from the night button, or BLUE, ORANGE, WHITE or GREEN from the
		 * background swatches.
		 */
		public void changeNightOrDay(int nightOrDay);

		public void more(final RelativeLayout rlTop);
	}

	public void setChapterPopupInterface(ReadPopupInterface chapterPopupInterface) {
		this.chapterPopupInterface = chapterPopupInterface;
	}

	/**
	 * 设置收藏状态
	 */
	public void setCollected(Boolean isAdd) {
		// Keeps the flag and the icon in step, so the next collect tap passes the new state to
		// add().
		this.isAdd = isAdd;
		if (isAdd) {
			ivCollect.setImageResource(R.drawable.icon_collected);
		} else {
			ivCollect.setImageResource(R.drawable.icon_collect);
		}
	}

	/**
	 * 设置字体大小
	 */
	public void setFontSize() {
		// Syncs the font bar, the default-font switch and the auto-purchase switch from the saved
		// record.
		TNovelFontData td = CommonUtils.getReadRecord(mActivity);
		if (td.isFontDefault()) {
			sbFont.setProgress(6);
			sbFontDefault.setChecked(true);
		} else {
			sbFont.setProgress(td.getFontSize() - 12);
			sbFontDefault.setChecked(false);
		}
		sbAutoCharge.setChecked(td.isAutoCharge() == 1 ? true : false);
	}

	/**
	 * 按阅读背景设置夜间/白天按钮
	 */
	public void setNovelReadBgType(int book_bg) {
		// Only DAY and NIGHT change the button; for any other background the tag and label keep
		// their previous values.
		switch (book_bg) {
		case DAY:
			tvNight.setTag(NIGHT);
			tvNight.setText("夜间");
			tvNight.setCompoundDrawables(null, nightDrawable, null, null);
			break;
		case NIGHT:
			tvNight.setTag(DAY);
			tvNight.setText("白天");
			tvNight.setCompoundDrawables(null, dayDrawable, null, null);
			break;

		default:
			break;
		}
	}

	/**
	 * 显示工具条
	 */
	public void showTool() {
		// Plays the enter animation on the bottom bar only.
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.anim_enter);
		llBottom.startAnimation(anim);
	}
}
