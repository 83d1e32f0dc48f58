/*
 * Handles push broadcasts whose extras carry an integer action code, logging the raw payload
 * first. Action 10001 carries a text payload: a props reward message is re-broadcast under
 * NovelReadOnlineActivity.READ_REWARD_ACTION, and any other text is split into launch type, code
 * and code id, stored in static CommonUtils fields. Action 10002 stores the push client id in
 * CommonUtils.CLIENTID; any other action is ignored.
 */
package com.telsario.groundnut.wheatreader.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telsario.groundnut.wheatreader.activity.NovelReadOnlineActivity;
import com.telsario.groundnut.wheatreader.utils.CommonUtils;
import com.telsario.pzlibrary.utils.StringUtil;

/**
 * 个推推送消息接收
 *
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        System.out.println("接受推送" + bundle.getInt("action"));

        byte[] payload = bundle.getByteArray("payload");
        if (payload != null) {
            // Bytes are decoded with the platform default charset; this copy is only logged.
            String data = new String(payload);
            System.out.println("推送:" + data);
        } else {
            System.out.println("推送数据为空");
        }

        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload1 = bundle.getByteArray("payload");

                if (payload1 != null) {
                    String data1 = new String(payload1);
                    if (StringUtil.isNotBlank(data1)) {

                        //判断是不是道具奖励
                        if (data1.contains("type=props")) {
                            // The whole payload text is forwarded as the payloadData extra, and
                            // returning here leaves the launch fields from any earlier message
                            // untouched.
                            Intent intent1 = new Intent();
                            //将获取的道具消息发送给阅读页面
                            intent1.putExtra("payloadData", data1);
                            intent1.setAction(NovelReadOnlineActivity.READ_REWARD_ACTION);
                            context.sendBroadcast(intent1);
                            return;
                        }
                        try {

                            // Expected form is type,code,codeId. Example: " 2,abc,15 " trims to
                            // "2,abc,15" and splits into three parts, giving type 2, code "abc"
                            // and id "15". split drops trailing empty strings, so a payload of
                            // only commas yields zero parts.
                            String[] transData = data1.trim().split(",");
                            // Both the zero-part and one-part branches leave MLAUNCHCODEID as an
                            // earlier message set it.
                            if (transData.length == 0) {
                                //type 0:普通文本 1：网页 2：app页面
                                CommonUtils.MLAUNCHTYPE = 0;
                                //跳转code
                                CommonUtils.MLAUNCHCODE = "";
                            } else if (transData.length == 1) {
                                CommonUtils.MLAUNCHTYPE = Integer.parseInt(transData[0]);
                                CommonUtils.MLAUNCHCODE = "";
                            } else if (transData.length == 2) {
                                CommonUtils.MLAUNCHTYPE = Integer.parseInt(transData[0]);
                                CommonUtils.MLAUNCHCODE = transData[1];
                                CommonUtils.MLAUNCHCODEID = "";
                            } else if (transData.length >= 3) {
                                // Parts after the third are ignored.
                                CommonUtils.MLAUNCHTYPE = Integer.parseInt(transData[0]);
                                CommonUtils.MLAUNCHCODE = transData[1];
                                CommonUtils.MLAUNCHCODEID = transData[2];
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // parseInt runs first in every branch, so a non-numeric first part
                            // throws before any field changes, and all three launch fields are
                            // reset together here.
                            CommonUtils.MLAUNCHTYPE = 0;
                            //跳转code
                            CommonUtils.MLAUNCHCODE = "";
                            CommonUtils.MLAUNCHCODEID = "";
                            Log.e("TAG", "透传数据中可能含有异常字符");
                        }
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                Log.e("TAG", "ID" + cid);
                // Replaces any earlier client id; a missing clientid extra stores null.
                CommonUtils.CLIENTID = cid;
                break;

            default:
                break;
        }
    }
}
