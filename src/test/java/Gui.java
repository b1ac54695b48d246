import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: runs actions as the program's event thread does and waits for the canvases. */
public class Gui {
    public static void edt(Runnable r) {
        // invokeAndWait blocks until r has run and wraps its checked exceptions. It cannot be
        // called from the event thread itself.
        try { EventQueue.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
    }

    public static void waitFor(String what, BooleanSupplier b) {
        waitFor(() -> what, b);
    }

    public static void waitFor(java.util.function.Supplier<String> what, BooleanSupplier b) {
        // Polls every 20 ms and gives up after 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!b.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what.get());
            try { Thread.sleep(20); } catch (InterruptedException e) {}
        }
        // An empty event flushes events queued before the condition became true.
        edt(() -> {});
    }

    /** Waits until the status line says the computation is complete. */
    public static void complete(java.awt.Label status) {
        waitFor(() -> "completion, status: " + status.getText(), () -> status.getText().startsWith("Complete"));
    }

    /** Waits until the canvas has no computation running, as the event thread sees it between events. */
    public static void idle(MandelDisplayCanvas c) {
        boolean[] done = new boolean[1];
        waitFor("computation", () -> {
            // Reads computeThread on the event thread, between events, so it is not seen in the
            // middle of a change.
            edt(() -> done[0] = c.computeThread == null);
            return done[0];
        });
    }

    /** The pixel of the canvas that shows a complex point. */
    public static java.awt.Point pixel(CompDisplayCanvas c, double re, double im) {
        // Truncates toward zero. For example, origin -2, extent 4 and width 400 put re = 0 at x =
        // 200.
        return new java.awt.Point((int) ((re - c.origin.x) / c.extent.x * c.width),
                                  (int) ((im - c.origin.y) / c.extent.y * c.height));
    }

    /** The RGB colour the canvas shows at a complex point. */
    public static int rgb(CompDisplayCanvas c, double re, double im) {
        java.awt.Point p = pixel(c, re, im);
        // The data is row-major; the mask drops alpha.
        return c.producer.getData()[p.y * c.width + p.x] & 0xffffff;
    }

    public static void act(java.awt.event.ActionListener l, Object src, String cmd) {
        // A null source makes the listener the event's source.
        edt(() -> l.actionPerformed(new ActionEvent(src == null ? l : src, ActionEvent.ACTION_PERFORMED, cmd)));
    }

