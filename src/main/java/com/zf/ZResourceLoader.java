package com.zf;

import android.app.Activity;
import android.content.res.AssetManager;

import com.zf.ServiceLocator;

import com.zaldelix.zframework.utils.ZLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes data addressed by internal://, external://, assets:// or absolute paths.
 */
public class ZResourceLoader {
    public static final String TAG = "ZResourceLoader";
    
    // Path types
    static final String absolute = "/";
    static final String assets   = "assets://";
    static final String internal = "internal://";
    static final String external = "external://";

	private Activity m_activity;
	private AssetManager m_assetManager;
	
	public ZResourceLoader() {
		m_activity    = ServiceLocator.getInstance().getActivity();
		m_assetManager = m_activity.getAssets();
	}

	private static InputStream getInputStream(Activity activity, AssetManager manager, String location) throws IOException {
		if (location.startsWith(internal) || location.startsWith(external)) {
			InputStream inputStream = null;
			boolean useInternal = location.startsWith(internal);
			if (useInternal)
				location = location.replace(internal,"");
			else
				location = location.replace(external,"");
			File file;
			if (useInternal)
				file = new File(activity.getFilesDir(), location);
			else
				file = new File(activity.getExternalFilesDir(null), location);
			try {
				inputStream = new FileInputStream(file);
			} catch (Exception e) {
				ZLog.w(TAG, e.getMessage());
			}
            return inputStream;
		} else if (location.startsWith(absolute)) {
			InputStream inputStream = new FileInputStream(new File(location));
			return inputStream;
		} else { // Assume it's an asset to be loaded!
		    if (location.startsWith(assets)) { // remove prefix
		        location = location.replace(assets, ""); // location is now relative to assets dir
		    }
			InputStream inputStream = manager.open(location);
            return inputStream;
		}
	}

