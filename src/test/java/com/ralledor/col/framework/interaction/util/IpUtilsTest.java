/*
 * Checks that IpUtils.isValidAddress accepts a dotted IPv4 address, rejects an octet above 255 and
 * rejects an IPv6 literal.
 */
package com.ralledor.col.framework.interaction.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IpUtilsTest {
    @Test
    void onlyIpv4AddressesAreValid() {
        assertTrue(IpUtils.isValidAddress("192.168.10.254"));
        assertFalse(IpUtils.isValidAddress("192.168.10.256"));
        assertFalse(IpUtils.isValidAddress("fe80::1"));
    }
}
