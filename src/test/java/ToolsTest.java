/*
 * Checks the command-line tools by running each main class as a separate JVM in a temporary folder
 * and reading its merged output. Preset files are written there with Java serialization, and the
 * merged preset data file the tool writes is then read back through a fresh class loader that puts
 * the temporary folder on the class path. Classes from that loader are distinct from the test's
 * own, so their members are reached by reflection.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import grad.LinearGradientPainter;

/** Jobs 22-24: the command-line tools, run as the README runs them. */
public class ToolsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs a main class of target/classes in the temporary folder; returns its output. */
    String run(String... args) throws Exception {
        // The first three slots hold the java launcher, "-cp" and the classes directory; the
        // caller's arguments fill the rest.
        String[] cmd = new String[args.length + 3];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = new File("target/classes").getAbsolutePath();
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Merging stderr into stdout lets one read capture every message, and running in the
        // temporary folder is where the tools read and write their files.
        Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; the
        // output is the failure message if the exit code is not zero.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    void save(String name, Preset p) throws Exception {
        ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(tmp.getRoot(), name)));
        o.writeObject(p);
        o.close();
    }

    /** The default presets list of that class, loaded with the temporary folder on the class path. */
    Object[] presetsOnClassPath(String cls) throws Exception {
        // With the platform loader as parent, the preset class is defined again by this loader, so
        // its statics start fresh and its resources resolve against the temporary folder first.
        URLClassLoader l = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL(),
            new File("target/classes").toURI().toURL() }, ClassLoader.getPlatformClassLoader());
        return (Object[]) l.loadClass(cls).getMethod("getDefaultPresetsList").invoke(null);
    }

    static String name(Object preset) throws Exception {
        // Reflection is needed because the object's class comes from the other loader and does not
        // cast to the test's own type.
        return (String) preset.getClass().getMethod("getName").invoke(preset);
    }

    @Test public void mandelPresetMergesViewsIntoPlaces() throws Exception {
        MandelPreset a = new MandelPreset("Saved A", -1, -1, 0.5, 0.5, 800);
        a.setGradient(new LinearGradientPainter(Color.red, Color.blue));
        save("a.jmxd", a);
        save("b.jmxd", new MandelPreset("Saved B", 0, 0, 0.1, 0.1));
        save("j.jmxd", new JuliaPreset("Julia", 0, 0, (short) 0));
        // The Julia file is passed too but is not counted, so only the two Mandel presets make up
        // the merged list.
        assertTrue(run("MandelPreset", "a.jmxd", "b.jmxd", "j.jmxd").contains("Wrote 2-item vector to mpresets.dat"));
        Object[] places = presetsOnClassPath("MandelPreset");
        // The saved presets are expected after the defaults, in argument order.
        assertEquals(MandelPreset.getDefaultPresetsList().length + 2, places.length);
        assertEquals("Saved A", name(places[places.length - 2]));
        assertEquals("Saved B", name(places[places.length - 1]));
    }

    @Test public void juliaPresetMergesViewsIntoJuliaPresets() throws Exception {
        JuliaPreset j = new JuliaPreset("Saved J", 0.3, 0.1, (short) 1);
        j.setGradient(new LinearGradientPainter(Color.red, Color.blue));
        save("j.jmxd", j);
        String out = run("JuliaPreset", "j.jmxd");
        assertTrue(out, out.contains("File j.jmxd class class JuliaPreset"));
        assertTrue(Files.exists(new File(tmp.getRoot(), "jpresets.dat").toPath()));
        Object[] presets = presetsOnClassPath("JuliaPreset");
        // The saved Julia preset is expected as the third entry, at index 2.
        assertEquals(3, presets.length);
        assertEquals("Saved J", name(presets[2]));
    }

    @Test public void mandelComputerTimesRowsInJava() throws Exception {
        String out = run("MandelComputer");
        // No native library is on the test's path, so the tool must report the failure and fall
        // back to Java computation.
        assertTrue(out, out.contains("Unable to load native library jmanexNative"));
        assertTrue(out, out.contains("Value of useNative is false"));
        assertTrue(out, out.matches("(?s).*Compute time: \\d+ms.*"));
        assertTrue(run("MandelComputer", "soft").contains("Forcing use of soft computation"));
    }
}
