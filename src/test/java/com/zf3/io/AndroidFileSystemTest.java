/*
 * Checks that AndroidFileSystem answers asset and folder questions from the context registered in
 * ServiceLocator. Once the locator is cleaned up, it gives false or null instead.
 */
package com.zf3.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zf.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The engine's file system (it creates AndroidFileSystem itself): assets and the app's folders. */
@RunWith(RobolectricTestRunner.class)
public class AndroidFileSystemTest
{
    @Test
    public void answersFromTheApplicationContextTheGameRegisters() throws Exception
    {
        // as ZView registers it
        Context game = RuntimeEnvironment.getApplication();
        ServiceLocator.instance().registerContext(game);
        AndroidFileSystem files = new AndroidFileSystem();

        // geoid_map/README.md must be among the test assets; a missing asset gives false, not an
        // exception.
        assertTrue(files.assetExists("geoid_map/README.md"));
        assertFalse(files.assetExists("none.bin"));
        assertSame(game.getAssets(), files.assetManager());
        assertEquals(game.getCacheDir().getAbsolutePath(), files.cachesDirectory());
        assertEquals(game.getFilesDir().getAbsolutePath(), files.filesDirectory());
        // fileExists takes a full path, so a file is made in the files folder, and the same path
        // with an added suffix is checked as absent.
        File saved = new File(files.filesDirectory(), "a.bin");
        assertTrue(saved.createNewFile());
        assertTrue(files.fileExists(saved.getPath()));
        assertFalse(files.fileExists(saved.getPath() + ".none"));
    }

    @Test
    public void withoutAContextThereIsNothing()
    {
        // Cleaning up drops the registered context, as the null answers below show.
        ServiceLocator.instance().cleanup();
        AndroidFileSystem files = new AndroidFileSystem();

        assertFalse(files.assetExists("geoid_map/README.md"));
        assertNull(files.assetManager());
        assertNull(files.cachesDirectory());
        assertNull(files.filesDirectory());
    }
}
