/*
 * Part of the backend stand-in (see StubServer): Ideas, prayers, questions, follows, messages and feedback (the community helper fills it).
 * Empty until then; endpoints are added in register (see StubServer for the how-to).
 */
package stubserver;

public class CommunityEndpoints implements StubServer.Endpoints {

    @Override
    public void register(StubServer server) {
    }
}
