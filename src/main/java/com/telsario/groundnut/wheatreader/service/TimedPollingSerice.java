/*
 * Keeps the red-packet schedule of the current novel in step with the server and counts down to
 * the earliest packet. Each poll fetches the packet list, then initHandler gets the phone-server
 * clock offset if it is still 0, merges the list into the shared ChatReaderApplication.times and
 * packets maps, and schedules sendBrocastRunable to start ten minutes before the earliest packet.
 * That runnable broadcasts the remaining time each second and a grab broadcast when the packet is
 * due. onStart begins polling, each completed pass schedules the next, and onDestroy removes both
 * callbacks.
 */
package com.telsario.groundnut.wheatreader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.bean.RedPacketInfo;
import com.telsario.groundnut.wheatreader.http.request.DataLoadedListener;
import com.telsario.groundnut.wheatreader.http.request.RedPacketListRequest;
import com.telsario.groundnut.wheatreader.http.request.SystemTimeRequest;
import com.telsario.pzlibrary.utils.DateUtil;
import com.telsario.pzlibrary.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 计时Srivice
 *
 */
public class TimedPollingSerice extends Service {
    /**
     * 300000 ms, five minutes between polls.
     */
    private static long CK_TIME = 300000L;//定时轮询红包列表时间
    /**
     * 600000 ms: per-second countdown broadcasts begin ten minutes before a packet starts.
     */
    private static long TIME_DJS = 600000L;//定时向页面发送当前红包抢的倒计时时间
    private static long GRAB_TIME = 1000L;//抢红包倒计时

    /**
     * Both handlers are created when the service is constructed, so their runnables run on the
     * main thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Latest server list; cleared at the start of each poll, so after a failed request initHandler
     * sees it empty or null.
     */
    private List<RedPacketInfo> rpList;

