/*
 * Renders a horizontal angle indicator: a faint track from two fifths to three fifths of the view
 * width, a colored segment from the center to a marker, a fixed center icon, a marker icon and an
 * icon at each track end. Callers push angles in the 0 to 360 range through updateAngle, which
 * filters small changes and hands off to getLineEnd. getLineEnd captures the view size on its
 * first successful call, precomputes geometry via initCompute, maps the angle to the marker x
 * position and requests a redraw. onDraw then reads lineEnd and lastAngle to draw the segment and
 * pick checked or unchecked end icons, while setBgAlph fades the whole view near 0 and 360.
 * Bitmaps are decoded and scaled on first draw and cached in fields.
 */
package com.qualerix.glass.imusdk.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualerix.glass.imusdk.R;

public class AngleProgress extends View {
    private Context context;

    Bitmap centerBitmap;
    Bitmap currentBitmap;
    Bitmap leftBorderUnCheckBitmap;
    Bitmap rightBorderUnCheckBitmap;
    Bitmap leftBorderCheckBitmap;
    Bitmap rightBorderCheckBitmap;

    Paint paint;
    Paint basePaint;
    Paint bgPaint;

    /**
     * X coordinate, in pixels, where the colored segment and the marker icon end; set by
     * getLineEnd and read by onDraw.
     */
    private float lineEnd = 0;

    /**
     * View size captured by getLineEnd; while width is zero no geometry exists and onDraw draws
     * nothing.
     */
    float width = 0;
    float height = 0;

    /**
     * Last angle applied by getLineEnd; updateAngle compares against it to drop small changes, and
     * onDraw uses it to pick the end icons.
     */
    private float lastAngle = 0;
    /**
     * Only used doubled, as 360, in the right-side mapping.
     */
    private float totalAngle = 180;

    /**
     * Width, in degrees, of the zones next to 0 and 360 where the marker moves; outside them it is
     * pinned to a track end.
     */
    private static final int DEGREE = 20;

    /**
     * Records whether the marker is pinned, so repeated angles in a pinned zone skip the redraw
     * and alpha update.
     */
    private BoundaryDirection boundaryDirection = BoundaryDirection.CENTER;

    /**
     * Filled by initCompute: widthDiv3 holds two fifths and widthMul2Div3 three fifths of the
     * width, the two track ends, and widthDiv6DivDegree is the pixels the marker moves per degree.
     */
    private float widthDiv2 = 0;
    private float widthDiv3 = 0;
    private float widthDiv6DivDegree = 0;
    private float widthMul2Div3 = 0;
    private float heighDiv2 = 0;
    private float m360SubDegree = 0;

    /**
     * Icon sizes in pixels, converted from dp in initCompute; the bitmap getters scale to them.
     */
    private float dip2pxCenterW = 0;
    private float dip2pxCenterWDiv2 = 0;
    private float dip2pxCenterH = 0;
    private float dip2pxCenterHDiv2 = 0;

    private float dip2pxCurrent = 0;
    private float dip2pxCurrentDiv2 = 0;

    private float dip2pxUnChecked = 0;
    private float dip2pxUnCheckedDiv2 = 0;

    private float dip2pxChecked = 0;
    private float dip2pxCheckedDiv2 = 0;

    private float drawCenterX = 0;
    private float drawCenterY = 0;
    private float drawCurrentY = 0;

    private float drawLeftSmallX = 0;
    private float drawLeftSmallY = 0;

    private float drawLeftBigX = 0;
    private float drawLeftBigY = 0;

    private float drawRightSmallX = 0;
    private float drawRightSmallY = 0;

    private float drawRightBigX = 0;
    private float drawRightBigY = 0;

    public enum BoundaryDirection{
        LEFT,
        RIGHT,
        CENTER
    }

    public AngleProgress(Context context) {
        super(context);

        this.context = context;
    }

    public AngleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public AngleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paints are created on attach, so onDraw relies on the view being attached; both lines
        // use a 3dp stroke.
        paint = new Paint();
        paint.setColor(Color.parseColor("#ff5591ff"));
        paint.setStrokeWidth(dip2px(3));

