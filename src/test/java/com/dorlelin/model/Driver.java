package com.dorlelin.model;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorlelin.model.widget.wheel.WheelView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's host (not a test): boots the app under Robolectric as Android would, from
 * its manifest, keeps the activity stack (starts what the app starts, delivers results, Back) and
 * reads typed commands from standard input. See README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Driver {
	/** Started activities, front last; each with the request that started it (null: none). */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
	/** A request for another app (camera, gallery) that the stack can't start: pick answers it. */
	private ShadowActivity.IntentForResult outside;
	private int toasts;
	/** The page each web view last finished loading. */
	private final Map<WebView, String> pages = new WeakHashMap<>();

	public static void main(String[] args) throws Exception {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		backend.Server server = backend.Server.fromSettings().start();
		System.out.println("[server] at " + server.base());
		System.exit(JUnitCore.runClasses(Driver.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		push(launch, null);
		settle();
		printFront();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] w = line.split("\\s+", 3);
			try {
				if (!command(w)) break;
				settle();
			} catch (Exception e) {
				System.out.println("! " + e); if (System.getProperty("driver.trace") != null) e.printStackTrace(System.out);
			}
			printFront();
		}
	}

	private boolean command(String[] w) throws Exception {
		switch (w[0]) {
		case "tap": {
			View v = find(w[1]);
			// as a touch does: the view, or the nearest parent that takes clicks (a list row)
			while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
			if (!v.isEnabled()) throw new IllegalStateException(w[1] + " is disabled");
			v.performClick();
			break;
		}
		case "type":
			((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "item": {
			View view = find(w[1]);
			int position = Integer.parseInt(w[2]);
			if (view instanceof WheelView) {
				turn((WheelView) view, position);
				break;
			}
			if (view instanceof AbsSpinner) {
				// a gallery or spinner comes to rest on the item, as after a fling
				((AbsSpinner) view).setSelection(position, true);
				break;
			}
			AdapterView<?> list = (AdapterView<?>) view;
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			// a row that handles its own click (no listener on the list) gets it as from a finger
			if (!list.performItemClick(row, position, list.getItemIdAtPosition(position))) row.performClick();
			break;
		}
		case "pull": {
			// a finger's pull released past the threshold: the spinner shows and the list's listener runs
			View v = find(w[1]);
			while (!(v instanceof SwipeRefreshLayout)) v = (View) v.getParent();
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout) v).setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(v)).onRefresh();
			break;
		}
		case "back":
			front().onBackPressed();
			break;
		case "wait":
			for (long left = Long.parseLong(w[1]); left > 0; left -= 50) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
				Thread.sleep(5);
			}
			break;
		case "pick":
			pick(new File(w[1]), w.length > 2 ? new File(w[2]) : null);
			break;
		case "start": {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass(w[1]));
			if (w.length > 2) {
				for (String pair : w[2].split("\\s+")) {
					String[] kv = pair.split("=", 2);
					if (kv[1].matches("-?\\d{1,9}")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
					else intent.putExtra(kv[0], kv[1]);
				}
			}
			push(intent, null);
			break;
		}
		case "dump":
			dump();
			break;
		case "shot":
			shot(new File(w[1]));
			break;
		case "quit":
			return false;
		default:
			System.out.println("! unknown command " + w[0]);
		}
		return true;
	}

	private Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	/** An activity of the manifest by its simple or full name. */
	private Class<?> activityClass(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.equals(name) || info.name.endsWith("." + name)) return Class.forName(info.name);
		}
		throw new ClassNotFoundException(name);
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, ShadowActivity.IntentForResult request) throws Exception {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, parcel(intent));
		stack.add(controller);
		requests.add(request);
		controller.setup();
	}

	/** A copy of the intent through a Parcel, as Android hands extras between activities. */
	private static Intent parcel(Intent intent) {
		if (intent == null) return null;
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Runs the main looper and lets worker threads finish; follows starts and finishes; draws a frame. */
	private void settle() throws Exception {
		for (int quiet = 0; quiet < 3;) {
			if (!stack.isEmpty()) topTask();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			quiet = followStack() || !stack.isEmpty() && finishPages(front().getWindow().getDecorView()) ? 0 : quiet + 1;
		}
		// as a screen would, so that what moves on drawing (a pager turning to its page) moves
		for (View root : stack.isEmpty() ? new ArrayList<View>() : roots()) {
			if (root.getWidth() > 0 && root.getHeight() > 0)
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tells the activity manager which activity is on top, as Android's task list does. */
	private void topTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front().getComponentName();
		shadowOf((ActivityManager) front().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private boolean followStack() throws Exception {
		boolean changed = false;
		for (int i = 0; i < stack.size(); i++) {
			ShadowActivity.IntentForResult started = shadowOf(stack.get(i).get()).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent() != null) {
				push(started.intent, started.requestCode >= 0 ? started : null);
				return true;
			}
			if (started != null && "application/vnd.android.package-archive".equals(started.intent.getType())) install(started.intent.getData());
			else if (started != null) System.out.println("started outside the app: " + (outside = started).intent);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (!activity.isFinishing()) continue;
			boolean wasFront = i == stack.size() - 1;
			ActivityController<? extends Activity> controller = stack.remove(i);
			ShadowActivity.IntentForResult request = requests.remove(i);
			if (wasFront) controller.pause();
			controller.stop().destroy();
			if (request != null && i > 0) {
				ShadowActivity shadow = shadowOf(activity);
				shadowOf(stack.get(i - 1).get()).receiveResult(request.intent, shadow.getResultCode(),
						parcel(shadow.getResultIntent()));
			}
			if (wasFront && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
			changed = true;
		}
		return changed;
	}

	/** A web view's page finishes loading, as Android reports it; nothing is fetched from outside, so it is empty. */
	private boolean finishPages(View v) {
		if (v instanceof WebView) {
			WebView web = (WebView) v;
			String url = shadowOf(web).getLastLoadedUrl();
			if (url == null || url.equals(pages.put(web, url)) || shadowOf(web).getWebViewClient() == null) return false;
			shadowOf(web).getWebViewClient().onPageFinished(web, url);
			return true;
		}
		boolean changed = false;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) changed |= finishPages(((ViewGroup) v).getChildAt(i));
		return changed;
	}

	/** Turns a wheel to the item at position with a finger's drag. */
	private static void turn(WheelView wheel, int position) throws Exception {
		Field height = WheelView.class.getDeclaredField("mItemHeight");
		height.setAccessible(true);
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		float to = y - (position - wheel.getCurrentItem()) * height.getInt(wheel);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** The package installer: installs the package of the apk the app hands to it. */
	private void install(Uri apk) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File copy = File.createTempFile("install", ".apk");
		try (InputStream in = app.getContentResolver().openInputStream(apk)) {
			Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PackageInfo info = app.getPackageManager().getPackageArchiveInfo(copy.getPath(), 0);
		shadowOf(app.getPackageManager()).installPackage(info);
		System.out.println("installed " + info.packageName);
	}

	/**
	 * Answers the front activity's pending camera, gallery or video recorder request with a file, as
	 * that app would (the recorder records into the folder it is given and hands back a cover too).
	 */
	private void pick(File file, File cover) throws Exception {
		ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
		ShadowActivity.IntentForResult request = shadowOf(top.get()).getNextStartedActivityForResult();
		if (request == null) request = outside;
		outside = null;
		if (request == null) throw new IllegalStateException("no pending camera, gallery or recorder request");
		Intent result = new Intent();
		if ("com.dorlelin.recoderplugin".equals(request.intent.getAction())) {
			File video = new File(request.intent.getStringExtra("path"), file.getName());
			File picture = new File(request.intent.getStringExtra("path"), cover.getName());
			Files.copy(file.toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.copy(cover.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
			result.putExtra("path", video.getPath());
			result.putExtra("imagePath", picture.getPath());
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
			Uri out = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (out != null) {
				try (OutputStream to = top.get().getContentResolver().openOutputStream(out)) {
					Files.copy(file.toPath(), to);
				}
			}
		} else {
			result.setData(Uri.fromFile(file.getAbsoluteFile()));
		}
		shadowOf(top.get()).receiveResult(request.intent, Activity.RESULT_OK, result);
	}

	/** Window roots, bottom first: the activity's and any dialog or popup over it. */
	@SuppressWarnings("unchecked")
	private List<View> roots() throws Exception {
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> out = new ArrayList<>();
		View decor = front().getWindow().getDecorView();
		boolean above = false;
		for (View v : (List<View>) views.get(instance)) {
			if (v == decor) above = true;
			if (above && v.isShown()) out.add(v);
		}
		if (out.isEmpty()) out.add(decor);
		return out;
	}

	private View find(String idName) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> roots = roots();
		// one on screen first (the pager's current page), else one scrolled out of sight
		for (boolean onScreen : new boolean[] { true, false }) {
			for (int i = roots.size() - 1; i >= 0; i--) {
				View v = findShown(roots.get(i), id, idName, onScreen);
				if (v != null) return v;
			}
		}
		throw new IllegalArgumentException("no visible view " + idName);
	}

	/** The view with the id; with no id of that name, the one showing the text. */
	private static View findShown(View v, int id, String text, boolean onScreen) {
		if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new Rect())) return null;
		if (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findShown(g.getChildAt(i), id, text, onScreen);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void printFront() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("> " + (stack.isEmpty() ? "(none)" : front().getClass().getSimpleName()));
		System.out.flush();
	}

	private void dump() throws Exception {
		for (View root : roots()) dump(root, "  ");
	}

	private void dump(View v, String indent) {
		// hidden, or off screen (a pager's other pages)
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
		String id = "";
		if (v.getId() > 0) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = "#" + v.getId();
			}
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : "";
		if (v instanceof android.widget.Checkable) text = (((android.widget.Checkable) v).isChecked() ? "[x] " : "[ ] ") + text;
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id)
					+ (text.isEmpty() ? "" : ": " + text));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + " ");
		}
	}

	private void shot(File file) throws Exception {
		List<View> roots = roots();
		View base = roots.get(0);
		Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : roots) {
			int save = canvas.save();
			int gravity = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) root.getLayoutParams()).gravity : 0;
			int x = (base.getWidth() - root.getWidth()) / 2;
			int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? base.getHeight() - root.getHeight()
					: root == base ? 0 : (base.getHeight() - root.getHeight()) / 2;
			canvas.translate(root == base ? 0 : x, y);
			root.draw(canvas);
			canvas.restoreToCount(save);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + file);
	}
}
