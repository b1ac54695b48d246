import java.awt.Frame;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
    An object representing a preset for the Julia Explorer User-Interface.
    This class maintains a set of preset no-file-required starting values.
    
    This includes default values, but loads others from jpresets.dat.
   */
public class JuliaPreset extends Preset implements Serializable {
    /**
     * Changing this value makes previously serialized presets, including those in jpresets.dat,
     * unreadable.
     */
    static final long serialVersionUID = -4439077307248648228L;
    private double sx, sy, vx, vy, vw, vh;
    /**
     * Starts at 32 so that a zero limit passed to the constructor keeps 32.
     */
    private int limit = 32;
    private int sumLimit, countLimit;
    private short mode;
    
    /** A set of values for user's presets to choose from */
    public static final String[][] SIZE_PAIRS = {
        {"VGA", "640", "480"},
        {"SVGA", "800", "600"},
        {"Large", "1024", "768"},
        {"Huge", "1152", "864"},
    };
    /** A set of values for user's presets to choose from */
    public static final String[][] SUM_LIMIT_PAIRS = {
        {"Binary", "1",},
        {"Tiny (2)", "2",},
        {"Handful (5)", "5",},
        {"Dozen", "12",},
        {"2 Score", "40",},
        {"Lots", "100",},
        {"Max", "1499",},
    };
    /** A set of values for user's presets to choose from */
    public static final String[][] COUNT_LIMIT_PAIRS = {
        {"Handful (800)", "800",},
        {"Very few (2000)", "2000",},
        {"Few  (6000)", "6000",},
        {"Not many (18000)", "18000",},
        {"Some (72000)", "72000",},
        {"Default (100000)", "100000",},
        {"More (210000)", "210000",},
        {"A Lot (400000)", "400000",},
        {"A Whole Lot (1000000)", "1000000",},
        {"Too Much (max)", "1999000",},
    };
    private static final String[][] LIMIT_PAIRS = {
        {"Minimum", "7",},
        {"Super low", "12",},
        {"Very low", "16",},
        {"Low", "24"},
        {"Default", "32"},
        {"Medium", "50", },
        {"Kinda High", "75",},
        {"High", "100"},
        {"Very High", "220",},
        {"Super High", "400",},
        {"Ultra High", "700",},
        {"Maximum", "1499"},
    };
    /** The preset Limit values to offer the user */
    public static int[] LIMIT_VALUES = new int[LIMIT_PAIRS.length];
    /** The names of preset Limit values to offer the user */
    public static String[] LIMIT_NAMES = new String[LIMIT_PAIRS.length];
    static {
        // Splits the name/value table into parallel arrays, so LIMIT_NAMES[i] always labels
        // LIMIT_VALUES[i].
        for (int i = 0; i < LIMIT_PAIRS.length; i++) {
            LIMIT_NAMES[i] = LIMIT_PAIRS[i][0];
            LIMIT_VALUES[i] = Integer.parseInt(LIMIT_PAIRS[i][1]);
        }
    }
    static final String[] MODE_NAMES = {"Points", "Set"};
    /** The initial bounds for when opening a Julia Explorer. */
    public static final Rectangle2D.Double JULIA_START_BOUNDS = new Rectangle2D.Double(-2, -1.5, 4.0, 3.0);

    /**
        Shorthand constructor: only the name, seed values and mode are given;
        the default bounds and limits are used.
       */
    public JuliaPreset(String n, double sx, double sy, short m) {
        // A sum limit of 32, a count limit of 100000 and a limit of 360, each kept as given.
        this(n, sx, sy, null, 32, 100000, 360, m);
    }
    /**
        Full-on real constructor.
        Zero limits select defaults; negative limits select an entry
        from the corresponding preset table by index.
       */
    public JuliaPreset(String n, double _sx, double _sy, Rectangle2D.Double bounds, int sumlim, int countlim, int lim, short m) {
        super(n);
        mode = m;
        // A null bounds argument falls back to JULIA_START_BOUNDS, which spans -2..2 by -1.5..1.5.
        if (bounds == null) bounds = JULIA_START_BOUNDS;
        // A zero sum limit becomes 16 here, before the sign test below, so zero never reaches the
        // table lookup.
        if (sumlim == 0) {
            sumlim = 16;
        }
        if (countlim == 0) {
            countlim = 100000;
        }
        // A zero limit leaves the field at its initial 32.
        if (lim == 0) {
            lim = limit;
        } else if (lim > 0) {
            limit = lim;
        } else {
            // A negative limit is a negated table index clamped to the last entry; for example -3
            // selects "Low" (24) and -50 selects "Maximum" (1499).
            int limIndex = -lim;
            if (limIndex >= LIMIT_VALUES.length) {
                limIndex = LIMIT_VALUES.length - 1;
            }
            limit = LIMIT_VALUES[limIndex];
        }
        if (sumlim > 0) {
            sumLimit = sumlim;
        } else {
            // The same negated-index rule applies here: -2 selects "Handful (5)", and anything
            // past the end selects 1499.
            int limIndex = -sumlim;
            if (limIndex >= SUM_LIMIT_PAIRS.length) {
                limIndex = SUM_LIMIT_PAIRS.length - 1;
            }
            sumLimit = Integer.parseInt(SUM_LIMIT_PAIRS[limIndex][1]);
        }
        if (countlim > 0) {
            countLimit = countlim;
        } else {
            // For example -5 selects 100000, and any index past the end selects 1999000.
            int limIndex = -countlim;
            if (limIndex >= COUNT_LIMIT_PAIRS.length) {
                limIndex = COUNT_LIMIT_PAIRS.length - 1;
            }
            countLimit = Integer.parseInt(COUNT_LIMIT_PAIRS[limIndex][1]);
        }
        sx = _sx;
        sy = _sy;
        vx = bounds.x;
        vy = bounds.y;
        vw = bounds.width;
        vh = bounds.height;
        // Built-in Julia presets carry no palette.
        palette = null;
    }
    
