/*
 * Pins down the colour rules of the gradient painters: interpolation in RGB and HSB, splitting and
 * swapping of segments, clamping past the end, and deep copying.
 */
package grad;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

/** The gradient rules the colouring rests on. */
public class GradientTest {
    @Test public void colourAtAValueInRgbHsbAndAcrossSegments() {
        // Halfway from red to blue in RGB gives 0x80 red and 0x80 blue; in HSB the hue goes from 0
        // to 2/3, so the midpoint 1/3 is green.
        assertEquals(0xff800080, new LinearGradientPainter(Color.red, Color.blue).getColorInt(0.5));
        assertEquals(0xff00ff00, new LinearGradientPainter(Color.red, Color.blue, true).getColorInt(0.5));
        LinearGradientPainter g = new LinearGradientPainter(Color.black, Color.white);
        g.splitSegment(0);
        g.getSegment(1).setColor1(Color.red);
        g.getSegment(1).setColor2(Color.red);
        // After the split, segment 0 runs black to mid-gray over 0 to 0.5, so 0.25 gives 0x40; 0.5
        // still belongs to segment 0, and values past 1 clamp to the last colour.
        assertEquals(0xff404040, g.getColorInt(0.25));
        assertEquals(0xff808080, g.getColorInt(0.5));
        assertEquals(0xffff0000, g.getColorInt(0.75));
        assertEquals(0xffff0000, g.getColorInt(1.5));
    }

    @Test public void swapKeepsWidthsAndRangesContiguous() {
        LinearGradientPainter g = new LinearGradientPainter(Color.black, Color.white);
        g.splitSegment(0);
        // Two splits give ranges 0–0.25, 0.25–0.5 and 0.5–1; swapAt(i) swaps segments i-1 and i,
        // so 0 and 3 have no pair.
        g.splitSegment(0);
        assertFalse(g.swapAt(0));
        assertFalse(g.swapAt(3));
        assertTrue(g.swapAt(2));
        assertEquals(0.25f, g.getSegment(1).getRangeStart(), 0);
        assertEquals(0.75f, g.getSegment(1).getRangeEnd(), 0);
        assertEquals(0.75f, g.getSegment(2).getRangeStart(), 0);
        assertEquals(1.0f, g.getSegment(2).getRangeEnd(), 0);
        // Just below 0.75 is the end of the moved last segment, which ends in white.
        assertEquals(0xffffffff, g.getColorInt(0.75 - 1e-6));
    }

    @Test public void copyIsDeepAndNotifiesWithoutArgument() {
        LinearGradientPainter a = new LinearGradientPainter(Color.red, Color.blue);
        PassiveGradientPainter b = new PassiveGradientPainter(Color.black, Color.white);
        Object[] seen = { "none" };
        b.addObserver(new Observer() {
            public void update(Observable o, Object arg) { seen[0] = arg; }
        });
        b.copyFrom(a);
        // The seen value starts as "none", so null shows that an observer was notified and
        // received no argument.
        assertNull(seen[0]);
        a.getSegment(0).setColor1(Color.green);
        // Changing the source after copying leaves the copy red, so the segments were copied, not
        // shared.
        assertEquals(0xffff0000, b.getColorInt(0));
        PresetGradientPainter p = new PresetGradientPainter("P", a);
        a.flipSegment(0);
        assertEquals(0xff00ff00, p.getColorInt(0));
        assertEquals("P", p.toString());
    }
}
