/*
 * Posts to a caller-supplied URL and reads the text reply as XML, pulling out the RetCode, RetMsg
 * and OrderId elements. The success callback receives them in the order retCode, orderId, retMsg.
 * This means the interface's second parameter, named info, actually carries OrderId. The code does
 * not interpret RetCode. XML and IO errors go to fail with the HTTP status and the exception
 * message.
 */
package com.telsario.groundnut.wheatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientText;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取验证码请求
 */
public class RdoGetVercodeRequest extends PZAsynnClientText {
    /**
     * Set by post. Failure paths check it for null, but the parser's success call does not.
     */
    private RdoGeVercodeListener mListener;

    public interface RdoGeVercodeListener {
        void success(String code, String info, String data);

        void fail(int code, String message);
    }

    private void sendFailMsg(int status, String message) {
        if (mListener != null) {
            mListener.fail(status, message);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        // The code is the HTTP status, and the message comes from the throwable.
        sendFailMsg(i, throwable.getMessage());
    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        try {
            xmlParser(s);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            sendFailMsg(i, e.getMessage());
        }

    }

    /**
     * Holds RetMsg as a field, unlike the local variables. If a later reply on the same instance
     * lacks RetMsg, the earlier value is passed again; before any RetMsg it is null.
     */
    private String retData;

    public RequestHandle post(String url, RequestParams params, RdoGeVercodeListener listener) {
        this.mListener = listener;

        return super.post(url, params);
    }

    private void xmlParser(String strXML) throws XmlPullParserException, IOException {
        String retCode = "";
        // Stays empty when the reply has no OrderId element.
        String orderId = "";

        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(strXML.getBytes());

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser pullParser = factory.newPullParser();
        pullParser.setInput(tInputStringStream, "utf-8");
        int event = pullParser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    // Tags are matched by name at any depth, and a repeated tag keeps its last
                    // value.
                    if ("RetCode".equals(pullParser.getName())) {
                        retCode = pullParser.nextText();
                    } else if ("RetMsg".equals(pullParser.getName())) {
                        retData = pullParser.nextText();
                    } else if ("OrderId".equals(pullParser.getName())) {
                        orderId = pullParser.nextText();
                    }

                    break;

                default:
                    break;
            }

            event = pullParser.next();
        }

        if (tInputStringStream != null) {
            tInputStringStream.close();
        }
        // The listener must be non-null here, because this call has no null check.
        mListener.success(retCode, orderId, retData);
    }
}
