/*
 * Turns a value in 0..1 into a 32-bit pixel through the subclass's map, and caches a lookup table
 * of iterMax+1 pixels, one for each iteration count, with the default pixel in entry 0. The table
 * is rebuilt only when iterMax or the mode differs from the cached one or after
 * invalidatePreparedMap. Changing the default pixel drops the table and notifies observers.
 */
import java.awt.Color;
import java.util.Observable;

public abstract class PixelMapper extends Observable {
  protected int dflt;
	// the algorithmic map function; returns a 32-bit value
  public abstract int map(double v);
  protected int[] preparedMap = null;
  protected int preparedMode;
  
  public PixelMapper(Color def) {
    // The OR forces the alpha byte to fully opaque.
    this.dflt = def.getRGB() | 0xff000000;
  }
  
  public void setDefault(Color d) { setDefault(d.getRGB() | 0xff000000); }
  
  /**
   * Unlike the Color overload, this keeps the alpha bits exactly as given.
   */
  public void setDefault(int dRGB) {
    if (dRGB != this.dflt) {
      this.dflt = dRGB;
      // The cached entry 0 still holds the old default, so the table must be rebuilt.
      invalidatePreparedMap();
      setChanged();
      notifyObservers();
    }
  }
  
  public int getDefault() { return dflt; }
  
  public void invalidatePreparedMap() { preparedMap = null; }
  
  public static final int MODE_NORMAL = 0;
  public static final int MODE_REVERSE = 1;
  public static final int MODE_SQUARE = 2;
  public static final int MODE_SQUAREROOT = 3;
  public static final int MODE_SQUARE_REVERSE = 4;
  public static final int MODE_SQUAREROOT_REVERSE = 5;
  
  public static final String[] MODE_NAMES = {
    "Linear",
    "Reversed",
    "Squared",
    "Sqr-root",
    "Rev-square",
    "Rev-sqr-rt"
  };
  
  // entry 0 holds the default pixel; entries 1..iterMax the mapped gradient
  public int[] prepareMap(int iterMax, int mode) {
    // Changes to what map returns are not detected here; a subclass must call
    // invalidatePreparedMap for them to show.
    if ((preparedMap == null) || (preparedMap.length != iterMax + 1) ||
        (preparedMode != mode)) {
      preparedMap = new int[iterMax + 1];
      preparedMap[0] = dflt;
      preparedMode = mode;
      // inc spreads v from 0 to 1 over iterMax entries: iterMax 5 gives inc 0.25 and v = 0, 0.25,
      // 0.5, 0.75, 1.0, with the last value subject to floating-point rounding.
      double v = 0.0, inc = 1.0 / (iterMax - 1);
      switch (mode) {
        case MODE_NORMAL:
        // Unknown modes map linearly, but preparedMode still records the unknown value.
        default: {
          for (int i = 0; i < iterMax; i++, v += inc) {
            preparedMap[i + 1] = map(v);
          }
          break;
        }
        case MODE_REVERSE: {
          for (int i = 0; i < iterMax; i++, v += inc) {
            preparedMap[i + 1] = map(1.0 - v);
          }
          break;
        }
        case MODE_SQUARE: {
          for (int i = 0; i < iterMax; i++, v += inc) {
            preparedMap[i + 1] = map(v * v);
          }
          break;
        }
        case MODE_SQUARE_REVERSE: {
          for (int i = 0; i < iterMax; i++, v += inc) {
            preparedMap[i + 1] = map(1.0 - (v * v));
          }
          break;
        }
        case MODE_SQUAREROOT: {
          for (int i = 0; i < iterMax; i++, v += inc) {
            preparedMap[i + 1] = map(Math.sqrt(v));
          }
          break;
        }
        case MODE_SQUAREROOT_REVERSE: {
          for (int i = 0; i < iterMax; i++, v += inc) {
            preparedMap[i + 1] = map(1.0 - Math.sqrt(v));
          }
          break;
        }
      }
    }
    // The cached array itself is returned, so callers that write to it alter the cache.
    return preparedMap;
  }
}
