/*
 * Lets the user switch the app's language between Spanish and English, or go back to settings
 * through MainActivity. A switch stores "last_fragment" = "settings" and then applies the new
 * application locales, which recreates the activity. MainActivity.onCreate consumes that key to
 * reopen settings instead of the map.
 */
package uva.smov.huelgas360

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment

class LanguageFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_language, container, false)

        // Each button passes a bare tag, the same form the check in setLocale compares against.
        view.findViewById<Button>(R.id.btnSpanish).setOnClickListener {
            setLocale("es")
        }

        view.findViewById<Button>(R.id.btnEnglish).setOnClickListener {
            setLocale("en")
        }

        // Boton volver
        view.findViewById<ImageButton>(R.id.btnBack).setOnClickListener {
            (activity as? MainActivity)?.replaceFragment(SettingsFragment())
        }

        return view
    }

    private fun setLocale(languageCode: String) {
        // The language already set recreates nothing, so "last_fragment" would be left over and
        // open settings on the next launch.
        if (AppCompatDelegate.getApplicationLocales().toLanguageTags() == languageCode) return
        // The key must be written before the locale is applied, because the recreated activity
        // reads it in onCreate.
        val prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        prefs.edit {
            putString("last_fragment", "settings")
        }

        val appLocale = LocaleListCompat.forLanguageTags(languageCode)
        AppCompatDelegate.setApplicationLocales(appLocale)
    }
}
