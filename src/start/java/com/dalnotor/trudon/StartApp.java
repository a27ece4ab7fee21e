/*
 * Launches MainActivity under Robolectric with native graphics and lays out its window at the
 * configured screen size. It then prints each visible text by walking the view tree and draws the
 * window into a PNG under target. Both the print walk and the drawing depend on the measure and
 * layout done first.
 */
package com.dalnotor.trudon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotor.trudon.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host: MainActivity launched under Robolectric on a phone-sized screen
 * in Johannesburg; prints the texts the screen shows and writes a PNG of it. Run by
 * `mvn -Pstart test`, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-hdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = Phone.start();
		// The condition is true at once.
		Phone.waitFor(() -> true);
		View screen = activity.getWindow().getDecorView();
		// Exact specs at the window's own size, so the tree has sizes before it is printed and
		// drawn.
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, screen.getWidth(), screen.getHeight());
		System.out.println("== The screen shows:");
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== Screenshot: " + png);
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			// Returning here also skips the view's children, so a hidden layout hides all its
			// texts.
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text shows the hint in brackets, and a view with neither prints "[null]".
			// Buttons and EditTexts are TextViews, so they print too.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
