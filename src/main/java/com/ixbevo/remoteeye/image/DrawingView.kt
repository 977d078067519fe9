/*
 * Lets the user draw magenta strokes over an image area that keeps the aspect ratio of bitmapWidth
 * by bitmapHeight, and sends each finished stroke to the hub as JSON. onSizeChanged must run
 * before any touch or draw, because it creates the backing bitmap, its canvas and the letterboxed
 * drawingRect. Touches are clamped into drawingRect. Down, move and up events build the on-screen
 * Path and the pathPoints list side by side. On up, the stroke is baked into the bitmap,
 * serialized from pathPoints relative to drawingRect's top-left corner, and then both are cleared.
 */
package com.ixbevo.remoteeye.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView

import com.ixbevo.remoteeye.DeviceInformation
import com.ixbevo.remoteeye.comm.SignalRCore

import kotlin.properties.Delegates

import org.json.JSONArray
import org.json.JSONObject

class DrawingView : AppCompatImageView {

    private var mPath: Path by Delegates.notNull()
    private var mBitmap: Bitmap by Delegates.notNull()  // used to preserve state
    private var mCanvas: Canvas by Delegates.notNull()//Bitmap canvas
    private var mPaint: Paint by Delegates.notNull()//styling

    /**
     * When false, onTouchEvent returns false at once, so touches are neither drawn nor sent.
     */
    private var drawingAllowed: Boolean by Delegates.notNull()

    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var bitmapWidth: Int by Delegates.notNull()
    private var bitmapHeight: Int by Delegates.notNull()
    private var drawingRect: RectF by Delegates.notNull() //rectangle where user can draw
    private var hub: SignalRCore by Delegates.notNull()

    /**
     * Each entry holds four floats relative to drawingRect's top-left: either a start point
     * followed by two zeros from touchStart, or a control point and an end point from touchMove.
     */
    private val pathPoints = arrayListOf<Array<Float>>()//drawing history

    companion object {
        // minimal finger movement, in pixels, before a new segment is recorded
        private const val TOUCH_TOLERANCE: Float = 4.0f
    }


    /**
     * This constructor leaves every notNull property unset, so reading any of them later throws
     * IllegalStateException.
     */
    constructor(context: Context) : super(context)


    constructor(context: Context, drawingAllowed: Boolean, hub: SignalRCore, bitmapWidth: Int, bitmapHeight: Int) : super(context) {
        this.drawingAllowed = drawingAllowed
        this.hub = hub
        this.bitmapWidth = bitmapWidth
        this.bitmapHeight = bitmapHeight

        // stroke style used for drawing
        mPaint = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.MAGENTA
            strokeWidth = 6f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeMiter = 10f
        }

        mPath = Path()
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // A new blank bitmap is created on every size change, so strokes already baked in are
        // dropped.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        //calculate drawing rect
        val ratioW: Float = (w * 1f) / bitmapWidth
        val ratioH: Float = (h * 1f) / bitmapHeight

        var finalImageW = w.toFloat()
        var finalImageH = h.toFloat()

        //check which dimension to fill if current rectangle keeps aspect ratio
        if (ratioW > ratioH) {
            finalImageW = (bitmapWidth * ratioH)
        } else {
            finalImageH = (bitmapHeight * ratioW)
        }

        val diffX = (w - finalImageW) / 2f //empty space on left and right
        val diffY = (h - finalImageH) / 2f //empty space on top and bottom

        drawingRect = RectF(diffX, diffY, finalImageW + diffX, finalImageH + diffY)