    public static void choose(java.awt.event.ItemListener l, java.awt.Choice ch, int i) {
        edt(() -> {
            ch.select(i);
            // select fires no item event, so one is sent by hand.
            l.itemStateChanged(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, ch.getItem(i), ItemEvent.SELECTED));
        });
    }

    /** Picks a checkbox menu item as the user does. */
    public static void check(java.awt.CheckboxMenuItem mi) {
        // Calls the item's first listener directly.
        edt(() -> mi.getItemListeners()[0].itemStateChanged(
            new ItemEvent(mi, ItemEvent.ITEM_STATE_CHANGED, mi.getLabel(), ItemEvent.SELECTED)));
    }

    public static void press(Component c) {
        edt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
    }

    public static void mouse(Component c, int id, int x, int y) {
        edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** Drags a rubber band from (x1,y1) to (x2,y2). */
    public static void drag(Component c, int x1, int y1, int x2, int y2) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2);
    }

    /** All components of class k inside c. */
    public static <T> List<T> find(Container c, Class<T> k) {
        List<T> ret = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) ret.add(k.cast(x));
            if (x instanceof Container) ret.addAll(find((Container) x, k));
        }
        return ret;
    }

    /** The menu item with that label in the frame's menu bar. */
    public static MenuItem menuItem(Frame f, String label) {
        for (int i = 0; i < f.getMenuBar().getMenuCount(); i++) {
            MenuItem mi = menuItem(f.getMenuBar().getMenu(i), label);
            if (mi != null) return mi;
        }
        throw new AssertionError("no menu item " + label);
    }

    private static MenuItem menuItem(java.awt.Menu m, String label) {
        for (int i = 0; i < m.getItemCount(); i++) {
            MenuItem mi = m.getItem(i);
            // Matches by prefix and takes the first item found in menu order, so labels with
            // trailing text still match.
            if (mi.getLabel().startsWith(label)) return mi;
            if (mi instanceof java.awt.Menu && (mi = menuItem((java.awt.Menu) mi, label)) != null) return mi;
        }
        return null;
    }

    /** Frames of class k that are showing and were not in 'before'. */
    public static <T> T newFrame(List<Frame> before, Class<T> k) {
        waitFor("a new window", () -> Arrays.stream(Frame.getFrames())
            .anyMatch(f -> k.isInstance(f) && f.isShowing() && !before.contains(f)));
        return k.cast(Arrays.stream(Frame.getFrames())
            .filter(f -> k.isInstance(f) && f.isShowing() && !before.contains(f)).findFirst().get());
    }

    public static List<Frame> frames() { return new ArrayList<>(Arrays.asList(Frame.getFrames())); }

    /**
        Runs a menu command that opens a file dialog, and answers the dialog with file f, named
        relative to the dialog's directory: not every dialog takes a new directory while it shows.
       */
    public static void withFile(java.awt.event.ActionListener l, Object src, String cmd, File f) {
        // Uses invokeLater rather than edt because the modal file dialog blocks the command until
        // it closes; waiting here would hang.
        EventQueue.invokeLater(() -> l.actionPerformed(new ActionEvent(src == null ? l : src, ActionEvent.ACTION_PERFORMED, cmd)));
        waitFor("a file dialog", () -> Arrays.stream(Window.getWindows())
            .anyMatch(w -> w instanceof FileDialog && w.isShowing()));
        FileDialog fd = (FileDialog) Arrays.stream(Window.getWindows())
            .filter(w -> w instanceof FileDialog && w.isShowing()).findFirst().get();
        edt(() -> {
            // A path relative to the dialog's directory, as the method's comment explains.
            fd.setFile(new File(fd.getDirectory()).getAbsoluteFile().toPath().relativize(f.getAbsoluteFile().toPath()).toString());
            fd.setVisible(false);
        });
        // Hiding the dialog lets the command go on; this waits until it has.
        waitFor("the dialog's command", () -> !fd.isShowing());
    }

    /** Sets the picker's scrollbars to r, g, b and presses its button labelled 'button'. */
    public static void pick(util.ColorPicker p, int r, int g, int b, String button) {
        // Relies on the scrollbars being found in red, green, blue order.
        List<java.awt.Scrollbar> bars = find(p, java.awt.Scrollbar.class);
        int[] v = { r, g, b };
        for (int i = 0; i < 3; i++) {
            java.awt.Scrollbar sb = bars.get(i);
            int vi = v[i];
            edt(() -> {
                // setValue fires no adjustment event, so one is dispatched by hand.
                sb.setValue(vi);
                sb.dispatchEvent(new java.awt.event.AdjustmentEvent(sb, java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                    java.awt.event.AdjustmentEvent.TRACK, vi));
            });
        }
        press(find(p, java.awt.Button.class).stream().filter(x -> x.getLabel().equals(button)).findFirst().get());
    }

    /** Runs MandelExplorerTest.main in a new program, which gives the command to a window of that kind; it must end with 0. */
    public static void endsProgram(String cmd, String kind) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), "MandelExplorerTest", cmd, kind).inheritIO().start();
        boolean ended = p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
        // Kills the process only if it is still running. The assert on ended comes before
        // exitValue, which throws for a live process.
        p.destroyForcibly();
        org.junit.Assert.assertTrue(kind + " " + cmd, ended);
        org.junit.Assert.assertEquals(kind + " " + cmd, 0, p.exitValue());
    }

    /** True when the status line says that file f was written. */
    public static boolean wrote(String status, File f) {
        try {
            // "Wrote " is 6 characters. Canonical files let relative and absolute paths compare
            // equal.
            return status.startsWith("Wrote ") && new File(status.substring(6)).getCanonicalFile().equals(f.getCanonicalFile());
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
