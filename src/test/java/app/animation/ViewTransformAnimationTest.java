/*
 * Tests that ViewTransformAnimation.of keeps one animation per view, reusing it until the view's
 * animation is cleared. It also checks that the transformation applies alpha, scales about the
 * pivot and then translates. The corners helper reads the transformation at time zero and maps
 * three corners through it.
 */
package app.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {

    /** Where the view's corners (0,0), (100,0) and (0,50) land under the applied transformation. */
    private static float[] corners(ViewTransformAnimation animation, float alpha) {
        Transformation t = new Transformation();
        animation.getTransformation(0, t);
        assertEquals(alpha, t.getAlpha(), 0f);
        float[] points = {0, 0, 100, 0, 0, 50};
        t.getMatrix().mapPoints(points);
        return points;
    }

    @Test
    public void ofAttachesOneAnimationPerViewThatScalesAboutThePivotThenTranslates() {
        View view = new View(RuntimeEnvironment.getApplication());
        // A 100 by 50 view at left 10 and top 20.
        view.layout(10, 20, 110, 70);
        ViewTransformAnimation animation = ViewTransformAnimation.of(view);
        assertSame(animation, view.getAnimation());
        assertSame(animation, ViewTransformAnimation.of(view));
        assertNotSame(animation, ViewTransformAnimation.of(new View(RuntimeEnvironment.getApplication())));

        animation.setAlpha(0.5f);
        animation.setScaleX(2);
        animation.setScaleY(3);
        animation.setX(40);
        // The shift (30,5) checked below equals these targets minus the view's left 10 and top 20.
        animation.setY(25);
        // Scaled about the centre (50,25), then moved by (30,5). Rotation goes through
        // android.graphics.Camera, which Robolectric's default (legacy) graphics leaves as a no-op.
        assertArrayEquals(new float[]{-20, -45, 180, -45, -20, 105}, corners(animation, 0.5f), 0.01f);

        // Scaling about (0,0) sends (100,0) to (200,0) and (0,50) to (0,150), and each point is
        // then moved by (30,5).
        animation.setPivotX(0);
        animation.setPivotY(0);
        assertArrayEquals(new float[]{30, 5, 230, 5, 30, 155}, corners(animation, 0.5f), 0.01f);

        view.clearAnimation();
        // Once cleared, of attaches a new animation instead of reusing the old one.
        assertNotSame(animation, ViewTransformAnimation.of(view));
    }
}
