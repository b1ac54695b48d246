package grad;

/**
 * A named copy of a gradient, as kept in the gradient presets and in saved views.
 */
public class PresetGradientPainter extends BasicGradientPainter
{
  static final long serialVersionUID = -3071553307248648228L;

  String name;

  public PresetGradientPainter(String name, BasicGradientPainter g)
  {
    // A deep copy, so later edits to g leave the preset unchanged.
    super(g);
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String toString()
  {
    // Lists show the preset by its name.
    return name;
  }
}
