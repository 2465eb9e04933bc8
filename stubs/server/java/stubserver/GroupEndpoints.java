/*
 * Part of the backend stand-in (see StubServer): Bible study groups (the group helper fills it): groups, members, check-ins, topics, ideas.
 * Empty until then; endpoints are added in register (see StubServer for the how-to).
 */
package stubserver;

public class GroupEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
    }
}
