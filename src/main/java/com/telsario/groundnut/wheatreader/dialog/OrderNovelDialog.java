/*
 * Asks the user to buy a whole book, showing its name, full price and the user's current balance.
 * The constructor stores the book data and a reference to the application's user info. onCreate
 * inflates the layout at 80% of screen width, and initView fills in the texts. The order button
 * compares price with balance: when the price is higher it dismisses and calls gotoCharge,
 * otherwise it dismisses and calls order on the OrderBook callback the caller passed in.
 */
package com.telsario.groundnut.wheatreader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.groundnut.wheatreader.ChatReaderApplication;
import com.telsario.groundnut.wheatreader.R;
import com.telsario.groundnut.wheatreader.bean.UserInfo;
import com.telsario.pzlibrary.data.BaseData;
import com.telsario.pzlibrary.utils.ToolUtil;

/**
 * 小说书籍
 */
public class OrderNovelDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ImageView ivClose;
    private TextView tvBookname, tvPrice1, tvPrice, tvBalance;
    private Button btnOrder;
    private String bname, bid,unit;
    private int bprice;
    private OrderBook orderBook;
    /**
     * Taken from ChatReaderApplication.userInfo at construction; if that field is later replaced
     * by a new object, this dialog keeps reading the old one.
     */
    private UserInfo uinfo;

    /*
    *
    * @param mContext
    * @param bname
    * @param bid
    * @param bprice 小说价格
    * */
    public OrderNovelDialog(Context mContext, String bname, String bid, int bprice,String unit, OrderBook orderBook) {
        super(mContext, R.style.MyDialog);
        this.mContext = mContext;
        this.orderBook = orderBook;
        this.bname = bname;
        this.bid = bid;
        this.bprice = bprice;
        this.unit = unit;
        // The context is cast to Activity here, so passing any other Context throws
        // ClassCastException.
        ToolUtil.initDisplayMetrics((Activity) this.mContext);
        this.uinfo = ChatReaderApplication.userInfo;
    }

    private void initView() {
        ivClose = (ImageView) findViewById(R.id.ivClose);
        tvBookname = (TextView) findViewById(R.id.tvBookname);
        tvPrice = (TextView) findViewById(R.id.tvBookPrice);
        tvPrice1 = (TextView) findViewById(R.id.tvBookPrice1);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        btnOrder = (Button) findViewById(R.id.btnOrder);

        String format = mContext.getResources().getString(R.string.order_book_name);
        tvBookname.setText(String.format(format, bname));
        format = mContext.getResources().getString(R.string.order_book_price);
        // One format string serves both price and balance: it takes a label, an int amount and the
        // unit, and the result is parsed as HTML.
        String text = String.format(format, "全本价格", bprice,unit);
        tvPrice.setText(Html.fromHtml(text));
        // Each &nbsp; becomes a space in Html.fromHtml, padding this label against the price
        // label.
        text = String.format(format, "余 &nbsp;&nbsp;&nbsp;&nbsp;额", uinfo.fee,unit);
        tvBalance.setText(Html.fromHtml(text));

        ivClose.setOnClickListener(this);
        btnOrder.setOnClickListener(this);

        // The comparison is strict, so a balance equal to the price counts as enough: price 500
        // with fee 500 keeps the normal label and leads to order().
        if (bprice > uinfo.fee) {
            btnOrder.setText("充值并订阅");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.btnOrder:
                // Uses the same test as initView, so the action matches the button label.
                if (bprice > uinfo.fee) {
                    dismiss();
                    orderBook.gotoCharge();
                }else{
                    dismiss();
                    orderBook.order();
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only width is fixed, to 80% of the screen width from BaseData, so 1080 gives 864; height
        // wraps the content.
        params.width = (int) (BaseData.ScreenWidth * 0.8);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_order_book, null), params);
        initView();
    }

    /**
     * 按下键盘事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCanKeyBack = false;
        // Back dismisses the dialog and reports the key as handled; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            isCanKeyBack = true;
        } else {
            isCanKeyBack = super.onKeyDown(keyCode, event);
        }
        return isCanKeyBack;
    }

    /**
     * Supplied by the caller; exactly one method runs per order-button click, after the dialog is
     * dismissed.
     */
    public interface OrderBook {
        /**
         * 前往充值
         */
        public void gotoCharge();

        /**
         * 订阅书籍
         */
        public void order();
    }
}
