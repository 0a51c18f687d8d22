// Backend stand-in: the routes of the part "Eko and Clare".
package stubserver.routes;

import stubserver.StubServer;

public class EkoClareRoutes implements Routes {
    @Override
    public void register(StubServer s) {
    }
}
