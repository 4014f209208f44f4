package uva.smov.huelgas360

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    @Test
    fun splashLoadsTheLocationsThenOpensMainActivityAndFinishes() {
        writeUbicaciones(Ubicacion(nombre = "Claustro", orden = 1))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
