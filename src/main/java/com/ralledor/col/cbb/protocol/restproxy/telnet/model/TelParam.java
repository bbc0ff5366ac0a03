/*
 * Holds the address and login that RestTelnetProxy reads to connect and answer the user name and
 * password prompts.
 */
package com.ralledor.col.cbb.protocol.restproxy.telnet.model;

/**
 * Parameters of a Telnet login with user name and password.
 */
public class TelParam {
    private String hostIP;
    /**
     * Used unless setPort is called.
     */
    private int port = 23;
    private String userName;
    private String password;

    public String getHostIP() {
        return hostIP;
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

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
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
}
