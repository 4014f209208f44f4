package uva.smov.huelgas360

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

object NavigationHelper {

    fun setupBottomNavForStandaloneActivity(activity: AppCompatActivity, bottomNav: BottomNavigationView) {
        bottomNav.setOnItemSelectedListener { item ->
            val fragmentName = when (item.itemId) {
                R.id.navigation_map -> "map"
                R.id.navigation_info -> "info"
                R.id.navigation_settings -> "settings"
                else -> return@setOnItemSelectedListener false
            }

            val intent = Intent(activity, MainActivity::class.java).apply {
                putExtra("target_fragment", fragmentName)
                // CLEAR_TOP brings the MainActivity below this one to the top, and SINGLE_TOP
                // hands it this intent instead of making a second one. finish() removes this
                // activity so Back does not return to it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            activity.startActivity(intent)
            activity.finish()
            true
        }
    }
}
