/*
 * Wraps one SNMP session to one agent. Either constructor checks its parameter, builds a target (a
 * community target for v1/v2c, a user target for v3) and calls open. open sets up the dispatcher
 * and UDP transport and sends one probe; a failure there closes the session and throws
 * CommException with PARAM_ERROR or COMM_ERROR. getBatchMibValue then walks each requested OID
 * subtree and merges the results into rows keyed by instance index, returned as a map or appended
 * to a BigDataIteration. The snmp field is shared by these methods and is null after release.
 */
package com.ralledor.col.cbb.protocol.restproxy.snmp;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.cbb.protocol.exception.CommException;
import com.ralledor.col.cbb.protocol.restproxy.snmp.model.V1And2cSnmpParam;
import com.ralledor.col.cbb.protocol.restproxy.snmp.model.V3SnmpParam;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.snmp4j.AbstractTarget;
import org.snmp4j.CommunityTarget;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

/**
 * Reads MIB subtrees from an SNMP agent. The constructors open a session and ask the agent once,
 * so an unusable parameter, a refused user or an agent that does not answer fails at once.
 */
public class RestSnmpProxy {
    /**
     * A parameter that cannot be used, or credentials that the agent refuses.
     */
    public static final int PARAM_ERROR = 10;

    /**
     * No answer, an error status or a local I/O failure.
     */
    public static final int COMM_ERROR = 11;

    /**
     * The key under which each row also stores its own index, next to the requested OIDs.
     */
    private static final String MIB_INDEX = "mibIndex";

    /**
     * open only checks that an answer to a GETNEXT on this OID arrives and is not a report; the
     * value returned is not read.
     */
    private static final OID PROBE_OID = new OID("1.3.6.1");

    /**
     * Keys are upper case, and protocolId upper-cases the name it is given, so "sha256" also
     * selects the SHA256 entry.
     */
    private static final Map<String, OID> AUTH_PROTOCOLS =
            Map.of("MD5", AuthMD5.ID, "SHA", AuthSHA.ID, "SHA256", AuthHMAC192SHA256.ID);

    private static final Map<String, OID> PRIV_PROTOCOLS =
            Map.of("DES", PrivDES.ID, "AES", PrivAES128.ID, "AES256", PrivAES256.ID);

    /**
     * Fixed at construction; its version also chooses GETNEXT or GETBULK in getBatchMibValue.
     */
    private final AbstractTarget<UdpAddress> target;

    private Snmp snmp;

    /**
     * A null version matches neither "v1" nor "v2c" and fails with PARAM_ERROR, just like an
     * unknown one. The comparison ignores case, so "V2C" is accepted.
     */
    public RestSnmpProxy(V1And2cSnmpParam param) throws CommException {
        if (null == param || null == param.getCommunity()) {
            throw new CommException(PARAM_ERROR, "snmp community is missing");
        }
        int version;
        if ("v1".equalsIgnoreCase(param.getVersion())) {
            version = SnmpConstants.version1;
        } else if ("v2c".equalsIgnoreCase(param.getVersion())) {
            version = SnmpConstants.version2c;
        } else {
            throw new CommException(PARAM_ERROR, "unknown snmp version " + param.getVersion());
        }
        CommunityTarget<UdpAddress> communityTarget =
                new CommunityTarget<>(toAddress(param.getHostIp(), param.getPort()), new OctetString(param.getCommunity()));
        communityTarget.setVersion(version);
        this.target = communityTarget;
        open(null);
    }

    /**
     * The level is derived step by step. No auth password gives NOAUTH_NOPRIV and leaves both
     * protocols null. An auth password gives AUTH_NOPRIV. A privacy password adds AUTH_PRIV only
     * when an auth password is also set; otherwise it is ignored. A protocol name is only looked
     * up for a password that is set.
     */
    public RestSnmpProxy(V3SnmpParam param) throws CommException {
        if (null == param || null == param.getUserName()) {
            throw new CommException(PARAM_ERROR, "snmp v3 user is missing");
        }
        OID authProtocol = null;
        OID privProtocol = null;
        int level = SecurityLevel.NOAUTH_NOPRIV;
        if (null != param.getAuthPassword()) {
            authProtocol = protocolId(param.getAuthProtocol(), true);
            level = SecurityLevel.AUTH_NOPRIV;
            if (null != param.getPrivPassword()) {
                privProtocol = protocolId(param.getPrivProtocol(), false);
                level = SecurityLevel.AUTH_PRIV;
            }
        }
        UserTarget<UdpAddress> userTarget = new UserTarget<>();
        userTarget.setAddress(toAddress(param.getHostIp(), param.getPort()));
        userTarget.setVersion(SnmpConstants.version3);
        userTarget.setSecurityLevel(level);
        userTarget.setSecurityName(new OctetString(param.getUserName()));
        this.target = userTarget;
        // the agent answers a wrong password with an unauthenticated report; read it as a refusal
        SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
        // The user is registered under the same name the target uses as its security name; unset
        // passwords and protocols go in as null.
        open(new UsmUser(new OctetString(param.getUserName()), authProtocol, octets(param.getAuthPassword()),
                privProtocol, octets(param.getPrivPassword())));
    }

