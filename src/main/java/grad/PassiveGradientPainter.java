package grad;

import java.awt.Color;

/**
 * A plain gradient that is only read and copied into, as a pixel mapper's private copy.
 */
public class PassiveGradientPainter extends BasicGradientPainter
{
  static final long serialVersionUID = -6620853307248648228L;

  public PassiveGradientPainter(Color c1, Color c2)
  {
    // Always blends in RGB. copyFrom later replaces these segments.
    super(c1, c2, false);
  }
}
