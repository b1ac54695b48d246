package util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ImageProducer which can be manipulated by hand (pixel by pixel),
 * but which provides a mechanism for side effects (e.g., screen updates)
 * in such a way that the side effects can be limited to a manageable
 * update rate.  Users are expected to fill their data array, and
 * then announce finished rows.  Transmission to consumers
 * occurs only when the newRows() method is called.
 *
 */

public class ProgressiveMemoryImageProducer implements ImageProducer {
    
    /**
     * The height and width of the image.
     * @serial
     */
    private int height,width;
    
    /**
     * An array of RGB pixels, stored row by row.
     * We allow random access to this data array
     * to allow the user to change the image. Note that this array is never
     * re-allocated, so it is safe to read from it for double-buffering schemes.
     * @serial
     */
    private int[] data;
    
    /**
     * The index of the next row that we haven't flushed yet...
     * @serial
     */
    private int next;
    
    /**
     * Standard RGB color model.
     * @serial
     */
    private ColorModel model;

    /**
     * The collection of Consumers who are waiting for this image.
     * @serial
     */
    private Vector consumers;
    
    /**
     * The image shown by the test frame.  To see this you
     * must call this class' main() method.
     */
    static Image myImage;

    /**
     * A simple frame for viewing the final result.  To see this you
     * must call this class' main() method.
     */
    static Frame myFrame;

    /**
     * Where we draw.
     */
    static Canvas myCanvas;

    /**
     * The producer used by the test in main().
     */
    static ProgressiveMemoryImageProducer pmip;
    
    /**
     * Constructs an ImageProducer for RGB data.
     * This producer can have multiple customers.
     * @param wid The width of the image
     * @param hgt The height of the image
     * @throws IllegalArgumentException If height or width is less than 1
     */

    public ProgressiveMemoryImageProducer(int wid, int hgt) {
        if (hgt < 1 || wid < 1) {
            throw new IllegalArgumentException("Bad height or width");
        }
        consumers = new Vector();
        height = hgt;
        width = wid;
        // Row-major layout: pixel (x, y) lives at y * width + x, so a 550x500 image needs 275000
        // ints.
        data = new int[hgt * wid];
        // Starting at height makes the clear() call below actually fill the array; it then resets
        // next to 0, so a fresh producer begins with no rows flushed.
        next = hgt;
        clear();
        model = ColorModel.getRGBdefault();
    }

    /**
     * Get the pixel data so it can be manipulated.
     * Users are expected to modify the array, and then call newRows()
     * when rows are finished.
     * Pixel (x, y) is stored at index y * width + x.
     * @return an array of the pixel data
     */
    public int[] getData() {
        return data;
    }

    /**
     * @param ic the ImageConsumer to add to it's collection of consumers.
     * The consumer is added to the collection of listeners for this image.
     * The consumer will be informed as image data becomes available.
     */

    public void addConsumer(ImageConsumer ic) {
        // A consumer already registered keeps its setup; re-adding it neither repeats the header
        // calls nor duplicates it in the list.
        if (!isConsumer(ic)) {
            ic.setColorModel(model);
            ic.setDimensions(width, height);
            // SINGLEPASS is promised here because each row is sent exactly once through newRows(),
            // in top-down order.
            ic.setHints(
                ImageConsumer.TOPDOWNLEFTRIGHT |
                ImageConsumer.COMPLETESCANLINES |
                ImageConsumer.SINGLEPASS);
            consumers.addElement(ic);
        }
    }   /* end addConsumer */


    /**
     * @param ic the ImageConsumer to remove from it's collection of consumers.
     * The consumer will no longer be informed as image data becomes available.
     */

    public void removeConsumer(ImageConsumer ic) {
        consumers.removeElement(ic);
    }


    /**
     * @param ic the ImageConsumer whose state is tested.
     */

