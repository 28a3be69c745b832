package com.alsavia.moodmix.net;

import android.content.Context;

import com.alsavia.moodmix.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: set the method and headers, then execute() returns the response body.
 * Call execute() off the main thread.
 */
public class HttpRequestHandlerImpl
{

	private String url;
	private Context context;
	private String tag;
	private String methodType = "GET";
	private Map<String, String> headers = new LinkedHashMap<String, String>();

	/**
	 * @param tag names the request in the log
	 */
	public HttpRequestHandlerImpl(String url, Context context, String tag)
	{
		this.url = url;
		this.context = context;
		this.tag = tag;
	}

	/**
	 * @param methodType e.g. "GET" or "POST"
	 */
	public void setMethodType(String methodType)
	{
		this.methodType = methodType;
	}

	/**
	 * Adds a request header. A second value for the same name replaces the first.
	 */
	public void setHeaders(String name, String value)
	{
		headers.put(name, value);
	}

	/**
	 * Sends the request and reads the whole response body.
	 * @throws IOException on a network failure or an HTTP error status
	 */
	public byte[] execute() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			connection.setRequestMethod(methodType);
			for (Map.Entry<String, String> header : headers.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			Logger.i(context, tag, " [HttpRequestHandlerImpl] [execute] : " + methodType + " " + url + ", response code " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toByteArray();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
