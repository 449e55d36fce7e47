/*
 * Derives the database name from a Context: get() pulls the Context from the injected provider on
 * every call and hands it to TransportModule, passing the result through NullChecks.checkNotNull.
 */
package storage.events;

import android.content.Context;

import di.InstanceFactory;
import di.NullChecks;
import inject.InstanceProvider;

public final class DatabaseNameFactory implements InstanceFactory<String> {
    private final InstanceProvider<Context> contextProvider;

    public DatabaseNameFactory(InstanceProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseNameFactory create(InstanceProvider<Context> contextProvider) {
        return new DatabaseNameFactory(contextProvider);
    }

    /**
     * Static entry point for code that already has a Context.
     */
    public static String provideDatabaseName(Context context) {
        return NullChecks.checkNotNull(TransportModule.provideDatabaseName(context));
    }

    @Override
    public String get() {
        return provideDatabaseName(this.contextProvider.get());
    }
}
