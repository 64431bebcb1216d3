package com.eltetec.ecdict;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.services.ServicesStandIn;

/**
 * The start command (README): starts the app from MainActivity with the services' stand-in at the
 * default address, and writes a screenshot of each tab into target/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		ServicesStandIn services = ServicesStandIn.start(8790);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestApp.waitForDictionary(activity);
		int[] tabs = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3 };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			TestApp.idle();
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/tab" + (i + 1) + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		services.stop();
	}
}
