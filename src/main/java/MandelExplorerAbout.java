/*
 * Builds an AWT About window with a logo on the left, title labels and a read-only text block in
 * the middle, and a Dismiss button at the bottom, then centers the window on the screen. The
 * constructor does all of the layout once. Both the Dismiss button and the window's close control
 * only hide the frame, so the same instance can be shown again with setVisible(true). The text
 * block is filled from the static ABOUT_TEXT lines.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import util.InsetPanel;

public class MandelExplorerAbout extends Frame implements /* standard action handler */ ActionListener, /* close window and go away */ WindowListener {
    /**
     * Font settings are kept as public constants, and the three private Font fields below are
     * built from them.
     */
    public static final String BIG_FONT_NAME = "SansSerif";
    public static final int BIG_FONT_STYLE = Font.BOLD;
    public static final int BIG_FONT_SIZE = 14;

    public static final String MED_FONT_NAME = "Serif";
    public static final int MED_FONT_STYLE = Font.PLAIN;
    public static final int MED_FONT_SIZE = 12;

    public static final String SMALL_FONT_NAME = "Serif";
    public static final int SMALL_FONT_STYLE = Font.PLAIN;
    public static final int SMALL_FONT_SIZE = 10;


    /**
     * Field initializers run before the constructor body, so these fonts are ready when the labels
     * call setFont.
     */
    private Font bigFont = new Font (BIG_FONT_NAME, BIG_FONT_STYLE, BIG_FONT_SIZE);
    private Font medFont = new Font (MED_FONT_NAME, MED_FONT_STYLE, MED_FONT_SIZE);
    private Font smallFont = new Font (SMALL_FONT_NAME, SMALL_FONT_STYLE, SMALL_FONT_SIZE);

    private InsetPanel logoPanel;
    private InsetPanel infoPanel;

    private ImageCanvas logoCanvas;

    private Label nameLabel1, nameLabel2;
    private Label versionLabel;
    private Label authorLabel;
    private TextArea infoArea;

    private InsetPanel buttonPanel;
    private Button dismissButton;

    public MandelExplorerAbout() {
	super ("About JManEx");
	setBackground (Color.lightGray);

	logoPanel = new InsetPanel (new BorderLayout());
	logoPanel.setInsetAmount (26, 4, 26, 4);
	logoCanvas = new ImageCanvas ("logo.gif", 131, 156);
	logoPanel.add (logoCanvas, BorderLayout.NORTH);

	infoPanel = new InsetPanel (new BorderLayout());
	infoPanel.setInsetAmount (4);
	// There are four rows of equal height, one for each label added below, filled in the order the
	// labels are added.
	Panel namePanel = new Panel (new GridLayout (4, 1));
	nameLabel1 = new Label ("Java Mandelbrot", Label.CENTER);
	nameLabel1.setFont (bigFont);
	namePanel.add (nameLabel1);
	nameLabel2 = new Label ("Set Explorer", Label.CENTER);
	nameLabel2.setFont (bigFont);
	namePanel.add (nameLabel2);
	versionLabel = new Label ("Version 0.7, 5 Jan 2001", Label.CENTER);
	versionLabel.setFont (medFont);
	namePanel.add (versionLabel);
	authorLabel = new Label ("by Alex Morgan", Label.CENTER);
	authorLabel.setFont (medFont);
	namePanel.add (authorLabel);
	infoPanel.add (namePanel, BorderLayout.NORTH);
	// This sets a preferred size of 6 rows by 35 columns, so longer text scrolls instead of
	// growing the window.
	infoArea = new TextArea (6, 35);
	infoArea.setEditable (false);
	// Each ABOUT_TEXT entry ends in a newline, so appending them in order gives one line per
	// entry; an entry without one would run into the next.
	for (int i=0; i < ABOUT_TEXT.length; i++)
	    infoArea.append (ABOUT_TEXT[i]);
	infoPanel.add (infoArea, BorderLayout.CENTER);

	buttonPanel = new InsetPanel (new FlowLayout());
	buttonPanel.setInsetAmount (5);
	dismissButton = new Button ("Dismiss");
	dismissButton.addActionListener (this);
	buttonPanel.add (dismissButton);

	// A Frame's default layout is BorderLayout, so these position constraints apply directly.
	add (logoPanel, BorderLayout.WEST);
	add (infoPanel, BorderLayout.CENTER);
	add (buttonPanel, BorderLayout.SOUTH);

	// pack must come before getSize below, because the window has no real size until its
	// components are laid out.
	pack ();
	// Without this listener an AWT Frame ignores its close control; windowClosing hides the frame
	// instead.
	addWindowListener (this);

	/* calculate window placement, so it appears in center of screen */
	Toolkit tk = getToolkit();
	Dimension scrsize = tk.getScreenSize();
	Dimension winsize = getSize();
	// This takes half of the leftover space on each axis. For example, a 1024x768 screen and a
	// 400x300 window give x = 312 and y = 234. A window wider or taller than the screen gets a
	// negative coordinate.
	int x = (scrsize.width - winsize.width) / 2;
	int y = (scrsize.height - winsize.height) / 2;
	setLocation (x, y);
    }

