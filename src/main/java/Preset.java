/*
 * Base for serializable presets: a name, an optional gradient and a softly referenced buffer. The
 * buffer is transient, so after deserialization getBuffer returns null, and the garbage collector
 * may also clear it under memory pressure.
 */
import grad.BasicGradientPainter;
import grad.PresetGradientPainter;

import java.awt.Frame;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public abstract class Preset implements Serializable {
  static final long serialVersionUID = -433177307248648228L;
  
  protected String name;
  protected PresetGradientPainter palette;
  protected transient Reference buf;
  
  public abstract Frame createExplorerInstance();
  
  public Preset(String n) {
    this.name = n;
    this.palette = null;
    this.buf = null;
  }
  
  public String getName() { return name; }
  
  public void setName(String n) { this.name = n; }
	
	public void setBuffer(Object o) { buf = new SoftReference(o); }
	
	public Object getBuffer() { return buf == null ? null : buf.get(); }
  
  public PresetGradientPainter getGradient() { return palette; }
  
  public void setGradient(BasicGradientPainter g) {
    if (g == null) {
      this.palette = null;
    } else {
      // The gradient takes the name current at this call; a later setName does not rename it.
      this.palette = new PresetGradientPainter(name, g);
    }
  }
}
