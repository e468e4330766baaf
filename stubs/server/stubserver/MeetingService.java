/*
 * Part of the stand-in server: the meeting API (courseware lists, OnlineBusinessBegin), its files and pages, and the web socket.
 */
package stubserver;

class MeetingService {

    static void register(StubServer server) {
    }
}
