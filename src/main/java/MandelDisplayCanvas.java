import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Observable;

/** This Mandelbrot display canvas represents the 'basic' canvas type.
    This extension of CompDisplayCanvas adds computation in a separate
    thread, feeding the computed rows down to the visual display.
   */
public class MandelDisplayCanvas extends CompDisplayCanvas {
    /** The minimum limit */
    public static final int LIMIT_MIN = 32;
    /** The maximum limit */
    public static final int LIMIT_MAX = 24000;
    /** The default limit */
    public static final int LIMIT_DEFAULT = 360;
    
    /** The reference to the Computation Thread currently running.
        This will be <tt>null</tt> if no computation is taking place.
           */
    protected Thread computeThread;
    /** The 'mode' used for producing the currently displayed image */
    protected int currentMode = 0;
    /** The 'computeRect' used for producing the currently-displayed image */
    protected Rectangle2D.Double computeRect;
    /** The 'computeLimit' used for producing the currently-displayed image */
    protected int computeLimit;
    /** The display limit */
    protected int limit;

    /**
        Constructs a MandelDisplayCanvas with an initial size of <code>
        (wid x hgt)</code>.
       */
    public MandelDisplayCanvas(int wid, int hgt) {
        super(wid, hgt);
        origin.x = -2.0;
        origin.y = -1.0;
        extent.x = 3.0;
        // Keeps the aspect ratio of the pixels; for 640x480 the imaginary extent is 2.25.
        extent.y = extent.x * hgt / wid;
        limit = LIMIT_DEFAULT;
        // The mapping range follows the limit so that every count up to the limit has a colour.
        setMappingRange(1.0 * limit);
        
        computeThread = null;
        computeRect = null;
        computeLimit = 0;
        currentMode = 0;
    }
    
    NumberFormat fmtr = new DecimalFormat("0.000E00");
    
    /**
        Remaps the data when the pixel mapper changes, and finishes up
        (status, rubber band) when the current compute thread reports completion.
       */
    public void update(Observable o, Object arg) {
        if (o != null && (o instanceof PixelMapper) && (o == mapper)) {
            if (enabled) {
                remapAllData();
            }
        } else if (arg instanceof Thread && arg == computeThread) {
            synchronized(this) {
                computeThread = null;
                rbEnabled(true);
            }
            // The zoom is measured against a reference real width of 4.
            double zoomfactor = 4.0 / extent.x;
            setStatus("Complete (Zoom: " + fmtr.format(zoomfactor) + ")");
            setStatus(StatusCode.NOT_RUNNING);
        }
    }
    
    /**
        Aborts an ongoing computation by repeatedly interrupting
        the computation thread until it is no longer alive.
       */
    public void abortComputation() {
        Thread t = computeThread;
        if (t != null && t.isAlive()) {
            synchronized (this) {
                // The wait releases the monitor so the compute thread can enter its synchronized
                // block and call notify to wake this loop.
                while (t.isAlive()) {
                    t.interrupt();
                    try { wait(500L); } catch (InterruptedException ie) {}
                }
            }
            setStatus("Aborted computation.", true);
            rbEnabled(true);
            repaint();
        }
    }
    
    /**
        Aborts any existing computation, installs a
        preset <code>buf</code>, and calls <code>resized</code>
        in order to re-setup some associated data structures.
        @return <tt>true</tt> if the buffer was successfully set.
            Indicated by the length matching width*height
       */
    public boolean forceBuffer(short[] b, int lim, Rectangle2D.Double r) {
        System.out.println("In forceBuffer, b=" + b);
        // A buffer of the wrong size is refused before the computation or computeRect is touched.
        if (width*height != b.length) return false;
        abortComputation();
        computeRect = r;
        buf = b;
        bufValid = true;
        origin.x = r.x;
        origin.y = r.y;
        extent.x = r.width;
        extent.y = r.height;
        computeLimit = lim;
        limit = lim;
        setMappingRange(1.0 * limit);
        // Because computeRect and computeLimit now match the view, resized does not recompute
        // unless the image size changed; the installed data is then mapped here.
        resized();
        if (enabled && computeThread == null) remapAllData();
        return true;
    }
    
