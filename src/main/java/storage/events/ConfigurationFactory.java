/*
 * Dependency-injection factory for Configuration: a lazily created singleton whose get() asks
 * TransportModule for a fresh value on each call and passes it through NullChecks.checkNotNull.
 */
package storage.events;

import di.InstanceFactory;
import di.NullChecks;

public final class ConfigurationFactory implements InstanceFactory<Configuration> {

    private static final class SingletonHolder {
        private static final ConfigurationFactory INSTANCE = new ConfigurationFactory();
    }

    public static ConfigurationFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static Configuration provideConfiguration() {
        return NullChecks.checkNotNull(TransportModule.provideConfiguration());
    }

    @Override
    public Configuration get() {
        return provideConfiguration();
    }
}