	/**
	 * Close failures are printed and swallowed, so cleanup in a finally block cannot replace the
	 * caller's result.
	 */
	private static void quietlyClose(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void createFolder(String folder) {
        if (folder.startsWith(internal)) { // internal:// path
            folder = folder.replace(internal, "");
            File file = new File(m_activity.getFilesDir(), folder);
            file.mkdirs();
        } else if(folder.startsWith(ZResourceLoader.absolute)){
            File file = new File(folder);
            file.mkdirs();
        	
        } else { // Assume that it's from the assets folder and you can't create anything in assets
        	ZLog.i(TAG, "Can't create anything in assets");
        }
	}

    /**
     * Returns null if the cache directory cannot be read.
     */
    public String getCachePath() {
        try {
        	return m_activity.getCacheDir().getAbsolutePath();
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }
    
    public String[] getFiles(String folder, String startsWith, String endsWith) {
        String[] array = null;
        List<String> hitlist = new ArrayList<String>();

        if (folder.startsWith(internal)) { // directory of application
            folder = folder.replace(internal, "");
            File dir = new File(m_activity.getFilesDir(), folder);
            // add all files in this directory that match the requested parameters
            File[] files = dir.listFiles();
            // listFiles yields null when the directory does not exist or is not a directory.
            if (files != null)
                for (File file : files) {
                    String fileName = file.getName();
                    if  (fileName.startsWith(startsWith) && fileName.endsWith(endsWith))
                        hitlist.add(fileName);
                }
        } else { // only internal:// folders are listed
            ZLog.i(TAG, "Folder not exists");
        }
        int size = hitlist.size();
        if (size == 0) return array;
        array = new String[size];
        hitlist.toArray(array);
        return array;
    }
	
    /**
     * Free bytes on the volume that holds the cache directory; 0 also stands for failure.
     */
    public long getFreeSpace() {
        try {
        	return m_activity.getCacheDir().getFreeSpace();
        } catch (Exception e) {
                e.printStackTrace();
        }
        return 0;
    }

    public String getInternalStoragePath() {
        try {
            return m_activity.getFilesDir().getAbsolutePath();
        } catch (Exception e) {
                e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Any path that is not internal, external or absolute is taken as an asset and reported as
	 * present without being opened.
	 */
	public boolean isFileExists(String file) {
		if (file.startsWith(internal)) {
			file = file.replace(internal, "");
			File check = new File(m_activity.getFilesDir(), file);
			return check.exists();
		}
		if (file.startsWith(external)) {
			file = file.replace(external, "");
			try {
				File check = new File(m_activity.getExternalFilesDir(null), file);
				return check.exists();
			} catch (Exception e) {
				ZLog.w(TAG, e.getMessage());
				return false;
			}
		}
		if (file.startsWith(absolute)) {
			File check = new File(file);
			return check.exists();
		}
		// else this is an asset
		return true;
	}
	
    /**
     * Sizes the buffer from available() and fills it with one read call. A null stream from
     * getInputStream fails inside the same try, so a missing internal or external file also gives
     * null.
     */
    public byte[] loadData(String location) {
		InputStream inputStream = null;
		try {
			inputStream = getInputStream(m_activity, m_assetManager, location);
			byte[] content = new byte[inputStream.available()];
			inputStream.read(content);
			return content;
		} catch (Exception e) {
			ZLog.i(TAG, "Can't load data: " + location);
			e.printStackTrace();
			return null;
		} finally {
			quietlyClose(inputStream);
		}
	}
	
	public void remove(String folder) {
        if (folder.startsWith(internal)) { // file from application folder
            folder = folder.replace(internal, "");
            File file = new File(m_activity.getFilesDir(), folder);
            file.delete();
        } else if(folder.startsWith(ZResourceLoader.absolute)){
            File file = new File(folder);
            file.delete();
        } else { // Assume that it's from the assets folder and you can't remove anything from assets
        	ZLog.i(TAG, "Can't remove anything from assets");
        }
	}	
	
    public void removeFolder(String folder) {
        if (folder.startsWith(internal)) { // internal:// path
            // Converting to a full path lets both accepted prefixes share the deletion code below.
            folder = new File(m_activity.getFilesDir(), folder.replace(internal, "")).getPath();
        } else if (folder.startsWith(absolute)){
            ; // do nothing since path is already filled in
        } else { // Assume that it's from the assets folder and you can't remove anything from assets
            ZLog.i(TAG, "Can't remove anything from assets");
            return;
        }
        // Delete the files directly inside the folder, then the folder itself.
        File dir = new File(folder);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            int length = files.length;
            for (int i = 0; i < length; i++) {
                files[i].delete();
            }
            dir.delete();
        }
    }
	
    /**
     * Creates missing parent directories only for internal and external targets; assets and
     * unknown prefixes are refused with a log line.
     */
    public void saveData(byte[] data, String location) {
		try {
			OutputStream out;
			if (!(location.startsWith(internal)  || 
				  location.startsWith(external) || location.startsWith(absolute))) {
				ZLog.i(TAG, "No rule for writing");
				return;
			}
			if (location.startsWith(internal)  ||
			    location.startsWith(external)) {
				// First make sure file path exists; if not create dirs, then write data to file
				boolean useInternal = location.startsWith(internal);
				if (useInternal)
					location = location.replace(internal, "");
				else
					location = location.replace(external, "");
				// "saves/a/b.dat" gives lastSlash 7, dirPath "saves/a" and file "b.dat". "b.dat"
				// gives lastSlash -1, so Math.max keeps substring(0, 0) valid, dirPath is "" and
				// the file lands in the root.
				int lastSlash = location.lastIndexOf('/');

				String dirPath = location.substring(0, Math.max(lastSlash, 0));
				String fileToWrite = location.substring(lastSlash + 1);
				File dir;
				if (useInternal)
					dir = new File(m_activity.getFilesDir(), dirPath);
				else
					dir = new File(m_activity.getExternalFilesDir(null), dirPath);
				dir.mkdirs();
				File file = new File(dir, fileToWrite);
				out = new BufferedOutputStream(new FileOutputStream(file));
			} else { // absolute path
				// Absolute paths get no mkdirs, so a missing parent directory makes
				// FileOutputStream throw, and the save is only logged.
				out = new BufferedOutputStream(new FileOutputStream(new File(location)));
			}
			out.write(data);
			out.close();
		} catch (Exception e) {
			ZLog.i(TAG, "Can't save data: " + location);
			e.printStackTrace();
		}
	}

}
