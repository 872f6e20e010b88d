// Stand-in for ShareSDK: a platform signs in with the local account of its settings (see PlatformDb),
// or fails for want of one; a share goes nowhere and reports success. Answers come later on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context, name);
	}

	public String getName() { return name; }
	public PlatformDb getDb() { return db; }
	public void SSOSetting(boolean disabled) {}
	public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

	public void authorize() { answer(1, db.getUserId() != null); }
	public void showUser(String account) { answer(2, db.getUserId() != null); }
	public void share(ShareParams params) { answer(3, true); }

	private void answer(final int action, final boolean ok) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (ok)
					listener.onComplete(Platform.this, action, new HashMap<String, Object>());
				else
					listener.onError(Platform.this, action, new IllegalStateException("no " + name + " account"));
			}
		});
	}

	/** What to share; nothing is sent anywhere. */
	public static class ShareParams {
		public void setTitle(String s) {}
		public void setTitleUrl(String s) {}
		public void setText(String s) {}
		public void setUrl(String s) {}
		public void setImageUrl(String s) {}
	}
}
