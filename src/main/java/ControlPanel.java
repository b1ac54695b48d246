/*
 * Builds an AWT control panel for a Mandelbrot renderer, with coordinate fields, place and
 * gradient preset lists, interior and exterior color editors, cycle and mode controls, Go and Stop
 * buttons, and a popup menu for the display canvas. The instance listens to its own buttons,
 * choices and menu items and sends every such event through action(). It also observes the display
 * canvas, the gradient dialog and the color picker through update(), which tells their messages
 * apart by the argument's type. The constructor builds everything and loads the first preset into
 * the fields, but leaves display and mapper null, so setDisplayCanvas must be called afterwards.
 * Rendering flows from the four coordinate fields through recomputeFromCoords to the canvas, and
 * each recorded render joins a history list whose index drives the Back and Forward menu items.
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

    /**
        The Mandelbrot renderer's control panel for color, coordinates, and cycles.
        Uses the Observer pattern for keeping in synch with the
        color picker and the display canvas.
    **/
    public class ControlPanel
        implements Observer
            , ActionListener
            , ItemListener
            , WindowListener
            {
                // things which ought to be String constants:
                final String bannerString   = "Java Mandelbrot Explorer";
                /**
                 * The constructor combines the name, style and size into bannerFont and applies it
                 * only to coordLabel and colorsLabel, the two section headings.
                 */
                final String bannerFontName = "SansSerif";
                final int    bannerFontStyle = Font.BOLD;
                final int    bannerFontSize  = 12;
                Font         bannerFont;
                
                /**
                 * The corner row reads as "x + y i" using plusLabel and i1Label, and the size row
                 * reads as "width x height i" using xLabel and i2Label.
                 */
                Label        coordLabel;
                Label        presetsLabel;
                Label        cornerLabel;
                Label        plusLabel;
                Label        i1Label;
                Label        sizeLabel;
                Label        xLabel;
                Label        i2Label;
                Label        colorsLabel;
                Label        interiorLabel;
                Label        cycleCaptionLabel;
                Label        modeCaptionLabel;
                Label        gradPresetsLabel;
                Label        gradientLabel;
                /**
                 * setButton opens the interior color picker, and editButton opens the exterior
                 * gradient designer, even though both carry the caption "Edit..".
                 */
                Button       setButton;
                Button       editButton;
                Button       goButton;
                Button       stopButton;
                Button       cyclesLessButton;
                Button       cyclesMoreButton;
                /**
                 * These four fields hold the corner x, corner y, width and height of the
                 * complex-plane rectangle. setCoords writes them, and getCoordFieldValues reads
                 * them back.
                 */
                ValidatingNumericField cornerxField, corneryField, sizexField, sizeyField;
                /**
                 * The cycles field is not editable by the user; only the < and > buttons change
                 * it, by multiplying its value.
                 */
                ValidatingNumericField cyclesField;
                Panel        thisPanel;
                Panel        leftPanel;
                Panel        rightPanel;
                Panel        coordsPanel;
                Panel        coord2Panel;
                Panel        colorsPanel;
                Panel        cyclesPanel;
                Panel        modesPanel;
                Panel        cmPanel;
                Panel        gradPanel;
                /**
                 * lgp is built from the designer's painter and shown by lgc, and setDisplayCanvas
                 * hands it to the pixel mapper, so gradient changes copied into lgp affect the
                 * rendered colors.
                 */
                GradientCanvas lgc;
                LinearGradientPainter lgp;
                /**
                 * The item at each presetsChoice index corresponds to the element at the same
                 * index in presetsVector.
                 */
                Choice       presetsChoice;
                Choice       modesChoice;
                Choice       gradPresetsChoice;
                /**
                 * The designer's apply notifications arrive in update() with a
                 * BasicGradientPainter argument.
                 */
                GradDesignerDialog gradDesigner;
                ColorPicker  interiorColorPicker;
                GradientPresets gradPresets;
                /**
                 * setDisplayCanvas attaches this menu to the canvas as its popup.
                 */
                PopupMenu     displayMenu;
                MenuItem      goMenuItem;
                MenuItem      homeMenuItem;
                MenuItem      zoomOutMenuItem, zoomWayOutMenuItem;
                MenuItem      refreshMenuItem, backMenuItem, forwardMenuItem;
                /**
                 * This flag is false until addToDisplayMenu first inserts a separator between the
                 * built-in items and the items added later.
                 */
                boolean       hasSeparator;
                
                Vector        validatingFieldsVector = new Vector();
                Vector        presetsVector;
                /**
                 * historyIndex points at the current entry of historyVector. checkHistory clamps
                 * it to at least 0, and historyForward never moves it past size-1.
                 */
                Vector        historyVector = new Vector();
                int           historyIndex  = 0;
                
                /**
                 * myOwnerPosition starts at (-10,-10), so the first editor opened from an owner
                 * placed anywhere else gets positioned relative to the owner. The position is
                 * shared by both editors, so after the owner moves, only the first editor opened
                 * is repositioned.
                 */
                Frame         myOwner;
                Point         myOwnerPosition;
                
                /**
                 * display stays null until setDisplayCanvas is called, and the methods that check
                 * it do nothing in that state.
                 */
                MandelDisplayCanvas display;
                
                /**
                 * setDisplayCanvas creates mapper. The interior color picker and the cycle buttons
                 * then update it, and both skip that update while it is still null.
                 */
                GradientPixelMapper mapper;
                
                /**
                 * statusLine is optional; setStatus writes nothing while it is null.
                 */
                Label         statusLine;


        /* --------------------------------------- Mandel-Related Stuff --- */
        
        /**
            Return the entire control panel as an "AWT" Panel object,
            which you may place in your GUI as you see fit.
        **/
        public Panel asPanel() { return thisPanel; }
        
        /**
            Attach a MandelDisplayCanvas to the Control Panel, so that certain
            actions take effect on the canvas.  You must call this in order to
            set up the canvas!
        **/
        public void setDisplayCanvas(MandelDisplayCanvas mdc) {
            // This must run after the constructor, which resets display and mapper to null. The
            // new mapper colors through the shared lgp and uses black as its default color until
            // the interior picker reports a different one.
            display = mdc;
            mapper  = new GradientPixelMapper(lgp, Color.black);
            display.setPixelMapper(mapper);
            // This panel registers through both observer lists, and update() receives status
            // values, status codes, canvas rectangles and points from them.
            display.addStatusObserver(this);
            display.addRBObserver(this);
            // AWT requires a PopupMenu to be added to a component before it can be shown over that
            // component, so the menu is added here and then set as the canvas popup.
            display.add(displayMenu);
            display.setPopup(displayMenu);
        }
        
        /**
            Set the label used as the status line.
        **/
        public void setStatusLine(Label sl) { statusLine = sl; }
        
        /**
            Build the control panel for the given owner frame and list of
            presets; the first preset supplies the initial coordinates.
        **/
        public ControlPanel(Frame owner, Object [] presets) {
            
            super();
            
            // The presets are copied in order; a null or empty array leaves the vector empty.
            presetsVector = new Vector();
            if (presets != null && presets.length > 0) {
                for (int i = 0; i < presets.length; i++) {
                    presetsVector.addElement(presets[i]);
                }
            }
            gradPresets = new GradientPresets();
            
            myOwner = owner;
            // This off-screen sentinel differs from a typical owner position, so the first
            // editInterior or editExterior call sets the dialog's location.
            myOwnerPosition = new Point(-10, -10);
            
            // Registering on the owner lets windowClosing hide the pop-up editors when the owner
            // window closes.
            if (owner != null) {
                owner.addWindowListener(this);
            }
            
            coordLabel   = new Label("Coordinates:");
            cornerLabel  = new Label("Corner: ", Label.RIGHT);
            plusLabel    = new Label(" +");
            i1Label      = new Label("i");
            sizeLabel    = new Label("Size:", Label.RIGHT);
            xLabel       = new Label(" x");
            i2Label      = new Label("i");
            colorsLabel  = new Label("Colors:  ");
            interiorLabel= new Label("interior", Label.RIGHT);
            cycleCaptionLabel= new Label("Cycles: ", Label.RIGHT);
            modeCaptionLabel = new Label("Mode: ", Label.RIGHT);
            gradientLabel= new Label("  exterior", Label.RIGHT);
            
            // The black background and white text match black, the default interior color the
            // mapper starts with.
            setButton    = new Button("Edit..");
            setButton.setBackground(Color.black);
            setButton.setForeground(Color.white);
            setButton.addActionListener(this);
            editButton   = new Button("Edit..");
            editButton.addActionListener(this);
            
            // The arrow buttons scale the cycle count down or up; see action().
            cyclesLessButton = new Button("<");
            cyclesLessButton.addActionListener(this);
            cyclesMoreButton = new Button(">");
            cyclesMoreButton.addActionListener(this);
            goButton     = new Button("GO!");
            goButton.addActionListener(this);
            // Stop starts disabled; status codes from the display later switch Go and Stop so that
            // only one of them is enabled at a time.
            stopButton   = new Button("Stop");
            stopButton.addActionListener(this);
            
            // Each coordinate field is also collected in validatingFieldsVector.
            // recomputeFromCoords validates the four fields directly.
            cornerxField = new ValidatingNumericField(7, -10.00, 10.00);
            cornerxField.setFormatter(null);
            validatingFieldsVector.addElement(cornerxField);
            
            corneryField = new ValidatingNumericField(7, -10.00, 10.00);
            corneryField.setFormatter(null);
            validatingFieldsVector.addElement(corneryField);
            
            sizexField   = new ValidatingNumericField(7, 0.00000, 20.0);
            sizexField.setFormatter(null);
            validatingFieldsVector.addElement(sizexField);
            sizeyField   = new ValidatingNumericField(7, 0.00000, 20.0);
            sizeyField.setFormatter(null);
            validatingFieldsVector.addElement(sizeyField);
            // The cycles value starts at 1.0. Each press of > multiplies it by 1.25, giving 1.25
            // and then 1.5625, and each press of < multiplies it by 0.8. Because 0.8 × 1.25 = 1, a
            // < press undoes a > press.
            cyclesField  = new ValidatingNumericField(3, 0.0, 100.0);
            cyclesField.setEditable(false);
            cyclesField.setValue(1.0);

            // thisPanel places rightPanel (coordinates plus Go/Stop) in the center and leftPanel
            // (colors, cycles, mode and gradient) on the east side.
            thisPanel    = new Panel(new BorderLayout(2,2));
            thisPanel.setBackground(Color.lightGray);
            leftPanel    = new InsetPanel(new BorderLayout(2,2)).setInsetAmount(2,5,2,2);
            leftPanel.setBackground(Color.lightGray);
            rightPanel   = new InsetPanel(new BorderLayout(2,2)).setInsetAmount(2,2,2,5);
            rightPanel.setBackground(Color.lightGray);
            coordsPanel  = new Panel(new BorderLayout(2,2));
            coordsPanel.setBackground(Color.lightGray);
            
            /*
             * <cmPanel>
             *     <cyclesPanel>
             *         cycleCaptionLabel
             *         Panel
             *             cyclesLessButton
             *             cyclesField
             *             cyclesMoreButton
             *     <modesPanel>
             *         modeCaptionLabel
             *         modesChoice
             */
                                                 
            colorsPanel  = new Panel(new FlowLayout(FlowLayout.RIGHT,2,2));
            colorsPanel.setBackground(Color.lightGray);
            
            // cmPanel stacks the cycles row above the mode row, as drawn in the diagram above.
            cmPanel      = new InsetPanel(new BorderLayout(1,1));
            ((InsetPanel) cmPanel).setInsetAmount(1,1,3,1);
            cyclesPanel  = new Panel(new BorderLayout(1,1));
            modesPanel   = new Panel(new BorderLayout(1,1));
            
            gradPanel    = new Panel(new BorderLayout(1,1));
            
            // The dialog has to exist before lgp is made, because lgp is constructed from the
            // dialog's painter.
            gradDesigner = new GradDesignerDialog(owner, "JManEx: Mandelbrot Exterior Gradient");
            gradDesigner.addApplyObserver(this);
            
            lgp          = new LinearGradientPainter(gradDesigner.getPainter());
            lgc          = new GradientCanvas(lgp);
            // This fixes the preferred size of the gradient preview strip.
            lgc.setSize(160,26);
            
            coord2Panel = new InsetPanel(new BorderLayout(1,1));
            ((InsetPanel) coord2Panel).setInsetAmount(0,0,0,4);
            presetsLabel = new Label("Places:", Label.RIGHT);
            coord2Panel.add(presetsLabel, BorderLayout.CENTER);
            presetsChoice = new Choice();
            presetsChoice.addItemListener(this);
            // A non-preset entry still gets a placeholder item, so that choice indices stay
            // aligned with presetsVector indices; selecting the placeholder makes the cast in
            // action() fail.
            if (presetsVector.size() > 0) {
                for (int i = 0; i < presetsVector.size(); i++) {
                    Object p = presetsVector.elementAt(i);
                    if (p instanceof MandelPreset) {
                        presetsChoice.add(((MandelPreset) p).getName());
                    } else {
                        presetsChoice.add("---------");
                    }
                }
            }
            coord2Panel.add(presetsChoice, BorderLayout.EAST);
            
            modesChoice = new Choice();
            modesChoice.addItemListener(this);
            // Modes are added in MODE_NAMES order, so the selected index is passed to the display
            // as the mapping-mode number.
            for (int mx = 0; mx < PixelMapper.MODE_NAMES.length; mx++) {
                modesChoice.add(PixelMapper.MODE_NAMES[mx]);
            }
            
            gradPresetsChoice = new Choice();
            gradPresetsChoice.addItemListener(this);
            // Gradient preset items likewise follow gradPresets index order, which action() relies
            // on when it looks up the selected gradient.
            for (int gx = 0; gx < gradPresets.getCount(); gx++) {
                gradPresetsChoice.add(gradPresets.getName(gx));
            }
            
            interiorColorPicker = new ColorPicker("JManEx: Mandelbrot Interior", setButton);
            // Color choices come back to update() with the ColorPicker as the argument.
            interiorColorPicker.addObserver(this);
            
            // Every popup item uses this panel as its listener, so each one is dispatched through
            // action() by identity.
            displayMenu = new PopupMenu();
            goMenuItem  = new MenuItem("GO! (recompute)");
            goMenuItem.addActionListener(this);
            displayMenu.add(goMenuItem);
            homeMenuItem= new MenuItem("Home (full set)");
            homeMenuItem.addActionListener(this);
            displayMenu.add(homeMenuItem);
              // The two zoom-out items map to factors 0.5 and 0.05 in action().
              zoomOutMenuItem = new MenuItem("Zoom out 1");
              zoomOutMenuItem.addActionListener(this);
              displayMenu.add(zoomOutMenuItem);
              zoomWayOutMenuItem = new MenuItem("Zoom out 2");
              zoomWayOutMenuItem.addActionListener(this);
              displayMenu.add(zoomWayOutMenuItem);
            refreshMenuItem = new MenuItem("Refresh");
            refreshMenuItem.addActionListener(this);
            displayMenu.add(refreshMenuItem);
            backMenuItem= new MenuItem("Back");
            backMenuItem.addActionListener(this);
            displayMenu.add(backMenuItem);
            forwardMenuItem= new MenuItem("Forward");
            forwardMenuItem.addActionListener(this);
            displayMenu.add(forwardMenuItem);
            
            // The first call to addToDisplayMenu sees this flag as false and inserts the
            // separator.
            hasSeparator = false;
            
            // Change the fonts of the banners...
            bannerFont = new Font(bannerFontName, bannerFontStyle, bannerFontSize);
            coordLabel.setFont(bannerFont);
            colorsLabel.setFont(bannerFont);
            
            // Assemble the dadburnt thing.
            
            Panel ctpanel = new Panel(new BorderLayout(2,2));
            // The heading row puts "Coordinates:" on the left and the Places label and choice
            // beside it.
            ctpanel.add(coordLabel, BorderLayout.WEST);
            ctpanel.add(coord2Panel, BorderLayout.CENTER);
            rightPanel.add(ctpanel, BorderLayout.NORTH);
            
            // Cornerpanel
            coordsPanel = new InsetPanel(new GridLayout(2,1)).setInsetAmount(5,1,1,1);
            // coordsPanel is a two-row grid: the corner row goes in first and the size row second.
            Panel cnPanel = new InsetPanel(new BorderLayout(2,2));
            
            
            Panel cornerPanel = new Panel(new BorderLayout(1,1));
            cornerPanel.add(cornerLabel, BorderLayout.WEST);
            Panel cornerCoordPanel = new Panel(new GridLayout(1,2,0,0));
            Panel ccxPanel = new Panel(new BorderLayout(1,1));
            ccxPanel.add(cornerxField, BorderLayout.CENTER);
            ccxPanel.add(plusLabel, BorderLayout.EAST);
            cornerCoordPanel.add(ccxPanel);
            Panel ccyPanel = new Panel(new BorderLayout(1,1));
            ccyPanel.add(corneryField, BorderLayout.CENTER);
            ccyPanel.add(i1Label, BorderLayout.EAST);
            cornerCoordPanel.add(ccyPanel);
            cornerPanel.add(cornerCoordPanel, BorderLayout.CENTER);
            cnPanel.add(cornerPanel, BorderLayout.NORTH);
            // Each coordinate row pairs two fields in a one-by-two grid, with the suffix labels on
            // the right.
            coordsPanel.add(cnPanel);
            
            // Sizepanel
            
            Panel sizePanel = new Panel(new BorderLayout(1,1));
            sizePanel.add(sizeLabel, BorderLayout.WEST);
            Panel snPanel = new InsetPanel(new BorderLayout(2,2));
            
            
            Panel sizeCoordPanel = new Panel(new GridLayout(1,2,0,0));
            Panel csxPanel = new Panel(new BorderLayout(1,1));
            csxPanel.add(sizexField, BorderLayout.CENTER);
            csxPanel.setBackground(Color.lightGray);
            csxPanel.add(xLabel, BorderLayout.EAST);
            sizeCoordPanel.add(csxPanel);
            Panel csyPanel = new Panel(new BorderLayout(1,1));
            csyPanel.add(sizeyField, BorderLayout.CENTER);
            csyPanel.setBackground(Color.lightGray);
            csyPanel.add(i2Label, BorderLayout.EAST);
            sizeCoordPanel.add(csyPanel);
            sizeCoordPanel.setBackground(Color.lightGray);
            sizePanel.add(sizeCoordPanel, BorderLayout.CENTER);
            snPanel.add(sizePanel, BorderLayout.NORTH);
            
            coordsPanel.add(snPanel);
            coordsPanel.setBackground(Color.lightGray);
            
            // The coordinate rows fill the center, and the Go/Stop column sits to their west.
            rightPanel.add(coordsPanel, BorderLayout.CENTER);
            
            InsetPanel rgPanel = new InsetPanel(new BorderLayout(1,1));
            rgPanel.setInsetAmount(3);
            rgPanel.setBackground(Color.lightGray);
            
            rgPanel.add(goButton, BorderLayout.CENTER);
            rgPanel.add(stopButton, BorderLayout.SOUTH);
            // Stop stays disabled until a RUNNING status code arrives in update().
            stopButton.setEnabled(false);
            
            rightPanel.add(rgPanel, BorderLayout.WEST);
            
            // ------- doing colors
            colorsPanel.add(colorsLabel);
            // The colors row reads: "Colors:", interior plus its button, then exterior plus its
            // button.
            colorsPanel.add(interiorLabel);
            colorsPanel.add(setButton);
            colorsPanel.add(gradientLabel);
            colorsPanel.add(editButton);
            
            // The colors row sits at the top of leftPanel, the cycles/mode block at its west, and
            // the gradient area in its center.
            leftPanel.add(colorsPanel, BorderLayout.NORTH);
            
            cyclesPanel.add(cycleCaptionLabel, BorderLayout.WEST);
            Panel cvPanel = new Panel(new FlowLayout(FlowLayout.CENTER,1,5));
            cvPanel.add(cyclesLessButton);
            cvPanel.setBackground(Color.lightGray);
            cvPanel.add(cyclesField);
            cvPanel.add(cyclesMoreButton);
            cyclesPanel.add(cvPanel, BorderLayout.CENTER);
            
            modesPanel.add(modeCaptionLabel, BorderLayout.WEST);
            modesPanel.add(modesChoice, BorderLayout.CENTER);
            
            // The cycles controls go above the mode choice, as in the layout diagram.
            cmPanel.add(cyclesPanel, BorderLayout.NORTH);
            cmPanel.add(modesPanel, BorderLayout.SOUTH);
            leftPanel.add(cmPanel, BorderLayout.WEST);
            
            // Finish putting together the gradient panel: canvas, preset list, label
            Panel lgcPanel = new InsetPanel(new BorderLayout(1,1));
            // The black surround gives the gradient preview a dark frame.
            lgcPanel.setBackground(Color.black);
            lgcPanel.add(lgc, BorderLayout.CENTER);
            
            Panel lxPanel  = new Panel(new BorderLayout(1,0));
            Panel lx2Panel = new InsetPanel(new BorderLayout(1,1));
            ((InsetPanel) lx2Panel).setInsetAmount(0,1,3,1);
            gradPresetsLabel = new Label("Presets:", Label.RIGHT);
            lx2Panel.add(gradPresetsChoice, BorderLayout.CENTER);
            lx2Panel.add(gradPresetsLabel, BorderLayout.WEST);
            lxPanel.add(lx2Panel, BorderLayout.SOUTH);
            // The gradient preview fills the area, and the gradient preset choice sits beneath it.
            lxPanel.add(lgcPanel, BorderLayout.CENTER);
            leftPanel.add(lxPanel, BorderLayout.CENTER);
            
            // The coordinate section takes the center of the panel, and the color section is fixed
            // at its east edge.
            thisPanel.add(rightPanel, BorderLayout.CENTER);
            thisPanel.add(leftPanel,  BorderLayout.EAST);
            
            // The first preset's rectangle fills the four fields. This requires presets[0] to be a
            // MandelPreset.
            setCoords(((MandelPreset) presets[0]).getValue());
            
            // These are reset so that display, mapper and statusLine stay unset until
            // setDisplayCanvas and setStatusLine supply them.
            display = null;
            mapper  = null;
            statusLine = null;
        } // ControlPanel(..)

        /**
            Add a MenuItem to the display PopupMenu, after a separator
            that is inserted before the first added item.
        **/
        public void addToDisplayMenu(MenuItem m) {
            // Only the first added item is preceded by a separator; later items follow directly
            // after it.
            if (!hasSeparator) {
                displayMenu.addSeparator();
                hasSeparator = true;
            }
            displayMenu.add(m);
        }

        /**
            Group setter for all four coordinate fields.
        **/    
        public void setCoords(Rectangle2D.Double r) {
            // Only the fields change here; nothing is rendered until Go or another recompute reads
            // them.
            cornerxField.setValue(r.x);
            corneryField.setValue(r.y);
            sizexField.setValue(r.width);
            sizeyField.setValue(r.height);
        }

        /**
            Respond to action (push button) events in this frame.
        **/
        public void actionPerformed(ActionEvent ae) { action(ae.getSource()); }
        /**
            Respond to item (choice) events in this frame.
        **/
        public void itemStateChanged(ItemEvent ie) { action(ie.getSource()); }
        

        /**
            Here's where you decide to whom to respond in Observer land
        **/
        public void update(Observable obs, Object arg) {
            // The argument's type determines the source: a canvas rectangle, a clicked point, a
            // gradient apply, a color choice, status text or a run-state code.
            if (arg instanceof MandelDisplayCanvas) {
                Rectangle2D.Double r = ((MandelDisplayCanvas) arg).rbGetRect();
                // A selection with zero or negative width or height leaves the fields unchanged.
                if (r.width <= 0.00 || r.height <= 0.00) { return; }
                if (r != null) { setCoords(r); }
            } else if (arg instanceof Point2D.Double) { //from canvas for go-to-point
                // A point selection sets only the corner and zeroes both sizes. Unless validation
                // rejects the values first, a following Go reports that size 0 cannot be rendered
                // until a size is entered.
                cornerxField.setValue(((Point2D.Double) arg).x);
                corneryField.setValue(((Point2D.Double) arg).y);
                sizexField.setValue(0.0);
                sizeyField.setValue(0.0);
            } else if (arg instanceof BasicGradientPainter) {  //from gradient dialog OK
                // The notification argument itself is not used; the dialog's current painter is
                // copied into lgp, which both the preview and the mapper draw from.
                BasicGradientPainter otherpainter = gradDesigner.getPainter();
                lgp.copyFrom(otherpainter);
            } else if (arg instanceof ColorPicker) {           //from color picker
                // A color chosen before setDisplayCanvas has been called is not recorded anywhere.
                if (mapper != null) {
                    mapper.setDefault(((ColorPicker) arg).getSelectedColor());
                }
            } else if (arg instanceof StatusValue) {
                setStatus((StatusValue) arg);
            } else if (arg instanceof StatusCode) {
                // RUNNING and NOT_RUNNING switch the buttons so that Go and Stop are never enabled
                // together.
                if (arg == StatusCode.RUNNING) {
                    stopButton.setEnabled(true);
                    goButton.setEnabled(false);
                } else if (arg == StatusCode.NOT_RUNNING) {
                    stopButton.setEnabled(false);
                    goButton.setEnabled(true);
                    
                } else if (arg == StatusCode.CMD_ZOOM_IN || arg == StatusCode.CMD_ZOOM_OUT) {
                    // nothing to do for zoom commands
                }
                
            }
        } // update(..)
        
        
        /**
            Respond to Action Events generated either by button pushes or choices.
            A switch() would be nice here, but glarg.
        **/
        public void action(Object btn) {
            // Sources are compared by reference, so one method serves both button/menu
            // ActionEvents and choice ItemEvents.
            if (btn == setButton) {
                editInterior();
            } else if (btn == editButton) {
                editExterior();
            } else if (btn == cyclesLessButton || btn == cyclesMoreButton) {
                // The scaled value is applied to the field, the preview canvas and the mapper
                // together, so all three stay in step.
                double v = cyclesField.getValue();
                v *= (btn == cyclesLessButton) ? 0.8 : 1.25;
                cyclesField.setValue(v);
                lgc.setCycles(v);
                if (mapper != null) { mapper.setCycles(v); }
            } else if (btn == presetsChoice) {
                // The selected index looks up the matching presetsVector element. A placeholder
                // entry fails the cast, and the resulting exception is printed rather than
                // propagated.
                int cn = presetsChoice.getSelectedIndex();
                try {
                    MandelPreset mp = (MandelPreset) presetsVector.elementAt(cn);
                    applyMandelPreset(mp);
                } catch (Exception e) {
                    System.err.println("Bad preset: " + e);
                }
            } else if (btn == modesChoice) {
                // The choice index is used directly as the mode number; without a display, the
                // selection is ignored.
                int nm = modesChoice.getSelectedIndex();
                if (display != null) {
                    setStatus("Set mapping mode to " + nm, false);
                    display.setMappingMode(nm);
                }
            } else if (btn == gradPresetsChoice) {
                int gm = gradPresetsChoice.getSelectedIndex();
                setStatus("Using gradient prefix " + gradPresets.getName(gm), false);
                // The chosen preset is copied into the preview's gradient and does not replace the
                // gradient object.
                lgc.getGradient().copyFrom(gradPresets.getGradient(gm));
            } else if (btn == goButton || btn == goMenuItem) {
                // A Go from either the button or the menu records the resulting view in the
                // history.
                go(true);
            } else if (btn == stopButton) {
                if (display != null) { display.abortComputation(); }
            } else if (btn == homeMenuItem) {
                home();
            } else if (btn == zoomOutMenuItem) {
                // As the zoomOut comment says, a factor of 0.5 makes the image twice as big; 0.05
                // zooms out much further.
                zoomOut(0.5);
            } else if (btn == zoomWayOutMenuItem) {
                zoomOut(0.05);
            } else if (btn == refreshMenuItem) {
                refresh();
            } else if (btn == backMenuItem) {
                // Back and Forward reuse historyGo, which re-renders without adding a new history
                // entry.
                historyGo(false);
            } else if (btn == forwardMenuItem) {
                historyGo(true);
            }
        }
        

        /**
            Restore the limit, gradient and coordinates from a MandelPreset.
        **/
        public void applyMandelPreset(MandelPreset mp) {
            // Nothing happens without both a preset and a display. The display is disabled while
            // its limit and gradient change, and a preset without a gradient keeps the current
            // one. The coordinates go into the fields, but no render starts.
            if (mp != null && display != null) {
                display.setEnabled(false);
                display.setLimit(mp.getLimit());
                if (mp.getGradient() != null) {
                    lgc.getGradient().copyFrom(mp.getGradient());
                }
                display.setEnabled(true);
                setCoords(mp.getValue());
                setStatus("Applied '" + mp.getName() + "'.  Hit 'Go' to render.", false);
            }
        }
        
        /**
            Redo the color mapping of the thing.  That's all.
        **/
        public void refresh() {
            // This reapplies the color mapping to data already computed, without recomputing it;
            // for example, after the cycles or the gradient change.
            if (display != null) {
                display.remapAllData();
            }
        }
        
        /**
            Recompute from browsing the history.
        **/        
        public void historyGo(boolean forward) {
            // The step moves historyIndex first. A null result means the index was already at that
            // end of the list.
            MandelPreset pre = forward ? historyForward() : historyBack();
            if (pre != null) {
                display.setEnabled(false);
                applyMandelPreset(pre);
                display.setEnabled(true);
                // Passing force=true revalidates every field, and passing addToHistory=false keeps
                // navigation from inserting new entries.
                recomputeFromCoords(true,false);
            } else {
                setStatus(new StatusValue("Can't go " + (forward ? "forward" : "back") + "!", 0, true));
            }
        }
        
        /**
            Zoom out by the required factor.  Zoom by 0.5 to make the image
            twice as "big".
        **/
        public void zoomOut(double factor) {
            // display.zoom supplies the widened rectangle, or null when it has none. Unlike go(),
            // this path does not call recomputeFromCoords, and the history entry it adds is read
            // from the display's compute rectangle.
            if (display != null) {
                Rectangle2D.Double dr = display.zoom(factor);
                if (dr == null) {
                    setStatus(new StatusValue("No coordinates from which to zoom out.", 0, true));
                } else {
                    setCoords(dr);
                    addHistory();
                }
            }
        }
        
        /**
            Recompute from the coordinate fields.
        **/
        public void go(boolean addToHistory) {
            // This reads from the fields without forcing validation; go(true) also records the
            // result in history.
            if (display != null) {
                recomputeFromCoords(false, addToHistory);
            }
        }
        
        // Reset to the first preset and recompute.
        public void home() {
            // Home always uses index 0. Only the coordinates are reset; unlike applyMandelPreset,
            // the limit and gradient stay unchanged. A failing lookup is printed, and the
            // recompute still runs with the current fields.
            int cn = 0;
            try {
                MandelPreset mp = (MandelPreset) presetsVector.elementAt(cn);
                Rectangle2D.Double dr = mp.getValue();
                setCoords(dr);
            } catch (Exception e) {
                System.err.println("Bad preset: " + e);
            }

            if (display != null) { recomputeFromCoords(true, true); }
        }

        /**
            Return current state of everything as a MandelPreset.
        **/
        public MandelPreset getMandelPreset(String n) {
            // The snapshot takes the display's computed rectangle and iteration limit rather than
            // the fields, plus the shared gradient lgp; it returns null without a display.
            if (display == null) { return null; }
            Rectangle2D.Double cb = display.getComputeRect();
            int lim = display.getLimit();
            MandelPreset ret = new MandelPreset(n, cb.x, cb.y, cb.width, cb.height, lim);
            ret.setGradient(lgp);
            return ret;
        }

        /**
            "Edit Interior", a lump of code factored out from actionPerformed(..).
        **/
        public void editInterior() {
            // ColorPicker had better be set up before this call...
            Rectangle mob = myOwner.getBounds();
            // The picker is moved to 20,90 from the owner's corner only when the owner has moved
            // since the last editor was positioned.
            if (mob.x != myOwnerPosition.x || mob.y != myOwnerPosition.y) {
                myOwnerPosition.x = mob.x;
                myOwnerPosition.y = mob.y;
                interiorColorPicker.setLocation(myOwnerPosition.x + 20, myOwnerPosition.y + 90);
            }
            interiorColorPicker.show();
        }
        
        /**
            "Edit Exterior", a lump of code factored out from actionPerformed(..)
        **/
        public void editExterior() {
            // The gradient designer is placed at 40,295 from the owner's corner under the same
            // moved-owner test, using the position shared with editInterior.
            Rectangle mob = myOwner.getBounds();
            if (mob.x != myOwnerPosition.x || mob.y != myOwnerPosition.y) {
                myOwnerPosition.x = mob.x;
                myOwnerPosition.y = mob.y;
                gradDesigner.setLocation(myOwnerPosition.x + 40, myOwnerPosition.y + 295);
            }
            // Non-modal, so the control panel remains usable while the designer is open.
            gradDesigner.setModal(false);
            // The dialog is loaded with the gradient currently shown before it appears, so editing
            // starts from what is on screen.
            gradDesigner.getPainter().copyFrom(lgc.getGradient());
            gradDesigner.setVisible(true);
            gradDesigner.start();
        }
        
        /**
         * Error messages use a dark red foreground, and normal messages use black.
         */
        protected static Color normalColor = Color.black;
        protected static Color errorColor = new Color(160, 0, 0);
        
        /**
            Convenience method for setting the status line.
        **/
        public void setStatus(String sts, boolean iserr) {
            setStatus(new StatusValue(sts, -1, iserr));
        }
        
        protected void setStatus(StatusValue sv) {
            // The Colors are compared by reference, so the foreground is reassigned whenever the
            // label holds a different Color object; the text is then replaced.
            if (statusLine != null) {
                Color cfg = statusLine.getForeground();
                if (sv.isError()) {
                    if (cfg != errorColor) { statusLine.setForeground(errorColor); }
                } else if (normalColor != cfg) {
                    statusLine.setForeground(normalColor);
                }
                statusLine.setText(sv.toString());
            }
        }
        
        public Rectangle2D.Double getCoordFieldValues() {
            // A new rectangle is built from the current field values on every call, and the fields
            // are not validated here.
            Rectangle2D.Double r = new Rectangle2D.Double(cornerxField.getValue(),corneryField.getValue(),sizexField.getValue(), sizeyField.getValue());
            return r;
        }
        
        /**
            Return the gradient being used.
        **/
        public BasicGradientPainter getGradient() {
            // This returns the preview's gradient, the object that presets and the designer copy
            // into.
            return lgc.getGradient();
        }
                
        /**
            Put together the rectangular complex bounds of the thing.
            A positive "force" truth value forces validation of all values.
            
        **/
        protected void recomputeFromCoords(boolean force, boolean addToHistory) {
            // All four fields are validated even after one fails, so the count totals them; for
            // example, bad corner y and width values give "2 invalid coordinate values".
            if (display == null) { return; }
            int count = 0;
            if (!cornerxField.validate(force)) { count++; }
            if (!corneryField.validate(force)) { count++; }
            if (!sizexField.validate(force)) { count++; }
            if (!sizeyField.validate(force)) { count++; }
            if (count > 0) {
                setStatus(new StatusValue(count + " invalid coordinate values", 0, true));
            } else {
                Rectangle2D.Double r = getCoordFieldValues();
                // A zero width or height is refused before the display is asked to compute.
                if (r.width == 0 || r.height == 0) {
                    setStatus(new StatusValue("Cannot render Mandelbrot set with size 0", 0, true));
                } else {
                    setStatus(new StatusValue("Initiating computation, please wait..."));
                    // History is recorded only after the display accepts the new bounds, so failed
                    // attempts leave no entry.
                    display.adjustCompBounds(r);
                    if (addToHistory) {
                        addHistory();
                    }
                }
            }
        }
        
        /**
            Add the current display state to the history list.  Call me after an
            actual remapping-event has taken place.
        **/
        public void addHistory() {
            // The entry is inserted just after the current index without dropping later entries.
            // For example, with history [A,B,C] at index 0, adding D gives [A,D,B,C] at index 1,
            // and Forward still reaches B and C.
            MandelPreset pre = getMandelPreset("h");
            if (historyVector.size() > 0) { historyIndex++; }
            historyVector.insertElementAt(pre, historyIndex);
            checkHistory();
        }
        
        /**
            Return a MandelPreset accessed by backstepping in history.
        **/
        public MandelPreset historyBack() {
            MandelPreset pre = null;
            // At index 0 or with an empty list, the result is null and the index is unchanged.
            if (historyIndex > 0 && historyVector.size() > 0) {
                historyIndex--;
                pre = (MandelPreset) historyVector.elementAt(historyIndex);
            }
            checkHistory();
            return pre;
        }
        
        /**
            Return a MandelPreset accessed by proceeding forward in history.
        **/
        public MandelPreset historyForward() {
            MandelPreset pre = null;
            // Forward works only while entries remain past the index; for example, at index 2 of a
            // three-element list, it returns null.
            if (historyIndex < historyVector.size() - 1) {
                historyIndex++;
                pre = (MandelPreset) historyVector.elementAt(historyIndex);
            }
            checkHistory();
            return pre;
        }
        
        /**
            Sync-up the "forward" and "back" menu items.
        **/
        public void checkHistory() {
            // The index is clamped at 0; Back is enabled only above index 0, and Forward only
            // below the last index.
            if (historyIndex <= 0) {
                historyIndex = 0;
                backMenuItem.setEnabled(false);
            } else {
                backMenuItem.setEnabled(true);
            }
            if (historyIndex >= historyVector.size() - 1) {
                forwardMenuItem.setEnabled(false);
            } else {
                forwardMenuItem.setEnabled(true);
            }
            
        }
        

        /* --------------------------------------------- Make a window thing --- */

        /**
            Needed for interface.
        **/
        public void windowOpened(WindowEvent e) { }
        
        /**
            If we need to know when the parent window's closing (which we do).
        **/
        public void windowClosing(WindowEvent e) {
            // The color picker is disposed, while the gradient designer is only hidden.
            interiorColorPicker.setVisible(false);
            interiorColorPicker.dispose();
            gradDesigner.setVisible(false);
        }
        
        /**
            Needed for interface.
        **/
        public void windowClosed(WindowEvent e) { }
        
        /**
            Needed for interface.
        **/
        public void windowIconified(WindowEvent e) { }
        
        /**
            Needed for interface.
        **/
        public void windowDeiconified(WindowEvent e) { }
        
        /**
            Needed for interface.
        **/
        public void windowActivated(WindowEvent e) { }
        
        /**
            Needed for interface.
        **/
        public void windowDeactivated(WindowEvent e) { }

        /**
            Needed for interface.
        **/
        public void windowStateChanged(WindowEvent e) { };
        /**
            Needed for interface.
        **/
        public void windowGainedFocus(WindowEvent e) { };
        /**
            Needed for interface.
        **/
        public void windowLostFocus(WindowEvent e) { };

}
