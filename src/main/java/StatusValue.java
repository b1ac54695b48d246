/**
 * Immutable message with an integer value and error flag; the one-argument form gives value 0 and
 * no error.
 */
public class StatusValue {
  private String s;
  private int v;
  private boolean err;
  
  public StatusValue(String _s) { this(_s, 0, false); }
  
  public StatusValue(String _s, int _v, boolean _err) {
    s = _s; v = _v; err = _err;
  }
  
  public String toString() { return s; }
  public int getValue() { return v; }
  public boolean isError() { return err; }
}
