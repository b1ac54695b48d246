/*
 * Holds a named Mandelbrot view as a rectangle in the complex plane plus an iteration limit, and
 * opens an explorer frame for it. The default preset list is built once: thirteen presets written
 * in code, then any presets read from the serialized resource "mpresets.dat", and the same array
 * is handed out afterwards. The main method makes that resource by merging MandelPreset objects
 * from serialized files into a vector written to "mpresets.dat" in the working directory. Limits
 * may be given directly or as a negated index into the limit table.
 */
import java.awt.Frame;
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

public class MandelPreset extends Preset implements Serializable {
  /**
   * Must stay fixed so that presets already serialized in "mpresets.dat" or saved files still
   * deserialize.
   */
  static final long serialVersionUID = -7339077307248648228L;
  
  /**
   * Corner x,y then width and height, handed to Rectangle2D.Double as is; e.g. the "Mandelbrot
   * Set" preset (-2.5,-1.35,3.6,2.7) spans real -2.5 to 1.1 and imaginary -1.35 to 1.35.
   */
  private double vx, vy, vw, vh;
  private int limit = 360;
  
  /**
   * Each row is a label followed by width and height as decimal strings.
   */
  public static final String[][] SIZE_PAIRS = {
    { "Tiny", "400", "400" },
    {  "VGA", "640", "480" },
    {"Small", "640", "640" },
    { "SVGA", "800", "600" },
    {  "XGA", "1024", "768" },
    {"XGA2", "1152", "864" },
    {  "Sun", "1152", "900" },
    { "Huge", "1280", "1024" },
    { "Insane", "1600", "1200" }
  };
  
  /**
   * Row order matters: constructors take a negated row index, so index 5 is "Default" (360) and
   * index 14 is "Maximum" (24000).
   */
  private static final String LIMIT_PAIRS[][] = {
    {  "Minimum", "32" },
    {  "Ultra Low", "70" },
    {  "Super low", "100" },
    {  "Very low", "160" },
    {  "Low", "250" },
    {  "Default", "360" },
    {  "Medium", "500" },
    {  "Kinda High", "800" },
    {  "Somewhat High", "1200" },
    {  "High", "2000" },
    {  "Very High", "3600" },
    {  "Super High", "6000" },
    {  "Ultra High", "9999" },
    {  "Way Too High", "14000" },
    {  "Maximum", "24000" }
  };
  
  /**
   * These must be declared after LIMIT_PAIRS, because static initializers run in text order and
   * LIMIT_PAIRS.length would otherwise be read from a null array.
   */
  public static int[] LIMIT_VALUES = new int[LIMIT_PAIRS.length];
  public static String[] LIMIT_NAMES = new String[LIMIT_PAIRS.length];
  static {
    for (int i = 0; i < LIMIT_PAIRS.length; i++) {
      LIMIT_NAMES[i] = LIMIT_PAIRS[i][0];
      // A label that did not parse as an integer would throw here and fail class initialization.
      LIMIT_VALUES[i] = Integer.parseInt(LIMIT_PAIRS[i][1]);
    }
  }
  
  public MandelPreset(String n, double x, double y, double w, double h) {
    // The default limit, the "Default" entry of LIMIT_PAIRS.
    this(n, x, y, w, h, MandelDisplayCanvas.LIMIT_DEFAULT);
  }
  
  // a non-positive lim is taken as a negated index into LIMIT_VALUES
  public MandelPreset(String n, double x, double y, double w, double h, int lim) {
    super(n);
    // Zero is not a direct limit: it falls to the else branch as index 0, giving 32.
    if (lim > 0) {
      limit = lim;
    } else {
      int limIndex = -lim;
      // Indices past the end are clamped, so -99 gives index 14 and a limit of 24000; -8 gives
      // index 8, a limit of 1200.
      if (limIndex >= LIMIT_VALUES.length) {
        limIndex = LIMIT_VALUES.length - 1;
      }
      limit = LIMIT_VALUES[limIndex];
    }
    vx = x; vy = y; vw = w; vh = h;
    // Null means no gradient is attached until setGradient is called.
    palette = null;
  }

  /**
   * Each call builds a new frame.
   */
  public Frame createExplorerInstance() {
    return new MandelExplorerFrame(this);
  }
  
  public String toString() {
    return "MandelPreset " + name + "[" + vx + "," + vy + ", " + vw + "x" + vh + "]";
  }
  
  public int getLimit() {
    return limit;
  }
  
  /**
   * A new rectangle each call, so callers cannot change the preset through it; setValue is the way
   * to update it.
   */
  public Rectangle2D.Double getValue() {
    return new Rectangle2D.Double(vx, vy, vw, vh);
  }
  
  void setValue(Rectangle2D.Double r) {
    vx = r.getX(); vy = r.getY(); vw = r.getWidth(); vh = r.getHeight();
  }
  
  private static Object[] presetsArray = null;
  
