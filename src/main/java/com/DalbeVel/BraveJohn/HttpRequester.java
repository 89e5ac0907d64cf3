/*
 * Runs one HTTP request per instance as an AsyncTask and reports the result to native code through
 * MainActivity callbacks. A setter chooses a download, GET or POST and stores the request id with
 * the URL and either the body or the file name. doInBackground then runs the request with a 3 s
 * connect and 5 s read timeout. GET and POST deliver the response text as soon as it is read,
 * while failures set status to 0 for onPostExecute to report. Each onPostExecute ends with
 * nativeOnEndHttpRequest for the request id.
 */
package com.DalbeVel.BraveJohn;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class HttpRequester extends AsyncTask<String, Void, Void> {
	private final HttpClient httpClient;
	private String errorMessage = null;
    private String responseBody = null;
	/**
	 * This stays empty if no setter is called; then doInBackground matches no branch, status stays
	 * 1, and onPostExecute reports only an empty response.
	 */
	private String requestMethod = "";
    /**
     * The id is passed back in every native callback so native code can match results to its
     * requests.
     */
    private int requestId = 0;
    private String url = "";
    private String body = "";
    private String downloadFileName = "";
    /**
     * 1 means no failure so far; any failure path sets it to 0, which onPostExecute reports as
     * nativeOnFailedToReceiveHttpRequest.
     */
    private int status = 1;

    public HttpRequester() {
		// Create and configure an HttpClient.
		BasicHttpParams params = new BasicHttpParams();
		// Both timeouts are in milliseconds.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		httpClient = new DefaultHttpClient(params);
	}

    /**
     * The file is saved under the external cache directory under this name.
     */
    public void SetDownload(int requestId, String url, String fileName) {
    	requestMethod = "DOWNLOAD";
    	this.requestId = requestId;
    	this.url = url;
    	downloadFileName = fileName;
    }
    public void SetGET(int requestId, String url) {
    	requestMethod = "GET";
    	this.requestId = requestId;
    	this.url = url;
    }

    public void SetPOST(int requestId, String url, String body) {
        requestMethod = "POST";
        this.requestId = requestId;
        this.url = url;
        this.body = body;
    }

	@Override
	protected void onPreExecute() { 
        
	}
	@Override
	protected Void doInBackground(final String... args) {
		// These comparisons match only because the setters assign these same literals, so a method
		// string built at runtime would not match. A completed download leaves responseBody null,
		// so onPostExecute reports an empty response for it. An error status (400 and above) is
		// thrown as an HttpResponseException, so it is reported as a failure.
		if("DOWNLOAD" == requestMethod) {
			try {
                // If the file name or URL is empty, the request is marked failed without being
                // sent.
                if (downloadFileName.length() > 0 &&
                	url.length() > 0) {

	                // The download is written to a temp_ file first and renamed to its final name
	                // only once it is complete.
	                String path = MainActivity.b.getExternalCacheDir() + "/temp_" + downloadFileName;

	                HttpUriRequest request = new HttpGet(url);
	                // Asking for gzip lets the server compress the body; the stream is only
	                // decompressed if the response's Content-Encoding says gzip.
	                request.addHeader("Accept-Encoding", "gzip");
	                HttpResponse response = httpClient.execute(request);
	                
			        	InputStream inputStream = null;
			        	OutputStream outputStream = null;
	                try {
	                    // The content stream is taken before the status check so the finally block
	                    // also closes it when the error status is thrown.
	                    inputStream = response.getEntity().getContent();
	                    if (response.getStatusLine().getStatusCode() >= 400) {
	                        throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
	                    }

	                    final Header contentEncoding = response.getFirstHeader("Content-Encoding");
	                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	                        inputStream = new GZIPInputStream(inputStream);
	                    }

	                    File downloadPath = new File(path);
	                    outputStream = new FileOutputStream(downloadPath);
	                    // The body is copied in 4096-byte chunks until read returns -1 at end of
	                    // stream.
	                    byte[] buffer = new byte[4096];
						int readBytes = 0;
						while((readBytes = inputStream.read(buffer, 0, buffer.length)) != -1) {
							outputStream.write(buffer, 0, readBytes);
						}
	                } finally {
	                    // The output is flushed and closed before the rename so the renamed file
	                    // holds the whole body.
	                    if (outputStream != null) {
	                        outputStream.flush();
	                        outputStream.close();
	                    }
	                    if (inputStream != null) {
	                        inputStream.close();
	                    }
	                }
	                File tmpPath = new File(path);
					File newPath = new File(MainActivity.b.getExternalCacheDir() + "/" + downloadFileName);
					tmpPath.renameTo(newPath);
                } else {
                	status = 0;
                }
			} catch (Exception e) { 
				// Any exception, including the thrown error status, marks the download as failed.
				status = 0;
			}
		} else {
			try {
				if("GET" == requestMethod) {
					if (url.length() > 0) {
						// Perform the HTTP request.
						HttpUriRequest request = new HttpGet(url);
						request.addHeader("Accept-Encoding", "gzip");
						HttpResponse response = httpClient.execute(request);
						if (response.getStatusLine().getStatusCode() >= 400) {
							throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
						}

						////////////////////////////////////////////////////////////
						//
						// Get gzipped input stream

						InputStream inputStream = response.getEntity().getContent();

						Header contentEncoding = response.getFirstHeader("Content-Encoding");
						if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
							inputStream = new GZIPInputStream(inputStream);
						}

						//
						////////////////////////////////////////////////////////////

						responseBody = "";

						// readLine strips line endings, so a body of "a\nb" is delivered as "ab".
						// The reader decodes with the platform default charset.
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String line = null;
						StringBuilder builder = new StringBuilder();
						while ((line = reader.readLine()) != null) {
						    builder.append(line);
						}			    
						responseBody = builder.toString();
	                    // This callback runs on the background thread, before onPostExecute. The
	                    // length passed is the count of chars, not bytes.
	                    MainActivity.nativeOnReceivedHttpRequest(requestId, responseBody, responseBody.length());
	                    // Returning here still runs the finally block that shuts down the
	                    // connection manager.
	                    return null;
					} else {
                    	status = 0;					
					}
				} else if("POST" == requestMethod) {
	                // An empty URL or an empty body fails the request without sending it.
	                if (url.length() > 0 &&
	                	body.length() > 0) {
	                    HttpPost request = new HttpPost(url);
	                    request.addHeader("Accept-Encoding", "gzip");
	                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();

	                    // The body is split into form fields. For example "a=1&b=&c=3" gives a=1
	                    // and c=3, with b dropped because its value is empty. Each '=' only
	                    // switches to the value, so "x=1=2" gives x=12.
	                    String key = "";
	                    String value = "";
	                    boolean isKey = true;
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
	                    // This adds the last pair, which has no trailing '&' to trigger it.
	                    if (key.length() > 0 && value.length() > 0) {
	                        nvps.add(new BasicNameValuePair(key, value));
	                    }
	                    // The form entity percent-encodes the keys and values as UTF-8, so text in
	                    // the body that is already encoded, such as %20, gets encoded again.
	                    request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
	                    request.addHeader("Accept-Encoding", "gzip");
	                    // Perform the HTTP POST request
	                    HttpResponse response = httpClient.execute(request);
	                    if (response.getStatusLine().getStatusCode() >= 400) {
	                        throw new HttpResponseException(response.getStatusLine().getStatusCode(), url);
	                    }

	                    ////////////////////////////////////////////////////////////
	                    //
	                    // Get gzipped input stream

	                    InputStream inputStream = response.getEntity().getContent();

	                    Header contentEncoding = response.getFirstHeader("Content-Encoding");
	                    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	                        inputStream = new GZIPInputStream(inputStream);
	                    }

	                    //
	                    ////////////////////////////////////////////////////////////

	                    responseBody = "";
	                    
	                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                    String line = null;
	                    StringBuilder builder = new StringBuilder();
	                    while ((line = reader.readLine()) != null) {
	                        builder.append(line);
	                    }
	                    responseBody = builder.toString();
	                    MainActivity.nativeOnReceivedHttpRequest(requestId, responseBody, responseBody.length());
	                    return null;
	                } else {
	                	status = 0;
	                }
	            }
            } catch (ClientProtocolException e) {
	            Log.i("Moderato", "ClientProtocolException");
	            status = 0;
			} catch (IOException e) {
	            Log.i("Moderato", "IOException");
	            status = 0;
			} finally {
				// Shutting down the connection manager means the client cannot be reused, so each
				// instance serves a single GET or POST.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(final Void unused) {
		if (errorMessage != null) {
			System.out.println(errorMessage);
		} else {
			// These checks are independent. Every status 0 path but a GET or POST whose reading
			// fails partway also leaves responseBody null, so native code gets a failure followed
			// by an empty response.
			if(status == 0) {
				MainActivity.nativeOnFailedToReceiveHttpRequest(requestId);
			}
			if(responseBody == null) {
				MainActivity.nativeOnReceivedHttpRequest(requestId, "", 0);
			}
		}
		// This runs on the UI thread after every branch, so native code gets an end signal for
		// each task that completes.
		MainActivity.nativeOnEndHttpRequest(requestId);
	}
}
