package com.ralledor.col.framework.modelsupt.inf.model;

/**
 * Protocols a device model can be collected over; NeColtor opens one channel per value.
 */
public enum ProtocolType {
    SNMPV1,
    SNMPV2C,
    SNMPV3,
    SSHV2,
    TELNET
}
