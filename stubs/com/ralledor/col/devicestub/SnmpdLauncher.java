package com.ralledor.col.devicestub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Device stand-in for SNMP: starts Debian's snmpd in the foreground on a free UDP port of
 * 127.0.0.1 with stubs/snmpd.conf (read from the working directory) and a persistent directory of
 * its own, and stops it on close.
 */
public final class SnmpdLauncher implements Closeable {
    public static final String COMMUNITY = "public";
    public static final String V3_USER = "colv3user";
    public static final String V3_AUTH_PASSWORD = "colauth123";
    public static final String V3_PRIV_PASSWORD = "colpriv123";

    private static final long START_TIMEOUT_MS = 15000;

    private final Process process;
    private final Path workDir;
    private final int port;

    private SnmpdLauncher(Process process, Path workDir, int port) {
        this.process = process;
        this.workDir = workDir;
        this.port = port;
    }

    public static SnmpdLauncher start() throws IOException {
        File conf = new File("stubs", "snmpd.conf").getAbsoluteFile();
        int port;
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        Path workDir = Files.createTempDirectory("snmpd");
        String snmpd = new File("/usr/sbin/snmpd").canExecute() ? "/usr/sbin/snmpd" : "snmpd";
        ProcessBuilder builder = new ProcessBuilder(snmpd, "-f", "-Lo", "-C", "-c", conf.getPath(),
                "-p", workDir.resolve("snmpd.pid").toString(), "udp:127.0.0.1:" + port);
        builder.environment().put("SNMP_PERSISTENT_DIR", workDir.toString());
        builder.redirectErrorStream(true);
        Process process = builder.start();
        SnmpdLauncher launcher = new SnmpdLauncher(process, workDir, port);
        BufferedReader log = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        String line;
        // snmpd logs its version once it listens
        while ((line = log.readLine()) != null && !line.startsWith("NET-SNMP version")) {
            if (System.currentTimeMillis() > deadline) {
                break;
            }
        }
        if (line == null || !process.isAlive()) {
            launcher.close();
            throw new IOException("snmpd did not start on port " + port);
        }
        Thread drain = new Thread(() -> {
            try {
                while (log.readLine() != null) {
                    // keeps the pipe from filling
                }
            } catch (IOException e) {
                // snmpd stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        return launcher;
    }

    public int getPort() {
        return port;
    }

    @Override
    public void close() throws IOException {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try (Stream<Path> files = Files.walk(workDir)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
