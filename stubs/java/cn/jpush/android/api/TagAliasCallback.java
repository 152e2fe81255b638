// Stand-in for the JPush SDK (a push service that can't be reached here): the answer to setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 = 成功 */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
