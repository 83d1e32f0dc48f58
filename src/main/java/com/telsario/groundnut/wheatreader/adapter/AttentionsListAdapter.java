/*
 * Lists followed users, each row with a follow or unfollow button that posts through
 * AttentionOrCancelRequest. The button text changes at once on tap, before the server answers. A
 * state of "" or "none" draws "加关注"; "both" or "single" draws "已关注". Unfollowing needs
 * confirmation in a dialog, while following does not. After a reply, AttentionByCode stores the
 * new state, passes it to a linked FansListAdapter if one was set, and broadcasts so the fans
 * screen and the mine page reload their data.
 */
package com.telsario.groundnut.wheatreader.adapter;

import android.app.Activity;
import android.app.Dialog;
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

public class AttentionsListAdapter extends BaseAdapter {
	private Activity ctx;
	private List<FriendInfo> attentions = new ArrayList<FriendInfo>();
	private LayoutInflater inflater;
	private AuthorInfo authorInfo;
	private UserInfo userInfo;
	/**
	 * The optional fans-screen adapter, set through setFansAdapter. It is told about a row's new
	 * state after a successful follow or unfollow; it stays null if never set.
	 */
	FansListAdapter adapter;
	/**
	 * Holds the most recent confirmation dialog. Its buttons check isShowing on this field, and
	 * each tap on "已关注" replaces it.
	 */
	private Dialog dialog;

	public AttentionsListAdapter(Activity ctx, AuthorInfo authorInfo) {
		this.ctx = ctx;
		this.authorInfo = authorInfo;
		this.inflater = LayoutInflater.from(ctx);
	}

	public AttentionsListAdapter(Activity ctx, UserInfo userInfo) {
		this.ctx = ctx;
		this.userInfo = userInfo;
		this.inflater = LayoutInflater.from(ctx);
	}

	/**
	 * @param code
	 *            1为加关注,其他为取消关注
	 */
	public void AttentionByCode(final int code, final FriendInfo info) {

		// Sends the logged-in user's name as UN and the row's user id as FollowerId, with "" when
		// that id is null. Code 1 posts to the add endpoint; any other code posts to the cancel
		// endpoint. The only callers run after the isLogin check, so
		// ChatReaderApplication.userInfo is expected to be set.
		AttentionOrCancelRequest attentionOrCancelRequest = new AttentionOrCancelRequest();
		RequestParams params = new RequestParams();
		params.add("UN", !("").equals(ChatReaderApplication.userInfo.username) ? ChatReaderApplication.userInfo.username : "");
		params.add("FollowerId", info.getUserid()!=null?info.getUserid():"");
		String url_adr;
		if (code == 1) {// 请求关注接口
			url_adr = "http://api.reader.example/User/Follower/Add.aspx";
		} else {// 请求取消关注接口
			url_adr = "http://api.reader.example/User/Follower/Cancel.aspx";
		}
		attentionOrCancelRequest.post(url_adr, params,
				new AttentionOrCancelRequest.AttentionOrCancelListener() {

					@Override
					public void success(int returnCode, String msg) {
						ToolUtil.Toast(ctx, msg);
						// A returnCode of 1 stores "single" after a follow or "none" after a
						// cancel, so later redraws keep the new label. Any other code leaves the
						// state unchanged, and the redraw puts back the label from before the tap.
						if (returnCode == 1) {
							if (code == 1) {
								info.setState("single");
							} else {
								info.setState("none");
							}
							if (adapter != null) {
								adapter.updateItem(info);
							}
						} else {
							AttentionsListAdapter.this.notifyDataSetChanged();
						}
						// Both broadcasts go out whatever the returnCode, so the other screens
						// reload either way.
						sendInitFansDataRecevicer();
						MineFragment.sendMineInfoChangeReciver(ctx);// 通知个人页刷新粉丝数和关注数
					}

					@Override
					public void fail(int returnCode, String msg) {
						ToolUtil.Toast(ctx, msg);
						// On failure the state was never changed, so the redraw undoes the label
						// change made at tap time.
						AttentionsListAdapter.this.notifyDataSetChanged();
					}
				});

	}

	public void addData(List<FriendInfo> info) {
		if (this.attentions == null) {
			this.attentions = new ArrayList<FriendInfo>();
		}
		// Appends after existing rows. A null argument makes addAll throw.
		this.attentions.addAll(info);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return attentions.size();
	}

