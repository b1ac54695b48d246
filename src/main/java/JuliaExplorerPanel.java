import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;

import util.InsetPanel;

/**
    A panel containing both JuliaDisplayCanvas and JuliaControlPanel
    configured to work together. Composite AWT Panel built from:
    <br> (1) A JuliaControlPanel at the top
    <br> (2) A JuliaDisplayCanvas in the middle
    <br> (3) A Label status line
    <br> Status lines, various defaults, etc are provided by this object.
    */
public class JuliaExplorerPanel {
    private Panel thisPanel = new Panel(new BorderLayout());
    private JuliaControlPanel cp;
    private JuliaDisplayCanvas jdc;
    private Label status;
    
    /** The status line banner */
    public static String BANNER = "Java Mandelbrot Explorer Julia Set Panel";
    public static int INIT_SUM_LIMIT = 32;
    public static int INIT_COUNT = 100000;
    public static int JDC_INIT_SIZE = 640;
    
    
    /**
        Construct a new JuliaExplorerPanel with <code>owner</code> frame.
        The panel is created in a disabled state. Call <code>
        setEnabled</code> after computing/initializing.
       */
    public JuliaExplorerPanel(Frame owner, double seedReal, double seedImag) {
        cp = new JuliaControlPanel(owner);
        // The canvas height is three quarters of its width, giving 640x480 with the default size.
        jdc = new JuliaDisplayCanvas(
            JDC_INIT_SIZE, 3*JDC_INIT_SIZE/4, seedReal, seedImag, (short)0);
        // The canvas stays disabled until setEnabled is called, so no computation starts while the
        // frame is still being laid out.
        jdc.setEnabled(false);
        jdc.setSumLimit(INIT_SUM_LIMIT);
        jdc.setCountLimit(INIT_COUNT);
        InsetPanel jdcPanel = new InsetPanel(new BorderLayout());
        jdcPanel.setInsetAmount(2);
        jdcPanel.setBackground(Color.black);
        jdcPanel.add(jdc, BorderLayout.CENTER);
        status = new Label(BANNER);
        
        // The control panel drives this canvas and writes its messages to the same status label
        // shown at the bottom.
        cp.setDisplayCanvas(jdc);
        cp.setStatusLine(status);
        
        thisPanel.add(cp.asPanel(), BorderLayout.NORTH);
        thisPanel.add(jdcPanel, BorderLayout.CENTER);
        thisPanel.add(status, BorderLayout.SOUTH);
    }
    
    /** Enable (activate for viewing) this panel. */
    public void setEnabled(boolean en) {
        jdc.setEnabled(en);
        jdc.rbEnabled(en);
    }
    
    /** Retrieve the JuliaDisplayCanvas inside this panel. */
    public JuliaDisplayCanvas getCanvas() { return jdc; }
    /** Retrieve the JuliaControlPanel component of this panel. */
    public JuliaControlPanel getControlPanel() { return cp; }
    
    /** Retrieve this JuliaExplorerPanel as an AWT Panel.
        @return The panel built around the JuliaControlPanel and
            JuliaDisplayCanvas configured together, like so:
        <ul> <li> "North": JuliaControlPanel (cp)
         <li> "Center": JuliaDisplayCanvas (jdc)
         <li> "South": Banner Label (status)
        </ul>
        */
    public Panel asPanel() {  return thisPanel; }
    
    /** Main class just packs everything into a Frame and shows it */
    public static void main(String args[]) {
        Frame myframe = new Frame("JuliaExplorerPanel Test");
        double cr = -1.099, ci = -0.27;
        // An optional first argument replaces the real part of the seed, and an optional second
        // replaces the imaginary part; a non-numeric argument makes parseDouble throw.
        if (args.length > 0) {
            cr = Double.parseDouble(args[0]);
            if (args.length > 1) ci = Double.parseDouble(args[1]);
        }
        JuliaExplorerPanel jep = new JuliaExplorerPanel(myframe, cr, ci);

        myframe.add(jep.asPanel(), BorderLayout.CENTER);
        myframe.pack();
        myframe.show();
        // The short pause lets the frame appear before computation is enabled; an interruption is
        // ignored.
        try { Thread.sleep(400L); } catch (Exception ex) {}
        jep.setEnabled(true);
    }
}
