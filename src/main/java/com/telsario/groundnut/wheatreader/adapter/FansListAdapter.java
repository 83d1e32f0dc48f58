/*
 * Feeds a list of FriendInfo users with an avatar, name, introduction and a follow button, and
 * sends follow or unfollow requests from that button. The button's label drives each tap: "加关注"
 * follows at once, while "已关注" first asks in a confirm dialog. Either way the label changes before
 * AttentionByCode posts to the follow or cancel endpoint. A reply with status 1 stores the new
 * state and passes it to a linked attentions adapter; any other outcome redraws rows from stored
 * state.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.FansActivity;
import com.telsario.groundnut.wheatreader.activity.LoginActivity;
import com.telsario.groundnut.wheatreader.bean.AuthorInfo;
import com.telsario.groundnut.wheatreader.bean.FriendInfo;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.AttentionOrCancelRequest;
import com.telsario.groundnut.wheatreader.utils.ImageTools;
import com.telsario.groundnut.wheatreader.utils.UserUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FansListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Holds one confirm dialog at a time; each tap on "已关注" replaces it with a new one, and the
	 * dialog buttons act only while it is showing.
	 */
	private Dialog dialog;
	/**
	 * Optional peer adapter that is told about state changes after a successful request; it is set
	 * through setAttentionAdapter.
	 */
	private AttentionsListAdapter attentionsAdapter;

	private List<FriendInfo> fans = new ArrayList<FriendInfo>();
	private UserInfo userInfo;
	private AuthorInfo authorInfo;

	public FansListAdapter(Context ctx, AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		this.inflater = LayoutInflater.from(this.ctx);
	}
	/**
	 * Broadcasts the FansActivity.FANS_ATTENTIONS action with no extras so that receivers can
	 * reload fan data.
	 */
	private void sendInitFansDataRecevicer() {
		Intent mIntent = new Intent(
				FansActivity.FANS_ATTENTIONS);
		ctx.sendBroadcast(mIntent);
	}
	public FansListAdapter(Context ctx, UserInfo userInfo) {
		this.ctx = ctx;
		this.userInfo = userInfo;
		this.inflater = LayoutInflater.from(this.ctx);
	}

	/**
	 * 关注功能实现 code=1 表示关注 其他值表示取消关注 friendInfo 要操作的目标友
	 */
	public void AttentionByCode(final int code, final FriendInfo friendInfo) {
		AttentionOrCancelRequest request = new AttentionOrCancelRequest();
		RequestParams params = new RequestParams();
		// Sends the logged-in user's username, which requires ChatReaderApplication.userInfo to be
		// set.
		params.add(
				"UN",
				!"".equals(ChatReaderApplication.userInfo.username) ? ChatReaderApplication.userInfo.username
						: "");
		params.add("FollowerId", friendInfo.getUserid()!=null?friendInfo.getUserid():"");
		String url = "http://api.reader.example/User/Follower/Add.aspx";
		// Any code other than 1 switches to the cancel endpoint; the dialog path passes 2.
		if (code != 1) {
			 url = "http://api.reader.example/User/Follower/Cancel.aspx";
		}
		request.post(url, params, new AttentionOrCancelRequest.AttentionOrCancelListener() {
			@Override
			public void success(int StatusCode, String msg) {
				ToolUtil.Toast(ctx, msg);
				// Status 1 stores the new state, "single" after a follow and "none" after a
				// cancel; the button already shows it, so this adapter does not redraw.
				if (StatusCode == 1) {
					if (code == 1) {
						friendInfo
								.setState("single");
					} else {
						friendInfo
								.setState("none");
					}
					if(attentionsAdapter != null)
					attentionsAdapter.updateItem(friendInfo);

				} else {
					// Any other status redraws the rows from the unchanged stored state, undoing
					// the label set before the request.
					notifyDataSetChanged();
				}
				//分别发自身的粉丝和正在查看用户的粉丝
				sendInitFansDataRecevicer();
				MineFragment.sendMineInfoChangeReciver(ctx);

			}

			@Override
			public void fail(int StatusCode, String msg) {
				ToolUtil.Toast(ctx, msg);
				// A failed request also redraws from stored state, so the early label change is
				// rolled back.
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 数据增加
	 */
	public void addData(List<FriendInfo> datas) {
		if (fans == null) {
			fans = new ArrayList<FriendInfo>();
		}
		this.fans.addAll(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fans.size();
	}

	@Override
	public FriendInfo getItem(int position) {
		return fans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.friends_list_item, null);
			viewHolder.iv_headicon = (ImageView) convertView
					.findViewById(R.id.iv_headicon);
			viewHolder.tv_attentions = (TextView) convertView
					.findViewById(R.id.tv_attentions);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final FriendInfo friendInfo = getItem(position);
		if (friendInfo != null) {
			ImageTools.setHeadImage(viewHolder.iv_headicon, friendInfo.getIcon());
			// An empty nickname falls back to the username.
			viewHolder.tv_name.setText(""
					.equals(friendInfo.getNickname()) ? friendInfo.getUsername()
					: friendInfo.getNickname());
			viewHolder.tv_content.setText(friendInfo.getIntroduce());
			// The user's own row hides the button but keeps its space, because INVISIBLE still
			// takes part in layout.
			if (UserUtil.isSelf(friendInfo)) {// 去掉自己的关注功能，避免错误操作
				viewHolder.tv_attentions.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tv_attentions.setVisibility(View.VISIBLE);
				// An empty or "none" state shows the red "加关注" style; "both" or "single" shows the
				// grey "已关注" style.
				if ("".equals(friendInfo.getState())
						|| "none".equals(friendInfo.getState())) {
					viewHolder.tv_attentions
							.setBackgroundResource(R.drawable.attentions_kuang);
					viewHolder.tv_attentions.setTextColor(ctx.getResources()
							.getColor(R.color.red));
					viewHolder.tv_attentions.setText("加关注");
				} else if ("both"
						.equals(friendInfo.getState())
						|| "single"
								.equals(friendInfo.getState())) {
					viewHolder.tv_attentions
							.setBackgroundResource(R.drawable.attentions_not_kuang);
					viewHolder.tv_attentions.setTextColor(ctx.getResources()
							.getColor(R.color.gray_white));
					viewHolder.tv_attentions.setText("已关注");
				}
			}
		}
		// Final copy of the holder so the listeners can reach this row's button; the listener is
		// set on every bind, so it captures the current friendInfo.
		final ViewHolder holder = viewHolder;
		holder.tv_attentions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the user is not logged in, this opens the login screen with request code 1,
				// which needs ctx to be an Activity because of the cast.
				if (!ChatReaderApplication.isLogin) {
					ToolUtil.Toast(ctx, "请先登录");
					LoginActivity.LauncherActivity((Activity) ctx,
							1);
				} else {
					// Branches on the label, not the stored state, so the label set just before a
					// request decides what the next tap does.
					if (holder.tv_attentions.getText().equals("已关注")) {// 如果当前按钮上显示时已关注，点击此按钮弹出框提示是否取消关注
						View view = inflater.inflate(
								R.layout.exit_dialog_layout, null);
						Button btn_confirm = (Button) view
								.findViewById(R.id.btOK);
						btn_confirm.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (null != dialog && dialog.isShowing()) {
									// Runs only while the dialog is showing. The label changes
									// before the request is sent and is redrawn from the stored
									// state if the request does not succeed.
									holder.tv_attentions.setText("加关注");
									holder.tv_attentions
											.setBackgroundResource(R.drawable.attentions_kuang);
									holder.tv_attentions
											.setTextColor(ctx
													.getResources()
													.getColor(R.color.red));
									AttentionByCode(2, friendInfo);
									dialog.dismiss();
								}

							}
						});
						Button btn_cancel = (Button) view
								.findViewById(R.id.btCancel);
						btn_cancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (null != dialog && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
						TextView tv = (TextView) view
								.findViewById(R.id.tvHintMessage);
						tv.setText("您确认取消关注？");
						dialog = new Dialog(ctx, R.style.MyDialog);
						dialog.setContentView(view);
						dialog.show();
					} else if (holder.tv_attentions.getText().equals("加关注")) {// 关注动作执行时不需要弹框，直接执行
						holder.tv_attentions.setText("已关注");
						holder.tv_attentions
								.setBackgroundResource(R.drawable.attentions_not_kuang);
						holder.tv_attentions.setTextColor(ctx.getResources()
								.getColor(R.color.gray_white));
						AttentionByCode(1, friendInfo);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_headicon;
		TextView tv_attentions;
		TextView tv_name;
		TextView tv_content;
	}

	/**
	 * 数据更新
	 * 
	 */
	public void update(List<FriendInfo> datas) {
		if (datas != null) {
			// Skipping clear when datas is the current list keeps the incoming rows from being
			// emptied before they are adopted.
			if (fans != datas) {
				fans.clear();
			}
			fans = datas;
			FansListAdapter.this.notifyDataSetChanged();
		}
	}

	public void updateItem(FriendInfo friendInfo) {

		// Finds the first row equal to friendInfo, copies its state over, redraws and stops; with
		// no match nothing changes.
		for (int i = 0; i < fans.size(); i++) {
			FriendInfo friend = fans.get(i);
			if (friend.equals(friendInfo)) {
				friend.setState(friendInfo.getState());
				FansListAdapter.this.notifyDataSetChanged();
				return;
			}
		}
	}
	public void setAttentionAdapter(AttentionsListAdapter attentionsAdapter)
	{
		this.attentionsAdapter = attentionsAdapter;
	}
}
