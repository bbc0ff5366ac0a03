/*
 * Opens a Telnet session for one collection object through a REST Telnet proxy and runs command
 * sets over it, collecting each command's output. The call order is create, then any number of
 * sends, then dispose. The proxy field is the only connection state: while it is null, send
 * returns null. When any command text contains "enable", the command "enable" is always run first.
 * Outputs come back in one ordered map under the key "0", the same shape the SSH channel uses.
 */
package com.ralledor.col.framework.interaction.protocols.telnet;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.telnet.RestTelnetProxy;
import com.ralledor.col.cbb.protocol.restproxy.telnet.model.TelParam;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.ExternalErrCode;
import com.ralledor.col.framework.interaction.protocols.ProtChannel;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelnetChannel implements ProtChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(TelnetChannel.class);

    private RestTelnetProxy telnetProxy;

    private String coluuid;

    /**
     * telnet protocol
     */

    private final ProtocolType protocol = ProtocolType.TELNET;

    @Override
    public int create(CommParam commPara) {
        if (null == commPara) {
            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }

        // An existing proxy makes create return success at once, without checking the new
        // parameters again.
        if (null != telnetProxy) {
            return 0;
        }

        if (null == commPara.getProtocolMap() || commPara.getProtocolMap().isEmpty()) {
            LOGGER.error("col object {} comm param is empty", commPara.getUuid());

            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }

        coluuid = commPara.getUuid();
        //check param
        if (!commPara.getProtocolMap().containsKey(protocol)) {
            LOGGER.error("col object {} does not define {} protocol param", coluuid, protocol.toString());

            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }

        // The cast assumes the TELNET entry is a TelParam; an entry of another type throws
        // ClassCastException.
        TelParam telnetParam = (TelParam) commPara.getProtocolMap().get(protocol);
        try {
            telnetProxy = new RestTelnetProxy(telnetParam);
        } catch (CommException e) {
            LOGGER.error("init telnet proxy exception :  ip: {}, messege: {}, error: {}",
                    telnetParam.getHostIP(), e.getMessage(), e);
            // The constructor threw, so no proxy was assigned, and this dispose leaves the field
            // null for a retry.
            dispose();

            // Login failure is recognised only by an exact match of the exception message with
            // USER_OR_PWD_ERROR. Any other message is reported as an unreachable object.
            if (RestTelnetProxy.USER_OR_PWD_ERROR.equals(e.getMessage())) {
                return ExternalErrCode.COMMPARAM_IS_ERROR;
            } else {
                return ExternalErrCode.ACCESS_OBJECT_UNRECEIVE;
            }
        }
        return 0;
    }

    @Override
    public Map<String, Map<String, String>> send(Set<String> cmds) {
        if (null == telnetProxy) {
            return null;
        }

        LinkedHashMap<String, String> cmdResultMap = new LinkedHashMap<>();

        String rst;
        // The test is a substring search on the whole Set's string form, so "disable x" also
        // triggers this branch. {"disable x"} then runs "enable" followed by "disable x", and
        // {"show ver","enable"} runs "enable" and then "show ver".
        if (cmds.toString().contains("enable")) {
            List<String> cmdList = new ArrayList<>();
            cmdList.add("enable");

            for (String param : cmds) {
                // An exact "enable" entry is skipped here because it was already placed first, so
                // it runs once.
                if (!"enable".equals(param)) {
                    cmdList.add(param);
                }
            }

            for (String cmd : cmdList) {
                // Each command is first stored with "", so a command that throws still shows up
                // with empty output.
                cmdResultMap.put(cmd, "");
                try {
                    rst = telnetProxy.execCmdLine(cmd,true);
                    cmdResultMap.put(cmd, rst);
                } catch (CommException e) {
                    LOGGER.error("col object {} send cmd {} in telnet protocol exception {}", coluuid, cmd, e);
                }
            }
        } else {
            for (String cmd : cmds) {
                cmdResultMap.put(cmd, "");
                try {
                    rst = telnetProxy.execCmdLine(cmd,true);
                    cmdResultMap.put(cmd, rst);
                } catch (CommException e) {
                    LOGGER.error("col object {} send cmd {} in telnet protocol exception {}", coluuid, cmd, e);
                }
            }
        }

        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        // The streaming send below reads the outputs back from the "0" key.
        result.put("0",cmdResultMap);
        return result;
    }

    @Override
    public void dispose() {
        if (telnetProxy != null) {
            // The field is cleared after disconnecting, so a repeated dispose does nothing and
            // create can connect again.
            telnetProxy.disconnect();
            telnetProxy = null;
        }
    }

    @Override
    public void send(Set<String> cmds, Map<String, String> headerMap, BigDataIteration<Map<String, String>> result) {
        // headerMap is ignored; a channel that was never created appends nothing.
        Map<String, Map<String, String>> dataMap = send(cmds);
        if (null != dataMap) {
            result.append(dataMap.get("0"));
        }
    }
}
