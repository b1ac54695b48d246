/*
 * A separate window for choosing one colour with red, green and blue scrollbars, which preview
 * into a swatch and value labels without committing. The chosen colour lives in the color field
 * and on the given button's background. Only OK copies the swatch into both and calls the
 * observers with the picker. Cancel and closing the window reload the button's colour, so later
 * opens start from the committed value.
 */
package util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observer;

/**
 * A window with red, green and blue scrollbars and a swatch. It starts from the button's
 * background; OK gives the button the chosen colour and tells the observers, with the picker as
 * the argument. Cancel and the close box hide it without a change.
 */
public class ColorPicker extends Frame implements ActionListener, AdjustmentListener
{
  /**
   * Source of the starting colour in resync and receiver of the result on OK.
   */
  Component button;
  /**
   * The committed colour. It is changed only by resync and OK, never by dragging a scrollbar.
   */
  Color color = Color.black;
  Scrollbar[] bars = new Scrollbar[3];
  Label[] values = new Label[3];
  Panel swatch = new Panel();
  Button okButton = new Button("OK");
  Button cancelButton = new Button("Cancel");
  ObserverList observers = new ObserverList();

  public ColorPicker(String title, Component button)
  {
    super(title);
    this.button = button;
    String[] names = { "Red", "Green", "Blue" };
    Panel barPanel = new Panel(new GridLayout(3, 1, 2, 2));
    for (int i = 0; i < 3; i++)
    {
      Panel p = new Panel(new BorderLayout(4, 0));
      p.add(new Label(names[i]), BorderLayout.WEST);
      // A visible amount of 1 with a maximum of 256 caps the reachable value at 256 - 1 = 255, so
      // each bar covers 0 to 255.
      bars[i] = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 256);
      bars[i].addAdjustmentListener(this);
      p.add(bars[i], BorderLayout.CENTER);
      // A placeholder; the resync call at the end of the constructor overwrites it with the real
      // value.
      values[i] = new Label("255");
      p.add(values[i], BorderLayout.EAST);
      barPanel.add(p);
    }
    swatch.setPreferredSize(new Dimension(60, 60));
    Panel buttons = new Panel();
    buttons.add(okButton);
    buttons.add(cancelButton);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    add(swatch, BorderLayout.WEST);
    add(barPanel, BorderLayout.CENTER);
    add(buttons, BorderLayout.SOUTH);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        setVisible(false);
        // Puts the scrollbars back on the committed colour, dropping any unconfirmed moves.
        resync();
      }
    });
    resync();
    setSize(360, 150);
  }

  public void addObserver(Observer o)
  {
    observers.addObserver(o);
  }

  /**
   * Adds the listener to the OK button and returns that button.
   */
  public Component addOkActionListener(ActionListener l)
  {
    okButton.addActionListener(l);
    return okButton;
  }

  public Color getSelectedColor()
  {
    return color;
  }

  public Color getColor()
  {
    return color;
  }

  /**
   * Takes the colour again from the button's background.
   */
  public void resync()
  {
    // With no background on the button, the last colour stays, which is black before any OK.
    if (button.getBackground() != null)
      color = button.getBackground();
    showColor(color);
  }

  void showColor(Color c)
  {
    int[] rgb = { c.getRed(), c.getGreen(), c.getBlue() };
    for (int i = 0; i < 3; i++)
    {
      bars[i].setValue(rgb[i]);
      values[i].setText("" + rgb[i]);
    }
    swatch.setBackground(c);
    swatch.repaint();
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    // Rebuilds the colour from all three bars after any single bar moves, updating only the
    // preview.
    showColor(new Color(bars[0].getValue(), bars[1].getValue(), bars[2].getValue()));
  }

  public void actionPerformed(ActionEvent e)
  {
    setVisible(false);
    if (e.getSource() == okButton)
    {
      // The swatch always holds the colour last shown, so this is the previewed choice.
      color = swatch.getBackground();
      button.setBackground(color);
      observers.sendUpdate(this);
    }
    else
      resync();
  }
}
