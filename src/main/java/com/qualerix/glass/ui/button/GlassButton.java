/*
 * A focus-aware flat button for key-driven screens. The attribute constructor reads text size,
 * padding, minimum height and text colour from XML, falling back to library resources. onMeasure
 * sizes the rectangle and onLayout rebuilds the paints that onDraw uses, so drawing relies on both
 * having run first. When focused, onDraw fills the rectangle and outlines it with a gradient
 * stroke; otherwise it draws only a flat outline. Text colour is chosen in the constructor and
 * again on every focus change, and left/right D-pad key-ups are swallowed.
 */
package com.qualerix.glass.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.qualerix.glass.ui.R;

public class GlassButton extends AppCompatButton {

    private RectF mRectF;
    private Paint mBackgroundPaint;
    private Paint mStrokeFocusedPaint;
    private Paint mStrokeUnfocusedPaint;
    private TypedArray mAttributes;
    /**
     * Boxed so that null can mean no colour was read, which makes setBtnTextColorForStatus use the
     * default.
     */
    private Integer mTextColor;

    /**
     * The width is in raw pixels and is not scaled for density. A stroke is centred on the
     * rectangle edge, so about 3px of it falls outside the view and is clipped.
     */
    private static final float STROKE_WIDTH = 6f;

    public GlassButton(Context context) {
        super(context);
    }

    public GlassButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttributes = context.obtainStyledAttributes(attrs, R.styleable.GlassButton);

        int textSize = mAttributes.getDimensionPixelSize(R.styleable.GlassButton_android_textSize, getResources().getDimensionPixelSize(R.dimen.glass_common_text_size));

        int paddingLeft = mAttributes.getDimensionPixelSize(R.styleable.GlassButton_android_paddingLeft, getResources().getDimensionPixelSize(R.dimen.glass_btn_padding_left));

        int paddingRight = mAttributes.getDimensionPixelSize(R.styleable.GlassButton_android_paddingRight, getResources().getDimensionPixelSize(R.dimen.glass_btn_padding_right));

        int paddingTop = mAttributes.getDimensionPixelSize(R.styleable.GlassButton_android_paddingTop, getResources().getDimensionPixelSize(R.dimen.glass_btn_padding_top));

        int paddingBottom = mAttributes.getDimensionPixelSize(R.styleable.GlassButton_android_paddingBottom, getResources().getDimensionPixelSize(R.dimen.glass_btn_padding_bottom));

        int minHeight = mAttributes.getDimensionPixelSize(R.styleable.GlassButton_android_minHeight, getResources().getDimensionPixelSize(R.dimen.glass_btn_min_height));

        mTextColor = mAttributes.getColor(R.styleable.GlassButton_android_textColor, ContextCompat.getColor(context, R.color.glass_button_unfocused_text_color));
        // Recycling hands the array back for reuse. Clearing the field keeps it from being read
        // after that.
        mAttributes.recycle();
        mAttributes = null;

        // Removes the platform background, so the rectangles drawn in onDraw are the only frame
        // around the text.
        setBackgroundDrawable(null);
        setAllCaps(false);
        setGravity(Gravity.CENTER);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // getDimensionPixelSize already returned pixels, so the PX unit stops the size from being
        // scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setMinimumHeight(minHeight);
        setBtnTextColorForStatus();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mWidth = getMeasuredWidth();
        int mHeight = getMeasuredHeight();
        // Rebuilt on each measure pass so the outline always covers the full measured size.
        mRectF = new RectF(0, 0, mWidth, mHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // bottom - top is the laid-out height. The paints, including the enabled-dependent outline
        // colour, are only refreshed here, so toggling enabled shows up in the outline after the
        // next layout.
        initPaints(bottom - top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shapes are drawn before super.onDraw so the text lies on top of the fill and stroke.
        boolean isFocused = isFocused();
        if (isFocused) {
            canvas.drawRect(mRectF, mBackgroundPaint);
            canvas.drawRect(mRectF, mStrokeFocusedPaint);
        } else {
            canvas.drawRect(mRectF, mStrokeUnfocusedPaint);
        }
        super.onDraw(canvas);
    }

    protected void initPaints(int mHeight) {
        int mStartColor = ContextCompat.getColor(getContext(), R.color.glass_button_focused_start_color);
        int mEndColor = ContextCompat.getColor(getContext(), R.color.glass_button_focused_end_color);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mStrokeFocusedPaint = new Paint();
        mStrokeFocusedPaint.setAntiAlias(true);
        mStrokeFocusedPaint.setStyle(Paint.Style.STROKE);
        mStrokeFocusedPaint.setStrokeWidth(STROKE_WIDTH);

        mStrokeUnfocusedPaint = new Paint();
        mStrokeUnfocusedPaint.setAntiAlias(true);
        mStrokeUnfocusedPaint.setColor(ContextCompat.getColor(getContext(), isEnabled() ? R.color.glass_button_unfocused_color : R.color.glass_button_unenabled_color));
        mStrokeUnfocusedPaint.setStyle(Paint.Style.STROKE);
        mStrokeUnfocusedPaint.setStrokeWidth(STROKE_WIDTH);

        // The gradient runs from the top-left corner to (0.3 × width, 1.4 × height). For a 200×60
        // button that end point is (60, 84), below the bottom edge. CLAMP keeps the end colour
        // past that point.
        LinearGradient shader = new LinearGradient(
                0f,
                0,
                getMeasuredWidth() * 0.3f,
                mHeight * 1.4f,
                new int[]{mStartColor, mEndColor},
                null,
                Shader.TileMode.CLAMP
        );
        mStrokeFocusedPaint.setShader(shader);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // super has already updated the focus state, so isFocused() inside the call reflects the
        // new state.
        setBtnTextColorForStatus();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int keyCodeInEvent = event.getKeyCode();
        // Consuming these releases stops the superclass from acting on them. Key-down events and
        // every other key still pass through.
        if (keyCodeInEvent == KeyEvent.KEYCODE_DPAD_LEFT || keyCodeInEvent == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Disabled takes priority over focus. Enabled and focused uses the focused colour, and enabled
     * but unfocused uses the XML colour or the default.
     */
    public void setBtnTextColorForStatus() {

        int defaultColor = ContextCompat.getColor(getContext(), R.color.glass_button_unfocused_text_color);
        // mTextColor is only set when the button is inflated with attributes
        int color = mTextColor != null ? mTextColor : defaultColor;

        if (isEnabled()) {
            if (isFocused()) {
                setTextColor(ContextCompat.getColor(getContext(), R.color.glass_button_focused_text_color));
            } else {
                setTextColor(color);
            }
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.glass_button_unenabled_text_color));
        }
    }
}
