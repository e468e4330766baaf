/*
 * Prepares the test HTTP and web socket server for a test. It copies the data tree under
 * stubs/server/data into the given folder and starts StubServer over that copy, with a free HTTP
 * port. It then writes every base URL the app reads from MmkvTools, so app code talks to this
 * server. It has to run before any code that reads those settings.
 */
package com.mideto.apptecher;

import com.mideto.apptecher.Model.mmkv.MmkvTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import stubserver.StubServer;

/** Test helper: the stand-in server on free ports over a copy of its data, with the settings pointed at it. */
final class Servers {

    /**
     * Passes 0, so the web socket also takes any free port.
     */
    static StubServer start(File tempDir) throws IOException {
        return start(tempDir, 0);
    }

    /** wsPort: the web socket's port, 0 = any (JWebSocketClient stays bound to the first port it used). */
    static StubServer start(File tempDir, int wsPort) throws IOException {
        // The relative path is resolved against the process's working directory when the tests
        // run.
        Path source = new File("stubs/server/data").toPath();
        // try-with-resources closes the walk's stream, which holds open directory handles.
        try (Stream<Path> files = Files.walk(source)) {
            // The cast turns the stream into an Iterable for the for-each loop. Files.walk yields
            // each directory before its contents, so a directory already exists when its files are
            // copied.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string so it carries over onto tempDir's
                // path. The source root itself becomes tempDir.
                Path target = tempDir.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets a second start over the same folder overwrite the
                    // earlier copy instead of failing.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // HTTP port 0 takes any free port, so every URL is read back from the server after it
        // starts.
        StubServer server = new StubServer(0, wsPort, tempDir);
        String http = server.httpUrl();
        MmkvTools settings = MmkvTools.getInstance();
        // Base URLs that get paths appended end in "/"; the invite, list and face URLs are full
        // endpoints.
        settings.setAppServerConfigs("httpBaseUrl", http + "/api/");
        settings.setAppServerConfigs("wsBaseUrl", server.wsUrl());
        settings.setAppServerConfigs("headImgBaseUrl", http + "/head/");
        settings.setAppServerConfigs("inviteUrl", http + "/invite");
        settings.setAppServerConfigs("threeListUrl", http + "/threelist");
        settings.setAppServerConfigs("faceTokenUrl", http + "/face/token");
        settings.setAppServerConfigs("faceSearchUrl", http + "/face/search");
        return server;
    }

    private Servers() {
    }
}
