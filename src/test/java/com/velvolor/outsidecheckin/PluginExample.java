/*
 * Runs a file of page calls, one line at a time, against a DeviceControllerImp hosted by a
 * Robolectric activity, printing each line, execute's answer and each result the page would get.
 * PageCallback records results so the loop can wait for a command to answer; HttpGet answers still
 * missing after the short wait are collected and waited for at the end, then the requested
 * orientation is printed.
 */
package com.velvolor.outsidecheckin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.velvolor.outsidecheckin.devicecontroller.DeviceControllerImp;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: mvn -q test -Dtest=PluginExample -Dcalls=FILE runs FILE's calls, a line
 * each: "ACTION JSON-ARGS", "back" or "push JSON".
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample
{
	/** The page's callback: prints the result and keeps the last one. */
	static class PageCallback extends CallbackContext
	{
		/**
		 * volatile because an answer may be set from the command's own thread while await polls on
		 * the test thread.
		 */
		volatile boolean answered = false;
		volatile String result;

		@Override
		public void success(JSONObject message)
		{
			super.success(message);
			result = "success " + message;
			answered = true;
		}

		@Override
		public void error(JSONObject message)
		{
			super.error(message);
			result = "error " + message;
			answered = true;
		}

		void await(long millis) throws InterruptedException
		{
			// Polls every 50 ms until an answer arrives or the time runs out; a timeout returns
			// silently, leaving answered false.
			for(long end = System.currentTimeMillis() + millis; !answered && System.currentTimeMillis() < end; )
				Thread.sleep(50);
		}
	}

	@Test
	public void run() throws Exception
	{
		// Sends Android log lines, such as the alias JPushInterface logs, to standard output next
		// to the results.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceControllerImp controller = new DeviceControllerImp();
		controller.cordova = () -> activity;
		List<PageCallback> owed = new ArrayList<PageCallback>();

		for(String line : Files.readAllLines(Paths.get(System.getProperty("calls"))))
		{
			line = line.trim();
			if(line.isEmpty())
				continue;
			System.out.println("> " + line);
			// A limit of 2 splits only at the first space, so JSON args that contain spaces stay
			// whole.
			String[] parts = line.split(" ", 2);
			if(parts[0].equals("back"))
				controller.backKeyPressed();
			else if(parts[0].equals("push"))
			{
				activity.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(activity.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, parts[1]));
				shadowOf(Looper.getMainLooper()).idle();
			}
			else
			{
				PageCallback callback = new PageCallback();
				// A line with no args sends an empty array.
				boolean answer = controller.execute(parts[0], new JSONArray(parts.length > 1 ? parts[1] : "[]"), callback);
				System.out.println("answered: " + answer);
				if(answer)
					callback.await(3000);
				// Only HttpGet answers the page later, from a thread of its own.
				if(answer && parts[0].equals("HttpGet") && !callback.answered)
					owed.add(callback);
			}
		}
		// The long final wait gives each slow HttpGet time to answer before the test ends.
		for(PageCallback callback : owed)
			callback.await(40000);
		// Shows the effect of any SetOrientation lines in the file.
		System.out.println("requested orientation: " + activity.getRequestedOrientation());
	}
}
