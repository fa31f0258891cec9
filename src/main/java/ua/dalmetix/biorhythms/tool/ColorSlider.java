/*
 * A horizontal hue slider that paints a gradient of 361 colours across its width and draws a
 * tracker bar at the chosen x position. Each touch is mapped to an interpolated colour, which is
 * sent to the listener. initColorPicker sets the listener and the colour whose alpha every output
 * keeps. navigateSlidertoSelColor and onMeasure both turn a colour's hue back into a tracker
 * position. mInitialColor and _trackerPos are the shared state: touches overwrite both, while
 * measuring recomputes the position from the colour.
 */
package ua.dalmetix.biorhythms.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Готовый цветовой слайдер для Android приложений.
 * Является готовым UI компонентом ColorPicker
 */
public class ColorSlider extends RelativeLayout {
    public interface OnColorChangedListener {
        public void colorChanged(int color);
    }

    private OnColorChangedListener mListener;

    private int mInitialColor = Color.WHITE;

    private int[] mColors;
    private float _trackerPos = 0;

    /**
     * Линейная интерполяция одного канала цвета
     */
    private int ave(int s, int d, float p) {
        // Example: s=200, d=100, p=0.25 gives 200 + 0.25*(-100) = 175.
        return (int) (s + p * (d - s));
    }

    /**
     * Массив цветов.
     * (361 цвет по кругу оттенков, от 360 до 0)
     */
    private int[] buildHueColorArray() {

        int[] result = new int[361];// Размер цветового массива
        int count = result.length - 1;

        // Index i gets hue 360 - i, so result[0] is hue 360 and result[360] is hue 0, the same
        // red. Saturation is full and value is 0.8.
        for (int i = 0, j = count; i <= count; i++, j--) {
            float[] hsv = new float[3];
            hsv[0] = j;
            hsv[1] = 1f;
            hsv[2] = 0.8f;
            result[i] = Color.HSVToColor(hsv);
        }
        return result;
    }

    private void calculateTrackerPosition() {

        // White is skipped, leaving the tracker where it was. Otherwise hue h maps to the fraction
        // (360 - h)/360, matching the reversed array; for example, hue 90 on a width of 400 gives
        // offset 0.75 and position 300.
        if (mInitialColor != Color.WHITE) {
            float[] hsv = new float[3];
            Color.colorToHSV(mInitialColor, hsv);

            float offset = (360 - hsv[0]) / 360;
            // Depends on the measured width, which is why it is repeated from onMeasure and
            // navigateSlidertoSelColor. getWidth() is still 0 in the first onMeasure.
            _trackerPos = (this.getMeasuredWidth() * offset);
        }
    }

    private void initColorModel(Context context) {
        mColors = buildHueColorArray();

        // Tracker geometry in pixels: width 5 and stroke 3, drawn in a near-black colour.
        _trackerWidth = 5;
        _trackerColor = 0xFF0F0F0F;
        _trackerPadding = 3;
    }

    public ColorSlider(Context context) {
        super(context);
        initColorModel(context);
    }

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColorModel(context);
    }

    private int _trackerColor;
    private int _trackerWidth;
    private int _trackerPadding;

    private void drawTracker(Canvas canvas) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(_trackerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(_trackerPadding);

        // Integer division makes the left edge _trackerPos - 2, so with width 5 the outline runs
        // from 2 px left to 5 px right of the position and spans the full height.
        canvas.drawRoundRect(new RectF(_trackerPos - _trackerWidth / 2, 0, _trackerPos + _trackerWidth, this.getHeight()), 3, 3, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient spreads the 361 colours evenly from x 0 to the view width, the same mapping
        // interpColor uses for a touch.
        paint.setShader(new LinearGradient(0.f, 0.f, this.getWidth(), 0.0f, mColors, null, Shader.TileMode.REPEAT));
        paint.setStyle(Paint.Style.FILL);

        paint.setStrokeWidth(32);
        canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);

        drawTracker(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        calculateTrackerPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float unit;

        int action = event.getAction();
        // unit uses the raw x, so a drag beyond either edge gives a unit outside 0..1, which
        // interpColor clamps; the tracker is clamped to 0..width separately.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {

            unit = event.getX() / this.getWidth();

            int color = mInitialColor = interpColor(mColors, unit);

            if (event.getX() < 0)
                _trackerPos = 0;

            else if (event.getX() > this.getWidth())
                _trackerPos = this.getWidth();
            else
                _trackerPos = event.getX();

            if (mListener != null) {
                mListener.colorChanged(color);
            }
            invalidate();
        }

        // Returning true for every event keeps the move events coming after the down event.
        return true;
    }


    private int _alpha;

    /**
     * Example: for unit 0.25 with 361 colours, p is 90 with fraction 0, giving colors[90]; unit
     * 0.251 gives p 90.36, blending colors[90] and colors[91]. Because unit is below 1 here, i is
     * at most 359, so i + 1 stays in range. Both ends return the last entry, hue 0, which equals
     * the hue 360 at index 0. The alpha is always _alpha.
     */
    private int interpColor(int colors[], float unit) {
        if (unit >= 1) {
            return Color.argb(_alpha, Color.red(colors[colors.length - 1]), Color.green(colors[colors.length - 1]), Color.blue(colors[colors.length - 1]));
        }

        if (unit <= 0) {
            return Color.argb(_alpha, Color.red(colors[colors.length - 1]), Color.green(colors[colors.length - 1]), Color.blue(colors[colors.length - 1]));
        }

        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(_alpha, r, g, b);
    }

    /**
     * _alpha changes only here, so every interpolated colour keeps the alpha of the last colour
     * passed in.
     */
    private void setColor(int color) {
        this.mInitialColor = color;
        _alpha = Color.alpha(mInitialColor);
    }


    /**
     * Обратный вызов для получения выбранного цвета
     *
     * @param listener (получатель выбранного цвета, необязательно)
     * @param color    the color to be selected by the user as the default.
     */
    public void initColorPicker(OnColorChangedListener listener, int color /* Цвет, который пользователь должен выбрать по умолчанию */) {
        this.mListener = listener;
        setColor(color);
    }

    /**
     * Задаёт цвет и переносит на него бегунок слайдера.
     */
    public void navigateSlidertoSelColor(int color) {
        this.setColor(color);
        calculateTrackerPosition();
        this.invalidate();
    }
}
