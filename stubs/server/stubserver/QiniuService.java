/*
 * Part of the stand-in server: Qiniu's upload host.
 */
package stubserver;

class QiniuService {

    static void register(StubServer server) {
    }
}
