/*
 * Draws a white mask over the whole view except a circular hole, and centers an optional icon on
 * that hole. The hole's center and radius come only from the measured width. initBitmap swaps the
 * icon and its drawn size. The constructor loads the default icon hidden, so no icon shows until
 * initBitmap is called with gone false.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belleria.faceu.sdk.common.R;

public class FaceCircleView extends View {

    private Resources                  mResources;
    private Bitmap                     mBitmap;
    private Paint                      mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect                       mSrcRect;
    private Rect                       mDestRect;
    private Paint                      mBitPaint;

    public FaceCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mResources = getResources();
        initPaint();
        initBitmap(R.drawable.ic_action_suceess, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int side = getMeasuredWidth();
        canvas.save();
        canvas.clipRect(new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()));
        Path path = new Path();

        // With a width of 1080 the circle is centered at (540, 420) with radius 420; subtracting
        // 120 from both lifts the center and shrinks the radius by the same amount, so the
        // circle's top touches the view's top edge.
        path.addCircle(side/2, side/2 - 120  , side/2 - 120, Path.Direction.CCW);
        // DIFFERENCE keeps only the area outside the circle, so the following fill paints white
        // everywhere but the hole.
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#ffffff"));
        canvas.restore();

        canvas.save();
        // Moves the origin so the destination rectangle, which starts at (0, 0), is centered on
        // the circle's center.
        canvas.translate(side/2  - mDestRect.width() / 2 , side/2 - 120 - mDestRect.height() / 2);
        canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, mBitPaint);
    }

    private void initPaint() {

        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);
    }

    public void initBitmap(int res,boolean gone){
        // The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) mResources.getDrawable(res);

        mBitmap = bd.getBitmap();

        mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        // Visible icons are scaled to 250 by 250; gone gives an empty rectangle, so drawBitmap
        // paints nothing.
        if(gone == false)
            mDestRect = new Rect(0, 0, 250, 250);
        else
            mDestRect =  new Rect(0, 0, 0, 0);
        invalidate();
    }
}
