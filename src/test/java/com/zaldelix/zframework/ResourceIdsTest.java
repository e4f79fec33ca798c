/*
 * For every field of every nested class of R, looks up the resource by name and type in the
 * running application's resources. Where the lookup finds it, the id must equal the field's value;
 * fields with no shipped resource are skipped. A floor on the matched count keeps the test from
 * passing when the lookups find almost nothing, and the app name is checked as a sample value.
 */
package com.zaldelix.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.zaldelix.timetravel.free.google.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The committed R.java keeps its ids: every resource the project ships resolves to R's value. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest
{
    @Test
    public void shippedResourcesHaveTheIdsOfRJava() throws Exception
    {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses())
        {
            for (Field field : type.getDeclaredFields())
            {
                // Style names contain dots, but R fields use underscores, so e.g. field Theme_Game
                // is looked up as "Theme.Game".
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                int id = resources.getIdentifier(name, type.getSimpleName(), packageName);
                // getIdentifier returns 0 when nothing is found, and such fields are not counted.
                if (id != 0)
                {
                    assertEquals(type.getSimpleName() + "/" + name, field.getInt(null), id);
                    ++shipped;
                }
            }
        }
        // At least 67 resources must have matched; the message shows the actual count.
        assertTrue("shipped " + shipped, shipped >= 67);
        assertEquals("Time Travel", resources.getString(R.string.app_name));
    }
}
