package grad;

import java.awt.Color;

/**
 * The editable gradient: its segments can be swapped, split, flipped and removed, and their ranges
 * stay contiguous from 0 to 1.
 */
public class LinearGradientPainter extends BasicGradientPainter
{
  static final long serialVersionUID = -1348653307248648228L;

  public LinearGradientPainter(Color c1, Color c2)
  {
    this(c1, c2, false);
  }

  public LinearGradientPainter(Color c1, Color c2, boolean useHSB)
  {
    super(c1, c2, useHSB);
  }

  public LinearGradientPainter(BasicGradientPainter other)
  {
    super(other);
  }

  /**
   * Swaps segments i-1 and i, each keeping its width; false when there is no such pair.
   */
  public boolean swapAt(int i)
  {
    // Notification happens after the lock is released, so observers can read the segments.
    synchronized (this)
    {
      // Valid i runs from 1 to size-1, since segment i-1 must exist.
      if ((i < 1) || (i >= segments.size()))
        return false;
      GradientSegment a = getSegment(i - 1);
      GradientSegment b = getSegment(i);
      float start = a.getRangeStart();
      float end = b.getRangeEnd();
      // For example, a at 0..0.3 and b at 0.3..0.5 become b at 0..0.2 and a at 0.2..0.5, still
      // contiguous.
      b.setRange(start, start + end - b.getRangeStart());
      a.setRange(b.getRangeEnd(), end);
      segments.setElementAt(b, i - 1);
      segments.setElementAt(a, i);
    }
    gradientsChanged();
    return true;
  }

  /**
   * Splits segment i in the middle into two that show the same colours as before.
   */
  public void splitSegment(int i)
  {
    synchronized (this)
    {
      GradientSegment gs = getSegment(i);
      float mid = (gs.getRangeStart() + gs.getRangeEnd()) / 2;
      // The middle colour is read before the range shrinks; afterwards getColorInt(mid) would give
      // color2.
      Color midColor = new Color(gs.getColorInt(mid));
      segments.insertElementAt(new GradientSegment(mid, gs.getRangeEnd(), midColor,
                                                   gs.getColor2(), gs.getUseHSB()), i + 1);
      gs.setRange(gs.getRangeStart(), mid);
      gs.setColor2(midColor);
    }
    gradientsChanged();
  }

  /**
   * Exchanges the start and end colours of segment i.
   */
  public void flipSegment(int i)
  {
    synchronized (this)
    {
      GradientSegment gs = getSegment(i);
      Color c = gs.getColor1();
      gs.setColor1(gs.getColor2());
      gs.setColor2(c);
    }
    gradientsChanged();
  }

  /**
   * Takes segment i out and returns it; the caller mends the ranges and notifies.
   */
  public synchronized GradientSegment removeSegment(int i)
  {
    // Leaves a gap in the ranges until the caller mends them; there is no notification here.
    GradientSegment gs = getSegment(i);
    segments.removeElementAt(i);
    return gs;
  }
}
