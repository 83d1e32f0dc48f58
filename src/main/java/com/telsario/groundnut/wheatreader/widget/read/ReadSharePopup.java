/*
 * A share sheet that sends a book's title, link, shortened description and cover to QQ or Sina
 * Weibo through ThirdShare. The share parameters are built once from the BookInfo in the
 * constructor, before the layout is inflated, and one instance is reused by every tap. The image
 * option first saves a capture of the current screen to external storage, then attaches that file
 * and shares to Sina Weibo. Results come back through MThirdShareListener, which shows a toast on
 * success or failure and ignores cancellation.
 */
package com.telsario.groundnut.wheatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.third.ThirdShare;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.HashMap;

/**
 * 分享弹窗
 */
public class ReadSharePopup extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	private Context mCxt;

	private View contentView;
	private BookInfo bInfo;
	private TextView tvShareImg;
	private TextView tvShareQQ;
	private TextView tvShareWebo;
	private TextView tvShareMore;
	private ThirdShare thirdShare;
	private Platform.ShareParams sparam;
	/**
	 * The capture is written to the storage root plus path plus this file name, so every image
	 * share uses the same file.
	 */
	private String fileName = "share.png";
	private String path = "/chatreader/share/";

	/**
	 * bInfo must be non-null, because initShare reads it before anything else is set up.
	 */
	public ReadSharePopup(Activity mActivity, Context mCxt, BookInfo bInfo) {
		super(mActivity);
		this.mActivity = mActivity;
		this.mCxt = mCxt;
		this.bInfo = bInfo;
		initShare();
		contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_readshare_popup, null);
		setContentView(contentView);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		tvShareImg = (TextView) contentView.findViewById(R.id.tvShareImg);
		tvShareQQ = (TextView) contentView.findViewById(R.id.tvShareQQ);
		tvShareWebo = (TextView) contentView.findViewById(R.id.tvShareWeibo);
		tvShareMore = (TextView) contentView.findViewById(R.id.tvShareMore);

		tvShareImg.setOnClickListener(this);
		tvShareMore.setOnClickListener(this);
		tvShareQQ.setOnClickListener(this);
		tvShareWebo.setOnClickListener(this);
	}

	/**
	 * 初始化分享内容
	 */
	private void initShare() {
		thirdShare = new ThirdShare();
		sparam = new Platform.ShareParams();
		sparam.setTitle(bInfo.getTitle());
		sparam.setTitleUrl("http://share.example/app");
		String intro = bInfo.getShortdesc();
		// The description is cut to its first 140 characters, e.g. a 200-character intro keeps
		// characters 0–139; a blank intro is passed through as it is.
		if (StringUtil.isNotBlank(intro) && intro.length() > 140) {
			intro = intro.substring(0, 140);
		}
		sparam.setText(intro);
		sparam.setImageUrl(bInfo.getLargeCover());
		sparam.setSite(mActivity.getString(R.string.app_name));
		sparam.setSiteUrl("http://share.example/app");
		sparam.setShareType(4);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvShareImg:
			String sdPath = BitmapUtil.getSDCardPath();
			// A blank storage path means there is nowhere to write the capture, so the user gets a
			// toast and nothing is shared.
			if (StringUtil.isBlank(sdPath)) {
				ToolUtil.Toast(mCxt, "没有SD卡，无法创建图片");
			} else {
				String imgDir = sdPath + path;
				BitmapUtil.getAndSaveCurrentImage(mActivity, imgDir, fileName);
				// Because the parameters are shared, this image path stays set for any later QQ or
				// Weibo share from the same popup.
				sparam.setImagePath(imgDir + fileName);
				// The image option always shares to Sina Weibo.
				Platform imgPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
				thirdShare.share(imgPlatform, sparam, new MThirdShareListener());
			}
			break;
		case R.id.tvShareQQ:
			Platform QQPlatform = ShareSDK.getPlatform(QQ.NAME);
			thirdShare.share(QQPlatform, sparam, new MThirdShareListener());
			break;
		case R.id.tvShareWeibo:
			Platform weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
			thirdShare.share(weiboPlatform, sparam, new MThirdShareListener());
			break;
		}
	}

	/**
	 * 分享接口
	 */
	private class MThirdShareListener implements ThirdShare.ThirdShareListener {

		public void share(HashMap<String, Object> map, int flat) {
			ToolUtil.Toast(mActivity, "分享成功");
		}

		public void fail(Throwable err, int flat) {
			// Logs the platform code and the error message before showing the failure toast.
			Log.e("share error", "分享失败;" + "错误码:" + flat + ";" + "错误信息:" + err.getMessage());
			ToolUtil.Toast(mActivity, "分享失败");
		}

		public void cancel(String msg, int flat) {
		}
	}
}