    /**
     * 定时轮询红包列表时间
     */
    private Runnable ckRedPackets = new Runnable() {
        public void run() {
            initRedPackets();
        }
    };
    private Handler sendBrocastHandler = new Handler();
    /**
     * 向界面发送广播.
     */
    private Runnable sendBrocastRunable = new Runnable() {
        public void run() {
            String current_novelid = ChatReaderApplication.current_novelid;
            // times maps a novel id to its pending packet begin times; initHandler sorts it so
            // element 0 is the first to start.
            ArrayList bookMap = ChatReaderApplication.times.get(current_novelid);
            if (bookMap == null || bookMap.isEmpty() || bookMap.size() <= 0) {
                sendBrocastHandler.removeCallbacks(sendBrocastRunable);
                return;
            }
            // packets maps the same begin-time strings to their RedPacketInfo.
            RedPacketInfo rp = ChatReaderApplication.packets.get(current_novelid).get(bookMap.get(0));
            // Callers treat this as milliseconds left until the packet begins.
            Long timMs = getDiffTime(rp.begintime);
            if (timMs <= GRAB_TIME) {//由于记录的发送时间到广播接受时存在时间差 因此将倒计时时间提前1s
                sendBroadcast(new Intent("grab_redenvelope_broadcast"));
                sendBrocastHandler.removeCallbacks(sendBrocastRunable);
            } else {
                // Example: with 90000 ms left, above 1000 and inside the 600000 window, a wait
                // broadcast carries the formatted time and the runnable re-posts itself one second
                // later.
                if (timMs <= TIME_DJS) {
                    Intent intent = new Intent("wait_grab_redenvelope_broadcast");
                    intent.putExtra("time", DateUtil.calMS2Time(timMs, false));
                    sendBroadcast(intent);
                }
                sendBrocastHandler.postDelayed(sendBrocastRunable, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ckRedPackets);
        sendBrocastHandler.removeCallbacks(sendBrocastRunable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Removing first keeps repeated starts from stacking extra polls; the first poll then runs
        // at once.
        handler.removeCallbacks(ckRedPackets);
        handler.postDelayed(ckRedPackets, 0);
        super.onStart(intent, startId);
    }

    /**
     * Adds the stored phone-server offset difTime to the local difference so the countdown follows
     * server time.
     */
    private Long getDiffTime(String begintime) {
        Date now = new Date();
        Date begin = DateUtil.time2Date(begintime);
        //这里算出的是毫秒差 除以1000得到的是秒
        Long md = DateUtil.calDateDiff(now, begin) + ChatReaderApplication.difTime;
        return md;
    }

    /**
     * Asks the server for its time; a success with data stores the offset and re-enters
     * initHandler, while any other outcome only schedules the next poll.
     */
    private void getSysTime() {
        new SystemTimeRequest().get(new DataLoadedListener() {
            @Override
            public void onSuccess(String code, String message, Object data) {
                if (data != null) {
                    String stime = (String) data;
                    Date dstime = DateUtil.time2Date(stime);
                    Long timeMs = 0L;
                    if (dstime != null) {
                        timeMs = dstime.getTime();
                    }
                    //得到当前 当前手机与服务器间的时间差
                    ChatReaderApplication.difTime = (System.currentTimeMillis() - timeMs);
                    // If the server time can't be parsed, timeMs stays 0 and the offset becomes
                    // the local epoch time. On failure the next poll is scheduled.
                    initHandler();
                } else {
                    handler.postDelayed(ckRedPackets, CK_TIME);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                handler.postDelayed(ckRedPackets, CK_TIME);
            }

            @Override
            public void onSuccess(String code, String message, int totalCount, Object data) {
            }
        });
    }

    /**
     * Runs after every poll response. The offset must exist before any delay is computed, so a
     * zero difTime diverts to getSysTime, which calls back here.
     */
    private void initHandler() {
        if (ChatReaderApplication.difTime == 0) {
            getSysTime();
        } else {

            String current_novelid = ChatReaderApplication.current_novelid;

            ArrayList bookMap = ChatReaderApplication.times.get(current_novelid);
            Map packetsMap = ChatReaderApplication.packets.get(current_novelid);

            List<String> times = new ArrayList<>();
            // Packets marked "yes" are dropped from both maps; others are added once, keyed by
            // begin time, so a repeated time is neither duplicated nor updated.
            if (this.rpList != null && !this.rpList.isEmpty() && this.rpList.size() > 0) {
                for (RedPacketInfo rp : this.rpList) {
                    if (bookMap == null) {
                        bookMap = new ArrayList<>();
                        ChatReaderApplication.times.put(current_novelid, bookMap);
                    }
                    if (packetsMap == null) {
                        packetsMap = new ArrayMap();
                        ChatReaderApplication.packets.put(current_novelid, packetsMap);
                    }
                    if (rp.status.equals("yes")) {
                        bookMap.remove(rp.begintime);
                        packetsMap.remove(rp.begintime);
                    } else {
                        times.add(rp.begintime);
                        if (!bookMap.contains(rp.begintime)) {
                            bookMap.add(rp.begintime);
                            packetsMap.put(rp.begintime, rp);
                        }
                    }
                }
            }
            // Pruning runs only when the server listed at least one packet not marked "yes"; with
            // an empty list, stored times not removed above stay.
            if (times != null && !times.isEmpty() && times.size() > 0) {
                // 移除已不在服务器列表中的红包
                Iterator<String> iterator = ((ArrayList<String>) bookMap).iterator();
                while (iterator.hasNext()) {
                    String time = iterator.next();
                    if (!times.contains(time)) {
                        iterator.remove();
                        packetsMap.remove(time);
                    }
                }
            }
            // Begin times are sorted as strings, so index 0 is the earliest only when the time
            // format sorts chronologically.
            if (bookMap != null && !bookMap.isEmpty()) {
                //发送广播
                Collections.sort(bookMap);
                String begintime = ((RedPacketInfo) packetsMap.get(bookMap.get(0))).begintime;

                //距离抢红包时的间隔时间
                Long timMs = getDiffTime(begintime) - TIME_DJS;
                sendBrocastHandler.removeCallbacks(sendBrocastRunable);
                // timMs is the distance to the begin time minus 600000: a packet 900000 ms away
                // gives 300000, so the countdown starts in five minutes; a packet already inside
                // the window gives a negative delay, which Handler runs as soon as possible.
                sendBrocastHandler.postDelayed(sendBrocastRunable, timMs);
            }
            // The next poll is scheduled whether or not a countdown was set.
            handler.postDelayed(ckRedPackets, CK_TIME);
        }
    }

    /**
     * With a blank current_novelid no request is made and nothing is rescheduled, so polling stops
     * until the service is started again.
     */
    private void initRedPackets() {
        if (this.rpList != null && !this.rpList.isEmpty()) {
            this.rpList.clear();
        }
        if (StringUtil.isNotBlank(ChatReaderApplication.current_novelid)) {
            new RedPacketListRequest().get(ChatReaderApplication.current_novelid, ChatReaderApplication.userInfo.username, new DataLoadedListener() {
                @Override
                public void onSuccess(String code, String message, Object data) {
                }

                @Override
                public void onFailure(String code, String message) {
                    // A failed request still runs initHandler on the emptied list, which schedules
                    // the next poll.
                    initHandler();
                }

                @Override
                public void onSuccess(String code, String message, int count, Object data) {
                    if (data != null) {
                        // Only this count-bearing success callback delivers the list; the other
                        // onSuccess does nothing.
                        rpList = (List<RedPacketInfo>) data;
                    }
                    initHandler();
                }
            });
        }
    }

}
