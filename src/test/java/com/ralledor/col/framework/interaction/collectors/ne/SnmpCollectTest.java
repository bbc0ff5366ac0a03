/*
 * Runs NeColtor over SNMP v1, v2c and v3 against an agent started by SnmpdLauncher, collecting an
 * interface-table model. The CSV rows are checked against /sys/class/net. collect builds the
 * model, runs it with one CommParam entry and asserts the same code from collect and on the node.
 * It then returns the CSV lines, or an empty list when no file was written. The failure cases are
 * a wrong v3 password, a port that never answers, parameters under the wrong protocol, a missing
 * protocol type and a channel that was never set up.
 */
package com.ralledor.col.framework.interaction.collectors.ne;

import static com.ralledor.col.framework.interaction.collectors.ne.Models.lines;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.model;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.neSchema;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.prop;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.python;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.cbb.protocol.restproxy.snmp.model.V1And2cSnmpParam;
import com.ralledor.col.cbb.protocol.restproxy.snmp.model.V3SnmpParam;
import com.ralledor.col.devicestub.SnmpdLauncher;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.protocols.snmp.SnmpV2Channel;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnmpCollectTest {
    private static final String IF_DESCR = "1.3.6.1.2.1.2.2.1.2";
    private static final String IF_MTU = "1.3.6.1.2.1.2.2.1.4";

    /**
     * One agent serves the whole class: it is started in startAgent and closed in stopAgent. Its
     * port is used in every case except the silent-port one.
     */
    private static SnmpdLauncher snmpd;

    @TempDir
    Path path;

    @BeforeAll
    static void startAgent() throws IOException {
        snmpd = SnmpdLauncher.start();
    }

    @AfterAll
    static void stopAgent() throws IOException {
        snmpd.close();
    }

    /**
     * Five properties, one per request style: two plain column requests, an instance query, a
     * keyValue query, and a Jython-parsed column whose data names ifDescr and ifMtu, so
     * MibParser.label is handed those values.
     */
    private static DevNode ifTable(ProtocolType protocol) {
        return tree("iftable", protocol,
                prop("ifDescr", IF_DESCR, null, "raw"),
                prop("ifMtu", IF_MTU, null, "raw"),
                prop("ifIndex", "1.3.6.1.2.1.2.2.1.1", "query-type:instance", "raw"),
                prop("ifAdmin", "1.3.6.1.2.1.2.2.1.7", "query-type:keyValue", "raw"),
                python("ifLabel", "1.3.6.1.2.1.2.2.1.3", null, "etc/collectscript/parsers.py",
                        "MibParser.label", "ifDescr, ifMtu"));
    }

    /**
     * version is a string ("v1" or "v2c") set apart from the ProtocolType under which collect
     * registers the parameters.
     */
    private static V1And2cSnmpParam community(String version, int port) {
        V1And2cSnmpParam param = new V1And2cSnmpParam();
        param.setHostIp("127.0.0.1");
        param.setPort(port);
        param.setCommunity(SnmpdLauncher.COMMUNITY);
        param.setVersion(version);
        return param;
    }

    /**
     * Only the auth password varies; a wrong one makes collect return 4100002, and no CSV is
     * written.
     */
    private static V3SnmpParam user(String authPassword) {
        V3SnmpParam param = new V3SnmpParam();
        param.setHostIp("127.0.0.1");
        param.setPort(snmpd.getPort());
        param.setUserName(SnmpdLauncher.V3_USER);
        param.setAuthProtocol("SHA");
        param.setAuthPassword(authPassword);
        param.setPrivProtocol("AES");
        param.setPrivPassword(SnmpdLauncher.V3_PRIV_PASSWORD);
        return param;
    }

    private List<String> collect(ProtocolType protocol, Object param, int expected) throws IOException {
        DevNode root = ifTable(protocol);
        CommParam commParam = new CommParam();
        commParam.addProtElement(protocol, param);
        assertEquals(expected, new NeColtor(root, commParam, path.toString(), neSchema()).collect());
        assertEquals(expected, model(root).getErrorCode());
        Path csv = path.resolve("devModel/dev-iftable.csv");
        // A failed run writes no CSV, so an empty list is returned instead of reading a file that
        // is not there.
        return Files.exists(csv) ? lines(csv) : List.of();
    }

    /**
     * Finds the loopback row by its first column; returns an empty string when there is none.
     */
    private static String loRow(List<String> rows) {
        return rows.stream().filter(row -> row.startsWith("lo,")).findFirst().orElse("");
    }

    @Test
    void v2cGivesOneRowPerInterface() throws IOException {
        List<String> rows = collect(ProtocolType.SNMPV2C, community("v2c", snmpd.getPort()), 0);
        String mtu = Files.readString(Path.of("/sys/class/net/lo/mtu")).trim();
        assertEquals("dev-iftable.ifDescr,dev-iftable.ifMtu,dev-iftable.ifIndex,dev-iftable.ifAdmin,"
                + "dev-iftable.ifLabel", rows.get(0));
        String lo = loRow(rows);
        String index = lo.split(",")[2];
        // The lo row is ifDescr, mtu, the instance index, the index joined with ":1", and "lo/"
        // plus the mtu from the parser. For example, index 1 and mtu 65536 give
        // "lo,65536,1,1:1,lo/65536".
        assertEquals("lo," + mtu + "," + index + "," + index + ":1,lo/" + mtu, lo);
        // The CSV has one row per directory in /sys/class/net plus the header row.
        assertEquals(Files.list(Path.of("/sys/class/net")).filter(Files::isDirectory).count() + 1, rows.size());
    }

    @Test
    void v1AndV3GiveTheSameRows() throws IOException {
        List<String> v2c = collect(ProtocolType.SNMPV2C, community("v2c", snmpd.getPort()), 0);
        // The CSV is deleted between runs so each run's rows are read on their own.
        Files.delete(path.resolve("devModel/dev-iftable.csv"));
        assertEquals(v2c, collect(ProtocolType.SNMPV1, community("v1", snmpd.getPort()), 0));
        Files.delete(path.resolve("devModel/dev-iftable.csv"));
        assertEquals(v2c, collect(ProtocolType.SNMPV3, user(SnmpdLauncher.V3_AUTH_PASSWORD), 0));
    }

    @Test
    void failuresAreReportedOnTheNodeAndByCollect() throws IOException {
        assertEquals(List.of(), collect(ProtocolType.SNMPV3, user("wrongpassword"), 4100002));
        int silentPort;
        // Binding a socket to port 0 and closing it leaves a port that nothing listens on, so the
        // v2c request gets no reply and collect returns 4100001.
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket(0)) {
            silentPort = socket.getLocalPort();
        }
        assertEquals(List.of(), collect(ProtocolType.SNMPV2C, community("v2c", silentPort), 4100001));
        // a model whose protocol has no parameters in CommParam
        DevNode root = ifTable(ProtocolType.SNMPV1);
        CommParam commParam = new CommParam();
        // Parameters are registered under SNMPV2C while the model asks for SNMPV1, which gives
        // 4100002.
        commParam.addProtElement(ProtocolType.SNMPV2C, community("v2c", snmpd.getPort()));
        assertEquals(4100002, new NeColtor(root, commParam, path.toString(), neSchema()).collect());
        // a model without a protocol type
        model(root).setProtocolType(null);
        // Without a protocol type the code is 4000009, both from collect and on the node.
        assertEquals(4000009, new NeColtor(root, commParam, path.toString(), neSchema()).collect());
        assertTrue(model(root).getErrorCode() == 4000009);
        // a channel that was never created sends nothing
        BigDataIteration<Map<String, String>> rows = new BigDataIteration<>(path.toString());
        // send on a SnmpV2Channel that was never set up adds no rows.
        new SnmpV2Channel().send(Set.of(IF_DESCR), null, rows);
        assertTrue(rows.isEmpty());
    }
}
