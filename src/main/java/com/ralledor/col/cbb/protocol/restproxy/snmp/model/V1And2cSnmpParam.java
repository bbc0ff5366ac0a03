/*
 * Holds the agent address, community and version that RestSnmpProxy's v1/v2c constructor reads.
 */
package com.ralledor.col.cbb.protocol.restproxy.snmp.model;

/**
 * Parameters of an SNMPv1 or SNMPv2c agent; version is "v1" or "v2c".
 */
public class V1And2cSnmpParam {
    private String hostIp;
    /**
     * Used unless setPort is called.
     */
    private int port = 161;
    private String community;
    /**
     * Compared against "v1" and "v2c" ignoring case; any other value, null included, is rejected
     * by RestSnmpProxy.
     */
    private String version;

    public String getHostIp() {
        return hostIp;
    }

    public int getPort() {
        return port;
    }

    public String getCommunity() {
        return community;
    }

    public String getVersion() {
        return version;
    }

    public void setHostIp(String hostIp) {
        this.hostIp = hostIp;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
