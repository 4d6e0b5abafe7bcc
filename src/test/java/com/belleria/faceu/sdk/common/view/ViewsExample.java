/*
 * Builds each camera-screen view in a fixed state and renders it off screen; ViewsTest reuses
 * draw, the sample views and the constants.
 */
package com.belleria.faceu.sdk.common.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.belleria.faceu.sdk.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lays out the three camera-screen views and draws each into target/views/<ViewName>.png:
 * mvn -q test -Dtest=ViewsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsExample {
    /**
     * A 500x320 guide frame whose top-left corner sits at 110,200.
     */
    static final Rect GUIDE = new Rect(110, 200, 610, 520);
    static final int CARD_COLOR = Color.rgb(230, 120, 20);
    /** Stands for the camera preview that the views are drawn over. */
    static final int PREVIEW = Color.rgb(40, 60, 80);

    /** Measures and lays the view out at width x height and draws it over the preview colour. */
    static Bitmap draw(View view, int width, int height) {
        // Exact specs force the size, and laying out at the origin fixes where the view draws.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Filling with PREVIEW first means any pixel the view leaves alone still reads as PREVIEW
        // in ViewsTest.
        bitmap.eraseColor(PREVIEW);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The card guide over a 720x720 preview, with its instructions and a 50x30 card image. */
    static OverlayView overlay() {
        OverlayView view = new OverlayView(RuntimeEnvironment.getApplication(), null);
        // Both the preview rect and the guide are set, since ViewsTest shows the dimming needs
        // both.
        view.setCameraPreviewRect(new Rect(0, 0, 720, 720));
        view.setGuideAndRotation(GUIDE, 0);
        view.setScanInstructions("Put the front of the card\ninside the frame");
        view.setGuideColor(Color.GREEN);
        // The card is 50x30 and filled with CARD_COLOR so that its pixels can be found.
        Bitmap card = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        card.eraseColor(CARD_COLOR);
        view.setBitmap(card);
        return view;
    }

    static FaceCircleView faceCircle() {
        FaceCircleView view = new FaceCircleView(RuntimeEnvironment.getApplication(), null);
        // Loads the success drawable by its resource id.
        view.initBitmap(R.drawable.ic_action_suceess, false);
        return view;
    }

    static NumberView steps() {
        NumberView view = new NumberView(RuntimeEnvironment.getApplication());
        // Five steps, with the index at 2.
        view.setLength(5);
        view.setIndex(2);
        return view;
    }

    @Test
    public void run() throws Exception {
        // The path is relative to the working directory; mkdirs leaves an existing folder as it
        // is.
        File dir = new File("target/views");
        dir.mkdirs();
        save(draw(overlay(), 720, 720), new File(dir, "OverlayView.png"));
        save(draw(faceCircle(), 720, 720), new File(dir, "FaceCircleView.png"));
        save(draw(steps(), 1080, 60), new File(dir, "NumberView.png"));
        System.out.println("wrote " + dir + "/OverlayView.png, FaceCircleView.png, NumberView.png");
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
