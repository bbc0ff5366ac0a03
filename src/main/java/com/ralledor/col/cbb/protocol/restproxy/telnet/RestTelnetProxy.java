package com.ralledor.col.cbb.protocol.restproxy.telnet;

import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.telnet.model.TelParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Runs command lines on a device's CLI over Telnet: logs in at the user name and password prompts,
 * then sends one line at a time and reads up to the next CLI prompt. The prompt is the last line
 * after login (ending in '>', '#' or '$'); replies are read up to that exact text, since a reply
 * may itself hold those characters.
 */
public class RestTelnetProxy {
    /**
     * The message of the CommException thrown when the device refuses the login.
     */
    public static final String USER_OR_PWD_ERROR = "USER_OR_PWD_ERROR";

    private static final int COMM_ERROR = 20;

    private static final int TIMEOUT = 10000;

    private static final Pattern USER_PROMPT = Pattern.compile("(?i)(username|login)\\s*:\\s*\\z");

    private static final Pattern PASSWORD_PROMPT = Pattern.compile("(?i)password\\s*:\\s*\\z");

    private static final Pattern CLI_PROMPT = Pattern.compile("[>#$]\\s?\\z");

    private final TelnetClient client = new TelnetClient();

    private Pattern prompt;

    private InputStream in;

    private OutputStream out;

    public RestTelnetProxy(TelParam param) throws CommException {
        try {
            client.setConnectTimeout(TIMEOUT);
            client.connect(param.getHostIP(), param.getPort());
            client.setSoTimeout(TIMEOUT);
            in = client.getInputStream();
            out = client.getOutputStream();
            readUntil(USER_PROMPT, null);
            writeLine(param.getUserName());
            readUntil(PASSWORD_PROMPT, null);
            writeLine(param.getPassword());
            String welcome = readUntil(CLI_PROMPT, USER_PROMPT);
            if (null == welcome) {
                disconnect();
                throw new CommException(COMM_ERROR, USER_OR_PWD_ERROR);
            }
            String promptLine = welcome.substring(welcome.lastIndexOf('\n') + 1).trim();
            prompt = Pattern.compile(Pattern.quote(promptLine) + "\\s?\\z");
        } catch (IOException e) {
            disconnect();
            throw new CommException(COMM_ERROR, "telnet login to " + param.getHostIP() + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Sends one command line and gives what the device answers up to its next prompt. With
     * stripEcho the echoed command line and the trailing prompt are left out.
     */
    public String execCmdLine(String cmd, boolean stripEcho) throws CommException {
        try {
            writeLine(cmd);
            String reply = readUntil(prompt, null);
            if (null == reply) {
                throw new CommException(COMM_ERROR, "telnet connection closed after " + cmd);
            }
            if (!stripEcho) {
                return reply;
            }
            String text = reply.replace("\r", "");
            if (text.startsWith(cmd + "\n")) {
                text = text.substring(cmd.length() + 1);
            }
            int lastLine = text.lastIndexOf('\n');
            return lastLine < 0 ? "" : text.substring(0, lastLine);
        } catch (IOException e) {
            throw new CommException(COMM_ERROR, "telnet command failed: " + e.getMessage(), e);
        }
    }

    public void disconnect() {
        try {
            if (client.isConnected()) {
                client.disconnect();
            }
        } catch (IOException e) {
            // the connection is gone either way
        }
    }

    private void writeLine(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads until the text ends with prompt and the device sends nothing more. Gives null when the
     * connection closes or the text ends with refused instead.
     */
    private String readUntil(Pattern prompt, Pattern refused) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            received.write(b);
            if (in.available() > 0) {
                continue;
            }
            String text = received.toString(StandardCharsets.UTF_8);
            if (prompt.matcher(text).find()) {
                return text;
            }
            if (null != refused && refused.matcher(text).find()) {
                return null;
            }
        }
        return null;
    }
}
