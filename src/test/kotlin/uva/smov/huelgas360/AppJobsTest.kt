/*
 * Runs the splash, MainActivity and its tab fragments under Robolectric and checks what each
 * action leads to: the activity started, the fragment shown, the preference written or the text
 * spoken. Each test seeds one location first. Afterwards it closes its activities and empties the
 * app locales, so a language chosen in one test does not carry into the next. Fragment changes,
 * dialogs and sheets are posted to the main looper, so most assertions follow idle() or idleUntil.
 */
package uva.smov.huelgas360

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The jobs of the splash and of MainActivity's tabs: start, tutorial, tabs, info, about, language. */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest {

    @Before
    fun data() {
        writeUbicaciones(Ubicacion(nombre = "Claustro", orden = 1))
    }

    @After
    fun close() {
        closeActivities()
        // An empty locale list makes the app follow the system locale again.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks each id in turn and reads the intent that click started. nextStartedActivity removes
     * that intent, so each click must start one VIEW intent or the lookup fails. The URLs come
     * back in the order of the ids.
     */
    private fun MainActivity.urlsOpenedBy(vararg ids: Int): List<String> = ids.map { id ->
        clickOn<View>(id)
        shadowOf(this).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); it.dataString!! }
    }

    @Test
    fun splashLoadsTheLocationsThenOpensMainActivityAndFinishes() {
        val splash = start(SplashActivity::class.java).get()

        // The handover is not immediate, so the test waits for the first started intent rather
        // than idling once.
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun tutorialShowsOnTheFirstStartOnlyAndNextWalksItsSixPagesToFinish() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        val main = start(MainActivity::class.java).get()
        idle()
        // The cast fails unless the sheet is showing under the tag "tutorial" on this first start.
        val sheet = main.supportFragmentManager.findFragmentByTag("tutorial") as TutorialBottomSheet
        // Clearing "prefs" once the sheet is up means tutorial_seen can only come back from
        // pressing the last button.
        prefs.edit().clear().commit()

        val view = sheet.requireView()
        val pager = view.findViewById<ViewPager2>(R.id.tutorialPager)
        val next = view.findViewById<Button>(R.id.btnNext)
        val dots = view.findViewById<LinearLayout>(R.id.dotsContainer)
        // getDrawable returns a new drawable each time, but drawables of one resource share their
        // constantState, so comparing states tells whether a dot uses the active resource.
        val active = ContextCompat.getDrawable(main, R.drawable.tutorial_dot_active)!!.constantState
        assertEquals(6, dots.childCount)
        // For pages 0 to 5 the test checks that the pager is on that page and its dot is active,
        // then records the label. Next is pressed only on pages 0 to 4, which leaves the press on
        // the last page for after the loop.
        val labels = (0 until 6).map { page ->
            assertEquals(page, pager.currentItem)
            assertEquals(active, dots.getChildAt(page).background.constantState)
            next.text.toString().also { if (page < 5) next.performClick() }
        }
        // The first page has its own label, the four middle pages show Next and the sixth shows
        // Finish.
        assertEquals(listOf(R.string.TutorialBtnVale, R.string.TutorialBtnNext, R.string.TutorialBtnNext,
            R.string.TutorialBtnNext, R.string.TutorialBtnNext, R.string.TutorialBtnFinish).map { main.getString(it) }, labels)
        next.performClick()
        idle()
        assertTrue(prefs.getBoolean("tutorial_seen", false))
        assertNull(main.supportFragmentManager.findFragmentByTag("tutorial"))

        // A second MainActivity reads tutorial_seen and shows no sheet.
        val again = start(MainActivity::class.java).get()
        idle()
        assertNull(again.supportFragmentManager.findFragmentByTag("tutorial"))
    }

    @Test
    fun skipClosesTheTutorialWithoutMarkingItSeen() {
        val main = startMain().get()
        TutorialBottomSheet().show(main.supportFragmentManager, "tutorial")
        idle()
        val prefs = main.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        // Cleared just before Skip, so a tutorial_seen key found afterwards could only have come
        // from Skip.
        prefs.edit().clear().commit()

        main.supportFragmentManager.findFragmentByTag("tutorial")!!.requireView()
            .findViewById<Button>(R.id.btnSkip).performClick()
        idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("tutorial"))
        assertFalse(prefs.contains("tutorial_seen"))
    }

    @Test
    fun theBottomBarTheTargetExtraAndNewIntentsPickTheTab() {
        val controller = startMain()
        val main = controller.get()
        assertTrue(main.shownFragment is MapFragment)
        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bar.selectedItemId = R.id.navigation_info
        idle()
        assertTrue(main.shownFragment is InfoFragment)
        bar.selectedItemId = R.id.navigation_settings
        idle()
        assertTrue(main.shownFragment is SettingsFragment)

        // The controller delivers the intent to the same activity: "map" switches the tab and the
        // bar follows, while an unknown value leaves the shown tab as it was.
        controller.newIntent(Intent().putExtra("target_fragment", "map"))
        idle()
        assertTrue(main.shownFragment is MapFragment)
        assertEquals(R.id.navigation_map, bar.selectedItemId)
        controller.newIntent(Intent().putExtra("target_fragment", "unknown"))
        idle()
        assertTrue(main.shownFragment is MapFragment)

        // On a fresh start the extra picks the first tab, and the bar's selected item matches it.
        val onInfo = startMain(Intent().putExtra("target_fragment", "info")).get()
        assertTrue(onInfo.shownFragment is InfoFragment)
        assertEquals(R.id.navigation_info, onInfo.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun lastFragmentBringsSettingsBackOnceOverTheTargetExtra() {
        // "last_fragment" outranks target_fragment and is removed once used, so the next start
        // without it opens the map.
        settings().edit().putString("last_fragment", "settings").commit()
        assertTrue(startMain(Intent().putExtra("target_fragment", "info")).get().shownFragment is SettingsFragment)
        assertFalse(settings().contains("last_fragment"))
        assertTrue(startMain().get().shownFragment is MapFragment)
    }

    @Test
    fun infoShowsTheSchoolOpensItsFourLinksAndReadsItAloudWhenOn() {
        val main = startMain().get()
        val tts = readyTts()
        val bar = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bar.selectedItemId = R.id.navigation_info
        idle()
        // read_aloud is off in fresh preferences, so opening Info speaks nothing.
        assertNull(tts.lastSpokenText)
        assertEquals(main.getString(R.string.school_name), main.findViewById<TextView>(R.id.school_name).text)
        assertEquals(listOf("https://huelgasreales.es/es/", "https://www.instagram.com/colegio_las_huelgas/",
            "https://www.facebook.com/SantaMarialaRealdeHuelgas/", "https://x.com/HuelgasReales"),
            main.urlsOpenedBy(R.id.btn_website, R.id.btn_instagram, R.id.btn_facebook, R.id.btn_twitter))

        // Leaving Info and coming back shows it again with read_aloud on, and it speaks the school
        // name and the school info joined by ". ".
        settings().edit().putBoolean("read_aloud", true).commit()
        bar.selectedItemId = R.id.navigation_map
        bar.selectedItemId = R.id.navigation_info
        idle()
        assertEquals("${main.getString(R.string.school_name)}. ${main.getString(R.string.school_info)}", tts.lastSpokenText)
    }

    @Test
    fun aboutOpensFiveProfilesReadsItselfAloudOnlyWhenOnAndGoesBackToSettings() {
        val main = startMain(Intent().putExtra("target_fragment", "settings")).get()
        val tts = readyTts()
        main.clickOn<View>(R.id.btnAbout)
        assertNull(tts.lastSpokenText)
        // Five profile addresses in a fixed order, one per layout id; only the last ends in a
        // slash.
        assertEquals((1..5).map { "https://profiles.example/in/miembro-" + listOf("uno", "dos", "tres", "cuatro", "cinco/")[it - 1] },
            main.urlsOpenedBy(R.id.layoutFernando, R.id.layoutHector, R.id.layoutRodrigo, R.id.layoutIvan, R.id.layoutPablo))
        // btnBack leaves About and shows Settings again.
        main.clickOn<View>(R.id.btnBack)
        assertTrue(main.shownFragment is SettingsFragment)

        settings().edit().putBoolean("read_aloud", true).commit()
        main.clickOn<View>(R.id.btnAbout)
        val spoken = tts.lastSpokenText
        // The spoken text opens with the app name and version and ends with the credits line; the
        // message argument prints the whole text when a check fails.
        assertTrue(spoken, spoken.startsWith("${main.getString(R.string.app_name)}. ${main.getString(R.string.version)}. "))
        assertTrue(spoken, spoken.endsWith("Créditos: Fernando, Héctor, Rodrigo, Iván, Sergio, Manuel, e Pablo."))
    }

    @Test
    fun languageSetsTheAppLocaleAndComesBackOnSettings() {
        val controller = startMain(Intent().putExtra("target_fragment", "settings"))
        val main = controller.get()
        // Each language choice sets the app locales and stores last_fragment = "settings"; the
        // second choice replaces "en" with "es".
        main.clickOn<View>(R.id.btnLanguage)

        main.clickOn<View>(R.id.btnEnglish)
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("settings", settings().getString("last_fragment", null))
        main.clickOn<View>(R.id.btnSpanish)
        assertEquals("es", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The system recreates the activity on a locale change; the host leaves that to the test.
        controller.recreate()
        // One recreate follows the two choices, and last_fragment brings Settings back.
        assertTrue(controller.get().shownFragment is SettingsFragment)
    }
}
