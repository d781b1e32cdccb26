/*
 * Builds a Service chosen by the kind fixed at construction; create never reads the requested
 * class argument.
 */
package unnamed;

public final class ServiceFactory implements ServiceFactoryProvider {

    public final int kind;

    public ServiceFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Service create(Class service) {
        // Kind 0 yields a ServiceAccessor built with true; any other kind yields a DefaultService.
        switch (kind) {
            case 0: return new ServiceAccessor(true);
            default: return new DefaultService();
        }
    }
}
