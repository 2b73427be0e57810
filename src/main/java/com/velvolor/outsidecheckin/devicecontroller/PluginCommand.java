/*
 * Contract for device commands: match a command text, run it, and report errors.
 */
package com.velvolor.outsidecheckin.devicecontroller;

public interface PluginCommand {

	void returnCommunicationError();
	void backKeyPressed();
	Boolean canExcute(String commandText);
	Boolean Excute(PluginCommandContext commandContext);
}
