/*
 * Reacts to incoming-call broadcasts, but only while DemoHXSDKHelper reports a login. For a call
 * whose type is not "video" and whose caller is "user" followed by digits, it uses the digits as a
 * user id. It then fires ChatInfosRequest, which posts that uid with type "get" to
 * "c/msg/userinfo" through WebSyncApi and reads the username from the reply.
 */
package com.dorlelin.model.huanxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.utils.Common;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话广播接收者
 *
 */
public class CallReceiver extends BroadcastReceiver {
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			// 拨打方username
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			// 呼叫类型不为视频
			if (!"video".equals(type)&&from.startsWith("user")) {
				// Drops the four-letter "user" prefix: "user123" gives "123", which becomes uid
				// 123.
				String temp = from.substring(4);
				if (Common.isNumeric(temp)){
					int uid = Integer.valueOf(temp);
					ChatInfosRequest request = new ChatInfosRequest();
					Map<String, Object> params = new HashMap<>();
					params.put("uid", uid);
					params.put("type", "get");
					request.init(mContext, params, false);
					request.execute();
				}
			}

		}
	}

	class ChatInfosRequest extends AsyncHandle {

		@Override
		protected void handleData(JSONObject json, Map<String, Object> parameters)
				throws JSONException {
			// 获取简单信息
			String name = null;
			// code is inherited from AsyncHandle; the name is read only when code equals 1 and the
			// reply has a username key.
			if (1 == code && json.has("username")) {
				name = json.get("username").toString();
			}
			int uid = Integer.valueOf(parameters.get("uid").toString());
		}

		@Override
		protected String runTask(Map<String, Object> parameters) {
			return WebSyncApi.submitrequest("c/msg/userinfo", parameters);
		}

	}
}