  /**
   * Callers share the returned array, so changing its elements changes what every later call sees.
   */
  public static Object[] getDefaultPresetsList() {
    if (presetsArray == null) { presetsArray = buildPresetsList(); }
    return presetsArray;
  }
  
  private static Object[] buildPresetsList() {
    Vector pv = new Vector();
        
    pv.addElement(new MandelPreset("Mandelbrot Set", -2.5,-1.35,3.6,2.7, -5));
    pv.addElement(new MandelPreset("Scientific American", -0.58,-1.24,0.9,0.66, -5));
    pv.addElement(new MandelPreset("Bumps 1", -1.41,-0.145,0.19,0.12, -6));
    pv.addElement(new MandelPreset("Lightning 3",
                               -0.023130818687499735,-0.9989908810312501,
                               9.26420625e-05,6.057365625e-05, -7));
    pv.addElement(new MandelPreset("Robin's Favorite",
                               -0.0384201659259259,-0.9855683412962964,
                               5.691851851851853e-05,4.62462962962963e-05, -7));
    pv.addElement(new MandelPreset("Filaments Right Zoomed",
                               -0.0383988926296296,-0.9855387436666668,
                               4.855861111111112e-06,3.5455493827160494e-06, -8));
    pv.addElement(new MandelPreset("Classic Whorl 1",
                               -0.22434423124559996,-0.6612661830521369,
                               0.014845101125826116,0.016150164961063578, -7));
    pv.addElement(new MandelPreset("Spray of Fire 2",
                               0.324504595288086,0.04855097249140625,
                               5.297684765625e-06,3.9732635742187504e-06, -8));
    pv.addElement(new MandelPreset("Little Spiral",
                               -1.770321909970144,-0.005663795038748213,
                               2.4691022317261634e-06, 1.5662726068290622e-06, -8));
    pv.addElement(new MandelPreset("Far South Mini-Set",
                               -0.2224083985133019, -1.1166833865805927,
                               7.411385607063171e-07, 5.009e-07, -7));
    pv.addElement(new MandelPreset("Pinwheel 4",
                               0.27525331649616824, -0.610073738723913,
                               0.008454899010592636, 0.008548842332932556, -5));
    pv.addElement(new MandelPreset("Nice Triple Spiral",
                               -0.18496982997489644, -0.6651260468145734,
                               0.00668743279734039, 0.004774031345410137, -6));
    pv.addElement(new MandelPreset("Raygun - zoomed",
                               -1.4184887909737953, 0.005813203464955226,
                               5.540576781488147e-07, 4.167191025805177e-07, -8));
   
    // append any extra presets bundled as a serialized resource
    ObjectInputStream ois = null;
    try {
      // The name resolves relative to the class's package; if the resource is missing the stream
      // is null, the ObjectInputStream constructor throws, and only the built-in presets are
      // returned.
      InputStream is = pv.elementAt(0).getClass().getResourceAsStream("mpresets.dat");
      ois = new ObjectInputStream(is);
      Vector pv2 = (Vector)ois.readObject();
      // Elements are appended after the built-ins only once the whole vector is read, so a failed
      // read adds nothing.
      pv.addAll(pv2);
    }
    catch (Exception ie) {}
    finally {
      if (ois != null) {
        try { ois.close(); } catch (Exception ig) {}
      }
    }
    
    return pv.toArray();
  }
  
  public static void main(String args[]) {
    try {
      Vector pv2 = new Vector();
      if (args.length < 1) {
        System.err.println("Usage: java " +
          MandelPreset.class.getName() + " f1.jmxd ...");
        // Exits with status 0 when no files are given.
        System.exit(0);
      }
      for (int i = 0; i < args.length; i++) {
        FileInputStream fis = new FileInputStream(args[i]);
        ObjectInputStream ois = new ObjectInputStream(fis);
        // The filter has to be set before readObject to apply to this stream.
        ois.setObjectInputFilter(JuliaExplorerFrame.DATA_FILTER);
        Object inobj = ois.readObject();
        // A file may hold a collection, from which only MandelPreset elements are kept, or a
        // single MandelPreset; anything else is skipped.
        if (inobj instanceof Collection) {
          Iterator it = ((Collection)inobj).iterator();
          while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof MandelPreset) {
              pv2.add(obj);
            }
          }
        } else if (inobj instanceof MandelPreset) {
          pv2.add(inobj);
        }
        ois.close();
      }
      // Overwrites any existing file; the output is a Vector, matching the cast in
      // buildPresetsList.
      FileOutputStream fos = new FileOutputStream("mpresets.dat");
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(pv2);
      oos.close();
      System.err.println("Wrote " + pv2.size() + "-item vector to " +
                         "mpresets.dat");
    } catch (Exception e) {
      // Any failure stops the run; if it happens before the output is opened, no file is written.
      System.err.println("Exception: " + e);
      e.printStackTrace();
    }
  }
}
