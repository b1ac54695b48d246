/**
    An object which computes lines of Mandelbrot "yes/no/count" data,
    optionally aided by native code.
    This class will attempt to call out to a native library to compute
    rows. If it can't load the native library, however, it falls back
    to the ordinary Java implementation.
    <p> Construction requires the starting real value and the real range,
    since these are set "once and for all" in the interests
    of computational speed; the native code can then do a lot of
    computing from only a few calls.
    <p> All arguments and computation use 64-bit double precision.
   */
public class MandelComputer {
    private double re0, rerange; // shadow values for 'ease of use'
    private int limit; // shadowed.
    
    /**
     * Loading is attempted only once per class, from the first constructor call.
     */
    static boolean initYet = false; // 'false' => hasn't loaded native library. (Class attempts only once)
    static boolean useNative = false; // ... 'true' => the call to loadLibrary succeeded.
    static boolean forceSoft = false; // 'true' turns native use off (or prevents it)
    /** The expected name of the native code library. */
    public static final String LIBRARY_NAME = "jmanexNative";
    // ** ** ** ** ** ** **
    /**
        Attempts to load the native library. If it can't load the native
        library, it sets a flag which effectively <q>disables</q> the
        native access.
       */
    private static final void loadNativeLibrary() {
        initYet = true;
        // If forceSoft is set before the first construction, the library is never loaded at all.
        if (forceSoft) {
            useNative = false;
            return;
        }
        try {
            System.loadLibrary(LIBRARY_NAME);
            useNative = true;
        } catch (Throwable e) {
            System.err.println("Unable to load native library " + LIBRARY_NAME);
            System.err.println("Using Java computation instead of native.");
            useNative = false;
        }
    }
    // ** ** ** ** ** ** **
    /** Creates a new MandelComputer with a predefined real range */
    public MandelComputer(double startreal, double realrange, int lim) {
        if (!initYet) loadNativeLibrary();
        re0 = startreal;
        rerange = realrange;
        // Out-of-range limits are clamped to 32..24000, which keeps iteration counts within a
        // short.
        if (lim < 32) lim = 32;
        if (lim > 24000) lim = 24000;
        limit = lim;
    }
    /**
        Choose whether to use native code.
        Passing <tt>true</tt> makes this MandelComputer use the
        pure Java floating-point implementation for all computations.
        Passing <tt>false</tt> allows the native code to be used if it
        was loaded.
       */
    public static void forceSoft(boolean force) { forceSoft = force; }
    
    /** Compute a line's values, using the currently-configured limit value. */
    public final void computeRow(short[] row, int wid, double imvalue) {
        // forceSoft is checked on every row, so switching it affects rows computed after the
        // switch.
        if (useNative && !forceSoft) {
            computeRowNative(row, wid, re0, rerange, imvalue, limit);
        } else {
            double cim = imvalue; // imaginary coordinate for the row
            for (int i = 0; i < wid; i++) {
                // Point i of wid sits at re0 + rerange*i/wid, so the last point stays below
                // re0+rerange; for re0=-2, rerange=3, wid=4 the points are -2, -1.25, -0.5 and
                // 0.25.
                double cre = re0 + (rerange*i)/wid; // real coordinate for the point
                double zre = 0.0;
                double zim = 0.0;
                // escape radius squared
                double lim = 2 + Math.sqrt(cre*cre+cim*cim);
                lim *= lim;
                short cnt;
                for (cnt = 0; cnt < limit; cnt++) {
                    double z2re = zre*zre - zim*zim;
                    // y = 2z1.r * z1.i
                    double z2im = zre*zim*2.0;
                    double nzre = z2re+cre;
                    double nzim = z2im+cim;
                    double m2 = nzre*nzre + nzim*nzim;
                    if (m2 > lim) break;
                    zre = nzre;
                    zim = nzim;
                }
                // Points that never escaped are stored as -1; all others store their escape count
                // 0..limit-1.
                row[i] = (cnt >= limit) ? ((short)-1) : cnt;
            }
        }
    }
    protected static native void computeRowNative(short[] row, int wid, double startReal, double realRange, double imValue, int limit);
    // ** ** ** ** ** ** ** ** ** //
    public static void main(String args[]) {
        // With range 3 and 1200 points, consecutive points are 0.0025 apart along the real axis.
        MandelComputer mc = new MandelComputer(-2.30, 3.0, 225);
        if (args.length > 0) {
            System.out.println("Forcing use of soft computation");
            forceSoft(true);
        } else {
            System.out.println("Value of useNative is " + useNative);
        }
        short[] row = new short[1200];
        long starttime = System.currentTimeMillis();
        for (int xi = 0; xi < 800; xi++) {
            double im = -1.0 + (2.0*xi)/800.0;
            mc.computeRow(row, row.length, im);
        }
        long endtime = System.currentTimeMillis();
        System.out.println("Compute time: " + (endtime-starttime) + "ms");
    }
}
