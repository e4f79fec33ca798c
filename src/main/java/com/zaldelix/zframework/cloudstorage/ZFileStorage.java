package com.zaldelix.zframework.cloudstorage;

import com.zaldelix.zframework.utils.ZLog;
import com.zf.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's save manager: saves are kept in memory and written to files in the app's files
 * folder on flush; loads see the latest save, written or not. A missing save loads as null.
 */
public class ZFileStorage extends ZCloudStorage
{
    private final Map<String, byte[]> pending = new HashMap<String, byte[]>();

    public synchronized void save(String name, byte[] data)
    {
        pending.put(name, data);
    }

    public synchronized byte[] load(String name)
    {
        if (pending.containsKey(name))
        {
            return pending.get(name);
        }
        try
        {
            return Files.readAllBytes(file(name).toPath());
        }
        catch (IOException e)
        {
            return null;
        }
    }

    @Override
    public synchronized void flush()
    {
        for (Map.Entry<String, byte[]> save : pending.entrySet())
        {
            try (FileOutputStream out = new FileOutputStream(file(save.getKey())))
            {
                out.write(save.getValue());
            }
            catch (IOException e)
            {
                ZLog.e("ZFileStorage", "Could not write " + save.getKey(), e);
            }
        }
        pending.clear();
    }

    private File file(String name)
    {
        return new File(ServiceLocator.instance().getGlobalContext().getFilesDir(), name);
    }
}
