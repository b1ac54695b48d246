/**
 * Fixed status and command tokens compared by identity, since the private constructor prevents
 * other instances; toString shows the label.
 */
public class StatusCode {
  private String v;
  private StatusCode(String s) { v = s; }
  public String toString() { return "StatusCode<" + v + ">"; }
  public static final StatusCode RUNNING = new StatusCode("In-Progress");
  public static final StatusCode NOT_RUNNING = new StatusCode("Completed");
  public static final StatusCode CMD_ZOOM_IN = new StatusCode("Zoom-In");
  public static final StatusCode CMD_ZOOM_OUT = new StatusCode("Zoom-Out");
}
