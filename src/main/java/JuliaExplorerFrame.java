/*
 * Builds a top-level window around one Julia explorer panel and wires a menu bar to it. Each plain
 * menu item carries an action command string that actionPerformed matches to call into the panel's
 * control panel or canvas. The three limit menus hold checkbox items that itemStateChanged keeps
 * one-checked-at-a-time while pushing the chosen number into the canvas. One FileDialog per window
 * and a static counter shared by all windows serve every save and load. Parameters are stored and
 * read back with Java object serialization, and reading refuses classes whose names
 * isDataClassName rejects.
 */
import java.awt.BorderLayout;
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
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Observable;
import java.util.Observer;

import util.ImageDumper;

/**
 * JuliaExplorerFrame is just a wrapper frame around a JuliaExplorerPanel
 */
public class JuliaExplorerFrame extends Frame
			implements WindowListener, ActionListener, ItemListener, Observer
{

	/**
	 * Shared by every frame and created lazily on the first About command, so all windows show the
	 * same dialog.
	 */
	private static MandelExplorerAbout aboutBox = null;

	/**
	 * Seed used when the seed constructor gets null.
	 */
	private static Point2D.Double DEFAULT_INIT_POINT = new Point2D.Double(-1.21,0.16);

	// MenuItems and menus
	private MenuBar mbar;
	/**
	 * The one panel this frame wraps; every menu command acts on it or on its canvas and control
	 * panel.
	 */
	JuliaExplorerPanel jep;

	private Menu fileMenu;
	private Menu newMenu;
	private Menu editMenu;
	private Menu viewMenu;
	private Menu helpMenu;

	/**
	 * Kept as fields so itemStateChanged can tell, by comparing a checkbox's parent, which of the
	 * three radio-style groups was clicked.
	 */
	private Menu limMenu;
	private Menu climMenu;
	private Menu slimMenu;

	private Menu sizeSubMenu;

	/**
	 * A single dialog reused for every save and load; loadPreset switches it to LOAD mode and
	 * back, so it is otherwise always in SAVE mode.
	 */
	private FileDialog filer;


	// Static class info
	public static String TITLE = "JManEx 0.7: Julia View";

	// action commands for MenuItems
	public static final String CMD_NEW_MANDEL = "new-mandel";
	public static final String CMD_NEW_JULIA = "new-julia";
	public static final String CMD_SAVE = "save-params";
	public static final String CMD_LOAD = "load-params";
	public static final String CMD_SAVE_TGA = "tga";
	public static final String CMD_SAVE_PPM = "ppm";
	public static final String CMD_SAVE_PNG = "png";
	public static final String CMD_SAVE_JPG = "jpg";
	public static final String CMD_CLOSE = "close";
	public static final String CMD_EXIT = "exit";
	public static final String CMD_EDIT_INT = "interior";
	public static final String CMD_EDIT_EXT = "exterior";
	/**
	 * Prefix form; the limit items actually use the bare limit value as their command, so this
	 * constant is not matched anywhere here.
	 */
	public static final String CMD_LIMIT = "L=";
	public static final String CMD_REFRESH = "refresh";
	public static final String CMD_HOME = "gohome";
	public static final String CMD_HISTORY_BACK = "hback";
	public static final String CMD_HISTORY_FORWARD = "hforward";
	public static final String CMD_ZOOMOUT = "zoomout";
	public static final String CMD_ABOUT = "about";
	/**
	 * Prefix followed by an index into JuliaPreset.SIZE_PAIRS, e.g. "S=2" for the third size.
	 */
	public static final String CMD_RESIZE = "S=";

	/**
	 * Create a frame with a JuliaExplorerPanel in it
	 */
	public JuliaExplorerFrame(Point2D.Double seed)
	{
		// The window counter is incremented inside the super call, so the title's number is taken
		// before init runs; windowClosing decrements it again.
		super(TITLE + " (Window #" + Info.incrWindowCount() + ")");
		if (seed==null) seed = DEFAULT_INIT_POINT;
		// Wraps the bare seed in a preset named "newwin" so both constructors share the same init
		// path.
		JuliaPreset pre = new JuliaPreset("newwin", seed.x, seed.y, (short)0);
		init(pre);
	}

	public JuliaExplorerFrame(Preset preset)
	{
		super(TITLE + " (Window #" + Info.incrWindowCount() + ")");
		// Any other preset type is refused, since this frame can only display Julia parameters.
		if (preset instanceof JuliaPreset) init((JuliaPreset)preset);
		else throw new RuntimeException("Bad preset type");
	}

	public void init(JuliaPreset pre)
	{

		setBackground(Color.lightGray);

		// The panel starts from the preset's seed, but the rest of the preset is applied later by
		// the start-up thread.
		jep =  new JuliaExplorerPanel(this, pre.getSeed().x, pre.getSeed().y);
		this.add(jep.asPanel(), BorderLayout.CENTER);
		addWindowListener(this);

		mbar = new MenuBar();

		fileMenu = new Menu("File");
		newMenu = new Menu("New window");
		MenuItem mi;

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
		// Saving, loading, image export and Exit are disabled when running as an applet; the items
		// are still added so the menu layout stays the same.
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

		mi = new MenuItem("Save image as PNG..");
		// PNG and JPEG items are also disabled when the image writer reports no support; either
		// check can only disable, never re-enable.
		if ( !ImageDumper.isSupported(ImageDumper.FORMAT_PNG) )
		{ mi.setEnabled(false); }
		fileMenu.add(mi);
		if (Info.isApplet()) mi.setEnabled(false);
		mi.setActionCommand(CMD_SAVE_PNG);
		mi.addActionListener(this);

		mi = new MenuItem("Save image as JPEG..");
		if ( !ImageDumper.isSupported(ImageDumper.FORMAT_JPG) )
		{ mi.setEnabled(false); }
		fileMenu.add(mi);
		if (Info.isApplet()) mi.setEnabled(false);
		mi.setActionCommand(CMD_SAVE_JPG);
		mi.addActionListener(this);


		fileMenu.addSeparator();

		mi = new MenuItem("Close");
		fileMenu.add(mi);
		mi.setActionCommand(CMD_CLOSE);
		mi.addActionListener(this);

		mi = new MenuItem("Exit");
		fileMenu.add(mi);
		if (Info.isApplet()) mi.setEnabled(false);
		mi.setActionCommand(CMD_EXIT);
		mi.addActionListener(this);

		editMenu = new Menu("Edit");

		mi = new MenuItem("Edit interior/bg color..");
		editMenu.add(mi);
		mi.setActionCommand(CMD_EDIT_INT);
		mi.addActionListener(this);

		mi = new MenuItem("Edit exterior/points gradient..");
		editMenu.add(mi);
		mi.setActionCommand(CMD_EDIT_EXT);
		mi.addActionListener(this);

		helpMenu = new Menu("Help");

		mi = new MenuItem("About JManEx..");
		helpMenu.add(mi);
		mi.setActionCommand(CMD_ABOUT);
		mi.addActionListener(this);

		// Menu for compute range limit
		limMenu = new Menu("Set Mode Compute Range");
		for (int ix=0; ix<JuliaPreset.LIMIT_NAMES.length; ix++)
		{
			// Each label shows the name with its value, e.g. "name (360)", while the action
			// command holds only the value so itemStateChanged can parse it.
			CheckboxMenuItem mi2 = new CheckboxMenuItem(JuliaPreset.LIMIT_NAMES[ix] + " (" + JuliaPreset.LIMIT_VALUES[ix] + ")" ,false);
			// Only the entry whose value is 360 starts checked, matching the 360 fallback in
			// itemStateChanged.
			if (JuliaPreset.LIMIT_VALUES[ix]==360) mi2.setState(true);
			mi2.setActionCommand("" + JuliaPreset.LIMIT_VALUES[ix]);
			mi2.addItemListener(this);
			limMenu.add(mi2);
		}
		editMenu.add(limMenu);

		// Menu for count limit
		climMenu = new Menu("Points Mode Max Count");
		for (int ix=0; ix<JuliaPreset.COUNT_LIMIT_PAIRS.length; ix++)
		{
			CheckboxMenuItem mi2 = new CheckboxMenuItem(JuliaPreset.COUNT_LIMIT_PAIRS[ix][0]);
			int sv = Integer.parseInt(JuliaPreset.COUNT_LIMIT_PAIRS[ix][1]);
			// Checked state mirrors the canvas's current count limit; if no pair value matches,
			// the group starts with nothing checked.
			mi2.setState( sv==jep.getCanvas().getCountLimit() );
			mi2.setActionCommand(JuliaPreset.COUNT_LIMIT_PAIRS[ix][1]);
			mi2.addItemListener(this);
			climMenu.add(mi2);
		}
		editMenu.add(climMenu);

		// Menu for sum limit
		slimMenu = new Menu("Points Mode Max Sum");
		for (int ix=0; ix<JuliaPreset.SUM_LIMIT_PAIRS.length; ix++)
		{
			CheckboxMenuItem mi2 = new CheckboxMenuItem(JuliaPreset.SUM_LIMIT_PAIRS[ix][0]);
			int sv = Integer.parseInt(JuliaPreset.SUM_LIMIT_PAIRS[ix][1]);
			// Same rule as the count menu: the checked item is the one whose value equals the
			// canvas's current sum limit.
			mi2.setState( sv==jep.getCanvas().getSumLimit() );
			mi2.setActionCommand(JuliaPreset.SUM_LIMIT_PAIRS[ix][1]);
			mi2.addItemListener(this);
			slimMenu.add(mi2);
		}
		editMenu.add(slimMenu);

		// View menu
		viewMenu = new Menu("View");

		mi = new MenuItem("Home (full set)");
		mi.setActionCommand(CMD_HOME);
		mi.addActionListener(this);
		viewMenu.add(mi);

		mi = new MenuItem("Zoom out (2x)");
		mi.setActionCommand(CMD_ZOOMOUT);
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

		// Add the resize submenu
		sizeSubMenu = new Menu("Set image size");
		for (int sx=0; sx<JuliaPreset.SIZE_PAIRS.length; sx++)
		{
			mi = new MenuItem(JuliaPreset.SIZE_PAIRS[sx][0] + " (" +
				JuliaPreset.SIZE_PAIRS[sx][1] + "x" +
				JuliaPreset.SIZE_PAIRS[sx][2] + ")");
			// The command encodes the row index, not the size, so actionPerformed reads width and
			// height back from the same table.
			mi.setActionCommand(CMD_RESIZE+ sx);
			mi.addActionListener(this);
			sizeSubMenu.add(mi);
		}
		viewMenu.add(sizeSubMenu);


		// Assembly of menu
		mbar.add(fileMenu);
		mbar.add(editMenu);
		mbar.add(viewMenu);
		mbar.add(helpMenu);
		setMenuBar(mbar);

		// FileDialog etc
		filer = new FileDialog(this, "Save JManEx Julia Image", FileDialog.SAVE);
		// Outside applet mode the dialog starts in the working directory; a null property leaves
		// the dialog's own default.
		if (!Info.isApplet())
		{
			String homedir = System.getProperty("user.dir");
			if (homedir != null) { filer.setDirectory(homedir); }
		}

		// Packing after the panel and menu bar are added sizes the frame to fit the panel's
		// preferred size.
		pack();

		// Registers this frame with the canvas for status notifications, delivered through update.
		jep.getCanvas().addStatusObserver(this);
		// Start the first computation shortly after the window is set up
		Thread tx = new Thread()
		{
			public void run()
			{
				// The delay runs on its own thread, so the event thread is free to lay out and
				// show the frame meanwhile; an interrupt just ends the wait early.
				try {sleep(350);} catch (Exception inte) {}
				// Applied only now: it enables the canvas, which must stay disabled while the
				// frame is laid out and shown.
				jep.getControlPanel().applyJuliaPreset(pre);
				jep.setEnabled(true);
				// Starts computing only after the preset is applied and the panel enabled, so the
				// first image uses the preset's parameters.
				jep.getControlPanel().go();
			}
		};
		tx.start();

	}

	public JuliaExplorerPanel getJEP() { return jep; }

	public void windowOpened(WindowEvent e)
	{
	}

	/**
	 * Decrements the window counter, disposes the window, and exits if last window closed
	 * This aborts the computation first.
	 */
	public void windowClosing(WindowEvent e)
	{
		// Stops any running computation before the window is hidden and disposed.
		jep.getCanvas().abortComputation();
		setVisible(false);
		this.dispose();
		Info.decrWindowCount();
		// The program exits only when this was the last window and it is not an applet; the short
		// sleep gives pending work a moment before exit.
		if (Info.allWindowsGone() && !Info.isApplet())
		{
			try { Thread.sleep(50); } catch (Exception exp) {}
			System.exit(0);
		}
	}

	public void windowClosed(WindowEvent e) { }
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowStateChanged(WindowEvent e) {}
	public void windowGainedFocus(WindowEvent e) {}
	public void windowLostFocus(WindowEvent e) {}

	/**
	 * Handles the frame's menu commands
	 */
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		if (cmd.equals(CMD_NEW_MANDEL))
		{
			// A new Mandelbrot window always starts from the first entry of the default preset
			// list.
			Object [] presets = MandelPreset.getDefaultPresetsList();
			MandelPreset output = (MandelPreset)presets[0];
			Frame mf = output.createExplorerInstance();
			mf.show();
		}
		else if (cmd.equals(CMD_NEW_JULIA))
		{
			// Snapshots this window's current parameters under the name "newwin", so the new
			// window opens on the same view.
			JuliaPreset pre = jep.getControlPanel().getJuliaPreset("newwin");
			Frame mf = pre.createExplorerInstance();
			mf.show();
		}
		else if (cmd.equals(CMD_SAVE))
		{
			saveAsPreset();
		}
		else if (cmd.equals(CMD_LOAD))
		{
			loadPreset();
		}
		else if (cmd.equals(CMD_SAVE_TGA))
		{
			saveAsTarga();
		}
		else if (cmd.equals(CMD_SAVE_PPM))
		{
			saveAsPPM();
		}
		else if (cmd.equals(CMD_SAVE_PNG))
		{
			saveAsPNG();
		}
		else if (cmd.equals(CMD_SAVE_JPG))
		{
			saveAsJPG();
		}
		else if (cmd.equals(CMD_EDIT_INT)) { jep.getControlPanel().editBackground(); }
		else if (cmd.equals(CMD_EDIT_EXT)) { jep.getControlPanel().editExterior(); }
		else if (cmd.equals(CMD_ABOUT))
		{
			if (aboutBox == null) aboutBox = new MandelExplorerAbout();
			aboutBox.setVisible(true);
		}
		else if (cmd.equals(CMD_CLOSE))
		{
			// Close sends a WINDOW_CLOSING event so it takes the same path as the window's close
			// button, including the counter and exit check.
			dispatchEvent( new WindowEvent( this, WindowEvent.WINDOW_CLOSING ) );
		}
		else if (cmd.equals(CMD_REFRESH))
		{
			jep.getControlPanel().refresh();
		}
		else if (cmd.equals(CMD_HOME))
		{
			jep.getControlPanel().home();
		}
		else if (cmd.equals(CMD_ZOOMOUT))
		{
			jep.getControlPanel().zoomOut(0.5);
		}
		else if (cmd.equals(CMD_HISTORY_BACK))
		{
			jep.getControlPanel().historyGo(false);
		}
		else if (cmd.equals(CMD_HISTORY_FORWARD))
		{
			jep.getControlPanel().historyGo(true);
		}
		else if (cmd.equals(CMD_EXIT))
		{
			// Unlike Close, Exit ends the program at once without aborting computation or updating
			// the window counter.
			System.exit(0);
		}
		else if (cmd.startsWith(CMD_RESIZE))
		{
			// Example: "S=1" gives rx 1, then width and height come from SIZE_PAIRS[1][1] and
			// [1][2]; a non-numeric suffix throws NumberFormatException.
			int rx = Integer.parseInt(cmd.substring(CMD_RESIZE.length()));
			int neww = Integer.parseInt(JuliaPreset.SIZE_PAIRS[rx][1]);
			int newh = Integer.parseInt(JuliaPreset.SIZE_PAIRS[rx][2]);
			CompDisplayCanvas cdc = jep.getCanvas();
			if (cdc!=null)
			{
				// Resizing only the canvas and then packing lets the frame grow or shrink around
				// the new image size.
				cdc.setSize(neww,newh);
				this.pack();
			}
		}
	} // actionPerformed


	public void itemStateChanged(ItemEvent e)
	{
		ItemSelectable chosen = e.getItemSelectable();
		// Group membership is decided by the item's parent menu, so the same loop logic serves all
		// three menus.
		if (chosen instanceof CheckboxMenuItem && ((MenuItem)chosen).getParent() == limMenu)
		{
			String limString = ((CheckboxMenuItem)chosen).getActionCommand();
			int cnt = limMenu.getItemCount();
			for (int i=0; i<cnt; i++)
			{
				// Every item is visited: the clicked one is forced back to checked, because
				// clicking an already checked item would uncheck it, and all others are cleared,
				// giving radio-button behaviour.
				if (limMenu.getItem(i) == chosen)
				{
					((CheckboxMenuItem)chosen).setState(true);
					int lim = 360;
					// If the command does not parse, the limit falls back to 360 and an error is
					// printed, so the canvas always receives a value.
					try { lim = Integer.parseInt(limString); }
					catch (NumberFormatException nfe) { System.err.println("Bad limit number!?"); }
					jep.getCanvas().setLimit(lim);
				}
				else ((CheckboxMenuItem)limMenu.getItem(i)).setState(false);
			}
		}
		else if (chosen instanceof CheckboxMenuItem && ((MenuItem)chosen).getParent() == slimMenu)
		{
			String limString = ((CheckboxMenuItem)chosen).getActionCommand();
			int cnt = slimMenu.getItemCount();
			for (int i=0; i<cnt; i++)
			{
				if (slimMenu.getItem(i) == chosen)
				{
					((CheckboxMenuItem)chosen).setState(true);
					int slim = 16;
					// Parse failure here falls back to a sum limit of 16.
					try { slim = Integer.parseInt(limString);  }
					catch (NumberFormatException nfe) { System.err.println("Bad sum limit number!?"); }
					jep.getCanvas().setSumLimit(slim);
				}
				else ((CheckboxMenuItem)slimMenu.getItem(i)).setState(false);
			}
		}
		else if (chosen instanceof CheckboxMenuItem && ((MenuItem)chosen).getParent() == climMenu)
		{
			String limString = ((CheckboxMenuItem)chosen).getActionCommand();
			int cnt = climMenu.getItemCount();
			for (int i=0; i<cnt; i++)
			{
				if (climMenu.getItem(i) == chosen)
				{
					((CheckboxMenuItem)chosen).setState(true);
					int clim = 100000;
					// Parse failure here falls back to a count limit of 100000.
					try { clim = Integer.parseInt(limString); }
					catch (NumberFormatException nfe) { System.err.println("Bad count limit number!?"); }
					jep.getCanvas().setCountLimit(clim);
				}
				else ((CheckboxMenuItem)climMenu.getItem(i)).setState(false);
			}
		}
	}

	/**
	 * Shared by all windows and bumped on every dialog open, even when the user cancels, so
	 * suggested names keep rising: data-1, then image-2, and so on.
	 */
	private static int imcounter = 1;

	/**
	 * Chooses a filename and saves the current Julia parameters
	 */
	public void saveAsPreset()
	{
		filer.setTitle("JManEx Save Julia Parameters (.jmxd)");
		filer.setFile("julia-data-" + imcounter + ".jmxd");
		imcounter++;
		filer.show();
		// getFile returns null when the dialog is cancelled, which skips the whole save.
		String fn = filer.getFile();
		if (fn!=null)
		{
			String mpname;
			// The preset takes its name from the file name without extension: "foo.jmxd" gives
			// name "foo", and "foo" gives name "foo" while the file becomes "foo.jmxd".
			if (fn.endsWith(".jmxd"))
			{
				mpname = fn.substring(0,fn.length()-5);
			}
			else
			{
				mpname = fn;
				fn = fn + ".jmxd";
			}
			String dir = filer.getDirectory();
			if (dir!=null && dir.length()>0)
			{
				// Adds a separator only when the directory lacks a trailing one, so "/tmp" and
				// "/tmp/" both yield "/tmp/foo.jmxd".
				if (!dir.endsWith(File.separator)) fn = dir + File.separator + fn;
				else fn = dir + fn;
			}
			jep.getControlPanel().setStatus("Saving to "+fn, false);
			JuliaPreset output = jep.getControlPanel().getJuliaPreset(mpname);
			ObjectOutputStream oos = null;
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(fn);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(output);
				oos.close();
				// Clearing the reference after a successful close stops the finally block from
				// closing it a second time.
				oos = null;
				jep.getControlPanel().setStatus("Wrote " + fn, false);
			}
			catch (Exception ie)
			{
				jep.getControlPanel().setStatus("Error writing " + fn, true);
				System.err.println("Unable to write " + fn + ": " + ie);
			}
			finally
			{
				// Runs on both success and failure; close errors are ignored, since the status
				// line already reports the outcome.
				if (oos!=null)
				{
					try { oos.close(); } catch (Exception ig) {}
				}
				if (fos!=null)
				{
					try { fos.close(); } catch (Exception ig) {}
				}
			}
		}
	} // saveAsPreset

	/**
	 * Chooses a filename and loads saved parameters
	 */
	public void loadPreset()
	{
		filer.setTitle("JManEx Saved Parameters (.jmxd)");
		filer.setFile("julia-data-" + imcounter + ".jmxd");
		imcounter++;
		// LOAD mode is set only around this dialog and restored to SAVE right after, because the
		// other save commands reuse the same dialog.
		filer.setMode(FileDialog.LOAD);
		filer.show();
		String fn = filer.getFile();
		filer.setMode(FileDialog.SAVE);
		if (fn!=null)
		{
			String dir = filer.getDirectory();
			if (dir!=null && dir.length()>0)
			{
				if (!dir.endsWith(File.separator)) fn = dir + File.separator + fn;
				else fn = dir + fn;
			}
			jep.getControlPanel().setStatus("Loading from "+fn, false);
			// Load a saved preset
			Preset mp;
			ObjectInputStream ois = null;
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(fn);
				ois = new ObjectInputStream(fis)
				{
					protected Class resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException
					{
						// Every class the stream names is checked before being loaded; a refused
						// name raises InvalidClassException, which the catch below reports as a
						// failed load.
						if (!isDataClassName(desc.getName()))
						{
							throw new InvalidClassException(desc.getName(), "Unexpected class in saved data");
						}
						return super.resolveClass(desc);
					}
				};
				// A stream whose top object is not a Preset fails this cast and lands in the same
				// catch.
				mp = (Preset)ois.readObject();
				ois.close();
				ois = null;
				// A Julia preset replaces this window's parameters and restarts the computation;
				// any other preset type opens in a new window of its own kind.
				if (mp instanceof JuliaPreset)
				{
					jep.getControlPanel().setStatus("Loaded "+fn, false);
					jep.getControlPanel().applyJuliaPreset((JuliaPreset)mp);
					jep.getControlPanel().go();
				}
				else
				{
					mp.createExplorerInstance().show();
				}
			}
			catch (Exception ie)
			{
				jep.getControlPanel().setStatus("Unable to load "+fn, true);
				System.err.println("Unable to load saved data " + fn);
				System.err.println("Exception was: " + ie);
			}
			finally
			{
				if (ois!=null)
				{
					try { ois.close(); } catch (Exception ig) {}
				}
				if (fis!=null)
				{
					try { fis.close(); } catch (Exception ig) {}
				}
			}
		}
	}

	/**
	 * Tells whether a class named in a saved data file belongs to this
	 * program or to the core Java library.
	 */
	private static boolean isDataClassName(String name)
	{
		// For array names only the element type is tested: "[[Ljava.lang.String;" becomes
		// "java.lang.String", and "[I" becomes "I".
		int arr = name.lastIndexOf('[');
		if (arr >= 0)
		{
			name = name.substring(arr + 1);
			if (name.startsWith("L") && name.endsWith(";"))
				name = name.substring(1, name.length() - 1);
		}
		// Accepted are names with no package, which includes this program's own top-level classes
		// and primitive array elements, plus the "java.", "util." and "grad." packages;
		// "javax.swing.X" fails because it does not start with "java.".
		return name.indexOf('.') < 0 || name.startsWith("java.") || name.startsWith("util.")
			|| name.startsWith("grad.");
	}

	/**
	 * Refuses, in a saved data stream, each class that isDataClassName does not accept.
	 */
	static final ObjectInputFilter DATA_FILTER = new ObjectInputFilter()
	{
		public Status checkInput(FilterInfo info)
		{
			Class c = info.serialClass();
			// Returns UNDECIDED rather than ALLOWED for accepted classes, leaving other limits to
			// any further filters; entries with no class, such as depth or size checks, are never
			// rejected here.
			return (c != null && !isDataClassName(c.getName())) ? Status.REJECTED : Status.UNDECIDED;
		}
	};

	/**
	 * Chooses a filename and saves the canvas image to a file.
	 */
	public void saveAsTarga()
	{
		filer.setTitle("JManEx Save Image as TARGA (.tga)");
		filer.setFile("mandelbrot-image-" + imcounter + ".tga");
		imcounter++;
		// Each image command only primes the shared dialog's title and suggested name, then hands
		// off to saveAs.
		saveAs(ImageDumper.FORMAT_TGA);
	}

	/**
	 * Chooses a filename and saves the canvas image to a file.
	 */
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



	/**
	 * Chooses a filename and saves the canvas image to a file.
	 * @param fmt image format code (0 PPM, 1 Targa, 2 PNG, 3 JPEG)
	 */
	public void saveAs(int fmt)
	{
		// Uses whatever title and file name the caller set on the shared dialog just before.
		filer.show();
		String fn = filer.getFile();
		if (fn!=null)
		{
			String dir = filer.getDirectory();
			if (dir!=null && dir.length()>0)
			{
				if (!dir.endsWith(File.separator)) fn = dir + File.separator + fn;
				else fn = dir + fn;
			}
			jep.getControlPanel().setStatus("Saving to "+fn, false);
			// The canvas does the writing and returns a message; null leaves the "Saving to"
			// status in place.
			String errmsg = jep.getCanvas().saveFile(fn, fmt);
			// The message is flagged as an error unless it begins with "Wrote ", which marks
			// success.
			if (errmsg != null) jep.getControlPanel().setStatus(errmsg, !errmsg.startsWith("Wrote "));
		}
	}

	/**
	 * Receives status notifications from the canvas registered in init; nothing is done with them
	 * here.
	 */
	public void update(Observable obs, Object arg)
	{
	}

} // JuliaExplorerFrame
