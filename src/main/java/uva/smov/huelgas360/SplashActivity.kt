/*
 * Shows the splash layout, then launches two coroutines in parallel: a 1 ms timer and a remote
 * fetch of every location through FirebaseManager. Once both finish it opens MainActivity with a
 * fade transition and finishes itself. Because the coroutine runs in lifecycleScope, it is
 * cancelled if the splash is destroyed first, and then no navigation happens.
 */
package uva.smov.huelgas360

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Cargar datos mientras se GENERA el tiempo de retraso
        lifecycleScope.launch {
            // 1. Timer
            val timerJob = async { delay(1); true}

            // 2. Caché de datos remotos
            val dataJob = async {
                try {
                    // The returned locations are discarded here, and any exception becomes false,
                    // so a failed fetch never blocks navigation.
                    FirebaseManager().obtenerTodasLasUbicaciones()
                    true
                } catch (e: Exception) {
                    false
                }
            }

            // The timer finishes after 1 ms, so the wait in practice lasts as long as the data
            // fetch.
            awaitAll(timerJob, dataJob) // Esperar a ambos Jobs

            // Ir a MainActivity
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            startActivity(intent)
            // overrideActivityTransition exists from API 34 on. Older versions fall back to the
            // deprecated overridePendingTransition, called right after startActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(
                    Activity.OVERRIDE_TRANSITION_OPEN,
                    R.anim.fade_in,
                    R.anim.fade_out
                )
            } else {
                @Suppress("DEPRECATION")
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
            // Removes the splash from the back stack, so Back from MainActivity does not return
            // here.
            finish()
        }
    }

}
