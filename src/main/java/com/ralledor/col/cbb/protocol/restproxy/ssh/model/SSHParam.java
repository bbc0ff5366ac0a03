package com.ralledor.col.cbb.protocol.restproxy.ssh.model;

/**
 * Parameters of an SSHv2 login with user name and password. neSshKey is the host key fingerprint
 * known for the device, userSshKey the one the user confirmed; the channel only connects when
 * they are equal.
 */
public class SSHParam {
    private String hostIp;
    private int port = 22;
    private String userName;
    private String password;
    private String neSshKey;
    private String userSshKey;

    public String getHostIp() {
        return hostIp;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getNeSshKey() {
        return neSshKey;
    }

    public String getUserSshKey() {
        return userSshKey;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNeSshKey(String neSshKey) {
        this.neSshKey = neSshKey;
    }

    public void setUserSshKey(String userSshKey) {
        this.userSshKey = userSshKey;
    }
}