    public void actionPerformed (ActionEvent ae) {
	/* can only come from dismiss button, so hide window */
	if (ae.getSource() == dismissButton) {
	    // Hiding rather than disposing keeps the frame and its components for reuse.
	    setVisible (false);
	}
    }

    public void windowOpened (WindowEvent e) {
    }

    /**
     * This has the same effect as Dismiss: the frame is hidden, not disposed.
     */
    public void windowClosing (WindowEvent e) {
	setVisible (false);
    }

    public void windowClosed (WindowEvent e) {
    }

    public void windowIconified (WindowEvent e) {
    }

    public void windowDeiconified (WindowEvent e) {
    }

    public void windowActivated (WindowEvent e) {
    }

    public void windowDeactivated (WindowEvent e) {
    }

    public void windowStateChanged (WindowEvent e) {
    }

    public void windowGainedFocus (WindowEvent e) {
    }

    public void windowLostFocus (WindowEvent e) {
    }

    /**
     * These are the lines for the read-only text area, each with its own trailing newline.
     */
    public static final String[] ABOUT_TEXT = {
	"JManEx is an interactive Java\n",
	"program for exploring the beauty\n",
	"of the Mandelbrot Set and Julia\n",
        "Sets.  Read the user's guide on-line at:\n",
        "http://users.sample-isp.example/fractals/jmanexguide/\n",
	"\n",
	"The Mandelbrot Set is a domain\n",
	"in the complex plane, named\n",
	"after the noted 20th-century\n",
	"mathematician Benoit Mandelbrot.\n",
	"The members of the set are those\n",
	"complex numbers C for which the\n",
	"magnitude of the complex value Z in\n",
	"the iteration Z' = Z^2 + C converges\n",
	"to a finite value or values.\n",
	"(Technically, the sequence of Z\n",
	"values is a Julia set).\n",
	"\n",
	"The main body of the set is the\n",
	"rounded black blobby thing in\n",
	"the center of the initial\n",
	"display.  The region surrounding\n",
	"the set is also interesting: if\n",
	"you color the points based on\n",
	"how fast the iteration diverges,\n",
	"you can get some very pretty\n",
	"pictures.\n",
	"\n",
	"The really interesting thing\n",
	"about the Mandelbrot set is that\n",
	"it is fractal.  No matter how far\n",
	"you zoom in, there is still\n",
	"infinitely more detail to discover.\n",
	"JManEx is capable of zooming in\n",
	"by a factor of more than 100 billion\n",
	"before it really starts to lose\n",
	"accuracy.\n",
	"\n",
	"For more info, visit the JManEx web page\n",
	"http://users.sample-isp.example/fractals/mandel.html\n"
    };

}
