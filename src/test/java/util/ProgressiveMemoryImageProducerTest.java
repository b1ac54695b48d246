package util;

import static org.junit.Assert.*;

import org.junit.Test;

/** Job 25: the producer's test frame draws its image row by row. */
public class ProgressiveMemoryImageProducerTest {
    /**
     * Starts the producer's test frame and polls its next-row counter for up to 30 seconds, until
     * the counter reads -1.
     */
    @Test public void mainDrawsTheImageRowByRow() throws Exception {
        ProgressiveMemoryImageProducer.main(new String[0]);
        long end = System.currentTimeMillis() + 30000;
        int rows = 0;
        while (ProgressiveMemoryImageProducer.pmip.getNextRow() != -1 && System.currentTimeMillis() < end) {
            rows = Math.max(rows, ProgressiveMemoryImageProducer.pmip.getNextRow());
            Thread.sleep(50);
        }
        // At least one partial row must have been seen and none at or past 500.
        assertTrue(rows > 0 && rows < 500);
        assertEquals(-1, ProgressiveMemoryImageProducer.pmip.getNextRow());
        assertTrue(ProgressiveMemoryImageProducer.myFrame.isShowing());
        int[] d = ProgressiveMemoryImageProducer.pmip.getData();
        // Pixel index is row times width 550 plus column; red is row/2 and green is column/2, with
        // full alpha.
        assertEquals(0xff000000 | (199 / 2) << 16 | (301 / 2) << 8, d[199 * 550 + 301]);
        ProgressiveMemoryImageProducer.myFrame.dispose();
    }
}
