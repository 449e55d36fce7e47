package encoding;

import java.io.IOException;

/**
 * Provides the context for encoding a single value.
 *
 */
public interface ValueEncoderContext {
    /**
     * Add a string value.
     *
     * @throws IOException
     */
    ValueEncoderContext add(String value) throws IOException;

    /**
     * Add a boolean value.
     *
     * @throws IOException
     */
    ValueEncoderContext add(boolean value) throws IOException;
}
