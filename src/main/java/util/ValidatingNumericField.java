package util;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A simple numeric input field which validates itself given particular
 * bounds.  To use this, you must invoke 'getValue()' after an action
 * event occurs.
 */

public class ValidatingNumericField extends TextField
    implements TextListener, FocusListener {
    
    /**
     * The minimum legal double value (inclusive).
     * @serial
     */
    protected double min;
    
    /**
     * The maximum legal double value (inclusive).
     * @serial
     */
    protected double max;

    /**
     * The preferred numeric value this field represents.
     * This is kept within bounds.
     * @serial
     */
    protected double preferred;

    
    /**
     * The actual numeric value this field represents.
     * This may not be a user-entered number (because it may have been clipped to a bound
     * or set programatically through setValue()).
     * @serial
     */
    protected double value;

    /**
     * Format this float for display using this formatter.  If null,
     * default formatting is used.
     */
    protected NumberFormat formatter;

    public ValidatingNumericField(int cols, double _min, double _max) {
        super(cols);
        min = _min;
        max = _max;
        // Starts at the midpoint of the bounds; for min 0 and max 10 the value is 5.0.
        preferred = (max - min) / 2.0 + min;
        value = preferred;
        // The initial text uses plain Double formatting because the formatter is only created
        // below.
        setText("" + value);
        addTextListener(this);
        addFocusListener(this);
        // A point as the decimal separator in every locale, as validate() parses it.
        formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    }


    /**
     * @return value of the field
     */
    public double getValue() {
        return value;
    }

    public void setMin(double m) {
        min = m;
        // Forced validation clips the current entry into the new bound and rewrites the text.
        validate(true);
    }   /* end setMin */

    public void setMax(double m) {
        max = m;
        validate(true);
    }   /* end setMax */

    /**
     * Sets this number as preferred, but does not set it as the current value.
     * Bounds are enforced.
     */
    public void setPreferred(double m) {
        preferred = m;
        if (preferred < min)
            preferred = min;
        if (preferred > max)
            preferred = max;
    }   /* end setPreferred */

    public void setValue(double m) {
        setPreferred(m);
        // value keeps m unclipped, while preferred is clipped to the old bounds before they are
        // widened.
        value = m;
        if (formatter != null)
            setText(formatter.format(value));
        else
            setText(Double.toString(value));
        // Bounds widen to include m, so a programmatic value is never rejected.
        if (min > m) {min = m;};
        if (max < m) {max = m;};
        validate(false);
    }   /* end setValue */

    public double getMin() {
        return min;
    }   /* end getMin */

    public double getMax() {
        return max;
    }   /* end getMax */

    public double getPreferred() {
        return preferred;
    }   /* end getPreferred */


    /**
     * Get the formatter used to display value for this field.
     * @return the NumberFormat used by this field
     */
    public NumberFormat getFormatter() {
        return formatter;
    }   /* end getFormatter */


    /**
     * Set the formatter to use to format value for display.  The current
     * value is immediately displayed using the new formatter.
     * @param nf The new NumberFormat for this field
     */
    public void setFormatter(NumberFormat nf) {
        formatter = nf;
        // Re-setting the current value redisplays it with the new formatter and can widen bounds
        // as setValue does.
        setValue(value);
    }   /* end setFormatter */

    /**
     * Ensures the value in this field is in range.
     *
     * If okay, this sets the internal value.  Out-of-range input is
     * clipped to the nearest bound.
     *
     * @param force Set to 'true' to accept an out-of-range value by
     *  clipping it to the bound and rewriting the field text.
     * @return True iff the value in this field validates (and thus was set internally).
     */
    public boolean validate(boolean force) {
        double v;
        // Unparsable text falls back to preferred, which forced validation writes back into the
        // field.
        v = preferred;
        try {
            v = Double.parseDouble(getText());
        } catch (NumberFormatException nfe) {
            if (force) {
                value = v;
                setText("" + value);
                // The red colour set right after replaces this black, so unparsable text always
                // ends up red.
                setForeground(Color.black);
            }   /* end if */
            setForeground(Color.red);
            return false;
        }

        if (v < min) {
            // value is clipped even when not forced, so getValue() stays in range while the text
            // still shows the rejected entry.
            value = min;
            if (force) {
                setText("" + value);
                setForeground(Color.black);
                return true;
            } else {
                setForeground(Color.red);
                return false;
            }   /* end if */
        } else if (v > max) {
            value = max;
            if (force) {
                setText("" + value);
                setForeground(Color.black);
                return true;
            } else {
                setForeground(Color.red);
                return false;
            }   /* end if */
        }   /* end else */
        value = v;
        setForeground(Color.black);
        return true;
    }   /* end validate */

    public void textValueChanged(TextEvent te) {
        validate(false);
    }   /* end textValueChanged */

    public void focusGained(FocusEvent fe) {
    }

    public void focusLost(FocusEvent fe) {
        validate(false);
        // The focus event id is reused as the action id, letting a lost focus act like pressing
        // Enter so listeners read getValue().
        ActionEvent ae = new ActionEvent(this, fe.getID(), this.getText());
        processActionEvent(ae);
    }   /* end focusLost */


}   /* end class ValidatingNumericField */
