/*
 * Singleton provider whose get() and provideInstance() both return Y0.d_2.d applied to b_2.a().
 * The holder class creates the instance on first use of create().
 */
package providers;

public final class BillingModuleFactory implements Y0.b_2<g1.a_2> {
    public static BillingModuleFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static g1.a_2 provideInstance() {
        return Y0.d_2.d(b_2.a());
    }

    @Override
    public g1.a_2 get() {
        return provideInstance();
    }

    private static final class InstanceHolder {
        private static final BillingModuleFactory INSTANCE = new BillingModuleFactory();
    }
}
