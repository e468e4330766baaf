/*
 * Part of the stand-in server: the short-video API (ShortViedo) and the video files.
 */
package stubserver;

class ShortVideoService {

    static void register(StubServer server) {
    }
}
