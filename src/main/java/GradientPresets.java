/*
 * Read-only table of gradient presets, loaded once from a serialized Vector found as a resource
 * next to this class.
 */
import grad.BasicGradientPainter;
import grad.PresetGradientPainter;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

public class GradientPresets {

	private Vector v = new Vector();


	public GradientPresets() {
		this("gradients.dat");
	}

	/**
	 * A missing resource or bad data ends in the catch, leaving an empty Vector, so getCount
	 * returns 0. The index passed to getName and getGradient must lie between 0 and getCount() -
	 * 1.
	 */
	public GradientPresets(String nam) {
		InputStream is = null;
		try {
			is = getClass().getResourceAsStream(nam);
			ObjectInputStream ois = new ObjectInputStream(is);
			v = (Vector) ois.readObject();
			ois.close();
		} catch (Exception e) {
			System.err.println("Unable to load gradient presets data.");
			System.err.println("Exception: " + e);
			e.printStackTrace();
			if (is != null) try { is.close(); } catch (Exception ig) {}
		}
	}


	public int getCount() {return v.size();}

	public String getName(int i) {
		return ((PresetGradientPainter)v.elementAt(i)).getName();
	}

	public BasicGradientPainter getGradient(int i) {
		return (BasicGradientPainter)v.elementAt(i);
	}
}
