/*
 * Launches the app's start screens under Robolectric without starting the Backend and checks which
 * activity each starts next. The launcher splash hands over to login after two seconds, unless it
 * was destroyed first, and login goes straight on to main when a user is stored. Each test first
 * clears the user held by MApp, because login decides from it.
 */
package com.dorlelin.model.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorlelin.model.MApp;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.utils.UserInfoManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its manifest: splash, login, and main for a stored user. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String next(Activity activity) {
		// Each call consumes one started intent; null when none is pending.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void splashOpensLoginTwoSecondsLater() {
		MApp.setUserInfoDPB(null);
		// With MApp's user cleared and UserInfoManager's invalidated no user is stored, so login
		// stays at the end.
		UserInfoManager.getUserInfoInstance().setDataInvalid();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(GuideActivity_.class, launch).setup().get();
		assertEquals(GuideActivity_.class.getName(), launch.getComponent().getClassName());

		// At 1900 ms nothing has started; 200 ms more passes the two-second mark at 2100 ms, and
		// login opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(next(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(LoginActivity_.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		// the splash left before its two seconds: nothing opens later
		Activity left = Robolectric.buildActivity(GuideActivity_.class, launch).setup().pause().stop().destroy().get();
		// Destroyed before its delay ran out, this splash must start nothing even after 2100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertNull(next(left));

		// nobody stored: the login screen stays
		assertNull(next(Robolectric.buildActivity(LoginActivity_.class).setup().get()));
	}

	@Test
	public void storedUserGoesOnFromLoginToMain() throws Exception {
		MApp.setUserInfoDPB(null);
		UserInfoDPB user = UserInfoManager.getUserInfoInstance();
		user.setUid(7);
		user.setTelephone("13800000007");
		// updateAll() writes the uid and telephone to storage, which the next step relies on.
		user.updateAll();
		// as after a restart: the user is read back from storage
		MApp.setUserInfoDPB(null);

		// Finding a stored user, login must start MainActivity_ at once, with no input.
		Activity login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		assertEquals(MainActivity_.class.getName(), next(login));
	}
}
