/*
 * Splits a chapter file on disk into screens of text lines and moves a page cursor through them,
 * asking a host callback for the next or previous chapter at either end. openChapter maps the file
 * into memory. getCurrChapterPageData then calls pageDownOnline again and again from offset 0;
 * each call pulls newline-ended paragraphs through readParagraphForwardOnline, wraps them to the
 * visible width, and leaves its end offset in currPageEndSite_o for the next call. nextPageView
 * and prePageView move mCurrPage inside that page list, or at an end call BookPageFactoryInterface
 * to load the adjacent chapter. Font-size and line-spacing changes recompute line capacity and
 * split the whole chapter into pages again.
 */
package com.telsario.groundnut.wheatreader.widget.read;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.telsario.groundnut.wheatreader.activity.RecommendActivity;
import com.telsario.groundnut.wheatreader.bean.ChapterDetailData;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * All byte offsets here are positions in the mapped chapter file, and every page is a Vector of
 * already-wrapped display lines.
 */
public class BookPageOnlineFactory {
    private static String Tag = BookPageOnlineFactory.class.getSimpleName();
    //一个文件
    private MappedByteBuffer m_obBuf = null;
    //总文件的大小
    private int m_obBufLen = 0;
    //当前读取到的章节文件结束的位置
    private int m_obBufEnd = 0;

    //当前编码的格式
    private String m_strCharsetName = "GBK";

    /**
     * Held only so resetData can recycle it; nothing here draws it.
     */
    private Bitmap m_book_bg = null;
    //行间距
    private int mVspace = 10;
    /**
     * Recomputed by pageDownOnline for each page, so the value set elsewhere only lasts until the
     * next page is built.
     */
    private int mlineCount; // 每页可以显示的行数

    //屏幕尺寸
    private int mWidth;
    private int mHeight;

    //方向
    private int toDirector = 0;

    //字体大小
    private int m_fontSize = 36;
    //Activity
    private Activity mActivity;

    //画笔
    private Paint mPaint;

    //当前章节的页Data集合
    private List<Vector<String>> mCurrChapterPageDatas = new ArrayList<Vector<String>>();

    //数据回调接口
    private BookPageFactoryInterface factoryInterface;
    //当期章节的位置
    private String mCurrentChapterCode;
    //当期页
    private int mCurrPage = 0;
    //可读书本的宽度
    private float mVisibleWidth;
    //可读书本的高度
    private float mVisibleHeight;
    //头标题的高度
    private int mChapterHeight;

    //是否是最后一页,是否是第一页
    private boolean m_islastPage, m_isfirstPage;
    /**
     * Byte offset just past the last page built; getCurrChapterPageData uses it as the start of
     * the following page.
     */
    private int currPageEndSite_o;

    //书籍总章节数
    private String chaptercount = "1",chapterTotalCount="1";
    /**
     * Written as a pair by setmCurrentChapterCode, where the chapter position is turned into a
     * percentage string and float.
     */
    private String strPercent = "0%";
    private float fPercent = 0f;
    private String bookName;
    private String aid;
    private String bid;

    /**
     * Chapter codes are kept as strings but compared with Integer.parseInt in the page-turn
     * methods, so they must be numeric and set before turning pages.
     */
    private String min_chaptercode;
    private String max_chaptercode;


    /**
     * 回调接口
     */
    public interface BookPageFactoryInterface {
        public void updateview();

        public void setPadding(int padding);

        public void showTitlePage();

        /**
         * The direction argument is "next" or "pre", as passed by nextPageView and prePageView.
         */
        public boolean isExistChapterInfo(String chapterCode,String diretor);

        public void getPreOrNextPageData(String chapterCode);

        public void setOldReadPageData();

        public void upDatePercent(String strPercent);
    }


    /**
     * Only sizes and the paint are set up; no chapter is loaded until openChapter and
     * getCurrChapterPageData run.
     */
    public BookPageOnlineFactory(Activity activity, int w, int h, int fontSize, int lineSpace, int chaperTitleSize) {
        this.mActivity = activity;
        this.mWidth = w;
        this.mHeight = h;
        this.mVspace = lineSpace;
        this.m_fontSize = fontSize;
        this.mChapterHeight = chaperTitleSize;

        //可阅读的像素宽度
        mVisibleWidth = mWidth - ToolUtil.pxTOdp(mActivity, 34);
        //可阅读像素的高度
        mVisibleHeight = mHeight - ToolUtil.pxTOdp(mActivity, 0) - ToolUtil.pxTOdp(mActivity, 0) - ToolUtil.pxTOdp(mActivity, 55);

        // Lines per page is the whole-number part of the height divided by one line's height; e.g.
        // visible height 1000 with font 36 and spacing 10 gives 1000/46 = 21 lines.
        mlineCount = (int) (mVisibleHeight / (m_fontSize + mVspace));
        //画笔颜样式
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(m_fontSize);
    }

