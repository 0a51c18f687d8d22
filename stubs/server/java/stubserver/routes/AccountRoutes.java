// Backend stand-in: the routes of the part "account".
package stubserver.routes;

import stubserver.StubServer;

public class AccountRoutes implements Routes {
    @Override
    public void register(StubServer s) {
    }
}
