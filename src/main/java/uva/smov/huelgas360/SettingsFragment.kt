package uva.smov.huelgas360

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial

class SettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)

        // Each control shows the stored value before its listener is set, so showing it stores
        // nothing.
        view.findViewById<SwitchMaterial>(R.id.switch_dark_mode).apply {
            isChecked = prefs.getBoolean("dark_mode", false)
            setOnCheckedChangeListener { _, checked -> applyOnRecreate { putBoolean("dark_mode", checked) } }
        }
        view.findViewById<CheckBox>(R.id.checkbox_high_contrast).apply {
            isChecked = prefs.getBoolean("high_contrast", false)
            setOnCheckedChangeListener { _, checked -> applyOnRecreate { putBoolean("high_contrast", checked) } }
        }
        // Read aloud is read where it is used, so storing it is enough.
        view.findViewById<CheckBox>(R.id.checkbox_read_aloud).apply {
            isChecked = prefs.getBoolean("read_aloud", false)
            setOnCheckedChangeListener { _, checked -> prefs.edit { putBoolean("read_aloud", checked) } }
        }
        view.findViewById<Slider>(R.id.slider_text_size).apply {
            value = prefs.getFloat("text_size", 1.0f)
            // Stored when the finger lifts, so that a drag recreates the screen once.
            addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
                override fun onStartTrackingTouch(slider: Slider) {}
                override fun onStopTrackingTouch(slider: Slider) {
                    applyOnRecreate { putFloat("text_size", slider.value) }
                }
            })
        }

        view.findViewById<Button>(R.id.btnLanguage).setOnClickListener {
            (activity as? MainActivity)?.replaceFragment(LanguageFragment())
        }
        view.findViewById<Button>(R.id.btnAbout).setOnClickListener {
            (activity as? MainActivity)?.replaceFragment(AboutFragment())
        }
        view.findViewById<Button>(R.id.btnTutorial).setOnClickListener {
            TutorialBottomSheet().show(parentFragmentManager, "tutorial")
        }

        return view
    }

    /**
     * BaseActivity applies dark mode, high contrast and text size only when the activity is
     * created: the change is stored with "last_fragment", so that MainActivity comes back on
     * Settings, and the activity is recreated once. When the night mode that BaseActivity will set
     * changes, AppCompat recreates the activity itself; recreating it here as well would take a
     * second recreate, after "last_fragment" is used up.
     */
    private fun applyOnRecreate(change: SharedPreferences.Editor.() -> Unit) {
        val prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        prefs.edit {
            change()
            putString("last_fragment", "settings")
        }
        // The same rule as BaseActivity.onCreate: high contrast always forces night mode.
        val nightMode = if (prefs.getBoolean("high_contrast", false) || prefs.getBoolean("dark_mode", false)) {
            AppCompatDelegate.MODE_NIGHT_YES
        } else {
            AppCompatDelegate.MODE_NIGHT_NO
        }
        if (nightMode != AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.setDefaultNightMode(nightMode)
        } else {
            requireActivity().recreate()
        }
    }
}
