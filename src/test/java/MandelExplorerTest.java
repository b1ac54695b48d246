import static org.junit.Assert.*;

import grad.BasicGradientPainter;
import grad.LinearGradientPainter;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import util.ImageDumper;

/** Jobs 1-11: the Mandelbrot window as MandelExplorer starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MandelExplorerTest {
    static MandelExplorerFrame frame;
    static ControlPanel cp;
    static MandelDisplayCanvas canvas;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void start() {
        List<Frame> before = Gui.frames();
        // Leaves the first render running, and j01 waits for it to complete.
        MandelExplorer.main(new String[0]);
        frame = Gui.newFrame(before, MandelExplorerFrame.class);
        cp = frame.mep.getControlPanel();
        canvas = frame.mep.getCanvas();
    }

    static String status() { return cp.statusLine.getText(); }

    /**
     * Presses Go and waits for the canvas to go idle.
     */
    static void go() {
        Gui.press(cp.goButton);
        Gui.idle(canvas);
    }

    /**
     * All four fields are set in one event-thread task, before any button press reads them.
     */
    static void setFields(String x, String y, String w, String h) {
        Gui.edt(() -> {
            cp.cornerxField.setText(x);
            cp.corneryField.setText(y);
            cp.sizexField.setText(w);
            cp.sizeyField.setText(h);
        });
    }

    /** The gradient colour the mapper gives the escape count at a point. */
    static int expected(double re, double im) {
        // Snaps the point to its pixel and maps it back to that pixel's corner coordinate. It then
        // runs a one-pixel MandelComputer row there at the canvas's current limit.
        java.awt.Point p = Gui.pixel(canvas, re, im);
        short[] row = new short[1];
        new MandelComputer(canvas.origin.x + canvas.extent.x * p.x / canvas.width, 1.0, canvas.getLimit())
            .computeRow(row, 1, canvas.origin.y + p.y * canvas.extent.y / canvas.height);
        // The count is shifted by one to index the prepared map of mapping range + 1 entries, with
        // alpha masked off.
        return cp.mapper.prepareMap(canvas.getMappingRange() + 1, canvas.currentMode)[row[0] + 1] & 0xffffff;
    }

    /**
     * Preset 0 is the start view, and Go renders it so the test begins from the home rectangle.
     */
    static void home() {
        Gui.choose(cp, cp.presetsChoice, 0);
        go();
    }

    /**
     * Checks the initial limit INIT_LIMIT, the corner -2.5 and black at -0.25 + 0i. A far outside
     * point must be coloured as expected computes.
     */
    @Test public void j01_startComputesFirstPlace() {
        Gui.complete(cp.statusLine);
        assertEquals(MandelExplorerPanel.INIT_LIMIT, canvas.computeLimit);
        assertEquals(-2.5, canvas.getComputeRect().x, 1e-9);
        assertEquals(0x000000, Gui.rgb(canvas, -0.25, 0));
        int outside = Gui.rgb(canvas, -2.4, 1.2);
        assertNotEquals(0x000000, outside);
        assertEquals(expected(-2.4, 1.2), outside);
    }

    /**
     * The entered 1.0 × 0.75 size is fitted to the canvas shape. The corner x stays -1.0, and the
     * smaller of the height and the width scaled by canvas height/width is 0.75, so only one side
     * may grow.
     */
    @Test public void j02_coordinatesGoAndStop() {
        setFields("-1.0", "-0.5", "1.0", "0.75");
        go();
        assertTrue(status().startsWith("Complete"));
        Rectangle2D.Double r = canvas.getComputeRect();
        assertEquals(-1.0, r.x, 1e-9);
        assertEquals(0.75, Math.min(r.height, r.width * canvas.height / canvas.width), 1e-9);

        // Two bad fields are counted in the status. A zero width is refused with its own message,
        // and the computed rectangle stays equal to the last good one.
        setFields("abc", "-0.5", "1.0", "x");
        Gui.press(cp.goButton);
        assertEquals("2 invalid coordinate values", status());
        setFields("-1.0", "-0.5", "0", "0.75");
        Gui.press(cp.goButton);
        assertEquals("Cannot render Mandelbrot set with size 0", status());
        assertEquals(r, canvas.getComputeRect());

        // A limit of 2000 over a small region gives computeThread right after Go, and Stop aborts
        // it, leaving the buffer invalid. The next Go completes the same view with the point
        // (-0.25, -0.15) inside.
        Gui.edt(() -> canvas.setLimit(2000));
        setFields("-0.3", "-0.2", "0.1", "0.1");
        Gui.press(cp.goButton);
        assertNotNull(canvas.computeThread);
        Gui.press(cp.stopButton);
        assertEquals("Aborted computation.", status());
        assertFalse(canvas.bufValid);
        go();
        assertTrue(status(), status().startsWith("Complete"));
        assertEquals(-0.3, canvas.getComputeRect().x, 1e-9);
        assertEquals(0x000000, Gui.rgb(canvas, -0.25, -0.15));
        // Goes back to the default limit of 360 for later tests.
        Gui.edt(() -> canvas.setLimit(360));
        Gui.idle(canvas);
    }

    @Test public void j03_rubberBandAndDoubleClick() {
        home();
        // A drag from (100, 100) to (300, 250) sets the corner to pixel column 100 and the height
        // to 150 pixel rows of extent, and Go adopts that corner.
        Gui.drag(canvas, 100, 100, 300, 250);
        double x = canvas.origin.x + canvas.extent.x * 100 / canvas.width;
        assertEquals(x, cp.cornerxField.getValue(), 1e-9);
        assertEquals(canvas.extent.y * 150 / canvas.height, cp.sizeyField.getValue(), 1e-9);
        go();
        assertEquals(x, canvas.getComputeRect().x, 1e-9);

        // Two click events at (50, 60) act as a double click: the corner becomes that point and
        // the width field becomes 0.
        double px = canvas.origin.x + canvas.extent.x * 50 / canvas.width;
        Gui.mouse(canvas, MouseEvent.MOUSE_CLICKED, 50, 60);
        Gui.mouse(canvas, MouseEvent.MOUSE_CLICKED, 50, 60);
        assertEquals(px, cp.cornerxField.getValue(), 1e-9);
        assertEquals(0.0, cp.sizexField.getValue(), 0);
    }

    @Test public void j04_placesFillFieldsAndLimit() {
        // Preset 2 fills corner -1.41 and height 0.12 and sets the limit to 500, checking Medium
        // (500) before any render. Go then computes with those values.
        Gui.choose(cp, cp.presetsChoice, 2);
        assertEquals(-1.41, cp.cornerxField.getValue(), 1e-12);
        assertEquals(0.12, cp.sizeyField.getValue(), 1e-12);
        assertEquals(500, canvas.getLimit());
        assertTrue(((CheckboxMenuItem) Gui.menuItem(frame, "Medium (500)")).getState());
        go();
        assertEquals(-1.41, canvas.getComputeRect().x, 1e-12);
        assertEquals(500, canvas.computeLimit);
        assertTrue(status().startsWith("Complete"));
    }

    @Test public void j05_computeRangeMenu() {
        home();
        // Low (250) re-renders at once and unchecks Default (360), which the last check restores.
        CheckboxMenuItem low = (CheckboxMenuItem) Gui.menuItem(frame, "Low (250)");
        Gui.check(low);
        Gui.idle(canvas);
        assertEquals(250, canvas.computeLimit);
        assertTrue(status().startsWith("Complete"));
        assertTrue(low.getState());
        assertFalse(((CheckboxMenuItem) Gui.menuItem(frame, "Default (360)")).getState());
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Default (360)"));
        Gui.idle(canvas);
    }

    @Test public void j06a_interiorColourPicker() {
        home();
        Rectangle2D.Double computed = canvas.computeRect;
        // The interior picker, set to (0, 200, 0) with OK, recolours the interior pixel to
        // 0x00c800 and the Set button's background without a new computation. Cancel keeps that
        // colour, and OK with black restores it.
        Gui.act(frame, null, MandelExplorerFrame.CMD_EDIT_INT);
        assertTrue(cp.interiorColorPicker.isShowing());
        Gui.pick(cp.interiorColorPicker, 0, 200, 0, "OK");
        assertFalse(cp.interiorColorPicker.isShowing());
        assertEquals(0x00c800, Gui.rgb(canvas, -0.25, 0));
        assertEquals(new Color(0, 200, 0), cp.setButton.getBackground());
        assertSame(computed, canvas.computeRect);

        Gui.press(cp.setButton);
        Gui.pick(cp.interiorColorPicker, 200, 0, 0, "Cancel");
        assertEquals(0x00c800, Gui.rgb(canvas, -0.25, 0));
        Gui.press(cp.setButton);
        Gui.pick(cp.interiorColorPicker, 0, 0, 0, "OK");
        assertEquals(0x000000, Gui.rgb(canvas, -0.25, 0));
    }

    @Test public void j06b_gradientPresetsCyclesModeRefreshRecolour() {
        home();
        Rectangle2D.Double computed = canvas.computeRect;
        // Grayscale is looked up by name, so its index may move. A grey pixel has equal red, green
        // and blue bytes, and being above 0x101010 rules out near black.
        int gray = -1;
        for (int i = 0; i < cp.gradPresetsChoice.getItemCount(); i++)
            if (cp.gradPresetsChoice.getItem(i).equals("Grayscale")) gray = i;
        Gui.choose(cp, cp.gradPresetsChoice, gray);
        int c = Gui.rgb(canvas, -0.75, 0.1);
        assertTrue(c > 0x101010 && (c & 0xff) == (c >> 16) && (c & 0xff) == ((c >> 8) & 0xff));
        assertEquals(expected(-0.75, 0.1), c);

        // More reads 1.25 and changes the colour to what expected gives for the new map. Less
        // brings back the exact first colour.
        Gui.press(cp.cyclesMoreButton);
        assertEquals(1.25, cp.cyclesField.getValue(), 1e-9);
        assertNotEquals(c, Gui.rgb(canvas, -0.75, 0.1));
        assertEquals(expected(-0.75, 0.1), Gui.rgb(canvas, -0.75, 0.1));
        Gui.press(cp.cyclesLessButton);
        assertEquals(c, Gui.rgb(canvas, -0.75, 0.1));

        // Reverse mode also changes that pixel's colour, which still matches expected.
        Gui.choose(cp, cp.modesChoice, PixelMapper.MODE_REVERSE);
        assertNotEquals(c, Gui.rgb(canvas, -0.75, 0.1));
        assertEquals(expected(-0.75, 0.1), Gui.rgb(canvas, -0.75, 0.1));
        Gui.choose(cp, cp.modesChoice, PixelMapper.MODE_NORMAL);

        // After the shown pixels are overwritten with white, Refresh restores the colour from the
        // kept counts. computeRect is still the same object, so nothing was recomputed.
        java.util.Arrays.fill(canvas.producer.getData(), 0xffffffff);
        Gui.act(frame, null, MandelExplorerFrame.CMD_REFRESH);
        assertEquals(c, Gui.rgb(canvas, -0.75, 0.1));
        assertSame(computed, canvas.computeRect);
    }

    @Test public void j06c_gradientDesigner() {
        // Each list item reads index, start-end range and from>to colours. Splitting red>blue at
        // 0.5 gives the midpoint 800080, since red falls from 0xff to about 0x80 and blue rises
        // from 0 to 0x80.
        Gui.edt(() -> cp.lgp.copyFrom(new LinearGradientPainter(Color.red, Color.blue)));
        Gui.act(frame, null, MandelExplorerFrame.CMD_EDIT_EXT);
        GradDesignerDialog d = cp.gradDesigner;
        assertTrue(d.isShowing());
        assertEquals("1. 0.0-1.0 ff0000>0000ff", d.list.getItem(0));
        Gui.press(d.split);
        assertArrayEquals(new String[] { "1. 0.0-0.5 ff0000>800080", "2. 0.5-1.0 800080>0000ff" }, d.list.getItems());
        // Flip swaps the selected segment's colours, and Down moves it to second place with the
        // selection following to index 1. Up brings it back, and Delete drops the first segment,
        // leaving one that spans 0.0-1.0.
        Gui.press(d.flip);
        assertEquals("1. 0.0-0.5 800080>ff0000", d.list.getItem(0));
        Gui.press(d.down);
        assertArrayEquals(new String[] { "1. 0.0-0.5 800080>0000ff", "2. 0.5-1.0 800080>ff0000" }, d.list.getItems());
        assertEquals(1, d.list.getSelectedIndex());
        Gui.press(d.up);
        assertEquals("1. 0.0-0.5 800080>ff0000", d.list.getItem(0));
        Gui.press(d.delete);
        assertArrayEquals(new String[] { "1. 0.0-1.0 800080>0000ff" }, d.list.getItems());
        // A new split gives the midpoint 4000c0 between 800080 and 0000ff (0x80/2 = 0x40, (0x80 +
        // 0xff)/2 ≈ 0xc0). Entering 0.3 in the to field moves the boundary while both sides keep
        // 4000c0.
        Gui.press(d.split);
        Gui.edt(() -> d.toValue.setText("0.3"));
        Gui.press(d.toValue);
        assertArrayEquals(new String[] { "1. 0.0-0.3 800080>4000c0", "2. 0.3-1.0 4000c0>0000ff" }, d.list.getItems());
        Gui.press(d.fromColor);
        Gui.pick(d.fromColorPicker, 0, 255, 0, "OK");
        // Setting a Checkbox state in code raises no ItemEvent in AWT, so the listener is called
        // directly. The first segment then shows green and HSB.
        Gui.edt(() -> {
            d.useHSB.setState(true);
            d.itemStateChanged(new java.awt.event.ItemEvent(d.useHSB, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, d.useHSB, java.awt.event.ItemEvent.SELECTED));
        });
        assertEquals("1. 0.0-0.3 00ff00>4000c0 HSB", d.list.getItem(0));
        // The panel's gradient still starts red, so the designer's edits do not reach it before
        // OK.
        assertEquals(0xff0000, cp.lgp.getColorInt(0) & 0xffffff);
        // On the second segment, after a split, a from value of 0.5 followed by a to value of 0.4
        // must not leave that segment ending at or below 0.5.
        Gui.edt(() -> d.list.forceSelection(1));
        Gui.press(d.split);
        Gui.edt(() -> d.fromValue.setText("0.5"));
        Gui.press(d.fromValue);
        Gui.edt(() -> d.toValue.setText("0.4"));
        Gui.press(d.toValue);
        assertTrue(d.list.getItem(1), d.getPainter().getSegment(1).getRangeEnd() > 0.5f);
        // A field built while Germany is the default locale must still validate 0.25 that was set
        // after the default locale was restored.
        Locale home = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        util.ValidatingNumericField comma = new util.ValidatingNumericField(5, 0, 1);
        Locale.setDefault(home);
        comma.setValue(0.25);
        assertTrue(comma.getText(), comma.validate(false));
        // OK closes the dialog and brings in the edited gradient: green at 0 and blue at 1, with
        // the pixels remapped to match.
        Gui.press(d.okay);
        assertFalse(d.isShowing());
        assertEquals(0x00ff00, cp.lgp.getColorInt(0) & 0xffffff);
        assertEquals(0x0000ff, cp.lgp.getColorInt(1) & 0xffffff);
        assertEquals(expected(-0.75, 0.1), Gui.rgb(canvas, -0.75, 0.1));
    }

    @Test public void j07_viewMenuAndPopup() {
        // Zoom out doubles the home width around the same centre, and Zoom way out from there
        // gives 40 times the home width. History back and forward step between these two, and
        // going forward past the end only sets an error status.
        Gui.act(frame, null, MandelExplorerFrame.CMD_HOME);
        Gui.idle(canvas);
        Rectangle2D.Double home = canvas.getComputeRect();
        Gui.act(frame, null, MandelExplorerFrame.CMD_ZOOMOUT);
        Gui.idle(canvas);
        assertEquals(2 * home.width, canvas.getComputeRect().width, 1e-9);
        assertEquals(home.getCenterX(), canvas.getComputeRect().getCenterX(), 1e-9);
        Gui.act(frame, null, MandelExplorerFrame.CMD_ZOOMWAYOUT);
        Gui.idle(canvas);
        assertEquals(40 * home.width, canvas.getComputeRect().width, 1e-6);
        Gui.act(frame, null, MandelExplorerFrame.CMD_HISTORY_BACK);
        Gui.idle(canvas);
        assertEquals(2 * home.width, canvas.getComputeRect().width, 1e-9);
        Gui.act(frame, null, MandelExplorerFrame.CMD_HISTORY_FORWARD);
        Gui.idle(canvas);
        assertEquals(40 * home.width, canvas.getComputeRect().width, 1e-6);
        Gui.act(frame, null, MandelExplorerFrame.CMD_HISTORY_FORWARD);
        assertEquals("Can't go forward!", status());

        // The popup's Home, Zoom out and Back items move the view just as the menu commands do.
        Gui.act(cp, cp.homeMenuItem, "");
        Gui.idle(canvas);
        assertEquals(home.width, canvas.getComputeRect().width, 1e-9);
        Gui.act(cp, cp.zoomOutMenuItem, "");
        Gui.idle(canvas);
        assertEquals(2 * home.width, canvas.getComputeRect().width, 1e-9);
        Gui.act(cp, cp.backMenuItem, "");
        Gui.idle(canvas);
        assertEquals(home.width, canvas.getComputeRect().width, 1e-9);

        // Resize option 0 gives a 400-pixel-high canvas and a producer of the same size,
        // re-rendered with the interior still black.
        Gui.act(frame, null, MandelExplorerFrame.CMD_RESIZE + "0");
        Gui.waitFor("resize", () -> canvas.getHeight() == 400 && canvas.producer.getHeight() == 400);
        Gui.idle(canvas);
        assertTrue(status(), status().startsWith("Complete"));
        assertEquals(canvas.getWidth(), canvas.producer.getWidth());
        assertEquals(0x000000, Gui.rgb(canvas, -0.25, 0));
    }

    @Test public void j08_saveAndLoadData() throws Exception {
        home();
        // The saved file holds a serialized MandelPreset with the rectangle, limit 360 and
        // gradient. After the gradient and limit are changed, loading the file restores all three.
        File f = tmp.newFile("view.jmxd");
        Gui.withFile(frame, null, MandelExplorerFrame.CMD_SAVE, f);
        assertTrue(status(), Gui.wrote(status(), f));
        MandelPreset saved = (MandelPreset) new ObjectInputStream(new FileInputStream(f)).readObject();
        assertEquals(canvas.getComputeRect(), saved.getValue());
        assertEquals(360, saved.getLimit());
        int mid = cp.lgp.getColorInt(0.5);
        assertEquals(mid, saved.getGradient().getColorInt(0.5));

        Gui.edt(() -> cp.lgp.copyFrom(new LinearGradientPainter(Color.white, Color.white)));
        Gui.check((CheckboxMenuItem) Gui.menuItem(frame, "Low (250)"));
        Gui.idle(canvas);
        Gui.withFile(frame, null, MandelExplorerFrame.CMD_LOAD, f);
        Gui.idle(canvas);
        assertEquals(saved.getValue().x, canvas.getComputeRect().x, 1e-12);
        assertEquals(saved.getValue().width, canvas.getComputeRect().width, 1e-12);
        assertEquals(360, canvas.computeLimit);
        assertEquals(mid, cp.lgp.getColorInt(0.5));
        assertTrue(status().startsWith("Complete"));

        // A file holding a JuliaPreset opens a new Julia window at its seed instead of changing
        // this one.
        File j = tmp.newFile("julia.jmxd");
        ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(j));
        o.writeObject(new JuliaPreset("j", 0.25, 0.5, (short) 1));
        o.close();
        List<Frame> before = Gui.frames();
        Gui.withFile(frame, null, MandelExplorerFrame.CMD_LOAD, j);
        JuliaExplorerFrame jf = Gui.newFrame(before, JuliaExplorerFrame.class);
        Gui.complete(jf.getJEP().getControlPanel().statusLine);
        assertEquals(0.25, jf.getJEP().getCanvas().getSeed().x, 0);
        jf.dispose();

        // A serialized object that is not a preset must fail with an Unable to load status.
        // Standard error is captured, and restored in finally even if the load throws, to check
        // that it reports REJECTED.
        File label = tmp.newFile("label.jmxd");
        o = new ObjectOutputStream(new FileOutputStream(label));
        o.writeObject(new javax.swing.JLabel("not a view"));
        o.close();
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try { Gui.withFile(frame, null, MandelExplorerFrame.CMD_LOAD, label); } finally { System.setErr(stderr); }
        assertTrue(status(), status().startsWith("Unable to load"));
        assertTrue(err.toString(), err.toString().contains("REJECTED"));
    }

    @Test public void j09_saveImages() throws Exception {
        home();
        // Leading bytes expected for formats 0-5 in order: PPM P6, none for TGA, the PNG
        // signature, the JPEG start-of-image marker, big-endian TIFF, and BMP. The header is
        // decoded as ISO-8859-1 so that each byte maps to one char.
        String[] magic = { "P6", null, "\u0089PNG", "\u00ff\u00d8", "MM", "BM" };
        for (int fmt = 0; fmt < 6; fmt++) {
            File f = new File(tmp.getRoot(), "img");
            assertTrue(canvas.saveFile(f.getPath(), fmt).startsWith("Wrote "));
            // makeNameProper gives the name of the file that was written for each format.
            f = new File(ImageDumper.makeNameProper(f.getPath(), fmt));
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            byte[] head = new byte[18];
            in.readFully(head);
            in.close();
            if (magic[fmt] != null)
                assertTrue(fmt + "", new String(head, "ISO-8859-1").startsWith(magic[fmt]));
            java.awt.Point px = Gui.pixel(canvas, -0.25, 0);
            if (fmt == ImageDumper.FORMAT_PPM) {
                assertTrue(new String(head, "ISO-8859-1").startsWith("P6\n" + canvas.width + " " + canvas.height + "\n255\n"));
            } else if (fmt == ImageDumper.FORMAT_TGA) {
                // TGA keeps width and height little-endian at bytes 12-15, followed by 3 bytes per
                // pixel and nothing after. A 600 × 400 image would be 18 + 720000 bytes.
                assertEquals(canvas.width, (head[12] & 0xff) + 256 * (head[13] & 0xff));
                assertEquals(canvas.height, (head[14] & 0xff) + 256 * (head[15] & 0xff));
                assertEquals(18 + 3 * canvas.width * canvas.height, f.length());
            } else {
                BufferedImage bi = ImageIO.read(f);
                assertEquals(canvas.width, bi.getWidth());
                assertEquals(canvas.height, bi.getHeight());
                int p = bi.getRGB(px.x, px.y) & 0xffffff;
                // The interior must read under 16 in every channel, which leaves room for lossy
                // JPEG.
                assertTrue(fmt + ": " + Integer.toHexString(p), (p >> 16) < 16 && ((p >> 8) & 0xff) < 16 && (p & 0xff) < 16);
                if (fmt == ImageDumper.FORMAT_JPG) {
                    // Sums the absolute difference of every channel against the shown pixels. The
                    // bound of 9 per pixel means a mean error below 3 per channel value.
                    long diff = 0;
                    int[] screen = canvas.producer.getData();
                    for (int i = 0; i < screen.length; i++)
                        for (int sh = 0; sh < 24; sh += 8)
                            diff += Math.abs((screen[i] >> sh & 0xff) - (bi.getRGB(i % canvas.width, i / canvas.width) >> sh & 0xff));
                    assertTrue("mean " + diff / (3.0 * screen.length), diff < 3 * 3L * screen.length);
                }
            }
        }
        // The tif command's file is named with .tiff and the other command's with .bmp, and each
        // must read back at the canvas width.
        for (String cmd : new String[] { MandelExplorerFrame.CMD_SAVE_TIF, MandelExplorerFrame.CMD_SAVE_BMP }) {
            File f = new File(tmp.getRoot(), "menu." + (cmd.equals("tif") ? "tiff" : "bmp"));
            Gui.withFile(frame, null, cmd, f);
            assertTrue(status(), Gui.wrote(status(), f));
            assertEquals(canvas.width, ImageIO.read(f).getWidth());
        }
    }

    @Test public void j10_newWindows() {
        home();
        Rectangle2D.Double r = canvas.getComputeRect();
        List<Frame> before = Gui.frames();
        // New Mandelbrot fills its fields with this rectangle, and New Julia is seeded at the
        // centre of this panel's coordinate fields.
        Gui.act(frame, null, MandelExplorerFrame.CMD_NEW_MANDEL);
        MandelExplorerFrame mf = Gui.newFrame(before, MandelExplorerFrame.class);
        assertEquals(r.x, mf.mep.getControlPanel().cornerxField.getValue(), 1e-12);
        assertEquals(r.width, mf.mep.getControlPanel().sizexField.getValue(), 1e-12);
        Gui.complete(mf.mep.getControlPanel().statusLine);
        mf.dispose();

        Gui.act(frame, null, MandelExplorerFrame.CMD_NEW_JULIA);
        JuliaExplorerFrame jf = Gui.newFrame(before, JuliaExplorerFrame.class);
        Rectangle2D.Double f = cp.getCoordFieldValues();
        Gui.complete(jf.getJEP().getControlPanel().statusLine);
        assertEquals(f.getCenterX(), jf.getJEP().getCanvas().getSeed().x, 0);
        assertEquals(f.getCenterY(), jf.getJEP().getCanvas().getSeed().y, 0);
        jf.dispose();
    }

    @Test public void j11_aboutAndClose() throws Exception {
        List<Frame> before = Gui.frames();
        // The About frame closes from its first button, and its logo resource is 131 pixels wide.
        // Closing a second Mandelbrot window disposes only that window, so this frame stays shown
        // and allWindowsGone is false.
        Gui.act(frame, null, MandelExplorerFrame.CMD_ABOUT);
        MandelExplorerAbout about = Gui.newFrame(before, MandelExplorerAbout.class);
        assertEquals(131, ImageIO.read(ImageCanvas.class.getResource("logo.gif")).getWidth());
        Gui.press(Gui.find(about, Button.class).get(0));
        assertFalse(about.isShowing());

        Gui.act(frame, null, MandelExplorerFrame.CMD_NEW_MANDEL);
        MandelExplorerFrame mf = Gui.newFrame(before, MandelExplorerFrame.class);
        Gui.complete(mf.mep.getControlPanel().statusLine);
        Gui.act(mf, null, MandelExplorerFrame.CMD_CLOSE);
        assertFalse(mf.isDisplayable());
        assertTrue(frame.isShowing());
        assertFalse(Info.allWindowsGone());
    }

    /** Closing the last window, or Exit, ends the program. */
    @Test public void j11_lastCloseAndExitEndTheProgram() throws Exception {
        // The "mandel" kind matches the first branch of main below.
        Gui.endsProgram(MandelExplorerFrame.CMD_CLOSE, "mandel");
        Gui.endsProgram(MandelExplorerFrame.CMD_EXIT, "mandel");
    }

    /**
        Opens a Mandelbrot window as MandelExplorer does, or a Julia window, waits for its first
        image and gives it the command; exit code 3 if the program goes on.
       */
    public static void main(String[] args) throws Exception {
        Frame f;
        java.awt.Label sl;
        // Any second argument other than "mandel" opens a Julia window with seed (0, 0) instead.
        if (args[1].equals("mandel")) {
            start();
            f = frame;
            sl = cp.statusLine;
        } else {
            List<Frame> before = Gui.frames();
            Gui.edt(() -> new JuliaPreset("j", 0, 0, (short) 0).createExplorerInstance().show());
            JuliaExplorerFrame jf = Gui.newFrame(before, JuliaExplorerFrame.class);
            f = jf;
            sl = jf.getJEP().getControlPanel().statusLine;
        }
        // The command is sent through the frame as an ActionListener, only after the first render
        // completes. If the program is still running ten seconds later it exits with 3, so any
        // other exit status shows that the command ended it.
        Gui.complete(sl);
        Gui.act((java.awt.event.ActionListener) f, null, args[0]);
        Thread.sleep(10000);
        System.exit(3);
    }
}
