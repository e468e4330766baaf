/*
 * Part of the stand-in server: the face service (token, face search).
 */
package stubserver;

class FaceService {

    static void register(StubServer server) {
    }
}