        basePaint = new Paint();
        basePaint.setColor(Color.parseColor("#1ad8d8d8"));
        basePaint.setStrokeWidth(dip2px(3));

        // Default paint used only to draw the bitmaps.
        bgPaint = new Paint();
    }

    public void updateAngle(float angle) {
        // angle in 0 ~ 360,
        if (Math.abs(angle-lastAngle) < 0.5 && lastAngle != 0) {
            return;
        }
        getLineEnd(angle);
    }

    private void getLineEnd(float angle) {
        // Angles below 180 move the marker left of center, angles above 180 move it right;
        // beyond DEGREE from 0/360 the marker sticks to the border.
        if (width == 0) {
            width = getWidth();
            height = getHeight();
            if (width > 0) {
                initCompute();
            }
        }
        // Without a size nothing is stored, not even lastAngle, so the angle is dropped.
        if (width <= 0) {
            return;
        }

        // Stored before branching because onDraw picks the end icons from it.
        this.lastAngle = angle;
        if (angle < 180) {
            if (angle < DEGREE) {
                boundaryDirection = BoundaryDirection.CENTER;
                // Linear from the center: with width 1000 the step is 1000 / 10 / 20 = 5 px per
                // degree, so angle 10 gives 500 - 50 = 450, and at 20 degrees it would reach 400,
                // the left track end.
                lineEnd = widthDiv2 - widthDiv6DivDegree * angle;
                invalidate();
                setBgAlph(angle);
            } else {
                // Pinned at the left track end; the redraw and alpha update happen only on
                // entering this zone, not on every update inside it.
                lineEnd = widthDiv3;
                if (boundaryDirection != BoundaryDirection.LEFT) {
                    invalidate();
                    setBgAlph(angle);
                    boundaryDirection = BoundaryDirection.LEFT;
                }
            }
        } else {
            // An angle of exactly 180 lands here and, not being above 340, pins the marker right.
            if (angle > m360SubDegree) {
                boundaryDirection = BoundaryDirection.CENTER;
                // Mirror of the left case using the distance to 360: with width 1000, angle 350
                // gives 500 + 5 * 10 = 550.
                lineEnd = widthDiv2 + widthDiv6DivDegree * (totalAngle * 2 - angle);
                invalidate();
                setBgAlph(angle);
            } else {
                lineEnd = widthMul2Div3;
                if (boundaryDirection != BoundaryDirection.RIGHT) {
                    invalidate();
                    setBgAlph(angle);
                    boundaryDirection = BoundaryDirection.RIGHT;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until getLineEnd has captured a size, which also means initCompute has
        // filled the sizes the bitmap getters scale to.
        if (width <= 0) {
            return;
        }

        // Faint full track first, then the colored segment from the center to lineEnd drawn over
        // it.
        canvas.drawLine(widthDiv3, heighDiv2, widthMul2Div3, heighDiv2, basePaint);
        canvas.drawLine(widthDiv2, heighDiv2, lineEnd, heighDiv2, paint);

        canvas.drawBitmap(getCenterBitmap(), drawCenterX, drawCenterY, bgPaint);
        // The marker icon is centered horizontally on lineEnd.
        canvas.drawBitmap(getCurrentBitmap(), lineEnd - dip2pxCurrentDiv2, drawCurrentY, bgPaint);

        // Same zones as getLineEnd: the left end icon is checked only for 20 <= angle < 180, the
        // right one only for 180 <= angle <= 340; near 0 and 360 both stay unchecked.
        if (lastAngle < 180) {
            if (lastAngle < DEGREE) {
                canvas.drawBitmap(getLeftUncheckBitmap(), drawLeftSmallX, drawLeftSmallY, bgPaint);
                canvas.drawBitmap(getRightUncheckBitmap(), drawRightSmallX, drawRightSmallY, bgPaint);
            } else {
                canvas.drawBitmap(getLeftCheckBitmap(), drawLeftBigX, drawLeftBigY, bgPaint);
                canvas.drawBitmap(getRightUncheckBitmap(), drawRightSmallX, drawRightSmallY, bgPaint);
            }
        } else {
            if (lastAngle > m360SubDegree) {
                canvas.drawBitmap(getLeftUncheckBitmap(), drawLeftSmallX, drawLeftSmallY, bgPaint);
                canvas.drawBitmap(getRightUncheckBitmap(), drawRightSmallX, drawRightSmallY, bgPaint);
            } else {
                canvas.drawBitmap(getLeftUncheckBitmap(), drawLeftSmallX, drawLeftSmallY, bgPaint);
                canvas.drawBitmap(getRightCheckBitmap(), drawRightBigX, drawRightBigY, bgPaint);
            }
        }
    }

    /**
     * Converts dp to pixels, adding 0.5 before truncating to round to nearest: at density 1.5,
     * 6.5dp gives 9.75 + 0.5 = 10.25, so 10. Returns 0 without a context.
     */
    private int dip2px(float dpValue) {
        if(context == null){
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private RectF getCenterDrawRectF() {
        float left = width / 2 - dip2px(2);
        float top = heighDiv2 + dip2px(6);

        float right = width / 2 + dip2px(2);
        float bottom = heighDiv2 - dip2px(6);
        return new RectF(left, top, right, bottom);
    }

    private RectF getCurrentDrawRectF(float x) {
        float left = x - dip2px(5);
        float top = heighDiv2 + dip2px(5);

        float right = x + dip2px(5);
        float bottom = heighDiv2 - dip2px(5);
        return new RectF(left, top, right, bottom);
    }

    /**
     * Sets the whole view's alpha, not a paint's: below 3 degrees it is invisible, from 3 to 8 it
     * ramps linearly (5.5 gives 0.5), and the same ramp runs from 357 down to 352 on the right
     * side (354.5 gives 0.5).
     */
    private void setBgAlph(float angle) {
        if (angle < 180) {
            if (angle < 3) {
                setAlpha(0);
            } else if (angle < 8) {
                setAlpha((angle-3)/5);
            } else {
                setAlpha(1);
            }
        } else {
            if (angle > 357) {
                setAlpha(0);
            } else if (angle > 352) {
                setAlpha((357-angle)/5);
            } else {
                setAlpha(1);
            }
        }
    }

    /**
     * Decodes once, then replaces the field with a copy scaled, with filtering, to 6 by 14 dp;
     * later calls return the cached copy.
     */
    private Bitmap getCenterBitmap() {
        if (centerBitmap != null) {
            return centerBitmap;
        }
        centerBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_center);
        int bmpWidth = centerBitmap.getWidth();
        int bmpHeight = centerBitmap.getHeight();

        float wScale = dip2pxCenterW / bmpWidth;
        float hScale = dip2pxCenterH / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);

        centerBitmap = Bitmap.createBitmap(centerBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return centerBitmap;
    }

    /**
     * Same pattern, scaled to a 13dp square.
     */
    private Bitmap getCurrentBitmap() {
        if (currentBitmap != null) {
            return currentBitmap;
        }
        currentBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.icon_current);
        int bmpWidth = currentBitmap.getWidth();
        int bmpHeight = currentBitmap.getHeight();

        float wScale = dip2pxCurrent / bmpWidth;
        float hScale = dip2pxCurrent / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);

        currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return currentBitmap;
    }

    /**
     * Unchecked end icons, left and right, are scaled to an 18dp square.
     */
    private Bitmap getLeftUncheckBitmap() {
        if (leftBorderUnCheckBitmap != null) {
            return leftBorderUnCheckBitmap;
        }
        leftBorderUnCheckBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_border_left_nor);
        int bmpWidth = leftBorderUnCheckBitmap.getWidth();
        int bmpHeight = leftBorderUnCheckBitmap.getHeight();

        float wScale = dip2pxUnChecked / bmpWidth;
        float hScale = dip2pxUnChecked / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);

        leftBorderUnCheckBitmap = Bitmap.createBitmap(leftBorderUnCheckBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return leftBorderUnCheckBitmap;
    }

    /**
     * Checked end icons are scaled to a larger 22dp square.
     */
    private Bitmap getLeftCheckBitmap() {
        if (leftBorderCheckBitmap != null) {
            return leftBorderCheckBitmap;
        }
        leftBorderCheckBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_border_left_imu);
        int bmpWidth = leftBorderCheckBitmap.getWidth();
        int bmpHeight = leftBorderCheckBitmap.getHeight();

        float wScale = dip2pxChecked / bmpWidth;
        float hScale = dip2pxChecked / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);

        leftBorderCheckBitmap = Bitmap.createBitmap(leftBorderCheckBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return leftBorderCheckBitmap;
    }

    private Bitmap getRightUncheckBitmap() {
        if (rightBorderUnCheckBitmap != null) {
            return rightBorderUnCheckBitmap;
        }
        rightBorderUnCheckBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_border_right_nor);
        int bmpWidth = rightBorderUnCheckBitmap.getWidth();
        int bmpHeight = rightBorderUnCheckBitmap.getHeight();

        float wScale = dip2pxUnChecked / bmpWidth;
        float hScale = dip2pxUnChecked / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);

        rightBorderUnCheckBitmap = Bitmap.createBitmap(rightBorderUnCheckBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return rightBorderUnCheckBitmap;
    }

    private Bitmap getRightCheckBitmap() {
        if (rightBorderCheckBitmap != null) {
            return rightBorderCheckBitmap;
        }
        rightBorderCheckBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.ic_border_right_imu);
        int bmpWidth = rightBorderCheckBitmap.getWidth();
        int bmpHeight = rightBorderCheckBitmap.getHeight();

        float wScale = dip2pxChecked / bmpWidth;
        float hScale = dip2pxChecked / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(wScale, hScale);

        rightBorderCheckBitmap = Bitmap.createBitmap(rightBorderCheckBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        return rightBorderCheckBitmap;
    }

    /**
     * Called from getLineEnd once the width is positive; every value depends on width, height and
     * display density.
     */
    private void initCompute() {
        widthDiv2 = width / 2;
        widthDiv3 = width * 2 / (2 + 3);
        widthDiv6DivDegree = (width / 10) / DEGREE;
        widthMul2Div3 = width * 3 / (2 + 3);
        heighDiv2 = height / 2;
        m360SubDegree = 360 - DEGREE;

        dip2pxCenterW = dip2px(6);
        dip2pxCenterWDiv2 = dip2px(3);
        dip2pxCenterH = dip2px(14);
        dip2pxCenterHDiv2 = dip2px(7);

        dip2pxCurrent = dip2px(13);
        dip2pxCurrentDiv2 = dip2px(6.5f);

        dip2pxUnChecked = dip2px(18);
        dip2pxUnCheckedDiv2 = dip2px(9);

        dip2pxChecked = dip2px(22);
        dip2pxCheckedDiv2 = dip2px(11);

        // Each origin subtracts half the icon size so the icon is centered, here on the middle of
        // the view.
        drawCenterX = width / 2 - dip2px(3);
        drawCenterY = height / 2 - dip2px(7);

        drawCurrentY = height / 2 - dip2px(6.5f);

        // Small and large end icons share the same centers at the track ends, so switching between
        // checked and unchecked keeps the icon in place.
        drawLeftSmallX = width * 2 / (2 + 3) - dip2px(9);
        drawLeftSmallY = height / 2 - dip2px(9);

        drawLeftBigX = width * 2 / (2 + 3) - dip2px(11);
        drawLeftBigY = height / 2 - dip2px(11);

        drawRightSmallX = width * 3 / (2 + 3) - dip2px(9);
        drawRightSmallY = height / 2 - dip2px(9);

        drawRightBigX = width * 3 / (2 + 3) - dip2px(11);
        drawRightBigY = height / 2 - dip2px(11);
    }
}
