/*
 * Sends a form POST in the background and reports nothing back. SetPOST stores the URL and a body
 * of '&'-separated pairs; doInBackground turns these into form fields, posts them and reads the
 * whole response. The response is only logged and parsed as JSON as a check, and onPostExecute is
 * empty. There is no request id, and the HTTP status code is not checked.
 */
package com.DalbeVel.BraveJohn;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

class HttpRequesterLite extends AsyncTask<String, Void, Void> {
	private final HttpClient httpClient;
	private String errorMessage = null;
    private String responseBody = null;
	private String requestMethod = "";
    private String url = "";
    private String body = "";
    private int status = 1;

    public HttpRequesterLite() {
		// Create and configure an HttpClient.
		BasicHttpParams params = new BasicHttpParams();
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		httpClient = new DefaultHttpClient(params);
	}

    /**
     * This must be called before execute; otherwise requestMethod stays empty and doInBackground
     * sends nothing.
     */
    public void SetPOST(String url, String body) {
        requestMethod = "POST";
        this.url = url;
        this.body = body;
    }

	@Override
	protected void onPreExecute() { 
        
	}
	@Override
	protected Void doInBackground(final String... args) {
		try {
			if("POST" == requestMethod) {
                // An empty URL or empty body means no request is sent.
                if (url.length() > 0 &&
                	body.length() > 0) {
                    HttpPost request = new HttpPost(url);
                    request.addHeader("Accept-Encoding", "gzip");
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();

                    String key = "";
                    String value = "";
                    boolean isKey = true;
                    // This uses the same parsing as HttpRequester: "a=1&b=&c=3" gives a=1 and c=3,
                    // dropping b because its value is empty.
                    for(int i = 0;i < body.length();i++) {
                        if('&' == body.charAt(i)) {
                            if (key.length() > 0 && value.length() > 0) {
                                nvps.add(new BasicNameValuePair(key, value));
                            }
                            key = "";
                            value = "";
                            isKey = true;
                        } else if('=' == body.charAt(i)) {
                            isKey = false;
                        } else if (isKey) {
                            key += body.charAt(i);
                        } else {
                            value += body.charAt(i);
                        }
                    }
                    if (key.length() > 0 && value.length() > 0) {
                        nvps.add(new BasicNameValuePair(key, value));
                    }
                    // Keys and values are percent-encoded as UTF-8 here, so the body should hold
                    // raw, not already encoded, text.
                    request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
                    request.addHeader("Accept-Encoding", "gzip");
                    // Perform the HTTP POST request
                    HttpResponse response = httpClient.execute(request);

                    ////////////////////////////////////////////////////////////
                    //
                    // Get gzipped input stream

                    InputStream inputStream = response.getEntity().getContent();

                    // The stream is decompressed only when the server says the content is gzip.
                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }

                    //
                    ////////////////////////////////////////////////////////////

                    responseBody = "";
                    
                    // Line endings are dropped and the default charset is used, so "{\n}" is read
                    // as "{}".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    StringBuilder builder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    responseBody = builder.toString();
                    // The whole response body is written to the log.
                    Log.i("Moderato", "HttpRequesterLite result " + responseBody);
					// Parsed only to check that the response is valid JSON
					new JSONObject(responseBody);
                    return null;
                } else {
                	status = 0;
                }
            }
		} catch (ClientProtocolException e) {
			Log.i("Moderato", "ClientProtocolException");
		} catch (IOException e) {
			Log.i("Moderato", "IOException");
		} catch (JSONException e){
			Log.i("Moderato", "JSONException");
		} finally {
			// The client is shut down after the single request, so an instance cannot send a
			// second one.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	@Override
	protected void onPostExecute(final Void unused) {
	}
}
