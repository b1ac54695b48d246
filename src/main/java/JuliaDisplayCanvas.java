import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Random;

/** The Julia set display canvas. It computes in a separate thread,
    as MandelDisplayCanvas does, in one of two modes (JuliaPreset.MODE_NAMES):
    <ul> <li> 0 "Points": inverse iteration, counting how often each pixel is hit
     <li> 1 "Set": escape time, z starting at the pixel's point and c the seed
    </ul>
   */
public class JuliaDisplayCanvas extends MandelDisplayCanvas {
    /** The minimum Set mode limit */
    public static final int JULIA_LIMIT_MIN = 7;
    /** The maximum Set mode limit */
    public static final int JULIA_LIMIT_MAX = 1499;
    /** The default Set mode limit */
    public static final int JULIA_LIMIT_DEFAULT = 32;
    /** Points mode skips this many points while they settle onto the set */
    public static final int SETTLE_POINTS = 50;

    /** The constant c of z -> z*z + c */
    protected Point2D.Double seed;
    /** The Julia mode, an index into JuliaPreset.MODE_NAMES */
    protected int juliaMode;
    /** Points computed in Points mode */
    protected int countLimit = 100000;
    /** Most hits counted for one pixel in Points mode */
    protected int sumLimit = 16;
    /** The seed, mode, count and sum used for the currently displayed image */
    protected Point2D.Double computeSeed;
    /**
     * Snapshot taken when a computation starts. resized compares it with the current settings to
     * decide whether the shown image still fits them.
     */
    protected int computeMode, computeCount, computeSum;

    /**
        Constructs a JuliaDisplayCanvas of <code>(wid x hgt)</code> showing
        JuliaPreset.JULIA_START_BOUNDS.
       */
    public JuliaDisplayCanvas(int wid, int hgt, double seedReal, double seedImag, short mode) {
        // The super constructor runs first, so the start bounds below overwrite whatever origin
        // and extent it set.
        super(wid, hgt);
        Rectangle2D.Double r = JuliaPreset.JULIA_START_BOUNDS;
        origin.x = r.x;
        origin.y = r.y;
        extent.x = r.width;
        extent.y = r.height;
        limit = JULIA_LIMIT_DEFAULT;
        seed = new Point2D.Double(seedReal, seedImag);
        juliaMode = mode;
        // Runs after juliaMode is set, because the range depends on the mode.
        mapRange();
    }

    /** The mapping range is the sum limit in Points mode, the limit in Set mode. */
    private void mapRange() {
        // Points mode shows hit counts up to sumLimit and Set mode shows escape counts up to
        // limit, so the colour range follows the mode.
        setMappingRange(1.0 * (juliaMode == 0 ? sumLimit : limit));
    }

    /** A new computation is needed also when the seed, mode, count or sum limit changed. */
    protected void resized() {
        // computeSeed stays null until the first computation, which forces a fresh one.
        if (computeSeed == null || !computeSeed.equals(seed) || computeMode != juliaMode ||
            computeCount != countLimit || computeSum != sumLimit) {
            computeRect = null;
        }
        super.resized();
    }

    protected Thread newComputeThread(Rectangle2D.Double r) {
        // getSeed returns a copy, so the snapshot keeps the values of this run.
        computeSeed = getSeed();
        computeMode = juliaMode;
        computeCount = countLimit;
        computeSum = sumLimit;
        return new JuliaComputeThread(this, r);
    }

    public Point2D.Double getSeed() { return new Point2D.Double(seed.x, seed.y); }

    public void setSeed(Point2D.Double p) {
        seed = new Point2D.Double(p.x, p.y);
        resized();
    }

    public int getComputeMode() { return juliaMode; }

    public void setJuliaMode(int mode) {
        juliaMode = mode;
        mapRange();
        resized();
    }

    /**
        Changes the Set mode limit, if it lies within 7 to 1499.
        @return The limit now in use.
       */
    public int setLimit(int newlimit) {
        // A value out of range keeps the old limit; for example, 5 or 1500 leaves it unchanged.
        if (newlimit < JULIA_LIMIT_MIN || newlimit > JULIA_LIMIT_MAX) newlimit = limit;
        limit = newlimit;
        mapRange();
        resized();
        return limit;
    }

