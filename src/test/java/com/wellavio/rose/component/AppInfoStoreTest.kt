/*
 * checkAppVersion keeps the UUID while the stored version matches the app's, and when it differs
 * (here set to 0.9) makes a new UUID and stores the current version, 1.0.
 */
package com.wellavio.rose.component

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppInfoStoreTest {
    @Test
    fun aNewVersionGetsANewUuidAndTheSameVersionKeepsIt() {
        val first = AppInfoStore.appUUID
        AppInfoStore.checkAppVersion()
        assertEquals(first, AppInfoStore.appUUID)

        AppInfoStore.appLastVersion = "0.9"
        AppInfoStore.checkAppVersion()
        assertNotEquals(first, AppInfoStore.appUUID)
        assertEquals("1.0", AppInfoStore.appLastVersion)
    }
}
