/**
    Program-wide facts shared by the explorer windows: how many are
    open, and whether the code runs as an applet.
   */
public class Info {
    /**
     * Guarded by the class lock through the synchronized methods. More decrements than increments
     * drive it below zero, which allWindowsGone still counts as none open.
     */
    private static int windowCount = 0;
    /** Nothing here starts an applet. */
    private static boolean applet = false;

    /** Counts one more open window and returns the new count. */
    public static synchronized int incrWindowCount() { return ++windowCount; }
    /** Counts one less open window. */
    public static synchronized void decrWindowCount() { windowCount--; }
    /** True when no explorer window is left open. */
    public static synchronized boolean allWindowsGone() { return windowCount <= 0; }
    /** True when the code runs as an applet. */
    public static boolean isApplet() { return applet; }
}
