/*
 * Lazily created singleton factory whose get() returns TransportModule's package name, passed
 * through NullChecks.checkNotNull, without caching; the holder class defers creation until
 * getInstance is first called.
 */
package storage.events;

import di.InstanceFactory;
import di.NullChecks;

public final class PackageNameFactory implements InstanceFactory<String> {

    private static final class SingletonHolder {
        private static final PackageNameFactory INSTANCE = new PackageNameFactory();
    }

    public static PackageNameFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static String providePackageName() {
        return NullChecks.checkNotNull(TransportModule.providePackageName());
    }

    @Override
    public String get() {
        return providePackageName();
    }
}
