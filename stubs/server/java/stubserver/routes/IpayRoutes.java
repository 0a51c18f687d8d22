// Backend stand-in: the routes of the part "iPay" (iPay/DMR6 money transfer, iPay outlet KYC).
package stubserver.routes;

import stubserver.StubServer;

public class IpayRoutes implements Routes {
    @Override
    public void register(StubServer s) {
    }
}
