/*
 * Fetches and posts HTTP data as byte arrays and hands async results to native code. The blocking
 * methods return the body or null, and they report the HTTP status through slot 0 of a
 * caller-supplied int array. The async variants post to the main looper, where an AsyncTask runs
 * the same blocking code in the background. Its onPostExecute passes the body, the caller's
 * request id and the status to the thread manager's GL thread, which calls the native completion
 * method. A Basic-auth HTTPS fetch, a fire-and-forget POST and a setter for the default SSL socket
 * factory complete the class.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zf.ServiceLocator;
import com.zf.services.IThreadManager;

import com.zaldelix.zframework.utils.Base64Coder;
import com.zaldelix.zframework.utils.ZLog;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class ZURLLoader {
	final static String TAG = "ZURLLoader";

	/**
	 * Performs a GET. Slot 0 of response gets the status as soon as it is read, so a caller can
	 * tell a non-200 answer from an exception raised before it. Only 301, 302 and 303 are
	 * followed, and for one hop only.
	 */
	protected byte[] _loadURL(String location, int[] response) {
        java.net.URL url;
		try {
			url = new java.net.URL(location);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.connect();
			
			// response code tests
            int responseCode = conn.getResponseCode();
            response[0] = responseCode;
            ZLog.i(TAG, "_loadURL url: " + location + ", responseCode: " + responseCode);
            if ( responseCode != HttpURLConnection.HTTP_OK) {
            	// permitted redirects
            	if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) { // Redirected
            		String redirectLocation = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
            		conn.disconnect();
            		conn = (HttpURLConnection) new URL(redirectLocation).openConnection(); // new connection to the redirected URL
            		// getResponseCode connects the new request implicitly, and its status replaces
            		// the first one. It is not compared with 200, but an error status makes
            		// getInputStream throw below, which ends in null.
            		response[0] = conn.getResponseCode();
                    ZLog.i(TAG, "Original url \"" + location + "\" was redirected to \"" + redirectLocation + "\"");
            	} else {
            		return null;
            	}
            }
             
            try {
            	InputStream is = conn.getInputStream();
            	
            	DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                
                try {
                    int byteRead;
                    // Bytes are copied one at a time; the BufferedInputStream underneath keeps
                    // this from becoming one socket read per byte.
                    while (-1 != (byteRead = dis.read())) {
                        buffer.write(byteRead);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The stream is closed and the connection released even when copying fails.
                    is.close();
    				conn.disconnect();
                }
                ZLog.i(TAG, "_loadURL url: " + conn.getURL() + ", bytes read: " + buffer.size());
                return buffer.toByteArray();
            } catch (Exception e) {
            	e.printStackTrace();
            	return null;
            }
		} catch (MalformedURLException me) {
			me.printStackTrace();
			return null;
		} catch (IOException ie) {
			ie.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}

	/**
	 * Performs a POST that treats every status except 200 as failure, redirects included. params
	 * go out as a UTF-8 form-encoded query: {a=1, b=2} becomes "a=1&b=2" in the map's iteration
	 * order. data goes out as raw bytes, and each public wrapper passes only one of the two. Only
	 * MalformedURLException and IOException are caught.
	 */
	protected byte[] _postURL(String location, Map<String, String> params, byte[] data, int[] response) {
	     java.net.URL url;
	     try {
	         ZLog.i(TAG, "_postURL url: " + location);
	         url = new java.net.URL(location);
	         HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	         conn.setRequestMethod("POST");
	         conn.setDoInput(true);
	         conn.setDoOutput(true);

	         // now build post data
	         OutputStream os = conn.getOutputStream();
	         try // for OutputStream
	         {
		         if (params != null && !params.isEmpty()) { // String oriented
		        	 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		        	 Uri.Builder builder = new Uri.Builder();
		
		        	 Iterator<Entry<String, String>> iter = params.entrySet().iterator();
		        	 while (iter.hasNext()) {
		        		 @SuppressWarnings("rawtypes")
		        		 Map.Entry thisEntry = (Map.Entry) iter.next();
		        		 builder.appendQueryParameter((String) thisEntry.getKey(), (String) thisEntry.getValue());
		        	 }
		        	 String query = builder.build().getEncodedQuery();
		        	 writer.write(query);
		         	 writer.flush();
		         	 writer.close();
		         }
	        	 if (data != null) { // binary oriented
	        		 os.write(data);
	        	 }
	         } catch (IOException e) {
	        	 e.printStackTrace();
	        	 return null;
	         } finally {
	        	 // Closing the output stream in every case ends the request body before the
	        	 // response is asked for.
	        	 os.close();
	         }
	
	         conn.connect();
	
	         // response
	         int responseCode = conn.getResponseCode();
	         response[0] = responseCode;
	         ZLog.i(TAG, "_postURL url: " + location + ", responseCode: " + responseCode);
	         if ( responseCode != HttpURLConnection.HTTP_OK) { // anything but 200 is a failure
	         	return null;
	         }
	         // Read answer to return value
	         InputStream is = conn.getInputStream();
	         DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
	         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	         try { //
	             int byteRead;
	             while (-1 != (byteRead = dis.read())) {
	                 buffer.write(byteRead);
	             }
	         } catch (Exception e) {
	         	e.printStackTrace();
	         	return null;
	         } finally {
	             is.close();
	         }    
	         ZLog.i(TAG, "_postURL url: " + location + ", bytes read: " + buffer.size());
	         return buffer.toByteArray();
	     } catch ( MalformedURLException e1 ) {
	    	 e1.printStackTrace();
	     } catch ( IOException e1 ) {
	    	 e1.printStackTrace();
	     }
	     return null;
	}
	
    /**
     * The task is created and executed on the main looper because AsyncTask must be started from
     * the UI thread, which lets callers use this from any thread.
     */
    private void _asyncPostURL(final String location, final Map<String, String> params, final byte[] data, final int asyncrequest) {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
        		postURLTask task = new postURLTask();
        		task.params = params;
        		task.outputData = data;
        		task.asyncrequest = asyncrequest;
                task.execute(location);
            }
    	});
    }
    
    /**
     * The fields are set before execute. statusCode is filled by _postURL in the background and
     * read in onPostExecute on the main thread; it stays 0 if no status was read.
     */
    private class postURLTask extends AsyncTask<String, Void, byte[]> {
    	public Map<String, String> params;
    	public byte[] outputData;
    	public int asyncrequest;
    	private int[] statusCode = new int[1];
    	
    	@Override
        protected byte[] doInBackground(String... location) {
    		ZLog.i(TAG, "postURLTask::doInBackground");
            return _postURL(location[0], params, outputData, statusCode);
    	}

    	protected void onPostExecute(byte[] data) {
        	asyncLoadingFinished(data, asyncrequest, statusCode[0]);
        }
    }
    
    /**
     * Same flow as postURLTask, but for a GET through _loadURL.
     */
    private class LoadURLTask extends AsyncTask<String, Void, byte[]> {

    	public int asyncrequest;
    	private int[] statusCode = new int[1];
    	
    	@Override
        protected byte[] doInBackground(String... location) {
            return _loadURL(location[0], statusCode);
    	}

    	protected void onPostExecute(byte[] data) {
        	asyncLoadingFinished(data, asyncrequest, statusCode[0]);
        }
    }

	/**
	 * Builds a TLS context with null key and trust managers, so the platform defaults apply. It
	 * installs that context's socket factory as the default for HttpsURLConnection objects created
	 * afterwards in this process.
	 */
	@SuppressLint("TrulyRandom")
	public void acceptAllCertificates() {
		// set up ssl_context with the platform's default trust managers (Android requires a proper certificate)
		javax.net.ssl.SSLContext ssl_context = null;
		try {
			ssl_context = javax.net.ssl.SSLContext.getInstance("TLS");
			ssl_context.init(null, null, new java.security.SecureRandom());
		} catch (java.security.NoSuchAlgorithmException e) {
		    ZLog.e(TAG, "Could not get SSLContext for TLS");
			e.printStackTrace();
		} catch (java.security.KeyManagementException e) {
		    ZLog.e(TAG, "Could init SSLContex");
			e.printStackTrace();
		}
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(ssl_context.getSocketFactory());
	}

    /**
     * Called from onPostExecute on the main thread and moves the result to the thread manager's GL
     * thread before the native callback. data is null when the request failed, and statusCode is 0
     * when no status was read.
     */
    void asyncLoadingFinished(final byte[] data, final int asyncrequest, final int statusCode) {
    	IThreadManager runner = ServiceLocator.getInstance().getService(IThreadManager.class);
    	runner.runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
		        notifyAsyncLoadFinished(ZURLLoader.this, data, asyncrequest, statusCode);
			}
		});
    }

    private native void nativeAsyncLoadFinished(byte[] data, int asyncrequest, int statusCode);
    
    /**
     * Static bridge to the given loader's native completion method.
     */
    static void notifyAsyncLoadFinished(ZURLLoader loader, byte[] data, int asyncrequest, int statusCode) {
    	loader.nativeAsyncLoadFinished(data, asyncrequest, statusCode);
    }
    
	/**
	 * Fire and forget: the body is sent and the answer is not used. Errors are logged and
	 * never reported back.
	 */
	public static void sendPostRequest(final String destination, final String contentType, final byte[] content) {
		
			try {
				final URL url = new URL(destination);
				final URLConnection conn = url.openConnection();

				// Set the HTTP headers of this connection
				conn.setDoOutput(true);

				conn.setRequestProperty("Content-Type", contentType);

				OutputStream os = null;
				// Write the body of the HTTP request
				try {
					os = conn.getOutputStream();
					// If the body cannot be written, the request is abandoned before any response
					// is asked for.
					os.write(content); 
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					try {
						if (os != null)
							os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// the request goes out only when its answer is asked for
				conn.getInputStream().close();

			} catch (final Exception e) {
				e.printStackTrace();
			}
	}

	public byte[] loadAuthURLWithStatusCode(final String urlString,
									  final String username, final String password, final int[] statusCode) {
    	try {
	     ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + urlString);
	     final URL url = new URL(urlString);
	     HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
	     
	
		 try {
		   String base64String = username +":" +password;
		   urlConnection.setRequestProperty("Authorization", "Basic "+Base64Coder.encodeString( base64String ) );
		   // Host names must match the server certificate under strict rules, where a wildcard
		   // covers only one label.
		   urlConnection.setHostnameVerifier(new StrictHostnameVerifier());
		   
		   urlConnection.connect();

		   int responseCode = urlConnection.getResponseCode();
           ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + urlString + " responseCode: " + responseCode);
           if (statusCode != null)
        	   statusCode[0] = responseCode;
           InputStream is = urlConnection.getInputStream();
	 
           DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
           ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    
           int byteRead;
           while (-1 != (byteRead = dis.read())) {
               buffer.write(byteRead);
           }
           ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + urlString + " bytesRead: " + Integer.toString(buffer.size()));
           
           return buffer.toByteArray();
		
		 } catch (Exception e) {
		   e.printStackTrace();
		   return null;
		 } finally {
				// The connection is released on success and on failure alike.
				urlConnection.disconnect();
		 }
		} catch (Exception e) {
	     	e.printStackTrace();
			return null;
		}
	}

	/**
	 * asyncrequest travels with the task and comes back unchanged to the native callback, so the
	 * native side can match the answer to its request.
	 */
	public void loadURLAsync(final String location, final int asyncrequest) {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
        		LoadURLTask task = new LoadURLTask();
        		task.asyncrequest = asyncrequest;
                task.execute(location);
            }
    	});
    }

	/**
	 * Blocking GET; it must not run on the main thread, where Android forbids network access.
	 */
	public byte[] loadURLWithStatusCode(String location, int[] statusCode) {
		return _loadURL(location, statusCode);
	}
    
	/**
	 * Blocking POST of raw bytes without form parameters.
	 */
	public byte[] postUrlWithDataAndStatusCode(String location, byte[] data, int[] statusCode) { 
		return _postURL(location, null, data, statusCode);
	}
    
    /**
     * Asynchronous raw-byte POST whose result arrives through the native callback.
     */
    public void postUrlWithDataAsync(String location, byte[] data, int asyncrequest) {
    	_asyncPostURL(location, null, data, asyncrequest);
    }
    
	/**
	 * Blocking POST of form-encoded parameters without a raw body.
	 */
	public byte[] postUrlWithParamsAndStatusCode(String location, Map<String, String> params, int[] statusCode) { 
		return _postURL(location, params, null, statusCode);
	}
    
    /**
     * Asynchronous form POST whose result arrives through the native callback.
     */
    public void postUrlWithParamsAsync(String location, Map<String, String> params, int asyncrequest) {
    	_asyncPostURL(location, params, null, asyncrequest);
    }
	    
}