    /**
     * Decodes with the platform default charset, not m_strCharsetName as the pagination code does.
     */
    public static String bytesToString(byte[] bs) {
        return new String(bs);
    }


    /**
     * 获得开始的位置和结束的位置，因为在读取章节文件时，先把文件读入文件流
     *
     * @param f
     */
    private void initOnlineChapterData(File f) {
        // Reset first so a failed mapping leaves a zero length, and pagination then produces no
        // pages.
        m_obBufLen = 0;
        try {
            long lLen = f.length();
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            try {
                // The mapping stays usable after the file is closed in the finally block; the int
                // cast matches the int offsets used by every reader of the buffer.
                m_obBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
                m_obBufLen = (int) lLen;
            } finally {
                raf.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The width is the screen width minus padding on both sides; e.g. width 1080 with padding 20
     * gives 1040, after which the chapter is split into pages again.
     */
    private void setPaddingChangeView(int padding) {
        mVisibleWidth = mWidth - padding * 2;
        if (factoryInterface != null) {
            factoryInterface.setPadding(padding);
        }
        updateView();
    }

    /**
     * Order matters: split into pages first, then clamp mCurrPage to the new page count, then let
     * the host redraw.
     */
    private void updateView() {
        getCurrChapterPageData();
        makeCurrPageFit();
        if (factoryInterface != null) {
            factoryInterface.updateview();
        }
    }


    //依据拖拽的方向判断点击Next or up
    public void CanDragOver() {

        // -1 means previous and 1 means next; 0, the idle state set by noCanDragOver, does
        // nothing.
        if (toDirector == -1) {
            /** 执行上一页 */
            prePageView();
        } else if (toDirector == 1) {
            /** 执行下一页 */
            nextPageView();
        }
    }

    public String getAid() {
        return aid;
    }

    public String getBid() {
        return bid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getChapterTotalCount() {
        return chapterTotalCount;
    }

    public String getChaptercount() {
        return chaptercount;
    }

    /**
     * 获取当前章节所需要展示的所有页数据
     */
    public void getCurrChapterPageData() {
        // Each pass starts again from byte 0, and each page starts where the previous one ended,
        // until the whole file is consumed.
        m_obBufEnd = 0;
        mCurrChapterPageDatas.clear();
        while (m_obBufEnd < m_obBufLen) {
            Vector<String> pageData = pageDownOnline(m_obBufEnd);
            mCurrChapterPageDatas.add(pageData);
            m_obBufEnd = currPageEndSite_o;
        }
    }

    public String getCurrentProInChapter() {
        // Shown one-based; e.g. index 2 in a five-page chapter gives "3/5".
        return (mCurrPage + 1) + "/" + mCurrChapterPageDatas.size();
    }

    public BookPageFactoryInterface getFactoryInterface() {
        return factoryInterface;
    }

    public int getM_obBufEnd() {
        return m_obBufEnd;
    }

    public String getMaxChapterCode() {
        return max_chaptercode;
    }

    public String getMinChapterCode() {
        return min_chaptercode;
    }

    public String getStrPercent() {
        return strPercent;
    }

    public int getToDirector() {
        return toDirector;
    }

    public float getfPercent() {
        return fPercent;
    }

    public List<Vector<String>> getmCurrChapterPageDatas() {
        return mCurrChapterPageDatas;
    }

    public int getmCurrPage() {
        return mCurrPage;
    }

    public String getmCurrentChapterCode() {
        return mCurrentChapterCode;
    }

    //向右滑，/next操作
    public void handNextPage() {
        toDirector = 1;
        CanDragOver();
    }

    //向左滑动/prev操作
    public void handPrePage() {
        toDirector = -1;
        CanDragOver();
    }

    //初始化当前
    public void initCurrPage() {
        Log.i(Tag, "toDirector = " + toDirector);
        Log.i(Tag, "mCurrPage = " + mCurrPage);
        // After a chapter change, going backward lands on the new chapter's last page and going
        // forward on its first; 0 leaves the index alone.
        if (toDirector == -1) {
            mCurrPage = mCurrChapterPageDatas.size() - 1;
        } else if (toDirector == 1) {
            mCurrPage = 0;
        }
        Log.i(Tag, "mCurrPage = " + mCurrPage);
    }

    public boolean isfirstPage() {
        return m_isfirstPage;
    }

    public boolean islastPage() {
        return m_islastPage;
    }

    /**
     * 保证当前页的游标不超过最大的页面下标 万一有@param mCurrPage不适配的时候
     */
    public void makeCurrPageFit() {
        // An empty list leaves the index untouched; e.g. index 7 after splitting into 5 pages
        // becomes 4.
        if (mCurrChapterPageDatas != null && mCurrChapterPageDatas.size() > 0) {
            if (mCurrPage >= mCurrChapterPageDatas.size()) {
                mCurrPage = mCurrChapterPageDatas.size() - 1;
            }
        }
    }

    /**
     * 当前页为最后一页时需要进行判断，使其不跟随到末尾页
     */
    public void nextPageView() {
        // Reaching the page count means the chapter's pages are used up, not that the book is
        // finished.
        if ((mCurrPage + 1) >= mCurrChapterPageDatas.size()) {//((mCurrPage + 1)>= mCurrChapterPageDatas.size())不代表当前章节已经阅读结束，需要继续加载下一章
            // On the last chapter the recommendation screen opens and the method returns before
            // the progress callback.
            if (Integer.parseInt(mCurrentChapterCode) == Integer.parseInt(max_chaptercode)) {
                m_islastPage = true;
                RecommendActivity.lancherActivity(mActivity,bid,aid,bookName);
                return;
            } else {
                m_islastPage = false;
                // When ToolUtil.isWifi returns false and the host reports the next chapter is not
                // stored, a toast is shown and the page stays where it is.
                if (!ToolUtil.isWifi(mActivity, false) && factoryInterface != null && !factoryInterface.isExistChapterInfo(mCurrentChapterCode, "next")) {
                    ToolUtil.Toast(mActivity, "请链接网络后再查看");
                    factoryInterface.updateview();
                    return;
                }
                if (factoryInterface != null) {
                    // mCurrPage is not changed here; initCurrPage, using toDirector, picks the
                    // first or last page of the chapter the host loads.
                    factoryInterface.setOldReadPageData();
                }
                if (factoryInterface != null) {
                    factoryInterface.getPreOrNextPageData(mCurrentChapterCode);
                }
            }
        } else {
            mCurrPage++;
            if (factoryInterface != null) {
                factoryInterface.updateview();
            }
        }
        // Runs after a chapter request too, so it reports against the page list as it stood before
        // the new chapter arrives.
        if (factoryInterface != null) {
            factoryInterface.upDatePercent(getCurrentProInChapter());
        }
    }

    //不能拖拽   就是OK状态
    public void noCanDragOver() {
        Log.e(Tag, "noCanDragOver");
        // Back to the idle state, so a later CanDragOver does nothing until a new direction is
        // set.
        toDirector = 0;
    }


    //打开那一章  数据插进去了
    public void openChapter(ChapterDetailData data, String localChapterPath) {
        // Only maps the file; no pages exist until getCurrChapterPageData is called.
        mCurrentChapterCode = data.getChapterCode();
        File f = new File(localChapterPath);
        initOnlineChapterData(f);
    }

    /**
     * 建立每一页的内容data
     */
    protected Vector<String> pageDownOnline(int m_obBufFirstSite) {
        String line = "";
        Vector<String> lines = new Vector<String>();

        // The first page gives up the title's height; e.g. height 1000, title 100, font 36 plus
        // spacing 10 gives 900/46 = 19 lines instead of 21.
        if (m_obBufFirstSite == 0) {//获取章节第一页的数据，需要预留出标题所占高度位置
            mlineCount = (int) ((mVisibleHeight - mChapterHeight) / (m_fontSize + mVspace)); // 每页可以显示的行数
        } else {
            mlineCount = (int) (mVisibleHeight / (m_fontSize + mVspace)); // 每页可以显示的行数
        }

        //如果说  行数规定了   读buff的总长度减去这次的初始长度是大于0的
        while ((lines.size() < mlineCount) && (m_obBufFirstSite < m_obBufLen)) {
            //选取到\n为止，得到这一段的byte字节流
            byte[] paraBuf = readParagraphForwardOnline(m_obBufFirstSite);
            // null means no bytes remain from this offset, which ends the page early.
            if (paraBuf != null) {
                //移到下一段的首字节
                m_obBufFirstSite += paraBuf.length;
                try {
                    //转换成字符串
                    line = new String(paraBuf, m_strCharsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
            //判断有没有换行，有只能换两种，一种是\n 一种是\r\n
            String strReturn = "";
            // "\r\n" is checked before "\n" because the "\n" test would also match and leave a
            // stray "\r" in the text.
            if (line.indexOf("\r\n") != -1) {
                strReturn = "\r\n";
                //去掉换行符  换行符不占位置
                line = line.replaceAll("\r\n", "");
            } else if (line.indexOf("\n") != -1) {
                strReturn = "\n";
                //去掉换行符  不占位置
                line = line.replaceAll("\n", "");

            }

            //只有一个换行符的时候
            if (line.length() == 0) {
                // An empty paragraph still takes one blank line so blank lines in the file stay
                // visible.
                lines.add(line);
            }

            //依据画笔的宽度
            while (line.length() > 0) {
                // breakText returns how many leading characters fit in the visible width, so each
                // pass of this loop cuts off one display line.
                int nSize = mPaint.breakText(line, true, mVisibleWidth, null);
                lines.add(line.substring(0, nSize));

                line = line.substring(nSize);
                //如果超长了并且大于这一屏的行数   就结束这一屏
                if (lines.size() >= mlineCount) {
                    // Stops mid-paragraph once the page is full; the rest is handled below.
                    break;
                }
            }

            //剩余未显示的部分退回，留给下一页
            if (line.length() != 0) {
                try {
                    // The unshown text plus its stripped line ending is encoded again and
                    // subtracted, so the next page starts at that text; e.g. a 120-byte paragraph
                    // with 40 bytes left plus "\n" moves the offset back 41.
                    m_obBufFirstSite -= (line + strReturn).getBytes(m_strCharsetName).length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }


        // Read by getCurrChapterPageData as the next page's start offset.
        this.currPageEndSite_o = m_obBufFirstSite;

        return lines;
    }


    //已知上一页的情况下。判断翻页是否合格？
    public void prePageView() {
        m_islastPage = false;
        if (mCurrPage - 1 < 0) {
            if (Integer.parseInt(mCurrentChapterCode) == Integer.parseInt(min_chaptercode)) {//已经到达第一章了
                if (factoryInterface != null) {
                    factoryInterface.showTitlePage();
                }
                return;
            } else {
                // Same offline check as nextPageView, but asks the host about the previous
                // chapter.
                if (!ToolUtil.isWifi(mActivity, false) && factoryInterface != null && !factoryInterface.isExistChapterInfo(mCurrentChapterCode, "pre")) {
                    ToolUtil.Toast(mActivity, "请链接网络后再查看");
                    factoryInterface.updateview();
                    return;
                }
                if (factoryInterface != null) {
                    factoryInterface.setOldReadPageData();
                }
                if (factoryInterface != null) {
                    factoryInterface.getPreOrNextPageData(mCurrentChapterCode);
                }
            }
        } else {
            mCurrPage--;
            if (factoryInterface != null) {
                factoryInterface.updateview();
            }
        }
        if (factoryInterface != null) {
            factoryInterface.upDatePercent(getCurrentProInChapter());
        }

    }

    /**
     * 读取下一段落
     */
    protected byte[] readParagraphForwardOnline(int nFromPos) {
        // The returned bytes run from nFromPos up to and including the newline, or to the end of
        // the file when the last paragraph has no newline.
        int nStart = nFromPos;
        int i = nStart;
        byte b0, b1;
        //UTF-16LE
        if (m_strCharsetName.equals("UTF-16LE")) {
            // UTF-16 is read two bytes at a time so a 0x0a byte inside another character is not
            // taken as a newline; the bound keeps both reads inside the buffer.
            while (i < m_obBufLen - 1) {
                //\n = 0x000a
                b0 = m_obBuf.get(i++);
                b1 = m_obBuf.get(i++);
                if (b0 == 0x0a && b1 == 0x00) {
                    break;
                }
            }
        } else if (m_strCharsetName.equals("UTF-16BE")) {
            while (i < m_obBufLen - 1) {
                //\n = 0x000a
                b0 = m_obBuf.get(i++);
                b1 = m_obBuf.get(i++);
                if (b0 == 0x00 && b1 == 0x0a) {
                    break;
                }
            }
        } else {

            // For single-byte-newline encodings such as the default GBK, the first 0x0a byte ends
            // the paragraph.
            while (i < m_obBufLen) {
                b0 = m_obBuf.get(i++);
                if (b0 == 0x0a) {
                    break;
                }
            }
            if (i >= m_obBufLen) {
                Log.i(Tag, "已经到该章节的最后一段了");
            }
        }

        // Zero or less only when nFromPos is already at or past the end of the file.
        int nParaSize = i - nStart;
        if (nParaSize <= 0) {
            return null;
        }
        byte[] buf = new byte[nParaSize];
        for (i = 0; i < nParaSize; i++) {
            // Absolute get calls leave the buffer's position unchanged, so these reads need no
            // rewind.
            buf[i] = m_obBuf.get(nFromPos + i);
        }
        return buf;
    }

    public void resetData() {
        // Recycling frees the bitmap's pixel memory; the bitmap cannot be drawn afterwards.
        if (m_book_bg != null && !m_book_bg.isRecycled()) {
            m_book_bg.recycle();
            System.gc();
        }
    }


    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        m_book_bg = bgBitmap;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterTotalCount(String chapterTotalCount) {
        this.chapterTotalCount = chapterTotalCount;
    }

    public void setChaptercount(String chaptercount) {
        this.chaptercount = chaptercount;
    }

    //设置接口
    public void setFactoryInterface(BookPageFactoryInterface factoryInterface) {
        this.factoryInterface = factoryInterface;
    }


    //字体改变的时候改变重新渲染
    public void setFontSizeChangeView(int fontSize) {
        m_fontSize = fontSize;
        mPaint.setTextSize(m_fontSize);
        // Keeps mlineCount in line with the new size, then splits the chapter into pages again
        // from byte 0.
        mlineCount = (int) (mVisibleHeight / (m_fontSize + mVspace));
        updateView();
    }


    public void setMarginTop(int vSpace) {
        // Unlike setVSpaceChangeView, this does not recompute lines per page or split the chapter
        // into pages again.
        this.mVspace = vSpace;
    }

    public void setMaxChapterCode(String maxChapterCode) {
        this.max_chaptercode = maxChapterCode;
    }

    public void setMinChapterCode(String minChapterCode) {
        this.min_chaptercode = minChapterCode;
    }

    public void setNovelReadViewBg(int showViewIndexed, Bitmap bitmap) {
    }

    public void setStrPercent(String strPercent) {
        this.strPercent = strPercent;
    }

    public void setToDirector(int toDirector) {
        this.toDirector = toDirector;
    }

    //行间距
    public void setVSpaceChangeView(int vSpace) {
        this.mVspace = vSpace;
        mlineCount = (int) (mVisibleHeight / (m_fontSize + mVspace));
        updateView();
    }


    public void setfPercent(float fPercent) {
        this.fPercent = fPercent;
    }


    public void setmCurrChapterPageDatas(List<Vector<String>> mCurrChapterPageDatas) {
        // Replaces the list reference; the next getCurrChapterPageData clears and refills whatever
        // list is set here.
        this.mCurrChapterPageDatas = mCurrChapterPageDatas;
    }


    public void setmCurrPage(int mCurrPage) {
        this.mCurrPage = mCurrPage;
    }

    public void setmCurrentChapterCode(String mCurrentChapterCode) {
        this.mCurrentChapterCode = mCurrentChapterCode;
        // A blank code counts as chapter 0; e.g. code "4" with total "10" gives (4+1)/10 = 0.5 and
        // "50.00%".
        int currChapterIndex = StringUtil.isNotBlank(mCurrentChapterCode) ? Integer.parseInt(mCurrentChapterCode) : 0;
        fPercent = (float) ((1d * (currChapterIndex+1))/(Float.parseFloat(chapterTotalCount)));
        DecimalFormat df = new DecimalFormat("#0.00");
        strPercent = df.format(fPercent*100f) + "%";
    }


    public void updateNovelReadView(int showViewIndexed) {
    }

    //更新当前的页
    public void updateNovelReadView(String chapter_code, int pageindex) {
        // Resets direction, offset and page index so the requested chapter opens at its first page
        // once the host delivers it.
        toDirector = 0;
        m_obBufEnd = 0;
        mCurrPage = 0;
        mCurrentChapterCode = chapter_code;
        if (factoryInterface != null) {
            factoryInterface.getPreOrNextPageData(chapter_code);//to loading chapter data
        }
    }
}
