import grad.BasicGradientPainter;
import grad.PassiveGradientPainter;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

public final class GradientPixelMapper
	extends PixelMapper
	implements Observer {

	private PassiveGradientPainter grad;
	private BasicGradientPainter observerof;
	private double cycles;

	public GradientPixelMapper(BasicGradientPainter gp, Color def) {
		super(def);
		grad = new PassiveGradientPainter(Color.black,Color.white);
		observerof = null;
		cycles = 1.0;
		setGradient(gp);
	}

	/**
	 * gp may be null if you don't want to change the current gradient value
	 * (and have set up one previously)
	 */
	public void setGradient(BasicGradientPainter gp) {
		// Stops following the old source first, so only one gradient is ever observed; a null
		// argument still detaches it.
		if (observerof != null) {observerof.deleteObserver(this);}
		if (gp != null) {
			grad.copyFrom(gp);
			observerof = gp;
			gp.addObserver(this);
			invalidatePreparedMap();
			setChanged();notifyObservers();
		}
	}

	public void update(Observable o, Object arg) {
		// A painter passed as the argument is copied, as is the observable when it is a painter.
		if (arg instanceof BasicGradientPainter) {

			grad.copyFrom((BasicGradientPainter)arg);

			invalidatePreparedMap();setChanged();notifyObservers();
		} else if (o instanceof BasicGradientPainter) {

			grad.copyFrom((BasicGradientPainter)o);
			invalidatePreparedMap();setChanged();notifyObservers();
		}

		if (arg instanceof Color) {setDefault((Color)arg);} // passthrough

	}

	/**
	 * Set the number of cycles through the gradient it takes to fill the range
	 * of 0.0-1.0.
	 */
	public double setCycles(double c) {
		// Values under 0.01, including negatives, fall back to 1 cycle.
		double nc = c < 0.01 ? 1.0 : c; // 1.0 cycle is the natural cycle
		if (cycles != nc) {
			cycles = nc;
			invalidatePreparedMap();
			setChanged();notifyObservers();
		}
		return cycles;
	}

	public double setCycles(String s) {
		double sc = cycles;
		// Unparsable text keeps the current cycle count.
		try {sc = Double.parseDouble(s);} catch (Exception e) {}
		return setCycles(sc);
	}

	/**
	 * Negative values map to the default color; values above 1 are clamped. With 3 cycles, 0.5
	 * becomes 1.5, whose fractional part 0.5 is looked up.
	 */
	public int map(double v) {
		if (v < 0.0) {return dflt;}
		if (v > 1.0) {v = 1.0;}
		if (cycles != 1.0) {
			v = v * cycles;
			// take modulo
			v = v - Math.floor(v);
		}
		return grad.getColorInt(v);
	}
}
