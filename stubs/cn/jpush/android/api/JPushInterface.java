/*
 * Stand-in for the push service (cn.jpush.android.api). No push server is reached and nothing is
 * pushed: setAlias answers 0, success, through its callback.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		callback.gotResult(0, alias, null);
	}
}
