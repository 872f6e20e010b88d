// Stand-in for Mob's SMSSDK: asks the stand-in backend (setting model.server) to issue a code for the
// phone; the backend checks it later. Failures are ignored, as the app counts down regardless.
package cn.smssdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SMSSDK {
	public static void getVerificationCode(String country, final String phone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String base = System.getProperty("model.server", "http://127.0.0.1:8090/moai2.0/");
					HttpURLConnection c = (HttpURLConnection) new URL(base + "sms/code").openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = c.getOutputStream()) {
						out.write(("tel=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
					}
					c.getResponseCode();
					c.disconnect();
				} catch (Exception ignored) {
				}
			}
		}).start();
	}
}
