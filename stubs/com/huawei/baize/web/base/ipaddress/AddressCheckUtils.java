package com.huawei.baize.web.base.ipaddress;

import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * Stand-in for the platform's address check, handing on to commons-validator.
 */
public final class AddressCheckUtils {
    private AddressCheckUtils() {
    }

    public static boolean checkIpv4(String ip) {
        return InetAddressValidator.getInstance().isValidInet4Address(ip);
    }
}
