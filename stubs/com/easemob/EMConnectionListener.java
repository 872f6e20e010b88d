// Stand-in for EaseMob chat: connection events (error -1023 account removed, -1014 logged in elsewhere).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();
	void onDisconnected(int error);
}
