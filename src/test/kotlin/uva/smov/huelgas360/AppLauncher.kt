package uva.smov.huelgas360

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The app's start in Robolectric, its host here (README: mvn test -Dtest=AppLauncher): opens the
 * launcher activity that the manifest names, with the data file that the firestore.data property
 * names (stubs/firestore.json unless set), lets the splash hand over to the activity it starts and
 * saves that screen, with any dialog over it, to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val screen = launch(shadowOf(splash).nextStartedActivity)
        // Lets the screen's own loads finish before it is drawn.
        val end = System.currentTimeMillis() + 2000
        idleUntil { System.currentTimeMillis() > end }

        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.draw(canvas)
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${screen.javaClass.simpleName} is open; its screen is in target/screen.png")
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}
