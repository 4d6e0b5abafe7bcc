/*
 * Checks rendered pixels of the three views, drawn by ViewsExample over the PREVIEW colour, where
 * an untouched pixel equals PREVIEW.
 */
package com.belleria.faceu.sdk.common.view;

import static com.belleria.faceu.sdk.common.view.ViewsExample.CARD_COLOR;
import static com.belleria.faceu.sdk.common.view.ViewsExample.GUIDE;
import static com.belleria.faceu.sdk.common.view.ViewsExample.PREVIEW;
import static com.belleria.faceu.sdk.common.view.ViewsExample.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    @Test
    public void overlayDimsOutsideTheGuideOnlyOnceGuideAndPreviewAreSet() {
        Bitmap drawn = draw(ViewsExample.overlay(), 720, 720);
        // 20,20 lies outside the guide and is darkened; 410,230 lies inside it and is left clear.
        assertNotEquals(PREVIEW, drawn.getPixel(20, 20));
        assertEquals(PREVIEW, drawn.getPixel(GUIDE.left + 300, GUIDE.top + 30));

        // Without a preview rect the same guide dims nothing.
        OverlayView guideOnly = new OverlayView(RuntimeEnvironment.getApplication(), null);
        guideOnly.setGuideAndRotation(GUIDE, 0);
        assertEquals(PREVIEW, draw(guideOnly, 720, 720).getPixel(20, 20));
    }

    @Test
    public void overlayDrawsTheCardAtTheGuideCornerAtItsOwnSize() {
        Bitmap drawn = draw(ViewsExample.overlay(), 720, 720);
        // A point 95 px right and 95 px down from the guide corner is card, while points 110 right
        // and 50 down, or 50 right and 110 down, are untouched.
        assertEquals(CARD_COLOR, drawn.getPixel(GUIDE.left + 95, GUIDE.top + 95));
        assertEquals(PREVIEW, drawn.getPixel(GUIDE.left + 110, GUIDE.top + 50));
        assertEquals(PREVIEW, drawn.getPixel(GUIDE.left + 50, GUIDE.top + 110));
    }

    @Test
    public void faceCircleIsWhiteOutsideTheHoleAndClearInside() {
        Bitmap drawn = draw(ViewsExample.faceCircle(), 720, 720);
        // The bottom-left point 20,700 is white, while 360,40 near the top middle shows the
        // preview through the hole.
        assertEquals(Color.WHITE, drawn.getPixel(20, 700));
        assertEquals(PREVIEW, drawn.getPixel(360, 40));
    }

    @Test
    public void numberViewColoursStepsBeforeTheIndexAndIgnoresAnIndexAboveTheLength() {
        NumberView view = ViewsExample.steps();
        // centres at 100, 320, 540, 760 and 980 on a 1080x60 strip
        Bitmap drawn = draw(view, 1080, 60);
        // 20 px left of the second step's centre, a step before the index, shows the done colour;
        // the third step does not.
        int done = drawn.getPixel(320 - 20, 30);
        assertEquals(Color.parseColor("#12ADDD"), done);
        assertNotEquals(done, drawn.getPixel(540 - 20, 30));
        // 6 is above the length of 5, so the index stays 2 and the last step is still not
        // coloured.
        view.setIndex(6);
        assertEquals(2, view.getIndex());
        assertNotEquals(done, draw(view, 1080, 60).getPixel(980 - 20, 30));
    }
}
