package org.com.cctest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.DensityUtil;

/**
 * 滑动开关：点击切换开/关，并通知 SlideListener
 */
public class SlideSwitch extends View {

    /**
     * open() runs when a tap turns the switch on, close() when a tap turns it off.
     */
    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_OPEN = Color.parseColor("#00cd85");
    private static final int COLOR_CLOSE = Color.parseColor("#dddddd");

    private boolean isOpen = false;
    private SlideListener slideListener;
    private Paint paint;
    private RectF rect = new RectF();

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setClickable(true);
    }

    /**
     * Shows the switch on (true) or off (false) without calling the listener.
     */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * A tap flips the switch, then tells the listener the new state, then runs the normal click
     * handling.
     */
    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        if (slideListener != null) {
            if (isOpen) {
                slideListener.open();
            } else {
                slideListener.close();
            }
        }
        return super.performClick();
    }

    /**
     * 50dp by 28dp unless the layout gives another size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DensityUtil.dip2px(getContext(), 50);
        int height = DensityUtil.dip2px(getContext(), 28);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * A rounded track, green when on and grey when off, with a white knob at the right when on
     * and at the left when off.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float radius = height / 2f;
        paint.setColor(isOpen ? COLOR_OPEN : COLOR_CLOSE);
        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float gap = DensityUtil.dip2px(getContext(), 2);
        float knobRadius = radius - gap;
        float knobX = isOpen ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, radius, knobRadius, paint);
    }
}
