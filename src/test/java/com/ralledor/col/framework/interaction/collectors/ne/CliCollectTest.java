/*
 * Runs NeColtor and NeConfigIntefaceColtor against a CliDevice stub that serves SSH and Telnet,
 * and checks the files written under a temporary folder. Each test builds a one-model tree with
 * Models. It then puts the connection parameters in a CommParam under the model's protocol and
 * calls collect. collect returns 0 on success, and on failure a code that the tests also find on
 * the model node. CSV output goes to devModel/dev-<model>.csv and JSON output to
 * jsonModel/<model>.json.
 */
package com.ralledor.col.framework.interaction.collectors.ne;

import static com.ralledor.col.framework.interaction.collectors.ne.Models.intercept;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.lines;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.model;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.neSchema;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.prop;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.python;
import static com.ralledor.col.framework.interaction.collectors.ne.Models.tree;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.col.cbb.protocol.restproxy.ssh.model.SSHParam;
import com.ralledor.col.cbb.protocol.restproxy.telnet.model.TelParam;
import com.ralledor.col.devicestub.CliDevice;
import com.ralledor.col.framework.interaction.collectors.Coltor;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.protocols.ssh.SSHV2Channel;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CliCollectTest {
    private static final String USER = "admin";
    private static final String PASSWORD = "device123";
    private static final String SCRIPT = "etc/collectscript/parsers.py";

    /**
     * Shared by all tests: it is started once in startDevice and closed in stopDevice, and its
     * history lists the commands it received.
     */
    private static CliDevice device;
    private static int sshPort;
    private static int telnetPort;

    @TempDir
    Path path;

    @BeforeAll
    static void startDevice() throws IOException {
        device = new CliDevice(USER, PASSWORD);
        // Port 0 lets the stub pick free ports; ssh and telnet read them from these fields.
        sshPort = device.startSsh(0);
        telnetPort = device.startTelnet(0);
    }

    @AfterAll
    static void stopDevice() throws IOException {
        device.close();
    }

    /**
     * Collect succeeds when userSshKey equals the neSshKey set here. The test passes
     * "SHA256:other-key" to get 5000112.
     */
    private static SSHParam ssh(String password, String userSshKey) {
        SSHParam param = new SSHParam();
        param.setHostIp("127.0.0.1");
        param.setPort(sshPort);
        param.setUserName(USER);
        param.setPassword(password);
        param.setNeSshKey("SHA256:device-key");
        param.setUserSshKey(userSshKey);
        return param;
    }

    private static TelParam telnet(String password) {
        TelParam param = new TelParam();
        param.setHostIP("127.0.0.1");
        param.setPort(telnetPort);
        param.setUserName(USER);
        param.setPassword(password);
        return param;
    }

    /**
     * The CommParam holds a single entry, under the model's own protocol, so the channel opened
     * for that protocol finds its parameters.
     */
    private int collect(DevNode root, Object param) {
        CommParam commParam = new CommParam();
        commParam.addProtElement(model(root).getProtocolType(), param);
        return new NeColtor(root, commParam, path.toString(), neSchema()).collect();
    }

    /**
     * Both properties send the same command and name the same script method. The expected CSV has
     * one row per reply line, with name and state columns.
     */
    private static DevNode portsTable(String ports) {
        return tree("ports", ProtocolType.SSHV2,
                python("name", ports, "reply-type:table", SCRIPT, "TableParser.rows", null),
                python("state", ports, "reply-type:table", SCRIPT, "TableParser.rows", null));
    }

    /**
     * Reads the CSV written for a model; its first line is a header of "dev-<model>.<property>"
     * names.
     */
    private List<String> csv(String model) throws IOException {
        return lines(path.resolve("devModel/dev-" + model + ".csv"));
    }

    @Test
    void sshMultiCommandModelGivesOneRow() throws IOException {
        // Two properties with different commands still yield a single row: the raw uname -s
        // output, and the text between "[" and "]".
        DevNode root = tree("system", ProtocolType.SSHV2, prop("kernel", "uname -s", null, "raw"),
                intercept("version", "printf 'version [1.2.3] built'", "[", "]"));
        assertEquals(0, collect(root, ssh(PASSWORD, "SHA256:device-key")));
        assertEquals(List.of("dev-system.kernel,dev-system.version", "Linux,1.2.3"), csv("system"));
    }

    @Test
    void sshTableModelsAreParsedByTheScript() throws IOException {
        DevNode root = portsTable("printf 'GE1 up\\nGE2 down\\n'");
        assertEquals(0, collect(root, ssh(PASSWORD, "SHA256:device-key")));
        assertEquals(List.of("dev-ports.name,dev-ports.state", "GE1,up", "GE2,down"), csv("ports"));

        String cards = "printf 'slots#1 main#2 fan'";
        // Extend attributes are separated by ";". With reply-separator "#", the one-line reply
        // "slots#1 main#2 fan" gives the rows "1,main" and "2,fan", so the part before the first
        // "#" makes no row.
        String split = "reply-type:table;reply-separator:#";
        root = tree("cards", ProtocolType.SSHV2, python("slot", cards, split, SCRIPT, "SplitParser.card", null),
                python("type", cards, split, SCRIPT, "SplitParser.card", null));
        assertEquals(0, collect(root, ssh(PASSWORD, "SHA256:device-key")));
        assertEquals(List.of("dev-cards.slot,dev-cards.type", "1,main", "2,fan"), csv("cards"));
    }

    @Test
    void telnetSendsEnableFirst() throws IOException {
        DevNode root = tree("board", ProtocolType.TELNET, prop("mode", "echo enabled", null, "raw"),
                intercept("serial", "echo 'serial=<SN42> '", "<", ">"));
        assertEquals(0, collect(root, telnet(PASSWORD)));
        assertEquals(List.of("dev-board.mode,dev-board.serial", "enabled,SN42"), csv("board"));
        List<String> history = device.history();
        // "enable" is three entries from the end of the history, ahead of the two property
        // commands.
        assertEquals("enable", history.get(history.size() - 3));
    }

    @Test
    void jsonDataTypeWritesTheRowsAsJson() throws IOException {
        DevNode root = tree("fans", ProtocolType.SSHV2, prop("speed", "echo 3000", null, "raw"));
        // With data type "JSON", the rows are written as a JSON array of objects keyed by property
        // name. The model's filePath is set to that file.
        model(root).setDataType("JSON");
        assertEquals(0, collect(root, ssh(PASSWORD, "SHA256:device-key")));
        assertEquals("[{\"speed\":\"3000\"}]", Files.readString(path.resolve("jsonModel/fans.json")));
        assertEquals(path.resolve("jsonModel/fans.json").toString(), model(root).getFilePath());

        // rows past the memory bound spill to the temp folder, and the spill file is removed
        root = portsTable("seq 10001 | sed 's/.*/GE& up/'");
        model(root).setDataType("JSON");
        // The spill folder is created first so its file count can be taken; collect must leave
        // that count unchanged.
        File spill = new File(SysEnvironment.getVarPath(), DefaultEnvUtil.getProcessName() + "/temp");
        Files.createDirectories(spill.toPath());
        int spilled = spill.list().length;
        assertEquals(0, collect(root, ssh(PASSWORD, "SHA256:device-key")));
        // Only the end of the file is checked: the last of the 10001 rows is GE10001 with state
        // up.
        assertTrue(Files.readString(path.resolve("jsonModel/ports.json")).endsWith("{\"name\":\"GE10001\",\"state\":\"up\"}]"));
        assertEquals(spilled, spill.list().length);
    }

    @Test
    void vlanAndTrunkModelsAreRegrouped() throws IOException {
        // The line "30" has no ports and gives no row. GE1 sits in VLANs 10, 11 and 12, and its
        // row shows them as the range "10-12"; GE2 and GE3 each keep their one VLAN.
        String vlans = "printf '10 GE1,GE2\\n11 GE1\\n30\\n12 GE1\\n20 GE3\\n'";
        DevNode root = tree("vlan", ProtocolType.SSHV2,
                python("hwVlanIndex", vlans, "reply-type:table", SCRIPT, "VlanParser.rows", null),
                python("hwVlanPorts", vlans, "reply-type:table", SCRIPT, "VlanParser.rows", null));
        assertEquals(0, collect(root, ssh(PASSWORD, "SHA256:device-key")));
        assertEquals(List.of("dev-vlan.hwVlanIndex,dev-vlan.hwVlanPorts", "10-12,GE1", "10,GE2", "20,GE3"),
                csv("vlan"));

        // A port value holding "@|@" becomes one row per port, and each row repeats the trunkId 7.
        root = tree("trunkports_member", ProtocolType.TELNET, prop("port", "printf 'GE1@|@GE2'", null, "raw"),
                prop("trunkId", "echo 7", null, "raw"));
        assertEquals(0, collect(root, telnet(PASSWORD)));
        assertEquals(List.of("dev-trunkports_member.port,dev-trunkports_member.trunkId", "GE1,7", "GE2,7"),
                csv("trunkports_member"));
    }

    @Test
    void loginFailuresAreReported() {
        DevNode root = tree("system", ProtocolType.SSHV2, prop("kernel", "uname -s", null, "raw"));
        // A wrong password gives 4100002, both from collect and on the model node.
        assertEquals(4100002, collect(root, ssh("wrong", "SHA256:device-key")));
        assertEquals(4100002, model(root).getErrorCode());

        // the base collector, built without a schema, over an SSH channel
        root = tree("system", ProtocolType.SSHV2, prop("kernel", "uname -s", null, "raw"));
        CommParam commParam = new CommParam();
        commParam.addProtElement(ProtocolType.SSHV2, ssh("wrong", "SHA256:device-key"));
        // The base Coltor is given its channel by overriding initChnl to fill chnlGroup for SSHV2;
        // with the wrong password it gives the same code as NeColtor.
        Coltor coltor = new Coltor(root, commParam, path.toString()) {
            @Override
            protected void initChnl() {
                chnlGroup.put(ProtocolType.SSHV2, new SSHV2Channel());
            }
        };
        assertEquals(4100002, coltor.collect());
        assertEquals(4100002, model(root).getErrorCode());

        root = tree("system", ProtocolType.SSHV2, prop("kernel", "uname -s", null, "raw"));
        assertEquals(5000112, collect(root, ssh(PASSWORD, "SHA256:other-key")));
        assertEquals(5000112, model(root).getErrorCode());

        root = tree("board", ProtocolType.TELNET, prop("mode", "echo up", null, "raw"));
        assertEquals(4100002, collect(root, telnet("wrong")));
        assertEquals(4100002, model(root).getErrorCode());

        // While col.currentScenes is "fan", a wrong password makes collect return 0 and leaves the
        // node's error code at 0. The finally block clears the property so later tests run without
        // it.
        System.setProperty("col.currentScenes", "fan");
        try {
            root = tree("system", ProtocolType.SSHV2, prop("kernel", "uname -s", null, "raw"));
            assertEquals(0, collect(root, ssh("wrong", "SHA256:device-key")));
            assertEquals(0, model(root).getErrorCode());
        } finally {
            System.clearProperty("col.currentScenes");
        }
    }

    @Test
    void configColtorRunsCommandsInRounds() throws IOException {
        // The mtu command takes {netdir} from setParams and {ifname} from the ifname reply of an
        // earlier round, giving cat /sys/class/net/lo/mtu.
        DevNode root = tree("iface", ProtocolType.SSHV2, prop("ifname", "echo lo", null, "raw"),
                prop("mtu", "cat {netdir}/{ifname}/mtu", null, "raw"));
        CommParam commParam = new CommParam();
        commParam.addProtElement(ProtocolType.SSHV2, ssh(PASSWORD, "SHA256:device-key"));
        NeConfigIntefaceColtor coltor = new NeConfigIntefaceColtor(root, commParam, path.toString(), neSchema());
        Map<String, Object> params = new HashMap<>();
        params.put("netdir", "/sys/class/net");
        coltor.setParams(params);
        assertEquals(0, coltor.collect());
        String mtu = Files.readString(Path.of("/sys/class/net/lo/mtu")).trim();
        // getResult maps each property name to the list of values collected for it.
        assertEquals(Map.of("ifname", List.of("lo"), "mtu", List.of(mtu)), coltor.getResult());
    }
}
