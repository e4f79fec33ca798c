package com.zf3.io;

import com.zf.ServiceLocator;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;

/**
 * Answers storage questions through the Context held by ServiceLocator. Each method that needs a
 * Context returns false or null when none is available yet. assetExists tests for an asset by
 * opening it, and any IOException counts as absent. fileExists checks a full path on disk
 * directly, with no Context.
 */
public class AndroidFileSystem {

  public boolean assetExists(String assetPath)
  {
    Context context = ServiceLocator.getInstance().getContext();
    if (context == null) {
      return false;
    }
    AssetManager manager = context.getAssets();
    try
    {
      // The stream is opened only to prove the asset exists and is closed straight away.
      manager.open(assetPath).close();
      return true;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  /**
   * Returns the AssetManager typed as Object, or null before a Context exists.
   */
  public Object assetManager()
  {
    Context context = ServiceLocator.getInstance().getContext();
    if (context == null) {
      return null;
    }
    AssetManager manager = context.getAssets();
    return manager;
  }

  public String cachesDirectory()
  {
    Context context = ServiceLocator.getInstance().getContext();
    if (context == null) {
      return null;
    }
    return context.getCacheDir().getAbsolutePath();
  }

  public boolean fileExists(String fullPath)
  {
    return new File(fullPath).exists();
  }

  public String filesDirectory()
  {
    Context context = ServiceLocator.getInstance().getContext();
    if (context == null) {
      return null;
    }
    return context.getFilesDir().getAbsolutePath();
  }
}
