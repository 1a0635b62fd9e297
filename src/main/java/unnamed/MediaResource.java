package unnamed;

import java.io.IOException;

/**
 * A body writer that also reports content type, length and seekability. Length may need I/O and
 * can throw.
 */
public interface MediaResource extends BodyWriter{

    /**
     * Gets the media Content Type.
     */
    String getType();

    /**
     * Gets the media Content Length.
     */
    long getLength() throws IOException;

    /**
     * Is the resource is seekable.
     */
    boolean isSeekable();
}
