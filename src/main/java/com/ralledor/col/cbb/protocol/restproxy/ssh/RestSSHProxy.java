package com.ralledor.col.cbb.protocol.restproxy.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.ssh.model.SSHParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs command lines on a device over SSHv2, one exec channel per command, in one logged-in
 * session.
 */
public class RestSSHProxy {
    /**
     * The device refused the user name or the password.
     */
    public static final int AUTH_ERROR = 19;

    /**
     * Any other failure to connect or to run a command.
     */
    public static final int COMM_ERROR = 20;

    private static final int CONNECT_TIMEOUT = 10000;

    private final Session session;

    public RestSSHProxy(SSHParam param) throws CommException {
        try {
            session = new JSch().getSession(param.getUserName(), param.getHostIp(), param.getPort());
            session.setPassword(param.getPassword());
            // the host key was confirmed by the user beforehand (SSHParam neSshKey / userSshKey)
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(CONNECT_TIMEOUT);
        } catch (JSchException e) {
            boolean authFailed = null != e.getMessage() && e.getMessage().startsWith("Auth");
            throw new CommException(authFailed ? AUTH_ERROR : COMM_ERROR, "ssh login to " + param.getHostIp()
                    + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Runs one command line and gives its output, standard error after standard output. With
     * trimReply the line breaks and blanks that end the reply are left out.
     */
    public String send(String cmd, boolean trimReply) throws CommException {
        ChannelExec channel = null;
        try {
            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(cmd);
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            channel.setErrStream(err);
            InputStream in = channel.getInputStream();
            channel.connect(CONNECT_TIMEOUT);
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    + err.toString(StandardCharsets.UTF_8);
            return trimReply ? reply.stripTrailing() : reply;
        } catch (JSchException | IOException e) {
            throw new CommException(COMM_ERROR, "ssh command failed: " + e.getMessage(), e);
        } finally {
            if (null != channel) {
                channel.disconnect();
            }
        }
    }

    public void release() {
        session.disconnect();
    }
}
