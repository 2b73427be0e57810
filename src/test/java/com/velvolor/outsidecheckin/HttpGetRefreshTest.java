package com.velvolor.outsidecheckin;

import android.app.Activity;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.velvolor.outsidecheckin.devicecontroller.HttpGetCommand;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In a fresh process, before any command exists, HttpGet() fetches again a stored URL whose entry
 * is over 10 minutes old.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpGetRefreshTest
{
	@Test
	public void staleStoredEntryIsFetchedAgainAndStored() throws Exception
	{
		AtomicInteger requests = new AtomicInteger();
		HttpServer server = DeviceControllerImpTest.startServer(requests);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long elevenMinutesAgo = Calendar.getInstance().getTimeInMillis() - 660000;
		SharedPreferences stored = DeviceControllerImpTest.storeHttpGet(activity, DeviceControllerImpTest.url(server, "/news"), "old body", elevenMinutesAgo);

		// No HttpGetCommand exists yet; getInstance makes one. The stale entry needs a fetch.
		HttpGetCommand command = HttpGetCommand.getInstance(activity);
		assertTrue(command.isNeedGet());
		command.HttpGet();
		for(int i = 0; i < 100 && !"body of news".equals(stored.getString("RESULTMWEATHER", "")); i++)
			Thread.sleep(50);
		assertEquals("body of news", stored.getString("RESULTMWEATHER", ""));
		assertEquals(1, requests.get());
		server.stop(0);
	}
}
