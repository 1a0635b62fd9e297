package com.cyledex.screenstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The resource apk that aapt builds is the one the app runs with: labels and the pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void pinnedDrawableIdsResolveToTheirPlaceholders() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.cyledex.screencast", context.getPackageName());
        int[] ids = {2131231021, 2131231176, 2131231156, 2131231161, 2131231177,
                2131231006, 2131231019, 2131231020, 2131231207, 2131231205};
        String[] names = {"ic_thumbnail", "ic_notification", "ic_pause", "ic_play", "ic_stop",
                "ic_controls", "ic_chat_on", "ic_chat_off", "ic_muted", "ic_unmuted"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], context.getResources().getResourceEntryName(ids[i]));
            assertNotNull(context.getDrawable(ids[i]));
        }
    }
}
