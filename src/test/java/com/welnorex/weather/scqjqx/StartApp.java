package com.welnorex.weather.scqjqx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnorex.weather.scmobileweather.R;
import com.welnorex.weather.scqjqx._main.ADA;
import com.welnorex.weather.scqjqx._main.GuideA;
import com.welnorex.weather.scqjqx._main.LogoA;
import com.welnorex.weather.scqjqx._main.MainActivity;
import com.welnorex.weather.scqjqx.constant.C;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README), not a test: plays the phone. Starts the manifest's launcher with the
 * server replacement (AppTestBase), follows each screen the app opens, waits for what the screen's
 * own requests bring, and writes a screenshot of each screen to target/screens. The app is started
 * twice: first start splash, guide, main screen; later start splash, ads, main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
	/**
	 * A path relative to the working directory.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Numbers the files in the order the screens are seen, e.g. 01-LogoA.png, 02-GuideA.png.
	 */
	private int shots;
	/**
	 * A field, because the anonymous Callable cannot assign a local.
	 */
	private Intent next;

	@Test
	public void start() throws Exception {
		// Creates the directory before the first shot, since FileOutputStream does not create
		// missing directories.
		dir.mkdirs();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		follow(launcher);
		// a later start is a new process: no token yet
		C.token = "";
		follow(launcher);
	}

	/** Starts the intent's screen and each one it opens, until the main screen shows its data. */
	private void follow(Intent intent) throws Exception {
		// The loop ends only at MainActivity. Every other screen must open another one.
		while (true) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			final Activity screen = Robolectric.buildActivity(type, intent).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Each poll moves the looper on 100 ms, so the screen's callbacks and timers
					// run.
					ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
					return ready(screen);
				}
			});
			if (screen instanceof GuideA) {
				// the user pages through the guide and taps its start button
				ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_welcome);
				for (int page = 0; page < pager.getAdapter().getCount(); page++) {
					// Switches without smooth scrolling, so the shot shows the page itself and not
					// a transition.
					pager.setCurrentItem(page, false);
					shot(screen);
				}
				screen.findViewById(R.id.tv_start).performClick();
			} else {
				shot(screen);
			}
			if (screen instanceof MainActivity) {
				// the user closes the dialog and leaves
				ShadowDialog.getLatestDialog().cancel();
				screen.finish();
				return;
			}
			// the screen's own timers run until it opens the next one
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
					// Keeps the intent, because getNextStartedActivity hands each started intent
					// out only once.
					return (next = shadowOf(screen).getNextStartedActivity()) != null;
				}
			});
			intent = next;
		}
	}

	/** Whether the screen shows what its own requests bring. */
	private static boolean ready(Activity screen) {
		if (screen instanceof LogoA) {
			return C.token.length() > 0;
		}
		if (screen instanceof GuideA) {
			// the ad images for the next start are downloaded
			SharedPreferences sp = screen.getSharedPreferences("welcome_xml", 0);
			int num = sp.getInt("image_num", 0);
			// The last stored image is named under index num - 1. For example, image_num 2 is
			// checked through image_name_1.
			return num > 0 && new File(C.pathItem[6], sp.getString("image_name_" + (num - 1), "")).exists();
		}
		if (screen instanceof ADA) {
			ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			// The first image of the first page. A drawable means the ad image has loaded.
			return ((ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0)).getDrawable() != null;
		}
		// the main screen: the weather tab's data and the subscription check's answer
		TextView temp = (TextView) screen.findViewById(R.id.tv_temp);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Needs both the temperature text and the showing dialog.
		return temp != null && temp.getText().length() > 0 && dialog != null && dialog.isShowing();
	}

	/** Draws the screen, and a dialog it shows on top, into a PNG; prints the screen's name and the file. */
	private void shot(Activity screen) throws Exception {
		// Runs pending layout work before drawing.
		ShadowLooper.idleMainLooper();
		View view = screen.getWindow().getDecorView();
		// The qualifiers give 360x640 dp at xhdpi (2x), so the bitmap is 720x1280 px.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			// Alpha 150 of 255 darkens the screen beneath the dialog.
			canvas.drawColor(Color.argb(150, 0, 0, 0));
			// Centres the dialog with integer division. For example, a 600 px wide dialog on 720
			// px is shifted 60 px.
			canvas.translate((bitmap.getWidth() - top.getWidth()) / 2, (bitmap.getHeight() - top.getHeight()) / 2);
			top.draw(canvas);
		}
		String name = screen.getClass().getSimpleName();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(name + "  " + file.getPath());
	}
}
