// Stand-in for the JPush push SDK, which no registry serves: setAlias only logs the alias.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface
{
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static void setAlias(Context context, String alias, TagAliasCallback callback)
	{
		Log.i("JPushInterface", "setAlias: " + alias);
	}
}
