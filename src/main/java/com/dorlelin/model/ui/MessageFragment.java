/*
 * Lists chat conversations that contain messages, orders them by VIP flag, unread count and time,
 * and records each chat partner in a local friend table. refreshChat is the only place that
 * rebuilds mList; it runs on pull-to-refresh, on onResume while the fragment is not hidden, and
 * when the fragment is shown again, with ishide saved across recreation to make that choice.
 * Swipe-deleting a row removes the conversation, its friend record and its unread count, then
 * updates the host's unread badge. Tapping a row opens either a notification screen for system
 * messages (those with a msgType attribute) or a chat screen, and a result from the notification
 * screen marks that message type's conversation as read.
 */
package com.dorlelin.model.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.dorlelin.mlove.ui.adpter.MessageViewHolder;
import com.dorlelin.mlove.ui.adpter.WBaseAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.ActionBar;
import com.dorlelin.model.widget.swipeMenu.SwipeMenu;
import com.dorlelin.model.widget.swipeMenu.SwipeMenuCreator;
import com.dorlelin.model.widget.swipeMenu.SwipeMenuItem;
import com.dorlelin.model.widget.swipeMenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

/**
 * 消息
 */
@EFragment(R.layout.fragment_message_listview)
public class MessageFragment extends BaseFragment implements
		SwipeMenuListView.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private static final String KEY_ORDER_LIST = "key_order_list";
	/**
	 * Static so that the static handlefriend can reach a context; it is set in initFragment, so
	 * handlefriend depends on that having run.
	 */
	private static FragmentActivity mContext;
	@ViewById(R.id.actionbar)
	ActionBar mActionBar;
	@ViewById(R.id.sl_listview)
	SwipeMenuListView mListView;
	@ViewById(R.id.mes_refresh)
	SwipeRefreshLayout rLayout;
	/**
	 * Backing list shared with the adapter; it holds only conversation objects, and every change
	 * is followed by notifyDataSetChanged.
	 */
	private List<Object> mList = new ArrayList<Object>();
	private WBaseAdapter<MessageViewHolder> mAdapter;
	private boolean ishide = false;
	private final String mPageName = "MessageFragment";
	/**
	 * Parsed from each conversation name in refreshChat, so after the loop it holds the value from
	 * the last numeric match.
	 */
	private int userId = 0; // 对方userId
	/**
	 * Parsed from the tapped conversation's name and passed to the chat screen.
	 */
	private int uid = 0;
	private String nickName = "";
	/**
	 * Set by a manual pull-to-refresh so that the next rebuild clears the image caches once.
	 */
	private boolean refreshByHand = false;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 统计页面
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the hidden flag so that onResume after recreation does not rebuild a list
			// that is hidden.
			ishide = savedInstanceState.getBoolean("ishide");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ishide", ishide);
	}

	/**
	 * 初始化
	 */
    @AfterViews void initFragment() {
		mContext = getActivity();
		rLayout.setOnRefreshListener(this);
		rLayout.setColorSchemeResources(R.color.tags_pink, R.color.tags_blue, R.color.tags_yellow,
	            R.color.tags_brown, R.color.tags_yellow_dark, R.color.tags_blue_light,
	            R.color.tags_blue);
		rLayout.setSize(SwipeRefreshLayout.DEFAULT);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setSwipe(true);
		mActionBar.setTitle(R.string.message);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu, int position) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item icon and background
				deleteItem.setIcon(R.drawable.ic_delete);
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#e4e8e9")));
				// Menu width is 100dp converted to pixels for the current screen density.
				deleteItem.setWidth(Common.dip2px(mContext, 100));
				deleteItem.setBackground(R.color.common_appcation_main_color);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(this);
		mAdapter = new WBaseAdapter<MessageViewHolder>(mContext, mList,
				new MessageViewHolder());
		mListView.setAdapter(mAdapter);
		onRefresh();
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The row is removed from mList first; handlefriend with type 1 then deletes the partner's
		// friend record, and the unread count is reset before the conversation is deleted so the
		// badge update sees the lower total.
		Object item = mList.get(position);
		if (item instanceof EMConversation) {
			mList.remove(position);
			EMConversation tobeDeleteCons = (EMConversation) item;
			handlefriend(userInfoDPB, tobeDeleteCons.getLastMessage(), 1);
			tobeDeleteCons.resetUnreadMsgCount();
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(),
					tobeDeleteCons.isGroup()); // 删除此会话
			((MainActivity) getActivity()).updateUnreadLabel();
			mAdapter.notifyDataSetChanged();
		}
		return false;
	}

	/**
	 * 刷新页面
	 */
    public void refreshChat() {

        mList.clear();
        List<EMConversation> handledList = new ArrayList<EMConversation>();
        List<EMConversation> allConversation = loadConversationsWithRecentChat();

        appConfigPB.isIsreadmodeall();
        for (int i = 0; i < allConversation.size(); i++) {
            EMConversation conversation = allConversation.get(i);
            String user = conversation.getUserName();
            // Example: the name "user123" gives userId 123; names without the prefix or with a
            // non-numeric rest leave userId unchanged.
            if (user.startsWith("user")) {
                String temp = user.substring(4);
                if (Common.isNumeric(temp))
                    userId = Integer.valueOf(temp);
            }

            // Because this sits inside the loop, a rebuild with no conversations leaves the flag
            // set until a later rebuild finds one.
            if (refreshByHand) {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
                refreshByHand = false;
            }

            EMMessage msg = conversation.getLastMessage();
            // Conversations without a last message are neither shown nor recorded as friends.
            if (msg != null) {
                handlefriend(userInfoDPB, msg, 0);
                handledList.add(conversation);
            }

        }
        mList.addAll(handledList);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        // getActivity returns null while the fragment is detached, so the badge update is skipped
        // then.
        if ((MainActivity) getActivity() != null)
            ((MainActivity) getActivity()).updateUnreadLabel();
    }

	/**
	 * <h3>Description： </h3>加载有消息的会话并排序
	 * 
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		List<EMConversation> list = new ArrayList<EMConversation>();
		
		for (EMConversation conversation : conversations.values()) {
			List<EMMessage> messages = conversation.getAllMessages();
			// Empty conversations are dropped here, which guarantees the comparator below always
			// has a last message to read.
			if (messages.size() != 0) {
				list.add(conversation);
			}
		}
		sortConversationByLastChatTime(list);
		return list;
	}

	/**
	 * <h3>Description： </h3>对会话按VIP、未读数和最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			List<EMConversation> conversationList) {
		// Both VIP: unread first, then newer first. Both non-VIP: newer first. Non-VIP against
		// VIP: the VIP one goes first only if it has unread messages, otherwise by time. In every
		// other case the first one goes first if it has unread messages, otherwise by time.
		// Example: VIP A with 2 unread at time 100 against non-VIP B at time 200 puts A first. A
		// non-numeric vip attribute makes Integer.valueOf throw NumberFormatException.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con1LastMessage = con1.getLastMessage();
				EMMessage con2LastMessage = con2.getLastMessage();
				String vip1 = con1LastMessage.getStringAttribute("vip", "0");
				String vip2 = con2LastMessage.getStringAttribute("vip", "0");
				int unreadnum1 = con1.getUnreadMsgCount();
				int unreadnum2 = con2.getUnreadMsgCount();
				
				int isvip1 = Integer.valueOf(vip1);
				int isvip2 = Integer.valueOf(vip2);
				
				long time1 = con1LastMessage.getMsgTime();
				long time2 = con2LastMessage.getMsgTime();
                return isvip1 == 1 && isvip2 == 1 ? (unreadnum1 > 0 ? (unreadnum2 > 0 ?
                        (time1 == time2 ? 0 : (time2 > time1 ? 1 : -1)) : -1) : (unreadnum2 > 0 ?
                        1 : (time1 == time2 ? 0 : (time2 > time1 ? 1 : -1)))) : isvip1 == 0
                        && isvip2 == 0 ? (time1 == time2 ? 0 : (time2 > time1 ? 1 : -1)) : isvip1 ==
                        0
                        && isvip2 == 1 ? (unreadnum2 > 0 ? 1 : (time1 == time2 ? 0 : (time2 > time1 ?
                        1 : -1))) : (unreadnum1 > 0 ? -1 : (time1 == time2 ? 0 : (time2 > time1 ?
                        1 : -1)));
			}
		});
	}

	/**
	 * The partner is the sender for a received message and the recipient for a sent one, with the
	 * nickname taken from the matching attribute; type 0 saves the friend record and any other
	 * value deletes it.
	 */
	public static void handlefriend(UserInfoDPB userInfoDPB, EMMessage lastMessage, int type) {
		String euser = "";
		String nickName = "";
		if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
			euser = lastMessage.getFrom();
			nickName = lastMessage.getStringAttribute("fromnickname", "");
		} else {
			euser = lastMessage.getTo();
			nickName = lastMessage.getStringAttribute("tonickname", "");
		}
		if (type == 0) {
			DatabaseApi.getDataBaseApi(mContext).savefriend(userInfoDPB.getUid(), euser, nickName);
		} else {
			DatabaseApi.getDataBaseApi(mContext).deletefriend(userInfoDPB.getUid(), euser);
		}
	}

	/**
	 * 跳转到聊天或通知消息
	 */
	@ItemClick(R.id.sl_listview)
	void onItemClick(int position) {
		Object item = mList.get(position);
		// Safe to cast because refreshChat only fills mList with conversations.
		EMConversation conversation = (EMConversation) item;
		String user = conversation.getUserName();
		if (user.startsWith("user")) {
			String temp = user.substring(4);
			if (Common.isNumeric(temp))
				uid = Integer.valueOf(temp);
		}
		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			if (lastMessage.direct == EMMessage.Direct.RECEIVE) {
				nickName = lastMessage.getStringAttribute("fromnickname", "");
			} else {
				nickName = lastMessage.getStringAttribute("tonickname", "");
			}
			
			// A msgType of -1 (absent) means an ordinary chat message; values 1 to 6 are passed on
			// as "type", other values pass no type, and request code 3 routes the result back to
			// onActivityResult.
			int type = lastMessage.getIntAttribute("msgType", -1);
			if (type != -1) { // 非普通环信消息
				Bundle bundle = new Bundle();
				switch (type) {
				case 1:
					bundle.putInt("type", 1) ;
					break;
				case 2:
					bundle.putInt("type", 2) ;
					break;
				case 3:
					bundle.putInt("type", 3) ;
					break;
				case 4:
					bundle.putInt("type", 4) ;
					break;
				case 5:
					bundle.putInt("type", 5) ;
					break;
				case 6:
					bundle.putInt("type", 6) ;
					break;
				}
				bundle.putString("title", nickName) ;
				Common.openActivity(mContext, NotifyMessageActivity_.class, bundle, 3);
				
			} else if (!Common.empty(nickName)) {
				Bundle bundle = new Bundle();
				bundle.putInt("userId", uid);
				bundle.putString("nickName", nickName);
				Common.openActivity(mContext, ChatActivity_.class, bundle);
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		ishide = hidden;
		if (!hidden) {
			refreshChat();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		if (!ishide) {
			refreshChat();
		}
	}

	@Override
	public void onRefresh() {
		refreshByHand = true;
		refreshChat();
		rLayout.setRefreshing(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the notification screen, which returns the message type whose
		// conversation should be marked read.
		if (android.app.Activity.RESULT_OK == resultCode && requestCode == 3 && data != null) {
			int type = data.getIntExtra("type", -1);
			cleanSystemMsg(type);
		}
	}

	private void cleanSystemMsg(int type) {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			EMMessage lastMessage = conversation.getLastMessage();
			if (lastMessage != null && lastMessage.getIntAttribute("msgType", -1) == type) {
				conversation.markAllMessagesAsRead();
				// The loop stops at the first match, so only one conversation of that type is
				// marked read.
				break;
			}
		}
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
