package com.velvolor.outsidecheckin;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.velvolor.outsidecheckin.PluginExample.PageCallback;
import com.velvolor.outsidecheckin.devicecontroller.DeviceControllerImp;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The HttpGet cache in a fresh process (surefire gives each test class a JVM of its own): what the
 * "HTTPGETINFO" preferences hold is restored, and served while it is under 10 minutes old.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGetCacheRestoreTest
{
	@Test
	public void freshStoredEntryIsRestoredAndServedWithoutARequest() throws Exception
	{
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = DeviceControllerImpTest.startServer(requests);
		String fresh = DeviceControllerImpTest.url(server, "/fresh");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceControllerImpTest.storeHttpGet(activity, fresh, "stored body", Calendar.getInstance().getTimeInMillis());

		DeviceControllerImp controller = new DeviceControllerImp();
		controller.cordova = () -> activity;
		PageCallback callback = new PageCallback();
		controller.execute("HttpGet", new JSONArray("[{\"url\":\"" + fresh + "\"}]"), callback);
		callback.await(3000);
		assertEquals("success {\"Status\":200,\"Data\":\"stored body\"}", callback.result);
		assertEquals(0, requests.get());
		server.stop(0);
	}
}
