import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

import util.InsetPanel;

/**
* Class <code>MandelExplorerPanel</code> provides an interactive browsing
* surface for Mandelbrot graphic images.  The class is implemented as
* a Java Panel which may be added to any appropriate Java container.
* 
* The purpose is to allow an end user to display Mandelbrot images and
* visually explore the Mandelbrot set.
*/

public class MandelExplorerPanel
    {
    /**
     * This class is not a Panel itself, and callers add the panel returned by asPanel.
     */
    private Panel thisPanel = new Panel(new BorderLayout());

    private ControlPanel cp;
    private MandelDisplayCanvas mdc;
    
    private Label status;
    
    public static String BANNER = "Welcome to the Java Mandelbrot Explorer by Ada Brenner";
    
    public static int INIT_LIMIT = 360;

    /**
    * Constructor for a MandelExplorerPanel object.
    * 
    * @param owner frame that owns the control panel
    * @param dwidth desired display width in pixels
    * @param dheight desired display height in pixels
    */
    public MandelExplorerPanel(Frame owner, int dwidth, int dheight)
        {        
        Object[] presets = MandelPreset.getDefaultPresetsList();
        
        cp = new ControlPanel(owner, presets);
        mdc = new MandelDisplayCanvas(dwidth, dheight);
        // disable it to prevent special actions to be taken while
        // components are being assembled
        mdc.setEnabled(false);
        // The canvas starts with this limit before any preset is applied.
        mdc.setLimit(INIT_LIMIT);

        InsetPanel mdcPanel = new InsetPanel(new BorderLayout());
        mdcPanel.setInsetAmount(2);
        mdcPanel.setBackground(Color.black);
        mdcPanel.add(mdc, "Center");
                    
        status = new Label(BANNER);

        cp.setDisplayCanvas(mdc);
        cp.setStatusLine(status);
        
        // The controls sit on top, the canvas sits in a 2-pixel black inset, and the status line
        // is at the bottom.
        thisPanel.add(cp.asPanel(), "North");
        thisPanel.add(mdcPanel, "Center");
        thisPanel.add(status, "South");
        }
    
    /**
     * The frame calls this after its startup delay. Both the canvas and rbEnabled are switched
     * together.
     */
    public void setEnabled(boolean en)
        {
        mdc.setEnabled(en);
        mdc.rbEnabled(en);
        }

    public MandelDisplayCanvas getCanvas()
        {
        return mdc;
        }

    public ControlPanel getControlPanel()
        {
        return cp;
        }

    public Panel asPanel()
        {
        return thisPanel;
        }

    }
