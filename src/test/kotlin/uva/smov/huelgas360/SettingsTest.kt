/*
 * Drives the Settings controls inside MainActivity and checks what is stored, whether the activity
 * is recreated and how the recreated activity looks. A new instance from controller.get() shows
 * that a recreate happened, and the same instance shows that none did.
 */
package uva.smov.huelgas360

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings (job 6) and the look that BaseActivity applies from them (job 11). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun data() {
        // Called with no locations.
        writeUbicaciones()
    }

    @After
    fun close() = closeActivities()

    /** Opens Settings from the bottom bar, so that only "last_fragment" can bring it back. */
    private fun startOnSettings() = startMain().also {
        it.get().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_settings
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun darkModeIsStoredAndComesBackOnSettingsAfterTheRecreate() {
        val controller = startOnSettings()
        val before = controller.get()
        assertTrue(before.shownFragment is SettingsFragment)

        // Turning dark mode on changes the default night mode, and the activity is recreated.
        // Settings comes back through last_fragment, which is gone afterwards, and the switch
        // reads the stored value.
        before.clickOn<View>(R.id.switch_dark_mode)

        val after = controller.get()
        assertNotSame(before, after)
        assertTrue(settings().getBoolean("dark_mode", false))
        assertTrue(after.shownFragment is SettingsFragment)
        assertFalse(settings().contains("last_fragment"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(after.findViewById<CompoundButton>(R.id.switch_dark_mode).isChecked)
    }

    @Test
    fun highContrastTakesPrecedenceOverDarkModeOff() {
        val controller = startOnSettings()
        // Both flags start off, so the default night mode is NO.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())

        controller.get().clickOn<View>(R.id.checkbox_high_contrast)

        val colour = TypedValue()
        // colorPrimary resolving to pure yellow shows that the recreated activity uses the
        // high-contrast theme; night mode is YES even though dark_mode stays false.
        controller.get().theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, colour, true)
        assertEquals(Color.YELLOW, colour.data)
        assertFalse(settings().getBoolean("dark_mode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(controller.get().shownFragment is SettingsFragment)
    }

    @Test
    fun textSizeIsStoredWhenTheFingerLiftsAndScalesTheFontsAfterTheRecreate() {
        val controller = startOnSettings()
        val slider = controller.get().findViewById<Slider>(R.id.slider_text_size)
        assertEquals(1.0f, slider.value)

        val now = SystemClock.uptimeMillis()
        // A tap at three quarters of the width, down then up, sets a value between 1 and valueTo.
        // It is stored on the up event, becomes the font scale of the recreated activity and shows
        // on its slider.
        val x = slider.width * 0.75f
        val y = slider.height / 2f
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()

        val stored = settings().getFloat("text_size", 1.0f)
        assertTrue(stored > 1.0f && stored < slider.valueTo)
        assertEquals(stored, controller.get().resources.configuration.fontScale, 0.001f)
        assertTrue(controller.get().shownFragment is SettingsFragment)
        assertEquals(stored, controller.get().findViewById<Slider>(R.id.slider_text_size).value, 0.001f)
    }

    @Test
    fun readAloudIsStoredWithoutARecreateAndTheButtonsOpenTheirScreens() {
        val controller = startOnSettings()
        val main = controller.get()

        main.clickOn<View>(R.id.checkbox_read_aloud)
        assertTrue(settings().getBoolean("read_aloud", false))
        // The same activity instance shows that read_aloud is stored without a recreate.
        assertSame(main, controller.get())

        main.clickOn<View>(R.id.btnTutorial)
        assertTrue(main.supportFragmentManager.findFragmentByTag("tutorial") is TutorialBottomSheet)
        main.clickOn<View>(R.id.btnLanguage)
        assertTrue(main.shownFragment is LanguageFragment)
        // Back from Language returns to Settings, so btnAbout can be found for the next click.
        main.clickOn<View>(R.id.btnBack)
        main.clickOn<View>(R.id.btnAbout)
        assertTrue(main.shownFragment is AboutFragment)
    }
}
