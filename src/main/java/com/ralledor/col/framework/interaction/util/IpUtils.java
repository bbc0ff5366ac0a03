/*
 * Checks whether a string is an IPv4 address by calling an address-check utility, and logs an
 * error without the address when it is not.
 */
package com.ralledor.col.framework.interaction.util;

import com.huawei.baize.web.base.ipaddress.AddressCheckUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IpUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(IpUtils.class);

    private IpUtils() {
        super();
    }

    public static boolean isValidAddress(String ip) {
        if (AddressCheckUtils.checkIpv4(ip)) {
            return true;
        } else {
            LOGGER.error("isValidAddress value in ip is not valid.");
            return false;
        }
    }
}