    public int getCountLimit() { return countLimit; }

    public void setCountLimit(int c) {
        countLimit = c;
        resized();
    }

    public int getSumLimit() { return sumLimit; }

    public void setSumLimit(int s) {
        sumLimit = s;
        mapRange();
        resized();
    }

    /** Maps the whole hit count buffer into the image again. */
    synchronized void showPoints() {
        producer.clear();
        remapData(0, height);
    }

    /** Computes a Julia image in either mode. */
    protected static class JuliaComputeThread extends MandelComputeThread {
        private final JuliaDisplayCanvas jc;
        double cre, cim;
        int lim, count, sum;
        boolean points;

        public JuliaComputeThread(JuliaDisplayCanvas jc, Rectangle2D.Double comp) {
            super(jc, comp);
            this.jc = jc;
            cre = jc.seed.x;
            cim = jc.seed.y;
            lim = jc.limit;
            count = jc.countLimit;
            sum = jc.sumLimit;
            points = jc.juliaMode == 0;
        }

        /** Set mode: escape counts, or -1 for points that never escape. */
        protected void computeRow(short[] row, double im) {
            // Escape radius is 2 + |c|. It is squared so that each step compares |z|^2 without a
            // square root. For example, c = 0.6+0.8i gives |c| = 1 and esc = 9.
            double esc = 2 + Math.sqrt(cre*cre + cim*cim);
            esc *= esc;
            for (int i = 0; i < wid; i++) {
                double zre = initx + (rangex*i)/wid;
                double zim = im;
                short cnt;
                for (cnt = 0; cnt < lim; cnt++) {
                    double nzre = zre*zre - zim*zim + cre;
                    zim = zre*zim*2.0 + cim;
                    zre = nzre;
                    if (zre*zre + zim*zim > esc) break;
                }
                // lim is at most 1499, so every count fits in a short. -1 marks points still
                // bounded after lim steps.
                row[i] = (cnt >= lim) ? ((short)-1) : cnt;
            }
        }

        /** Points mode: z -> +-sqrt(z - c), counting the hits of each pixel up to the sum limit. */
        public void run() {
            if (!points) {
                super.run();
                return;
            }
            // -1 marks a pixel that has never been hit.
            for (int i = 0; i < db.length; i++) db[i] = -1;
            double[] c = Complex.complex(cre, cim);
            // z starts at 1 + c, so the first step's subtraction gives 1 and its root is 1 or -1.
            double[] z = Complex.complex(1.0, 0.0);
            Complex.plus(z, c, z);
            Random rnd = new Random();
            int pctdone = 0;
            int n;
            for (n = 0; n < count && !isInterrupted(); n++) {
                Complex.minus(z, c, z);
                z = Complex.complexSqrt(z[0], z[1]);
                // A random choice between the two roots spreads the points over the whole set.
                if (rnd.nextBoolean()) Complex.minus(z);
                double fx = (z[0] - initx)*wid/rangex;
                double fy = (z[1] - inity)*hgt/rangey;
                // The first SETTLE_POINTS points are skipped. The bounds check keeps points off
                // screen out of the buffer, and fx, fy >= 0 makes the int casts act as floors.
                if (n >= SETTLE_POINTS && fx >= 0 && fx < wid && fy >= 0 && fy < hgt) {
                    int ix = ((int)fy)*wid + (int)fx;
                    if (db[ix] < 0) db[ix] = 1;
                    else if (db[ix] < sum) db[ix]++;
                }
                // 100L avoids overflow: 100*n in int would overflow once n passes about 21
                // million.
                int pd = (int)((100L*n)/count);
                if (pd > pctdone) {
                    pctdone = pd;
                    jc.setStatus("In progress, " + pd + "%", pd, false);
                    // Redraws the buffer only every 5%, to limit the cost of remapping.
                    if (pd % 5 == 0) jc.showPoints();
                }
            }
            if (n < count) jc.remapData(-1, -1); // cancel computing in image thread
            else jc.showPoints();
            synchronized(jc) {
                // The buffer counts as valid only if every point was computed. notify wakes a
                // thread waiting on the canvas.
                jc.bufValid = n >= count;
                jc.notify();
            }
            jc.update(null, this);
        }
    }
}
