// Stand-in for the Cordova 2.x callback to the page, which no registry serves: the result that
// would reach the page is printed on standard output.
package org.apache.cordova.api;

import org.json.JSONObject;

public class CallbackContext
{
	public void success(JSONObject message)
	{
		System.out.println("success: " + message);
	}

	public void error(JSONObject message)
	{
		System.out.println("error: " + message);
	}
}
