/*
 * Bitmap helpers: wrap a bitmap as a drawable, find the external storage root, render the current
 * window to a PNG file, and copy a bitmap with only its top-left corner rounded. The two drawing
 * helpers create new bitmaps and do not modify the input bitmap.
 */
package com.telsario.pzlibrary.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * Bitmap转Drawable
     */
    public static Drawable getDrawable(Bitmap bitmap) {
        // System resources carry the device's default display density, not any app-specific
        // configuration.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * SD卡根目录；未挂载时返回""
     */
    public static String getSDCardPath() {
        // Only the read-write mounted state counts; MEDIA_MOUNTED_READ_ONLY falls through to the
        // empty result.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

    /**
     * 截取当前界面（整个窗口），以PNG保存为dirPath + fileName，目录不存在时创建
     */
    public static void getAndSaveCurrentImage(Activity activity, String dirPath, String fileName) {
        View decorView = activity.getWindow().getDecorView();
        // A window that has not been laid out yet reports size 0, and Bitmap.createBitmap rejects
        // a zero width or height, so nothing is saved.
        if (decorView.getWidth() <= 0 || decorView.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        // The mkdirs result is ignored; if the directory still can't be made, opening the stream
        // below throws and the error is only printed.
        new File(dirPath).mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dirPath, fileName));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycled in finally so the full-window bitmap is freed whether or not the write
            // succeeded; it is never returned.
            bitmap.recycle();
        }
    }

    /**
     * 把图片的左上角切成半径为radius（px）的圆角，返回新图
     */
    public static Bitmap fillLeftTop(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Path path = new Path();
        // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the first corner is rounded.
        float[] radii = { radius, radius, 0, 0, 0, 0, 0, 0 };
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radii, Path.Direction.CW);
        // The shader paints source pixels 1:1 inside the path; pixels outside it stay transparent
        // in the new ARGB_8888 output.
        new Canvas(output).drawPath(path, paint);
        return output;
    }
}