    public boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }
    
    /**
     * Clear the all the image data.
     * If any rows were done, the next row to produce is reset to 0.
     */
    public void clear() {
        //Default is opaque black
        clear(0xff*0x01000000);
    }

    /**
     * Clear the all the image data.
     * If any rows were done, the next row to produce is reset to 0.
     */
    public void clear(int c) {
        // When next is already 0 nothing has been flushed, and the fill is skipped even if a
        // different colour is asked for.
        if (next > 0) {
            for (int i = 0, lim = data.length;  i < lim;  data[i++] = c)
                /*nothing*/ ;
            // Rows sent before the clear are not withdrawn from consumers; only later newRows()
            // calls overwrite them.
            next = 0;
        }
    }

    /**
     * @return the ColorModel used by the image
     */

    public ColorModel getColorModel() {
        return model;
    }

    /**
     * set the ColorModel used by the image.
     */

    public void setColorModel(ColorModel cm) {
        model = cm;
    }

    /**
     * @return the width of the image.
     */

    public int getWidth() {
        return width;
    }   /* end getWidth */

    /**
     * @return the height of the image.
     */

    public int getHeight() {
        return height;
    }   /* end getHeight */

    /**
     * Get the first row-index that we haven't flushed yet...
     * @return the next row to be flushed, or -1 if the image is complete
     */
    public int getNextRow() {
        // Once next reaches or passes height (newRows can overshoot), the image counts as complete
        // and -1 is returned.
        return (next >= height)?-1:next;
    }

    /**
     * Call this when you have finished cnt rows of data, which is
     * row numbers [getNextRow():getNextRow()+cnt-1].
     *
     * @param cnt the number of rows that are ready for output.
     * @return true when the image is complete.
     */
     public synchronized boolean newRows(int cnt) {
        //Do stuff to make all consumers display...
        sendRowsAll(next, next + cnt);
        // cnt is not checked; rows past height would make sendRowsTo read beyond the array, and a
        // negative cnt moves next backwards.
        next += cnt;
        return next >= height;
    }

    /**
     * Sends the whole image to the given consumer, top to bottom.
     *
     * @param ic The consumer to use when producing this particular (requested)
     * view of the image data.
     */
    public void requestTopDownLeftRightResend(ImageConsumer ic) {
        // A consumer that was never registered still needs model, size and hints before pixels;
        // SINGLEPASS is left out since this may repeat rows it already saw.
        if (!isConsumer(ic)) {
            ic.setColorModel(model);
            ic.setDimensions(width, height);
            ic.setHints(
                ImageConsumer.TOPDOWNLEFTRIGHT |
                ImageConsumer.COMPLETESCANLINES);
        }

        // Sending up to height also ends with SINGLEFRAMEDONE through sendRowsTo.
        sendRowsTo(ic, 0, height);
    }

    /**
     * Adds a new consumer we can add to the list of consumers.
     * The consumer is also immediately started.
     * A new ImageConsumer has been added to the consumer vector, and
     * so the new ImageConsumer must receive all of the image data that
     * has been produced so far.
     * The caller invokes startProduction() to  add a new ImageConsumer.
     * startProduction() immediately invokes addConsumer().
     *
     * @param ic The ImageConsumer to add
     */

    public synchronized void startProduction(ImageConsumer ic) {
        // Registration comes first so the consumer also receives rows flushed after this call via
        // sendRowsAll; newRows waits meanwhile, so no rows fall between the two.
        addConsumer(ic);

        // -1 means complete: the full image is replayed; 0 means nothing flushed, so nothing is
        // sent yet.
        int nr = getNextRow();
        if (nr < 0) {
            requestTopDownLeftRightResend(ic);
        } else if (nr > 0) {
            // Catches a late consumer up on rows [0, nr), e.g. rows 0 to 39 when 40 rows are
            // flushed.
            sendRowsTo(ic, 0, nr);
        }
    }   /* end startProduction */

    /**
     * Sends select rows to all consumers.
     * @param y0 the top row of data (inclusive)
     * @param y1 the bottom row of data (exclusive)
     */
    protected void sendRowsAll(int y0, int y1) {
        ImageConsumer ic;
        for (Enumeration en = consumers.elements();  en.hasMoreElements();
            ) {
            ic = (ImageConsumer)en.nextElement();
            // Each consumer receives the same slice; the shared data array is passed, not a copy.
            sendRowsTo(ic, y0, y1);
        }
    }

    /**
     * Calls the ImageConsumer.imageComplete(IMAGEABORTED) method for
     * each of the ImageConsumers associated with the image.
     * The in-progress image frame for this particular image is invalidated.
    */
    public void abortImage() {
        // A copy, as a consumer may remove itself when it is told.
        for (Enumeration en = ((Vector) consumers.clone()).elements();  en.hasMoreElements();
            ) {
            ((ImageConsumer)en.nextElement()).imageComplete(ImageConsumer.IMAGEABORTED);
        }
    }   /* end abortImage */

    /**
     * Calls the ImageConsumer.imageComplete(SINGLEFRAMEDONE) method for
     * each of the ImageConsumers associated with the image.
     * This action will cause the repaint action for this producer to
     * commence.
     */

    public void pokeImage() {
        for (Enumeration en = consumers.elements();  en.hasMoreElements();
            ) {
            ((ImageConsumer)en.nextElement()).imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }
    }   /* end pokeImage */

    /**
     * Sends select rows to an imageConsumer.
     * @param ic the ImageConsumer which is to receive the data
     * @param y0 the top row of data (inclusive)
     * @param y1 the bottom row of data (exclusive)
     */
    protected void sendRowsTo(ImageConsumer ic, int y0, int y1) {
        // Offset y0*width points at the first pixel of row y0 and scansize width steps one row;
        // for y0=10 on a 550-wide image the offset is 5500.
        ic.setPixels(0, y0, width, y1-y0, model,
            data, y0*width, width);
        // Only the slice that reaches the last row marks the frame done; earlier slices rely on
        // pokeImage() for an interim repaint.
        if (y1 >= height) {
            ic.imageComplete(ImageConsumer.SINGLEFRAMEDONE);
        }   /* end if */
    }   /* end sendRowsTo */

    public static void main(String[] args) {
        myFrame = new Frame("PMIP test");
        myCanvas = new Canvas() {
            public void paint(Graphics g) {
                g.drawImage(myImage,0,0,this);
            }
            // Overriding update to paint directly avoids clearing the canvas between progressive
            // repaints.
            public void update(Graphics g) {
                paint(g);
            }
        };
        myCanvas.setBackground(Color.gray);
        myCanvas.setSize(550, 500);
        myFrame.add(myCanvas, "Center");

        pmip = new ProgressiveMemoryImageProducer(550, 500);
        // createImage triggers startProduction when the image is first drawn, which may come after
        // rows have already been flushed.
        myImage = myFrame.createImage(pmip);
        myFrame.pack();

        Thread t = new Thread() {
            public void run() {
                int w = pmip.getWidth();
                int h = pmip.getHeight();
                int[] d = pmip.getData();
                for (int r = 0;  r < h;  ++r) {
                    for (int c = 0;  c < w;  ++c) {
                        // Red follows row/2 and green column/2, masked to 8 bits, so each channel
                        // wraps every 512 pixels; alpha is forced opaque.
                        d[r * w + c] =
                            0xff000000 |
                            (r/2 << 16 & 0xff0000) |
                            (c/2 << 8 & 0xff00);
                    }   /* end for */
                    pmip.newRows(1);
                    // Poking every tenth row, with a 110 ms pause, caps repaints at about nine per
                    // second.
                    if (r % 10 == 9)
                        try {
                            pmip.pokeImage();
                            Thread.sleep(110);
                        } catch (InterruptedException ie) {};
                }   /* end for */
            }   /* end run */
        };  /* end anonymous class */

        myFrame.show();
        t.start();
    }   /* end main */

}   /* end class ProgressiveMemoryImageProducer */
