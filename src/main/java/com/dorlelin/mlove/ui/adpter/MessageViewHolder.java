/*
 * Fills one message-tab row from an EaseMob conversation with the peer's nickname, the last
 * message's text, its time and the unread count. The adapter gets a fresh holder for each row
 * through newInstance. inflate caches the row's four text views in the holder's fields and bind
 * writes to them, so inflate must run on a holder before bind does. There is one view type,
 * numbered 0.
 */
package com.dorlelin.mlove.ui.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.dorlelin.model.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Row of the message tab for one EaseMob conversation: the peer's nickname, the last message, its
 * time and the unread count.
 */
public class MessageViewHolder implements MultiWonder<MessageViewHolder> {
    private TextView mName;
    private TextView mMessage;
    private TextView mTime;
    private TextView mUnread;

    @Override
    public MessageViewHolder newInstance() {
        return new MessageViewHolder();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getViewType(Object item) {
        return 0;
    }

    @Override
    public View inflate(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_system_item, parent, false);
        mName = (TextView) view.findViewById(R.id.tv_username);
        mMessage = (TextView) view.findViewById(R.id.tv_message);
        mTime = (TextView) view.findViewById(R.id.time);
        mUnread = (TextView) view.findViewById(R.id.tv_num);
        // The row layout has a right arrow, and this list hides it.
        view.findViewById(R.id.ic_arrow_right).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bind(Context context, Object item, int viewType) {
        EMConversation conversation = (EMConversation) item;
        EMMessage message = conversation.getLastMessage();
        // The peer's nickname travels with each message, as the sender's or the recipient's.
        boolean received = message.direct == EMMessage.Direct.RECEIVE;
        mName.setText(message.getStringAttribute(received ? "fromnickname" : "tonickname", ""));
        // Only text bodies show text; any other body type leaves the line blank.
        mMessage.setText(message.getBody() instanceof TextMessageBody
                ? ((TextMessageBody) message.getBody()).getMessage() : "");
        // The pattern gives a two-digit month and day, then the time on a 24-hour clock, so a
        // message sent at 2:05 pm shows its time part as 14:05.
        mTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(message.getMsgTime())));
        int unread = conversation.getUnreadMsgCount();
        mUnread.setText(String.valueOf(unread));
        // A count of 0 hides the badge; any positive count shows as its number, so 3 shows "3".
        mUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }
}
