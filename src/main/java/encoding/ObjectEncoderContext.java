package encoding;

import java.io.IOException;

/**
 * Provides the context for encoding the fields of an object.
 *
 */
public interface ObjectEncoderContext {
    /**
     * Add a value.
     *
     * @param field the field descriptor
     * @param value the value
     * @return an {@code ObjectEncoderContext}
     * @throws IOException
     */
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

    /**
     * Add a int value.
     *
     * @param field the field descriptor
     * @param value the value
     * @return an {@code ObjectEncoderContext}
     * @throws IOException
     */
    ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException;

    /**
     * Add a long value.
     *
     * @param field the field descriptor
     * @param value the value
     * @return an {@code ObjectEncoderContext}
     * @throws IOException
     */
    ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;

    /**
     * Add a double value.
     *
     * @param field the field descriptor
     * @param value the value
     * @return an {@code ObjectEncoderContext}
     * @throws IOException
     */
    ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException;

    /**
     * Add a boolean value.
     *
     * @param field the field descriptor
     * @param value the value
     * @return an {@code ObjectEncoderContext}
     * @throws IOException
     */
    ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException;
}
