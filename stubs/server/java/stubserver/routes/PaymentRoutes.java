// Backend stand-in: the routes of the part "payments" (gateways answer unpaid).
package stubserver.routes;

import stubserver.StubServer;

public class PaymentRoutes implements Routes {
    @Override
    public void register(StubServer s) {
    }
}
