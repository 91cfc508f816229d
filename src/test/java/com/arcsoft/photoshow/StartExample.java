/*
 * Puts three photos, two of them on the same day, into a fresh device's photo store, starts a new
 * process and launches the main activity. It then reads that screen twice: its texts go to
 * standard output, and its decor view is drawn into a bitmap that is written as a PNG file.
 */
package com.arcsoft.photoshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part only (SD card, a few photos of two days in the photo store, launch
 * as the launcher would), then prints what the main screen shows and saves a picture of it as
 * target/start.png. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		AppRun.newDevice();
		AppRun.photoStore();
		AppRun.photo("beach1", 2011, 7, 2, 0);
		AppRun.photo("beach2", 2011, 7, 2, 0);
		AppRun.photo("party", 2011, 12, 31, 0);
		AppRun.newProcess();
		PhotoShow main = AppRun.launch().get();
		View screen = main.getWindow().getDecorView();
		System.out.println("Screen texts: " + AppRun.texts(screen));
		// The bitmap takes the decor view's laid-out size, so launch must already have measured
		// the window; createBitmap throws on a zero width or height.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		// PNG is lossless, so the quality of 100 has no effect here.
		picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Saved " + out.getAbsolutePath());
	}
}
