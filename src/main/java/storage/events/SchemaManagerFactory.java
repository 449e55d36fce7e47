/*
 * Injection factory that builds a SchemaManager from a Context, a name and a version, each taken
 * from its own provider; newInstance lets code with the plain values skip the providers.
 */
package storage.events;

import android.content.Context;

import di.InstanceFactory;
import inject.InstanceProvider;

public final class SchemaManagerFactory implements InstanceFactory<SchemaManager> {
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<String> nameProvider;
    private final InstanceProvider<Integer> versionProvider;

    public SchemaManagerFactory(InstanceProvider<Context> contextProvider, InstanceProvider<String> nameProvider, InstanceProvider<Integer> versionProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.versionProvider = versionProvider;
    }

    public static SchemaManagerFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<String> nameProvider, InstanceProvider<Integer> versionProvider) {
        return new SchemaManagerFactory(contextProvider, nameProvider, versionProvider);
    }

    public static SchemaManager newInstance(Context context, String name, int version) {
        return new SchemaManager(context, name, version);
    }

    @Override
    public SchemaManager get() {
        // Every get() resolves all three providers again and builds a new SchemaManager;
        // intValue() unboxes the version, so a null from the provider throws NullPointerException.
        return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.versionProvider.get().intValue());
    }
}
