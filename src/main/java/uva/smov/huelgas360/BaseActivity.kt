/*
 * Serves as the base for activities that apply stored accessibility settings and own a
 * text-to-speech manager. attachBaseContext runs first and scales fonts from "text_size". onCreate
 * then picks the theme and the night mode from "dark_mode" and "high_contrast", and creates
 * ttsManager. ttsManager is lateinit, so it is usable only after onCreate, and it is shut down in
 * onDestroy.
 */
package uva.smov.huelgas360

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

open class BaseActivity : AppCompatActivity() {

    lateinit var ttsManager: TextToSpeechManager

    /**
     * This runs before onCreate, so the preferences are read through newBase rather than the
     * activity itself.
     */
    override fun attachBaseContext(newBase: Context) {
        val sharedPref = newBase.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The stored value replaces the system font scale; with nothing stored it is 1.0, and a
        // stored 1.3 makes text 30% larger.
        val textScale = sharedPref.getFloat("text_size", 1.0f)

        // The configuration is copied so that newBase's own resources keep their configuration
        // unchanged.
        val configuration = Configuration(newBase.resources.configuration)
        configuration.fontScale = textScale

        val context = newBase.createConfigurationContext(configuration)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE)
        val isDarkMode = sharedPref.getBoolean("dark_mode", false)
        val isHighContrast = sharedPref.getBoolean("high_contrast", false)

        // High contrast takes precedence and always forces night mode, whatever "dark_mode" holds.
        if (isHighContrast) {
            setTheme(R.style.Theme_Huelgas360_HighContrast)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            setTheme(R.style.Theme_Huelgas360)
            if (isDarkMode) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        // The callback ignores isReady and logs the same message whether or not the engine
        // started.
        ttsManager = TextToSpeechManager(this) { isReady ->
            Log.d("TTS", "TTS initialized")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The engine is released when the activity is destroyed.
        ttsManager.shutdown()
    }
}