        mCanvas = Canvas(mBitmap)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Baked strokes are painted over the image first, then the live stroke on top of them.
        canvas.drawBitmap(mBitmap, 0f, 0f, mPaint)
        canvas.drawPath(mPath, mPaint)
    }

    //when user first touched view
    private fun touchStart(x: Float, y: Float) {
        mPath.moveTo(x, y)
        // The start point gets zero control coordinates, and sendPathToExpert reads only its first
        // two values.
        pathPoints.add(arrayOf(x - drawingRect.left, y - drawingRect.top, 0f, 0f))
        lastX = x
        lastY = y
    }

    private fun touchMove(x: Float, y: Float) {
        val dx = Math.abs(x - lastX)
        val dy = Math.abs(y - lastY)

        // Moves under 4 px on both axes leave lastX and lastY unchanged, so small jitters add up
        // until one axis reaches the tolerance.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // The previous point becomes the control point and the midpoint to the new point
            // becomes the end, which smooths the curve; for example, last (10,10) and new (20,14)
            // give control (10,10) and end (15,12).
            mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            pathPoints.add(arrayOf(lastX - drawingRect.left, lastY - drawingRect.top, ((x + lastX) / 2f) - drawingRect.left, ((y + lastY) / 2f) - drawingRect.top))
            lastX = x
            lastY = y
        }
    }

    private fun touchUp() {
        // Ends the stroke at the last accepted point, which can trail the finger's final position
        // by under 4 px.
        mPath.lineTo(lastX, lastY)
        // The stroke is baked into mBitmap and sent while mPath and pathPoints are still full, so
        // the clearing must come after both steps.
        mCanvas.drawPath(mPath, mPaint)
        sendPathToExpert()
        // kill this so we don't double draw
        mPath.reset()
        pathPoints.clear()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!drawingAllowed)
            return false

        /*
        If touch is out of drawing Rectangle force staying right on border.
         */
        var eventX = event.x
        var eventY = event.y

        // After clamping, every stored coordinate lies within 0 to width and 0 to height of
        // drawingRect, and a drag that leaves the image slides along its border.
        if (eventX < drawingRect.left) {
            eventX = drawingRect.left
        } else if (eventX > drawingRect.right) {
            eventX = drawingRect.right
        }
        if (eventY < drawingRect.top) {
            eventY = drawingRect.top
        } else if (eventY > drawingRect.bottom) {
            eventY = drawingRect.bottom
        }

        // Other actions fall through without changes but are still reported as handled.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStart(eventX, eventY)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touchMove(eventX, eventY)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                touchUp()
                invalidate()
            }
        }
        return true
    }

    private fun sendPathToExpert() {
        try {
            /**
             * {"path":[["M",3.173,315.0],["Q",3.173,315.0,2.275,314.062],["Q",2.275,314.062,2.7,310.0],["Q",2.7,310.0,125.819,118.826],["L",126.208,119.196]],"width":397.0}
             */

            val path = JSONObject()
            val pathArray = JSONArray()

            // The first entry is an M command built from the start point stored by touchStart.
            val firstPoint = JSONArray().apply {
                put(0, "M")
                put(1, pathPoints[0][0])
                put(2, pathPoints[0][1])
            }
            pathArray.put(0, firstPoint)

            // The loop covers indices 1 through size minus 2, each as a Q command with its control
            // and end point; when only one point exists, the output is just M followed by L.
            for (i in 1 until pathPoints.size - 1) {

                val otherPoint = JSONArray().apply {
                    put(0, "Q")
                    put(1, pathPoints[i][0])
                    put(2, pathPoints[i][1])
                    put(3, pathPoints[i][2])
                    put(4, pathPoints[i][3])
                }

                pathArray.put(i, otherPoint)
            }

            // The L command uses lastX and lastY directly rather than an entry in pathPoints.
            val lastPoint = JSONArray().apply {
                put(0, "L")
                put(1, lastX - drawingRect.left)
                put(2, lastY - drawingRect.top)
            }
            pathArray.put(lastPoint)

            // The width field carries drawingRect's width, the scale in which the coordinates are
            // expressed.
            path.put("width", drawingRect.width())
            path.put("path", pathArray)

            hub.sendPathObjects(DeviceInformation.uidParams, path.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Clears baked and live strokes by replacing mPath, mBitmap and mCanvas with fresh ones of the
     * same size; it needs onSizeChanged to have run first and does not call invalidate.
     */
    fun removeAllObjects() {
        mPath = Path()
        mBitmap = Bitmap.createBitmap(mBitmap.width, mBitmap.height, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(mBitmap)
    }
}
