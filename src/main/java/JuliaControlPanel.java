/*
 * Builds and runs the AWT control panel for a Julia-set view: seed, corner and size fields, a
 * Julia mode and preset chooser, a colour-cycling and mapping-mode group, a gradient preview with
 * presets, GO/Stop buttons and a popup menu for the display. The constructor only builds widgets,
 * so setDisplayCanvas and setStatusLine must be called before rendering, status output or history
 * can work. Buttons, choices and menu items all pass through action(), while the display, the
 * gradient designer and the background picker report back through update(). A run reads the fields
 * in recomputeFromCoords, hands them to the display, and records the display's resulting state in
 * a history list that historyGo walks.
 */
import grad.BasicGradientPainter;
import grad.GradientCanvas;
import grad.LinearGradientPainter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import util.ColorPicker;
import util.InsetPanel;
import util.ValidatingNumericField;

/** Control panel for julia mandelbrot exploration
 * @see       Preset
 */
public class JuliaControlPanel implements Observer, ActionListener,
                                      ItemListener, WindowListener { 
		 
		 
  	final String bannerString = "Java Mandelbrot Explorer";
  	final String bannerFontName = "SansSerif";
  	final int bannerFontStyle = Font.BOLD;
  	final int bannerFontSize = 12;
    Font bannerFont;
    Label juliaModeLabel;
    Label juliaPresetsLabel;
    Label coordLabel;
    Label seedLabel;
    Label plus0Label;
    Label i0Label;
    Label cornerLabel;
    Label plusLabel;
    Label i1Label;
    Label sizeLabel;
    Label xLabel;
    Label i2Label;
    Label colorsLabel;
    Label backgroundLabel;
    Label cycleCaptionLabel;
    Label modeCaptionLabel;
    Label gradPresetsLabel;
    Label pointColorsLabel;
	
    Button setButton;
	Button editButton;
	Button goButton;
	Button stopButton;
	Button cyclesLessButton;
	Button cyclesMoreButton;

    ValidatingNumericField seedxField;
    ValidatingNumericField seedyField;

	ValidatingNumericField cornerxField;
    ValidatingNumericField corneryField;
    ValidatingNumericField sizexField;
    ValidatingNumericField sizeyField;
	
	ValidatingNumericField cyclesField;
	
	
	
	/**
	 * Root of the layout that asPanel returns: topPanel goes NORTH, rightPanel CENTER and
	 * leftPanel EAST.
	 */
	Panel thisPanel;  // bottom-level panel.
	Panel topPanel;
	Panel leftPanel;
	Panel rightPanel;
	Panel coordsPanel;
	Panel coord2Panel;
	Panel colorsPanel;
	Panel cyclesPanel;
	Panel modesPanel;
	Panel cmPanel;
	Panel gradPanel;
	
	/**
	 * Gradient preview canvas, built around lgp; preset and designer changes are copied into it in
	 * place rather than replacing it.
	 */
	GradientCanvas lgc;
	LinearGradientPainter lgp;
    Choice juliaModeChoice;
    Choice presetsChoice;
    Choice modesChoice;
    Choice gradPresetsChoice;
	/**
	 * Non-modal editor for the exterior gradient; its Apply reaches update() as a
	 * BasicGradientPainter argument.
	 */
	GradDesignerDialog gradDesigner;
	ColorPicker backgroundColorPicker;
	GradientPresets gradPresets;
	
    PopupMenu displayMenu;
    MenuItem homeMenuItem;
	MenuItem zoomOutMenuItem;

    MenuItem zoomWayOutMenuItem;
    MenuItem refreshMenuItem;
    /**
     * Set once the first extra item is added, so addToDisplayMenu inserts only one separator
     * between the built-in items and added ones.
     */
    boolean hasSeparator;

	
	
	/**
	 * Receives the six coordinate fields in the constructor.
	 */
	Vector validatingFieldsVector = new Vector();

	
	/**
	 * Holds the default presets in the same order as the entries of presetsChoice, so a selected
	 * index maps straight to its preset.
	 */
	Vector presetsVector;
	/**
	 * Saved views for back/forward navigation; historyIndex points at the entry currently shown
	 * and starts at 0 even while the list is empty.
	 */
	Vector historyVector = new Vector();
	int historyIndex = 0;
	
	Frame myOwner;
	/**
	 * Last owner-window position seen by the two edit dialogs; it starts at (-10, -10) so the
	 * first call normally positions the dialog.
	 */
	Point myOwnerPosition;
	Point2D.Double displaySeed;
	
	JuliaDisplayCanvas display;

    /**
     * Created in setDisplayCanvas from lgp with a black default colour; stays null until then, so
     * the colour handlers check it first.
     */
    GradientPixelMapper mapper;
	
		
	/**
	 * Stays null until setStatusLine is called, and setStatus then writes nothing.
	 */
	Label statusLine;
		
	public Panel asPanel() { return thisPanel; }
		
    /**
     * Copies the display's seed into the seed fields, or zeros them when jdc is null, then builds
     * a fresh pixel mapper. With a display, it installs the mapper, subscribes this panel to
     * status and rubber-band notices, and attaches the popup menu.
     */
    public void setDisplayCanvas (JuliaDisplayCanvas jdc) {
		display = jdc;
		if (jdc != null) {
			displaySeed = jdc.getSeed();
			seedxField.setValue(displaySeed.x);
			seedyField.setValue(displaySeed.y);
		}
		else {
			displaySeed = null;
			seedxField.setValue(0.0);
			seedyField.setValue(0.0);
		}
		
		mapper = new  GradientPixelMapper(lgp, Color.black);
		
		if (display != null) {
			display.setPixelMapper(mapper);
			display.addStatusObserver(this);     // pick up new status messages
			display.addRBObserver(this);         // pick up rubber band rect
			display.add(displayMenu);
			display.setPopup(displayMenu);
		}
	}
	
	

	public void setStatusLine(Label sl) { statusLine = sl; }		
		

	
	
	/** Constructor 
	 */
	public JuliaControlPanel(Frame owner) {

		// Created first because its names fill gradPresetsChoice further down.
		gradPresets = new GradientPresets();
				
		
		myOwner = owner;
		// An off-screen start value so the first editBackground or editExterior call sees a
		// changed position and places its dialog.
		myOwnerPosition = new Point(-10, -10);
		if (owner != null)
			owner.addWindowListener(this);

                juliaModeLabel      = new Label ("Julia mode:", Label.RIGHT);
                juliaPresetsLabel   = new Label ("   Presets:", Label.RIGHT);
                coordLabel          = new Label ("Coordinates:", Label.LEFT);
                seedLabel           = new Label ("Seed:", Label.RIGHT);
                plus0Label             = new Label ("+");
                i0Label             = new Label ("i");
                cornerLabel         = new Label ("Corner:", Label.RIGHT);
                plusLabel             = new Label ("+");
                i1Label             = new Label ("i");
                sizeLabel           = new Label ("Size:", Label.RIGHT);
                xLabel             = new Label ("x");
                i2Label             = new Label ("i");
                colorsLabel         = new Label ("Colors:  ");
                backgroundLabel     = new Label ("background", Label.RIGHT);
                cycleCaptionLabel   = new Label ("", Label.RIGHT);
                modeCaptionLabel    = new Label ("", Label.RIGHT);
                pointColorsLabel   = new Label (" point colors", Label.RIGHT);
				
                // Opens the background colour picker; the picker is given this button as well.
                setButton = new Button ("Edit..");
                setButton.setBackground(Color.black);
                setButton.setForeground(Color.white);
                setButton.addActionListener (this);

                editButton = new Button ("Edit..");
                editButton.addActionListener (this);

                cyclesLessButton = new Button ("<");
                cyclesLessButton.addActionListener (this);

                cyclesMoreButton = new Button (">");
                cyclesMoreButton.addActionListener (this);

                goButton = new Button ("GO!");
                goButton.addActionListener (this);

                stopButton = new Button ("Stop");
                stopButton.addActionListener (this);
	

	// right ...
    seedxField        = new ValidatingNumericField(6, -2.0, 2.0);
		seedxField.setFormatter(null);
		validatingFieldsVector.addElement(seedxField);   // add to list

    seedyField        = new ValidatingNumericField(6, -2.0, 2.0);
		seedyField.setFormatter(null);
		validatingFieldsVector.addElement(seedyField);   // add to list


		cornerxField = new ValidatingNumericField (7, -3.0, 3.0);
		cornerxField.setFormatter(null);
		validatingFieldsVector.addElement(cornerxField);   // add to list

        corneryField = new ValidatingNumericField(7, -3.0, 3.0);
		corneryField.setFormatter(null);
		validatingFieldsVector.addElement(corneryField);   // add to list
	
 
		sizexField   = new ValidatingNumericField(7,  0.0, 6.0);
		sizexField.setFormatter(null);
		validatingFieldsVector.addElement(sizexField);   // add to list

 
        sizeyField   = new ValidatingNumericField(7,  0.0, 6.0);
		sizeyField.setFormatter(null);
		validatingFieldsVector.addElement(sizeyField);   // add to list
	
	
		// Starts at 1.0 and only the < and > buttons change it.
		cyclesField   = new ValidatingNumericField(3,  0.0, 100.0);
		cyclesField.setEditable(false);  // changed only via the cycles arrows
		cyclesField.setValue(1.0);
	
	
		thisPanel    = new Panel(new BorderLayout(2, 2));
		thisPanel.setBackground(Color.lightGray);

		leftPanel = (new InsetPanel(new BorderLayout(2,2))).setInsetAmount(2, 5, 2, 2);
		topPanel = new Panel(new BorderLayout(2, 2));
		leftPanel.setBackground(Color.lightGray);
		rightPanel = (new InsetPanel(new BorderLayout(2, 2))).setInsetAmount(2, 2, 2, 5);
		rightPanel.setBackground(Color.lightGray);
		coordsPanel = new Panel(new BorderLayout(2, 2));
		coordsPanel.setBackground(Color.lightGray);
		colorsPanel = new Panel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		colorsPanel.setBackground(Color.lightGray);
		cmPanel = new InsetPanel(new BorderLayout(1, 1));
		((InsetPanel) cmPanel).setInsetAmount(1, 1, 3, 1);
		cyclesPanel = new Panel(new BorderLayout(1, 1));
		modesPanel = new Panel(new BorderLayout(1, 1));
		gradPanel = new Panel(new BorderLayout(1, 1));
	
		// The designer is created before lgp because lgp starts as a copy of the designer's
		// painter.
		gradDesigner = new GradDesignerDialog (owner, "JManEx: Mandelbrot Exterior Gradient");
		gradDesigner.addApplyObserver(this);
		
		lgp =  new LinearGradientPainter(gradDesigner.getPainter());
		lgc = new GradientCanvas(lgp);
		lgc.setSize(160, 26);

        juliaModeChoice = new Choice();
        juliaModeChoice.addItemListener(this);
		for (int jx = 0; jx < JuliaPreset.MODE_NAMES.length; ++jx)
			juliaModeChoice.add(JuliaPreset.MODE_NAMES[jx]);
		
        modesChoice = new Choice();
        modesChoice.addItemListener(this);
		for (int mx = 0; mx < PixelMapper.MODE_NAMES.length; ++mx)
			modesChoice.add(PixelMapper.MODE_NAMES[mx]);
	
	
        presetsChoice = new Choice();
        presetsChoice.addItemListener(this);
	
		presetsVector = new Vector();
		Object[] pvx = JuliaPreset.getDefaultPresetsList();
		for (int pvxi = 0; pvxi < pvx.length; ++pvxi) {
			presetsVector.addElement(pvx[pvxi]);
			// Each entry is cast to Preset for its name; the vector keeps the same order, which
			// the presetsChoice branch of action() needs.
			presetsChoice.add(((Preset) pvx[pvxi]).getName());
		}
	

        gradPresetsChoice = new Choice();
        gradPresetsChoice.addItemListener(this);

		for (int gx = 0; gx < gradPresets.getCount(); ++gx)
		    gradPresetsChoice.add(gradPresets.getName(gx));
		
        backgroundColorPicker = new ColorPicker
			                      ("JManEx: Julia set background", setButton);
		backgroundColorPicker.addObserver(this);

        // Popup for the display canvas; it is attached only when setDisplayCanvas gets a non-null
        // canvas.
        displayMenu = new PopupMenu();
        homeMenuItem = new MenuItem("Home (full set)");
			homeMenuItem.addActionListener(this);
       displayMenu.add(homeMenuItem);
	 zoomOutMenuItem = new MenuItem("Zoom out");
		zoomOutMenuItem.addActionListener(this);
       displayMenu.add(zoomOutMenuItem);
		 refreshMenuItem = new MenuItem("Refresh");
		refreshMenuItem.addActionListener(this);
       displayMenu.add(refreshMenuItem);
		
        hasSeparator = false;
		
		bannerFont = new Font(bannerFontName, bannerFontStyle, bannerFontSize);
	
		Panel tmPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 2,2));
		tmPanel.add(juliaModeLabel);
	  tmPanel.add(juliaModeChoice);
		tmPanel.add(juliaPresetsLabel);
	  tmPanel.add(presetsChoice);
	  topPanel.add(tmPanel, BorderLayout.WEST);
	
		coordLabel.setFont(bannerFont);
		colorsLabel.setFont(bannerFont);
	
	
		Panel ctpanel = new Panel(new BorderLayout(2, 2));
		Panel seedPanel = new Panel(new BorderLayout(1, 1));
		seedPanel.add(seedLabel, BorderLayout.WEST);
	
		Panel seedCoordPanel = new Panel(new GridLayout(1, 2, 0, 0));
		Panel sdxPanel = new Panel(new BorderLayout(1, 1));
    sdxPanel.add(seedxField, BorderLayout.CENTER);
		sdxPanel.add(plus0Label, BorderLayout.EAST);
		seedCoordPanel.add(sdxPanel);
		Panel sdyPanel = new Panel(new BorderLayout(1, 1));
    sdyPanel.add(seedyField, BorderLayout.CENTER);
		sdyPanel.add(i0Label, BorderLayout.EAST);
		seedCoordPanel.add(sdyPanel);
	
		seedPanel.add(seedCoordPanel, BorderLayout.CENTER);
		ctpanel.add(coordLabel, BorderLayout.WEST);
		ctpanel.add(seedPanel, BorderLayout.CENTER);
		rightPanel.add(ctpanel, BorderLayout.NORTH);
	
		coordsPanel = (new InsetPanel(new GridLayout(2, 1)))
		                                 .setInsetAmount(5, 1, 1, 1);
		Panel cnPanel = new InsetPanel(new BorderLayout(2, 2));
		Panel cornerPanel = new Panel(new BorderLayout(1, 1));
		cornerPanel.add(cornerLabel, BorderLayout.WEST);
		cornerPanel.setBackground(Color.lightGray);
	
		Panel cornerCoordPanel = new Panel(new GridLayout(1, 2, 0, 0));
		Panel ccxPanel = new Panel(new BorderLayout(1, 1));
    ccxPanel.add(cornerxField, BorderLayout.CENTER);
		ccxPanel.setBackground(Color.lightGray);
		ccxPanel.add(plusLabel, BorderLayout.EAST);
		cornerCoordPanel.add(ccxPanel);
		cornerCoordPanel.setBackground(Color.lightGray);
		Panel ccyPanel = new Panel(new BorderLayout(1, 1));
    ccyPanel.add(corneryField, BorderLayout.CENTER);
		ccyPanel.setBackground(Color.lightGray);
		ccyPanel.add(i1Label, BorderLayout.EAST);
		cornerCoordPanel.add(ccyPanel);
	
	
		cornerPanel.add(cornerCoordPanel, BorderLayout.CENTER);
		cnPanel.add(cornerPanel, BorderLayout.NORTH);
		coordsPanel.add(cnPanel);
	
	
		Panel sizePanel = new Panel(new BorderLayout(1, 1));
		sizePanel.add(sizeLabel, BorderLayout.WEST);
		sizePanel.setBackground(Color.lightGray);
	
		Panel snPanel = new InsetPanel(new BorderLayout(2, 2));
		Panel sizeCoordPanel = new Panel(new GridLayout(1, 2, 0, 0));
		Panel csxPanel = new Panel(new BorderLayout(1, 1));
    csxPanel.add(sizexField, BorderLayout.CENTER);
		csxPanel.setBackground(Color.lightGray);
		csxPanel.add(xLabel, BorderLayout.EAST);
		sizeCoordPanel.add(csxPanel);
		Panel csyPanel = new Panel(new BorderLayout(1, 1));
    csyPanel.add(sizeyField, BorderLayout.CENTER);
		csyPanel.setBackground(Color.lightGray);
		csyPanel.add(i2Label, BorderLayout.EAST);
		sizeCoordPanel.add(csyPanel);
		sizeCoordPanel.setBackground(Color.lightGray);
	
		sizePanel.add(sizeCoordPanel, BorderLayout.CENTER);
		snPanel.add(sizePanel, BorderLayout.NORTH);
		coordsPanel.add(snPanel);
		coordsPanel.setBackground(Color.lightGray);
		rightPanel.add(coordsPanel, BorderLayout.CENTER);
		
    InsetPanel rgPanel = new InsetPanel(new BorderLayout(1, 1));
		rgPanel.setInsetAmount(3);

    rgPanel.setBackground(Color.lightGray);
		rgPanel.add(goButton, BorderLayout.CENTER);
		rgPanel.add(stopButton, BorderLayout.SOUTH);
		stopButton.setEnabled(false);
		rightPanel.add(rgPanel, BorderLayout.WEST);
	
		// left...
		colorsPanel.add(colorsLabel);
		colorsPanel.add(backgroundLabel);
		colorsPanel.add(setButton);
		colorsPanel.add(pointColorsLabel);
		colorsPanel.add(editButton);
		leftPanel.add(colorsPanel, BorderLayout.NORTH);
		
		cyclesPanel.add(cycleCaptionLabel, BorderLayout.WEST);
		Panel cvPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 1, 5));
		cvPanel.add(cyclesLessButton);
		cvPanel.setBackground(Color.lightGray);
		cvPanel.add(cyclesField);
		cvPanel.add(cyclesMoreButton);
		cyclesPanel.add(cvPanel, BorderLayout.CENTER);
		
		modesPanel.add(modeCaptionLabel, BorderLayout.WEST);
		modesPanel.add(modesChoice, BorderLayout.CENTER);
		
		cmPanel.add(cyclesPanel, BorderLayout.NORTH);
		cmPanel.add(modesPanel, BorderLayout.SOUTH);
		
		leftPanel.add(cmPanel, BorderLayout.WEST);
		
		Panel lgcPanel = new InsetPanel(new BorderLayout(1, 1));
		lgcPanel.setBackground(Color.black);
		lgcPanel.add(lgc, BorderLayout.CENTER);
		Panel lxPanel = new Panel(new BorderLayout(1, 0));
        Panel lx2Panel = (new InsetPanel(new BorderLayout(1, 1)))
                                           .setInsetAmount(0, 1, 3, 1);
        gradPresetsLabel = new Label ("Presets:", Label.RIGHT);
		lx2Panel.add(gradPresetsChoice, BorderLayout.CENTER);
		lx2Panel.add(gradPresetsLabel, BorderLayout.WEST);
		lxPanel.add(lx2Panel, BorderLayout.SOUTH);
		lxPanel.add(lgcPanel, BorderLayout.CENTER);

		leftPanel.add(lxPanel, BorderLayout.CENTER);
		
	
    	thisPanel.add(topPanel,   BorderLayout.NORTH);
    	thisPanel.add(rightPanel, BorderLayout.CENTER);
    	thisPanel.add(leftPanel,  BorderLayout.EAST);


	// Fills the corner and size fields with the starting bounds; the seed fields stay empty until
	// setDisplayCanvas fills them.
	setCoords (JuliaPreset.JULIA_START_BOUNDS);

	display = null;
	mapper = null;

	statusLine = null;

    }

	/**
	 * Adds a separator before the first extra item only, so later items go under the same
	 * separator.
	 */
	public void addToDisplayMenu(MenuItem m) {
		if (!hasSeparator) {
			displayMenu.addSeparator();
			hasSeparator = true;
		}
		displayMenu.add(m);
	}


	public void setCoords(Rectangle2D.Double r) {
	  cornerxField.setValue(r.x);
	  corneryField.setValue(r.y);
	  sizexField.setValue(r.width);
	  sizeyField.setValue(r.height);
	}
	
	
	/**
	 * Action and item events both end in action(), which compares the event source with each
	 * control.
	 */
	public void actionPerformed(ActionEvent ae) {
		action(ae.getSource());
	}
	
	public void itemStateChanged(ItemEvent ie) {
		action(ie.getSource());
	}
	
	/**
	 * Dispatches on the notice's type. A display sends itself when a rubber band is drawn, the
	 * designer sends its painter on Apply, the picker sends itself, and the display sends status
	 * values and run codes.
	 */
	public void update(Observable obs, Object arg) {
		if (arg instanceof JuliaDisplayCanvas) {
			Rectangle2D.Double r = ((JuliaDisplayCanvas) arg).rbGetRect();
			// A missing or zero-area rectangle, such as a plain click, leaves the coordinate
			// fields unchanged.
			if (r == null || r.width <= 0.0 ||  r.height <= 0.0)
				return;
			setCoords(r);
		}

		else if (arg instanceof BasicGradientPainter) {
			BasicGradientPainter otherpainter = gradDesigner.getPainter();
			// Copies the designer's gradient into lgp in place, so every holder of lgp sees the
			// new colours.
			lgp.copyFrom(otherpainter);
		}
		
		else if (arg instanceof ColorPicker) {
			if (mapper != null) mapper.setDefault(((ColorPicker) arg).getSelectedColor());
		}
		
		else if (arg instanceof StatusValue) {
			setStatus((StatusValue) arg);
		}
		
		else if (arg instanceof StatusCode) {
			// While a run is active only Stop is enabled; when it ends only GO is.
			if (arg == StatusCode.RUNNING) {
				stopButton.setEnabled(true);
				goButton.setEnabled(false);
			}
			else if (arg == StatusCode.NOT_RUNNING)   {
				stopButton.setEnabled(false);
				goButton.setEnabled(true);
			}
			else if (arg == StatusCode.CMD_ZOOM_IN || arg == StatusCode.CMD_ZOOM_OUT) {
			
				// nothing to do; the new rect arrives via the rubber band notification.
				
			}
				
				
		}
	    
	}
	
	
	
	
	/** reset all parameter values to those of jp */
	public void applyJuliaPreset(JuliaPreset jp) {
		// Nothing happens without both a preset and a display. The display is disabled while its
		// limits are changed and re-enabled afterwards. Fields, mode and gradient are updated but
		// nothing is computed; the user must press GO.
		if (jp != null && display != null) {
			display.setEnabled(false);
			display.setLimit(jp.getLimit());
			display.setCountLimit(jp.getCountLimit());
			display.setSumLimit(jp.getSumLimit());
		    setSeedCoords(jp.getSeed());
			if (jp.getGradient() != null)
	        	lgc.getGradient().copyFrom(jp.getGradient());
    		juliaModeChoice.select(jp.getMode());
			labelColors(jp.getMode());
		    setCoords(jp.getValue());
			display.setEnabled(true);
			setStatus("Applied '" + jp.getName() + "'.  Hit 'Go' to render.", false);
		}
	}
		

	/**
	 * Captures the display's current seed, compute rectangle, limits and mode, not the text
	 * fields, together with lgp's gradient. Needs a display, since every value comes from it.
	 */
	public JuliaPreset getJuliaPreset(String n) {
       	JuliaPreset pre =  new JuliaPreset(
       	               n, 
       	               display.getSeed().x,
       	               display.getSeed().y,
				           display.getComputeRect(), 
				           display.getSumLimit(),
				           display.getCountLimit(),
				           display.getLimit(), 
				           (short) display.getComputeMode());
		pre.setGradient(lgp);
		return pre;
	}

		
	/**
	 * Mode index 1 renames the two colour controls to interior and exterior; every other index
	 * uses background and point colours.
	 */
	void labelColors(int jx) {
		if (jx == 1) {
			backgroundLabel.setText("interior");
			pointColorsLabel.setText("exterior");
		}
		else {
			backgroundLabel.setText("background");
			pointColorsLabel.setText("point colors");
		}
	}

	/** handle events from action and item listeners */
	public void action(Object btn) {
		if (btn == setButton) 
			editBackground();
		else if (btn == editButton) 
			editExterior();
		else if (btn == cyclesLessButton || btn == cyclesMoreButton) {
			double v = cyclesField.getValue();
			// Steps are reciprocal (0.8 × 1.25 = 1), so one < undoes one >: 1.0 becomes 1.25 then
			// 1.5625, and 1.0 becomes 0.8 going down. The new value goes to the field, the preview
			// and the mapper.
			v *= (btn == cyclesLessButton)? 0.8 : 1.25;
			cyclesField.setValue(v);
			lgc.setCycles(v);
			if (mapper != null) mapper.setCycles(v);
		}
		else if (btn == presetsChoice) {
			int px = presetsChoice.getSelectedIndex();
			// The choice index is also the index into presetsVector.
			Preset pre = (JuliaPreset) presetsVector.elementAt(px); 
			if (pre instanceof JuliaPreset) {
				applyJuliaPreset((JuliaPreset) pre);
			}
		}
		else if (btn == juliaModeChoice) {
			// The mode choice's entries follow JuliaPreset.MODE_NAMES, so the selected index is
			// also the mode number passed to the display.
			int jx = juliaModeChoice.getSelectedIndex();
			labelColors(jx);

			if (display != null) {
				setStatus ("Setting Julia display mode to " + JuliaPreset.MODE_NAMES[jx] + ".", false);
				display.setJuliaMode(jx);
			}
		}
		else if (btn == modesChoice) {
			int nm = modesChoice.getSelectedIndex();
			if (display != null) {
				setStatus("Set mapping mode to " + nm, false);
				display.setMappingMode(nm);
			}
		}
		else if (btn == gradPresetsChoice) {
			int gm = gradPresetsChoice.getSelectedIndex();
			setStatus("Using gradient prefix " + gradPresets.getName(gm), false);
			// The preset gradient is copied into the preview's existing gradient instead of
			// replacing it.
			lgc.getGradient().copyFrom(gradPresets.getGradient(gm));
		}
		else if (btn== goButton) 
			go();
		else if (btn== stopButton) {
			if (display != null) {
				display.abortComputation();
			}
		}
		else if (btn == homeMenuItem)
			home();
		else if (btn == zoomOutMenuItem)
			zoomOut(0.5);
		else if (btn == refreshMenuItem)
			refresh();
	}
	
	
	public void refresh() {
		if (display != null) display.remapAllData();
	}
	
	public void zoomOut(double factor) {
			if (display != null) {
				// display.zoom returns the new compute rectangle, or null when there is no current
				// view; only a successful zoom updates the fields and history.
				Rectangle2D.Double dr = display.zoom(factor);
				if (dr == null) {
					setStatus(
			new StatusValue("No coordinates from which to zoom out.", 
			   0, true));
				}
				else {
					setCoords(dr); 
					addHistory();
				}
			}
		}
	
	
	/**
	 * Forces validation of all six fields and records the result in the history.
	 */
	public void go() {
		if (display != null) {
			recomputeFromCoords(true, true);
		}
	}
	
	/**
	 * Adds the view just computed to the history, after the current entry, as the Mandelbrot
	 * control panel does.
	 */
	public void addHistory() {
		// The first entry goes in at index 0; later entries go right after the current one. From
		// index 0 in a 3-entry list, the new entry lands at 1 and the old entries 1 and 2 move to
		// 2 and 3.
		if (historyVector.size() > 0) ++historyIndex;
		historyVector.insertElementAt(getJuliaPreset("h"), historyIndex);
	}
	
	/** Recompute the previous or next view of the history, or say there is none. */
	public void historyGo(boolean forward) {
		// Moving back from index 0 gives -1 and forward from the last entry gives size, and both
		// are reported as errors without changing historyIndex.
		int hx = historyIndex + (forward ? 1 : -1);
		if (hx < 0 || hx >= historyVector.size()) {
			setStatus(new StatusValue("Can't go " + (forward ? "forward" : "back") + "!", 0, true));
			return;
		}
		historyIndex = hx;
		applyJuliaPreset((JuliaPreset) historyVector.elementAt(hx));
		// addToHistory is false so moving through the history does not add new entries.
		recomputeFromCoords(true, false);
	}
	
	public void home() {
        // Only the corner and size fields are reset; the seed and Julia mode keep their current
        // values before go() renders.
        try {
            setCoords
			  (JuliaPreset.JULIA_START_BOUNDS);
	    }
	    catch (Exception e) {
		    System.err.println("Bad preset: " + e);
	    }
		go();
	}


	public void editBackground() {
		// Assumes a non-null owner frame, because the dialog is placed relative to the owner's
		// bounds.
		Rectangle mob = myOwner.getBounds();
		
		// The picker moves only when the owner has moved since the last call, so a user who moved
		// the picker keeps that position.
		if (mob.x != myOwnerPosition.x || mob.y != myOwnerPosition.y) {
			myOwnerPosition.x = mob.x;
			myOwnerPosition.y = mob.y;
			backgroundColorPicker.setLocation(myOwnerPosition.x + 20, 
			                                       myOwnerPosition.y + 90);
		}
		backgroundColorPicker.show();
	}


	public void editExterior() {
		Rectangle mob = myOwner.getBounds();
		
		if (mob.x != myOwnerPosition.x || mob.y != myOwnerPosition.y) {
			myOwnerPosition.x = mob.x;
			myOwnerPosition.y = mob.y;
			gradDesigner.setLocation
			              (myOwnerPosition.x + 40, myOwnerPosition.y + 295);
		}
		
		gradDesigner.setModal(false);
		// Loads the designer with the current gradient so editing starts from what is shown; Apply
		// later copies it back through update().
		gradDesigner.getPainter().copyFrom(lgc.getGradient());
							
		gradDesigner.setVisible(true);      // shows it if it isn't already..
		gradDesigner.start();
	}
	
	
	/**
	 * Both are static so every panel shares them; setStatus compares them with the label's current
	 * colour by reference.
	 */
	protected static Color normalColor = Color.black;       // status bar colors.
	protected static Color errorColor = new Color(160, 0, 0);
		
	/** convenience version */
	public void setStatus(String sts, boolean iserr) {
		// Code -1 marks a plain message with no numeric code.
		setStatus(new StatusValue(sts, -1, iserr));
	}
		

	/** set the status to sv  */
	protected void setStatus(StatusValue sv) {
		if (statusLine != null) {    
			Color cfg = statusLine.getForeground();
			// The foreground is set only when it differs from the colour required.
			if (sv.isError()) {
				if (cfg != errorColor)
					statusLine.setForeground(errorColor);
			}
			else if (normalColor != cfg)
				statusLine.setForeground(normalColor);
			statusLine.setText(sv.toString());
		}
	}
	
	
	
	/**
	 * Builds the rectangle from the four corner and size fields: corner x and y give the origin,
	 * size x and y the width and height.
	 */
	public Rectangle2D.Double getCoordFieldValues() {
		Rectangle2D.Double r = new Rectangle2D.Double(cornerxField.getValue(),
		                               corneryField.getValue(),
		                               sizexField.getValue(),
		                               sizeyField.getValue());
		return r;
	}
		
	public void setSeedCoords(Point2D.Double p) {
		seedxField.setValue(p.x);
		seedyField.setValue(p.y);
	}	
	
	public Point2D.Double getSeedCoords() {
		Point2D.Double ret =  new Point2D.Double(
		                     seedxField.getValue(),
		                     seedyField.getValue());
		return ret;
	}

	
	/** Recompute based on contents of seed, size and corner fields */
	protected void recomputeFromCoords(boolean force, boolean addToHistory) {
		
		// Without a display nothing is validated or computed.
		if (display == null) return;
		
		int count = 0;
		// All six fields are always checked, even after an earlier failure, so the message gives
		// the full count; two bad fields give "2 invalid coordinate values".
		if (!seedxField.validate(force))   ++count;
		if (!seedyField.validate(force))   ++count;
		if (!cornerxField.validate(force)) ++count;
		if (!corneryField.validate(force)) ++count;
		if (!sizexField.validate(force))   ++count;
		if (!sizeyField.validate(force))   ++count;
		
		if (count > 0) {
			setStatus(new StatusValue (count + " invalid coordinate values",
			                                    0, 
											    true));
		}
		else {
			Rectangle2D.Double r = getCoordFieldValues();
			Point2D.Double seed = getSeedCoords();
			short newmode = (short) juliaModeChoice.getSelectedIndex();

			setStatus(new StatusValue ("Initiating computation, please wait..."));
			// The display is disabled while the seed and mode change and enabled again before
			// adjustCompBounds starts work on the new rectangle.
			display.setEnabled(false);
			display.setSeed(seed);
			display.setJuliaMode(newmode);
			display.setEnabled(true);
			
			display.adjustCompBounds(r);
			// The history entry is taken from the display after adjustCompBounds, so it records
			// the bounds the display took on.
			if (addToHistory) addHistory();
		}
	}
	
	public void windowOpened(WindowEvent e) { }
	/**
	 * Closing the owner hides and disposes the colour picker but only hides the gradient designer.
	 */
	public void windowClosing(WindowEvent e) { 
		backgroundColorPicker.setVisible(false);
		backgroundColorPicker.dispose();
		gradDesigner.setVisible(false);
	}
	public void windowClosed(WindowEvent e) { }
	public void windowIconified(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowActivated(WindowEvent e) { }
	public void windowDeactivated(WindowEvent e) { }
	public void windowStateChanged(WindowEvent e) { }
	public void windowGainedFocus(WindowEvent e) { }
	public void windowLostFocus(WindowEvent e) { }
	
	
}
