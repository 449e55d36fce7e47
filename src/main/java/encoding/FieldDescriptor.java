package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a data field via it's name and properties/attributes.
 *
 */
public final class FieldDescriptor {

    /**
     * Creates a builder for a {@code FieldDescriptor} of the given name.
     */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    /**
     * Creates a {@code FieldDescriptor} of the given name.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Returns the name associated with the field.
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieves a property marked with the given annotation.
     */
    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getProperty(Class<T> annotationType) {
        return (T) properties.get(annotationType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof FieldDescriptor)) return false;
        FieldDescriptor other = (FieldDescriptor) obj;
        return name.equals(other.name) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + properties.hashCode();
    }

    @Override
    public String toString() {
        return "FieldDescriptor{"
                + "name=" + name + ", properties=" + properties.values()
                + "}";
    }

    /**
     * FieldDescriptor.Builder is a helpful class for constructing {@code FieldDescriptors} with
     * properties.
     */
    public final static class Builder {
        private final String name;
        private Map<Class<?>, Object> properties = null;

        /* package */ Builder(String name) {
            this.name = name;
        }

        /**
         * Builds a FieldDescriptor with the specified name and options.
         */
        public FieldDescriptor build() {
            Map<Class<?>, Object> propertiesSnapshot = properties == null
                    ? Collections.<Class<?>, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(properties));
            return new FieldDescriptor(name, propertiesSnapshot);
        }

        /**
         * Adds a property carried by this field.
         */
        public <T extends Annotation> Builder addProperty(T property) {
            if (this.properties == null) {
                this.properties = new HashMap<>();
            }
            this.properties.put(property.annotationType(), property);
            return this;
        }
    }
}
