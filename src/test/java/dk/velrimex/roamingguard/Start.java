/*
 * Launches MainActivity after starting the process lifecycle, prints the title and each visible
 * non-empty text of the window and of the latest dialog, then draws both into one bitmap. The
 * dialog is drawn centred over the half-dimmed screen before the bitmap is written.
 */
package dk.velrimex.roamingguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.velrimex.roamingguard.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: runs Roaming Guard in Robolectric as Android would launch it from the
 * launcher, prints what the screen shows and saves the window as target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The lifecycle starts before the activity so it records the app coming to the foreground.
		HostApp.startProcessLifecycle(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getSupportActionBar().getTitle());
		print(screen);
		// Expects a dialog to be showing once launch finishes; getLatestDialog gives null
		// otherwise.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = dialog.getWindow().getDecorView();
		System.out.println("== dialog");
		print(dialogView);

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// Black at alpha 128 of 255 dims the screen by about half, as behind a dialog.
		canvas.drawARGB(128, 0, 0, 0);
		// Centres the dialog: a 1080-pixel screen and a 900-pixel dialog give an offset of 90.
		canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
		dialogView.draw(canvas);
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/start.png");
	}

	private static void print(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed, so only visible words appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
