import static org.junit.Assert.*;

import grad.LinearGradientPainter;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/** Jobs 12-20: a Julia window opened from a JuliaPreset, as Load data.. and New window do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JuliaExplorerTest {
    /**
     * Shared by every test, set once in open and never replaced.
     */
    static JuliaExplorerFrame frame;
    static JuliaControlPanel cp;
    static JuliaDisplayCanvas canvas;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void open() {
        List<Frame> before = Gui.frames();
        // The frame list taken just before this call lets Gui.newFrame tell the new window apart
        // from any already open.
        Gui.edt(() -> new JuliaPreset("Basic", -0.8, -0.17, null, 0, 0, 0, (short) 1).createExplorerInstance().show());
        frame = Gui.newFrame(before, JuliaExplorerFrame.class);
        cp = frame.getJEP().getControlPanel();
        canvas = frame.getJEP().getCanvas();
        // Waiting here for the first render to complete lets j12a read pixels straight away.
        Gui.complete(cp.statusLine);
    }

    static String status() { return cp.statusLine.getText(); }

    /**
     * Sets seed and mode in one event-thread task, presses Go and waits for the canvas to go idle.
     * Mode index 0 gives computeMode 0 (Points) and index 1 gives computeMode 1 (Set), as j14
     * checks.
     */
    static void go(String sx, String sy, int mode) {
        Gui.edt(() -> {
            cp.seedxField.setText(sx);
            cp.seedyField.setText(sy);
            cp.juliaModeChoice.select(mode);
        });
        Gui.press(cp.goButton);
        Gui.idle(canvas);
    }

    /** The Set mode colour the mapper gives the point: its escape count for the canvas's seed and limit. */
    static int expected(double re, double im) {
        // The point is snapped to its pixel and mapped back to that pixel's corner coordinate, so
        // the count belongs to the pixel rather than to the exact (re, im).
        java.awt.Point p = Gui.pixel(canvas, re, im);
        double zr = canvas.origin.x + canvas.extent.x * p.x / canvas.width, zi = canvas.origin.y + p.y * canvas.extent.y / canvas.height;
        // Escape radius is 2 plus |c|. For the preset seed (-0.8, -0.17), |c| is about 0.818, so
        // an orbit escapes once its modulus passes about 2.818.
        double cr = canvas.getSeed().x, ci = canvas.getSeed().y, esc = 2 + Math.hypot(cr, ci);
        int cnt;
        // Iterates z² + c, and cnt counts the whole steps taken before the step that escaped. An
        // orbit that leaves on its first step gives 0.
        for (cnt = 0; cnt < canvas.getLimit(); cnt++) {
            double t = zr * zr - zi * zi + cr;
            zi = 2 * zr * zi + ci;
            zr = t;
            if (Math.hypot(zr, zi) > esc) break;
        }
        // A point that never escapes within the limit gets -1, so after the +1 shift it takes
        // entry 0 of the map, while counts 0..limit-1 take entries 1..limit.
        if (cnt >= canvas.getLimit()) cnt = -1;
        // The map has mapping range + 1 entries to allow that shift, and the alpha byte is masked
        // off to compare with Gui.rgb values.
        return cp.mapper.prepareMap(canvas.getMappingRange() + 1, canvas.currentMode)[cnt + 1] & 0xffffff;
    }

    /**
     * Checks the fresh window: preset seed, Set mode, the default corner (-2, -1.5), limit 32 and
     * a black origin. It also checks that three outside points are coloured exactly as expected
     * computes.
     */
    @Test public void j12a_opensOnItsPresetInSetMode() {
        assertEquals(-0.8, canvas.getSeed().x, 0);
        assertEquals(-0.17, cp.getSeedCoords().y, 0);
        assertEquals(1, canvas.getComputeMode());
        assertEquals("Set", cp.juliaModeChoice.getSelectedItem());
        assertEquals(-2.0, canvas.getComputeRect().x, 1e-12);
        assertEquals(-1.5, canvas.getComputeRect().y, 1e-12);
        assertEquals(32, canvas.computeLimit);
        assertEquals(0x000000, Gui.rgb(canvas, 0, 0));
        for (double[] p : new double[][] { { -1.95, -1.45 }, { 1.9, 1.4 }, { -0.7, 0.7 } }) {
            int c = Gui.rgb(canvas, p[0], p[1]);
            assertNotEquals(0x000000, c);
            assertEquals(expected(p[0], p[1]), c);
        }
    }

    /**
     * With seed 0 the Julia set of z² is the unit circle. In Points mode every pixel off the
     * background colour must have its centre within two pixel widths of radius 1, and more than
     * 1000 such pixels rule out a near-empty image.
     */
    @Test public void j12b_pointsModeHitsOnlyTheUnitCircle() {
        go("0", "0", 0);
        assertEquals(0, canvas.computeMode);
        int bg = cp.mapper.getDefault() & 0xffffff, hits = 0;
        int[] data = canvas.producer.getData();
        double px = canvas.extent.x / canvas.width;
        for (int y = 0; y < canvas.height; y++)
            for (int x = 0; x < canvas.width; x++)
                if ((data[y * canvas.width + x] & 0xffffff) != bg) {
                    hits++;
                    double r = Math.hypot(canvas.origin.x + (x + 0.5) * px, canvas.origin.y + (y + 0.5) * canvas.extent.y / canvas.height);
                    assertEquals(1.0, r, 2 * px);
                }
        assertTrue(hits > 1000);
        // The square root of zero must be exactly zero, and the origin itself stays background.
        assertArrayEquals(new double[] { 0, 0 }, Complex.complexSqrt(0, 0), 0);
        assertEquals(bg, Gui.rgb(canvas, 0, 0));
        // The largest count in the short buffer must reach the sum limit exactly.
        short max = 0;
        for (short s : (short[]) canvas.getBuf()) max = (short) Math.max(max, s);
        assertEquals(canvas.getSumLimit(), max);
    }

    @Test public void j13_seedGoInvalidAndStop() {
        go("-0.8", "-0.17", 1);
        assertEquals(0x000000, Gui.rgb(canvas, 0, 0));
        // Moving the seed to (0.5, 0.5) makes the origin escape, so it is no longer black and
        // matches expected.
        go("0.5", "0.5", 1);
        assertEquals(0.5, canvas.computeSeed.x, 0);
        assertTrue(status().startsWith("Complete"));
        assertEquals(expected(0, 0), Gui.rgb(canvas, 0, 0));
        assertNotEquals(0x000000, Gui.rgb(canvas, 0, 0));

        // Three unparseable fields put a count of bad values in the status instead of rendering.
        // JULIA_START_BOUNDS then restores valid corner and size values before the next Go.
        Gui.edt(() -> {
            cp.seedxField.setText("abc");
            cp.corneryField.setText("?");
            cp.sizexField.setText("zz");
        });
        Gui.press(cp.goButton);
        assertEquals("3 invalid coordinate values", status());
        Gui.edt(() -> cp.setCoords(JuliaPreset.JULIA_START_BOUNDS));
        go("0", "0", 0);
        // Stop follows the count-limit change of 1999000 within the same event-thread task. The
        // status and the invalid buffer show that the computation was aborted rather than
        // finished.
        Gui.edt(() -> {
            canvas.setCountLimit(1999000);
            cp.action(cp.stopButton);
        });
        assertEquals("Aborted computation.", status());
        assertFalse(canvas.bufValid);
        // 100000 is the Points count that the Default (100000) menu item in j15 also restores.
        Gui.edt(() -> canvas.setCountLimit(100000));
        Gui.idle(canvas);
    }

    /**
     * Picking Set relabels the background colour as interior. Picking preset 1 only fills the
     * fields, asks for Go, and switches the choice back to Points with its labels. The seed
     * reaches the canvas only after Go, whereas changing the mode choice alone redraws, with
     * computeMode following each choice.
     */
    @Test public void j14_presetsAndJuliaModeChoice() {
        Gui.choose(cp, cp.juliaModeChoice, 1);
        assertEquals("interior", cp.backgroundLabel.getText());
        Gui.idle(canvas);
        Gui.choose(cp, cp.presetsChoice, 1);
        assertEquals("Applied 'Sparse Julia'.  Hit 'Go' to render.", status());
        assertEquals("background", cp.backgroundLabel.getText());
        assertEquals("point colors", cp.pointColorsLabel.getText());
        assertEquals(-1.07, cp.seedyField.getValue(), 0);
        assertEquals(0, cp.juliaModeChoice.getSelectedIndex());
        Gui.press(cp.goButton);
        Gui.idle(canvas);
        assertEquals(-0.77, canvas.computeSeed.x, 0);

        Gui.choose(cp, cp.juliaModeChoice, 1);
        assertEquals("interior", cp.backgroundLabel.getText());
        assertEquals("exterior", cp.pointColorsLabel.getText());
        Gui.idle(canvas);
        assertEquals(1, canvas.computeMode);
        Gui.choose(cp, cp.juliaModeChoice, 0);
        assertEquals("background", cp.backgroundLabel.getText());
        Gui.idle(canvas);
        assertEquals(0, canvas.computeMode);
    }

    @Test public void j15_limitMenusRedraw() {
        go("-0.8", "-0.17", 1);
        // In Set mode, Maximum (1499) sets the iteration limit, gets checked, and leaves pixels
        // matching expected at the new limit. Checking Default (32) then unchecks it.
        CheckboxMenuItem max = (CheckboxMenuItem) Gui.menuItem(frame, "Maximum (1499)");
        Gui.check(max);
        Gui.idle(canvas);
        assertEquals(1499, canvas.computeLimit);
        assertTrue(max.getState());
        assertEquals(expected(-0.7, 0.7), Gui.rgb(canvas, -0.7, 0.7));
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Default (32)"));
        Gui.idle(canvas);
        assertFalse(max.getState());

        // In Points mode, Handful (800) sets the count and Binary sets a sum of 1. Every buffer
        // entry is then -1 or 1, each 1 is painted in the gradient colour at 1.0, and there are
        // more than 100 of them.
        go("0", "0", 0);
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Handful (800)"));
        Gui.idle(canvas);
        assertEquals(800, canvas.computeCount);
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Binary"));
        Gui.idle(canvas);
        assertEquals(1, canvas.computeSum);
        int end = cp.lgp.getColorInt(1.0) & 0xffffff, n = 0;
        short[] b = (short[]) canvas.getBuf();
        for (int i = 0; i < b.length; i++) {
            assertTrue(b[i] == -1 || b[i] == 1);
            if (b[i] == 1) {
                n++;
                assertEquals(end, canvas.producer.getData()[i] & 0xffffff);
            }
        }
        assertTrue(n > 100);
        // Puts the defaults back for the tests that follow.
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Default (100000)"));
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Dozen"));
        Gui.idle(canvas);
    }

    @Test public void j15b_limitRangeAndNoRedrawWithoutChange() {
        go("-0.8", "-0.17", 1);
        Gui.edt(() -> {
            // setLimit returns the limit in force: 7 is taken, while 6 and 1500 are refused and
            // leave it at 7.
            assertEquals(7, canvas.setLimit(7));
            assertEquals(7, canvas.setLimit(6));
            assertEquals(7, canvas.setLimit(1500));
        });
        Gui.idle(canvas);
        assertEquals(7, canvas.computeLimit);
        // Pressing Go with nothing changed keeps the very same computeRect object, so no new
        // computation ran.
        Rectangle2D.Double computed = canvas.computeRect;
        Gui.press(cp.goButton);
        assertSame(computed, canvas.computeRect);
        // Restores the Set-mode default of 32.
        Gui.edt(() -> canvas.setLimit(32));
        Gui.idle(canvas);
    }

    @Test public void j16_backgroundPickerAndGradientRecolour() {
        go("0", "0", 0);
        Rectangle2D.Double computed = canvas.computeRect;
        // In Points mode, the background picker set to (0, 0, 200) repaints the origin pixel as
        // 0x0000c8. The Set button then reopens the picker to return to black.
        Gui.act(frame, null, JuliaExplorerFrame.CMD_EDIT_INT);
        Gui.pick(cp.backgroundColorPicker, 0, 0, 200, "OK");
        assertEquals(0x0000c8, Gui.rgb(canvas, 0, 0));
        Gui.press(cp.setButton);
        Gui.pick(cp.backgroundColorPicker, 0, 0, 0, "OK");
        assertEquals(0x000000, Gui.rgb(canvas, 0, 0));

        // An all-green gradient recolours the first counted pixel (the first buffer entry not
        // below zero) at once, without a new render.
        Gui.edt(() -> cp.lgp.copyFrom(new LinearGradientPainter(Color.green, Color.green)));
        short[] b = (short[]) canvas.getBuf();
        int i = 0;
        while (b[i] < 0) i++;
        assertEquals(0x00ff00, canvas.producer.getData()[i] & 0xffffff);
        // One press of More shows 1.25 in the cycles field and Less undoes it. computeRect is
        // still the same object, so these changes only remapped colours.
        Gui.press(cp.cyclesMoreButton);
        assertEquals(1.25, cp.cyclesField.getValue(), 1e-9);
        Gui.press(cp.cyclesLessButton);
        assertSame(computed, canvas.computeRect);
    }

    @Test public void j17_viewHistoryRubberBandAndSize() {
        go("-0.8", "-0.17", 1);
        go("0.3", "0.1", 1);
        // History back and forward move between the two seeds and refill the seed field. Going
        // forward past the newest entry only sets an error status.
        Gui.act(frame, null, JuliaExplorerFrame.CMD_HISTORY_BACK);
        Gui.idle(canvas);
        assertEquals(-0.8, canvas.computeSeed.x, 0);
        assertEquals(-0.8, cp.seedxField.getValue(), 0);
        Gui.act(frame, null, JuliaExplorerFrame.CMD_HISTORY_FORWARD);
        Gui.idle(canvas);
        assertEquals(0.3, canvas.computeSeed.x, 0);
        Gui.act(frame, null, JuliaExplorerFrame.CMD_HISTORY_FORWARD);
        assertEquals("Can't go forward!", status());

        // Home is the rectangle with corner x -2 and Zoom out doubles its width. The popup's Home
        // item followed by History back shows that the popup action goes into the same history.
        Gui.act(frame, null, JuliaExplorerFrame.CMD_HOME);
        Gui.idle(canvas);
        Rectangle2D.Double home = canvas.getComputeRect();
        assertEquals(-2.0, home.x, 1e-12);
        Gui.act(frame, null, JuliaExplorerFrame.CMD_ZOOMOUT);
        Gui.idle(canvas);
        assertEquals(2 * home.width, canvas.getComputeRect().width, 1e-9);
        Gui.act(cp, cp.homeMenuItem, "");
        Gui.idle(canvas);
        assertEquals(home.width, canvas.getComputeRect().width, 1e-9);
        Gui.act(frame, null, JuliaExplorerFrame.CMD_HISTORY_BACK);
        Gui.idle(canvas);
        assertEquals(2 * home.width, canvas.getComputeRect().width, 1e-9);
        Gui.act(cp, cp.homeMenuItem, "");
        Gui.idle(canvas);

        // A drag from pixel (100, 80) to (200, 180) fills the corner field with the coordinate of
        // pixel column 100, which Go then adopts.
        Gui.drag(canvas, 100, 80, 200, 180);
        assertEquals(canvas.origin.x + canvas.extent.x * 100 / canvas.width, cp.cornerxField.getValue(), 1e-9);
        Gui.press(cp.goButton);
        Gui.idle(canvas);
        assertEquals(cp.cornerxField.getValue(), canvas.getComputeRect().x, 1e-9);

        // Resize option 1 makes both the canvas and its image producer 600 pixels high, followed
        // by a completed render.
        Gui.act(frame, null, JuliaExplorerFrame.CMD_RESIZE + "1");
        Gui.waitFor("resize", () -> canvas.getHeight() == 600 && canvas.producer.getHeight() == 600);
        Gui.idle(canvas);
        assertTrue(status().startsWith("Complete"));
    }

    @Test public void j18_saveAndLoadJuliaData() throws Exception {
        // Saves a red-to-yellow Set-mode view, then changes gradient, zoom, seed and mode before
        // loading the file back. Seed, mode, rectangle and the yellow gradient end must all
        // return.
        Gui.edt(() -> cp.lgp.copyFrom(new LinearGradientPainter(Color.red, Color.yellow)));
        go("-0.8", "-0.17", 1);
        Rectangle2D.Double r = canvas.getComputeRect();
        File f = tmp.newFile("julia.jmxd");
        Gui.withFile(frame, null, JuliaExplorerFrame.CMD_SAVE, f);
        assertTrue(status(), Gui.wrote(status(), f));

        Gui.edt(() -> cp.lgp.copyFrom(new LinearGradientPainter(Color.blue, Color.blue)));
        Gui.act(frame, null, JuliaExplorerFrame.CMD_ZOOMOUT);
        go("0.3", "0.1", 0);
        Gui.withFile(frame, null, JuliaExplorerFrame.CMD_LOAD, f);
        Gui.idle(canvas);
        assertTrue(status().startsWith("Complete"));
        assertEquals(-0.8, canvas.computeSeed.x, 0);
        assertEquals(-0.17, canvas.computeSeed.y, 0);
        assertEquals(1, canvas.computeMode);
        assertEquals(r.x, canvas.getComputeRect().x, 1e-12);
        assertEquals(r.width, canvas.getComputeRect().width, 1e-12);
        assertEquals(0xffff00, cp.lgp.getColorInt(1.0) & 0xffffff);

        // Loading a file that holds a MandelPreset opens a new Mandelbrot window at that preset's
        // corner instead of changing this one.
        File m = tmp.newFile("mandel.jmxd");
        ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(m));
        o.writeObject(new MandelPreset("m", -1.41, -0.145, 0.19, 0.12, 500));
        o.close();
        List<Frame> before = Gui.frames();
        Gui.withFile(frame, null, JuliaExplorerFrame.CMD_LOAD, m);
        MandelExplorerFrame mf = Gui.newFrame(before, MandelExplorerFrame.class);
        Gui.complete(mf.mep.getControlPanel().statusLine);
        assertEquals(-1.41, mf.mep.getCanvas().getComputeRect().x, 1e-12);
        mf.dispose();
    }

    /**
     * The PNG is as wide as the canvas. In the 18-byte TGA header, bytes 14 and 15 hold the height
     * little-endian, for example 0x58 and 0x02 read as 88 + 2·256 = 600.
     */
    @Test public void j19_saveImages() throws Exception {
        File f = new File(tmp.getRoot(), "j.png");
        Gui.withFile(frame, null, JuliaExplorerFrame.CMD_SAVE_PNG, f);
        assertEquals(canvas.width, ImageIO.read(f).getWidth());
        f = new File(tmp.getRoot(), "j.tga");
        Gui.withFile(frame, null, JuliaExplorerFrame.CMD_SAVE_TGA, f);
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        byte[] head = new byte[18];
        in.readFully(head);
        in.close();
        assertEquals(canvas.height, (head[14] & 0xff) + 256 * (head[15] & 0xff));
    }

    @Test public void j20_newWindowsAboutAndClose() throws Exception {
        // New Mandelbrot opens at the default corner -2.5, and New Julia copies this window's
        // seed, mode and rectangle. Close disposes only that window while this one stays shown,
        // and About opens a MandelExplorerAbout frame.
        go("0.3", "0.1", 1);
        List<Frame> before = Gui.frames();
        Gui.act(frame, null, JuliaExplorerFrame.CMD_NEW_MANDEL);
        MandelExplorerFrame mf = Gui.newFrame(before, MandelExplorerFrame.class);
        Gui.complete(mf.mep.getControlPanel().statusLine);
        assertEquals(-2.5, mf.mep.getCanvas().getComputeRect().x, 1e-12);
        mf.dispose();

        Gui.act(frame, null, JuliaExplorerFrame.CMD_NEW_JULIA);
        JuliaExplorerFrame jf = Gui.newFrame(before, JuliaExplorerFrame.class);
        Gui.complete(jf.getJEP().getControlPanel().statusLine);
        assertEquals(0.3, jf.getJEP().getCanvas().getSeed().x, 0);
        assertEquals(1, jf.getJEP().getCanvas().getComputeMode());
        assertEquals(canvas.getComputeRect().x, jf.getJEP().getCanvas().getComputeRect().x, 1e-12);
        Gui.act(jf, null, JuliaExplorerFrame.CMD_CLOSE);
        assertFalse(jf.isDisplayable());
        assertTrue(frame.isShowing());

        Gui.act(frame, null, JuliaExplorerFrame.CMD_ABOUT);
        Gui.waitFor("about", () -> Gui.frames().stream().anyMatch(x -> x instanceof MandelExplorerAbout && x.isShowing()));

        // Close on the last window and Exit must each end the program.
        Gui.endsProgram(JuliaExplorerFrame.CMD_CLOSE, "julia");
        Gui.endsProgram(JuliaExplorerFrame.CMD_EXIT, "julia");
    }

    /**
     * JuliaExplorerPanel.main takes the seed from its two arguments, and the window's GO! button
     * then produces a valid buffer.
     */
    @Test public void juliaExplorerPanelMain() {
        List<Frame> before = Gui.frames();
        JuliaExplorerPanel.main(new String[] { "0.25", "0.5" });
        Frame f = Gui.newFrame(before, Frame.class);
        JuliaDisplayCanvas c = Gui.find(f, JuliaDisplayCanvas.class).get(0);
        assertEquals(0.25, c.getSeed().x, 0);
        assertEquals(0.5, c.getSeed().y, 0);
        Gui.press(Gui.find(f, Button.class).stream().filter(b -> b.getLabel().equals("GO!")).findFirst().get());
        Gui.idle(c);
        assertTrue(c.bufValid);
        f.dispose();
    }
}
