/*
 * Shows one image full screen from the "url" extra, using the default avatar when that extra is an
 * empty string, and closes the screen when the image is tapped.
 */
package com.telsario.groundnut.wheatreader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telsario.groundnut.wheatreader.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 查看大头像
 */
public class LookIconActivity extends BaseActivity implements View.OnClickListener {

    private ImageView icon;
    private String url;


    /**
     * Puts the image address under the "url" key, which initView reads back.
     */
    public static void LauncherActivity(Context context, String url) {
        Intent i = new Intent(context, LookIconActivity.class);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    private void initView() {
        icon = (ImageView) findViewById(R.id.icon);
        url=getIntent().getStringExtra("url");
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The shared loader is set up with default settings here before displayImage uses it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // An empty string shows the bundled default head image; any other value is handed to the
        // loader.
        if("".equals(url)){
        	icon.setImageResource(R.drawable.head_defualt);
        }else{
        	imageLoader.displayImage(url, icon);
        }
        // Tapping the image is the way to close this screen.
        icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look, false);
        initView();
    }
}
