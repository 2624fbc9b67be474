/*
 * Launches the app's launcher activity under Robolectric against StandInServer and follows each
 * activity it starts, printing every screen's shown texts and saving a PNG of it before moving on.
 * start() polls in real time: it sleeps, drains the main looper, then takes the next
 * started-activity intent. Each new intent first captures the screen being left, then builds the
 * next screen and pushes the deadline back. show() and printTexts() do the capture, and shots
 * numbers the files in order.
 */
package com.ixtalor.countrypd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn test -Dtest=StartApp` starts the stand-in server, launches the manifest's
 * launcher activity under Robolectric and follows the screens it opens, printing each screen's
 * visible texts and writing a PNG of it under target/screens. With -Dstart.seconds=N it waits
 * N seconds (default 12) on the last screen before it stops; with -Dstart.login=USER:PASSWORD the
 * login is saved first, as the login page saves it, so that the start logs in by itself.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Counts captured screens; show() pre-increments it, so the files are numbered from 01.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StandInServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		String login = System.getProperty("start.login");
		if (login != null) {
			// Splits on every colon, so "u:p:q" saves user u and password p. commit() writes
			// synchronously, so the values exist before the launch below.
			app.getSharedPreferences("CustomerLoginInfo", 0).edit().putString("username", login.split(":")[0])
					.putString("password", login.split(":")[1]).putBoolean("isloginout", false).commit();
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		long seconds = Long.getLong("start.seconds", 12);
		long end = System.currentTimeMillis() + seconds * 1000;
		Activity screen = null;
		while (System.currentTimeMillis() < end) {
			if (intent != null) {
				if (screen != null) {
					show(screen);
				}
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(cls, intent).setup().get();
				System.out.println("== opened " + cls.getSimpleName());
				// The deadline counts from the latest opened screen: with the default 12, a screen
				// opened at 5 s ends the run at 17 s.
				end = System.currentTimeMillis() + seconds * 1000;
			}
			Thread.sleep(100);
			// Sleeping lets background work progress in real time; idle() then runs what it posted
			// to the main thread, which may start the next activity.
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		show(screen);
	}

	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
		printTexts(root);
		// A width or height of 0 is raised to 1, because createBitmap rejects empty sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file.getPath());
	}

	private void printTexts(View view) {
		// isShown() is false when any ancestor is hidden, so whole hidden subtrees are skipped;
		// the walk goes depth-first in child order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
