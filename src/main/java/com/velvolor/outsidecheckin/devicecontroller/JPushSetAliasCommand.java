/*
 * Registers the device's JPush alias from args[0].alias and also stores it in the app's
 * preferences, keyed by the command name. setAlias(Context) can later read that stored value and
 * register it again.
 */
package com.velvolor.outsidecheckin.devicecontroller;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.velvolor.outsidecheckin.utils.SharedPreferencesAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPushSetAliasCommand extends AbstractCommand {


	public JPushSetAliasCommand()
	{
		commandName = "JPushSetAlias";
	}

	@Override
    public Boolean Excute(PluginCommandContext commandContext)
	{
		if(!super.Excute(commandContext))
			return false;

		try
		{
			JSONArray ja = _pluginContext.args;
			JSONObject jb = ja.getJSONObject(0);
			String alias = jb.getString("alias");

			// The alias is stored before it is registered, so setAlias(Context) can reapply it
			// later.
			SharedPreferencesAdapter.getInstance(_pluginContext.systemContext).saveStringValueToSharePrefrences(commandName, alias);

			return setAlias(alias);

		}
		catch(Exception e)
		{
			return false;
		}

	}

	private Boolean setAlias(String alias)
	{
		// Clears the controller's busy flag and current command; this path sends no callback
		// response.
		_pluginContext.deviceController.setIsBusy(false);
		_pluginContext.deviceController.CurrentCommand = null;
		JPushInterface.setAlias(_pluginContext.systemContext, alias, null);
		return true;
	}

	/**
	 * Re-registers the stored alias, skipping a null or empty value.
	 */
	public void setAlias(Context ctx)
	{
		String alias = SharedPreferencesAdapter.getInstance(ctx).getStringValueFormSharePrefrences(commandName);
		if(alias != null && !alias.equals(""))
			JPushInterface.setAlias(ctx, alias, null);
	}

}
