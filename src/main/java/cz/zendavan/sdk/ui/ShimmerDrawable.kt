package cz.zendavan.sdk.ui

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Loading shimmer of [SecurePayButton]: a light band sweeping from left to right over the
 * button, clipped to its rounded corners. [progress] (0..1) places the band; the caller animates
 * it and calls [invalidateSelf].
 */
internal class ShimmerDrawable(
    private val cornerRadius: Float,
) : Drawable() {

    /** Position of the sweep: 0 has the band just left of the bounds, 1 just right of them. */
    var progress: Float = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()
    private val clipPath = Path()
    private val rect = RectF()

    /** Width of the band in px; it and the band's shader are set when the bounds change. */
    private var bandWidth = 0f

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        rect.set(bounds)
        clipPath.reset()
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        bandWidth = bounds.width() * BAND_FRACTION
        paint.shader = LinearGradient(
            0f, 0f, bandWidth, 0f,
            intArrayOf(Color.TRANSPARENT, BAND_COLOR, Color.TRANSPARENT),
            floatArrayOf(0f, 0.5f, 1f),
            Shader.TileMode.CLAMP,
        )
    }

    override fun draw(canvas: Canvas) {
        if (bounds.isEmpty || bandWidth <= 0f) return
        // The band travels from fully left of the button to fully right of it.
        val start = rect.left - bandWidth
        val travel = rect.width() + bandWidth
        val x = start + travel * progress.coerceIn(0f, 1f)
        shaderMatrix.setTranslate(x, 0f)
        paint.shader?.setLocalMatrix(shaderMatrix)

        val save = canvas.save()
        canvas.clipPath(clipPath)
        canvas.drawRect(x, rect.top, x + bandWidth, rect.bottom, paint)
        canvas.restoreToCount(save)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        /** Width of the band relative to the button width. */
        const val BAND_FRACTION = 0.4f
        /** White at about 45% alpha at the band's centre. */
        val BAND_COLOR = Color.argb(115, 255, 255, 255)
    }
}
