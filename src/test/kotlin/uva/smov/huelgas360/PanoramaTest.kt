/*
 * Checks the renderer's clamps directly, then feeds built finger events to a
 * PanoramaGLSurfaceView. yaw, pitch and fov are read from the renderer that runGlEvents returns.
 */
package uva.smov.huelgas360

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Panorama control (job 10): the renderer's bounds, and gestures on the view reaching it. */
@RunWith(RobolectricTestRunner::class)
class PanoramaTest {

    /**
     * Event time moves 20 ms forward per event, so each gesture sees time increasing.
     */
    private var time = 0L

    private fun PanoramaGLSurfaceView.touch(action: Int, vararg points: Pair<Float, Float>) {
        val properties = points.indices.map { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = points.map { (x, y) -> MotionEvent.PointerCoords().apply { this.x = x; this.y = y; pressure = 1f; size = 1f } }
        time += 20
        onTouchEvent(MotionEvent.obtain(0, time, action, points.size, properties.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun fovStaysWithinItsBoundsPitchStopsShortOfThePolesAndYawWraps() {
        val renderer = PanoramaRenderer()
        renderer.fov = 1f
        assertEquals(renderer.minFov, renderer.fov)
        renderer.fov = 500f
        assertTrue(renderer.fov in renderer.minFov..120f && renderer.fov < 500f)

        // pitch 0 + 200 stops at 85. Then yaw 350 + 20 wraps to 10 and pitch 85 - 400 stops at
        // -85; finally yaw 10 - 30 wraps to 340.
        renderer.addYawPitch(350f, 200f)
        assertEquals(85f, renderer.pitch)
        renderer.addYawPitch(20f, -400f)
        assertEquals(10f, renderer.yaw, 0.001f)
        assertEquals(-85f, renderer.pitch)
        renderer.addYawPitch(-30f, 0f)
        assertEquals(340f, renderer.yaw, 0.001f)
    }

    @Test
    fun aDragTurnsTheViewAndAPinchZoomsWithoutTurningIt() {
        val view = PanoramaGLSurfaceView(RuntimeEnvironment.getApplication())
        val renderer = view.runGlEvents()
        val fov = renderer.fov

        // A drag of 100 px across and 50 px down gives 12° of yaw and 6° of pitch, which is 0.12°
        // per pixel on both axes.
        view.touch(MotionEvent.ACTION_DOWN, 100f to 300f)
        view.touch(MotionEvent.ACTION_MOVE, 200f to 350f)
        assertEquals(12f, renderer.yaw, 0.001f)
        assertEquals(6f, renderer.pitch, 0.001f)

        val secondDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        // Two fingers spread from 200 px apart to 400 and then 600 px, around a midpoint fixed at
        // x = 300. The fov is expected to end at the starting value divided by 1.5.
        view.touch(secondDown, 200f to 350f, 400f to 350f)
        view.touch(MotionEvent.ACTION_MOVE, 100f to 350f, 500f to 350f)
        view.touch(MotionEvent.ACTION_MOVE, 0f to 350f, 600f to 350f)
        assertEquals(fov / 1.5f, renderer.fov, 0.01f)
        view.touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f to 350f, 600f to 350f)
        // After one finger lifts, moving the remaining finger does not turn the view, so yaw is
        // still 12.
        view.touch(MotionEvent.ACTION_MOVE, 300f to 350f)
        assertEquals(12f, renderer.yaw, 0.001f)

        // setInitialMinZoom acts through the GL event queue, so the queued events are run before
        // fov is compared with minFov.
        view.setInitialMinZoom()
        view.runGlEvents()
        assertEquals(renderer.minFov, renderer.fov)
    }
}
