package grad;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows a gradient across its width, repeated cycles times inside an optional margin, and repaints
 * whenever the gradient notifies.
 */
public class GradientCanvas extends Canvas implements Observer
{
  BasicGradientPainter gradient;
  double cycles = 1.0;
  int margin = 0;
  Color marginColor = Color.black;
  int mode = 0;

  public GradientCanvas(BasicGradientPainter gradient)
  {
    this.gradient = gradient;
    gradient.addObserver(this);
  }

  public BasicGradientPainter getGradient()
  {
    return gradient;
  }

  /**
   * Values as GradientPixelMapper.setCycles takes them: under 0.01 means one cycle.
   */
  public void setCycles(double c)
  {
    cycles = (c < 0.01) ? 1.0 : c;
    repaint();
  }

  public void setMargins(int m, Color c)
  {
    margin = m;
    marginColor = c;
    repaint();
  }

  /**
   * Keeps the mode; 0 is the plain gradient.
   */
  public void setMode(int m)
  {
    mode = m;
  }

  public void update(Observable o, Object arg)
  {
    repaint();
  }

  /**
   * paint covers the whole area itself, so skipping the default clear avoids a flash.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  public void paint(Graphics g)
  {
    Dimension d = getSize();
    g.setColor(marginColor);
    g.fillRect(0, 0, d.width, d.height);
    // When the margins exceed the width, w is zero or negative and no columns are drawn.
    int w = d.width - 2 * margin;
    for (int x = 0; x < w; x++)
    {
      // For example, w = 101 and cycles = 2 gives v from 0 to 2 in steps of 0.02, folded to 0..1
      // below.
      double v = (w > 1) ? x * cycles / (w - 1) : 0;
      // With one cycle, folding is skipped so the last column keeps v = 1 instead of wrapping back
      // to 0.
      if (cycles != 1.0)
        v = v - Math.floor(v);
      g.setColor(new Color(gradient.getColorInt(v)));
      g.drawLine(x + margin, margin, x + margin, d.height - margin - 1);
    }
  }
}
