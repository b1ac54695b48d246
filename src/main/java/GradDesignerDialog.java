import grad.BasicGradientPainter;
import grad.GradientCanvas;
import grad.GradientSegment;
import grad.LinearGradientPainter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observer;

import util.ColorPicker;
import util.GradientPainterSegmentCanvas;
import util.GradientPainterSegmentList;
import util.InsetPanel;
import util.ObserverList;
import util.ValidatingNumericField;

public class GradDesignerDialog
	extends Dialog
	implements ActionListener, ItemListener {

	/**
	 * Smallest width a segment may shrink to when its boundaries are edited.
	 */
	public final static double FUDGE = 0.0025;

	/**
	 * Observers receive the working gradient itself on OK or Apply, not a copy.
	 */
	protected ObserverList applyObs = new ObserverList();


	/** top-level layout panel */
	protected InsetPanel top;
	/** top label in top-level layout panel */
	protected Label mainCaption;
	/** version label in top-level layout panel */
	protected Label versionCaption;
	/** (gradient) design canvas in top-level layout panel */
	protected GradientCanvas design;
	/** cursor (segment markers) for design canvas in top-level layout panel */
	protected GradientPainterSegmentCanvas segmentCanvas;


	/** middle layout panel (enclosing left/center and right) */
	protected InsetPanel middle;

	/**
	 * middle left sublayout panel (enclosing segment list and list editing tools)
	 */
	protected Panel middleLeft;
	/** middle right sublayout panel (enclosing segment specifier) */
	protected Panel middleRight;

	/** middle left caption */
	protected Label listCaption;
	/** list of segments for gradient */
	protected GradientPainterSegmentList list;

	/** panel for up/down/split/flip/del buttons below list of segments */
	protected Panel listops;

	/** move current segment up */
	protected Button up;
	/** move current segment down */
	protected Button down;
	/** split current segment */
	protected Button split;
	/** flip start/end colors of current segment */
	protected Button flip;
	/** delete current segment */
	protected Button delete;

	/** okay (apply then close) */
	protected Button okay;
	/** apply changes and send message */
	protected Button apply;
	/** close dialog */
	protected Button dismiss;

	/** middle right panel, caption */
	protected Label segmentCaption;

	/** middle right panel, sub subpanel for start of segment */
	protected Panel fromPanel;
	/** middle right panel, label for start of segment controls */
	protected Label fromCaption;
	/**
	 * middle right panel, sub subpanel, editor for segment start location
	 */
	protected ValidatingNumericField fromValue;
	/** middle right panel, sub subpanel, editor for segment start color */
	protected Button fromColor;

	/** middle right panel, sub subpanel for end of segment */
	protected Panel toPanel;
	/** middle right panel, label for end of segment controls */
	protected Label toCaption;
	/** middle right panel, sub subpanel, editor for segment end location */
	protected ValidatingNumericField toValue;
	/** middle right panel, sub subpanel, editor for segment end color */
	protected Button toColor;

	/** turn hsb computation on/off */
	protected Checkbox useHSB;



	// bottom button panel
	protected InsetPanel bottom;

	// popup color pickers
	protected ColorPicker fromColorPicker;
	protected Component fromColorPickerOk;
	protected ColorPicker toColorPicker;
	protected Component toColorPickerOk;


	LinearGradientPainter grad;

	GradientSegment currentSegment;
	int currentSegmentIndex;



	/**
	 * The dialog is non-modal and closing its window only hides it, so its gradient and state
	 * survive between showings.
	 */
	public GradDesignerDialog(Frame owner, String title) {
		super(owner,title);

		init();
		pack();

		setModal(false);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				setVisible(false);
			}
		});
	}

	public BasicGradientPainter getPainter() {return grad;}

	private void init() {


		grad = new LinearGradientPainter(Color.red,Color.blue,true);


		setLayout(new BorderLayout(4,4));


		top = new InsetPanel(new BorderLayout(2,2));
		top.setInsetAmount(3);

		Panel mtpanel = new Panel(new BorderLayout());

		mainCaption = new Label("Gradient Designer");
		mainCaption.setFont(new Font("SansSerif", Font.BOLD, 14));
		mainCaption.setAlignment(Label.LEFT);
		versionCaption =
			new Label("Java Mandelbrot Explorer");
		versionCaption.setFont(new Font("SansSerif", Font.PLAIN, 8));
		versionCaption.setAlignment(Label.RIGHT);
		mtpanel.add(mainCaption,BorderLayout.WEST);
		mtpanel.add(versionCaption,BorderLayout.EAST);
		top.add(mtpanel,BorderLayout.NORTH);

		design = new GradientCanvas(grad);
		design.setMode(0);
		design.setMargins(0,Color.black);
				design.setSize(new Dimension(480,48));
		top.add(design,BorderLayout.CENTER);

		segmentCanvas = new GradientPainterSegmentCanvas(grad,null);
		segmentCanvas.setSize(new Dimension(400,13));
		design.addMouseListener(segmentCanvas);
		top.add(segmentCanvas,BorderLayout.SOUTH);

		add(top,BorderLayout.NORTH);


		middle = new InsetPanel(new BorderLayout(3,3));
		middle.setInsetAmount(3);

		middleLeft = new Panel(new BorderLayout(2,2));
		middleRight = new Panel(new GridLayout(4,1));

		listCaption = new Label("Gradient Segments");
		middleLeft.add(listCaption,BorderLayout.NORTH);

		list = new GradientPainterSegmentList(5,grad);
		list.select(0);
		segmentCanvas.setSelected(0);
		segmentCanvas.setCompanion(list);

		list.addItemListener(this);
		middleLeft.add(list,BorderLayout.CENTER);

		listops = new Panel();
		up = new Button("Up");
		listops.add(up);
		up.addActionListener(this);

		down = new Button("Down");
		listops.add(down);
		down.addActionListener(this);

		split = new Button("Split");
		listops.add(split);
		split.addActionListener(this);

		flip = new Button("Flip");
		listops.add(flip);
		flip.addActionListener(this);

		delete = new Button("Del");
		listops.add(delete);
		delete.addActionListener(this);

		middleLeft.add(listops,BorderLayout.SOUTH);

		middle.add(middleLeft,BorderLayout.CENTER);

		segmentCaption = new Label("Current Segment: (none)");
		middleRight.add(segmentCaption);

		fromPanel = new Panel(new GridLayout(1,3,6,1));
		fromCaption = new Label("Start: ");
		fromCaption.setAlignment(Label.RIGHT);
		fromValue = new ValidatingNumericField(5,0,0.99);
		fromValue.addActionListener(this);
		fromColor = new Button("Color");
		fromColor.addActionListener(this);
		fromValue.setEnabled(false);
		fromColor.setEnabled(false);
		fromPanel.add(fromCaption);
		fromPanel.add(fromValue);
		fromPanel.add(fromColor);
		middleRight.add(fromPanel);


		toPanel = new Panel(new GridLayout(1,3,6,1));
		toCaption = new Label("End:");
		toCaption.setAlignment(Label.RIGHT);
		toValue = new ValidatingNumericField(5,0.01,1);
		toValue.addActionListener(this);
		toColor = new Button("Color");
		toColor.addActionListener(this);
		toValue.setEnabled(false);
		toColor.setEnabled(false);
		toPanel.add(toCaption);
		toPanel.add(toValue);
		toPanel.add(toColor);
		middleRight.add(toPanel);

		useHSB = new Checkbox("Use HSB computation");
		useHSB.setEnabled(false);
		useHSB.addItemListener(this);
		Panel uhxp = new Panel(new BorderLayout());
		uhxp.add(useHSB,BorderLayout.EAST);
		uhxp.add(new Label(" "),BorderLayout.CENTER);
		middleRight.add(uhxp);


		Panel mxp = new Panel(new BorderLayout());
		mxp.add(middleRight,BorderLayout.NORTH);
		mxp.add(new Label(" "),BorderLayout.CENTER);

		middle.add(mxp,BorderLayout.EAST);


		add(middle,BorderLayout.CENTER);


		bottom = new InsetPanel(new FlowLayout(FlowLayout.CENTER,4,4));
		bottom.setInsetAmount(3);

		okay = new Button("OK");
		okay.addActionListener(this);
		bottom.add(okay);

		apply = new Button("Apply");
		apply.addActionListener(this);
		bottom.add(apply);

		dismiss = new Button("Dismiss");
		dismiss.addActionListener(this);
		bottom.add(dismiss);

		add(bottom,BorderLayout.SOUTH);


		fromColorPicker = new ColorPicker("Gradient Segment Start Color",fromColor);
		fromColorPickerOk = fromColorPicker.addOkActionListener(this);
		toColorPicker = new ColorPicker("Gradient Segment End Color",toColor);
		toColorPickerOk = toColorPicker.addOkActionListener(this);

		fromColorPicker.setLocation(280,190); // center ish
		toColorPicker.setLocation(290,390);

	}

	/**
	 * Forces a selection event so the segment editor matches the list, defaulting to the first
	 * segment when nothing is selected.
	 */
	public void start() {
		// force selection of whatever segment is selected
		int i = list.getSelectedIndex();
		if (i < 0) {i = 0;}
		list.forceSelection(i);
	}

	/**
	 * A null segment disables every editing control; otherwise each control's enablement and
	 * limits follow position n among the gradient's segments.
	 */
	public void setCurrentSegment(GradientSegment gs, int n) {
		currentSegment = gs;
		currentSegmentIndex = n;

		if (gs == null) {
			up.setEnabled(false);
			down.setEnabled(false);
			flip.setEnabled(false);
			split.setEnabled(false);
			delete.setEnabled(false);
			fromColor.setEnabled(false);
			fromValue.setEnabled(false);
			toColor.setEnabled(false);
			toValue.setEnabled(false);
			useHSB.setEnabled(false);
			segmentCaption.setText("Current Segment: (none)");
		} else {

			up.setEnabled(n > 0);
			down.setEnabled(n < grad.countSegments() - 1);
			flip.setEnabled(true);
			split.setEnabled(true);
			delete.setEnabled(grad.countSegments() > 1);
			fromColor.setEnabled(true);
			fromColor.setBackground(gs.getColor1());
			fromColorPicker.resync();
			fromValue.setEnabled(true);
			fromValue.setValue(gs.getRangeStart());

			if (n > 0) {
				// A middle segment's start may not move back past the previous segment's start;
				// FUDGE keeps at least a 0.0025 gap so the previous segment never collapses to
				// zero width.
				fromValue.setMin(grad.getSegment(n - 1).getRangeStart() + FUDGE);
				fromValue.setEnabled(true);
			} else {
				// The first segment always starts at 0, so its start field is shown but not
				// editable.
				fromValue.setMin(0);
				fromValue.setEnabled(false);
			}

			// Start stays at least FUDGE below this segment's end, e.g. end 0.5 allows a start of
			// at most 0.4975.
			fromValue.setMax(gs.getRangeEnd() - FUDGE);

			toColor.setEnabled(true);
			toColor.setBackground(gs.getColor2());
			toColorPicker.resync();
			toValue.setEnabled(true);
			toValue.setValue(gs.getRangeEnd());
			// End stays at least FUDGE above this segment's start.
			toValue.setMin(gs.getRangeStart() + FUDGE);

			if (n < grad.countSegments() - 1) {
				// End may not pass the next segment's end minus FUDGE, so the next segment keeps
				// some width.
				toValue.setMax(grad.getSegment(n + 1).getRangeEnd() - FUDGE);
				toValue.setEnabled(true);
			} else {
				// The last segment always ends at 1, so its end field is locked.
				toValue.setMax(1);
				toValue.setEnabled(false);
			}

			useHSB.setEnabled(true);
			useHSB.setState(gs.getUseHSB());

			segmentCaption.setText("Current Segment: " + (n + 1));
		}
	}

	/**
	 * ActionListener interface
	 */
	public void actionPerformed(ActionEvent e) {
		Component src = (Component) e.getSource();
		if (src == up) {
			// move segment up
			int i = currentSegmentIndex;
			// swapAt(i) is taken to swap segments i-1 and i; the selection follows the moved
			// segment to i-1 only when the swap reports success.
			if (grad.swapAt(i)) {
				i--;
				list.forceSelection(i);
			}

		} else if (src == okay) {
			// apply, then close
			notifyApplyObservers();
			setVisible(false);

		} else if (src == apply) {
			// apply
			notifyApplyObservers();

		} else if (src == dismiss) {
			// close
			setVisible(false);
		} else if (src == down) {
			// move segment down
			int i = currentSegmentIndex + 1;
			if (grad.swapAt(i)) {
				list.forceSelection(i);
			}
		} else if (src == split) {
			// split segment in two
			int i = currentSegmentIndex;
			grad.splitSegment(i);
			list.forceSelection(i);
		} else if (src == flip) {
			// flip start/end colors
			int i = currentSegmentIndex;
			grad.flipSegment(i);
			list.forceSelection(i);
		} else if (src == delete) {
			// remove this segment
			int i = currentSegmentIndex;
			// The gradient keeps at least one segment; with only one left, Del does nothing.
			if (grad.countSegments() > 1) {
				GradientSegment del = grad.removeSegment(i);

				// repair range if need be

				if (i == 0) {
					GradientSegment gs = grad.getSegment(i);
					gs.setRange(0,gs.getRangeEnd());
				} else {
					// Otherwise the previous segment absorbs the deleted range by taking over its
					// end, so the ranges stay contiguous with no holes.
					GradientSegment gs = grad.getSegment(i - 1);
					gs.setRange(gs.getRangeStart(),del.getRangeEnd());
				}

				grad.gradientsChanged();

				// Selection moves to the segment before the deleted one, or stays at 0 when the
				// first was removed.
				if (i > 0) {i--;}
				list.forceSelection(i);
			}
		} else if (src == fromValue) {
			// new segment start location entered
			float v = (float)fromValue.getValue();

			// if not first item in gradient
			if (currentSegmentIndex > 0) {
				System.out.println("Got " + v + " from start value field.");

				// adjust this gradient segment
				currentSegment.setRange(v,currentSegment.getRangeEnd());

				// adjust previous gradient segment
				GradientSegment gs = grad.getSegment(currentSegmentIndex - 1);
				gs.setRange(gs.getRangeStart(),v);

				grad.gradientsChanged();
				// the end field's limits follow the new start
				setCurrentSegment(currentSegment,currentSegmentIndex);
			}
		} else if (src == fromColor) {
			// show start color picker
			fromColorPicker.show();
		} else if (src == toValue) {
			// new segment end location entered
			float v = (float)toValue.getValue();

			// if not last item in gradient
			if (currentSegmentIndex < grad.countSegments() - 1) {
				System.out.println("Got " + v + " from end value field.");
				// adjust this gradient segment
				currentSegment.setRange(currentSegment.getRangeStart(),v);
				// adjust next gradient segment
				GradientSegment gs = grad.getSegment(currentSegmentIndex + 1);
				gs.setRange(v,gs.getRangeEnd());
				grad.gradientsChanged();
				// the start field's limits follow the new end
				setCurrentSegment(currentSegment,currentSegmentIndex);
			}
		} else if (src == toColor) {
			// show end color picker
			toColorPicker.show();
		} else if (src == fromColorPickerOk) {
			// set start color

			Color fc = fromColorPicker.getColor();

			// The pickers can be confirmed while no segment is selected; the color is then
			// dropped.
			if (currentSegment != null) {
				currentSegment.setColor1(fc);
				grad.gradientsChanged();
			}
		} else if (src == toColorPickerOk) {
			// set end color
			Color tc = toColorPicker.getColor();


			if (currentSegment != null) {
				currentSegment.setColor2(tc);
				grad.gradientsChanged();
			}
		}
	}

	/**
	 * ItemListener interface
	 */
	public void itemStateChanged(ItemEvent e) {
		Component src = (Component) e.getSource();
		if (src == list) {



			// list only, item selected or deselected
			int sel = list.getSelectedIndex();
			if (sel < 0) {
				// deselected
				setCurrentSegment(null,sel);
			} else {
				// selected
				setCurrentSegment(grad.getSegment(sel),sel);
			}

			// arrow handling for edge cases

			if (sel == 0) {

				// at top
				up.setEnabled(false);
				down.setEnabled(grad.countSegments() > 1);
			} else if (sel == grad.countSegments() - 1) {
				// at bottom
				up.setEnabled(true);
				down.setEnabled(false);
			}



		} else if (src == useHSB) {

			// toggle HSB computation for this segment

			if (currentSegment != null) {
				currentSegment.setUseHSB(useHSB.getState());
				grad.gradientsChanged();
			}
		}
	}


	void addApplyObserver(Observer o) {
		applyObs.addObserver(o);
	}

	void deleteApplyObserver(Observer o) {
		applyObs.deleteObserver(o);
	}

	/**
	 * Observers are handed the live gradient, so they should copy it rather than keep the
	 * reference.
	 */
	void notifyApplyObservers() {
		applyObs.sendUpdate(grad);
	}

}
