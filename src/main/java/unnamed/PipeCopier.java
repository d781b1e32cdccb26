/*
 * Copies input to output in 8 KiB chunks on its own thread and closes both streams when done.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Background thread that copies input into output (the write end of a pipe) and closes both.
 */
public final class PipeCopier extends Thread {
    /**
     * Both fields must be set before start; run reads them on the new thread.
     */
    public InputStream input;
    public OutputStream output;

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
        } catch (Throwable e) {
            Logger.error(5111, e);
        } finally {
            AppPreferences.closeQuietly(input);
            AppPreferences.closeOutput(output);
        }
    }
}
