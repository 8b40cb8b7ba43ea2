package testsupport;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts the project's stand-in server (stubs/server/start) once per test JVM, unless one already listens. */
public final class StandInServer {
    public static final File LOGS = new File("target/stub-server/log");
    private static Process process;

    private StandInServer() {}

    public static synchronized void start() throws Exception {
        // If some server already listens on 443, no process is started, so no shutdown hook will
        // stop it.
        if (process != null || listening()) return;
        process = new ProcessBuilder("bash", "stubs/server/start")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server-out.txt"))
                .start();
        // Destroys the started server when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
        // Waits at most 300 × 100 ms = 30 s; if the port never opens, the loop just ends without
        // an error and later log reads find nothing.
        for (int i = 0; i < 300 && !listening(); i++) {
            if (!process.isAlive()) throw new IllegalStateException("stand-in server ended, see target/stub-server-out.txt");
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // A successful connect counts as listening; the socket is closed at once.
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The lines a server log holds so far ("" when it has none). */
    public static String log(String name) throws IOException {
        File f = new File(LOGS, name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
