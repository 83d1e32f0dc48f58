package com.telsario.groundnut.wheatreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telsario.groundnut.wheatreader.activity.HomeActivity;
import com.telsario.groundnut.wheatreader.activity.LoadingActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not part of the test run): the stand-in server, then the app under Robolectric from its
 * launcher activity through to the home screen; prints what the screen shows and saves target/start.png.
 * Run: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		LoadingActivity loading = launch(LoadingActivity.class, new Intent());
		final View guide = loading.findViewById(R.id.guidViewPage);
		waitFor(() -> guide.getVisibility() == View.VISIBLE);
		loading.findViewById(R.id.ivComeIn).performClick();
		HomeActivity home = launch(HomeActivity.class, waitForStart(HomeActivity.class));
		final View root = home.getWindow().getDecorView();
		waitFor(() -> texts(root).size() > 8);
		settle(1000);
		System.out.println("== the home screen shows:");
		for (String t : texts(root)) System.out.println("  " + t);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: target/start.png");
	}
}
