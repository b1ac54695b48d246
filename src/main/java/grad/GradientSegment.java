package grad;

import java.awt.Color;
import java.io.Serializable;

/**
 * One stretch of a gradient, from rangeStart to rangeEnd (within 0..1), blending from color1 to
 * color2 in RGB or, with useHSB, in HSB.
 */
public class GradientSegment implements Serializable
{
  static final long serialVersionUID = -2216093307248648228L;

  float rangeStart, rangeEnd;
  Color color1, color2;
  boolean useHSB;

  public GradientSegment(float start, float end, Color c1, Color c2, boolean hsb)
  {
    rangeStart = start;
    rangeEnd = end;
    color1 = c1;
    color2 = c2;
    useHSB = hsb;
  }

  public GradientSegment(GradientSegment gs)
  {
    this(gs.rangeStart, gs.rangeEnd, gs.color1, gs.color2, gs.useHSB);
  }

  public Color getColor1()
  {
    return color1;
  }

  public Color getColor2()
  {
    return color2;
  }

  public void setColor1(Color c)
  {
    color1 = c;
  }

  public void setColor2(Color c)
  {
    color2 = c;
  }

  public float getRangeStart()
  {
    return rangeStart;
  }

  public float getRangeEnd()
  {
    return rangeEnd;
  }

  public void setRange(float start, float end)
  {
    rangeStart = start;
    rangeEnd = end;
  }

  public boolean getUseHSB()
  {
    return useHSB;
  }

  public void setUseHSB(boolean hsb)
  {
    useHSB = hsb;
  }

  /**
   * Returns the opaque packed ARGB colour at v; v below the range gives color1, above it color2.
   */
  public int getColorInt(double v)
  {
    // A zero-width or reversed range gives t = 0, so the segment shows color1 throughout instead
    // of dividing by zero.
    double t = (rangeEnd > rangeStart) ? (v - rangeStart) / (rangeEnd - rangeStart) : 0;
    // Clamping is what makes v outside the range give the end colours.
    t = Math.max(0, Math.min(1, t));
    if (useHSB)
    {
      float[] h1 = Color.RGBtoHSB(color1.getRed(), color1.getGreen(), color1.getBlue(), null);
      float[] h2 = Color.RGBtoHSB(color2.getRed(), color2.getGreen(), color2.getBlue(), null);
      // Hue is blended straight, not the short way round the colour circle. For example, hue 0.9
      // to 0.1 passes through 0.5.
      return Color.HSBtoRGB((float) (h1[0] + t * (h2[0] - h1[0])),
                            (float) (h1[1] + t * (h2[1] - h1[1])),
                            (float) (h1[2] + t * (h2[2] - h1[2]))) | 0xff000000;
    }
    // t lies in 0..1, so each channel stays within 0..255 and fits its byte.
    int r = (int) Math.round(color1.getRed() + t * (color2.getRed() - color1.getRed()));
    int g = (int) Math.round(color1.getGreen() + t * (color2.getGreen() - color1.getGreen()));
    int b = (int) Math.round(color1.getBlue() + t * (color2.getBlue() - color1.getBlue()));
    return 0xff000000 | (r << 16) | (g << 8) | b;
  }

  /**
   * The range and the two colours in hex, with "HSB" when blended that way.
   */
  public String toShortString()
  {
    // Rounds to three places; for example, 0.33333 shows as 0.333.
    return Math.round(rangeStart * 1000) / 1000.0 + "-" + Math.round(rangeEnd * 1000) / 1000.0 +
      " " + hex(color1) + ">" + hex(color2) + (useHSB ? " HSB" : "");
  }

  private static String hex(Color c)
  {
    // Bit 24 keeps the leading zeros, and substring drops it; for example, blue gives "0000ff".
    return Integer.toHexString(0x1000000 | (c.getRGB() & 0xffffff)).substring(1);
  }
}
