/*
 * Keeps an AWT single-selection list in step with the segments of a BasicGradientPainter, one
 * numbered row per segment using toShortString. The list rebuilds whenever the observed painter
 * notifies. forceSelection lets GradientPainterSegmentCanvas select a row and deliver an item
 * event to the list's listeners.
 */
package util;

import grad.BasicGradientPainter;
import grad.GradientSegment;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.util.Observable;
import java.util.Observer;

public class GradientPainterSegmentList extends List implements Observer
{
  BasicGradientPainter gradient;

  public GradientPainterSegmentList(int rows, BasicGradientPainter gradient)
  {
    super(rows, false);
    this.gradient = gradient;
    if (gradient != null)
      this.gradient.addObserver(this);
    rebuildList();
  }

  public void setGradient(BasicGradientPainter gradient)
  {
    if ((gradient != this.gradient) && (this.gradient != null))
      this.gradient.deleteObserver(this);
    this.gradient = gradient;
    if (gradient != null)
      this.gradient.addObserver(this);
    rebuildList();
  }

  public void update(Observable o, Object arg)
  {
    if (o == gradient)
      rebuildList();
  }

  public void forceSelection(int index)
  {
    select(index);
    ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED,
                                 getSelectedItem(), ItemEvent.SELECTED);
    // Passing the event through processItemEvent lets registered ItemListeners hear about the
    // selection made by code.
    processItemEvent(ie);
  }

  public void rebuildList()
  {
    // With no painter, the list is emptied and disabled.
    if (gradient == null)
    {
      removeAll();
      setEnabled(false);
    }
    else
    {
      // The selection is remembered so it can be restored after the rows are rewritten.
      int cacheSel = getSelectedIndex();
      // Extra rows are trimmed and existing rows replaced in place, rather than clearing the whole
      // list.
      while (getItemCount() > gradient.countSegments())
        remove(getItemCount() - 1);
      for (int i = 0; i < gradient.countSegments(); i++)
      {
        GradientSegment gs = gradient.getSegment(i);
        if (i < getItemCount())
          replaceItem((i + 1) + ". " + gs.toShortString(), i);
        else
          add((i + 1) + ". " + gs.toShortString());
      }
      setEnabled(true);
      if (cacheSel >= 0)
        select(cacheSel);
    }
  }
}