	@Override
	public FriendInfo getItem(int position) {
		return attentions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder1;

		if (convertView == null) {
			holder1 = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.friends_list_item, null);
			holder1.iv_headicon = (ImageView) convertView
					.findViewById(R.id.iv_headicon);
			holder1.tv_attentions = (TextView) convertView
					.findViewById(R.id.tv_attentions);
			holder1.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder1.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder) convertView.getTag();
		}

		final FriendInfo info = getItem(position);
		if (info != null) {
			ImageTools.setHeadImage(holder1.iv_headicon, info.getIcon());
			// Falls back to the username only when the nickname is exactly "".
			holder1.tv_name.setText(("").equals(info.getNickname()) ? info
					.getUsername() : info.getNickname());
			holder1.tv_content.setText(info.getIntroduce());
			if(UserUtil.isSelf(info)){//用户不能关注自己
				// INVISIBLE rather than GONE, so the row keeps its layout and the user cannot
				// follow themselves.
				holder1.tv_attentions.setVisibility(View.INVISIBLE);
			}else{
				holder1.tv_attentions.setVisibility(View.VISIBLE);
				if(("").equals(info.getState())||"none".equals(info.getState())){
					holder1.tv_attentions.setBackgroundResource(R.drawable.attentions_kuang);
					holder1.tv_attentions.setTextColor(ctx.getResources().getColor(R.color.red));
					holder1.tv_attentions.setText("加关注");
				}else if("both".equals(info.getState()) || "single".equals(info.getState())){
					holder1.tv_attentions.setBackgroundResource(R.drawable.attentions_not_kuang);
					holder1.tv_attentions.setTextColor(ctx.getResources().getColor(R.color.gray_white));
					holder1.tv_attentions.setText("已关注");
				}
			}
		}

		final ViewHolder holder = holder1;
		// Re-attached on every getView, so a recycled button always acts on this position's info.
		holder.tv_attentions.setOnClickListener(new View.OnClickListener() {
			View contentView;

			@Override
			public void onClick(View v) {
				if(!ChatReaderApplication.isLogin){
					ToolUtil.Toast(ctx, "请先登录");
					LoginActivity.LauncherActivity(ctx, 1);
				}else if (holder.tv_attentions.getText().equals("已关注")) {
					contentView = inflater.inflate(R.layout.exit_dialog_layout,
							null);
					Button btnOk = (Button) contentView
							.findViewById(R.id.btOK);
					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The first confirm tap dismisses the dialog, so a quick second tap
							// finds it not showing and sends no second request.
							if (dialog != null && dialog.isShowing()) {//连续双击后只提交一次请求
								holder.tv_attentions.setText("加关注");
								holder.tv_attentions
										.setBackgroundResource(R.drawable.attentions_kuang);
								holder.tv_attentions.setTextColor(ctx
										.getResources().getColor(R.color.red));
								/**
								 * 点击“已关注”请求取消关注接口
								 */
								AttentionByCode(2, info);
								dialog.dismiss();
							}
						}
					});
					Button btnCancel = (Button) contentView
							.findViewById(R.id.btCancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
					TextView message = (TextView) contentView
							.findViewById(R.id.tvHintMessage);
					message.setText("您确认取消关注？");

					// A new dialog is built on each tap and stored in the shared field that the
					// buttons above check.
					dialog = new Dialog(ctx, R.style.MyDialog);
					dialog.setContentView(contentView);
					dialog.show();
				} else if (holder.tv_attentions.getText().equals("加关注")) {
					// Following needs no confirmation. The label changes first, and
					// AttentionByCode's reply may later revert it.
					holder.tv_attentions.setText("已关注");
					holder.tv_attentions
							.setBackgroundResource(R.drawable.attentions_not_kuang);
					holder.tv_attentions.setTextColor(ctx.getResources()
							.getColor(R.color.gray_white));
					/**
					 * 点击“加关注”请求关注接口
					 */
					AttentionByCode(1, info);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_headicon;
		TextView tv_attentions;// 关注的
		TextView tv_name;// 名字
		TextView tv_content;// 介绍信息

	}

	/**
	 * 设置粉丝界面的适配器，用来刷新粉丝界面的列表
	 * 
	 * @param fansListAdapter
	 */
	public void setFansAdapter(FansListAdapter fansListAdapter) {
		this.adapter = fansListAdapter;
	}

	private void sendInitFansDataRecevicer() {
		// Carries no extras; receivers of FansActivity.FANS_ATTENTIONS only learn that the
		// attention data changed.
		Intent intent = new Intent(FansActivity.FANS_ATTENTIONS);
		ctx.sendBroadcast(intent);
	}

	/**
	 * A null list is ignored. Otherwise the old list is cleared and the caller's list object
	 * becomes the backing list.
	 */
	public void update(List<FriendInfo> friendInfos) {
		if (friendInfos != null) {
			this.attentions.clear();
			this.attentions = friendInfos;
			notifyDataSetChanged();
		}
	}

	public void updateItem(FriendInfo info) {
		// Matches rows with FriendInfo.equals and copies the state only into the first match, then
		// redraws. With no match nothing is redrawn.
		for (int i = 0; i < this.attentions.size(); i++) {
			FriendInfo friendInfo = this.attentions.get(i);
			if (friendInfo.equals(info)) {
				friendInfo.setState(info.getState());
				notifyDataSetChanged();
				break;
			}
		}
	}
}
