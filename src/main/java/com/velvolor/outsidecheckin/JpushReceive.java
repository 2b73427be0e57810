package com.velvolor.outsidecheckin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

/**
 * Receives a push notification that the user opens and keeps the "url" of its extras, which
 * getValue "messageCallback" hands to the page.
 */
public class JpushReceive extends BroadcastReceiver {

	public static String url;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			url = extras.getString("url");
		}
		catch(Exception e)
		{
		}
	}

}
