/*
 * Shows a computed image in an AWT canvas and maps its pixels to a user-space rectangle held in
 * origin and extent. Subclasses supply the pixels through remapData and rebuild them in resized. A
 * PixelMapper change triggers a full remap, and status messages go to their own observer list.
 * Presses and drags draw an XOR rubber-band rectangle and send the canvas itself to rubber-band
 * observers, while a double click sends them the clicked user-space point. saveFile and saveData
 * write the producer's pixels through ImageDumper.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;

import util.ImageDumper;
import util.ObserverList;
import util.ProgressiveMemoryImageProducer;

/**
 * A Canvas that displays a computed image from
 * ProgressiveMemoryImageProducer input.  Supports
 * user-space to memory-space coordinate transforms
 * and rubberband selection.
 * <p>
 * Calls back to subclass' <code>remapData</code>
 * method.
 */

public abstract class CompDisplayCanvas
	extends Canvas
	implements ComponentListener,
		   MouseListener,MouseMotionListener,
		   Observer
	{
	/**
	 * Two clicks closer together than this many milliseconds count as a double click in
	 * mouseClicked.
	 */
	public static final long DOUBLE_CLICK_INTERVAL = 320;

	////////// Slots shared with subclasses ////////////
	protected Object buf;
	protected boolean bufValid;
	protected boolean enabled;
	protected Image image;
	protected ProgressiveMemoryImageProducer producer;
	/**
	 * Pixel (px,py) maps to origin + extent*(px/width, py/height); with origin.x=-2, extent.x=4
	 * and width=400, pixel column 100 maps to -1.
	 */
	protected Point2D.Double origin, extent;
	/**
	 * Pixel size of the drawing area, refreshed by componentResized and used by every coordinate
	 * conversion.
	 */
	int width, height;
	protected PixelMapper mapper;
	/**
	 * Defaults to 1; getNormalizationFactor returns its reciprocal and getMappingRange rounds it,
	 * so 255.6 gives 256.
	 */
	private double mappingRange;
	private String status;
	private ObserverList statusObs;
	private boolean rbEnabled;
	/**
	 * rbInProgress holds from press to release; rbDrawn means an XOR rectangle is on screen, so
	 * drawing it once more erases it.
	 */
	private boolean rbInProgress, rbDrawn;
	private Point rbStart;
	private Rectangle rbRect;
	/**
	 * Created on the first rbDraw with XOR mode set, then reused for every rubber-band draw.
	 */
	private Graphics rbGraphics;
	private ObserverList rbObs;
	private PopupMenu myPopup;

	/**
	 * Unregisters from the previous mapper so its changes stop causing remaps; p must not be null
	 * because addObserver is called on it.
	 */
	public synchronized void setPixelMapper(PixelMapper p)
		{
		if (mapper != null) mapper.deleteObserver(this);
		mapper = p;
		mapper.addObserver(this);
		}

	public void setPopup(PopupMenu pm)
		{
		myPopup = pm;
		}

	public void setEnabled(boolean e) { enabled = e; }

	/**
	 * Only notifications from the current mapper cause a full remap; all others are ignored.
	 */
	public void update(Observable o,Object arg) 
		{
		if (o == mapper) remapAllData();
		}

	public Object getBuf()
		{ return buf; }

	public synchronized void setMappingRange(double x)
		{ mappingRange = x; }

	/**
	 * Floating-point division, so a mappingRange of 0 yields infinity rather than an exception.
	 */
	protected synchronized double getNormalizationFactor()
		{ return 1/mappingRange; }

	protected synchronized int getMappingRange()
		{ return (int) Math.round(mappingRange); }

	/**
	 * Disabling while a band is visible repaints, which erases the band and clears rbDrawn through
	 * paint, and cancels the drag.
	 */
	public synchronized void rbEnabled(boolean en)
		{
		rbEnabled = en;
		if (rbInProgress && rbDrawn && !rbEnabled)
			{
			// Remove visible rubber-band, cancel.
			repaint();
			rbInProgress = false;
			rbRect = null;
			}
		}

	public synchronized Rectangle2D.Double rbGetRect()
		{
		// Returns null when no band exists; otherwise the user-space rectangle built from the
		// band's origin, width and height.
		Point2D.Double pt = rbGetOrigin();
		if (pt == null)
			return null;
		return new Rectangle2D.Double(
			pt.x,pt.y,
			rbGetWidth(),
			rbGetHeight());
		}

	/** Return a rectangle describing the complete extent
	    of the computed image being presented */
	public Rectangle2D.Double getComputeRect()
		{
		Rectangle2D.Double dr = new Rectangle2D.Double
			(
			origin.x,origin.y,
			extent.x,extent.y
			);
		return dr;
		}

	public synchronized Point2D.Double rbGetOrigin()
		{
		Point2D.Double ret = null;
		if (rbRect != null)
			{
			// With origin.x=-2, extent.x=4, width=400 and rbRect.x=100, x is -2 + 4*0.25 = -1.
			double x = (origin.x + extent.x*(rbRect.x*1./width));
			double y = (origin.y + extent.y*(rbRect.y*1./height));
			ret = new Point2D.Double(x,y);
			}
		return ret;
		}

	public synchronized double rbGetWidth()
		{
		double ret = 0;
		if (rbRect != null)
			ret = (extent.x*(rbRect.width*1./width));
		return ret;
		}

	public void setCompBounds(double x,double y,
		double w,double h,boolean keepAspect)
		{
		// Stop any current computations.
		abortComputation();
		// abortComputation runs before the canvas lock is taken.
		synchronized (this)
			{
			// Resize, changing coordinate transforms.
			origin.x = x; origin.y = y;
			// Grows one side until the bounds match the pixel aspect ratio, never shrinking
			// either: w=4, h=2 on a 400x400 area gives car=2 and dar=1, so h becomes 4. Origin
			// stays, so growth extends right or down.
			if (keepAspect)
				{
				double car = w / h;
				double dar = width*1./height;

				if (dar > car)
					w *= (dar / car);
				else
					h *= (car / dar);
				}
			extent.x = w;
			extent.y = h;
			// Inform the image creator.
			resized();
			}
		}

	/** Set computation bounds to new rect, and then
	    return the ones that were adjusted so that
	    they fill the entire available image space
	    without aspect ratio distortion. */
	public synchronized void adjustCompBounds(Rectangle2D.Double bounds)
		{
		// Writes the aspect-corrected bounds back into the caller's rectangle.
		setCompBounds(bounds.x,bounds.y,
			bounds.width,bounds.height,
			true);
		bounds.x = origin.x;
		bounds.y = origin.y;
		bounds.width = extent.x;
		bounds.height = extent.y;
		}

	public synchronized double rbGetHeight()
		{
		double ret = 0;
		if (rbRect != null)
			ret = (extent.y*(rbRect.height*1./height));
		return ret;
		}

	/**
	 * The rubber band starts disabled, since rbEnabled keeps its default of false until
	 * rbEnabled(true) is called.
	 */
	public CompDisplayCanvas(int wid,int hgt)
		{
		buf = null;
		bufValid = false;
		image = null;
		producer = null;
		width = wid;
		height = hgt;
		mapper = null;
		mappingRange = 1;
		rbInProgress = false;
		rbStart = null;
		rbRect = null;
		rbGraphics = null;
		rbObs = new ObserverList();

		setSize(wid,hgt);
		setBackground(Color.lightGray);
		// Origin and extent start at zero; the subclasses set them.
		origin = new Point2D.Double();
		extent = new Point2D.Double();
		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		statusObs = new ObserverList();
		setStatus("Uninitialized");
		}

	////////// Handler for ComponentListener ////////////
	public void componentHidden(ComponentEvent e)
		{ }

	public void componentMoved(ComponentEvent e)
		{ }

	/**
	 * Reapplies the current bounds with the aspect ratio kept, so the user-space extent stretches
	 * to the new pixel shape and resized rebuilds the image.
	 */
	public void componentResized(ComponentEvent e)
		{
		Dimension d = getSize();
		width = d.width;
		height = d.height;
		setCompBounds(origin.x,origin.y,
			extent.x,extent.y,true);
		}

	/**
	 * Only triggers the initial setup when no image or buffer exists yet.
	 */
	public void componentShown(ComponentEvent e)
		{
		if (image == null || buf == null)
			componentResized(e);
		}

	/**
	 * Requires a producer. The old image is flushed only after the new one is created and drawn,
	 * and remapData covers every row from 0 to height.
	 */
	public void remapAllData()
		{
		Image oimage = null;
		if (image != null)
			oimage = image;
		producer.clear();
		image = createImage(producer);
		paint(null);
		remapData(0,height);
		if (oimage != null)
			oimage.flush();
		}

	public abstract void remapData(int startRow,int endRow);

	////////// Some drawing method overrides ////////////
	public void update(Graphics g)
		{
		// Overrides Component.update, which would clear the background before painting; clearing
		// happens here only when there is no image to cover the area.
		if (image == null)
			{
			g.setColor(getBackground());
			g.fillRect(0,0,width,height);
			}
		paint(g);
		}

	private Graphics cachedGraphics = null;

	public final static int BLACK_PIXEL = 0xff000000;

	public void paint(Graphics g)
		{
		// A null Graphics means draw through a cached getGraphics context. Drawing the image
		// covers any XOR band, so rbDrawn is cleared to keep the next rbDraw from redrawing a band
		// that is gone.
		if (image == null) return;
		if (g == null)
			{
			if (cachedGraphics == null)
				cachedGraphics = getGraphics();
			g = cachedGraphics;
			}
		g.drawImage(image,0,0,width,height,this);
		rbDrawn = false;
		}

	public synchronized void rebuildImage()
		{
		// Builds a fresh Image from the same producer and repaints at once.
		Image oimage = image;
		image = createImage(producer);
		if (oimage != null)
			oimage.flush();
		paint(null);
		}

	protected synchronized void reallocImage()
		{
		// The new producer matches the current pixel size, so later saveData calls see
		// width*height pixels.
		producer = new
			ProgressiveMemoryImageProducer
			(width,height);
		if (image != null)
			image.flush();
		// Starts the new producer filled with opaque black.
		producer.clear(BLACK_PIXEL);
		image = createImage(producer);
		}

	protected abstract void resized();

	////////// Status Update Protocol ////////////

	protected void setStatus(Object s)
		{
		// Strings become a StatusValue with value 0 and no error flag; any other object goes to
		// status observers unchanged.
		if (s instanceof String)
			setStatus(s.toString(),0,false);
		else
			statusObs.sendUpdate(s);
		}

	protected void setStatus(String s,boolean iserr)
		{ setStatus(s,0,iserr); }

	protected void setStatus(String s,int v,
		boolean iserr)
		{
		statusObs.sendUpdate(new StatusValue
			(s,v,iserr));
		}

	public void addStatusObserver(Observer o)
		{ statusObs.addObserver(o); }

	public void deleteStatusObserver(Observer o)
		{ statusObs.deleteObserver(o); }

	////////// Rubber band handlers ////////////
	public void abortComputation()
		{ }

	void rbFixRect()
		{ }

	public void addRBObserver(Observer o)
		{ rbObs.addObserver(o); }

	public void deleteRBObserver(Observer o)
		{ rbObs.deleteObserver(o); }

	private synchronized void rbBegin(int x,int y)
		{
		// Erases a band left from an earlier drag even when rubber-banding is disabled; the new
		// rectangle only appears on the first drag or release.
		if (rbDrawn)
			{
			rbDraw();
			rbDrawn = false;
			}
		if (!rbEnabled) return;

		// Init more state.
		rbStart = new Point(x,y);
		rbRect = null;
		rbInProgress = true;
		}

	private void rbDraw()
		{
		// Because of XOR mode, drawing the same rectangle twice erases it; callers pair the draws
		// using rbDrawn.
		if (rbRect == null)
			return;

		if (rbGraphics == null)
			{
			rbGraphics = getGraphics();
			rbGraphics.setColor(Color.gray);
			rbGraphics.setXORMode(Color.blue);
			}

		// Draw the rubber band.
		rbGraphics.drawRect(rbRect.x,rbRect.y,
			rbRect.width,rbRect.height);
		}

	private synchronized void rbContinue(int x,int y,
		boolean done)
		{
		if (rbDrawn)
			{
			rbDraw();
			rbDrawn = false;
			}

		// Must be in progress - ignore otherwise.
		if (!rbEnabled || !rbInProgress) return;

		// Update rectangle.
		if (rbRect == null)
			rbRect = new Rectangle();

		// Normalizes the box so width and height are never negative: a start of (50,40) and mouse
		// at (20,70) gives x=20, width=30, y=40, height=30.
		if (x < rbStart.x)
			{
			rbRect.x = x;
			rbRect.width = rbStart.x - x;
			}
		else
			{
			rbRect.x = rbStart.x;
			rbRect.width = x - rbStart.x;
			}

		if (y < rbStart.y)
			{
			rbRect.y = y;
			rbRect.height = rbStart.y - y;
			}
		else
			{
			rbRect.y = rbStart.y;
			rbRect.height = y - rbStart.y;
			}

		// An empty hook here that runs before drawing, so any adjustment an override makes is what
		// appears on screen.
		rbFixRect();
		rbDraw();
		rbDrawn = true;
		// Finishing the drag leaves the band drawn; observers receive the canvas on each drag step
		// as well as on release.
		if (done)
			rbInProgress = false;
		rbObs.sendUpdate(this);
		}


	////////// Handler for MouseListener ////////////
	private long lastClickTime = 0;
	public void mouseClicked(MouseEvent e)
		{
		// Compares wall-clock times of successive clicks: clicks at 1000 and 1200 ms differ by
		// 200, below 320, so the second is a double click.
		long now = System.currentTimeMillis();
		if (now - lastClickTime < DOUBLE_CLICK_INTERVAL)
			mouseDoubleClick(e);
		lastClickTime = now;
		}

	public void mouseDoubleClick(MouseEvent e)
		{
		// Sends a Point2D.Double, so rubber-band observers must tell it apart from the canvas that
		// rbContinue sends.
		Point2D.Double m2d = new Point2D.Double(
			origin.x+(e.getX()/(1.0*width))*extent.x,
			origin.y+(e.getY()/(1.0*height))*extent.y);
		rbObs.sendUpdate(m2d);
		}

	public void mousePressed(MouseEvent e)
		{
		// Handle popup menu.
		if (e.isPopupTrigger() && myPopup != null)
			{
			myPopup.show(this,e.getX(),e.getY());
			return;
			}
		rbBegin(e.getX(),e.getY());
		}

	public void mouseReleased(MouseEvent e)
		{
		// Handle popup menu.
		if (e.isPopupTrigger() && myPopup != null &&
			(// Invalid rectangle.  Popup.
			rbRect == null ||
			// Too small to be accurate.  Popup.
			rbRect.width < 4 & rbRect.height < 4))
			{
			if (rbDrawn)
				{
				rbDraw();
				rbDrawn = false;
				}
			rbRect = null;
			rbInProgress = false;
			myPopup.show(this,e.getX(),e.getY());
			}

		else rbContinue(e.getX(),e.getY(),true);
		}

	public void mouseEntered(MouseEvent e)
		{ }

	public void mouseExited(MouseEvent e)
		{ }

	public void mouseDragged(MouseEvent e)
		{ rbContinue(e.getX(),e.getY(),false); }

	public void mouseMoved(MouseEvent e)
		{ }

	///////// Image-Writing Methods ////////////
	public String saveFile(String name,int fmt)
		{
		// Returns a message in every case. makeNameProper adjusts the name for the format, and a
		// format error returns before any file is created.
		FileOutputStream fos;
		try	{
			name = ImageDumper.makeNameProper(name,fmt);
			fos = null;
			}
		catch (Exception e1)
			{ return "Bad image format: "+e1; }
		try	{
			fos = new FileOutputStream(name);
			}
		catch (IOException e2)
			{ return "Bad file name: "+e2; }

		String msg = saveData(fos,fmt,true);
		// saveData leaves the file open when it has no image to write.
		try { fos.close(); } catch (IOException e3) { }
		if (msg == null)
			return "Wrote "+name;
		else
			return "Could not save: "+msg;
		}

	public String saveData(OutputStream os,
		int fmt, boolean doClose)
		{
		// Returns null on success and a message otherwise; a null producer means no image has been
		// allocated yet.
		if (producer == null)
			{ return "No current image to use."; }

		int [] pixelArray = producer.getData();
		ImageDumper dumper = new ImageDumper
			(pixelArray,width,height);
		if (!dumper.writeData(os,fmt,doClose))
			return "Unable to write all the image data.";
		return null;
		}
	}
