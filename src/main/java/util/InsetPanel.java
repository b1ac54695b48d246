/*
 * A Panel whose getInsets returns a settable Insets, one pixel on each side by default, so its
 * layout manager keeps that margin inside the panel.
 */
package util;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

public class InsetPanel extends Panel
{
  Insets ins;

  public InsetPanel(LayoutManager mgr)
  {
    super(mgr);
    ins = new Insets(1, 1, 1, 1);
  }

  public void setInsetAmount(int amount)
  {
    ins = new Insets(amount, amount, amount, amount);
  }

  public InsetPanel setInsetAmount(int top, int left, int bottom, int right)
  {
    ins = new Insets(top, left, bottom, right);
    return this;
  }

  public void setInsets(Insets insets)
  {
    ins = insets;
  }

  public Insets getInsets()
  {
    return ins;
  }
}
