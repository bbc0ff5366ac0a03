package com.ralledor.col.devicestub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

/**
 * Device stand-in for SSH and Telnet on 127.0.0.1, with password login. Each command line it
 * receives runs with "sh -c"; its output is the reply. The SSH side is Apache MINA sshd (exec
 * requests); the Telnet side prompts "Username:" and "Password:", echoes each line and ends each
 * reply with the prompt "device>". The lines received over Telnet are kept in order (history).
 */
public final class CliDevice implements Closeable {
    public static final String PROMPT = "device>";

    private final String user;
    private final String password;
    private final List<String> history = Collections.synchronizedList(new ArrayList<>());
    private SshServer sshServer;
    private ServerSocket telnetServer;

    public CliDevice(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Starts the SSH side on port (0: a free one) and gives the port it listens on.
     */
    public int startSsh(int port) throws IOException {
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        sshServer.setPort(port);
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshServer.setPasswordAuthenticator((name, pass, session) -> user.equals(name) && password.equals(pass));
        sshServer.setCommandFactory((channel, command) ->
                new ProcessShellFactory(command, "sh", "-c", command).createShell(channel));
        sshServer.start();
        return sshServer.getPort();
    }

    /**
     * Starts the Telnet side on port (0: a free one) and gives the port it listens on.
     */
    public int startTelnet(int port) throws IOException {
        telnetServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!telnetServer.isClosed()) {
                try {
                    Socket socket = telnetServer.accept();
                    Thread session = new Thread(() -> serveTelnet(socket));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return telnetServer.getLocalPort();
    }

    public List<String> history() {
        return new ArrayList<>(history);
    }

    private void serveTelnet(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = s.getOutputStream();
            write(out, "Username:");
            String name = in.readLine();
            write(out, "Password:");
            String pass = in.readLine();
            if (!user.equals(name) || !password.equals(pass)) {
                write(out, "\r\nError: Username or password error.\r\n");
                return;
            }
            write(out, "\r\n" + PROMPT);
            String line;
            while ((line = in.readLine()) != null && !"quit".equals(line)) {
                history.add(line);
                write(out, line + "\r\n" + run(line) + PROMPT);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        }
    }

    private static String run(String line) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("sh", "-c", line).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output.isEmpty() || output.endsWith("\n") ? output : output + "\n";
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (sshServer != null) {
            sshServer.stop();
        }
        if (telnetServer != null) {
            telnetServer.close();
        }
    }
}
