package org.fennetra.addonmanager.core.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream to its end into memory, so that it can run on its own thread while another
 * stream of the same process is read.
 */
public class ToByteArrayStreamConsumer implements Runnable {

    private final InputStream in;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Set when a read fails; the bytes read before the failure stay in out.
     */
    private IOException exception;

    public ToByteArrayStreamConsumer(InputStream in) {
        this.in = in;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        int read;
        try {
            // Reads to the end of the stream, which is left open.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            exception = ex;
        }
    }

    /**
     * Meant to be read once the thread running this consumer has ended.
     */
    public IOException getException() {
        return exception;
    }

    public byte[] getByteArray() {
        return out.toByteArray();
    }
}
