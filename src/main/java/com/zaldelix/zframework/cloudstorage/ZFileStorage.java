package com.zaldelix.zframework.cloudstorage;

import com.zaldelix.zframework.utils.ZLog;
import com.zf.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's save manager: saves are kept in memory and written to files in the app's files
 * folder on flush; loads see the latest save, written or not. A missing save loads as null.
 * The folder is taken while ZView builds the services: at game end the locator is already empty.
 */
public class ZFileStorage extends ZCloudStorage
{
    private final Map<String, byte[]> pending = new HashMap<String, byte[]>();
    private final File folder = ServiceLocator.instance().getGlobalContext().getFilesDir();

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
        try (FileInputStream in = new FileInputStream(file(name)))
        {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; )
            {
                data.write(buffer, 0, read);
            }
            return data.toByteArray();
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
        return new File(folder, name);
    }
}
