/*
 * Shows a text chat with one user through EaseMob and sends new text messages. After the views are
 * bound, init opens the peer's conversation, attaches a plain string list and registers a receiver
 * for the SDK's new-message broadcast. refresh then rebuilds every line from the conversation
 * after each send and each message from the peer. While resumed, the page is published in
 * activityInstance so other code can tell that this chat is open. The receiver is unregistered on
 * destroy.
 */
package com.dorlelin.model.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户的文字聊天(环信), extras: userId, nickName
 */
@EActivity(R.layout.activity_chat)
public class ChatActivity extends HeaderActivity {
	/**
	 * Page name reported to Umeng analytics at page start and end.
	 */
	private final String mPageName = "ChatActivity";
	/** 正在聊天的页面, 收到该会话的消息时不再提醒 */
	public static ChatActivity activityInstance;

	@Extra
	int userId;
	@Extra
	String nickName;
	@ViewById(R.id.listview)
	ListView mListView;
	@ViewById(R.id.et_content)
	EditText mEditText;

	private EMConversation conversation;
	ArrayAdapter<String> adapter;

	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only messages from this chat's peer mark the conversation read and redraw the list;
			// other senders are ignored here.
			if (getToChatUsername().equals(intent.getStringExtra("from"))) {
				conversation.markAllMessagesAsRead();
				refresh();
			}
		}
	};

	public String getToChatUsername() {
		// Chat account names are "user" followed by the numeric id, so userId 42 gives user42.
		return "user" + userId;
	}

	@AfterViews
	void init() {
		mActionBar.setLeftImage(R.drawable.ic_arrow_left).setTitle(nickName);
		// The conversation is keyed by the same user name that the receiver and send use.
		conversation = EMChatManager.getInstance().getConversation(getToChatUsername());
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(adapter);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		registerReceiver(newMessageReceiver, filter);
		refresh();
	}

	/**
	 * Rebuilds the whole list from the conversation each time; sent messages are labelled 我 and
	 * received ones with the peer's nickname, giving lines such as 我: hi.
	 */
	private void refresh() {
		List<String> lines = new ArrayList<String>();
		for (EMMessage message : conversation.getAllMessages()) {
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			lines.add((message.direct == EMMessage.Direct.SEND ? "我" : nickName) + ": " + text);
		}
		adapter.clear();
		adapter.addAll(lines);
		// Scrolls to the last line so the newest message is in view.
		mListView.setSelection(lines.size() - 1);
	}

	@Click(R.id.btn_send)
	void send() {
		String text = mEditText.getText().toString().trim();
		// Input that is only whitespace trims to empty and is not sent.
		if (Common.empty(text)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(getToChatUsername());
		// The message-tab row reads these nickname attributes back, choosing by direction, so each
		// message carries both names.
		message.setAttribute("fromnickname", userInfoDPB.getUsername());
		message.setAttribute("tonickname", nickName);
		message.setAttribute("vip", userInfoDPB.isVip() ? "1" : "0");
		// Sent without a callback; refresh right after redraws the list from the conversation.
		EMChatManager.getInstance().sendMessage(message, null);
		mEditText.setText("");
		refresh();
	}

	@Click(R.id.commonui_actionbar_left_container)
	void back(View v) {
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Published on resume. onDestroy clears it only while it still points at this page, so an
		// older chat page cannot clear a newer one.
		activityInstance = this;
		// Messages that arrived while the page was in the background count as read once it is
		// visible again.
		conversation.markAllMessagesAsRead();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init, so the receiver stops before the page goes away.
		unregisterReceiver(newMessageReceiver);
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}
}
