/*
 * Draws a horizontal row of numbered circles as a step indicator: steps before the current index
 * are blue and the rest gray, with short white connectors between them. setLength and setIndex
 * store the count and position and request a redraw. onDraw recomputes the circle size from the
 * view height and lays the row out centered. When the row is wider than the view, it is shifted so
 * the current step sits near the middle without leaving empty space past either end.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class NumberView extends View {

    /**
     * 总长度
     */
    private int length = 0;
    /**
     * 当前位置
     */
    private int index = 0;

    /**
     * 第一个圆心x
     */
    private int firstX = 0;

    /**
     * 中间位置和圆心中间的距离
     */
    private int offsetX = 0;

    /**
     * padding
     */
    private int padding = 50;

    /**
     * Circle diameter; overwritten by the view height on every draw.
     */
    private int size = 30;
    private int color_blue;
    private int color_white;
    private int color_gray;

    private LinearGradient mLinearGradient;


    Paint paint;

    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0);
        paint.setTextAlign(Paint.Align.CENTER);
        color_blue = Color.parseColor("#12ADDD");
        color_white = Color.parseColor("#ffffff");
        color_gray = Color.parseColor("#cfcfcf");
        mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0,
            new int[] { 0xff4ba7e4, 0xff5cd0cf }, null, Shader.TileMode.REPEAT);

    }

    public void setLength(int length) {
        // A zero length makes onDraw draw nothing; a redraw is only requested for a positive
        // length.
        this.length = length;
        if (length > 0) {
            invalidate();
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        // Values up to and including length are accepted; index equal to length marks every circle
        // as done. Larger values are ignored silently.
        if (index > length) {
            return;
        }
        // 一样的位置就不重绘
        if (index == this.index) {
            return;
        }
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (length == 0) {
            return;
        }

        // 计算每个圆心位置
        size = getHeight();
        // Gap between neighbouring circles, fixed here on every draw regardless of the field's
        // initial value.
        padding = 160 ;

        // 这是居中情况所需要的总长度
        int totalLength = size + (size + padding) * (length - 1);
        // 计算选中的位置
        int currentX = (size + padding) * index;
        // 一个屏幕不够长的情况居中偏移
        if (totalLength > getWidth()) {
            // Example with height 60, length 5 and width 720: totalLength is 60 + 220 * 4 = 940.
            // At index 3, currentX is 660 and firstX starts at -300; since -300 + 940 < 720, it
            // becomes 720 - 940 = -220, so the row ends at the right edge. At index 0 it would be
            // 360, capped to 30.
            firstX = getWidth() / 2 - currentX;
            if (firstX > size / 2) {
                firstX = size / 2;
            } else if (firstX + totalLength < getWidth()) {
                // 右边开一下
                firstX = getWidth() - totalLength;
            }
        } else {
            // Row fits: with width 1080 and the 940 above, the side margin is 70, and the first
            // center is 70 + 30 = 100.
            firstX = (getWidth() - totalLength) / 2 + size / 2;
        }
        // 判断两个圆是否被滑出屏幕外，是则忽略，不是则绘制
        for (int i = 0; i < length; i++) {
            // firstX is a circle center; circles lying fully outside the view are skipped, but
            // firstX still advances at the loop's end.
            if (firstX + size / 2 < 0) {
                // 左侧滑过了
            } else if (firstX - size / 2 > getWidth()) {
                // 右侧滑过了
            } else {
                paint.setColor(color_blue);
                canvas.drawCircle(firstX, size / 2, size / 2, paint);
                // The circle is drawn blue, then repainted gray from the current index onward, so
                // only steps before index stay blue.
                if (i >= index) {
                    paint.setColor(color_gray);
                }
                canvas.drawCircle(firstX, size / 2, size / 2, paint);
                paint.setTextSize(size - 15);
                if (i < length - 1) {
                    paint.setColor(color_white);
                    // Connector is centered in the gap after this circle and is 60 pixels long; it
                    // is omitted after the last circle.
                    canvas.drawLine(firstX + size / 2 + padding / 2 - 30, size / 2,
                        firstX + size / 2 + padding / 2 + 30, size / 2, paint);
                }

                if (i < index) {
                    paint.setColor(color_gray);
                } else {
                    paint.setColor(color_blue);
                }

                // Baseline that centers the font's top-to-bottom box vertically within the
                // circle's height.
                float y = size - (size - (paint.getFontMetrics().bottom - paint.getFontMetrics().top)) / 2
                    - paint.getFontMetrics().bottom;

                paint.setColor(color_white);
                canvas.drawText((i + 1) + "", firstX, y, paint);

            }
            firstX += size + padding;
        }
    }
}
