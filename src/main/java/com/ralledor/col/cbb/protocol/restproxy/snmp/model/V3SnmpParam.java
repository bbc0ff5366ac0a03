package com.ralledor.col.cbb.protocol.restproxy.snmp.model;

/**
 * Parameters of an SNMPv3 agent. The security level follows from what is set: no auth password is
 * noAuthNoPriv, an auth password alone is authNoPriv, both passwords are authPriv. authProtocol is
 * MD5, SHA or SHA256; privProtocol is DES, AES (128 bits) or AES256.
 */
public class V3SnmpParam {
    private String hostIp;
    private int port = 161;
    private String userName;
    private String authProtocol;
    private String authPassword;
    private String privProtocol;
    private String privPassword;

    public String getHostIp() {
        return hostIp;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getAuthProtocol() {
        return authProtocol;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public String getPrivProtocol() {
        return privProtocol;
    }

    public String getPrivPassword() {
        return privPassword;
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

    public void setAuthProtocol(String authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public void setPrivProtocol(String privProtocol) {
        this.privProtocol = privProtocol;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }
}
