package com.zaldelix.zframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaldelix.ctrtt.CTRTTActivity;
import com.zf.LocalHttp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The `loader`: files in the app's folder and assets, and URLs (against a server on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class ZResourceLoaderTest
{
    private static final String DONE = "com.zaldelix.zframework.ZResourceLoader.nativeAsyncLoadFinished";
    private static final byte[] DATA = { 1, 2, 3, 4 };
    /**
     * One server for the whole class: started before the first test and stopped after the last.
     */
    private static LocalHttp http;

    @BeforeClass
    public static void server() throws Exception
    {
        http = new LocalHttp(false);
    }

    @AfterClass
    public static void stop()
    {
        http.server.stop(0);
    }

    /** The loader the engine gets from the running game. */
    static ZResourceLoader loader(CTRTTActivity game) throws ReflectiveOperationException
    {
        // The field is private, hence the reflective access.
        Field field = ZView.class.getDeclaredField("jniManager");
        field.setAccessible(true);
        return (ZResourceLoader) ((ZJNIManager) field.get(game.view)).get(ZView.LoaderJNIKey);
    }

    @Test
    public void filesInTheAppFolderAndAssets() throws Exception
    {
        CTRTTActivity game = GameStart.start();
        ZResourceLoader loader = loader(game);

        loader.saveData(DATA, "internal://saves/slot1.bin");
        assertTrue(new File(game.getFilesDir(), "saves/slot1.bin").exists());
        assertArrayEquals(DATA, loader.loadData("internal://saves/slot1.bin"));
        assertTrue(loader.isFileExists("internal://saves/slot1.bin"));
        loader.saveData(DATA, "internal://saves/slot2.bin");
        loader.saveData(DATA, "internal://saves/note.txt");
        // Only names with prefix "slot" and suffix ".bin" are returned, so note.txt is excluded.
        // The listing order is not fixed, so it is sorted before the comparison.
        String[] found = loader.getFiles("internal://saves", "slot", ".bin");
        Arrays.sort(found);
        assertArrayEquals(new String[] { "slot1.bin", "slot2.bin" }, found);

        loader.remove("internal://saves/slot1.bin");
        assertFalse(loader.isFileExists("internal://saves/slot1.bin"));
        loader.removeFolder("internal://saves");
        // The folder is removed even though slot2.bin and note.txt are still in it.
        assertFalse(new File(game.getFilesDir(), "saves").exists());

        assertEquals(110, loader.loadData("assets://geoid_map/README.md").length);
        assertEquals(110, loader.loadData("geoid_map/README.md").length);
    }

    @Test
    public void onlyInternalPathsAreWrittenAndListed() throws Exception
    {
        Activity game = GameStart.start();
        ZResourceLoader loader = loader((CTRTTActivity) game);

        String absolute = new File(game.getCacheDir(), "a.bin").getAbsolutePath();
        loader.saveData(DATA, absolute);
        assertFalse(new File(absolute).exists());
        assertNull(loader.loadData("internal://none.bin"));
        assertNull(loader.loadData("assets://none.bin"));
        assertNull(loader.getFiles("internal://none", "", ""));
        // Listing is not available for assets, even for a folder that exists.
        assertNull(loader.getFiles("assets://geoid_map", "", ""));
        // anything but internal:// counts as there
        assertTrue(loader.isFileExists("assets://none.bin"));
    }

    @Test
    public void urlsBlockingWithBasicAuthAndAsyncToTheEngine() throws Exception
    {
        ZResourceLoader loader = loader(GameStart.start());

        // Blocking loads return the response body, and null for a missing resource or rejected
        // credentials.
        assertArrayEquals("hello".getBytes(), loader.loadURL(http.url("/data")));
        assertNull(loader.loadURL(http.url("/missing")));
        assertArrayEquals("secret".getBytes(), loader.loadAuthURL(http.url("/auth"), "user", "pw"));
        assertNull(loader.loadAuthURL(http.url("/auth"), "user", "wrong"));

        EngineCalls.record();
        // An async result arrives later through nativeAsyncLoadFinished, carrying the given id.
        // awaitEngine blocks until the call with that id is recorded.
        loader.loadURLAsync(http.url("/data"), 1);
        LocalHttp.awaitEngine(DONE, 1);
        loader.postUrlWithDataAsync(http.url("/echo"), "abcdefgh".getBytes(), 2);
        LocalHttp.awaitEngine(DONE, 2);
        assertEquals("POST", http.method);
        loader.loadURLAsync(http.url("/missing"), 3);
        LocalHttp.awaitEngine(DONE, 3);
        // Sizes match the bodies: 5 bytes for "hello" and 8 for the echoed post. The missing URL
        // still reports id 3, recorded as byte[-1].
        assertEquals(Arrays.asList(DONE + "(byte[5], 1)", DONE + "(byte[8], 2)", DONE + "(byte[-1], 3)"), EngineCalls.matching(DONE));
    }
}
