package com.telsario.groundnut.wheatreader.third;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Passes the share's ShareSDK callbacks straight to the listener with the action code as type;
 * unlike ThirdLogin, there is no handler hop.
 */
public class ThirdShare implements PlatformActionListener {
    private static ThirdShare share;
    private ThirdShareListener mListener;
    public interface ThirdShareListener{
        public void share(HashMap<String, Object> arg2,int type);
        public void cancel(String msg,int type);
        public void fail(Throwable e,int type);
    }
    /**
     * mListener is replaced on each call, so only the latest listener hears results; those of
     * showUser are not passed on.
     */
    public void share(Platform plat,Platform.ShareParams p, ThirdShareListener listener) {
        mListener = listener;
        plat.setPlatformActionListener(this);
        plat.share(p);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    public void onCancel(Platform arg0, int arg1) {      
        if (arg1 == Platform.ACTION_SHARE)
            mListener.cancel("取消分享", arg1);
    }

    public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
        if (arg1 == Platform.ACTION_SHARE)
            mListener.share(arg2,arg1);
    }

    public void onError(Platform arg0, int arg1, Throwable arg2) {
        if (arg1 == Platform.ACTION_SHARE)
            mListener.fail(arg2,arg1);
    }


}
