/*
 * Starts the app as Android would, with Robolectric as the host: launches the manifest's
 * MAIN/LAUNCHER activity, follows each activity it starts, prints what the screen shows and writes
 * a PNG of it to target/start.png. Run by the README's start command; it asserts nothing.
 */
package com.draratia.comic.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before the first activity is built.
		SiteServer.start();
		// Reports the card as mounted, so the run follows the path where external storage is
		// present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Each pass sets up one activity and takes the next intent it started; the loop ends when
		// the last activity started none, leaving activity as that last one.
		while (intent != null) {
			System.out.println("start: " + intent.getComponent().getClassName());
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			intent = shadowOf(app).getNextStartedActivity();
		}
		// About five seconds of real time (50 × 100 ms) for background threads, with the main
		// looper idled after each sleep so what they post runs before the screen is read.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		print(root, "  ");
		// The bitmap takes the decor view's laid-out size, so the PNG covers the whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View decor = dialog.getWindow().getDecorView();
			System.out.println("dialog:");
			print(decor, "  ");
			// The dialog is centred on the screen image: with a 480×800 window and a 400×300
			// dialog, the canvas moves by (40, 250) before the dialog draws.
			canvas.translate((root.getWidth() - decor.getWidth()) / 2, (root.getHeight() - decor.getHeight()) / 2);
			decor.draw(canvas);
		}
		// Opening the file fails if the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/start.png");
	}

	private static void print(View view, String indent) {
		// Views that are INVISIBLE or GONE are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children of an AdapterView get a row label appended to the indent, so each
				// printed line shows its row position, and nested lists stack their labels.
				print(group.getChildAt(i), indent + (view instanceof android.widget.AdapterView ? "  row " + i + ": " : ""));
			}
		}
	}
}
