/*
 * Base SNMP channel that fetches MIB values through a REST SNMP proxy. create here only validates
 * the parameters and records the object's uuid. Subclasses call it first and then build snmpProxy
 * for their protocol version. Both send methods and dispose act only once snmpProxy is set.
 * Failures are logged with the uuid and end as null results or nothing appended, not as
 * exceptions.
 */
package com.ralledor.col.framework.interaction.protocols.snmp;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.snmp.RestSnmpProxy;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.ExternalErrCode;
import com.ralledor.col.framework.interaction.protocols.ProtChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * snmp 执行器
 *
 */
public class SnmpChannel implements ProtChannel {

    private static final Logger LOGGER = LoggerFactory.getLogger(SnmpChannel.class);

    /**
     * SNMP代理
     */
    protected RestSnmpProxy snmpProxy;

    /**
     * Uuid of the collected object, set by create and used only in log messages.
     */
    protected String coluuid;

    @Override
    public int create(CommParam commPara) {
        // A null parameter, or a null or empty protocol map, gives COMMPARAM_IS_ERROR; 0 means
        // success.
        if (null == commPara) {
            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }
        if (null == commPara.getProtocolMap() || commPara.getProtocolMap().isEmpty()) {
            LOGGER.error("col object {} comm param is empty",
                    commPara.getUuid());
            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }
        this.coluuid = commPara.getUuid();
        return 0;
    }

    @Override
    public Map<String, Map<String, String>> send(Set<String> cmds) {
        // Null marks every failure here: no proxy, no MIBs, a communication error or a null
        // response.
        if (null == this.snmpProxy) {
            return null;
        }
        String[] mibs = cmds.toArray(new String[0]);
        // An empty command set is refused before any request is made.
        if (0 == mibs.length) {
            LOGGER.error("col object {} send no mib", coluuid);
            return null;
        }
        Map<String, LinkedHashMap<String, String>> batchPropValues;
        try {
            batchPropValues = this.snmpProxy.getBatchMibValue(mibs);
        } catch (CommException e) {
            LOGGER.error("col object {} send mibs in snmp exception {}", coluuid, e);
            return null;
        }
        if (null == batchPropValues) {
            LOGGER.error("col object {} send mibs but response is null", coluuid);
            return null;
        }
        // Each row map is copied into a new LinkedHashMap, so row order and MIB order stay as the
        // proxy returned them.
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, String>> eachRow : batchPropValues
                .entrySet()) {
            LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> eachMibs : eachRow.getValue()
                    .entrySet()) {
                resultMap.put(eachMibs.getKey(), eachMibs.getValue());
            }
            result.put(eachRow.getKey(), resultMap);
        }
        return result;
    }

    @Override
    public void dispose() {
        if (null == this.snmpProxy) {
            return;
        }
        // snmpProxy stays set after release, so a subclass create called later returns 0 and keeps
        // this proxy.
        this.snmpProxy.release();
    }

    /**
     * Rows are streamed into result. A communication failure is only logged and is not reported to
     * the caller; with no proxy nothing is appended.
     */
    @Override
    public void send(Set<String> cmds, Map<String, String> headerMap, BigDataIteration<Map<String, String>> result) {
        if (null == this.snmpProxy) {
            return;
        }
        try {
            this.snmpProxy.getBatchMibValue(cmds.toArray(new String[0]), result);
        } catch (CommException e) {
            LOGGER.error("col object {} send mibs in snmp exception {}", coluuid, e);
        }
    }

    /**
     * RestSnmpProxy.PARAM_ERROR becomes COMMPARAM_IS_ERROR, and any other code becomes
     * ACCESS_OBJECT_UNRECEIVE.
     */
    protected int getNewOrConnectErrCode(int errcode) {
        return RestSnmpProxy.PARAM_ERROR == errcode ?
                ExternalErrCode.COMMPARAM_IS_ERROR : ExternalErrCode.ACCESS_OBJECT_UNRECEIVE;
    }

}
