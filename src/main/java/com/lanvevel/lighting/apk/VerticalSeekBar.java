/*
 * SeekBar drawn and measured rotated a quarter turn so it stands vertically, with touch handling
 * that maps the finger's y position to progress, the bottom giving 0 and the top getMax. A touch
 * starts dragging at once unless armed is set, in which case dragging waits until the finger moves
 * past touchSlop. The listener given to setOnSeekBarChangeListener is kept so the move and release
 * paths can call it directly, and progress changes are followed by an onSizeChanged call.
 */
package com.lanvevel.lighting.apk;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    /**
     * Copy of the listener so onTouchEvent can call onProgressChanged and onStopTrackingTouch
     * itself.
     */
    private SeekBar.OnSeekBarChangeListener changeListener;
    private boolean dragging;
    /**
     * When true, ACTION_DOWN only records touchStartY and the drag starts on a later move.
     */
    private boolean armed = false;
    private float touchStartY;
    // ViewConfiguration touch slop, an ACTION_MOVE so small is ignored.
    private int touchSlop;
    /**
     * Added to the computed progress only for touches inside the padded area; touches clamped
     * above or below ignore it.
     */
    float offset;

    /**
     * This constructor leaves touchSlop at 0, so with it any move away from touchStartY starts a
     * drag.
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    /**
     * Stops ancestors such as a scrolling list from taking over the gesture once dragging begins.
     */
    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Example: height 200 with padding 10 top and bottom gives availableHeight 180; y 100 gives
     * scale (180 - 100 + 10) / 180 = 0.5, so with max 100 and offset 0 progress is 50. The int
     * cast truncates any fraction.
     */
    private void setProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        int y = (int) event.getY();
        float scale;
        float progress = 0;
        if (y > height - getPaddingBottom()) {
            scale = 0.0f;
            progress=scale*getMax();
        } else if (y < getPaddingTop()) {
            scale = 1.0f;
            progress=scale*getMax();
        } else {
            scale = (float) (availableHeight - y + getPaddingTop()) / (float) availableHeight;
            progress=offset+scale*getMax();
        }

        setProgress((int) progress);
    }

    // The bar is drawn as a horizontal SeekBar rotated to stand upright.
    @Override
    protected synchronized void onDraw(Canvas c) {
        c.rotate(-90);
        // After rotating -90 degrees the drawing sits above the view; shifting by -getHeight along
        // the rotated x axis brings it back so the bar's start lies at the bottom edge.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then reports the result swapped
        // back, so the view's height is the bar's length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    // Width and height are swapped to match the rotated drawing.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
       super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, leaving the event unconsumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (armed) {
                    Log.e("ACTION_DOWN","ACTION_DOWN-1");
                    touchStartY = event.getY();
                    return true;
                }
                setPressed(true);
                invalidate();
                dragging = true;
                setProgressFromTouch(event);
                disallowParentIntercept();
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
            default:
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setProgressFromTouch(event);
                    // Only moves report onProgressChanged as coming from the user; down and up do not.
                    if (changeListener!=null) {
                        changeListener.onProgressChanged(this, getProgress(), true);
                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                } else {
                    // Example: touchStartY 100 and slop 8; a move to y 105 changes nothing, a move
                    // to y 109 starts dragging and sets progress.
                    if (Math.abs(event.getY() - touchStartY) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        dragging = true;
                        setProgressFromTouch(event);
                        disallowParentIntercept();

                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);

                }
                return true;

            case MotionEvent.ACTION_UP:
                // This method never calls onStartTrackingTouch; a drag ends here with final
                // progress, unpressed state and onStopTrackingTouch.
                if (dragging) {
                    setProgressFromTouch(event);
                    dragging = false;
                    setPressed(false);
                    if (changeListener!=null) changeListener.onStopTrackingTouch(this);
                } else {
                    // A release without a drag, such as after an armed down that never passed the
                    // slop, still moves progress to the release point with no listener call.
                    dragging = true;
                    setProgressFromTouch(event);
                    dragging = false;
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                return true;

        }
        return true;

    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Programmatic progress changes get the same onSizeChanged call the touch paths make.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
