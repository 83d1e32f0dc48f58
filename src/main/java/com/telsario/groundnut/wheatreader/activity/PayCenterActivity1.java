/*
 * Shows a grid of top-up payment methods and opens the matching payment screen when one is tapped.
 * onCreate registers a FinishActivityReceiver through BroadcastComm, attaches a PayAdapter to the
 * grid, then feeds it the fixed list from getData; onDestroy unregisters that receiver. A tap
 * looks up the Payment by position and branches on its type string. Type "alipay" opens
 * AlipayActivity straight away, while "wechat" first asks isAppInstalled whether the required
 * client package is present and shows a toast if it is not.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.Payment;
import com.telsario.groundnut.wheatreader.receive.FinishActivityReceiver;
import com.telsario.groundnut.wheatreader.utils.BroadcastComm;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.telsario.pzlibrary.widget.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * [充值中心]
 */
public class PayCenterActivity1 extends BaseActivity {

	public static void launchActivity(Context context) {
		Intent intent = new Intent(context, PayCenterActivity1.class);
		context.startActivity(intent);
	}

	/**
	 * Collects every installed package name into a list and then checks membership, so the result
	 * is true only on an exact package-name match; a null package list leaves the list empty and
	 * gives false.
	 */
	public boolean isAppInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String packName = packageInfos.get(i).packageName;
				packageNames.add(packName);
			}
		}
		return packageNames.contains(packagename);
	}

	private PayAdapter payAdapter;
	private FinishActivityReceiver payReceiver;
	private String[] localPayment = { "alipay", "wechat" };

	/**
	 * Builds a fresh list on each call with two entries in fixed order, type "alipay" then
	 * "wechat", so the grid shows them at positions 0 and 1.
	 */
	private List<Payment> getData() {
		List<Payment> paymenList = new ArrayList<Payment>();
		Payment payment = null;
		//支付宝
		payment = new Payment();
		payment.name = "支付宝";
		payment.type = "alipay";
		paymenList.add(payment);
		//微信
		payment = new Payment();
		payment.name = "微信";
		payment.type = "wechat";
		paymenList.add(payment);
		return paymenList;
	}

	//过滤掉本地不支持的支付方式
	private List<Payment> filterData(List<Payment> paymenList) {
		List<String> local = Arrays.asList(localPayment);
		Iterator<Payment> it = paymenList.iterator();
		while (it.hasNext()) {
			Payment payment = it.next();
			if (!local.contains(payment.type)) {
				it.remove();
			}
		}
		return paymenList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_center, true);
		setActivityTitle("选择充值方式");
		// The receiver is kept in a field so onDestroy can unregister the same instance that is
		// registered here.
		payReceiver = new FinishActivityReceiver(this);
		BroadcastComm.rigisterPayResultReceiver(this, payReceiver);

		MyGridView myGridView = (MyGridView) findViewById(R.id.gdView);
		payAdapter = new PayAdapter(this);
		myGridView.setAdapter(payAdapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes straight into the adapter's list, so with the getData list
				// position 1 yields the "wechat" entry.
				Payment p = payAdapter.getItem(position);
				if (p != null) {
					if ("alipay".equals(p.type)) {
						AlipayActivity.launchActivity(PayCenterActivity1.this);
					} else if ("wechat".equals(p.type)) {
						if (isAppInstalled(PayCenterActivity1.this, "com.tencent.mm")) {
							WxPayActivity.launchActivity(PayCenterActivity1.this);
						} else {
							ToolUtil.Toast(PayCenterActivity1.this, "请安转6.0.2及以上版本微信客户端!");
						}
					} else if ("sms".equals(p.type)) {
					}
				}
			}
		});
		// Data is set last, after the listener is attached; until then getCount returns 0 and the
		// grid is empty.
		payAdapter.setData(getData());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when onCreate never got as far as creating the receiver.
		if (payReceiver != null) {
			unregisterReceiver(payReceiver);
		}
	}

	class PayAdapter extends BaseAdapter {

		private List<Payment> paymenList;

		private Context mContext;

		public PayAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be attached before setData is called.
			return paymenList != null ? paymenList.size() : 0;
		}

		@Override
		public Payment getItem(int position) {
			return paymenList != null ? paymenList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused; the ViewHolder tag spares repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pay_item, null);
				viewHolder = new ViewHolder();
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Only the two known types set an icon; any other type keeps whatever image the reused
			// row last showed.
			if ("alipay".equals(paymenList.get(position).type)) {
				viewHolder.icon.setImageResource(R.drawable.icon_alipay);
			} else if ("wechat".equals(paymenList.get(position).type)) {
				viewHolder.icon.setImageResource(R.drawable.icon_contact_wechat);
			}

			viewHolder.tvName.setText(paymenList.get(position).name);
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView tvName;
		}

		/**
		 * Keeps the caller's list itself rather than a copy and asks the grid to redraw.
		 */
		public void setData(List<Payment> paymenList) {
			this.paymenList = paymenList;
			notifyDataSetChanged();
		}
	}

}
