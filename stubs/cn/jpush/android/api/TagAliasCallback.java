/* Stand-in for the push service's alias callback (cn.jpush.android.api): see JPushInterface. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
