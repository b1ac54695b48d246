package grad;

import java.awt.Color;
import java.io.Serializable;
import java.util.Observable;
import java.util.Vector;

/**
 * A gradient made of ordered, contiguous segments covering 0..1. Observers are told, with no
 * argument, whenever the segments change.
 */
public class BasicGradientPainter extends Observable implements Serializable
{
  static final long serialVersionUID = -5527133307248648228L;

  /**
   * Kept in range order and guarded by this painter's lock. copyFrom replaces the whole Vector
   * rather than editing it.
   */
  protected Vector segments = new Vector();

  /**
   * One segment over 0..1 from c1 to c2.
   */
  public BasicGradientPainter(Color c1, Color c2, boolean useHSB)
  {
    segments.addElement(new GradientSegment(0, 1, c1, c2, useHSB));
  }

  /**
   * A deep copy of the other painter's segments.
   */
  public BasicGradientPainter(BasicGradientPainter other)
  {
    segments = other.copySegments();
  }

  public synchronized int countSegments()
  {
    return segments.size();
  }

  public synchronized GradientSegment getSegment(int i)
  {
    return (GradientSegment) segments.elementAt(i);
  }

  /**
   * Returns the opaque packed ARGB colour at v, taken from the first segment whose range reaches
   * v; past the last segment its end colour.
   */
  public synchronized int getColorInt(double v)
  {
    int i = 0;
    // Stops at the last segment, so v past every range end gets the last segment's colour. A v on
    // a boundary goes to the earlier segment.
    while ((i < segments.size() - 1) && (v > getSegment(i).getRangeEnd()))
      i++;
    return getSegment(i).getColorInt(v);
  }

  protected synchronized Vector copySegments()
  {
    Vector v = new Vector();
    for (int i = 0; i < segments.size(); i++)
      v.addElement(new GradientSegment(getSegment(i)));
    return v;
  }

  public void copyFrom(BasicGradientPainter other)
  {
    // Copies under the other painter's lock before taking this one, so no thread holds both locks.
    // Observers are told after the lock is released.
    Vector v = other.copySegments();
    synchronized (this)
    {
      segments = v;
    }
    gradientsChanged();
  }

  public void gradientsChanged()
  {
    setChanged();
    notifyObservers();
  }
}
