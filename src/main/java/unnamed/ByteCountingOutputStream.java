package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Extension of {@link OutputStream} which counts the number of bytes written.
 */
public final class ByteCountingOutputStream extends OutputStream {

    public long byteCount;

    /**
     * Only the length is added to the count; the buffer contents are never read or stored.
     */
    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws IOException {
        byteCount += length;
    }

    @Override
    public void write(final int oneByte) throws IOException {
        byteCount++;
    }
}
