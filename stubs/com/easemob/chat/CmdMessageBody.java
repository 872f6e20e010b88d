// Stand-in for EaseMob chat: a command (pass-through) message's content, its action name.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public final String action;

	public CmdMessageBody(String action) { this.action = action; }
}
