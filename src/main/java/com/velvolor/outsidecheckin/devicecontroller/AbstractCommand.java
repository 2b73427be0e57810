package com.velvolor.outsidecheckin.devicecontroller;

import org.json.JSONObject;

/**
 * Base of the commands: a command serves the action that equals its commandName, keeps the
 * controller busy from Excute until it answers the page, and then frees it.
 */
public abstract class AbstractCommand implements PluginCommand {

	protected String commandName;
	protected PluginCommandContext _pluginContext;

	@Override
	public Boolean canExcute(String commandText)
	{
		return commandText.equals(commandName);
	}

	@Override
	public Boolean Excute(PluginCommandContext commandContext)
	{
		_pluginContext = commandContext;
		if(!canExcute(commandContext.action))
			return false;

		_pluginContext.deviceController.setIsBusy(true);
		_pluginContext.deviceController.CurrentCommand = this;
		return true;
	}

	@Override
	public void backKeyPressed()
	{
		returnError(null);
	}

	@Override
	public void returnCommunicationError()
	{
		returnError(null);
	}

	protected void returnSuccess(JSONObject succjson)
	{
		_pluginContext.callbackContext.success(succjson);
		_pluginContext.deviceController.setIsBusy(false);
		_pluginContext.deviceController.CurrentCommand = null;
	}

	protected void returnError(JSONObject errjson)
	{
		_pluginContext.callbackContext.error(errjson);
		_pluginContext.deviceController.setIsBusy(false);
		_pluginContext.deviceController.CurrentCommand = null;
	}

}
