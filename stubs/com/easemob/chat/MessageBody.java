// Stand-in for EaseMob chat: the content of a message (text or command).
package com.easemob.chat;

public abstract class MessageBody {
}
