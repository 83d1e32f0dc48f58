/*
 * Drives an in-reader red packet overlay. setView wires the given views to one click dispatcher,
 * and each click does one of three things: it collapses or expands the packet panel, asks the
 * server to open the oldest queued packet for the current novel, or closes the overlay. Queued
 * packets come from static maps on ChatReaderApplication, keyed first by novel id and then by a
 * time string. A grab reports its outcome on the result panels, and hide() restarts
 * TimedPollingSerice. initCxt and setView must run before any click, since every handler uses the
 * stored context and views.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.activity.RedPacketListActivity;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.groundnut.wheatreader.fragment.MineFragment;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RedPacketOpenRequest;
import com.telsario.groundnut.wheatreader.service.TimedPollingSerice;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("NewApi")
public class GrabRedEnvelopeUtil
{
	/**
	 * Preference key, written true when the packet panel is collapsed to the side icon and false
	 * when it is expanded.
	 */
	public final static String GRAB_RED_PACKET_HIDDEN = "grab_red_packet_hidden";

	private Context cxt;

	/**
	 * While false, clicks on ivGrab and llRedPacket only expand or collapse the panel; while true,
	 * they start a grab.
	 */
	public Boolean isGrab = false;

	private RelativeLayout rlRoot;
	private RelativeLayout rlCover;

	private LinearLayout llRedPacket;
	private ImageView ivGrabRight;

	private LinearLayout llGrabed;
	private TextView	 tvName;
	private TextView	 tvDesc;

	private LinearLayout llNoGrabed;
	private TextView	 tvName1;
	private TextView	 tvDesc1;

	private ImageView	 ivHead;
	/**
	 * Set by grab from the queued entry and read by the llGrabed and llNoGrabed clicks, so those
	 * panels refer to the last packet a grab started.
	 */
	private RedPacketInfo currentInfo	= null;

	/**
	 * Each call returns a new object, so views and context set on one instance are not seen
	 * through another.
	 */
	public static GrabRedEnvelopeUtil getInstance()
	{
		return new GrabRedEnvelopeUtil();
	}

	private void grab()
	{
		String			current_novelid = ChatReaderApplication.current_novelid;
		Map<String, RedPacketInfo>	packets			= ChatReaderApplication.packets.get(current_novelid);
		ArrayList<String>	times			= ChatReaderApplication.times.get(current_novelid);
		if (times == null || times.isEmpty())
			return;
		if (times.size() >= 1)
		{
			// The time at index 0 is the key of the packet to open, and it stays queued until the
			// server answers.
			String time = times.get(0);
			currentInfo = packets.get(time);
			RedPacketOpenRequest mRequest = new RedPacketOpenRequest();
			mRequest.get(new DataLoadedListener()
			{

				@Override
				public void onSuccess(String code, String msg, Object data)
				{
					rlCover.setVisibility(View.VISIBLE);
					// Codes 1 and 10920 both count as grabbed, 10900 and 10910 only toast, and
					// 10930 shows the not-grabbed panel; the cover was already made visible for
					// every code.
					if (code.equals("1") || code.equals("10920"))
					{
						ToolUtil.Toast(cxt, "您抢到红包啦");

						llGrabed.setVisibility(View.VISIBLE);
						llNoGrabed.setVisibility(View.GONE);
						tvName.setText("来自“" + currentInfo.author + "”的红包");
						tvDesc.setText(currentInfo.description);

					}
					else if (code.equals("10900"))
					{
						ToolUtil.Toast(cxt, "您来晚了一步，红包已经被抢完啦！");
					}
					else if (code.equals("10910"))
					{
						ToolUtil.Toast(cxt, "您来晚了一步，红包已经被抢完啦");
					}
					else if (code.equals("10930"))
					{
						ToolUtil.Toast(cxt, "您来晚了一步，红包已经被抢完啦");
						llNoGrabed.setVisibility(View.VISIBLE);
						llGrabed.setVisibility(View.GONE);
						tvName1.setText("来自“" + currentInfo.author + "”的红包");
						tvDesc1.setText(currentInfo.description);
						ImageTools.setHeadImage(ivHead, currentInfo.icon);
					}
					MineFragment.sendMineInfoChangeReciver(cxt);
					// Once the server answers, the entry leaves both collections so the next grab
					// takes the following time; onFailure keeps it, so a retry opens the same
					// packet.
					times.remove(time);
					packets.remove(time);
				}

				@Override
				public void onSuccess(String code, String msg, int pageNum, Object data)
				{

				}

				@Override
				public void onFailure(String code, String msg)
				{
					ToolUtil.Toast(cxt, "网络不给力，抢红包失败啦！");
				}
			}, currentInfo.id);
		}
	}

	/**
	 * Besides hiding the overlay and both result panels, this restarts TimedPollingSerice through
	 * the stored context.
	 */
	private void hide()
	{
		rlCover.setVisibility(View.GONE);
		rlRoot.setVisibility(View.GONE);
		llNoGrabed.setVisibility(View.GONE);
		llGrabed.setVisibility(View.GONE);
		cxt.startService(new Intent(cxt, TimedPollingSerice.class));
	}

	public void initCxt(Context cxt)
	{
		this.cxt = cxt;
	}

	public void setView(	RelativeLayout rlRoot,
							RelativeLayout rlCover,
							LinearLayout llRedPacket,
							ImageView ivGrabRight,
							LinearLayout llGrabed,
							TextView tvName,
							TextView tvDesc,
							LinearLayout llNoGrabed,
							TextView tvName1,
							TextView tvDesc1,
							ImageView ivHead)
	{
		this.rlRoot = rlRoot;
		this.rlCover = rlCover;
		this.llRedPacket = llRedPacket;
		this.ivGrabRight = ivGrabRight;
		this.llGrabed = llGrabed;
		this.llNoGrabed = llNoGrabed;

		this.tvDesc = tvDesc;
		this.tvDesc1 = tvDesc1;

		this.tvName = tvName;
		this.tvName1 = tvName1;

		this.ivHead = ivHead;

		// Each non-null view gets its own OnClick, and the dispatcher tells the views apart only
		// by view id.
		if (llRedPacket != null)
		{
			llRedPacket.setOnClickListener(new OnClick());
		}

		if (ivGrabRight != null)
		{
			ivGrabRight.setOnClickListener(new OnClick());
		}

		if (llGrabed != null)
		{
			llGrabed.setOnClickListener(new OnClick());
		}

		if (llNoGrabed != null)
		{
			llNoGrabed.setOnClickListener(new OnClick());
		}

		if (rlCover != null)
		{
			rlCover.setOnClickListener(new OnClick());
		}
	}

	private class OnClick implements View.OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{

			case R.id.ivGrab:
				if (!isGrab)
				{
					llRedPacket.setVisibility(View.VISIBLE);
					ivGrabRight.setVisibility(View.GONE);
					PreferenceUtil.putBoolean(cxt, GRAB_RED_PACKET_HIDDEN, false);
				}
				else
				{
					grab();
				}

				break;
			case R.id.rlCover:
				hide();
				break;
			case R.id.llRedPacket:

				if (!isGrab)
				{
					llRedPacket.setVisibility(View.GONE);
					ivGrabRight.setVisibility(View.VISIBLE);
					PreferenceUtil.putBoolean(cxt, GRAB_RED_PACKET_HIDDEN, true);

				}
				else
				{
					grab();
				}
				break;
			// Both result panels open RedPacketListActivity for currentInfo, with both flags true
			// when grabbed and false otherwise, then close the overlay.
			case R.id.llGrabed:
				RedPacketListActivity.lancherActivity(cxt, currentInfo, true, true);
				hide();

				break;
			case R.id.llNoGrabed:
				RedPacketListActivity.lancherActivity(cxt, currentInfo, false, false);
				hide();
				break;
			}
		}
	}
}
