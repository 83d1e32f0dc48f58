/*
 * Shows the profile of the user whose id arrives in the launch intent. It covers their header,
 * follow state, original books, recent comments and bookshelf. onCreate binds the views and
 * disables the interactive controls, then asks the server for the author info. That request's
 * success callback fills the header, re-enables the controls, then starts the product (only for
 * the "author" user type), comment, honor and bookshelf loads, each with its own request and
 * adapter. The follow button goes through login(), addOrCancelAttention and AttentionByCode. A
 * successful change reloads the whole screen through initData and broadcasts the new follow
 * status.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.adapter.DongTaiAdapter;
import com.telsario.groundnut.wheatreader.adapter.MyGridViewAdapter;
import com.telsario.groundnut.wheatreader.adapter.ProductGridAdapter;
import com.telsario.groundnut.wheatreader.adapter.WriterHonorAdapter;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.BookInfo;
import com.telsario.groundnut.wheatreader.bean.Comment;
import com.telsario.groundnut.wheatreader.bean.WriterHonorBean;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.AttentionOrCancelRequest;
import com.telsario.groundnut.wheatreader.http.request.AuthorInfoRequest;
import com.telsario.groundnut.wheatreader.http.request.BookMarkListRequest;
import com.telsario.groundnut.wheatreader.http.request.CommentListRequest;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.NovelListRequest;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;
import com.telsario.pzlibrary.widget.MyListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 作者个人详细信息界面
 */
