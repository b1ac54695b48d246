/** Class of static methods to perform some useful operations
    on complex numbers represented as two-element arrays. */
public final class Complex
	{
	/** Allocate a complex number */
	public static final double [] complex(double r,double i)
		{
		double[] ret = new double[2];
		ret[0] = r;
		ret[1] = i;
		return ret;
		}

	/**
	 * c may be the same array as a or b, because each element is read before that same element is
	 * written.
	 */
	public static final void plus(double a[],double b[],double c[])
		{
		c[0] = a[0] + b[0];
		c[1] = a[1] + b[1];
		}

	public static final void minus(double a[],double b[],double c[])
		{
		c[0] = a[0] - b[0];
		c[1] = a[1] - b[1];
		}

	public static final void minus(double a[])
		{
		a[0] = -(a[0]); a[1] = -(a[1]);
		}

	public static final double [] complexSqrt(double r,double i)
		{
		// The square root of the modulus is the fourth root of r*r + i*i.
		double sr = Math.sqrt(Math.sqrt(r*r+i*i));
		// The root of zero is zero, whose argument i/r would be NaN.
		if (sr == 0)
			return complex(0,0);
		double st;
		// Half the argument, with quadrant correction for r < 0.
		if (r >= 0)
			st = Math.atan(i/r)/2;
		else if (i >= 0)
			st = (Math.atan(i/r)+Math.PI)/2;
		else
			st = (Math.atan(i/r)-Math.PI)/2;
		double[] ret = new double[2];
		ret[0] = sr * Math.cos(st);
		ret[1] = sr * Math.sin(st);
		return ret;
		}
	}
