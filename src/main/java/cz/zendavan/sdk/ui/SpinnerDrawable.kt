package cz.zendavan.sdk.ui

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * Loading spinner: an arc turning over a full track ring, drawn inside the drawable's bounds.
 *
 * Colours and the stroke width can be changed while it runs; call [invalidateSelf] afterwards.
 */
internal class SpinnerDrawable(
    var spinnerColor: Int,
    var trackColor: Int,
    var strokeWidth: Float,
) : Drawable(), Animatable {

    /** The arc colour; the same value as [spinnerColor]. */
    var color: Int
        get() = spinnerColor
        set(value) { spinnerColor = value }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    private val oval = RectF()

    /** Start angle of the arc in degrees, advanced by the animator. */
    private var rotation = 0f

    private var animator: ValueAnimator? = null

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        // The ring is inset by half the stroke so the stroke stays inside the bounds.
        val size = minOf(b.width(), b.height()).toFloat()
        val half = strokeWidth / 2f
        val left = b.exactCenterX() - size / 2f + half
        val top = b.exactCenterY() - size / 2f + half
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth)

        paint.strokeWidth = strokeWidth
        paint.color = trackColor
        canvas.drawOval(oval, paint)

        paint.color = spinnerColor
        canvas.drawArc(oval, rotation - 90f, SWEEP_DEGREES, false, paint)
    }

    override fun start() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = ROTATION_MS
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addUpdateListener {
                rotation = it.animatedValue as Float
                invalidateSelf()
            }
            start()
        }
    }

    override fun stop() {
        animator?.cancel()
        animator = null
    }

    override fun isRunning(): Boolean = animator?.isRunning == true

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
        const val SWEEP_DEGREES = 90f
        const val ROTATION_MS = 1000L
    }
}
