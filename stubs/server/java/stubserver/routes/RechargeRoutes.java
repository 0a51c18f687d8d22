// Backend stand-in: the routes of the part "recharge and bills".
package stubserver.routes;

import stubserver.StubServer;

public class RechargeRoutes implements Routes {
    @Override
    public void register(StubServer s) {
    }
}
