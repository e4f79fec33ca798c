package com.zaldelix.zframework;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zaldelix.zframework.utils.Base64Coder;
import com.zaldelix.zframework.utils.ZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ZResourceLoader {

	public final static String TAG = "ZResourceLoader";
    final String assets = "assets://";
    final String internal = "internal://";
    final String external = "external://";
    
    private AssetManager assetManager;
    private Activity activity;
    
    GLSurfaceView mainView;
 
    public native void nativeAsyncLoadFinished(byte[] data, int asyncrequest);
    
    
    public ZResourceLoader(Activity _activity, GLSurfaceView view) {
        activity = _activity;
        assetManager = activity.getAssets();
        mainView = view;
        disableConnectionReuseIfNecessary();
    }
    
    /**
     * Build.VERSION.SDK is a string, so it is parsed; on API level 8 or lower both keep-alive
     * system properties are set to false for every connection in the process.
     */
    private void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive on API level 8 and below.
        if ( Integer.parseInt( Build.VERSION.SDK ) <= Build.VERSION_CODES.FROYO) {
            System.setProperty( "http.keepAlive", "false" );
            System.setProperty( "https.keepAlive", "false" );
        }
    }
    

    /**
     * The task is created and executed from a main-looper post, so callers on the render thread
     * can start it. The status code captured by the task is not forwarded to native code.
     */
    private void _asyncPostURL( final String url, final Map<String,String> data, final byte [] outputData, final int asyncrequest ) {
    	
		Handler h = new Handler(Looper.getMainLooper());		 
		h.post( new Runnable() {
			public void run() {
				postURLTask task = new postURLTask();
		    	task.params = data;
		    	task.outputData = outputData;
		    	task.asyncrequest = asyncrequest;
				task.execute(url);
			}
		});
    }
    
    /**
     * Blocking GET that buffers the whole body byte by byte; any failure opening or reading the
     * stream returns null.
     */
    protected byte [] _loadURL( String URL ) {
    	InputStream in;
    	 
        try {
        	 URL url = new URL( URL );
        	 in = url.openStream();
        } 
        catch( Exception e ) {
            e.printStackTrace();
            return null;
        } 
        
        DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
          
        ByteArrayOutputStream os = new ByteArrayOutputStream(); 
        
        int data;
 
        try {
            while ((data = dis.read()) != -1) {
            	os.write(data);
            }
        }
        catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return os.toByteArray();
    }
    
    /**
     * Writes the request body, then reads the status into responseCodeHolder[0] and returns the
     * body only for 200; other codes and I/O errors give null. The caller must pass an array of at
     * least one element.
     */
    protected byte [] _postURL( String URL, Map<String,String> data, byte [] outputData, int [] responseCodeHolder ) {
        ZLog.i( TAG, "_postURL url: " + URL );
        
        try {
            URL url = new URL( URL );

            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            
            try {
	            // form data
	            if (data != null && !data.isEmpty()) {
		            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));	 
	
		            Uri.Builder builder = new Uri.Builder();
		            for (Map.Entry<String,String> entry : data.entrySet()) {
					    builder.appendQueryParameter(entry.getKey(), entry.getValue());
					}
		            
					String query = builder.build().getEncodedQuery();
		            writer.write(query);
		            writer.flush();
		            writer.close();
	            } 
	            // binary data
	            if (outputData != null) {
	            	os.write(outputData);
	            } 
            } catch ( IOException e ) {
                e.printStackTrace();
            	return null; 
            }
            finally {
                os.close();
            }

            // The body stream has to be written and closed before the response is read;
            // getResponseCode then waits for the server's reply.
            conn.connect();
            
            int responseCode = conn.getResponseCode();
            
            responseCodeHolder[0] = responseCode;
            
            ZLog.i( TAG, "_postURL url: " + URL + ", responseCode: " + responseCode );
            
            if ( responseCode != HttpURLConnection.HTTP_OK )
            	return null;

            InputStream in = conn.getInputStream();

            DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
              
            ByteArrayOutputStream bytearrayOS = new ByteArrayOutputStream(); 
            
            int datavalue;
            try {
                while ((datavalue = dis.read()) != -1) {
                	bytearrayOS.write(datavalue);
                }
            }
            catch (Exception e) {
    			e.printStackTrace();
    			return null;
    		}
            finally {
            	in.close();
            }

            ZLog.i( TAG, "_postURL url: " + URL + ", bytes read: " + bytearrayOS.size() );
            
            return bytearrayOS.toByteArray();
        }
        catch( MalformedURLException e ) {          
        	e.printStackTrace();
        	return null;
        }
        catch( IOException e ) {
        	e.printStackTrace();
        	return null;
        }
    }

    /**
     * Builds a TLS context with the platform's default key and trust managers and installs its
     * socket factory as the default for every later HttpsURLConnection in the process.
     */
    public void acceptAllCertificates() {
        SSLContext sslContext = null;
        
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            ZLog.e(TAG, "Could not get SSLContext for TLS");
            e.printStackTrace();
        } catch (KeyManagementException e) {
            ZLog.e(TAG, "Could init SSLContex");
            e.printStackTrace();
        }

        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    }
    
    
    /**
     * Result bytes may be null; onPostExecute runs on the main thread, so the native callback is
     * queued onto the render thread instead of being called directly.
     */
    private class LoadURLTask extends AsyncTask<String, Void, byte[]> {
    	public int asyncrequest;
    	
    	@Override
        protected byte[] doInBackground(String... files) {
            String URL = files[0];
            return _loadURL( URL );
        }
        
        @Override
        protected void onPostExecute(final byte[] bytes) {
        	mainView.queueEvent( new Runnable() {
            	public void run() {
            		nativeAsyncLoadFinished(bytes, asyncrequest);
            	}
            });
        }
    }
	
    /**
     * statusCode is a one-element holder that _postURL fills during doInBackground and
     * onPostExecute reads afterwards.
     */
    private class postURLTask extends AsyncTask<String, Void, byte[]> {
    	public Map<String,String> params;
    	public byte [] outputData;
    	public int asyncrequest;
    	private int [] statusCode = new int[1];
    	
    	@Override
        protected byte[] doInBackground(String... files) {
    		ZLog.i( TAG, "postURLTask::doInBackground" );
    		
            String URL = files[0];
            return _postURL( URL, params, outputData, statusCode );
        }
        
        @Override
        protected void onPostExecute(byte[] bytes) {
        	asyncLoadingFinished( bytes, asyncrequest, statusCode[0] );
        }
    }
	
	void asyncLoadingFinished( final byte[] bytes, final int asyncrequest, int statusCodeHolder ) {
		mainView.queueEvent( new Runnable() {
        	public void run() {
        		nativeAsyncLoadFinished(bytes, asyncrequest);
        	}
        });
	} 
	
    public byte [] loadData(String URL) {
    	InputStream in;
    	 
        try {
        	// String.replace removes every occurrence of the prefix, not just the leading one; the
        	// rest of the path is taken relative to getFilesDir.
        	if (URL.startsWith(internal)) {
            	URL = URL.replace(internal, "");
                File file = new File(activity.getFilesDir(), URL);
                try {
                    in = new BufferedInputStream(new FileInputStream(file));
                } catch (Exception e) {
                    ZLog.i(TAG, "Can't load data: " + URL);
                    e.printStackTrace();
                    return null;
                }
            } else {
            	if(URL.startsWith(assets)){
            		URL = URL.replace(assets, "");
            	}
            	in = assetManager.open(URL);
            }
        	
        	// Sizes the buffer from available() and reads it in a single call.
        	byte [] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            
            return buffer;
        } 
        catch( Exception e ) {
        	ZLog.i(TAG, "Can't load data: " + URL);
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Sends an Authorization header of Basic followed by Base64Coder.encodeString applied to login
     * and password joined by a colon; like the other readers, any failure returns null.
     */
    public byte [] loadAuthURL( String url, String login, String password ) {
        try {
            URL newUrl;
            newUrl = new URL(url);

            URLConnection conn = newUrl.openConnection();
            conn.setDoInput(true);

            conn.setRequestProperty("Authorization",
                    "Basic " + Base64Coder.encodeString(login + ":" + password));

            InputStream in = conn.getInputStream();

            DataInputStream dis = new DataInputStream(new BufferedInputStream(
                    in));

            ByteArrayOutputStream bytearrayOS = new ByteArrayOutputStream();

            int datavalue;
            try {
                while ((datavalue = dis.read()) != -1) {
                    bytearrayOS.write(datavalue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                in.close();
            }

            return bytearrayOS.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same main-looper hand-off as _asyncPostURL; the result reaches native code later through
     * nativeAsyncLoadFinished with the same asyncrequest id.
     */
    public void loadURLAsync( final String URL, final int asyncrequest ) {
    	Handler h = new Handler(Looper.getMainLooper());
		 
		h.post( new Runnable() {
			public void run() {
				LoadURLTask task = new LoadURLTask();
		    	task.asyncrequest = asyncrequest;
				task.execute(URL);
			}
		});
    }
    
    public byte [] loadURL( String URL ) {
    	return _loadURL( URL );
    }
    
    
    public void postUrlWithDataAsync( final String url, final byte [] data, final int asyncrequest ) {
    	
    	_asyncPostURL( url, null, data, asyncrequest );
    }
    
    public void saveData(byte[] data, String URL) {
        try {
            OutputStream out = null;
            
            if(URL.startsWith(internal)) {
            	URL = URL.replace(internal, "");
	            String folder = URL.substring(0, URL.lastIndexOf('/'));
	            String filename = URL.substring(URL.lastIndexOf('/') + 1);
	            File dir = new File(activity.getFilesDir(), folder);
	            dir.mkdirs();
	            File file = new File(dir, filename);
                out = new BufferedOutputStream(new FileOutputStream(file));
            }
            else {
                ZLog.i(TAG, "No rule for writing");
            }

            out.write(data);
            out.close();
        } catch (Exception e) {
        	ZLog.i(TAG, "Can't save data: " + URL);
            e.printStackTrace();
        }
	}
	
    public void remove(String URL) {
    	if(URL.startsWith(internal)) {
    		URL = URL.replace(internal, "");
            File file = new File(activity.getFilesDir(), URL);
            file.delete();
        }
        else{
        	ZLog.i(TAG, "Can't remove anything from assets");
        }
    }
    
    /**
     * Deletes only the folder's direct entries; File.delete returns false for a non-empty
     * directory, so nested subfolders and then the folder itself stay in place.
     */
    public void removeFolder(String URL) {
    	if(URL.startsWith(internal)) {
    		URL = URL.replace(internal, "");
            File folder = new File(activity.getFilesDir(), URL);
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
    		folder.delete();
        }
        else{
        	ZLog.i(TAG, "Can't remove anything from assets");
        }
    }

	public boolean isFileExists(String URL) {
		if (URL.startsWith(internal)) {
			URL = URL.replace(internal, "");
			File dir = new File(activity.getFilesDir(), URL);
			return dir.exists();
		} else {
			return true;
		}
	}
	
	public String[] getFiles(String URL, String prefix, String suffix) {
		List<String> res = new ArrayList<String>();

		if (URL.startsWith(internal)) {
			URL = URL.replace(internal, "");
			File folder = new File(activity.getFilesDir(), URL);
			File[] files = folder.listFiles();			
			if (files!=null) {
				for (File f: files) {
					String filename = f.getName();
					if (filename.startsWith(prefix) && filename.endsWith(suffix)) {
						res.add(filename);
		            }
				}
			}			
		} else {
			ZLog.i(TAG, "Folder not exists");
		}
		
		int sz = res.size();
		if (sz==0) {
			return null;
		} else {
			String[] strRes = new String[sz];
			res.toArray(strRes);
			return strRes;
		}
    }

}
