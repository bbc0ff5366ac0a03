/*
 * Covers this package's reply parsing: JsonUtil.parseHttpRspMsg with the types json, xml and giz,
 * reading a file and turning an object into a string. It also covers the dotted path lookups of
 * ObjectValueUtil and BaseUtil over nested maps and lists. Failures show as null from the parser
 * and as an empty string from readJsonFile, not as exceptions.
 */
package com.ralledor.col.framework.interaction.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonUtilTest {
    @TempDir
    Path temp;

    @Test
    void jsonRepliesBecomeMapsAndLists() {
        assertEquals(Map.of("a", Map.of("b", 1)), JsonUtil.parseHttpRspMsg("{\"a\":{\"b\":1}}", "json"));
        // The type name matches regardless of case, and single quotes and a trailing comma are
        // accepted, so JSON is read leniently.
        assertEquals(List.of("x", 2), JsonUtil.parseHttpRspMsg("['x', 2,]", "JSON"));
        // A bare number comes back as the string "42", not as an Integer.
        assertEquals("42", JsonUtil.parseHttpRspMsg("42", "json"));
        assertNull(JsonUtil.parseHttpRspMsg("{broken", "json"));
        // An unknown type gives null even for valid JSON.
        assertNull(JsonUtil.parseHttpRspMsg("{}", "yaml"));
    }

    @Test
    void xmlRepliesBecomeMaps() {
        String xml = "<dev id=\"1\"><port>a</port><port>b</port><fan speed=\"9\">ok</fan></dev>";
        // Attributes and child elements merge into one map and repeated children become a list. An
        // element with both attributes and text keeps the text under the key "context".
        assertEquals(Map.of("dev", Map.of("id", "1", "port", List.of("a", "b"),
                "fan", Map.of("speed", "9", "context", "ok"))), JsonUtil.parseHttpRspMsg(xml, "xml"));
        // A document with a DOCTYPE and an entity must give null rather than the expanded text.
        assertNull(JsonUtil.parseHttpRspMsg("<!DOCTYPE dev [<!ENTITY x \"y\">]><dev>&x;</dev>", "xml"));
    }

    @Test
    void gizAndJsonFilesAreRead() throws IOException {
        Path file = temp.resolve("reply.json");
        Files.writeString(file, "{\"a\":\n[1, 2]}");
        // For "giz" the first argument is a file path, and its contents are parsed as JSON.
        assertEquals(Map.of("a", List.of(1, 2)), JsonUtil.parseHttpRspMsg(file.toString(), "giz"));
        assertNull(JsonUtil.parseHttpRspMsg(temp.resolve("absent").toString(), "giz"));
        assertEquals("{\"a\":\n[1, 2]}", JsonUtil.readJsonFile(file.toString()));
        assertEquals("", JsonUtil.readJsonFile(temp.resolve("absent").toString()));
        assertEquals("{\"a\":[1]}", JsonUtil.objectToString(Map.of("a", List.of(1))));
        assertEquals("text", JsonUtil.objectToString("text"));
    }

    @Test
    void pathLookUpsWalkMapsAndLists() {
        Map<String, Object> reply = Map.of("dev", Map.of("ports", List.of(Map.of("name", "GE1"), Map.of("mtu", 1500))),
                "id", 7, "a.b", "dotted");
        // A list on the path is searched element by element: "name" is found in the first port,
        // "mtu" only in the second, and the number 1500 comes back as a string.
        assertEquals("GE1", ObjectValueUtil.getHttpsDisposeVal(reply, "dev.ports.name"));
        assertEquals("1500", ObjectValueUtil.getHttpsDisposeVal(reply, "dev.ports.mtu"));
        assertNull(ObjectValueUtil.getHttpsDisposeVal(reply, "dev.absent.name"));
        assertEquals("GE2", ObjectValueUtil.getHttpsDisposeVal(List.of(Map.of("name", "GE2")), "name"));
        // getNodeValueByMap resolves a ${...} expression as a path and passes other text through
        // unchanged.
        assertEquals("GE1", BaseUtil.getNodeValueByMap(reply, "${dev.ports.name}"));
        assertEquals("plain", BaseUtil.getNodeValueByMap(reply, "plain"));
        assertEquals("7", BaseUtil.getValueByMap(reply, "${id}"));
        // getValueByMap finds the literal key "a.b", and an absent key yields the text "null"
        // rather than null.
        assertEquals("dotted", BaseUtil.getValueByMap(reply, "${a.b}"));
        assertEquals("null", BaseUtil.getValueByMap(reply, "${absent}"));
    }
}
