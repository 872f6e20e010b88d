// Stand-in for Mob's resource helper: looks up a string resource id by name in the app (0 if absent).
package com.mob.tools.utils;

import android.content.Context;

public class R {
	public static int getStringRes(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
