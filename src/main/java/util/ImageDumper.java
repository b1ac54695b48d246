/*
 * Writes a block of packed ARGB pixels to a stream as PPM, Targa, PNG, JPEG, TIFF or BMP. Both
 * constructors fill w, h and pixels, either by grabbing an AWT Image or by copying an int array,
 * and writeData reads only those fields. PPM and Targa are encoded byte by byte here, while the
 * other formats go through ImageIO writers. isSupported reports which format codes have a writer,
 * and makeNameProper appends the matching extension.
 */
package util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Observable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageDumper extends Observable
{
  /**
   * Format codes are indices into EXTS and supported, running 0 to 5.
   */
  public final static int FORMAT_PPM = 0, FORMAT_TGA = 1;
  public final static int FORMAT_PNG = 2, FORMAT_JPG = 3, FORMAT_TIF = 4,
                          FORMAT_BMP = 5;
  protected final static int NUM_FORMATS = 6;
  public final static String[] EXTS = {
    "ppm", "tga", "png", "jpg", "tiff", "bmp"
  };

  /**
   * Filled on the first isSupported call and reused after that.
   */
  private static boolean[] supported = null;

  Image img;
  /**
   * Row-major pixels with index x + y*w; writeData treats each entry as 0xAARRGGBB.
   */
  int[] pixels;
  int w, h;

  public ImageDumper(Image image, ImageObserver observer)
  {
    img = image;
    w = img.getWidth(observer);
    h = img.getHeight(observer);

    pixels = new int[w * h];

    PixelGrabber grabber = new PixelGrabber(img, 0, 0, w, h, pixels, 0, w);
    try
    {
      // grabPixels waits for the image data; an interrupt ends the wait and is ignored, so the
      // array keeps whatever was grabbed.
      grabber.grabPixels();
    }
    catch (InterruptedException ie)
    {
    }
  }

  public ImageDumper(int[] pix, int wid, int hgt)
  {
    img = null;
    w = wid;
    h = hgt;

    pixels = new int[w * h];
    // Copies the first w*h entries, so later changes to pix do not reach the output; pix must hold
    // at least that many.
    System.arraycopy(pix, 0, pixels, 0, w * h);
  }

  /**
   * The check ignores case: "Out.PNG" stays as it is for FORMAT_PNG, while "out" becomes
   * "out.png". TIFF uses "tiff", so "x.tif" becomes "x.tif.tiff".
   */
  public static String makeNameProper(String fname, int fmt)
  {
    String fn = fname.toLowerCase();
    String ext = "." + EXTS[fmt];
    if (!fn.endsWith(ext))
      fname = fname + ext;
    return fname;
  }

  public static boolean isSupported(int fmt)
  {
    if (supported == null)
    {
      supported = new boolean[NUM_FORMATS];
      // MUST support PPM and TARGA
      supported[FORMAT_TGA] = true;
      supported[FORMAT_PPM] = true;

      try
      {
        // Any Throwable during probing leaves the remaining formats marked unsupported.
        Class.forName("javax.imageio.ImageIO");
        // got ImageIO classes
        Iterator wrtx = ImageIO.getImageWritersBySuffix(EXTS[FORMAT_PNG]);
        if ((wrtx != null) && (wrtx.hasNext()))
          supported[FORMAT_PNG] = true;
        wrtx = ImageIO.getImageWritersBySuffix(EXTS[FORMAT_JPG]);
        if ((wrtx != null) && (wrtx.hasNext()))
          supported[FORMAT_JPG] = true;
        // TIFF is looked up by format name, the same lookup writeData uses.
        wrtx = ImageIO.getImageWritersByFormatName("TIFF");
        if ((wrtx != null) && (wrtx.hasNext()))
          supported[FORMAT_TIF] = true;
        wrtx = ImageIO.getImageWritersBySuffix(EXTS[FORMAT_BMP]);
        if ((wrtx != null) && (wrtx.hasNext()))
          supported[FORMAT_BMP] = true;
      }
      catch (Throwable t)
      {
      }
    }
    // A code outside 0 to 5 throws ArrayIndexOutOfBoundsException.
    return supported[fmt];
  }

  /**
   * When auto is true, closes the stream and with it os; else flushes it. Returns false on an I/O
   * error.
   */
  public boolean writeData(OutputStream os, int fmt, boolean auto)
  {
    BufferedOutputStream bos = new BufferedOutputStream(os);
    boolean ret = true;

    switch (fmt)
    {
      case FORMAT_PPM:
        StringBuffer sb = new StringBuffer();
        // The binary P6 header is magic, width, height and max value; a 400x300 image gives
        // "P6\n400 300\n255\n", followed by three bytes R, G, B per pixel with alpha dropped.
        sb.append("P6\n");
        sb.append("" + w);
        sb.append(" ");
        sb.append("" + h);
        sb.append("\n255\n");

        try
        {
          bos.write(sb.toString().getBytes());

          for (int i = 0; i < pixels.length; i++)
          {
            bos.write((pixels[i] >> 16) & 0xff);
            bos.write((pixels[i] >> 8) & 0xff);
            bos.write(pixels[i] & 0xff);
          }
          bos.flush();
        }
        catch (IOException ie2)
        {
          ret = false;
        }
        break;
      case FORMAT_TGA:
        // Targa header of 18 bytes; width and height are 16-bit little-endian, so w = 300 gives
        // bytes 44 and 1.
        byte[] header = new byte[18];
        int i;
        for (i = 0; i < header.length; i++)
          // blank header
          header[i] = (byte) 0;
        header[2] = (byte) 2; // image type 2 = uncompressed true-color
        header[12] = (byte) (w % 256);
        header[13] = (byte) (w / 256);
        header[14] = (byte) (h % 256);
        header[15] = (byte) (h / 256);
        header[16] = (byte) 24; // 24bpp (actually, BGR, not RGB)

        try
        {
          bos.write(header);
          // Rows go bottom-up, because the zeroed descriptor byte means a lower-left origin, and
          // each pixel's bytes go in B, G, R order.
          for (int r = h - 1; r >= 0; r--)
            for (i = 0; i < w; i++)
            {
              bos.write(pixels[i + r * w] & 0xff);
              bos.write((pixels[i + r * w] >> 8) & 0xff);
              bos.write((pixels[i + r * w] >> 16) & 0xff);
            }
          bos.flush();
        }
        catch (IOException ie2)
        {
          ret = false;
        }
        break;
      case FORMAT_PNG:
        try
        {
          // Wraps the pixels array in a packed raster whose masks match ColorModel.getRGBdefault,
          // so the image reads ARGB directly and keeps alpha.
          DataBufferInt dbi = new DataBufferInt(pixels, w * h);
          int[] bands = new int[]
          { 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000 };
          WritableRaster ras = Raster.createPackedRaster(dbi, w, h, w, bands, null);
          BufferedImage bi = new BufferedImage(ColorModel.getRGBdefault(), ras,
                                               false,
                                               null);
          ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
          Iterator wrtx = ImageIO.getImageWritersBySuffix(EXTS[FORMAT_PNG]);
          // If no writer exists, next throws, which the catch turns into a false result.
          ImageWriter wr = (ImageWriter) wrtx.next();
          wr.setOutput(ios);
          wr.write(bi);
          ios.close();
          wr.dispose();
          ret = true;
        }
        catch (Exception ie)
        {
          System.out.println("PNG output exception: " + ie);
          ret = false;
        }
        break;
      case FORMAT_JPG:
        try
        {
          // TYPE_INT_RGB drops alpha; setDataElements copies the packed ints into the image's own
          // buffer.
          BufferedImage bi = new BufferedImage(w, h,
                                               BufferedImage.TYPE_INT_RGB);
          WritableRaster ras = bi.getRaster();
          System.out.println("New raster is " + ras.getWidth() + "x" +
                             ras.getHeight());
          System.out.println("pixel array is length " + pixels.length);
          System.out.println("ras numDataElements is " +
                             ras.getNumDataElements());
          ras.setDataElements(0, 0, w, h, pixels);
          Iterator wrtx = ImageIO.getImageWritersBySuffix(EXTS[FORMAT_JPG]);
          ImageWriter wr = (ImageWriter) wrtx.next();
          IIOImage ii = new IIOImage(bi, null, null);

          ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
          wr.setOutput(ios);

          ImageWriteParam parm = wr.getDefaultWriteParam();
          // Explicit mode must be set before setCompressionQuality will accept a value.
          parm.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
          // Explicit JPEG quality of 0.9 on a 0 to 1 scale.
          parm.setCompressionQuality(0.9f);

          // Writing through a sequence with null stream metadata lets the per-image parm take
          // effect.
          wr.prepareWriteSequence(null);
          wr.writeToSequence(ii, parm);
          wr.endWriteSequence();
          ios.close();
          wr.dispose();
          ret = true;
        }
        catch (Exception ie)
        {
          System.out.println("JPG output exception: " + ie);
          ie.printStackTrace();
          ret = false;
        }
        break;
      case FORMAT_TIF:
        try
        {
          // Same raster setup as PNG, so alpha is kept.
          DataBufferInt dbi = new DataBufferInt(pixels, w * h);
          int[] bands = new int[]
          { 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000 };
          WritableRaster ras = Raster.createPackedRaster(dbi, w, h, w, bands, null);
          BufferedImage bi = new BufferedImage(ColorModel.getRGBdefault(), ras, false, null);
          ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
          Iterator wrtx = ImageIO.getImageWritersByFormatName("TIFF");
          ImageWriter wr = (ImageWriter) wrtx.next();
          wr.setOutput(ios);
          wr.write(bi);
          ios.close();
          wr.dispose();
          ret = true;
        }
        catch (Exception ie)
        {
          System.out.println("TIFF output exception: " + ie);
          ret = false;
        }
        break;
      case FORMAT_BMP:
        try
        {
          // The BMP writer refuses alpha, so the pixels go into an RGB image.
          BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
          bi.getRaster().setDataElements(0, 0, w, h, pixels);
          ImageOutputStream ios = ImageIO.createImageOutputStream(bos);
          Iterator wrtx = ImageIO.getImageWritersBySuffix(EXTS[FORMAT_BMP]);
          ImageWriter wr = (ImageWriter) wrtx.next();
          wr.setOutput(ios);
          wr.write(bi);
          ios.close();
          wr.dispose();
          ret = true;
        }
        catch (Exception ie)
        {
          System.out.println("BMP output exception: " + ie);
          ret = false;
        }
        break;
      default:
        // An unknown code throws here, before the final flush or close below, leaving os open.
        throw (new RuntimeException("Unsupported image format."));
    }
    try
    {
      // Runs for every known format after its branch, so a failed close or flush also turns the
      // result false.
      if (auto)
        bos.close();
      else
        bos.flush();
    }
    catch (IOException ie2)
    {
      ret = false;
    }
    return ret;
  }
}
