/*
 * Builds the top-level window for one Mandelbrot view: it wraps a MandelExplorerPanel, attaches a
 * menu bar whose items route through one action handler by command string, and starts the first
 * computation on a short-lived thread once layout is done. Commands are forwarded mostly to the
 * panel's control panel or canvas, while file commands share one FileDialog that stays in save
 * mode except during a load. The "Compute range" checkboxes act as a radio group, kept in step
 * both when the user picks one and when the canvas reports a new limit through the Observer
 * callback. Closing a window decrements a shared window count, and the process exits when none
 * remain outside applet mode.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.ItemSelectable;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Observable;
import java.util.Observer;

import util.ImageDumper;

public class MandelExplorerFrame extends Frame implements
                                            WindowListener,
                                            ActionListener,
                                            ItemListener,
                                            Observer
    {
	/**
	 * Shared by every frame and created on the first About request, so all windows reuse one About
	 * box.
	 */
	private static MandelExplorerAbout	aboutBox		= null;
	
    private MenuBar			mbar;

    /**
     * Package-visible; holds the canvas and control panel that almost every menu command is
     * forwarded to.
     */
    MandelExplorerPanel			mep;

    private Menu			fileMenu;
    private Menu			newMenu;
    private Menu			editMenu;
    private Menu			viewMenu;
    private Menu			helpMenu;
    private Menu			limMenu;
    private Menu			sizeSubMenu;

    /**
     * One dialog per frame, reused for parameter saves, loads and image saves; each caller sets
     * its title and suggested file name before showing it.
     */
    private FileDialog		        filer;
    
    /**
     * Prefix of every window title; the constructors append a window number taken from
     * Info.incrWindowCount().
     */
    public static String TITLE = "JManEx 0.7: Mandelbrot View";
        
    /**
     * Action-command strings set on menu items and compared in actionPerformed; each must stay
     * unique there.
     */
    public static final String CMD_NEW_MANDEL	    = "new-mandel";
    public static final String CMD_NEW_JULIA	    = "new-julia";
    public static final String CMD_SAVE 	    = "save-params";
    public static final String CMD_LOAD 	    = "load-params";
    public static final String CMD_SAVE_TGA 	    = "tga";
    public static final String CMD_SAVE_PPM 	    = "ppm";
    public static final String CMD_SAVE_PNG 	    = "png";
    public static final String CMD_SAVE_JPG 	    = "jpg";
    public static final String CMD_SAVE_TIF 	    = "tif";
    public static final String CMD_SAVE_BMP 	    = "bmp";
    
    public static final String CMD_CLOSE 	    = "close";
    public static final String CMD_EXIT 	    = "exit";
    public static final String CMD_EDIT_INT 	    = "interior";
    public static final String CMD_EDIT_EXT 	    = "exterior";
    /**
     * Limit checkboxes use their numeric value as action command instead of this prefix, so
     * itemStateChanged parses the command directly.
     */
    public static final String CMD_LIMIT 	    = "L=";
    public static final String CMD_REFRESH	    = "refresh";
    public static final String CMD_HOME 	    = "gohome";
    public static final String CMD_HISTORY_BACK	    = "hback";
    public static final String CMD_HISTORY_FORWARD  = "hforward";
    public static final String CMD_ZOOMOUT	    = "zoomout";
    public static final String CMD_ZOOMWAYOUT	    = "zoomwayout";

    public static final String CMD_ABOUT	= "about";
    /**
     * Size items use this prefix followed by the row index into MandelPreset.SIZE_PAIRS, e.g.
     * "S=2" for row 2.
     */
    public static final String CMD_RESIZE	= "S=";


    /**
     * With a null rectangle the first default preset is used; otherwise an unnamed preset is built
     * from the rectangle's x, y, width and height.
     */
    public MandelExplorerFrame(Rectangle2D.Double initRect, 
                               int dwidth, int dheight)
        {
	    super(TITLE + " (Window #" + Info.incrWindowCount() + ")");
        MandelPreset pre;
        if (initRect == null)
            pre = (MandelPreset) MandelPreset.getDefaultPresetsList()[0];
        else
            pre = new MandelPreset("", initRect.x, initRect.y, 
                                     initRect.width, initRect.height);
	    init(pre, dwidth, dheight);
        }

    /**
     * Only a MandelPreset is accepted, shown at a fixed 720x512; any other Preset type throws a
     * RuntimeException after the window count has already been bumped by the super call.
     */
    public MandelExplorerFrame(Preset preset)
        {
        super(TITLE + " (Window #" + Info.incrWindowCount() + ")");
        if (preset instanceof MandelPreset)
            init((MandelPreset) preset, 720, 512);
        else
            throw(new RuntimeException("Bad preset type"));
        }

    /**
     * Builds the panel and menus, sizes the frame with pack(), applies the preset, registers for
     * canvas status updates, and finally schedules the first computation.
     */
    public void init(MandelPreset pre, int dwidth, int dheight)
        {
        MenuItem mi;
        setBackground(Color.lightGray);
        // The panel constructor leaves its canvas disabled; the delayed thread at the end of this
        // method enables it.
        mep = new MandelExplorerPanel(this, dwidth, dheight);
        add(mep.asPanel(), "Center");
	    

        addWindowListener(this);
	
	mbar = new MenuBar();

	fileMenu = new Menu("File");
	
	newMenu = new Menu("New window");
	    mi = new MenuItem("Mandelbrot window..");
	    newMenu.add(mi);
	    mi.setActionCommand(CMD_NEW_MANDEL);
	    mi.addActionListener(this);

	    mi = new MenuItem("Julia window..");
	    newMenu.add(mi);
            mi.setActionCommand(CMD_NEW_JULIA);
	    mi.addActionListener(this);
	
	fileMenu.add(newMenu);
	fileMenu.addSeparator();
	
	    mi = new MenuItem("Save data..");
	    fileMenu.add(mi);
	    // Every file-writing or file-reading item, and Exit, is disabled when running as an
	    // applet.
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE);
	    mi.addActionListener(this);

	    mi = new MenuItem("Load data..");
	    fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_LOAD);
	    mi.addActionListener(this);

	fileMenu.addSeparator();

	    mi = new MenuItem("Save image as Targa..");
	    fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE_TGA);
	    mi.addActionListener(this);

	    mi = new MenuItem("Save image as PPM..");
	    fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE_PPM);
	    mi.addActionListener(this);
	    
	    // Optional formats are disabled when ImageDumper reports no support; the applet check
	    // below can disable the item as well, and either one leaves it off.
	    mi = new MenuItem("Save image as PNG..");  
            if (!ImageDumper.isSupported(ImageDumper.FORMAT_PNG))
                    mi.setEnabled(false);
	        fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE_PNG);
	    mi.addActionListener(this);

	    mi = new MenuItem("Save image as JPEG..");  
            if (!ImageDumper.isSupported(ImageDumper.FORMAT_JPG))
                    mi.setEnabled(false);
	        fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE_JPG);
	    mi.addActionListener(this);

	    mi = new MenuItem("Save image as TIFF..");  
            if (!ImageDumper.isSupported(ImageDumper.FORMAT_TIF))
                    mi.setEnabled(false);
	        fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE_TIF);
	    mi.addActionListener(this);

	    mi = new MenuItem("Save image as BMP..");  
            if (!ImageDumper.isSupported(ImageDumper.FORMAT_BMP))
                    mi.setEnabled(false);
	        fileMenu.add(mi);
	    if (Info.isApplet()) mi.setEnabled(false);
	    mi.setActionCommand(CMD_SAVE_BMP);
	    mi.addActionListener(this);

	fileMenu.addSeparator();

	    mi = new MenuItem("Close");
	    fileMenu.add(mi);
	    mi.setActionCommand(CMD_CLOSE);
	    mi.addActionListener(this);

	    mi = new MenuItem("Exit");
	    if (Info.isApplet()) mi.setEnabled(false);
	    fileMenu.add(mi);
	    mi.setActionCommand(CMD_EXIT);
	    mi.addActionListener(this);

	editMenu = new Menu("Edit");
	    mi = new MenuItem("Edit interior color..");
	    editMenu.add(mi);
	    mi.setActionCommand(CMD_EDIT_INT);
	    mi.addActionListener(this);

	    mi = new MenuItem("Edit exterior gradient..");
	    editMenu.add(mi);
	    mi.setActionCommand(CMD_EDIT_EXT);
	    mi.addActionListener(this);

        helpMenu = new Menu("Help");
            mi = new MenuItem("About JManEx..");
            helpMenu.add(mi);
            mi.setActionCommand(CMD_ABOUT);
            mi.addActionListener(this);
	
        // One checkbox per entry of LIMIT_NAMES, added in array order; update() relies on item
        // index i matching LIMIT_VALUES[i].
        limMenu = new Menu("Compute range");
        for (int ix=0; ix<MandelPreset.LIMIT_NAMES.length; ix++)
            {
            CheckboxMenuItem mi2 = new CheckboxMenuItem(
                              MandelPreset.LIMIT_NAMES[ix]
                              + " (" + MandelPreset.LIMIT_VALUES[ix] + ")", 
                              false);
            // Only the entry equal to MandelDisplayCanvas.LIMIT_DEFAULT starts checked.
            if (MandelPreset.LIMIT_VALUES[ix] == MandelDisplayCanvas.LIMIT_DEFAULT)
                mi2.setState(true);
            // The command is the bare number, e.g. a value of 500 gives "500", which
            // itemStateChanged parses back into the limit.
            mi2.setActionCommand("" + MandelPreset.LIMIT_VALUES[ix]);
            mi2.addItemListener(this);
            limMenu.add(mi2);
    	    }
	    
	editMenu.add(limMenu);
	    
	viewMenu = new Menu("View");
	    mi = new MenuItem("Home (full set)");
	    mi.setActionCommand(CMD_HOME);
	    mi.addActionListener(this);
	    viewMenu.add(mi);
	    mi = new MenuItem("Zoom out (2x)");
	    mi.setActionCommand(CMD_ZOOMOUT);
	    mi.addActionListener(this);
	    viewMenu.add(mi);
	    mi = new MenuItem("Zoom out (20x)");
	    mi.setActionCommand(CMD_ZOOMWAYOUT);
	    mi.addActionListener(this);
	    viewMenu.add(mi);

        viewMenu.addSeparator();
	    mi = new MenuItem("Back");
	    mi.setActionCommand(CMD_HISTORY_BACK);
	    mi.addActionListener(this);
	    viewMenu.add(mi);
	    mi = new MenuItem("Forward");
	    mi.setActionCommand(CMD_HISTORY_FORWARD);
	    mi.addActionListener(this);
	    viewMenu.add(mi);

        viewMenu.addSeparator();
	    mi = new MenuItem("Refresh image");
	    mi.setActionCommand(CMD_REFRESH);
	    mi.addActionListener(this);
	    viewMenu.add(mi);

        // Each SIZE_PAIRS row is read as label, width, height, all strings; the label shows as
        // "name (WxH)".
        sizeSubMenu = new Menu("Set image size");
        for (int sx=0; sx<MandelPreset.SIZE_PAIRS.length; sx++)
            {
            mi = new MenuItem(MandelPreset.SIZE_PAIRS[sx][0] + " (" +
                              MandelPreset.SIZE_PAIRS[sx][1] + "x" +
                              MandelPreset.SIZE_PAIRS[sx][2] + ")");
            mi.setActionCommand(CMD_RESIZE + sx);
            mi.addActionListener(this);
            sizeSubMenu.add(mi);
            }
        viewMenu.add(sizeSubMenu);

        mbar.add(fileMenu);
        mbar.add(editMenu);
        mbar.add(viewMenu);
        mbar.add(helpMenu);

	    setMenuBar(mbar);

        // The dialog starts in SAVE mode; loadPreset switches it to LOAD only while it is showing.
        filer = new FileDialog(this, "Save JManEx Image", FileDialog.SAVE);
        if (!Info.isApplet())
            {
	        // Outside applet mode the dialog opens in the working directory when that property is
	        // available.
	        String homedir = System.getProperty("user.dir");
	        if (homedir != null)
	        {
		        filer.setDirectory(homedir);
	        }
            }
        // pack() must run before the preset is applied so the canvas has its laid-out size.
        pack();
        if (pre != null)
            mep.getControlPanel().applyMandelPreset(pre);
        // Registers this frame so update() receives the canvas's limit changes.
        mep.getCanvas().addStatusObserver(this);
        
        // enable the panel and start computing shortly after setup
        Thread tx = new Thread()
            {
            // Waits 350 ms, then enables the panel and starts computing; an interrupted sleep just
            // starts early.
            public void run()
                {
                try { sleep(350); } catch (Exception inte) {}
                mep.setEnabled(true);
                mep.getControlPanel().go(true);
                }
            };
        tx.start();
        }
    
    /**
     * Exposes the panel so callers can reach its canvas and control panel.
     */
    public MandelExplorerPanel getMEP()
        {
        return mep;
        }

    // interface WindowListener
    
    public void windowOpened(WindowEvent e)
        {
        }

    /**
     * Runs both for the window's close button and for the Close menu item, which dispatches the
     * same WINDOW_CLOSING event.
     */
    public void windowClosing(WindowEvent e)
        {
        // Stops any running computation before the frame is disposed.
        mep.getCanvas().abortComputation();
        setVisible(false);
        dispose();
        Info.decrWindowCount();
        // Exits only when this was the last window and not in applet mode, after a 50 ms pause.
        if (Info.allWindowsGone() && !Info.isApplet())
            { // give the last window a moment to close
            try { Thread.sleep(50); } catch (Exception exp) {}
            System.exit(0);
            }
        }

    public void windowClosed(WindowEvent e)
        {
        
        }

    public void windowIconified(WindowEvent e)
        {
        
        }

    public void windowDeiconified(WindowEvent e)
        {
        }

    public void windowActivated(WindowEvent e)
        {
        
        }

    public void windowDeactivated(WindowEvent e)
        {
        
        }

    public void windowStateChanged(WindowEvent e)
        {
        
        }

    public void windowGainedFocus(WindowEvent e)
        {
        
        }

    public void windowLostFocus(WindowEvent e)
        {
        
        }

    /************* Action Listener stuff ************/

    public void actionPerformed(ActionEvent ae)
        {
        // Compares the command against each constant in turn; CMD_RESIZE is matched by prefix
        // last, so it must not be a prefix of another command.
        String cmd = ae.getActionCommand();
        
        if (cmd.equals(CMD_NEW_MANDEL))
            {
            // The new window starts from a copy of this window's current parameters; "newwindow"
            // is only the preset's name.
            MandelPreset output = mep.getControlPanel().getMandelPreset("newwindow");
            Frame mf = output.createExplorerInstance();
            mf.show();
            }
        else if (cmd.equals(CMD_NEW_JULIA))	
            {
            // The centre of the current coordinate fields becomes the point passed to the new
            // Julia preset.
            Rectangle2D.Double r = mep.getControlPanel().getCoordFieldValues();
            JuliaPreset pre = new JuliaPreset("", r.getCenterX(), r.getCenterY(),
                                              (short) 0);
            Frame mf = pre.createExplorerInstance();
            mf.show();
            }
        else if (cmd.equals(CMD_SAVE))
            saveAsPreset();
        else if (cmd.equals(CMD_LOAD))
            loadPreset();
	    else if (cmd.equals(CMD_SAVE_TGA))
	        saveAsTarga();
	    else if (cmd.equals(CMD_SAVE_PPM))
	        saveAsPPM();
	    else if (cmd.equals(CMD_SAVE_PNG))
            saveAsPNG();
        else if (cmd.equals(CMD_SAVE_JPG))
            saveAsJPG();
        else if (cmd.equals(CMD_SAVE_TIF))
            saveAsTIF();
        else if (cmd.equals(CMD_SAVE_BMP))
            saveAsBMP();
	    else if (cmd.equals(CMD_EDIT_INT))
	        mep.getControlPanel().editInterior();
	    else if (cmd.equals(CMD_EDIT_EXT))
	        mep.getControlPanel().editExterior();
	    else if (cmd.equals(CMD_ABOUT))
            {
	        // Lazily creates the shared About box, so a second request from any window just shows
	        // it again.
	        if (aboutBox == null)
	        	aboutBox = new MandelExplorerAbout();
	        aboutBox.setVisible(true);
	        }
	    else if (cmd.equals(CMD_CLOSE))
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	    else if (cmd.equals(CMD_REFRESH))
	        mep.getControlPanel().refresh();
	    else if (cmd.equals(CMD_HOME))
	        mep.getControlPanel().home();
	    else if (cmd.equals(CMD_ZOOMOUT))
            mep.getControlPanel().zoomOut(0.5d);
	    else if (cmd.equals(CMD_ZOOMWAYOUT))
        	mep.getControlPanel().zoomOut(0.05d);
	    else if (cmd.equals(CMD_HISTORY_BACK))
        	mep.getControlPanel().historyGo(false);
	    else if (cmd.equals(CMD_HISTORY_FORWARD))
        	mep.getControlPanel().historyGo(true);
	    else if (cmd.equals(CMD_EXIT))
	        System.exit(0);
	    else if (cmd.startsWith(CMD_RESIZE))
            {
            // Recovers the SIZE_PAIRS row from the command, e.g. "S=1" gives rx 1; width and
            // height come from columns 1 and 2, and pack() refits the frame to the resized canvas.
            int rx = Integer.parseInt(cmd.substring(CMD_RESIZE.length()));
            int neww = Integer.parseInt(MandelPreset.SIZE_PAIRS[rx][1]);
            int newh = Integer.parseInt(MandelPreset.SIZE_PAIRS[rx][2]);
            CompDisplayCanvas cdc = mep.getCanvas();
            if (cdc != null)
                {
                cdc.setSize(neww, newh);
                pack();
                }
            }
    	}
    
    /*************** Item Listener Stuff ************/
    
    public void itemStateChanged(ItemEvent e)
        {
        // Only limit checkboxes are registered with this listener, so any CheckboxMenuItem here is
        // one of limMenu's items.
        ItemSelectable chosen = e.getItemSelectable();
        if (chosen instanceof CheckboxMenuItem)
            {
            // Radio behaviour: the chosen item is forced back to checked even if the click
            // unchecked it, and every other item is cleared.
            int cnt = limMenu.getItemCount();
            String limString = ((CheckboxMenuItem) chosen).getActionCommand();
            for (int i=0; i<cnt; i++)
                {
                if (limMenu.getItem(i) == chosen)
                    {            
                    // If the command does not parse as an integer, the default limit is applied
                    // instead.
                    int lim = MandelDisplayCanvas.LIMIT_DEFAULT;                
                    ((CheckboxMenuItem) chosen).setState(true);
                    try { lim = Integer.parseInt(limString); }
                    catch (NumberFormatException nfe)
                        {
                        System.err.println("Bad limit number!?");
                        }
                    // Sets the chosen limit on the canvas.
                    mep.getCanvas().setLimit(lim);
                    }
                else
                    ((CheckboxMenuItem) limMenu.getItem(i)).setState(false);
                }
            }
        }
    
    /**
     * Shared by all windows; it increases every time a dialog is prepared, even when the user
     * cancels, so suggested names can skip numbers.
     */
    private static int imcounter = 1;

    /**
     * Serializes the current parameters as a MandelPreset to a .jmxd file chosen by the user; a
     * cancelled dialog returns null from getFile and nothing happens.
     */
    public void saveAsPreset()
        {
        filer.setTitle("JManEx Save Mandelbrot Parameters (.jmxd)");
        filer.setFile("mandelbrot-data-" + imcounter + ".jmxd");
        imcounter++;
        filer.show();
        String fn = filer.getFile();
        if (fn != null) 
            {
            String mpname;
            // The name stored in the preset is the file name without ".jmxd": "view.jmxd" gives
            // "view", while "view" gives the name "view" and the file "view.jmxd".
            if (fn.endsWith(".jmxd"))
                mpname = fn.substring(0, fn.length() - 5);
            else
                {
                mpname = fn;
                fn = fn + ".jmxd";
                }
            // Joins directory and file, adding a separator only when missing: "/tmp" and "a.jmxd"
            // give "/tmp/a.jmxd", and "/tmp/" gives the same.
            String dir = filer.getDirectory();
            if (dir != null && dir.length() > 0)
                {
                if (!dir.endsWith(File.separator)) 
                    fn = dir + File.separator + fn;
                else
                    fn = dir + fn;
                }
            mep.getControlPanel().setStatus("Saving to " + fn, false);
            MandelPreset output = mep.getControlPanel().getMandelPreset(mpname);
            // The streams are declared outside the try so the finally block can close whichever
            // was opened if writing fails.
            ObjectOutputStream oos = null;
            FileOutputStream fos = null;
            try
                {
                fos = new FileOutputStream(fn);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(output);
                oos.close();
                // Nulled after a successful close so the finally block does not close it a second
                // time; the file stream is still closed there.
                oos = null;
                mep.getControlPanel().setStatus("Wrote " + fn, false);
                }
            catch (Exception ie)
                {
                mep.getControlPanel().setStatus("Error writing " + fn, true);
                System.err.println("Unable to write " + fn + ": " + ie);
                return;
                }
            finally
                {
                if (oos != null) try { oos.close(); } catch (Exception ig) {}
                if (fos != null) try { fos.close(); } catch (Exception ig) {}
                }
            }
        }
    
    /**
     * Reads one serialized Preset from a chosen file; a Mandelbrot preset replaces this window's
     * view, and any other preset type opens its own explorer window.
     */
    public void loadPreset()
        {
        filer.setTitle("JManEx Save Parameters (.jmxd)");
        filer.setFile("mandelbrot-data-" + imcounter + ".jmxd");
        imcounter++;
        // Mode is switched to LOAD only while the dialog is showing and set back to SAVE right
        // after, since the other callers expect save mode.
        filer.setMode(FileDialog.LOAD);
        filer.show();
        String fn = filer.getFile();
        filer.setMode(FileDialog.SAVE);
        if (fn != null) 
            {
            String dir = filer.getDirectory();
            if (dir != null && dir.length() > 0)
                {
                if (!dir.endsWith(File.separator)) 
                    fn = dir + File.separator + fn;
                else
                    fn = dir + fn;
                }
            mep.getControlPanel().setStatus("Loading from " + fn, false);
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            try
                {
                fis = new FileInputStream(fn);
                ois = new ObjectInputStream(fis);
                // The filter from JuliaExplorerFrame is set before readObject, so deserialization
                // goes through it.
                ois.setObjectInputFilter(JuliaExplorerFrame.DATA_FILTER);
                Preset mp = (Preset) ois.readObject();
                ois.close();
                ois = null;
                // A Mandelbrot preset is applied in place and computed immediately; the status
                // line is updated only on this branch.
                if (mp instanceof MandelPreset)
                    {
                    mep.getControlPanel().setStatus("Loaded " + fn, false);
                    mep.getControlPanel().applyMandelPreset((MandelPreset) mp);
                    mep.getControlPanel().go(true);
                    }
                else
                    {
                    // Any other Preset builds and shows a new window of its own kind, leaving this
                    // one unchanged.
                    mp.createExplorerInstance().show();
                    }
                }
            catch (Exception ie)
                {
                // A missing file, rejected stream, failed cast or failed read all end here with a
                // status error and nothing applied.
                mep.getControlPanel().setStatus("Unable to load " + fn, true);
                System.err.println("Unable to load saved data " + fn);
                System.err.println("Exception was: " + ie);
                return;
                }
            finally
                {
                if (ois != null) try { ois.close(); } catch (Exception ig) {}
                if (fis != null) try { fis.close(); } catch (Exception ig) {}
                }
            }
        }

    /**
     * Each image-save method suggests a numbered file name with its format's extension, then hands
     * its ImageDumper format code to saveAs.
     */
    public void saveAsTarga()
        {
        filer.setTitle("JManEx Save Image as TARGA (.tga)");
        filer.setFile("mandelbrot-image-" + imcounter + ".tga");
        imcounter++;
        saveAs(ImageDumper.FORMAT_TGA);
        }
    
    public void saveAsPPM()
        {
        filer.setTitle("JMaxEx Save Image as Portable Pixmap (.ppm)");
        filer.setFile("mandelbrot-image-" + imcounter + ".ppm");
        imcounter++;
        saveAs(ImageDumper.FORMAT_PPM);
        }
    
    public void saveAsPNG()
        {
        filer.setTitle("JMaxEx Save Image as Portable Network Graphics (.png)");
        filer.setFile("mandelbrot-image-" + imcounter + ".png");
        imcounter++;
        saveAs(ImageDumper.FORMAT_PNG);
        }
    
    public void saveAsJPG()
        {
        filer.setTitle("JMaxEx Save Image as JPEG (Lossy .jpg)");
        filer.setFile("mandelbrot-image-" + imcounter + ".jpg");
        imcounter++;
        saveAs(ImageDumper.FORMAT_JPG);
        }
    
    public void saveAsTIF()
        {
        filer.setTitle("JManEx Save Image as TIFF (.tiff)");
        filer.setFile("mandelbrot-image-" + imcounter + ".tiff");
        imcounter++;
        saveAs(ImageDumper.FORMAT_TIF);
        }
    
    public void saveAsBMP()
        {
        filer.setTitle("JManEx Save Image as Windows Bitmap (.bmp)");
        filer.setFile("mandelbrot-image-" + imcounter + ".bmp");
        imcounter++;
        saveAs(ImageDumper.FORMAT_BMP);
        }
    
    /**
     * Shows the dialog already titled by the caller, builds the full path the same way as the
     * preset save, and has the canvas write the image in the given format.
     */
    public void saveAs(int fmt)
        {
        filer.show();
        String fn = filer.getFile();
        if (fn != null) 
            {
            String dir = filer.getDirectory();
            if (dir != null && dir.length() > 0)
                {
                if (!dir.endsWith(File.separator)) 
                    fn = dir + File.separator + fn;
                else
                    fn = dir + fn;
                }
            mep.getControlPanel().setStatus("Saving to " + fn, false);
            // The canvas returns a message string, or null when there is nothing to report, in
            // which case the "Saving to" status stays.
            String errmsg = mep.getCanvas().saveFile(fn, fmt);
            if (errmsg != null)
                {
                // A message beginning "Wrote " is shown as normal status; any other message is
                // flagged as an error.
                mep.getControlPanel().setStatus(errmsg, !errmsg.startsWith("Wrote "));
                }
            }
        }
    
    
    /******** Observer ******************/
    
    public void update(Observable obs, Object arg)
        {
        // new limit!
        if (arg instanceof Integer)
            {
            // Called by the canvas with an Integer when its limit changes, so the checkboxes
            // follow limits set from outside the menu.
            int newlim = ((Integer) arg).intValue();
            int cnt = limMenu.getItemCount();
            for (int i=0; i<cnt; i++)
                {
                CheckboxMenuItem mi2 = (CheckboxMenuItem) limMenu.getItem(i);
                // Checks the item whose value equals the new limit and clears the rest; a limit
                // not in LIMIT_VALUES leaves every item unchecked.
                if (newlim == MandelPreset.LIMIT_VALUES[i])
                    mi2.setState(true);
                else
                    mi2.setState(false);
    	        }
            }
        }
        


    }
