/*
 * Reads and writes string values in the private preferences file "SHAREPREFRENCES" for the
 * setValue and getValue actions. Excute takes "name" from args[0]. When the action is setValue
 * (ignoring case) it writes "value"; any other action reads the value and returns it as {"Value":
 * ...}. The name "messageCallback" is read from JpushReceive.url instead of from the file.
 */
package com.velvolor.outsidecheckin.devicecontroller;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvolor.outsidecheckin.JpushReceive;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedPreferencesVauleCommand extends AbstractCommand {

	private static String SharePrefrences_TAG = "SHAREPREFRENCES";
	private static SharedPreferences mSharedPreferences;

	public SharedPreferencesVauleCommand()
	{
		commandName = "setValue|getValue";
	}

	@Override
	public Boolean canExcute(String commandText)
	{
		if(commandText == null || commandText.equals(""))
			return false;
		// Substring test against "setValue|getValue". Both action names match, and so does any
		// fragment such as "Value" or "get".
		if(commandName.contains(commandText))
			return true;
		return false;
	}

	private void returnGetValue(String value)
	{
		try
		{
			JSONObject succjson = new JSONObject();
			// A null value is sent as an empty string. A key missing from the file also reads as
			// "".
			succjson.put("Value", value==null?"":value);
			super.returnSuccess(succjson);
		}
		catch (Exception e)
		{

		}
	}

	@Override
    public Boolean Excute(PluginCommandContext commandContext)
	{
		if(!super.Excute(commandContext))
		{
			returnError(null);
			return false;
		}

		try
		{
			JSONArray ja = _pluginContext.args;
			JSONObject jb = ja.getJSONObject(0);
			String name = jb.getString("name");

			// Any action that is not setValue, in any letter case, is treated as a read.
			if(commandContext.action.equalsIgnoreCase("setValue"))
			{
				String value = jb.getString("value");
				// A write sends no callback response. Missing keys answer an error and return false.
				setValue(name, value);
			}
			else
			{
				returnGetValue(getValue(name));
			}

		}
		catch(Exception e)
		{
			returnError(null);
			return false;
		}

		return true;
	}

	private void setValue(String name, String value)
	{
		saveStringValueToSharePrefrences(name, value);
	}

	private String getValue(String name)
	{
		// Matched ignoring case and never read from the file, so a value written under this name
		// is stored but not returned.
		if(name.equalsIgnoreCase("messageCallback"))
			return JpushReceive.url;
		return getSharedPreferencesVaule(name);
	}


	private String getSharedPreferencesVaule(String name){

		// Static and opened once, using the Context of the first call that reaches this helper.
		if(mSharedPreferences==null)
			mSharedPreferences = _pluginContext.systemContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		return mSharedPreferences.getString(name, "");
	}

	private void saveStringValueToSharePrefrences(String name, String value){

		if(mSharedPreferences==null)
			mSharedPreferences = _pluginContext.systemContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(name, value);
		mEditor.commit();
	}

}
