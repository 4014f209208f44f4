/*
 * Draws a textured sphere mesh from the inside of the sphere. init fills the vertex and index
 * buffers once, and onSurfaceCreated links the shader program. Each onDrawFrame uploads a pending
 * bitmap when needed, builds projection times view from fov, yaw and pitch, and draws every
 * triangle. fov, yaw and pitch are volatile because they are set off the GL thread and read on it
 * every frame. setBitmap and onSurfaceCreated both clear uploaded, so the next frame puts the
 * bitmap into the current context; until that first upload a frame only clears to black.
 */
package uva.smov.huelgas360

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.GLUtils
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws an equirectangular panorama (2:1) on the inside of a sphere seen from its centre, looking
 * along yaw and pitch with a perspective of fov degrees.
 */
class PanoramaRenderer : GLSurfaceView.Renderer {

    companion object {
        private const val MAX_FOV = 100f
        // Stops short of the poles, where yaw would spin the view around itself.
        private const val MAX_PITCH = 85f
        /**
         * The grid has 33 rows by 65 columns of vertices, 2145 in all, so every index fits in a
         * short; it makes 32 × 64 × 2 = 4096 triangles.
         */
        private const val STACKS = 32
        private const val SLICES = 64

        private const val VERTEX_SHADER = """
            uniform mat4 uMvp;
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = uMvp * aPosition;
                vTexCoord = aTexCoord;
            }"""
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }"""
    }

    val minFov = 45f

    /** Vertical field of view in degrees, kept between minFov and MAX_FOV. */
    @Volatile
    var fov = 75f
        set(value) {
            field = value.coerceIn(minFov, MAX_FOV)
        }

    @Volatile
    internal var yaw = 0f
        private set

    @Volatile
    internal var pitch = 0f
        private set

    /**
     * The bitmap is kept after upload so that onSurfaceCreated can have it uploaded again into a
     * new context; uploaded stays false while it still has to reach the current texture.
     */
    internal var bitmap: Bitmap? = null
        private set
    private var uploaded = false
    private var program = 0
    private var textureId = 0
    private var aspect = 1f

    private val projection = FloatArray(16)
    private val view = FloatArray(16)
    private val mvp = FloatArray(16)

    // Each vertex: x, y, z on the unit sphere, then u, v in the panorama.
    private val vertices = ByteBuffer.allocateDirect((STACKS + 1) * (SLICES + 1) * 5 * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()
    /**
     * Each quad of the grid takes two triangles of unsigned-short indices, so 32 × 64 × 6 = 12288
     * indices fill 24576 bytes.
     */
    private val indices = ByteBuffer.allocateDirect(STACKS * SLICES * 6 * 2)
        .order(ByteOrder.nativeOrder()).asShortBuffer()

    init {
        // Rows run from polar angle 0 (y = 1, the top) at v = 0 to π (y = -1) at v = 1, so the
        // panorama's first texture row lands on top; each pole row repeats one point 65 times,
        // each copy with its own u.
        for (stack in 0..STACKS) {
            val v = stack.toFloat() / STACKS
            val polar = Math.PI * v
            // Columns 0 and SLICES sit at the same place but carry u = 0 and u = 1, so the last
            // quad does not interpolate u back across the whole image. At azimuth 0 the point is
            // (0, cos θ, -sin θ), on the -z axis the unrotated camera looks along; u = 0.25 puts
            // it on +x.
            for (slice in 0..SLICES) {
                val u = slice.toFloat() / SLICES
                val azimuth = 2 * Math.PI * u
                vertices.put((Math.sin(polar) * Math.sin(azimuth)).toFloat())
                vertices.put(Math.cos(polar).toFloat())
                vertices.put((-Math.sin(polar) * Math.cos(azimuth)).toFloat())
                vertices.put(u)
                vertices.put(v)
            }
        }
        // A quad joins vertex first with the vertex SLICES + 1 further on, directly below it, and
        // with their right-hand neighbours; for stack 0, slice 0 this gives the triangles 0, 65, 1
        // and 1, 65, 66.
        for (stack in 0 until STACKS) {
            for (slice in 0 until SLICES) {
                val first = (stack * (SLICES + 1) + slice).toShort()
                val below = (first + SLICES + 1).toShort()
                indices.put(first).put(below).put((first + 1).toShort())
                indices.put((first + 1).toShort()).put(below).put((below + 1).toShort())
            }
        }
        // The puts left both buffers at their end, so they are rewound; the index buffer is then
        // read from position 0 on every draw.
        vertices.position(0)
        indices.position(0)
    }

    /** Yaw wraps around to [0, 360); pitch stops at MAX_PITCH either way. */
    fun addYawPitch(dYaw: Float, dPitch: Float) {
        // Kotlin's % keeps the dividend's sign, so the + 360 and the second % bring negatives into
        // range: 10 - 30 = -20, -20 % 360 = -20, and 340 % 360 = 340; 350 + 20 = 370 gives 10.
        yaw = ((yaw + dYaw) % 360f + 360f) % 360f
        pitch = (pitch + dPitch).coerceIn(-MAX_PITCH, MAX_PITCH)
    }

    /** Called on the GL thread; the texture is uploaded at the next frame. */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        uploaded = false
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER))
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER))
        GLES20.glLinkProgram(program)
        // A new context has none of the old textures: upload the last bitmap again.
        textureId = 0
        uploaded = false
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        // A zero height would divide by zero, so the aspect falls back to 1; 1080 × 1920 gives
        // 0.5625.
        aspect = if (height > 0) width.toFloat() / height else 1f
    }

    override fun onDrawFrame(gl: GL10?) {
        // The property is read once into a local, so the null check and the upload see the same
        // bitmap even if setBitmap runs in between.
        val pending = bitmap
        if (!uploaded && pending != null) {
            upload(pending)
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // With no texture yet (no bitmap, or a new context not yet uploaded to), the frame stays
        // cleared to black.
        if (textureId == 0) return

        // The near plane at 0.1 and the far plane at 10 enclose the unit sphere, whose surface is
        // always at distance 1 from the camera at its centre.
        Matrix.perspectiveM(projection, 0, fov, aspect, 0.1f, 10f)
        // Negated so that the panorama follows the finger.
        Matrix.setRotateM(view, 0, -pitch, 1f, 0f, 0f)
        // rotateM multiplies on the right, so a vertex is turned by yaw first and by pitch second.
        // This keeps pitch a tilt about the screen's horizontal axis whatever the yaw; there is no
        // model matrix.
        Matrix.rotateM(view, 0, -yaw, 0f, 1f, 0f)
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0)

        GLES20.glUseProgram(program)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvp"), 1, false, mvp, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)

        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        // A client-side attribute array starts at the buffer's current position. So one
        // interleaved buffer serves both attributes: position 0 for x, y, z and position 3 for u,
        // v, with a 20-byte stride. The reset is needed because the previous frame left the
        // position at 3.
        vertices.position(0)
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices)
        vertices.position(3)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glEnableVertexAttribArray(texCoord)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, STACKS * SLICES * 6, GLES20.GL_UNSIGNED_SHORT, indices)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(texCoord)
    }

    /** Frees the texture and the program; called on the GL thread. */
    fun release() {
        // Zeroing the handles after deleting them makes a second release do nothing.
        if (textureId != 0) GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        if (program != 0) GLES20.glDeleteProgram(program)
        textureId = 0
        program = 0
    }

    private fun upload(bitmap: Bitmap) {
        // A texture name is made once per context and then reused, so a later setBitmap replaces
        // the image in the same texture.
        if (textureId == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            textureId = ids[0]
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // OpenGL ES 2.0 needs linear filtering without mipmaps and clamp-to-edge wrapping for a
        // non-power-of-two texture to be complete. The default minifying filter needs mipmaps, and
        // none are generated here.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        // Level 0 takes the bitmap's own size and format; bitmap row 0 becomes t = 0, which the
        // mesh puts at the top pole.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        uploaded = true
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }
}