public class WriterDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView ic_writer_back;// 返回键
	private ImageView PersonalHead;// 头像
	private TextView PersonalLoginName;// 用户名
	private TextView tvIntroduce;// 个人介绍
	private RelativeLayout rl_product;// 作品
	private RelativeLayout rl_dongtai;// 动态
	private RelativeLayout rl_collect;// 收藏
	private MyGridView productgrid;// 作品单元格
	private MyListView dongtaiList;// 动态列表
	private ImageView ivTopBg;// 顶部背景
	private MyGridView collectgrid;// 收藏单元格
	private TextView tv_productcount;// 原创作品书数
	private TextView tv_dongtaicount;// 动态条数
	private TextView tv_collectcount;// 别人的书架书数
	private TextView ic_writer_more;// 更多
	private LinearLayout ll_fans;// 粉丝
	private LinearLayout ll_attentions;// 关注
	private Button bt_attention;// 加关注和删除关注

	/**
	 * Read from the "authorId" intent extra in onCreate and used as the id for every request. It
	 * is also compared with the logged-in user's id and copied into authorInfo.id.
	 */
	private String authorId;// 作者ID

	/**
	 * Full list from the product request; the grid shows at most its first six entries.
	 */
	public List<BookInfo> bookList;

	private ProductGridAdapter gridViewAdapter;// 原创作品显示界面单元格适配器
	private DongTaiAdapter dongTaiAdapter;// 动态显示界面适配器
	private MyGridViewAdapter myGridViewAdapter;// 书架显示界面单元格适配器

	/**
	 * Full comment list from the last response; only the first two are shown on this screen.
	 */
	private List<Comment> comments;
	private List<BookInfo> collectInfos = new ArrayList<BookInfo>();

	/**
	 * Null until the author request succeeds. Click handlers either check it or are reachable only
	 * after initAuthor has run with a non-null value.
	 */
	private AuthorInfo authorInfo;

	/**
	 * Confirmation dialog for cancelling a follow. A new one is made each time, and it is kept in
	 * this field so the button listeners can test and dismiss it.
	 */
	private Dialog dialog;

	/**
	 * 启动activity
	 *
	 * @param context
	 * @param authorId
	 *            作者ID
	 */
	public static void LauncherActivity(Context context, String authorId) {
		// The extra key must match the one read in onCreate, or authorId is null there.
		Intent intent = new Intent(context, WriterDetailActivity.class);
		intent.putExtra("authorId", authorId);
		context.startActivity(intent);
	}

	/**
	 * 获取作者(authorId)的信息
	 *
	 * @param authorId
	 *            作者ID
	 */
	private void getAuthorInfo(String authorId) {
		AuthorInfoRequest request = new AuthorInfoRequest();
		// Only the three-argument onSuccess is used by this request; the totalCount variant is
		// left empty.
		request.getAuthorInfo(authorId,
				new DataLoadedListener() {

					@Override
					public void onSuccess(String code, String message,
							Object data) {
						authorInfo = (AuthorInfo) data;
						initAuthor(authorInfo);
						if (authorInfo != null) {
							// Only the user type "author" shows and loads the product section. Any
							// other value, including null, hides that section and its divider and
							// badge.
							if ("author".equals(authorInfo.usertype)) {// 作者初始化原创作品
								initProductData();
								rl_product.setVisibility(View.VISIBLE);
								findViewById(R.id.line1).setVisibility(View.VISIBLE);
								findViewById(R.id.iv_author).setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.line1).setVisibility(View.GONE);
								rl_product.setVisibility(View.GONE);
								findViewById(R.id.iv_author).setVisibility(View.GONE);
							}
							// These three loads run for every non-null author after the product
							// check, each as an independent request whose callbacks may finish in
							// any order.
							initDongtaiData();// 初始化动态
							initHonorData();// 初始化荣誉
							initCollectData();// 初始化收藏
						}
					}

					@Override
					public void onSuccess(String code, String message,
							int totalCount, Object data) {

					}

					@Override
					public void onFailure(String code, String message) {
						// On failure the controls stay disabled, because only initAuthor calls
						// setEnable(true).
						ToolUtil.Toast(WriterDetailActivity.this, message);
					}
				});
	}

	/**
	 * 初始化作者头像、作者身份（用户名等）、个人介绍等
	 *
	 * @param authorInfo
	 */
	private void initAuthor(AuthorInfo authorInfo) {
		if (authorInfo != null) {
			// Overwrites the server id with the id this screen was opened with, so the later
			// follow request's FollowerId matches authorId.
			authorInfo.id = authorId;
			ImageTools.setHeadImage(PersonalHead, authorInfo.icon);
			// Reads the layout's current background bitmap, which must be a BitmapDrawable for
			// this cast. It blurs it with a value of half its height (a 400 px tall bitmap gives
			// 200) and sets the result back as the background.
			Bitmap bitmap = ((BitmapDrawable) ivTopBg.getBackground()).getBitmap();
			Bitmap blurBitmap = ImageTools.blur(bitmap, bitmap.getHeight() / 2);
			ivTopBg.setBackgroundDrawable(BitmapUtil.getDrawable(blurBitmap));
			// The nickname is preferred, and the username is the fallback when the nickname is
			// empty.
			PersonalLoginName
					.setText(StringUtil.isEmpty(authorInfo.nickname) ? authorInfo.username
							: authorInfo.nickname);
			tvIntroduce.setText(authorInfo.introduce);
			((TextView) findViewById(R.id.tv_fanscount)).setText(authorInfo.fans_count + "");
			((TextView) findViewById(R.id.tv_attention)).setText(authorInfo.follower_count);
			// "none" gives the red "follow him" button, and "single" or "both" give the gray
			// "followed" one. Any other value leaves the button as the layout defines it.
			// addOrCancelAttention branches on the same three values.
			if ("none".equals(authorInfo.follower_status)) {
				bt_attention.setText("关注他");
				bt_attention.setBackgroundResource(R.drawable.red_round_bg_normal);
			} else if ("single".equals(authorInfo.follower_status)
					|| "both".equals(authorInfo.follower_status)) {
				bt_attention.setText("已关注");
				bt_attention.setBackgroundResource(R.drawable.gray_round_bg_normal);
			}
			setEnable(true);
		}
	}

	private void initCollectData() {
		BookMarkListRequest bookMarkListRequest = new BookMarkListRequest();
		RequestParams requestParams = new RequestParams();
		// The UN parameter is added only when authorInfo is known, and a null or empty username is
		// sent as an empty string.
		if (authorInfo != null)
			requestParams.add("UN", authorInfo.username == null || "".equals(authorInfo.username) ? "" : authorInfo.username);
		bookMarkListRequest.getBookMarkList(requestParams, new BookMarkListRequest.BookMarkListener() {
			@Override
			public void fail(String errorCode, String message) {

			}

			@Override
			public void success(String errorCode, int PageIndex, int totalCount,
								List<BookInfo> bookInfoList) {
				// A null list sets the count label to 0. A failed request changes nothing, so the
				// label keeps its layout text.
				if (bookInfoList == null) {
					String countStr = String.format(getResources().getString(R.string.collect_count), 0, 1);
					tv_collectcount.setText(countStr);
				} else {
					collectInfos = bookInfoList;
					// The grid is capped at six items, while the label uses the server's
					// totalCount. For example, 10 returned books with totalCount 25 show six cells
					// and a count of 25.
					if (collectInfos.size() > 6) {
						myGridViewAdapter.update(collectInfos.subList(0, 6));
					} else {
						myGridViewAdapter.update(collectInfos);
					}
					String countStr = String.format(getResources().getString(R.string.collect_count), totalCount, 1);
					tv_collectcount.setText(countStr);
				}
			}
		});
	}

	/**
	 * 获取作者信息（个人信息、用户名等）
	 *
	 * @param authorId
	 *            作者ID
	 */
	private void initData(String authorId) {
		// Also called after a follow change succeeds, which re-runs the whole load chain,
		// including new adapters for comments and products.
		getAuthorInfo(authorId);
	}

	/**
	 * 动态（评论）数据
	 */
	private void initDongtaiData() {
		// A fresh adapter is created on every load, so a reload replaces the previous rows instead
		// of appending to them.
		dongTaiAdapter = new DongTaiAdapter(WriterDetailActivity.this, authorInfo);// 动态适配器
		dongtaiList.setAdapter(dongTaiAdapter);
		// 请求服务器获取指定作者的所有评论内容
		CommentListRequest commentListRequest = new CommentListRequest();
		commentListRequest.getAllCommentData(1, authorId, 100,
				new DataLoadedListener() {

					@Override
					public void onSuccess(String code, String message,
							Object data) {

					}

					@Override
					public void onSuccess(String code, String message,
							int totalCount, Object data) {
						if (data == null)
							return;
						comments = (List<Comment>) data;
						// The label counts the comments in this response, not the totalCount the
						// callback also receives.
						tv_dongtaicount.setText(comments.size() + "条");

						// At most two comments are shown. For example, 5 comments give the label
						// "5条" and two rows.
						if (comments.size() > 2)
							dongTaiAdapter.update(comments.subList(0, 2));
						else
							dongTaiAdapter.update(comments);
					}

					@Override
					public void onFailure(String code, String message) {

					}
				});
	}

	/**
	 * 荣誉数据
	 */
	private void initHonorData() {
		// The three entries are built from literal levels and counts in this method, not from
		// server data.
		WriterHonorAdapter honorAdapter = new WriterHonorAdapter(this);
		List<WriterHonorBean> honors = new ArrayList<>();
		WriterHonorBean b1 = new WriterHonorBean();
		b1.setLevel(77);
		b1.setCount("3");
		WriterHonorBean b2 = new WriterHonorBean();
		b2.setLevel(66);
		b2.setCount("4");
		WriterHonorBean b3 = new WriterHonorBean();
		b3.setLevel(55);
		b3.setCount("5");
		honors.add(b1);
		honors.add(b2);
		honors.add(b3);
		honorAdapter.update(honors);
	}

	/**
	 * （View）消息监听
	 */
	private void initListeners() {
		// View clicks are routed to onClick. Item clicks go to onItemClick, which acts only on the
		// two grids.
		PersonalHead.setOnClickListener(this);
		ic_writer_more.setOnClickListener(this);
		rl_product.setOnClickListener(this);
		rl_dongtai.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		ic_writer_back.setOnClickListener(this);
		bt_attention.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_attentions.setOnClickListener(this);

		productgrid.setOnItemClickListener(this);
		collectgrid.setOnItemClickListener(this);
		dongtaiList.setOnItemClickListener(this);
	}

	/**
	 * 原创数据（通过按指定作者ID获取所有已上传的书籍）
	 */
	private void initProductData() {
		// The adapter is created before the request but is attached to the grid only when the
		// response is accepted.
		gridViewAdapter = new ProductGridAdapter(this);// 原创作品显示界面单元格适配器
		// 请求服务器获取指定作者的所有书籍（根据作者Id）
		NovelListRequest novelListRequest = new NovelListRequest();
		// 设置请求参数
		RequestParams requestParams = new RequestParams();
		requestParams.put("AuthorId", authorId);
		requestParams.put("PageSize", 100);
		requestParams.put("PageIndex", 1);
		novelListRequest.getNovels(requestParams, new DataLoadedListener() {

					@Override
					public void onSuccess(String code, String message,
							Object data) {

					}

					@Override
					public void onSuccess(String code, String message,
							int totalCount, Object data) {
						// A response is used only when its code is "1" and it carries data;
						// otherwise nothing on screen changes.
						if ("1".equals(code) && (data != null)) {
							bookList = (List<BookInfo>) data;
							productgrid.setAdapter(gridViewAdapter);
							// Shows the first six books when there are six or more, otherwise the
							// whole list.
							if (bookList.size() >= 6)
								gridViewAdapter.update(bookList.subList(0, 6));
							else
								gridViewAdapter.update(bookList);
							// The count is the size of the returned page of up to 100 books, not
							// the server's totalCount.
							String countStr = String.format(getResources().getString(R.string.collect_count), bookList.size(), 1);
							tv_productcount.setText(countStr);
						}
					}

					@Override
					public void onFailure(String code, String message) {
						ToolUtil.Toast(WriterDetailActivity.this, message);
					}
				});
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		ic_writer_back = (ImageView) findViewById(R.id.ic_writer_back);// 返回
		PersonalHead = (ImageView) findViewById(R.id.PersonalHead);// 头像
		PersonalLoginName = (TextView) findViewById(R.id.PersonalLoginName);// 用户名
		tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);// 个人介绍
		rl_product = (RelativeLayout) findViewById(R.id.rl_product);// 作品相关
		rl_dongtai = (RelativeLayout) findViewById(R.id.rl_dongtai);// 动态相关
		rl_collect = (RelativeLayout) findViewById(R.id.rl_collect);// 收藏相关
		productgrid = (MyGridView) findViewById(R.id.productgrid);// 作品单元格
		dongtaiList = (MyListView) findViewById(R.id.dongtaiList);// 动态列表
		ivTopBg = (ImageView) findViewById(R.id.ivTopBg);// 顶部背景
		collectgrid = (MyGridView) findViewById(R.id.collectgrid);// 收藏单元格
		// 作品数量、动态条数以及别人书架中的书数
		tv_productcount = (TextView) findViewById(R.id.tv_productcount);
		tv_dongtaicount = (TextView) findViewById(R.id.tv_dongtaicount);
		tv_collectcount = (TextView) findViewById(R.id.tv_collectcount);
		ic_writer_more = (TextView) findViewById(R.id.ic_writer_more);// 更多
		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);// 粉丝
		ll_attentions = (LinearLayout) findViewById(R.id.ll_attentions);// 关注
		bt_attention = (Button) findViewById(R.id.bt_attention);// 加关注和删除关注
		// Hides the follow button when the profile is the logged-in user's own, comparing the ids
		// as strings.
		if (authorId.equals(ChatReaderApplication.userInfo.id + ""))
			bt_attention.setVisibility(View.GONE);
		else
			bt_attention.setVisibility(View.VISIBLE);
		// The controls stay disabled until initAuthor runs, so the sections, fans, follow and head
		// clicks cannot fire before the author data exists.
		setEnable(false);
	}

	/* 判断是否登录 */
	private boolean login() {
		// When not logged in, it shows a toast, opens the login screen with argument 1 and returns
		// false, so the follow action is skipped.
		if (!ChatReaderApplication.isLogin) {
			ToolUtil.Toast(this,"请先登录");
			LoginActivity.LauncherActivity(this, 1);
			return false;
		}
		return true;
	}

	// 设置头像、rl_product、rl_dongtai、rl_collect、ic_writer_more、ll_attentions、ll_fans等
	// 是否可用
	private void setEnable(boolean enable) {
		rl_product.setEnabled(enable);
		rl_dongtai.setEnabled(enable);
		rl_collect.setEnabled(enable);
		ic_writer_more.setEnabled(enable);
		ll_attentions.setEnabled(enable);
		ll_fans.setEnabled(enable);
		bt_attention.setEnabled(enable);
		PersonalHead.setEnabled(enable);
	}

	/**
	 * code 为 1 时加关注，否则取消关注
	 */
	public void AttentionByCode(final int code) {
		// Code 1 posts to the add-follow endpoint and any other code to the cancel endpoint. Both
		// use the logged-in username and authorInfo.id, so authorInfo must be non-null here.
		AttentionOrCancelRequest attentionOrCancelRequest = new AttentionOrCancelRequest();
		RequestParams requestParams = new RequestParams();
		requestParams.add("UN", ChatReaderApplication.userInfo.username != null
				&& !"".equals(ChatReaderApplication.userInfo.username) ? ChatReaderApplication.userInfo.username : "");
		requestParams.add("FollowerId", authorInfo.id != null && !"".equals(authorInfo.id) ? authorInfo.id : "");
		attentionOrCancelRequest.post(code == 1 ? "https://api.reader-service.example/User/Follower/Add.aspx"
				: "https://api.reader-service.example/User/Follower/Cancel.aspx", requestParams, new AttentionOrCancelRequest.AttentionOrCancelListener() {
			@Override
			public void fail(int errorCode, String message) {
				ToolUtil.Toast(WriterDetailActivity.this, message);
			}

			@Override
			public void success(int errorCode, String error) {
				// The button and follower_status are updated locally right away. initData then
				// reloads the screen so initAuthor re-applies the server's status, and the
				// broadcasts pass the new status to other screens.
				if (code == 1) {
					bt_attention.setText("已关注");
					bt_attention.setBackgroundResource(R.drawable.gray_round_bg_normal);
					authorInfo.follower_status = "single";
				} else {
					bt_attention.setText("关注他");
					authorInfo.follower_status = "none";
					bt_attention.setBackgroundResource(R.drawable.red_round_bg_normal);
				}
				initData(authorId);
				MineFragment.sendMineInfoChangeReciver(WriterDetailActivity.this);
				BroadcastComm.sendAttentionBroadCast(WriterDetailActivity.this, authorId, authorInfo.follower_status);
			}
		});

	}

	/**
	 * 加关注或取消关注
	 */
	public void addOrCancelAttention() {
		if (authorInfo != null) {
			// "none" follows at once, while "single" or "both" first ask for confirmation. Any
			// other status does nothing.
			if ("none".equals(authorInfo.follower_status)) {// 加关注
				AttentionByCode(1);
			} else if ("single".equals(authorInfo.follower_status)
					|| "both".equals(authorInfo.follower_status)) {// 删除关注
				View view = getLayoutInflater()
						.inflate(R.layout.exit_dialog_layout, null);
				((Button) view.findViewById(R.id.btOK))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// OK sends the cancel request (code 2) and closes the dialog, but
								// only while it is showing, so a second tap cannot send the
								// request again.
								if (null != dialog && dialog.isShowing()) {
									AttentionByCode(2);
									dialog.dismiss();
								}
							}
						});
				((Button) view.findViewById(R.id.btCancel))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (null != dialog && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
				((TextView) view.findViewById(R.id.tvHintMessage))
						.setText("您确认取消关注？");
				// Uses the MyDialog style with the inflated confirmation layout; the message is
				// set before the dialog is shown.
				dialog = new Dialog(this, R.style.MyDialog);
				dialog.setContentView(view);
				dialog.show();
			}
		} else {
			// Shown only if authorInfo was never loaded.
			ToolUtil.Toast(this, "authorInfo为空");
		}
	}

	// 单击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.PersonalHead:
				// 启动activity，用于显示界面（看头像）
				LookIconActivity.LauncherActivity(this,
						authorInfo != null ? authorInfo.icon : "");
				break;
			case R.id.ll_fans:
				WriterFansActivity.LauncherActivity(this, 1, authorInfo);
				break;
			case R.id.ll_attentions:
				WriterFansActivity.LauncherActivity(this, 2, authorInfo);
				break;
			case R.id.ic_writer_back:
				finish();
				break;
			case R.id.bt_attention:
				// Following or unfollowing requires a logged-in user.
				if (login()) {
					addOrCancelAttention();
				}
				break;
			case R.id.ic_writer_more: {
				// Passes 0 and the author's username, or an empty string when authorInfo is null.
				PersonalActivity.LauncherActivity(this, 0, authorInfo != null ? authorInfo.username : "");
			}
			break;
			case R.id.rl_product:
				// Passes the name currently displayed in the header together with authorId.
				WriterProductActivity.LauncherActivity(this, PersonalLoginName.getText() + "", authorId);
				break;
			case R.id.rl_dongtai:
				WriterDongtaiActivity.LauncherActivity(this, authorInfo);
				break;
			case R.id.rl_collect:
				WriterBookShellActivity.LauncherActivity(this, authorInfo);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.writerdetail_layout);
		// Must be read before initView, which compares it with the logged-in user's id.
		authorId = getIntent().getStringExtra("authorId");
		initView();
		// Created before initData so the bookshelf callback always has an adapter to update. The
		// "other" mode string is passed through unchanged.
		myGridViewAdapter = new MyGridViewAdapter(WriterDetailActivity.this,
				"other");
		collectgrid.setAdapter(myGridViewAdapter);
		initListeners();
		initData(authorId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on the comment list reach the default branch and do nothing.
		switch (parent.getId()) {
			default:
				break;
			case R.id.productgrid:
				// Only reachable after a successful product load, because the grid gets its
				// adapter only then. It opens the book by the id of the clicked cell's item.
				BookDetailActivity.LauncherActivity(this, gridViewAdapter.getItem(position).getId());
				break;
			case R.id.collectgrid:
				BookDetailActivity.LauncherActivity(this, myGridViewAdapter.getItem(position).getId());
				break;
		}
	}
}
