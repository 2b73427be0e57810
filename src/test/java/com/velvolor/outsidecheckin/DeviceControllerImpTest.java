/*
 * Drives DeviceControllerImp.execute as the page would, with a new Robolectric activity as host
 * for each test and one local HTTP server shared by the whole class. Each test sends actions
 * through call, which asserts that a command took the action, then checks the JSON text the
 * callback kept, the activity's requested orientation or the JPushInterface log. The server starts
 * once before all tests and stops after them, so its request counter runs on across tests and a
 * test compares against the value it read first.
 */
package com.velvolor.outsidecheckin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.sun.net.httpserver.HttpServer;
import com.velvolor.outsidecheckin.PluginExample.PageCallback;
import com.velvolor.outsidecheckin.devicecontroller.DeviceControllerImp;
import com.velvolor.outsidecheckin.devicecontroller.JPushSetAliasCommand;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job as the page calls it: DeviceControllerImp.execute with a Robolectric activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControllerImpTest
{
	/**
	 * Counts only requests answered with a body; it is never reset, so a test reads it before
	 * acting and checks the difference.
	 */
	static final AtomicInteger requests = new AtomicInteger();
	static HttpServer server;
	Activity activity;
	DeviceControllerImp controller;

	/** Answers 404 under /missing, and elsewhere "body of PATH" (PATH without its slash), counted. */
	static HttpServer startServer(AtomicInteger requests) throws Exception
	{
		// Port 0 lets the system pick a free port, which url reads back from the bound address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Paths under /missing get a 404 and are left out of the count, so the counter
			// measures only fetches that returned a body.
			boolean missing = path.startsWith("/missing");
			if(!missing)
				requests.incrementAndGet();
			// substring(1) drops the leading slash, so /news answers "body of news".
			byte[] body = ("body of " + path.substring(1)).getBytes("UTF-8");
			// The length given is the exact byte count written next, so the client reads the whole
			// body before close ends the exchange.
			exchange.sendResponseHeaders(missing ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	static String url(HttpServer server, String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Stores a 200 answer for url in the "HTTPGETINFO" preferences, as a call made at time would. */
	static SharedPreferences storeHttpGet(Context context, String url, String body, long time)
	{
		// commit returns once the values are stored, so a command created right after reads them;
		// time is in milliseconds, and callers pass now or eleven minutes ago to fall either side
		// of the ten-minute limit.
		SharedPreferences stored = context.getSharedPreferences("HTTPGETINFO", Context.MODE_PRIVATE);
		stored.edit().putString("URLMWEATHER", url).putString("RESULTMWEATHER", body)
				.putInt("STATUSMWEATHER", 200).putLong("DATEMWEATHER", time).commit();
		return stored;
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = startServer(requests);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@Before
	public void setUp()
	{
		// A new activity per test gives each test its own requested orientation and host context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		controller = new DeviceControllerImp();
		// CordovaInterface has only getActivity, so a lambda serves as the host.
		controller.cordova = () -> activity;
	}

	PageCallback call(String action, String args) throws Exception
	{
		PageCallback callback = new PageCallback();
		// True means some command's canExcute matched and its Excute accepted the action; the
		// result reaches the callback separately, possibly later.
		assertTrue(controller.execute(action, new JSONArray(args), callback));
		return callback;
	}

	@Test
	public void httpGetAnswersTheBodyThenServesTheSameUrlFromTheCache() throws Exception
	{
		String args = "[{\"url\":\"" + url(server, "/news") + "\"}]";
		int before = requests.get();
		PageCallback first = call("HttpGet", args);
		// The first answer needs a real fetch, so it gets a long wait.
		first.await(10000);
		assertEquals("success {\"Status\":200,\"Data\":\"body of news\"}", first.result);

		PageCallback second = call("HttpGet", args);
		second.await(1000);
		assertEquals(first.result, second.result);
		// One request served both calls, so the second answer came from what the first one stored.
		assertEquals(before + 1, requests.get());
	}

	@Test
	public void backKeyWhileHttpGetWaitsAnswersErrorOnce() throws Exception
	{
		// /missing would answer 404, but the back key is pressed at once, without waiting for that
		// reply.
		PageCallback callback = call("HttpGet", "[{\"url\":\"" + url(server, "/missing") + "\"}]");
		controller.backKeyPressed();
		// The expected answer is the error for the back key, with Status as the string "400" and
		// empty Data.
		assertEquals("error {\"Status\":\"400\",\"Data\":\"\"}", callback.result);

		// The answer freed the controller, so a second back key reaches no command.
		callback.result = null;
		controller.backKeyPressed();
		assertEquals(null, callback.result);
	}

	@Test
	public void getValueAnswersWhatSetValueStoredAndEmptyForAnAbsentName() throws Exception
	{
		// setValue's own answer is not checked; call only asserts that it was accepted.
		call("setValue", "[{\"name\":\"city\",\"value\":\"Paris\"}]");
		assertEquals("success {\"Value\":\"Paris\"}", call("getValue", "[{\"name\":\"city\"}]").result);
		// An unknown name answers an empty Value rather than an error.
		assertEquals("success {\"Value\":\"\"}", call("getValue", "[{\"name\":\"absent\"}]").result);
	}

	@Test
	public void openedNotificationUrlIsTheMessageCallback() throws Exception
	{
		// setPackage addresses the broadcast to this app, so its receiver for NOTIFICATION_OPENED
		// gets it.
		activity.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(activity.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"page.html\"}"));
		// Broadcasts are delivered on the main looper, so idling it runs JpushReceive.onReceive
		// and stores the url before getValue reads it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("success {\"Value\":\"page.html\"}", call("getValue", "[{\"name\":\"messageCallback\"}]").result);
	}

	@Test
	public void setOrientationSetsLandscapeOrPortraitAndRefusesOtherWords() throws Exception
	{
		call("SetOrientation", "[{\"orientation\":\"landscape\"}]");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		call("SetOrientation", "[{\"orientation\":\"portrait\"}]");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Matching is case-sensitive: "Landscape" is refused with false, and the orientation set
		// before stays.
		assertFalse(controller.execute("SetOrientation", new JSONArray("[{\"orientation\":\"Landscape\"}]"), new PageCallback()));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void jPushSetAliasHandsTheAliasOnAndKeepsItForLater() throws Exception
	{
		// Before any alias was given, setAlias hands nothing on, so JPushInterface logs nothing.
		new JPushSetAliasCommand().setAlias(activity);
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").isEmpty());

		call("JPushSetAlias", "[{\"alias\":\"user42\"}]");
		// JPushInterface.setAlias logs "setAlias: " plus the alias under its own tag, which is how
		// the test sees what was handed on.
		assertEquals("setAlias: user42", ShadowLog.getLogsForTag("JPushInterface").get(0).msg);

		ShadowLog.clear();
		// A new command instance still has user42, so the alias outlives the command that received
		// it.
		new JPushSetAliasCommand().setAlias(activity);
		assertEquals("setAlias: user42", ShadowLog.getLogsForTag("JPushInterface").get(0).msg);
	}

	@Test
	public void actionThatNoCommandServesAnswersFalse() throws Exception
	{
		// No command's canExcute matches, so execute returns false and the callback is never used.
		assertFalse(controller.execute("Unknown", new JSONArray("[]"), new PageCallback()));
		// "" is a part of "setValue|getValue" too, but the values command refuses it.
		assertFalse(controller.execute("", new JSONArray("[{\"name\":\"city\"}]"), new PageCallback()));
	}
}
