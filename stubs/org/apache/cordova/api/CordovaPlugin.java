// Stand-in for the Cordova 2.x plugin base, which no registry serves: the host sets cordova and
// calls execute for each action of the page.
package org.apache.cordova.api;

import org.json.JSONArray;

public abstract class CordovaPlugin
{
	public CordovaInterface cordova;

	public abstract boolean execute(String action, JSONArray args, CallbackContext callbackContext);
}
