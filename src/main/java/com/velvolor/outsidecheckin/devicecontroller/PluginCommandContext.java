/*
 * Holds one plugin call's action, JSON arguments, callback, controller, socket notifier and
 * Android Context, which commands read while running.
 */
package com.velvolor.outsidecheckin.devicecontroller;

import android.content.Context;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class PluginCommandContext {

	public  String action;
	public  JSONArray args;
	public  CallbackContext callbackContext;
	public  String deviceCommandText;
	public  DeviceControllerImp deviceController;
	public  DeviceSocketNotify deviceSocketNotify;
	public Context systemContext;
	public  PluginCommandContext()
	{

	}

}
