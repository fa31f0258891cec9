// Stand-in for the chart library lecho.lib.hellocharts, in the modified form this app calls.
package lecho.lib.hellocharts.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.listener.LineChartOnAxisLineSelect;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.BackgroundValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Draws the lines of a LineChartData inside the current viewport, which is held inside the maximum
 * viewport and dragged sideways within it, and animates points to their targets.
 */
public class LineChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineChartData data;
    private Viewport currentViewport = new Viewport(0, 1, 1, 0), maximumViewport = currentViewport;
    private LineChartOnAxisLineSelect axisLineListener;
    private ChartAnimationListener animationListener;
    private ValueAnimator animator;
    private boolean viewportCalculationEnabled = true, zoomEnabled = true, dragging;
    private final int touchSlop;
    private float lastX;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public LineChartData getLineChartData() { return data; }

    /** With viewport calculation on, the bounds of the data's points become both viewports. */
    public void setLineChartData(LineChartData data) {
        this.data = data;
        if (viewportCalculationEnabled) {
            float left = Float.MAX_VALUE, top = -Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
            for (Line line : data.getLines()) {
                for (PointValue p : line.getValues()) {
                    left = Math.min(left, p.getX());
                    right = Math.max(right, p.getX());
                    top = Math.max(top, p.getY());
                    bottom = Math.min(bottom, p.getY());
                }
            }
            if (left <= right) maximumViewport = currentViewport = new Viewport(left, top, right, bottom);
        }
        invalidate();
    }

    public void setOnAxisLineTouchListener(LineChartOnAxisLineSelect listener) { axisLineListener = listener; }

    public void setDataAnimationListener(ChartAnimationListener listener) { animationListener = listener; }

    public boolean isViewportCalculationEnabled() { return viewportCalculationEnabled; }

    public void setViewportCalculationEnabled(boolean enabled) { viewportCalculationEnabled = enabled; }

    public boolean isZoomEnabled() { return zoomEnabled; }

    /**
     * This flag is only stored, because this stub handles no pinch or double-tap zoom, while
     * hellocharts zooms when it is on.
     */
    public void setZoomEnabled(boolean enabled) { zoomEnabled = enabled; }

    // The chart is dragged sideways only and leaves vertical drags to its container, so there is nothing to set.
    public void setContainerScrollEnabled(boolean enabled, ContainerScrollType type) { }

    public void setContainerScrollOneDirect(boolean oneDirect) { }

    public Viewport getMaximumViewport() { return maximumViewport; }

    public void setMaximumViewport(Viewport viewport) { maximumViewport = viewport; invalidate(); }

    public Viewport getCurrentViewport() { return currentViewport; }

    /** Sets the part of the viewport that lies inside the maximum viewport. */
    public void setCurrentViewport(Viewport viewport) {
        Viewport m = maximumViewport;
        currentViewport = new Viewport(Math.max(m.left, viewport.left), Math.min(m.top, viewport.top),
                Math.min(m.right, viewport.right), Math.max(m.bottom, viewport.bottom));
        invalidate();
    }

    /**
     * The viewport changes at once, with none of the animation that hellocharts gives this call.
     */
    public void setCurrentViewportWithAnimation(Viewport viewport) { setCurrentViewport(viewport); }

    /** Moves every point that has a target from its value to that target over duration ms. */
    public void startDataAnimation(long duration) {
        cancelDataAnimation();
        final ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                if (data != null) data.update(va.getAnimatedFraction());
                invalidate();
            }
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animationListener != null) animationListener.onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != a) return; // cancelled
                animator = null;
                if (data != null) data.finish();
                invalidate();
                if (animationListener != null) animationListener.onAnimationFinished();
            }
        });
        animator = a;
        a.start();
    }

    /** Stops a running data animation, leaving the points where they are. */
    public void cancelDataAnimation() {
        ValueAnimator a = animator;
        animator = null;
        if (a != null) a.cancel();
    }

    /** A sideways drag moves the current viewport within the maximum one; a tap selects the day under it on the top axis. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            dragging = false;
        }
        // The viewport moves only while the finger does, with no fling after release, unlike
        // hellocharts.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (dragging || Math.abs(event.getX() - lastX) > touchSlop)) {
            if (!dragging && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            dragging = true;
            Viewport v = currentViewport, m = maximumViewport;
            float width = v.right - v.left;
            float left = Math.max(m.left, Math.min(m.right - width, v.left + (lastX - event.getX()) / getWidth() * width));
            currentViewport = new Viewport(left, v.top, left + width, v.bottom);
            lastX = event.getX();
            invalidate();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragging && axisLineListener != null
                && data != null && data.getAxisXTop() != null && getWidth() > 0) {
            List<AxisValue> days = data.getAxisXTop().getValues();
            Viewport v = currentViewport;
            float x = v.left + event.getX() / getWidth() * (v.right - v.left);
            int index = Math.max(0, Math.min(days.size() - 1, Math.round(x)));
            if (!days.isEmpty()) axisLineListener.onAxisLineSelected(0, index, days.get(index));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) dragging = false;
        return true;
    }

    private float px(float x) { return (x - currentViewport.left) / (currentViewport.right - currentViewport.left) * getWidth(); }

    private float py(float y) { return (currentViewport.top - y) / (currentViewport.top - currentViewport.bottom) * getHeight(); }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || currentViewport.right == currentViewport.left || currentViewport.top == currentViewport.bottom) return;
        float text = paint.getTextSize();
        if (data.getBackgroundLine() != null) {
            float from = currentViewport.left;
            for (BackgroundValue b : data.getBackgroundLine().getValues()) {
                paint.setColor(b.getColor());
                canvas.drawRect(px(from), 0, px(b.getX() + 0.5f), getHeight(), paint);
                paint.setColor(data.getBackgroundLine().getTextColor());
                canvas.drawText(b.getLabel(), Math.max(px(from), 0) + 4, 2 * text, paint);
                from = b.getX() + 0.5f;
            }
        }
        // Axis labels are drawn over the plot itself, whereas hellocharts by default places axes
        // outside it and shrinks the plot to fit.
        drawAxis(canvas, data.getAxisXTop(), true, 3 * text);
        drawAxis(canvas, data.getAxisXBottom(), true, getHeight() - text / 2);
        drawAxis(canvas, data.getAxisYRight(), false, getWidth() - paint.measureText("100%"));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Only straight segments are drawn, with no point markers as hellocharts draws by default,
        // and the cubic and point radius settings have no effect.
        for (Line line : data.getLines()) {
            paint.setColor(line.getColor());
            List<PointValue> points = line.getValues();
            for (int i = 1; i < points.size(); i++) {
                PointValue a = points.get(i - 1), b = points.get(i);
                if (b.getX() < currentViewport.left || a.getX() > currentViewport.right) continue;
                canvas.drawLine(px(a.getX()), py(a.getY()), px(b.getX()), py(b.getY()), paint);
            }
        }
        paint.setStrokeWidth(0);
    }

    /** Labels (and grid lines, the selected value's wider) of an x axis at baseline y, or of the right y axis at text start x. */
    private void drawAxis(Canvas canvas, Axis axis, boolean horizontal, float at) {
        if (axis == null) return;
        for (AxisValue v : axis.getValues()) {
            float pos = horizontal ? px(v.getValue()) : py(v.getValue());
            paint.setColor(axis.getTextColor());
            if (axis.hasLines()) {
                paint.setStrokeWidth(v.isSelect() ? 3 * getResources().getDisplayMetrics().density : 0);
                if (horizontal) canvas.drawLine(pos, 0, pos, getHeight(), paint);
                else canvas.drawLine(0, pos, getWidth(), pos, paint);
            }
            if (horizontal) canvas.drawText(v.getLabel(), pos - paint.measureText(v.getLabel()) / 2, at, paint);
            else canvas.drawText(v.getLabel(), at, pos, paint);
        }
    }
}
