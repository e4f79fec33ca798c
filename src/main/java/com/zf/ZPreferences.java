/*
 * Keeps a key-value store backed by a private SharedPreferences file and mirrored in an in-memory
 * map that serves every read. Each setter or deleter updates the map at once and queues the
 * matching editor change on m_executor, committing only when aAsync is true. Otherwise the change
 * waits in the editor until savePreferences or savePreferencesSync commits it. Public setters and
 * deleters then notify PreferencesWrapper, while the Internal variants skip notification; flush
 * blocks until queued editor work has run.
 */
package com.zf;

import android.content.Context;
import android.content.SharedPreferences;

import app.preferences.PreferencesWrapper;

import com.zaldelix.zframework.utils.ZUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ZPreferences {
	
	/**
	 * Holds the most recently constructed instance; each constructor call overwrites it.
	 */
	public static ZPreferences instance = null;
	
	/**
	 * Cache loaded in the constructor; no getter reads SharedPreferences after that.
	 */
	private Map<String, Object> m_allProperties;
	/**
	 * One editor shared by all queued tasks, so changes from several calls pile up in it until a
	 * commit.
	 */
	private SharedPreferences.Editor m_editor;
	
	/**
	 * Editor work runs here rather than on the caller's thread; flush compares this executor's
	 * task counts to wait for it.
	 */
	private ThreadPoolExecutor m_executor = ZUtils.executor(1, 59);
	
	public ZPreferences(Context context, String name)
	{
		SharedPreferences res = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		
		m_allProperties = new HashMap<String, Object>();
		
		Map<String, ?> properties = res.getAll();
		
		if(properties != null)
		{
			for(Map.Entry<String, ?> entry: properties.entrySet()) 
			{
				// Entries keep their stored types (Integer, Long, Float, Boolean, String), which
				// the typed getters below check.
				m_allProperties.put(entry.getKey(), entry.getValue());
			}
		}
		
		m_editor = res.edit();
		instance = this;
	}
	
	private void onAllKeysChanged() {
		PreferencesWrapper.notifyAllKeysChanged();
	}
	
	private void onKeyChanged(String aKey) {
		PreferencesWrapper.notifyKeyChanged(aKey);
	}
	
	public void deleteAllKeys(boolean aAsync) {
		deleteAllKeysInternal(aAsync);
		// One notification covers every removed key.
		onAllKeysChanged();
	}
	
	public void deleteAllKeysInternal(final boolean aAsync) {
		// A commit applies clear() before the editor's other changes, so the keys that may still
		// have a pending set are removed one by one as well.
		final ArrayList<String> remove = new ArrayList<String>(m_allProperties.keySet());
		// The cache is emptied before the editor task runs, so reads right after this call already
		// see no keys.
		m_allProperties.clear();
		
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.clear();
				for(String key: remove) {
					m_editor.remove(key);
				}
				// Without aAsync the clear stays pending in the editor until a later commit.
				if(aAsync) {
					m_editor.commit();
				}
			}
		});	       
	}
	
	public void deleteKey(String aKey, boolean aAsync) {
		deleteKeyInternal(aKey, aAsync);
		onKeyChanged(aKey);
	}
	
	public void deleteKeyInternal(final String aKey, final boolean aAsync) {
		m_allProperties.remove(aKey);
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.remove(aKey);
				if(aAsync) {
					m_editor.commit();
				}
			}
		});
	}
	
	public void deleteKeysStartingWith(String aKey, boolean aAsync) {
		deleteKeysStartingWithInternal(aKey, aAsync);
		// One all-keys notification covers however many keys matched, including none.
		onAllKeysChanged();
	}
	
	/**
	 * An empty prefix matches every key.
	 */
	public void deleteKeysStartingWithInternal(String aKey, final boolean aAsync) {
		final ArrayList<String> remove = new ArrayList<String>();
		
		// Keys are gathered first and removed after the loop, because removing from the map while
		// iterating its entrySet would throw ConcurrentModificationException.
		for(Map.Entry<String, Object> entry: m_allProperties.entrySet()) {
			String key = entry.getKey();
			if(key.startsWith(aKey)) {
				remove.add(key);
			}
		}
		
		for(String key: remove) {
			m_allProperties.remove(key);
		}
		
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				for(String key: remove) {
					m_editor.remove(key);
				}
				if(aAsync) {
					m_editor.commit();
				}
			}
		});
	}
	
	public void flush() {
		try {
			// Polls every 500 ms until the completed count catches up with the submitted count. It
			// does not commit, so edits made without aAsync stay pending; an interruption is
			// printed and ends the wait early.
			while(m_executor.getTaskCount() != m_executor.getCompletedTaskCount()) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Map<String, Object> getAllPreferences() {
		// Returns the cache map itself, so changing it alters what the getters return without
		// anything being written to the file.
		return m_allProperties;
	}
	
	public boolean getBooleanForKey(String aKey, boolean aDefaultValue) {
		Object result = m_allProperties.get(aKey);
		// Only a stored Boolean counts; any other type gives the default.
		if(result != null && result instanceof Boolean) {
			return ((Boolean) result).booleanValue();
		}
		
		return aDefaultValue;
	}

	public boolean getBooleanForKey(String aKey) {
		return getBooleanForKey(aKey, false);
	}
	
	public float getFloatForKey(String aKey, float aDefaultValue) {
		Object result = m_allProperties.get(aKey);
		// Any Number converts, e.g. a stored Integer 3 returns 3.0f.
		if(result != null && result instanceof Number) {
			return ((Number) result).floatValue();
		}
		
		return aDefaultValue;
	}
	
	public float getFloatForKey(String aKey) {
		return getFloatForKey(aKey, 0.0f);
	}

	public long getInt64ForKey(String aKey, long aDefaultValue) {
		Object result = m_allProperties.get(aKey);
		// Only a Long matches: a value saved with setIntForKey is an Integer, so this returns the
		// default for it.
		if(result != null && result instanceof Long) {
			return ((Long) result).longValue();
		}
		
		return aDefaultValue;
	}
	
	public long getInt64ForKey(String aKey) {
		return getInt64ForKey(aKey, 0);
	}
	
	public int getIntForKey(String aKey, int aDefaultValue) {
		Object result = m_allProperties.get(aKey);
		// Any Number converts with intValue, so a stored Float 2.7f gives 2 and a Long 5000000000
		// wraps to 705032704.
		if(result != null && result instanceof Number) {
			return ((Number) result).intValue();
		}
		
		return aDefaultValue;
	}
	
	public int getIntForKey(String aKey) {
		return getIntForKey(aKey, 0);
	}
	
	public String getStringForKey(String aKey, String aDefaultValue) {
		Object result = m_allProperties.get(aKey);
		// Any type comes back as text, e.g. Boolean true gives "true"; a null value stored by
		// setStringForKey gives the default.
		if(result != null) {
			return result.toString();
		}
		
		return aDefaultValue;
	}

	public String getStringForKey(String aKey) {
		return getStringForKey(aKey, null);
	}
	
	/**
	 * True even when the stored value is null.
	 */
	public boolean hasKey(String aKey) {
		return m_allProperties.containsKey(aKey);
	}
	
	public void savePreferences() {
		// Queues the commit on the executor instead of blocking the caller.
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				savePreferencesSync();
			}
		});
	}
	
	public void savePreferencesSync() {
		// Commits on the calling thread whatever the editor holds at that moment, which leaves out
		// changes from tasks still waiting on the executor.
		m_editor.commit();
	}
	
	public void setBooleanForKey(String aKey, boolean aValue, boolean aAsync) {
		setBooleanForKeyInternal(aKey, aValue, aAsync);
		onKeyChanged(aKey);
	}
	
	public void setBooleanForKeyInternal(final String aKey, final boolean aValue, final boolean aAsync) {
		// The cache changes before the editor task is queued, so getters see the new value at once
		// even if it is never committed.
		m_allProperties.put(aKey, Boolean.valueOf(aValue));
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.putBoolean(aKey, aValue);
				// aAsync true commits right after the put; false leaves the put pending until
				// savePreferences or savePreferencesSync.
				if(aAsync) {
					m_editor.commit();
				}
			}
		});	
	}
	
	public void setFloatForKey(String aKey, float aValue, boolean aAsync) {
		setFloatForKeyInternal(aKey, aValue, aAsync);
		onKeyChanged(aKey);
	}
	
	public void setFloatForKeyInternal(final String aKey, final float aValue, final boolean aAsync) {
		m_allProperties.put(aKey, Float.valueOf(aValue));
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.putFloat(aKey, aValue);
				if(aAsync) {
					m_editor.commit();
				}
			}
		});	
	}

	public void setInt64ForKey(String aKey, long aValue, boolean aAsync) {
		setInt64ForKeyInternal(aKey, aValue, aAsync);
		onKeyChanged(aKey);
	}
	
	public void setInt64ForKeyInternal(final String aKey, final long aValue, final boolean aAsync) {
		m_allProperties.put(aKey, Long.valueOf(aValue));
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.putLong(aKey, aValue);
				if(aAsync) {
					m_editor.commit();
				}
			}
		});	
	}
	
	public void setIntForKey(String aKey, int aValue, boolean aAsync) {
		setIntForKeyInternal(aKey, aValue, aAsync);
		onKeyChanged(aKey);
	}
	
	public void setIntForKeyInternal(final String aKey, final int aValue, final boolean aAsync) {
		m_allProperties.put(aKey, Integer.valueOf(aValue));
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.putInt(aKey, aValue);
				if(aAsync) {
					m_editor.commit();
				}
			}
		});	
	}
	
	public void setStringForKey(String aKey, String aValue, boolean aAsync) {
		setStringForKeyInternal(aKey, aValue, aAsync);
		onKeyChanged(aKey);
	}
	
	public void setStringForKeyInternal(final String aKey, final String aValue, final boolean aAsync) {
		// A null aValue is cached as null, so hasKey reports the key while getStringForKey returns
		// its default.
		m_allProperties.put(aKey, aValue);
		m_executor.execute(new Runnable() {
			
			@Override
			public void run() {
				m_editor.putString(aKey, aValue);
				if(aAsync) {
					m_editor.commit();
				}
			}
		});	
	}
}
