/*
 * Draws one page of already-split text lines straight onto the canvas with its own Paint, instead
 * of using TextView's own text layout. The full constructor stores the lines, a color resource id,
 * font size, line spacing, chapter-heading height, horizontal padding and page index, and sets up
 * the paint. The other constructors leave mTexts null, so their views draw nothing. onDraw fills
 * the background, then walks the lines top to bottom, moving the baseline down by font size plus
 * spacing for each line; only page 0 starts lower, by the chapter height.
 */
package com.telsario.groundnut.wheatreader.widget.read;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telsario.pzlibrary.utils.ToolUtil;

import java.util.Vector;

/**
 * 阅读显示段落
 * 
 * @ClassName: ReadTextView
 *
 */
public class ReadTextView extends TextView {

	private Paint mPaint;// 画笔
	private int m_fontSize = 36;// 字体大小
	private int marginTop = 10;// 上下间距
	private Context mContext;
	private Activity mActivity;
	private int paddingWidth = 15;// 左右边距
	private int marginHeight = 10;// 距上面的距离
	private Bitmap m_book_bg = null;
	private int m_backColor = 0; // 背景颜色
	private int m_textColor = Color.BLACK;// 字体颜色
	/**
	 * Each element is drawn as one line, in order, with no wrapping or measuring.
	 */
	private Vector<String> mTexts = null;
	private int mPage = 0;
	private int mChapterHeight;

	public ReadTextView(Context context) {
		super(context);
	}

	/**
	 * 
	 * Constructor. 参数
	 * 
	 * @param context
	 * @param texts
	 * @param color 字体颜色资源 id
	 */
	public ReadTextView(Context context, Activity activity, Vector<String> texts, int color, int fontSize, int space, int chapterheigth, int paddingWidth, int page) {
		super(context);
		mContext = context;
		mActivity = activity;
		mPage = page;
		m_textColor = color;
		m_fontSize = fontSize;
		mTexts = texts;
		marginTop = space;
		mChapterHeight = chapterheigth;
		// This constructor forces the top margin to 0, so lines start at the top edge, or just
		// below the chapter height on page 0.
		marginHeight = 0;
		this.paddingWidth = paddingWidth;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
		// The color argument is a resource id, not an ARGB value, so it is resolved through the
		// resources here.
		mPaint.setColor(context.getResources().getColor(m_textColor));
	}

	public ReadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Returning here also skips super.onDraw, so an empty or unset view draws no background at
		// all.
		if (mTexts == null || mTexts.size() <= 0) {
			return;
		}
		// 如果未设置背景图片，则直接绘制背景颜色
		if (m_book_bg == null) {
			canvas.drawColor(m_backColor);
		} else// 绘制指定的背景图片
			canvas.drawBitmap(m_book_bg, 0, 0, null);

		// 绘制每行的文字
		int y = 0;

		y = marginHeight;
		if (mPage == 0) {
			y = marginHeight + mChapterHeight;
		}

		for (String str : mTexts) {

			// y is raised before drawing because drawText takes a baseline; with font 36, spacing
			// 10 and margin 0, page 1 baselines fall at 46, 92, 138, and page 0 with chapter
			// height 100 at 146, 192.
			y += m_fontSize + marginTop;

			// Every line uses the same x offset, derived from paddingWidth through
			// ToolUtil.pxTOdp, and the paint's LEFT alignment anchors the text there.
			canvas.drawText(str, ToolUtil.pxTOdp(mActivity, paddingWidth), y, mPaint);
		}
		super.onDraw(canvas);
	}

}
