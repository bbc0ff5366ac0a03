/*
 * Opens an SSH v2 session for one collection object through a REST SSH proxy and runs sets of
 * commands over it. create must succeed before either send does anything. The proxy field holds
 * the connection state: while it is null, the map-returning send returns null and the streaming
 * send appends nothing. dispose releases the proxy and clears the field, so create can connect
 * again. Each send returns the command outputs in one ordered map stored under the key "0".
 */
package com.ralledor.col.framework.interaction.protocols.ssh;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.ssh.RestSSHProxy;
import com.ralledor.col.cbb.protocol.restproxy.ssh.model.SSHParam;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.ErrorCode;
import com.ralledor.col.framework.interaction.inf.ExternalErrCode;
import com.ralledor.col.framework.interaction.protocols.ProtChannel;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHV2Channel implements ProtChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SSHV2Channel.class);

    private RestSSHProxy sshv2Proxy;

    /**
     * Set to true only by a failed fingerprint check in create and read through isSshFailed();
     * nothing in this class sets it back to false.
     */
    private boolean isSshFailed;

    /**
     * Kept from the last create call that got past the empty-map check, and used only in log
     * messages.
     */
    private String coluuid;

    /**
     * sshv2 protocol
     */
    private final ProtocolType protocol = ProtocolType.SSHV2;

    @Override
    public int create(CommParam commPara) {
        if (null == commPara) {
            return ExternalErrCode.COMMPARAM_IS_ERROR;
        }

        // A second create on a live channel returns success without checking the new parameters
        // again.
        if (null != sshv2Proxy) {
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

        // The cast assumes the SSHV2 entry is an SSHParam; an entry of another type throws
        // ClassCastException.
        SSHParam sshParam = (SSHParam) commPara.getProtocolMap().get(protocol);
        //校验
        String neSshKey  = sshParam.getNeSshKey();
        String userSshKey = sshParam.getUserSshKey();
        // The host key fingerprint must be non-empty and equal to the one the user confirmed. A
        // null user key also fails, because equals(null) returns false.
        if(null == neSshKey ||neSshKey.isEmpty() ||!neSshKey.equals(userSshKey)){
            isSshFailed=true;
            LOGGER.error("User confirmed sshkey fingerprint is not match the ne sshkey fingerprint.");
            return ErrorCode.SSHKEY_VALID_FAILED;
        }


        try {
            sshv2Proxy = new RestSSHProxy(sshParam);
        } catch (CommException e) {
            LOGGER.error("init SSH proxy exception :  ip {} , messege {} ，errorCode is {}", sshParam.getHostIp(), e.getMessage(),e.getErrorCode());
            // The constructor threw, so the field was never assigned and dispose finds nothing to
            // release; a later create will try again.
            dispose();

            // Authentication errors are reported as bad parameters, and every other proxy error as
            // an unreachable object.
            if (e.getErrorCode() == RestSSHProxy.AUTH_ERROR) {
                return ExternalErrCode.COMMPARAM_IS_ERROR;
            } else {
                return ExternalErrCode.ACCESS_OBJECT_UNRECEIVE;
            }
        }

        return 0;
    }

    @Override
    public Map<String, Map<String, String>> send(Set<String> cmds) {
        if (null == sshv2Proxy) {
            return null;
        }

        // The LinkedHashMap keeps the Set's iteration order. Each command is first stored with "",
        // so a command whose send throws still appears with empty output.
        LinkedHashMap<String, String> cmdResultMap = new LinkedHashMap<>();

        String rst;
        for (String cmd : cmds) {
            cmdResultMap.put(cmd, "");
            try {
                rst = sshv2Proxy.send(cmd,true);
                cmdResultMap.put(cmd, rst);
            } catch (CommException e) {
                LOGGER.error("col object {} send cmd {} in sshv2 protocol exception {}", coluuid, cmd, e);
            }
        }

        // The streaming send below reads the outputs back from the "0" key.
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        result.put("0",cmdResultMap);
        return result;
    }

    @Override
    public void dispose() {
        // The null check lets dispose run again safely after a failed create or an earlier
        // dispose.
        if (sshv2Proxy != null) {
            sshv2Proxy.release();
            sshv2Proxy = null;
        }
    }

    @Override
    public void send(Set<String> cmds, Map<String, String> headerMap, BigDataIteration<Map<String, String>> result) {

        // headerMap is ignored. When no session exists, send returns null and nothing is appended
        // to result.
        Map<String, Map<String, String>> dataMap = send(cmds);
        if (null != dataMap) {
            result.append(dataMap.get("0"));
        }
    }

    public boolean isSshFailed() {
        return isSshFailed;
    }
}