    /**
     * Rows keyed by instance index (the OID suffix below the requested OID, "0" for a scalar).
     * Each row maps every requested OID, as written, to its value, and "mibIndex" to the index.
     */
    public Map<String, LinkedHashMap<String, String>> getBatchMibValue(String[] oids) throws CommException {
        // A LinkedHashMap keeps indexes in the order they are first seen: the first OID's walk,
        // then any new indexes that later OIDs bring.
        Map<String, LinkedHashMap<String, String>> rows = new LinkedHashMap<>();
        // SNMPv1 has no GETBULK, so a v1 target walks with GETNEXT.
        TreeUtils treeUtils = new TreeUtils(snmp, new DefaultPDUFactory(
                target.getVersion() == SnmpConstants.version1 ? PDU.GETNEXT : PDU.GETBULK));
        for (String oid : oids) {
            OID root = new OID(oid);
            List<TreeEvent> events = treeUtils.getSubtree(target, root);
            for (TreeEvent event : events) {
                // One failed event fails the whole call, and rows gathered so far are discarded.
                if (event.isError()) {
                    throw new CommException(COMM_ERROR, "walk " + oid + " failed: " + event.getErrorMessage());
                }
                if (null == event.getVariableBindings()) {
                    continue;
                }
                for (VariableBinding vb : event.getVariableBindings()) {
                    String index = vb.getOid().getSuffix(root).toDottedString();
                    LinkedHashMap<String, String> row = rows.computeIfAbsent(index, key -> new LinkedHashMap<>());
                    row.put(MIB_INDEX, index);
                    // The key is the OID string exactly as the caller passed it. A row has no key
                    // for an OID that returned no instance at that index.
                    row.put(oid, vb.getVariable().toString());
                }
            }
        }
        return rows;
    }

    /**
     * The whole walk is done in memory first, and rows are then appended after anything result
     * already holds, in the same order as the map.
     */
    public void getBatchMibValue(String[] oids, BigDataIteration<Map<String, String>> result) throws CommException {
        for (LinkedHashMap<String, String> row : getBatchMibValue(oids).values()) {
            result.append(row);
        }
    }

    /**
     * Does nothing when the session is already closed, so calling it twice is harmless.
     */
    public void release() {
        if (null != snmp) {
            try {
                snmp.close();
            } catch (IOException e) {
                // the session is gone either way
            }
            snmp = null;
        }
    }

    /**
     * MPv1 and MPv2c are always added; MPv3 with a USM holding the one user is added only for v3.
     */
    private void open(UsmUser user) throws CommException {
        try {
            MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
            dispatcher.addMessageProcessingModel(new MPv1());
            dispatcher.addMessageProcessingModel(new MPv2c());
            if (null != user) {
                // SNMP4J leaves MD5, SHA and DES out of its defaults
                SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
                protocols.addAuthenticationProtocol(new AuthMD5());
                protocols.addAuthenticationProtocol(new AuthSHA());
                protocols.addPrivacyProtocol(new PrivDES());
                USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
                usm.addUser(user);
                dispatcher.addMessageProcessingModel(new MPv3(usm));
            }
            snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
            // listen starts the transport before the probe is sent, so the answer can be received.
            snmp.listen();
            PDU probe = new DefaultPDUFactory(PDU.GETNEXT).createPDU(target);
            probe.add(new VariableBinding(PROBE_OID));
            ResponseEvent<UdpAddress> answer = snmp.send(probe, target);
            // A null response from SNMP4J's synchronous send means no answer arrived before the
            // timeout.
            if (null == answer.getResponse()) {
                throw new CommException(COMM_ERROR, "snmp agent " + target.getAddress() + " does not answer");
            }
            // With the report strategy set in the v3 constructor, a refused user comes back as a
            // REPORT PDU; it is treated as a parameter error, not as a communication error.
            if (PDU.REPORT == answer.getResponse().getType()) {
                throw new CommException(PARAM_ERROR, "snmp agent " + target.getAddress() + " refused the user: "
                        + answer.getResponse().getVariableBindings());
            }
        } catch (IOException e) {
            // The session is closed before either exception leaves, so a constructor that fails
            // leaves no open transport.
            release();
            throw new CommException(COMM_ERROR, "snmp session failed: " + e.getMessage(), e);
        } catch (CommException e) {
            release();
            throw e;
        }
    }

    /**
     * For host "h" and port 161 the parsed text is "udp:h/161". A null host, or any result that is
     * not a UDP address, including null, is rejected with PARAM_ERROR.
     */
    private static UdpAddress toAddress(String host, int port) throws CommException {
        Address address = null == host ? null : GenericAddress.parse("udp:" + host + "/" + port);
        if (!(address instanceof UdpAddress)) {
            throw new CommException(PARAM_ERROR, "bad snmp agent address " + host + "/" + port);
        }
        return (UdpAddress) address;
    }

    /**
     * A null name is looked up as "" and so fails. For example, "aes" selects AES with 128 bits,
     * and "AES256" selects the 256-bit cipher.
     */
    private static OID protocolId(String name, boolean auth) throws CommException {
        OID id = (auth ? AUTH_PROTOCOLS : PRIV_PROTOCOLS).get(null == name ? "" : name.toUpperCase(Locale.ROOT));
        if (null == id) {
            throw new CommException(PARAM_ERROR, "unknown snmp v3 protocol " + name);
        }
        return id;
    }

    /**
     * Null stays null, which is how UsmUser receives the passwords that a lower security level
     * leaves out.
     */
    private static OctetString octets(String text) {
        return null == text ? null : new OctetString(text);
    }
}
