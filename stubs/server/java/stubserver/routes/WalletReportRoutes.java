// Backend stand-in: the routes of the part "wallet and reports".
package stubserver.routes;

import stubserver.StubServer;

public class WalletReportRoutes implements Routes {
    @Override
    public void register(StubServer s) {
    }
}
