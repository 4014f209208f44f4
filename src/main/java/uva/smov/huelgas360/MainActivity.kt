/*
 * Hosts the app's screens in one container and switches among map, information and settings from a
 * bottom navigation bar. On creation it shows a one-time tutorial sheet and then picks the
 * starting screen. A "last_fragment" value left by a language change wins and is removed once
 * read; otherwise the "target_fragment" extra decides, with the map as fallback. Intents delivered
 * later go through handleIntent. The tts property hands the inherited ttsManager to fragments.
 */
package uva.smov.huelgas360

import android.content.Intent
import android.os.Bundle
import androidx.core.content.edit
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity: BaseActivity() {
    val tts: TextToSpeechManager?
        get() = ttsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // App tutorial
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        val seenTutorial = prefs.getBoolean("tutorial_seen", false)

        if (!seenTutorial) {
            TutorialBottomSheet().show(supportFragmentManager, "tutorial")
            // Storing the flag right after showing means the sheet appears once, even if it is
            // dismissed at once.
            prefs.edit { putBoolean("tutorial_seen", true) }
        }

        // Barra inferior
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // Restauracion de idioma
        val settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE)
        val intentTarget = intent.getStringExtra("target_fragment")
        // Reading and removing together restores settings once per locale change; e.g.
        // last_fragment "settings" with extra "map" opens settings, and the next launch follows
        // the extra.
        val targetFragment = settingsPrefs.getString("last_fragment", null)?.also {
            settingsPrefs.edit { remove("last_fragment") }
        } ?: intentTarget

        // A null or unknown target falls back to the map, so the bar and the container agree.
        val (startingFragment, navItemId) = when (targetFragment) {
            "map" -> MapFragment() to R.id.navigation_map
            "info" -> InfoFragment() to R.id.navigation_info
            "settings" -> SettingsFragment() to R.id.navigation_settings
            else -> MapFragment() to R.id.navigation_map
        }

        replaceFragment(startingFragment)
        // This runs before the listener is attached, so marking the item doesn't build a second
        // fragment.
        bottomNav.selectedItemId = navItemId

        setupBottomNav(bottomNav)
    }

    private fun setupBottomNav(bottomNav: BottomNavigationView) {
        bottomNav.setOnItemSelectedListener { item ->
            val fragment = when (item.itemId) {
                R.id.navigation_map -> MapFragment()
                R.id.navigation_info -> InfoFragment()
                R.id.navigation_settings -> SettingsFragment()
                else -> return@setOnItemSelectedListener false
            }
            replaceFragment(fragment)
            true
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Intents without the extra leave the current screen as it is.
        val targetFragment = intent.getStringExtra("target_fragment") ?: return

        val (fragment, navItemId) = when (targetFragment) {
            "map" -> MapFragment() to R.id.navigation_map
            "info" -> InfoFragment() to R.id.navigation_info
            "settings" -> SettingsFragment() to R.id.navigation_settings
            else -> return
        }

        replaceFragment(fragment)
        // Checking the item marks it in the bar without running its listener again.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(navItemId).isChecked = true
    }

    /**
     * Replace drops whatever fragment the container holds, so each switch creates a fresh screen.
     */
    fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment, fragment).commit()
    }
}
