package com.velvolor.outsidecheckin.devicecontroller;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;

/**
 * The plugin that the page calls: each action goes to the first command that can execute it.
 */
public class DeviceControllerImp extends CordovaPlugin {

	public PluginCommand CurrentCommand;
	private boolean isBusy = false;
	private PluginCommand[] commands = { new HttpGetCommand(), new JPushSetAliasCommand(), new SetOrientationCommand(), new SharedPreferencesVauleCommand() };

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
	{
		PluginCommandContext commandContext = new PluginCommandContext();
		commandContext.action = action;
		commandContext.args = args;
		commandContext.callbackContext = callbackContext;
		commandContext.deviceController = this;
		commandContext.systemContext = cordova.getActivity();
		// HttpGetCommand needs its context before init and the preference helpers run.
		HttpGetCommand.getInstance(commandContext.systemContext);

		for(PluginCommand command : commands)
		{
			if(command.canExcute(action))
				return command.Excute(commandContext);
		}
		return false;
	}

	public void setIsBusy(boolean isBusy)
	{
		this.isBusy = isBusy;
	}

	/**
	 * The hosting activity's back key: handed to the current command while the controller is busy.
	 */
	public void backKeyPressed()
	{
		if(isBusy && CurrentCommand != null)
			CurrentCommand.backKeyPressed();
	}

}
