/*
 * Part of the backend stand-in (see StubServer): Reading plans (the plan helper fills it): plan square, my plans, records, collections.
 * Empty until then; endpoints are added in register (see StubServer for the how-to).
 */
package stubserver;

public class PlanEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
    }
}
