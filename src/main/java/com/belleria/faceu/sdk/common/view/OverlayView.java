/*
 * Draws a scan frame over a camera preview. Everything outside a rounded guide rectangle is
 * shaded, and the rectangle's border is drawn as four straight edges joined by quarter-circle
 * corners. An icon, optional instruction text and an optional small card image are placed relative
 * to the guide. Callers supply the preview rect, then the guide and rotation; setGuideAndRotation
 * precomputes the border geometry that onDraw reads. onDraw draws nothing until both guide and
 * preview rect are set.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.tool.Util;

public class OverlayView extends View {

	private static final String TAG = OverlayView.class.getSimpleName();

	/**
	 * Base sizes in pixels, multiplied by mScale when drawn.
	 */
	private static final float GUIDE_LINE_HEIGHT = 34;
	private static final float GUIDE_LINE_PADDING = 8;
	private static final float GUIDE_FONT_SIZE = 26;
	/**
	 * Corner radius shared by the shaded cut-out, the corner arcs and the shortened edge lines.
	 */
	private final int arcRadius = 20;
	private Resources mResources;
	private Rect mGuide;
	private Rect mLogoRect;
	/**
	 * The current camera preview as seen by the user.
	 */
	private Rect mCameraPreviewRect;
	private final Paint mGuidePaint;
	private int guideColor;
	private int overColor;
	private boolean hideCardIOLogo;
	private String scanInstructions = "";
	private Context mContext;
	private float mScale = 1.0f;
	private int mRotation;
	/**
	 * Sign applied to mRotation when rotating the instruction text: -1 for rotations of 90 or 270,
	 * 1 otherwise.
	 */
	private int mRotationFlip;
	private Bitmap mBitmap;
	private Bitmap cardBitmap;
	private Rect mSrcRect;
	private Rect mDestRect;
	private Rect mSrcCardRect;
	private Rect mDestCardRect;

	private GradientDrawable mGradientDrawable;
	private GradientDrawable mScanLineDrawable;

	private DetectionInfo mDetectionInfo;
	private Paint mRectPaint;
	private Bitmap bitmap;
	private int mState;
	/**
	 * Corner arc bounds and edge segments, indexed top-left/top, top-right/right,
	 * bottom-right/bottom, bottom-left/left; both are filled by setGuideAndRotation.
	 */
	private RectF[] arcs;
	private Rect[] lines;
	private boolean[] arcsEdges;
	private boolean[] linesEdges;

	private Paint mBitPaint;
	private Rect mTorchRect;

	public OverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	public OverlayView(Context context, AttributeSet attrs, boolean flipColors) {
		super(context, attrs);
		mContext = context;
		mRotationFlip = 1;
		// Scale relative to a density of 1.5: on a density 3.0 screen it is 2.0, so the font size
		// of 26 becomes 52 pixels and the line height 68.
		mScale = getResources().getDisplayMetrics().density / 1.5f;

		mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mResources = getResources();

		initPaint();
		initBitmap(R.drawable.ic_tip_front,false,false);
	}

	private void initPaint() {

		mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBitPaint.setFilterBitmap(true);
		mBitPaint.setDither(true);
	}



	public void initBitmap(int res,boolean square, boolean gone){
		BitmapDrawable bd = (BitmapDrawable) mResources.getDrawable(res);

		mBitmap = bd.getBitmap();

		mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		// Square icons are drawn at 100 by 100 and others at 200 by 120. Gone uses an empty
		// rectangle, which hides the icon and lets the text in onDraw rise to the guide's center.
		if(gone == false)
				if(square == true)
					mDestRect = new Rect(0, 0, 100, 100);
				else
					mDestRect = new Rect(0, 0, 200, 120);
		else
			mDestRect =  new Rect(0, 0, 0, 0);
		invalidate();
	}

	public void setBitmap(Bitmap bitmap){
		// The bitmap must not be null. It is drawn at 100 by 100 at the guide's top-left corner,
		// and since no redraw is requested here it appears on the next draw.
		cardBitmap = bitmap;
		mSrcCardRect = new Rect(0, 0, cardBitmap.getWidth(), cardBitmap.getHeight());
		mDestCardRect = new Rect(0, 0,100, 100);
	}

	public void setGuideAndRotation(Rect guide, int rotation) {
		mRotation = rotation;
		mGuide = guide;
		invalidate();
		Point point;
		// Rotations of 90 or 270 degrees set the flip to -1, so onDraw turns the text by the
		// negated angle.
		if (mRotation % 180 != 0) {
			point = new Point((int) (40 * mScale), (int) (60 * mScale));
			mRotationFlip = -1;
		} else {
			point = new Point((int) (60 * mScale), (int) (40 * mScale));
			mRotationFlip = 1;
		}
		// onDraw reads arcs and lines whenever guide and preview rect are both set, but they are
		// filled only if the preview rect already exists here. setCameraPreviewRect therefore has
		// to be called before this method.
		if (mCameraPreviewRect != null) {
			if (arcs == null) {
				arcs = new RectF[4];
			}
			// Each arc box is a square of side 2 * arcRadius in one corner of the guide.
			arcs[0] = new RectF(mGuide.left, mGuide.top, mGuide.left + 2 * arcRadius, mGuide.top + 2 * arcRadius);
			arcs[1] = new RectF(mGuide.right - 2 * arcRadius, mGuide.top, mGuide.right, mGuide.top + 2 * arcRadius);
			arcs[2] = new RectF(mGuide.right - 2 * arcRadius, mGuide.bottom - 2 * arcRadius, mGuide.right,mGuide.bottom);
			arcs[3] = new RectF(mGuide.left, mGuide.bottom - 2 * arcRadius, mGuide.left + 2 * arcRadius, mGuide.bottom);
			if (lines == null) {
				lines = new Rect[4];
			}
			// Edges are inset by arcRadius at both ends so they meet the corner arcs instead of
			// overlapping them.
			lines[0] = new Rect(mGuide.left + arcRadius, mGuide.top, mGuide.right - arcRadius, mGuide.top);
			lines[1] = new Rect(mGuide.right, mGuide.top + arcRadius, mGuide.right, mGuide.bottom - arcRadius);
			lines[2] = new Rect(mGuide.left + arcRadius, mGuide.bottom, mGuide.right - arcRadius, mGuide.bottom);
			lines[3] = new Rect(mGuide.left, mGuide.top + arcRadius, mGuide.left, mGuide.bottom - arcRadius);
		}
	}

	public void drawBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
		invalidate();
	}

	public void setDetectionInfo(DetectionInfo info) {
		// A null value keeps the previous detection info and triggers no redraw.
		if (info == null) {
			return;
		}
		this.mDetectionInfo = info;
		invalidate();

	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mGuide != null && mCameraPreviewRect != null) {
			//阴影部分
			canvas.save();
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			canvas.clipRect(0, 0 ,width,height);
			Path path = new Path();
			float[] floats = {arcRadius,arcRadius,arcRadius,arcRadius,arcRadius,arcRadius,arcRadius,arcRadius};
			path.addRoundRect(new RectF(mGuide.left, mGuide.top,mGuide.right, mGuide.bottom), floats, Path.Direction.CW);
			// DIFFERENCE clips to everything outside the rounded guide, so the translucent fill
			// shades only the frame's surroundings.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
			canvas.drawColor(Color.parseColor("#99000000"));
			canvas.restore();
			canvas.save();
			//边框部分
			mGuidePaint.clearShadowLayer();
			mGuidePaint.setStyle(Paint.Style.STROKE);
			mGuidePaint.setStrokeWidth(3);
			for (int i = 0; i < 4; i++) {
				mGuidePaint.setColor(guideColor);
				canvas.drawLine(lines[i].left, lines[i].top, lines[i].right,lines[i].bottom, mGuidePaint);
				mGuidePaint.setColor(guideColor);
				// Start angles run 180, 270, 360 and 450 degrees, each sweeping 90, which draws
				// the top-left, top-right, bottom-right and bottom-left corners to match arcs[i].
				canvas.drawArc(arcs[i], 180 + 90 * i, 90, false, mGuidePaint);
			}
			//画文字
			mGuidePaint.setColor(guideColor);
			float lineHeight = GUIDE_LINE_HEIGHT * mScale;
			float fontSize = GUIDE_FONT_SIZE * mScale;
			Util.setupTextPaintStyle(mGuidePaint);
			mGuidePaint.setTextAlign(Paint.Align.CENTER);
			mGuidePaint.setTextSize(fontSize);
			// Origin moves to the guide's center, lowered by the icon's drawn height so the text
			// sits under the icon.
			canvas.translate(mGuide.left + mGuide.width() / 2, mGuide.top + mGuide.height() / 2 + mDestRect.height());

			canvas.rotate(mRotationFlip * mRotation);
			if (scanInstructions != null && scanInstructions != "") {
				String[] instructionLines = scanInstructions.split("\n");
				// Centers the block of lines on the origin. At scale 1 with one line, v is -13 and
				// then 10; with two lines it becomes -7, and the second line is drawn at 27.
				float v = ((instructionLines.length - 1) * lineHeight - fontSize) / 2;
				v = -v - 3;
				for (int j = 0; j < instructionLines.length; ++j, v += lineHeight) {
					canvas.drawText(instructionLines[j], 0, v, mGuidePaint);
				}
			}
			canvas.restore();
			//画图标
			canvas.save();
			// Centers the icon's destination rectangle on the guide's center.
			canvas.translate(mGuide.left + mGuide.width() / 2  - mDestRect.width() / 2, mGuide.top + mGuide.height() / 2 - mDestRect.height() / 2);
			canvas.drawBitmap(mBitmap, mSrcRect, mDestRect, mBitPaint);
			canvas.restore();
			canvas.save();
			if(cardBitmap != null) {
				canvas.translate(mGuide.left, mGuide.top);
				canvas.drawBitmap(cardBitmap, mSrcCardRect, mDestCardRect, mBitPaint);
			}
			canvas.restore();
		}
	}

	public void setCameraPreviewRect(Rect cameraPreviewRect) {
		// Stored without a redraw. onDraw checks it for non-null, and setGuideAndRotation needs it
		// set beforehand to build the border geometry.
		mCameraPreviewRect = cameraPreviewRect;
	}

	public int getGuideColor() {
		return guideColor;
	}

	public void setGuideColor(int guideColor) {
		// Used for the border and the instruction text; takes effect on the next redraw.
		this.guideColor = guideColor;
	}

	public void setOverColor(int overColor) {
		this.overColor = overColor;
	}

	public boolean getHideCardIOLogo() {
		return hideCardIOLogo;
	}

	public void setHideCardIOLogo(boolean hideCardIOLogo) {
		this.hideCardIOLogo = hideCardIOLogo;
	}

	/** Returns the user-presentable scanning instructions.
	 * @see #setScanInstructions(String)
	 * @return null, or a string containing user instructions */
	public String getScanInstructions() {
		return scanInstructions;
	}

	/** Sets the user-presentable scanning instructions.
	 * @see #getScanInstructions()
	 * @param newInstructions null, or a string containing instructions */
	public void setScanInstructions(String newInstructions) {
		scanInstructions = newInstructions;
	}
}
