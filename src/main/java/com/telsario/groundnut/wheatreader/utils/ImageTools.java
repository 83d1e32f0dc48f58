/*
 * Loads and shapes images for views through Universal Image Loader. setHeadImage turns a URL into
 * a square, rounded avatar or a default drawable, and setImageBg crops, downsizes and blurs a
 * cover into a view background using transImage and blur. getFadeOptions builds display options
 * with a fade-in. Results are applied inside loader callbacks, not returned.
 */
package com.telsario.groundnut.wheatreader.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import com.telsario.groundnut.wheatreader.R;
import com.telsario.pzlibrary.utils.BitmapUtil;
import com.telsario.pzlibrary.utils.StringUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressLint("NewApi")
@TargetApi(17)
public class ImageTools
{
	private static final int	 MAX_SIZE	= 1024 * 1024;

	public static ArrayMap<String, Bitmap>	map		 = new ArrayMap<String, Bitmap>();

	public static float			 size	 = 0;

	class BitMapBean
	{
		Bitmap		bm;
		ImageView	iv;
	}

	/**
	 * Sets the bitmap of the BitMapBean carried in msg.obj as its ImageView's background; the cast
	 * requires msg.obj to be a BitMapBean.
	 */
	@SuppressWarnings("static-access")
	private static Handler	 mHandler = new Handler()
							  {
								  @Override
								  public void handleMessage(Message msg)
								  {
									  BitMapBean bean = (BitMapBean)msg.obj;

									  bean.iv.setBackgroundDrawable(BitmapUtil.getDrawable(bean.bm));
								  }
							  };

	/**
	 * Draws the source at the origin into a new ARGB_8888 bitmap of the source's width and the
	 * given height, then blurs that copy; for a 300x400 source and height 150, only the top
	 * 300x150 is blurred.
	 */
	public static Bitmap blur(Bitmap map, float height)
	{
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), (int)height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.translate(0, 0);
		canvas.drawBitmap(map, 0, 0, null);

		return FastBlur.doBlur(bmp, (int)45, true);
	}

	/**
	 * The first argument is shown while loading, the second when loading fails and the third for
	 * an empty URI; images fade in over 1000 ms after a 100 ms delay and are decoded as RGB_565.
	 */
	public static DisplayImageOptions getFadeOptions(int empty, int loading, int error)
	{
		DisplayImageOptions fadeOptions = new DisplayImageOptions.Builder()
				.showStubImage(empty)
				.showImageOnFail(loading)
				.showImageForEmptyUri(error)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100)
				.displayer(new FadeInBitmapDisplayer(1000))
				.build();
		return fadeOptions;
	}

	/**
	 * 设置头像
	 *
	 * @param ivhead
	 * @param url
	 */
	@SuppressLint("NewApi")
	public static void setHeadImage(final ImageView ivhead, final String url)
	{
		// A row reused for another user before its load ends keeps the newest url, and a late
		// result for an older one is dropped.
		ivhead.setTag(url);
		if (StringUtil.isBlank(url))
		{
			ivhead.setImageResource(R.drawable.head_defualt);
		}
		else
		{
			ImageLoader.getInstance().loadImage(url, new ImageLoadingListener()
			{

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					// Failure and cancellation fall back to the default head only while the view
					// still waits for this url.
					if (!url.equals(ivhead.getTag()))
						return;
					ivhead.setImageResource(R.drawable.head_defualt);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					if (!url.equals(ivhead.getTag()))
						return;
					if (loadedImage != null)
					{

						// Takes the top-left square whose side is the shorter edge: a 300x200
						// image yields its left 200x200, which then gets rounded corners.
						int side;
						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						if (width > height)
						{
							side = height;
						}
						else
						{
							side = width;

						}
						// 裁成正方形
						Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0, 0, side, side);

						bitmap = ToolUtil.getRoundedCornerBitmap(bitmap, 2.0F);// 圆角

						ivhead.setImageBitmap(bitmap);
						if (loadedImage.isRecycled())
							loadedImage.recycle();
					}
					else
					{
						ivhead.setImageResource(R.drawable.head_defualt);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					if (!url.equals(ivhead.getTag()))
						return;
					ivhead.setImageResource(R.drawable.head_defualt);

				}
			});
		}
	}

	@SuppressLint("NewApi")
	public static void setImageBg(final Context mContext, final ImageView iv, String	NovelCover,	final int width, final int heigh, final int radius)
	{
		final Bitmap bitmap = map.get(NovelCover);
		ImageLoader.getInstance().loadImage(NovelCover, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{


			}

			// Failure and cancellation leave the view's background as it was.
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				if (loadedImage != null)
				{
					int width1 = width;
					int heigh2 = heigh;
					// A zero width or height falls back to 100 or 50, giving a 2:1 target and
					// keeping the divisor below nonzero.
					if (width1 == 0)
					{
						width1 = 100;
					}
					if (heigh2 == 0)
					{
						heigh2 = 50;
					}
					long begin = System.currentTimeMillis();

					// 缩小后模糊，高度按目标宽高比计算
					Bitmap tran = transImage(loadedImage, loadedImage.getWidth() / 3, loadedImage.getHeight() / 3);
					// For a 900x1200 cover with the defaults, tran is 300x400 and the blur height
					// is 300*50/100 = 150; the multiplication runs before the integer division.
					Bitmap temp = blur(tran, tran.getWidth()*heigh2/width1);
					// With a positive radius, fillLeftTop's result becomes the background and temp
					// is recycled; otherwise temp itself is the background and is kept.
					if (radius > 0)
					{
						Bitmap b2 = BitmapUtil.fillLeftTop(temp, radius);
						iv.setBackgroundDrawable(BitmapUtil.getDrawable(b2));
						if (!temp.isRecycled())
							temp.recycle();
					}
					else
					{
						iv.setBackgroundDrawable(BitmapUtil.getDrawable(temp));
					}
					if (tran != null && !tran.isRecycled())
						tran.recycle();
					if (loadedImage.isRecycled())
						loadedImage.recycle();

				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		});
	}

	/**
	 * Drops about an eighth of the height at top and bottom and scales the middle to width x
	 * heigh; for 400x800 to 100x200, 600 rows from y = 100 are scaled by 0.25 and 1/3. If
	 * createBitmap throws, the source is returned.
	 */
	public static Bitmap transImage(Bitmap map, int width, int heigh)
	{
		Bitmap temp = map;
		try
		{
			int w = map.getWidth();
			int h = map.getHeight() - map.getHeight() / 4;
			Matrix matrix = new Matrix();
			float scaleWidth = ((float)width / w);
			float scaleHeight = ((float)heigh / h);
			matrix.postScale(scaleWidth, scaleHeight);
			temp = Bitmap.createBitmap(map, 0, map.getHeight() / 8, w, h, matrix, false);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return temp;
	}
}
