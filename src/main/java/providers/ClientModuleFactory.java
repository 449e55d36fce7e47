/*
 * Singleton provider whose get() and provideInstance() both return Y0.d_2.d applied to b_2.b().
 * The holder class creates the instance on first use of create().
 */
package providers;

public final class ClientModuleFactory implements Y0.b_2<g1.a_2> {
    public static ClientModuleFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static g1.a_2 provideInstance() {
        return Y0.d_2.d(b_2.b());
    }

    @Override
    public g1.a_2 get() {
        return provideInstance();
    }

    private static final class InstanceHolder {
        private static final ClientModuleFactory INSTANCE = new ClientModuleFactory();
    }
}
