package com.zf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldelix.zframework.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Files through com.zf.ZResourceLoader, which the engine creates itself once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class ZResourceLoaderTest
{
    private static final byte[] DATA = { 7, 8, 9 };

    @Test
    public void savesLoadsListsAndRemovesOnEveryKindOfPath() throws Exception
    {
        Activity activity = GameStart.start();
        ZResourceLoader loader = new ZResourceLoader();

        // The nested path saves/slot1.bin lands under the files folder, and the saves folder is
        // created as needed.
        loader.saveData(DATA, "internal://saves/slot1.bin");
        assertArrayEquals(DATA, loader.loadData("internal://saves/slot1.bin"));
        assertTrue(new File(activity.getFilesDir(), "saves/slot1.bin").exists());
        // getFiles returns bare names in the folder that match the prefix "slot" and the suffix
        // ".bin".
        assertArrayEquals(new String[] { "slot1.bin" }, loader.getFiles("internal://saves", "slot", ".bin"));
        loader.saveData(DATA, "internal://top.bin");
        assertArrayEquals(DATA, loader.loadData("internal://top.bin"));

        loader.saveData(DATA, "external://saves/slot2.bin");
        assertArrayEquals(DATA, loader.loadData("external://saves/slot2.bin"));
        assertTrue(loader.isFileExists("external://saves/slot2.bin"));

        // An absolute path, here inside the cache folder, is used as given.
        String absolute = new File(loader.getCachePath(), "slot3.bin").getAbsolutePath();
        loader.saveData(DATA, absolute);
        assertArrayEquals(DATA, loader.loadData(absolute));
        assertTrue(loader.isFileExists(absolute));
        loader.remove(absolute);
        assertFalse(loader.isFileExists(absolute));

        assertEquals(110, loader.loadData("assets://geoid_map/README.md").length);
        assertEquals(110, loader.loadData("geoid_map/README.md").length);

        loader.remove("internal://saves/slot1.bin");
        assertFalse(loader.isFileExists("internal://saves/slot1.bin"));

        assertEquals(activity.getFilesDir().getAbsolutePath(), loader.getInternalStoragePath());
        assertEquals(activity.getCacheDir().getAbsolutePath(), loader.getCachePath());
        assertTrue(loader.getFreeSpace() > 0);
    }

    @Test
    public void internalFoldersAreMadeAndRemovedInTheFilesFolder()
    {
        Activity activity = GameStart.start();
        ZResourceLoader loader = new ZResourceLoader();

        // Nested folders are made inside the files folder, not relative to the working directory,
        // as the next assertion checks.
        loader.createFolder("internal://zr-made/deep");
        assertTrue(new File(activity.getFilesDir(), "zr-made/deep").isDirectory());
        assertFalse(new File("zr-made").exists());

        loader.saveData(DATA, "internal://zr-made/deep/a.bin");
        // The deep folder is removed even though it holds a.bin, while its parent is kept.
        loader.removeFolder("internal://zr-made/deep");
        assertFalse(new File(activity.getFilesDir(), "zr-made/deep").exists());
        assertTrue(new File(activity.getFilesDir(), "zr-made").exists());
    }

    @Test
    public void missingFilesAndAssetsGiveNothing()
    {
        GameStart.start();
        ZResourceLoader loader = new ZResourceLoader();

        // A missing file loads as null.
        assertNull(loader.loadData("internal://none.bin"));
        assertNull(loader.loadData("assets://none.bin"));
        assertFalse(loader.isFileExists("internal://none.bin"));
        // assets are not looked at
        assertTrue(loader.isFileExists("assets://none.bin"));
        // Listing a missing folder gives null, and so does listing an asset folder.
        assertNull(loader.getFiles("internal://none", "", ""));
        assertNull(loader.getFiles("assets://geoid_map", "", ""));

        // assets are read-only
        loader.saveData(DATA, "assets://written.bin");
        // Creating a folder in the assets is attempted too; the check below shows the earlier
        // write left nothing to load.
        loader.createFolder("assets://made");
        assertNull(loader.loadData("assets://written.bin"));
    }
}
