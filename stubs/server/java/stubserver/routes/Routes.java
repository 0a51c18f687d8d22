// Backend stand-in: one part's endpoints; each part registers its own in its own file.
package stubserver.routes;

import stubserver.StubServer;

/** A part's routes: register() calls s.on(path, p -> answer) once per endpoint. */
public interface Routes {
    void register(StubServer s);
}
