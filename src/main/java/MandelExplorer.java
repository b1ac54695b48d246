import java.awt.EventQueue;

/**
    Starts the explorer: opens the first Mandelbrot window, which
    computes the first Places preset by itself.
   */
public class MandelExplorer {
    public static void main(String args[]) {
        // Built on the event thread, so that no layout event finds the
        // window half-built.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The first window gets null and the size 720 by 512. Nothing more is started
                // here.
                MandelExplorerFrame mf = new MandelExplorerFrame(null, 720, 512);
                mf.show();
            }
        });
    }
}
