/*
 * Draws the segments of a BasicGradientPainter as a strip of bracket marks and lets the user drag
 * the boundary shared by two neighbouring segments. It observes the painter, so any notification
 * repaints it. It also listens to a GradientPainterSegmentList, so a list selection highlights the
 * matching segment, and a release on the strip selects that segment back in the list. A drag
 * begins in mousePressed, which copies every boundary into dragDividerArray and takes a Graphics.
 * mouseDragged redraws directly on that Graphics, and mouseReleased writes the moved boundary into
 * the two segments and calls gradientsChanged.
 */
package util;

import grad.BasicGradientPainter;
import grad.GradientSegment;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;
import java.util.Observer;

public class GradientPainterSegmentCanvas extends Canvas
    implements Observer, ItemListener, MouseListener, MouseMotionListener
{
  /**
   * Pixel tolerance for closeToDivider: a press within 7 pixels inside a segment's start or end
   * counts as on that boundary.
   */
  public static final int SEL_FUDGE = 7;
  /**
   * Smallest gap, as a fraction of the width, kept between a dragged divider and its neighbours;
   * on a 400 pixel scale it is 2 pixels.
   */
  public static final double FUDGE = .005;

  /**
   * Index of the highlighted segment, or -1 for none.
   */
  int selected;
  BasicGradientPainter gradient;
  GradientPainterSegmentList companion;

  /**
   * Boundary snapshot during a drag: entry j is the start of segment j and the last entry is the
   * end of the last segment, so n segments give n+1 entries; null when no drag is active.
   */
  double[] dragDividerArray;
  int dragDivider;
  /**
   * Width minus one at press time, so drag positions map onto the same scale that painting uses.
   */
  int dragWidth;
  /**
   * Obtained in mousePressed and disposed in mouseReleased; drag previews draw on it outside of
   * paint.
   */
  Graphics dragGraphics;

  public GradientPainterSegmentCanvas(BasicGradientPainter gradient,
                                      GradientPainterSegmentList companion)
  {
    this.gradient = gradient;
    selected = -1;
    if (gradient != null)
      this.gradient.addObserver(this);
    this.companion = companion;
    if (companion != null)
      this.companion.addItemListener(this);
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public void setGradient(BasicGradientPainter gradient)
  {
    if ((gradient != this.gradient) && (this.gradient != null))
      this.gradient.deleteObserver(this);
    this.gradient = gradient;
    if (gradient != null)
      this.gradient.addObserver(this);
  }

  public void setCompanion(GradientPainterSegmentList companion)
  {
    // Returning early on the same companion avoids removing and re-adding the listener.
    if (companion == this.companion)
      return;
    if (this.companion != null)
      this.companion.removeItemListener(this);
    this.companion = companion;
    if (companion != null)
      this.companion.addItemListener(this);
  }

  public void update(Observable o, Object arg)
  {
    // Notifications from any other observable are ignored.
    if (o == gradient)
      repaint();
  }

  public void itemStateChanged(ItemEvent ie)
  {
    // getSelectedIndex gives -1 when no row is selected, which clears the highlight.
    setSelected(companion.getSelectedIndex());
  }

  public void setSelected(int index)
  {
    // Repaints only on a real change, so a selection echoed back from the list costs nothing.
    if (index != selected)
    {
      selected = index;
      repaint();
    }
  }

  public void paint(Graphics g)
  {
    paintSegments(g, null, 0);
  }

  /**
   * Works in two modes: with arr null it draws the live segments from the painter; with arr set it
   * draws a drag preview of those boundaries, with index m in red.
   */
  protected void paintSegments(Graphics g, double[] arr, int m)
  {
    Dimension d = getSize();
    g.setColor(Color.blue);
    g.drawRect(0, 0, d.width - 1, d.height - 1);

    if ((gradient != null) && (arr == null))
    {
      synchronized (gradient)
      {
        g.setColor(Color.black);
        for (int i = 0; i < gradient.countSegments(); i++)
        {
          GradientSegment gs = gradient.getSegment(i);
          // Segment ranges are fractions mapped onto width minus one pixels; with width 401, a
          // start of 0.25 gives x1 = 100.
          int x1 = Math.round((d.width - 1) * gs.getRangeStart());
          int x2 = Math.round((d.width - 1) * gs.getRangeEnd());

          // Keeps the closing bracket inside the border at width minus one; an end of 1.0 on width
          // 401 gives 400, which becomes 399.
          if (x2 >= (d.width - 1))
            x2 = d.width - 2;

          if (i == selected)
          {
            g.setColor(Color.blue);
            g.fillRect(x1, 1, x2 - x1, d.height - 2);
            g.setColor(Color.black);
          }

          // Three lines, each 2 pixels shorter at top and bottom, form a bracket facing into the
          // segment; the three lines at x2 mirror it.
          g.drawLine(x1, 1, x1, d.height - 2);
          g.drawLine(x1 + 1, 3, x1 + 1, d.height - 4);
          g.drawLine(x1 + 2, 5, x1 + 2, d.height - 6);

          g.drawLine(x2, 1, x2, d.height - 2);
          g.drawLine(x2 - 1, 3, x2 - 1, d.height - 4);
          g.drawLine(x2 - 2, 5, x2 - 2, d.height - 6);
        }
      }
    }

    if (arr != null)
    {
      // Clears the interior first, because preview frames are drawn straight onto the Graphics
      // with no repaint in between.
      g.setColor(getBackground());
      g.fillRect(1, 1, d.width - 2, d.height - 2);

      for (int i = 0; i < arr.length; i++)
      {
        g.setColor((i == m) ? Color.red : Color.black);
        // Each boundary is drawn as a symmetric mark five pixels wide, centred on its position.
        int x1 = Math.round((float) ((d.width - 1) * arr[i]));
        g.drawLine(x1 - 2, 5, x1 - 2, d.height - 6);
        g.drawLine(x1 - 1, 3, x1 - 1, d.height - 4);
        g.drawLine(x1, 1, x1, d.height - 2);
        g.drawLine(x1 + 1, 3, x1 + 1, d.height - 4);
        g.drawLine(x1 + 2, 5, x1 + 2, d.height - 6);
      }
    }
  }

  /**
   * Returns the boundary index near x: the start of segment i gives i and its end gives i+1, with
   * the first match in segment order winning. For example, at width 400 a segment starting at 0.5
   * has dxs = 200, so x = 203 returns its index.
   */
  public int closeToDivider(int x, int width)
  {
    int ret = -1;
    for (int i = 0; i < gradient.countSegments(); i++)
    {
      GradientSegment gs = gradient.getSegment(i);
      int dxs = Math.round(gs.getRangeStart() * width);
      int dxe = Math.round(gs.getRangeEnd() * width);
      // The start zone is [dxs, dxs+7), which lies inside the segment to the right of its start.
      if ((x >= dxs) && (x < (dxs + SEL_FUDGE)))
      {
        ret = i;
        break;
      }
      if ((x <= dxe) && (x > (dxe - SEL_FUDGE)))
      {
        ret = i + 1;
        break;
      }
    }
    // The end of the last segment maps to -1, so the right edge of the strip can never be dragged.
    if (ret >= gradient.countSegments())
      ret = -1;
    return ret;
  }

  /**
   * Converts x to a fraction and returns the first segment whose closed range contains it. A
   * shared boundary therefore belongs to the earlier segment, and -1 means no segment matched.
   */
  public int whichSegment(int x, int width)
  {
    int ret = -1;
    double v = (double) x / width;
    for (int i = 0; i < gradient.countSegments(); i++)
    {
      GradientSegment gs = gradient.getSegment(i);
      if ((v >= gs.getRangeStart()) && (v <= gs.getRangeEnd()))
      {
        ret = i;
        break;
      }
    }
    return ret;
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
    Component c = (Component) e.getSource();
    Dimension d = c.getSize();
    Point pt = e.getPoint();

    // Boundaries are written back only when mousePressed started a drag.
    if (dragDividerArray != null)
    {
      for (int i = 0; i < gradient.countSegments(); i++)
      {
        // Divider k is both the end of segment k-1 and the start of segment k; updating both keeps
        // the two segments joined.
        if ((i + 1) == dragDivider)
        {
          GradientSegment gs = gradient.getSegment(i);
          gs.setRange(gs.getRangeStart(), (float) dragDividerArray[i + 1]);
        }
        else if (i == dragDivider)
        {
          GradientSegment gs = gradient.getSegment(i);
          gs.setRange((float) dragDividerArray[i], gs.getRangeEnd());
        }
      }
      dragGraphics.dispose();
    }
    // Called on every release, whether or not a drag happened.
    gradient.gradientsChanged();

    // Uses width minus one, the same scale used for painting and dragging.
    int i = whichSegment(pt.x, d.width - 1);
    if (i >= 0)
    {
      setSelected(i);
      // forceSelection fires an item event that comes back to itemStateChanged with the same
      // index, so setSelected does not repaint twice.
      if (companion != null)
        companion.forceSelection(i);
    }

    repaint();
  }

  public void mousePressed(MouseEvent e)
  {
    Component c = (Component) e.getSource();
    Dimension d = c.getSize();
    Point pt = e.getPoint();

    // Presses outside the component's bounds are ignored.
    if ((pt.x < 0) || (pt.y < 0) || (pt.x > d.width) || (pt.y > d.height))
      return;

    int n = closeToDivider(pt.x, d.width - 1);

    // n > 0 excludes both -1 and divider 0, the start of the first segment, so the left edge stays
    // fixed.
    if (n > 0)
    {
      dragDividerArray = new double[gradient.countSegments() + 1];
      GradientSegment gs = gradient.getSegment(0);
      int j;
      for (j = 0; j < gradient.countSegments(); j++)
      {
        gs = gradient.getSegment(j);
        dragDividerArray[j] = gs.getRangeStart();
      }
      // After the loop, j equals the segment count and gs is the last segment, so the final entry
      // is its end.
      dragDividerArray[j] = gs.getRangeEnd();
      dragDivider = n;
      dragWidth = d.width - 1;
      dragGraphics = getGraphics();
      paintSegments(dragGraphics, dragDividerArray, n);
    }
    else
    {
      // Clearing the array makes a later release skip the write-back.
      dragDividerArray = null;
      dragDivider = -1;
    }
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseDragged(MouseEvent e)
  {
    if (dragDividerArray != null)
    {
      int x = e.getX();
      double v = (double) x / dragWidth;
      // A new position is accepted only strictly between the neighbouring dividers, with FUDGE to
      // spare; otherwise the divider stays where it was. With neighbours at 0.25 and 0.5 and
      // dragWidth 400, x = 102 gives 0.255 and is rejected, while x = 103 gives 0.2575 and is
      // accepted.
      if ((v > (dragDividerArray[dragDivider - 1] + FUDGE)) &&
          (v < (dragDividerArray[dragDivider + 1] - FUDGE)))
      {
        dragDividerArray[dragDivider] = v;
        paintSegments(dragGraphics, dragDividerArray, dragDivider);
      }
    }
  }

  public void mouseMoved(MouseEvent e)
  {
  }
}
