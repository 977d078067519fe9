/*
 * Draws shapes received as JSON onto a copy of a bitmap shown in a DrawingView. The constructor
 * copies originalBitmap into a new RGB_565 bitmap, wraps it in a Canvas, shows it in imageView and
 * registers on the default EventBus. ADD events then dispatch by type to drawText, drawPath or
 * drawRect. Each of these builds a Paint from the JSON, scales coordinates from the sender's
 * canvasWidth and canvasHeight to the bitmap, and draws into the shared canvas. A clear event
 * replaces the canvas and bitmap with a fresh copy of originalBitmap, which is itself only ever
 * read.
 */
package com.ixbevo.remoteeye.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable

import com.ixbevo.remoteeye.TokboxManager
import com.ixbevo.remoteeye.events.CanvasObjectEvent
import com.ixbevo.remoteeye.events.RemoveAllObjectsOnCanvasEvent

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class DrawingManager(private val context: Context, private val originalBitmap: Bitmap, private val imageView: DrawingView, tokboxManager: TokboxManager) {

    /**
     * The canvas every draw method targets; it is replaced on each clear, so it must not be cached
     * elsewhere.
     */
    private var canvas: Canvas

    init {
        // RGB_565 has no alpha channel, so the copy drops any transparency in originalBitmap.
        val bitmap =  Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.RGB_565)
        canvas = Canvas(bitmap)
        canvas.drawBitmap(originalBitmap, 0f, 0f, null)
        imageView.setImageDrawable(BitmapDrawable(context.resources, bitmap))
        // Registering after the canvas exists means a delivered event always finds a canvas to
        // draw on.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CanvasObjectEvent) {
        // Only ADD actions draw; any other action returns without invalidating the view.
        if (event.action != "ADD") return
        try {
            // Unknown type strings draw nothing, though the view is still invalidated; a missing
            // type key throws JSONException, caught below.
            when (event.params.getString("type")) {
                "i-text" -> drawText(event.params)
                "path" -> drawPath(event.params)
                "rect" -> drawRect(event.params)
            }
            // Drawing writes into the bitmap directly, so the view must be invalidated to show the
            // change.
            imageView.invalidate()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RemoveAllObjectsOnCanvasEvent) {
        // Clearing rebuilds the bitmap from originalBitmap instead of erasing shapes, which works
        // because originalBitmap is never drawn on.
        val bitmap =  Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.RGB_565)
        canvas = Canvas(bitmap)
        canvas.drawBitmap(originalBitmap, 0f, 0f, null)
        imageView.setImageDrawable(BitmapDrawable(context.resources, bitmap))
        imageView.removeAllObjects()
    }

    private fun drawRect(json: JSONObject) {
        try {
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            // Any missing key from here on throws JSONException and skips the whole rect;
            // Color.parseColor throws IllegalArgumentException on an unparseable colour, which
            // only-JSONException catches here do not handle.
            paint.color = Color.parseColor(json.getString("stroke"))
            paint.strokeWidth = json.getInt("strokeWidth").toFloat()
            val strokeLineCap = json.getString("strokeLineCap")
            // Cap falls back to SQUARE for any value other than butt or round, while the join
            // below falls back to ROUND.
            if (strokeLineCap == "butt") paint.strokeCap = Paint.Cap.BUTT
            else if (strokeLineCap == "round") paint.strokeCap = Paint.Cap.ROUND
            else paint.strokeCap = Paint.Cap.SQUARE
            val strokeLineJoin = json.getString("strokeLineJoin")
            if (strokeLineJoin == "miter") paint.strokeJoin = Paint.Join.MITER
            else if (strokeLineJoin == "bevel") paint.strokeJoin = Paint.Join.BEVEL
            else paint.strokeJoin = Paint.Join.ROUND
            paint.strokeMiter = json.getInt("strokeMiterLimit").toFloat()
            // Scales sender coordinates to bitmap pixels: a 1920-wide bitmap with canvasWidth 960
            // gives widthRatio 2. A canvasWidth of 0 gives an infinite ratio, not an exception.
            val widthRatio = canvas.width / BigDecimal.valueOf(json.getDouble("canvasWidth")).toFloat()
            val heightRatio = canvas.height / BigDecimal.valueOf(json.getDouble("canvasHeight")).toFloat()
            // getInt truncates fractional values, so left 10.7 becomes 10 before scaling; with
            // widthRatio 2, left 100 and width 50 give left 200 and right 300.
            val left = json.getInt("left") * widthRatio
            val top = json.getInt("top") * heightRatio
            val right = left + json.getInt("width") * widthRatio
            val bottom = top + json.getInt("height") * heightRatio
            canvas.drawRect(left, top, right, bottom, paint)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun drawText(json: JSONObject) {
        try {
            val paint = Paint()
            // FILL draws solid glyphs in the fill colour; the stroke keys are still read, and a
            // missing one skips the text.
            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor(json.getString("fill"))
            paint.strokeWidth = json.getInt("strokeWidth").toFloat()
            val strokeLineCap = json.getString("strokeLineCap")
            if (strokeLineCap == "butt") paint.strokeCap = Paint.Cap.BUTT
            else if (strokeLineCap == "round") paint.strokeCap = Paint.Cap.ROUND
            else paint.strokeCap = Paint.Cap.SQUARE
            val strokeLineJoin = json.getString("strokeLineJoin")
            if (strokeLineJoin == "miter") paint.strokeJoin = Paint.Join.MITER
            else if (strokeLineJoin == "bevel") paint.strokeJoin = Paint.Join.BEVEL
            else paint.strokeJoin = Paint.Join.ROUND
            paint.strokeMiter = json.getInt("strokeMiterLimit").toFloat()
            val widthRatio = canvas.width / BigDecimal.valueOf(json.getDouble("canvasWidth")).toFloat()
            val heightRatio = canvas.height / BigDecimal.valueOf(json.getDouble("canvasHeight")).toFloat()
            // Font size scales with height only: fontSize 20 with canvasHeight 540 on a 1080-high
            // bitmap gives 40 pixels.
            paint.textSize = json.getInt("fontSize").toFloat() * heightRatio
            // Text position and font size are scaled with the same canvas ratios used for rects
            // and paths.
            val left = json.getInt("left").toFloat() * widthRatio
            val top = json.getInt("top").toFloat() * heightRatio
            // Canvas.drawText treats its y argument as the text baseline, so the glyphs sit above
            // the scaled top value.
            canvas.drawText(json.getString("text"), left, top, paint)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun drawPath(json: JSONObject) {
        try {
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = Color.parseColor(json.getString("stroke"))
            paint.strokeWidth = json.getInt("strokeWidth").toFloat()
            val strokeLineCap = json.getString("strokeLineCap")
            if (strokeLineCap == "butt") paint.strokeCap = Paint.Cap.BUTT
            else if (strokeLineCap == "round") paint.strokeCap = Paint.Cap.ROUND
            else paint.strokeCap = Paint.Cap.SQUARE
            val strokeLineJoin = json.getString("strokeLineJoin")
            if (strokeLineJoin == "miter") paint.strokeJoin = Paint.Join.MITER
            else if (strokeLineJoin == "bevel") paint.strokeJoin = Paint.Join.BEVEL
            else paint.strokeJoin = Paint.Join.ROUND
            paint.strokeMiter = json.getInt("strokeMiterLimit").toFloat()
            val widthRatio = canvas.width / BigDecimal.valueOf(json.getDouble("canvasWidth")).toFloat()
            val heightRatio = canvas.height / BigDecimal.valueOf(json.getDouble("canvasHeight")).toFloat()

            val path = Path()
            try {
                val jsonPathOffset = json.getJSONObject("pathOffset")
                path.offset(BigDecimal.valueOf(jsonPathOffset.getDouble("x")).toFloat(),BigDecimal.valueOf(jsonPathOffset.getDouble("y")).toFloat())
            }
            catch (e: Exception) {
                e.printStackTrace()
            }

            val arrayData = json.getJSONArray("path")
            // Each entry is [command, x, y, ...]. Every entry except "Z" must hold numbers at
            // indices 1 and 2, or getDouble throws and the whole path is dropped. "C" reads up to
            // index 6, "Q" up to 4, and all values are scaled per axis.
            for (i in 0 until arrayData.length()) {
                val data = arrayData.getJSONArray(i)
                // Z is handled before coordinates are read because it has none; it closes the
                // current contour.
                if (data.getString(0) == "Z") {
                    path.close()
                    continue
                }
                // Coordinates keep their fractions here, unlike the getInt reads in drawRect and
                // drawText: with both ratios 2, ["L", 10.5, 4] becomes lineTo(21, 8).
                val x = BigDecimal.valueOf(data.getDouble(1)).toFloat() * widthRatio
                val y = BigDecimal.valueOf(data.getDouble(2)).toFloat() * heightRatio
                // For C, indices 1 to 4 are the two control points and 5 and 6 the end point; for
                // Q, indices 1 and 2 are the control point. Unknown commands still need indices 1
                // and 2 but add nothing to the path.
                when (data.getString(0)) {
                    "M" -> path.moveTo(x, y)
                    "L" -> path.lineTo(x, y)
                    "C" -> path.cubicTo(x, y,
                        BigDecimal.valueOf(data.getDouble(3)).toFloat() * widthRatio,
                        BigDecimal.valueOf(data.getDouble(4)).toFloat() * heightRatio,
                        BigDecimal.valueOf(data.getDouble(5)).toFloat() * widthRatio,
                        BigDecimal.valueOf(data.getDouble(6)).toFloat() * heightRatio)
                    "Q" -> path.quadTo(x, y,
                        BigDecimal.valueOf(data.getDouble(3)).toFloat() * widthRatio,
                        BigDecimal.valueOf(data.getDouble(4)).toFloat() * heightRatio)
                    "Z" -> path.close()
                }
            }
            // A JSONException anywhere in the segment list jumps past this line, so a path is
            // drawn whole or not at all.
            canvas.drawPath(path, paint)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

}
