/*
 * Stand-in for the phone, played by Robolectric: it launches the manifest's launcher activity,
 * starts each activity the app asks for, runs the main looper as the phone's clock would, and
 * shows what the screen holds (its visible texts, or a PNG of it).
 */
package standins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

public class Phone {

	private static final String APP_PACKAGE = "jp.co.renrevan.kineticforumapp";
	private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	private Activity current;

	/**
	 * Taps the launcher icon: the manifest's launcher activity starts. The screen runs view
	 * animations and the speaker plays any sound.
	 */
	public Phone launch(Class<? extends Activity> launcher) {
		ShadowView.setUseRealDrawTraversals(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		show(Robolectric.buildActivity(launcher).setup());
		follow();
		return this;
	}

	public Activity current() {
		return current;
	}

	/** Lets the main looper run what is due now, and starts the activities asked for. */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Lets the phone's clock run on, as fast as the real one, so background work keeps pace. */
	public void run(Duration time) {
		for (long ms = 0; ms < time.toMillis(); ms += 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
		}
	}

	/**
	 * Runs the main looper until the condition holds, the phone's clock keeping pace with the
	 * background work meanwhile.
	 */
	public boolean waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return false;
	}

	/** The person leaves the app with the home button and comes back to the same screen. */
	public void leaveAndReturn() {
		for (ActivityController<? extends Activity> controller : running) {
			if (controller.get() == current) {
				controller.pause().stop().restart().resume();
			}
		}
		idle();
	}

	/** Starts each activity of the app that was asked for, in order. */
	public void follow() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next;
		while ((next = app.peekNextStartedActivity()) != null && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(APP_PACKAGE)) {
			app.getNextStartedActivity();
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				show(Robolectric.buildActivity(type, next).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private void show(ActivityController<? extends Activity> controller) {
		for (ActivityController<? extends Activity> other : new ArrayList<>(running)) {
			if (other.get() != controller.get()) {
				other.pause().stop();
				if (other.get().isFinishing()) {
					other.destroy();
					running.remove(other);
				}
			}
		}
		running.add(controller);
		current = controller.get();
	}

	/** Closes the app: every running activity is paused, stopped and destroyed. */
	public void close() {
		for (ActivityController<? extends Activity> controller : running) {
			if (!controller.get().isDestroyed()) {
				if (controller.get() == current) {
					controller.pause().stop();
				}
				controller.destroy();
			}
		}
		running.clear();
		idle();
	}

	/** The texts the screen shows, window by window (the activity first, then its dialogs). */
	public String screenText() {
		StringBuilder text = new StringBuilder();
		for (View root : windows()) {
			text.append("== ").append(root == current.getWindow().getDecorView() ? current.getClass().getSimpleName() : "dialog").append('\n');
			collect(root, text);
		}
		return text.toString();
	}

	private List<View> windows() {
		List<View> roots = new ArrayList<>();
		roots.add(current.getWindow().getDecorView());
		List<View> activities = new ArrayList<>();
		for (ActivityController<? extends Activity> controller : running) {
			activities.add(controller.get().getWindow().peekDecorView());
		}
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			if (root.getVisibility() == View.VISIBLE && !activities.contains(root)) {
				roots.add(root);
			}
		}
		return roots;
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			text.append("web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String value = tv.getText().toString();
			if (view instanceof EditText) {
				text.append("field: [").append(value).append("]\n");
			} else if (view instanceof CompoundButton) {
				text.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(value).append('\n');
			} else if (view instanceof Button) {
				text.append("button: ").append(value).append(view.isEnabled() ? "" : " (disabled)").append('\n');
			} else if (!value.isEmpty()) {
				text.append(value).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** Writes a PNG of the screen: the activity, with its dialogs drawn centred on top. */
	public void screenshot(File png) throws IOException {
		View decor = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : windows()) {
			int save = canvas.save();
			if (root != decor) {
				canvas.drawColor(0x99000000);
				canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
			}
			root.draw(canvas);
			canvas.restoreToCount(save);
		}
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
