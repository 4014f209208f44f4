/*
 * Shows a panorama through PanoramaRenderer and turns touch gestures into camera changes:
 * one-finger drags change yaw and pitch, and pinches change the renderer's field of view. Bitmap
 * loading, zoom reset and release are posted with queueEvent so they run on the GL thread that
 * owns the renderer's GL state. It renders continuously, so camera changes appear on the next
 * frame without asking for a redraw.
 */
package uva.smov.huelgas360

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

class PanoramaGLSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GLSurfaceView(context, attrs) {

    private val renderer: PanoramaRenderer

    private var isDragging = false
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Drag distance in pixels is multiplied by these, so a 100-pixel horizontal drag adds 12 to
     * yaw.
     */
    private val yawSensitivity = 0.12f
    private val pitchSensitivity = 0.12f
    private lateinit var scaleDetector: ScaleGestureDetector
    private var isScaling = false
    /**
     * Set when a pinch ends, so that the first move afterwards, whose finger may be far from
     * lastX/lastY, only moves the anchor instead of spinning the view.
     */
    private var ignoreNextMove = false

    init {
        // The OpenGL ES 2.0 context has to be requested before setRenderer is called.
        setEGLContextClientVersion(2)

        renderer = PanoramaRenderer()
        setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY
        scaleDetector = ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    isScaling = true
                    return true
                }

                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val factor = detector.scaleFactor
                    // Spreading the fingers gives a factor above 1 and narrows the view: fov 80
                    // with factor 1.25 becomes 64, which zooms in.
                    renderer.fov /= factor
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    isScaling = false
                    ignoreNextMove = true
                }
            }
        )
    }

    fun setBitmap(bitmap: Bitmap) {
        queueEvent {
            renderer.setBitmap(bitmap)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The scale detector sees every event first, so isScaling is already set when the move
        // handling below runs.
        scaleDetector.onTouchEvent(event)
        val x = event.x
        val y = event.y

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x
                lastY = y
                isDragging = true
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // While pinching, moves do not rotate the view.
                if (isScaling) return true

                // Skip the jump right after a pinch gesture ends
                if (ignoreNextMove) {
                    ignoreNextMove = false
                    lastX = x
                    lastY = y
                    return true
                }

                if (isDragging) {
                    val dx = x - lastX
                    val dy = y - lastY

                    renderer.addYawPitch(dx * yawSensitivity, dy * pitchSensitivity)

                    lastX = x
                    lastY = y
                }
                return true
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // After up or cancel, moves without a new down are ignored until the next touch.
                isDragging = false
                return true
            }
        }
        return true
    }

    fun setInitialMinZoom() {
        queueEvent {
            // Resets the field of view to the renderer's minFov on the GL thread.
            renderer.fov = renderer.minFov
        }
    }

    fun releaseGL() {
        // Queued so the renderer frees its resources on the GL thread, where its context is
        // current.
        queueEvent { renderer.release() }
    }
}
