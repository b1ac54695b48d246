/*
 * Drives the gradient preset editor on a file that starts empty, and checks its effects by reading
 * the file back after each step. It covers adding, editing through the dialog, renaming and
 * deleting presets. It also checks two refusals, which appear only as messages on the error
 * stream.
 */
import static org.junit.Assert.*;

import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

/** Job 21: the gradient preset editor on a new file, read back as the explorer reads gradients.dat. */
public class GradPresetsEditorTest {
    /**
     * Read back by its name with a leading slash, relative to the test classes directory.
     */
    static final File FILE = new File("target/test-classes/gpe-test.dat");

    static String[] names() {
        GradientPresets gp = new GradientPresets("/" + FILE.getName());
        String[] ret = new String[gp.getCount()];
        for (int i = 0; i < ret.length; i++) ret[i] = gp.getName(i);
        return ret;
    }

    static void select(GradPresetsEditor g, int i) {
        Gui.edt(() -> {
            g.presetList.select(i);
            // AWT does not fire item events for a programmatic select, so the listener is called
            // directly.
            g.itemStateChanged(new ItemEvent(g.presetList, ItemEvent.ITEM_STATE_CHANGED, i, ItemEvent.SELECTED));
        });
    }

    @Test public void addEditRenameDeleteAndRefusals() {
        // Starts without a file, so the editor shows an empty list.
        FILE.delete();
        GradPresetsEditor[] e = new GradPresetsEditor[1];
        Gui.edt(() -> {
            e[0] = new GradPresetsEditor(FILE.getPath());
            e[0].show();
        });
        GradPresetsEditor g = e[0];
        assertEquals(0, g.presetList.getItemCount());
        PrintStream err = System.err;
        ByteArrayOutputStream msgs = new ByteArrayOutputStream();
        // Refusals are written to the error stream, so it is captured and restored in the finally
        // block.
        System.setErr(new PrintStream(msgs, true));
        try {
            Gui.press(g.presetAddButton);
            // An empty name is refused, and no file is created.
            assertFalse(FILE.exists());
            assertTrue(msgs.toString().contains("Could not add, new name too short."));

            Gui.edt(() -> g.presetName.setText("Blues"));
            Gui.press(g.presetAddButton);
            assertArrayEquals(new String[] { "Blues" }, names());
            // The editor's starting gradient is blue at value 0.
            assertEquals(0x0000ff, new GradientPresets("/" + FILE.getName()).getGradient(0).getColorInt(0) & 0xffffff);

            select(g, 0);
            Gui.press(g.dialogButton);
            assertTrue(g.dialog.isShowing());
            Gui.press(g.dialog.flip);
            Gui.press(g.dialog.apply);
            // Applying marks the name as edited and clears the list selection.
            assertEquals("Blues (edited)", g.presetName.getText());
            assertEquals(0x000000, g.grad.getColorInt(0) & 0xffffff);
            assertEquals(-1, g.presetList.getSelectedIndex());
            Gui.press(g.presetRenameButton);
            // With no selection, renaming is refused.
            assertTrue(msgs.toString().contains("Could not rename, no item selected."));
            Gui.press(g.dialog.okay);
            Gui.press(g.presetAddButton);
            assertArrayEquals(new String[] { "Blues", "Blues (edited)" }, names());

            select(g, 1);
            Gui.edt(() -> g.presetName.setText("Night"));
            Gui.press(g.presetRenameButton);
            assertArrayEquals(new String[] { "Blues", "Night" }, names());
            assertEquals("Night", g.presetList.getItem(1));
            select(g, 0);
            Gui.press(g.presetDeleteButton);
            assertArrayEquals(new String[] { "Night" }, names());
            // Black at value 0 shows that the flipped copy is the one that survived.
            assertEquals(0x000000, new GradientPresets("/" + FILE.getName()).getGradient(0).getColorInt(0) & 0xffffff);
        } finally {
            System.setErr(err);
            g.dispose();
        }
    }
}
