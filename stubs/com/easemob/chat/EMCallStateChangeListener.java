// Stand-in for EaseMob chat: listener of voice/video call states; no calls can be made here.
package com.easemob.chat;

public interface EMCallStateChangeListener {
}
