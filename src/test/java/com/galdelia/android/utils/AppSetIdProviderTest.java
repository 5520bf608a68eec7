/*
 * Tests AppSetIdProvider under Robolectric: with the application as context it is expected to give
 * an app-scoped ID that a second provider returns unchanged, and with no context neither an ID nor
 * a scope.
 */
package com.galdelia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdProviderTest {

    @Test
    public void appScopedIdIsMadeOnceAndKept() {
        AppSetIdProvider first = new AppSetIdProvider(RuntimeEnvironment.getApplication());
        assertNotNull(first.getAppSetId());
        assertEquals("app", first.getAppSetIdScope());
        // A new provider on the same application must return the same ID, so the ID is expected to
        // outlive the instance that made it.
        assertEquals(first.getAppSetId(), new AppSetIdProvider(RuntimeEnvironment.getApplication()).getAppSetId());
    }

    @Test
    public void noContextGivesNoId() {
        AppSetIdProvider provider = new AppSetIdProvider(null);
        assertNull(provider.getAppSetId());
        assertNull(provider.getAppSetIdScope());
    }
}
