/*
 * Fetches a URL with HTTP GET on worker threads and caches the last successful response in one of
 * two slots: URLs starting with the weather prefix use one slot, and every other URL uses the
 * other. Each slot's URL, body, status code and fetch time are held in static fields shared by all
 * instances and threads. They are mirrored into the private preferences file "HTTPGETINFO", and
 * init reloads them from there. Excute reads "url" from the first argument, and httpGet answers
 * through the callback from a background thread once the cache is fresh or polling gives up.
 * getInstance must bind a Context before any preferences helper runs, because the helpers open the
 * file through mContext.
 */
package com.velvolor.outsidecheckin.devicecontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpGetCommand extends AbstractCommand {

	/**
	 * URL of the latest Excute call; httpGet copies it before starting its worker, so later calls
	 * cannot change what an earlier worker fetches.
	 */
	private String _URL;
	/**
	 * Set by the constructor as well as by getInstance, so the most recently constructed object
	 * becomes the shared instance.
	 */
	private static HttpGetCommand _instance;
	/**
	 * Cache slot for URLs with the weather prefix. An empty body or a null time means there is no
	 * usable cache.
	 */
	private static String url_weather = "";
	/**
	 * Cache slot for every URL without the weather prefix; its fields mirror the slot above.
	 */
	private static String url_mweather = "";  //weather
	private static Calendar httpGetTime_weather = null;
	private static Calendar httpGetTime_mweather = null;
	private static String strResult_weather = "";
	private static String strResult_mweather = "";
	/**
	 * Stays 400 until a fetch or init overwrites it; init stores 0 when the preference key is
	 * absent.
	 */
	private static int statusCode_weather = 400;
	private static int statusCode_mweather = 400;
	private Context mContext;
	/**
	 * Static and opened lazily on the first helper call, using whichever Context is bound at that
	 * moment.
	 */
	private static SharedPreferences mSharedPreferences;

	private  static String SharePrefrences_TAG = "HTTPGETINFO";
	private final String url_weather_prefix = "http://www.weather.com.cn";
	/**
	 * Maximum cache age in milliseconds (10 minutes). A slot younger than this needs no new fetch.
	 */
	private final int ReflashTime = 600000;
	private final String URL_WEATHER_TAG = "URLWEATHER";
	private final String URL_MWEATHER_TAG = "URLMWEATHER";

	private final String RESULT_WEATHER_TAG = "RESULTWEATHER";
	private final String RESULT_MWEATHER_TAG = "RESULTMWEATHER";

	private final String STATUS_WEATHER_TAG = "STATUSWEATHER";
	private final String STATUS_MWEATHER_TAG = "STATUSMWEATHER";

	private final String DATE_WEATHER_TAG = "DATEWEATHER";
	private final String DATE_MWEATHER_TAG = "DATEMWEATHER";

	/**
	 * Returns true when a fetch is needed. It returns false only when the matching slot has a
	 * non-empty body, the same URL, a set time and an age under ReflashTime. For example, an age
	 * of 599000 ms gives false, and an age of 600000 ms gives true. An empty URL always gives
	 * true.
	 */
	public Boolean isNeedGet(String url)
	{
		if("".equals(url))
			return true;

		if(url.startsWith(url_weather_prefix))
		{
			if(!"".equals(strResult_weather)
					&&url.equals(url_weather)
					&&httpGetTime_weather!=null){
				Calendar ca1=Calendar.getInstance();
				long diff = ca1.getTimeInMillis() - httpGetTime_weather.getTimeInMillis();
				if(diff < ReflashTime){
					return false;
				}
			}
		}
		else{
			if(!"".equals(strResult_mweather)
					&&url.equals(url_mweather)
					&&httpGetTime_mweather!=null){
				Calendar ca1=Calendar.getInstance();
				long diff = ca1.getTimeInMillis() - httpGetTime_mweather.getTimeInMillis();
				if(diff < ReflashTime){
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Reports true if either stored URL needs a fetch; a slot with an empty URL counts as needing
	 * one.
	 */
	public Boolean isNeedGet()
	{
		boolean flag_weather = isNeedGet(url_weather);
		boolean flag_mweather = isNeedGet(url_mweather);
		if(!flag_weather && !flag_mweather)
			return false;
		else
			return true;

	}

	public HttpGetCommand()
	{
		commandName = "HttpGet";
		_instance = this;

	}

	/**
	 * Rebinds the Context and calls init on every call, but init only reloads slots whose URL is
	 * still empty.
	 */
	public static HttpGetCommand getInstance(Context context)
	{
		if(_instance == null)
			_instance = new HttpGetCommand();
		_instance.mContext = context;

		_instance.init();
		return _instance;
	}

	@Override
	public void backKeyPressed()
	{
		// Answers the pending call with the default error payload.
		returnError(null);
	}

	@Override
	protected void returnError(JSONObject succjson)
	{
		try {
			if(succjson == null)
			{
				succjson = new JSONObject();
				succjson.put("Status","400");
				succjson.put("Data","");
			}

			super.returnError(succjson);
			Log.i(HttpGetCommand.class.getName(), "Return:" + succjson.toString());
		}catch (Exception e)
		{

		}
	}

	@Override
    public Boolean Excute(PluginCommandContext commandContext)
	{
		// If the base class rejects the context, no fetch starts.
		if(!super.Excute(commandContext))
			return false;

		Boolean result = false;
		try
		{
			// Expects args[0] to be an object with a "url" key. A missing key throws, so Excute
			// returns false and httpGet never runs.
			JSONArray ja = _pluginContext.args;
			JSONObject jb = ja.getJSONObject(0);
			_URL = jb.getString("url");
			Log.i(HttpGetCommand.class.getName(), "URL:" + _URL);
			// True only means the worker started; the real result arrives later through the
			// callback.
			result = httpGet();

		}
		catch(Exception e)
		{
			result = false;
		}

		return result;
	}

	/**
	 * For each slot whose URL is empty, reloads it from preferences. Missing keys read as "", "",
	 * 0 and time 0. Because a time of 0 makes the slot's age far above ReflashTime, isNeedGet
	 * reports true until a real fetch succeeds.
	 */
	private void init(){

		if(url_weather.equals(""))
		{
			url_weather = getStringValueFormSharePrefrences(URL_WEATHER_TAG);
			strResult_weather = getStringValueFormSharePrefrences(RESULT_WEATHER_TAG);
			statusCode_weather = getIntValueFormSharePrefrences(STATUS_WEATHER_TAG);
			long timetemp = getLongValueFormSharePrefrences(DATE_WEATHER_TAG);
			httpGetTime_weather = Calendar.getInstance();
			httpGetTime_weather.setTimeInMillis(timetemp);
		}
		if(url_mweather.equals(""))
		{
			url_mweather = getStringValueFormSharePrefrences(URL_MWEATHER_TAG);
			strResult_mweather = getStringValueFormSharePrefrences(RESULT_MWEATHER_TAG);
			statusCode_mweather = getIntValueFormSharePrefrences(STATUS_MWEATHER_TAG);
			long timetemp = getLongValueFormSharePrefrences(DATE_MWEATHER_TAG);
			httpGetTime_mweather = Calendar.getInstance();
			httpGetTime_mweather.setTimeInMillis(timetemp);
		}

	}

	/**
	 * Refreshes each stored, non-empty URL whose slot is stale. It runs on the caller's thread, so
	 * the caller blocks for the one-second sleep.
	 */
	public void HttpGet(){

		if(!url_weather.equals("") && isNeedGet(url_weather)){
			httpGet_do(url_weather);
		}
		try
		{
			// Spaces the two refreshes one second apart.
			Thread.sleep(1000);
		}
		catch (Exception e)
		{

		}
		if(!url_mweather.equals("") && isNeedGet(url_mweather)){
			httpGet_do(url_mweather);
		}
	}

	/**
	 * Fire-and-forget: returns as soon as the thread starts. Only a 200 response updates a slot,
	 * and the fetched path becomes that slot's URL. A non-200 response or an exception leaves the
	 * old cache in place, so isNeedGet keeps returning true.
	 */
	private void httpGet_do(final String path)
	{

		/**
		 * 使用HttpClient请求HTTP服务器
		 */
		if(path == null || path.equals(""))
			return;
		Thread httpget = new Thread(new Runnable(){
			public void run() {
				try {

					if(!path.equals(""))
					{
						//2 拿到HttpClient客户端，构造一个客户端
						HttpGet request = new HttpGet(path);

						// Only the connection timeout (30 s) is set on these parameters.
						HttpParams httpParameters = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
						HttpClient httpclient = new DefaultHttpClient(httpParameters);

						// 3 客户端执行get请求
						HttpResponse response = httpclient.execute(request);
						// 4 客户端得到响应
						if(response.getStatusLine().getStatusCode() == 200){
							// 5 处理响应信息
							Log.i(HttpGetCommand.class.getName(),"请求服务器端成功");

							// Chooses the slot by the same prefix test that isNeedGet and httpGet
							// use, so the reader looks where the writer stored the data.
							if(path.startsWith(url_weather_prefix)) {
								strResult_weather = EntityUtils.toString(response.getEntity());

								url_weather = path;

								httpGetTime_weather = Calendar.getInstance();
								statusCode_weather = response.getStatusLine().getStatusCode();

								// Persists all four values so init can restore the slot in a later
								// process.
								saveStringValueToSharePrefrences(URL_WEATHER_TAG, url_weather);
								saveStringValueToSharePrefrences(RESULT_WEATHER_TAG, strResult_weather);
								saveIntValueToSharePrefrences(STATUS_WEATHER_TAG, statusCode_weather);
								saveLongValueToSharePrefrences(DATE_WEATHER_TAG, httpGetTime_weather.getTimeInMillis());
							}
							else {
								strResult_mweather = EntityUtils.toString(response.getEntity());

								url_mweather = path;

								httpGetTime_mweather = Calendar.getInstance();
								statusCode_mweather = response.getStatusLine().getStatusCode();

								saveStringValueToSharePrefrences(URL_MWEATHER_TAG, url_mweather);
								saveStringValueToSharePrefrences(RESULT_MWEATHER_TAG, strResult_mweather);
								saveIntValueToSharePrefrences(STATUS_MWEATHER_TAG, statusCode_mweather);
								saveLongValueToSharePrefrences(DATE_MWEATHER_TAG, httpGetTime_mweather.getTimeInMillis());
							}
						}else{
							Log.i(HttpGetCommand.class.getName(),"请求服务器端失败");
						}
						httpclient.getConnectionManager().shutdown();

					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}

		});
		httpget.start();
	}

	// 该方法实现HTTP GET请求网络数据
	protected Boolean httpGet() {
		// The worker keeps this call's URL and callback: a later Excute overwrites the fields.
		final String url = _URL;
		final PluginCommandContext pluginContext = _pluginContext;

		// If the cache is stale, starts a fetch and then polls isNeedGet every 2 s, up to 16 times
		// (about 32 s), stopping early once the slot holds fresh data for this URL.
		Thread httpget = new Thread(new Runnable(){
			public void run() {

				try {
					if (isNeedGet(url)) {
						httpGet_do(url);
						for(int i=0;i<16;i++)
						{
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(!isNeedGet(url))
								break;
						}
					}

					// Restores this call's context before answering, so the reply goes to this
					// call's callback even if a later Excute replaced the field.
					_pluginContext = pluginContext;
					if (!isNeedGet(url)) {

						JSONObject succjson = new JSONObject();
						// The status sent here is the stored int, 200 after a successful fetch.
						if(url.startsWith(url_weather_prefix)) {
							succjson.put("Status",statusCode_weather);
							succjson.put("Data",strResult_weather);
						}
						else{
							succjson.put("Status",statusCode_mweather);
							succjson.put("Data",strResult_mweather);
						}

						returnSuccess(succjson);
						Log.i(HttpGetCommand.class.getName(), "Return:" + succjson.toString());
					}
					else
						returnError(null);
				} catch (Exception e) {
					e.printStackTrace();
					returnError(null);
				}

			}

		});
		httpget.start();

		// Always true; success or failure is reported only through the callback.
		return true;
	}

	/**
	 * Each save helper writes one key and commits it synchronously.
	 */
	private void saveStringValueToSharePrefrences(String name, String value){

		if(mSharedPreferences==null)
			mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putString(name, value);
		mEditor.commit();
	}

	private void saveIntValueToSharePrefrences(String name, int value){
		if(mSharedPreferences==null)
			mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt(name, value);
		mEditor.commit();
	}

	private void saveLongValueToSharePrefrences(String name, long value){
		if(mSharedPreferences==null)
			mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putLong(name, value);
		mEditor.commit();
	}

	private String getStringValueFormSharePrefrences(String name){

		if(mSharedPreferences==null)
			mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		// Missing keys read back as "", 0 and 0L in these getters.
		return mSharedPreferences.getString(name, "");
	}

	private int getIntValueFormSharePrefrences(String name){

		if(mSharedPreferences==null)
			mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		return mSharedPreferences.getInt(name, 0);
	}

	private long getLongValueFormSharePrefrences(String name){

		if(mSharedPreferences==null)
			mSharedPreferences = mContext.getSharedPreferences(SharePrefrences_TAG, Context.MODE_PRIVATE);

		return mSharedPreferences.getLong(name, 0);
	}




}