    /**
        Create an instance of an explorer frame based on this JuliaPreset.
        This method will always return an instance of a JuliaExplorerFrame.
       */
    public Frame createExplorerInstance() {
        return new JuliaExplorerFrame(this);
    }
    
    /** Retrieve a descriptive value.
        @return the string <code>MandelPreset <name>[<value>]</code>.
       */
    public String toString() {
        // The text says "MandelPreset" and shows the view bounds but not the seed.
        return "MandelPreset " + name + "[" + vx+","+vy+ ", " + vw+"x"+vh+"]";
    }
    
    /**
        Get the preset's maximum tally limit.
        @return The sum limit associated with the preset,
            or the default limit if no sum limit was given
       */
    public int getSumLimit() { return sumLimit; }
    /**
        Get the preset's count limit.
        @return The limit associated with the preset, or the
            default limit if no limit was given.
        */
    public int getCountLimit() { return countLimit; }
    /**
        Get the preset's computation limit.
        @return The limit associated with the preset, or the
            default limit if no limit was given.
       */
    public int getLimit() { return limit; }
    /**
        Get the preset's mapping mode.
        @return The mode associated with the preset.
       */
    public int getMode() { return mode; }
    
    /**
        Get the preset's seed value.
        @return The seed value associated with the preset.
       */
    public Point2D.Double getSeed() { return new Point2D.Double(sx, sy); }
    
    /**
        Get the preset's value.
        @return The value associated with the preset. Each call constructs a
            new object of type Rectangle2D.
       */
    public Rectangle2D.Double getValue() { return new Rectangle2D.Double(vx, vy, vw, vh); }
    
    static private Object[] presetsArray = null;
    
    /**
        Construct, and/or return the cached array of valid presets.
        This method builds a default set, then reads more presets
        from resource jpresets.dat, which can be generated raw by
        using the main method of this class on a set of files.
        @see main
       */
    public static Object[] getDefaultPresetsList() {
        // The list is built on the first call and then shared; callers all receive the same array.
        if (presetsArray == null) {
            presetsArray = buildPresetsList();
        }
        return presetsArray;
    }
    private static Object[] buildPresetsList() {
        Vector pv = new Vector();
        // The two built-in presets are always present and come first, even when the resource
        // cannot be read.
        pv.addElement(new JuliaPreset("Basic Julia", -0.8, -0.17, null, 0, 0, 0, (short)1));
        pv.addElement(new JuliaPreset("Sparse Julia", -0.77, -1.07, null, 0, 0, 0, (short)0));
        ObjectInputStream ois = null;
        try {
            // The resource is looked up relative to the JuliaPreset class.
            InputStream is = pv.elementAt(0).getClass().getResourceAsStream("jpresets.dat");
            ois = new ObjectInputStream(is);
            Vector pv2 = (Vector)ois.readObject();
            // Whatever the resource's vector holds is appended without a type check.
            pv.addAll(pv2);
        } catch (Exception ie) {
            // missing or unreadable resource: keep only the built-in presets
        } finally {
            if (ois != null) {
                try { ois.close(); } catch (Exception ig) {}
            }
        }
        return pv.toArray();
    }
    
    /* Main "command-line tool" to read several
        disk files of presets and add the JuliaPresets
        contained therein to a new list, which is
        then serialized into jpresets.dat, written
        to the current working directory.
       */
    public static void main(String args[]) {
        try {
            Vector pv2 = new Vector();
            // Without any input files the tool exits without writing jpresets.dat.
            if (args.length < 1) {
                System.err.println("Usage: java JuliaPreset f1.jmxd ...");
                System.exit(0);
            }
            for (int i = 0; i < args.length; i++) {
                FileInputStream fis = new FileInputStream(args[i]);
                ObjectInputStream ois = new ObjectInputStream(fis);
                ois.setObjectInputFilter(JuliaExplorerFrame.DATA_FILTER);
                Object inobj = ois.readObject();
                System.out.println("File " + args[i] + " class " + inobj.getClass());
                // A file may hold either a collection or a single preset; entries of any other
                // type are silently skipped.
                if (inobj instanceof Collection) {
                    Iterator it = ((Collection)inobj).iterator();
                    while (it.hasNext()) {
                        Object obj = it.next();
                        if (obj instanceof JuliaPreset) {
                            pv2.add(obj);
                        }
                    }
                } else if (inobj instanceof JuliaPreset) {
                    pv2.add(inobj);
                }
                ois.close();
            }
            // An exception in any input file stops the tool before this point, so no output file
            // is written.
            FileOutputStream fos = new FileOutputStream("jpresets.dat");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(pv2);
            oos.close();
            
            System.err.println("Wrote " + pv2.size() + "-item vector to " + "jpresets.dat");
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            e.printStackTrace();
        }
    }
    
}
