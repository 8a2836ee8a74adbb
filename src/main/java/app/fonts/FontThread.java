/*
 * Thread named "fonts-androidx" that lowers its own priority before running its runnable.
 */
package app.fonts;

import android.os.Process;

public final class FontThread extends Thread {
    public final int priority = 10;

    public FontThread(Runnable runnable) {
        super(runnable, "fonts-androidx");
    }

    @Override
    public void run() {
        // Set here so it applies to the new thread.
        Process.setThreadPriority(priority);
        super.run();
    }
}
