/*
 * Singleton factory for the schema version: get() boxes the int from TransportModule into an
 * Integer, so unlike the sibling factories there is no null check to make.
 */
package storage.events;

import di.InstanceFactory;

public final class SchemaVersionFactory implements InstanceFactory<Integer> {

    private static final class SingletonHolder {
        private static final SchemaVersionFactory INSTANCE = new SchemaVersionFactory();
    }

    public static SchemaVersionFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static int provideSchemaVersion() {
        return TransportModule.provideSchemaVersion();
    }

    @Override
    public Integer get() {
        return provideSchemaVersion();
    }
}
