/*
 * Locks the Activity's screen orientation to landscape or portrait, taken from
 * args[0].orientation. Unlike the other commands, Excute stores the context directly instead of
 * calling the base class's Excute. It sends no callback, and it returns false for a missing key or
 * any other value.
 */
package com.velvolor.outsidecheckin.devicecontroller;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetOrientationCommand extends AbstractCommand {

	public SetOrientationCommand()
	{
		commandName = "SetOrientation";
	}

	@Override
    public Boolean Excute(PluginCommandContext commandContext)
	{
		_pluginContext = commandContext;
		try
		{
			JSONArray ja = _pluginContext.args;
			JSONObject jb = ja.getJSONObject(0);
			String orientation = jb.getString("orientation");

			return setOrientation(orientation);

		}
		catch(Exception e)
		{
			return false;
		}

	}

	private Boolean setOrientation(String orientation)
	{
		// systemContext must be an Activity. Any other type throws ClassCastException here, which
		// Excute catches before returning false.
		Activity ctx = (Activity) _pluginContext.systemContext;
		if(ctx == null)
			return false;
		if(orientation.equals("landscape"))
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if(orientation.equals("portrait"))
			ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			return false;

		return true;
	}

}