    /**
        Called whenever the canvas is resized, or other fundamentals change.
        For instance, setLimit can invoke this method. This method
        (re)allocates any misized objects and starts a new computation
        only when the configuration requires it.
       */
    protected void resized() {
        boolean needRecompute = false;
        boolean needPaint = false;
        abortComputation();
        if (producer == null || image == null ||
            width != image.getWidth(this) || height != image.getHeight(this)) {
            reallocImage();
            needRecompute = true;
        }
        // re-create the data buffer when its size no longer matches
        int bl = width*height;
        // New buffer cells are filled with -2, a value distinct from any computed result.
        if (buf == null || bl != ((short[])buf).length) {
            synchronized (this) {
                bufValid = false;
                short[] sbuf = new short[bl];
                for (int i = 0; i < bl; i++) sbuf[i] = (short)(-2);
                buf = sbuf;
                needRecompute = true;
            }
        }
        // Any change of view since the last computation forces a recompute.
        if (computeRect == null || origin.x != computeRect.x || origin.y != computeRect.y ||
            extent.x != computeRect.width || extent.y != computeRect.height) {
            computeRect = null;
            needRecompute = true;
        }
        // An image whose computation was aborted is computed again.
        if (computeLimit != limit || !bufValid) needRecompute = true;
        if (needRecompute && enabled) {
            // wipe image quickly & draw it
            producer.clear(BLACK_PIXEL);
            initiateComputation();
        }
    }
    /** Rewrites the image using a different mapping mode (without recomputing!).
        If the new mode is the same as the current mode, nothing is done.
        @param mode The new mode to use. This mode's interpretation
            is defined by the current mapper.
       */
    public void setMappingMode(int mode) {
        if (mode != currentMode && mapper != null) {
            currentMode = mode;
            if (enabled) {
                remapAllData();
            }
        }
    }
    
    /** Generates sequence numbers for compute thread names.
        Uses an internal static class counter.
       */
    private static int count = 0;
    private static synchronized int nextCount() { return ++count; }
    /** The class which actually computes mandelbrot data in a separate thread. */
    protected static class MandelComputeThread extends Thread {
        /** Real computation range is origin to origin+range */
        double initx, inity, rangex, rangey;
        int wid, hgt;
        short[] datarow; // data from a single row
        short[] db; // data from the "full" buffer (stored in the canvas)
        
        MandelComputer mc;
        private final MandelDisplayCanvas canvas;
        
        /** Create thread to compute values of the lower-left and specified range */
        public MandelComputeThread(MandelDisplayCanvas canvas, Rectangle2D.Double comp) {
            // Numbered names keep successive compute threads distinguishable.
            super("Mandel_" + nextCount());
            this.canvas = canvas;
            initx = comp.x;
            inity = comp.y;
            rangex = comp.width;
            rangey = comp.height;
            wid = canvas.width;
            hgt = canvas.height;
            // Holds the buffer array current at start, so a later reallocation does not receive
            // stale rows.
            db = (short[])canvas.buf;
            datarow = new short[wid];
            for (int i = 0; i < wid; i++) datarow[i] = -2;
            mc = new MandelComputer(initx, rangex, canvas.limit);
            canvas.computeLimit = canvas.limit;
        }
        
        /** The thread code that does the actual computation */
        public void run() {
            int pctdone = 0;
            int pctpoke = 0;
            double initim = inity;
            int row;
            for (row = 0; row < hgt; row++) {
                double im = initim + (row*rangey)/hgt;
                computeRow(datarow, im);
                // Interruption is tested before and after copying, so a cancelled row is never
                // mapped.
                if (isInterrupted()) {
                    canvas.remapData(-1, -1); // cancel computing in image thread
                    break;
                }
                int pd = 100*row/hgt;
                if (pd > pctdone) {
                    pctdone = pd;
                    canvas.setStatus("In progress, " + pd + "%", pd, false);
                }
                // Redraws the partial image only about every five percent, limiting repaint
                // traffic.
                if (pd > pctpoke + 4) {
                    pctpoke = pd;
                    canvas.producer.pokeImage();
                }
                // copy the computed row into the canvas buffer
                int dx = 0;
                int cx = (row*wid);
                while (dx < wid) {
                    db[cx++] = datarow[dx++];
                }
                if (isInterrupted()) {
                    canvas.remapData(-1, -1); // cancel computing in image thread
                    break;
                }
                canvas.remapData(row, 1);
            }
            synchronized(canvas) {
                // The buffer is marked valid only when every row finished.
                canvas.bufValid = row >= hgt;
                canvas.notify();
            }
            canvas.update(null, this);
        }
        
