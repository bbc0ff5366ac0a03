/*
 * SNMPv1 channel. create runs the base checks, then builds a RestSnmpProxy from the parameters
 * stored under ProtocolType.SNMPV1 in the protocol map. A proxy already present is kept, so
 * repeated create calls return 0 without reconnecting.
 */
package com.ralledor.col.framework.interaction.protocols.snmp;

import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.snmp.RestSnmpProxy;
import com.ralledor.col.cbb.protocol.restproxy.snmp.model.V1And2cSnmpParam;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.ExternalErrCode;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * snmp 执行器
 *
 */
public class SnmpV1Channel extends SnmpChannel {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpV1Channel.class);
    /**
     * Key looked up in the protocol map and named in the error log.
     */
    ProtocolType protocol = ProtocolType.SNMPV1;
    V1And2cSnmpParam v1CommParam;

    @Override
    public int create(CommParam commPara) {
        // Any base failure is reported as COMMPARAM_IS_ERROR.
        if (super.create(commPara) != 0) {
            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }
        if (null != this.snmpProxy) {
            return 0;
        }
        if (!commPara.getProtocolMap().containsKey(protocol)) {
            LOGGER.error("col object {} does not define {} protocol param",
                    coluuid, protocol.toString());
            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }

        // The stored value must be a V1And2cSnmpParam, or the cast throws.
        v1CommParam = (V1And2cSnmpParam) commPara.getProtocolMap().get(protocol);
        try {
            this.snmpProxy = new RestSnmpProxy(v1CommParam);
            return 0;
        } catch (CommException e) {
            LOGGER.error("col object {} create or connect snmp proxy exception {}", this.coluuid, e);
            // With no proxy left, send returns null and a later create tries to connect again.
            this.snmpProxy = null;
            return getNewOrConnectErrCode(e.getErrorCode());
        }
    }
}
