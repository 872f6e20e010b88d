/*
 * Registers each instance under the "buy_vip" activity group as soon as HeaderActivity's creation
 * has run.
 */
package com.dorlelin.model.ui.vip;

import android.os.Bundle;

import com.dorlelin.model.ui.HeaderActivity;

public class VIPBaseActivity extends HeaderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActToGroup("buy_vip", this);
	}
}