        /** Computes one row of values at imaginary coordinate <code>im</code>. */
        protected void computeRow(short[] row, double im) {
            mc.computeRow(row, wid, im);
        }
    }
    
    /** Maps the computed data rows into the producer's pixel buffer.
       @param starty The first line to remap
       @param hgt The number of lines to remap.
          If <code>starty</code> &lt; 0, the producer's image is aborted.
       */
    public synchronized void remapData(int starty, int hgt) {
        if (producer == null) return;
        if (starty < 0) {
            // canceller aborts current image thread
            producer.abortImage();
            return;
        }
        short arr[] = (short[])buf;
        int mapArray[] = mapper.prepareMap(getMappingRange() + 1, currentMode);
        int pixelArray[] = producer.getData();
        for (int y = starty; y < starty+hgt; y++) {
            for (int x = 0; x < width; x++) {
                // Data values are offset by one because -1 (never escaped) must index entry 0; -2
                // placeholders would index -1, so only computed rows may be mapped.
                pixelArray[y*width+x] = mapArray[arr[y*width+x]+1];
            }
        }
        producer.newRows(hgt);
    }
    /**
        Changes the <i> limit </i> to a new (valid) value.
        Does not change the limit if not valid:
        <ul> <li> no less than 32
         <li> no more than 24000
        </ul>
        A new computation is started if needed.
        @return The new limit value for the canvas. (If the value was valid,
        this should be the same value as the caller just passed in.)
       */
    public int setLimit(int newlimit) {
        // Out-of-range values leave the current limit unchanged rather than being clamped.
        if (newlimit < LIMIT_MIN || newlimit > LIMIT_MAX) newlimit = limit;
        limit = newlimit;
        setMappingRange(1.0 * limit);
        setStatus(Integer.valueOf(limit));
        resized();
        return limit;
    }
    /** Returns the current Limit value. */
    public int getLimit() { return limit; }
    /**
       Aborts any running computation and starts a new compute thread
       over the current viewing coordinates.
       */
    public synchronized void initiateComputation() {
        if (!enabled) return;
        abortComputation();
        rbEnabled(false);
        // Snapshots the view so later origin or extent changes are detected by resized.
        computeRect = new Rectangle2D.Double(origin.x, origin.y, extent.x, extent.y);
        setStatus(StatusCode.RUNNING);
        setStatus("In progress");
        bufValid = false;
        rebuildImage();
        computeLimit = limit;
        computeThread = newComputeThread(computeRect);
        computeThread.start();
    }
    
    /** Creates the thread that computes the area <code>r</code>. */
    protected Thread newComputeThread(Rectangle2D.Double r) {
        return new MandelComputeThread(this, r);
    }
    
    /**
        Zooms about the center of the last computed area by <code>factor</code>.
        @return The new bounds, or <tt>null</tt> if nothing has been computed yet.
       */
    public Rectangle2D.Double zoom(double factor) {
        if (computeRect == null) return null;
        Point2D.Double center = new Point2D.Double();
        center.x = computeRect.x + computeRect.width / 2.0;
        center.y = computeRect.y + computeRect.height / 2.0;
        // A factor above 1 shrinks the area and zooms in; for example 2 halves both width and
        // height around the same centre.
        double nw = computeRect.width / factor;
        double nh = computeRect.height / factor;
        setCompBounds(center.x - nw/2, center.y - nh/2, nw, nh, true);
        // lowleft x, lowleft y, width, height
        Rectangle2D.Double newcoords = new Rectangle2D.Double(center.x - nw/2, center.y - nh/2, nw, nh);
        return newcoords;
    }
    
}
