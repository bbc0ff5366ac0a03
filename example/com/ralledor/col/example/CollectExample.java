/*
 * Runs one collection from start to finish. main starts a local SNMP agent and a CLI device that
 * answers over SSH and Telnet, and fills a CommParam with one parameter set per protocol that
 * points at their ports. It then builds a device tree with three children, each naming one of
 * those protocols. NeColtor.collect() receives the tree, the parameters, a new temporary directory
 * and an NE schema. Each child is then read back for its error code and output file. The helpers
 * model, property and interception build the nodes, and each property holds a single request and
 * the way its response is parsed.
 */
package com.ralledor.col.example;

import com.ralledor.col.cbb.protocol.restproxy.snmp.model.V1And2cSnmpParam;
import com.ralledor.col.cbb.protocol.restproxy.ssh.model.SSHParam;
import com.ralledor.col.cbb.protocol.restproxy.telnet.model.TelParam;
import com.ralledor.col.devicestub.CliDevice;
import com.ralledor.col.devicestub.SnmpdLauncher;
import com.ralledor.col.framework.interaction.collectors.ne.NeColtor;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;
import com.ralledor.col.framework.modelsupt.inf.model.devmodel.Property;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.MessageAdapter;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Response;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.TextInterception;
import com.ralledor.col.framework.modelsupt.inf.model.schema.Mappingschema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Collects an SNMPv2c interface table, an SSH model and a Telnet model from the device stand-ins
 * in stubs/ and prints what NeColtor wrote. The host collected from is the system property
 * col.deviceHost (default 127.0.0.1).
 */
public final class CollectExample {
    /**
     * These credentials go both to CliDevice and to the SSH and Telnet parameters below.
     */
    private static final String USER = "admin";
    private static final String PASSWORD = "example123";

    private CollectExample() {
    }

    public static void main(String[] args) throws IOException {
        String host = System.getProperty("col.deviceHost", "127.0.0.1");
        // Both resources stay open until all output has been printed, then close in reverse order:
        // cli first, then snmpd.
        try (SnmpdLauncher snmpd = SnmpdLauncher.start(); CliDevice cli = new CliDevice(USER, PASSWORD)) {
            V1And2cSnmpParam snmp = new V1And2cSnmpParam();
            snmp.setHostIp(host);
            snmp.setPort(snmpd.getPort());
            snmp.setCommunity(SnmpdLauncher.COMMUNITY);
            snmp.setVersion("v2c");
            SSHParam ssh = new SSHParam();
            ssh.setHostIp(host);
            // The SSH and Telnet ports are whatever startSsh and startTelnet return for the
            // argument 0, not fixed numbers.
            ssh.setPort(cli.startSsh(0));
            ssh.setUserName(USER);
            ssh.setPassword(PASSWORD);
            ssh.setNeSshKey("SHA256:example");
            ssh.setUserSshKey("SHA256:example");
            TelParam telnet = new TelParam();
            telnet.setHostIP(host);
            telnet.setPort(cli.startTelnet(0));
            telnet.setUserName(USER);
            telnet.setPassword(PASSWORD);
            // Each of the three protocol types registered here is named by exactly one child node
            // below.
            CommParam commParam = new CommParam();
            commParam.addProtElement(ProtocolType.SNMPV2C, snmp);
            commParam.addProtElement(ProtocolType.SSHV2, ssh);
            commParam.addProtElement(ProtocolType.TELNET, telnet);

            DevNode root = new DevNode();
            root.setName("device");
            // SNMP properties carry OIDs as their requests; with no interception their responses
            // are parsed as raw.
            root.addChild(model("iftable", ProtocolType.SNMPV2C, property("ifDescr", "1.3.6.1.2.1.2.2.1.2", null),
                    property("ifMtu", "1.3.6.1.2.1.2.2.1.4", null)));
            // For SSH and Telnet the request is a shell command line. The machine command prints
            // its value between brackets, so an interception from "[" to "]" encloses it in
            // "machine=[...]". The home command does the same with angle brackets.
            root.addChild(model("system", ProtocolType.SSHV2, property("kernel", "uname -sr", null),
                    property("machine", "printf 'machine=[%s]' $(uname -m)", interception("[", "]"))));
            root.addChild(model("shell", ProtocolType.TELNET, property("user", "id -un", null),
                    property("home", "echo \"home <$HOME>\"", interception("<", ">"))));
            Mappingschema schema = new Mappingschema();
            schema.setColtype(Mappingschema.ColType.NE);

            // A new temporary directory is made on each run and passed to NeColtor as its path
            // argument; it is not removed afterwards.
            Path path = Files.createTempDirectory("collect");
            int code = new NeColtor(root, commParam, path.toString(), schema).collect();
            System.out.println("collect() returned " + code);
            // Only the root's direct children are listed. A child whose file path is null still
            // gets its header line, but no file is read for it.
            for (DevNode node : root.getChildren()) {
                System.out.println("== " + node.getName() + " (error code " + node.getErrorCode() + "): "
                        + node.getFilePath());
                if (node.getFilePath() != null) {
                    System.out.print(Files.readString(Path.of(node.getFilePath())));
                }
            }
        }
    }

    /**
     * Builds a child node for one protocol. List.of throws NullPointerException if any property
     * passed in is null.
     */
    private static DevNode model(String name, ProtocolType protocol, Property... properties) {
        DevNode node = new DevNode();
        node.setName(name);
        node.setProtocolType(protocol);
        node.setProperty(List.of(properties));
        return node;
    }

    /**
     * Wraps one request as Property, MessageAdapter, Message and Response, with exactly one
     * adapter per property.
     */
    private static Property property(String name, String request, TextInterception interception) {
        Response response = new Response();
        // A null interception gives the pattern "raw" and leaves the interception unset; any other
        // value gives "text-interception".
        response.setParsePattern(interception == null ? "raw" : "text-interception");
        response.setTextInterception(interception);
        Message message = new Message();
        message.setRequest(request);
        message.setResponse(response);
        MessageAdapter adapter = new MessageAdapter();
        adapter.setMessage(message);
        Property property = new Property();
        property.setName(name);
        property.setMessageAdapter(List.of(adapter));
        return property;
    }

    private static TextInterception interception(String beginning, String ending) {
        TextInterception interception = new TextInterception();
        interception.setBeginning(beginning);
        interception.setEnding(ending);
        return interception;
    }
}
