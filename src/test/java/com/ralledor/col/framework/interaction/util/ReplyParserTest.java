/*
 * Tests ReplyParser's text helpers and its script-based parsing, where a PythonParser names a
 * script file and a Class.method inside it. Scripts are found both under etc/collectscript and
 * under scripts/, and a script that does not exist gives null rather than an error.
 */
package com.ralledor.col.framework.interaction.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.PythonParser;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.TextInterception;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReplyParserTest {
    private static PythonParser parser(String file, String method) {
        PythonParser parser = new PythonParser();
        parser.setFilemapping(file);
        parser.setMethod(method);
        return parser;
    }

    private static TextInterception markers(String beginning, String ending) {
        TextInterception interception = new TextInterception();
        interception.setBeginning(beginning);
        interception.setEnding(ending);
        return interception;
    }

    @Test
    void textIsInterceptedBetweenMarkers() {
        // Text runs from the first beginning marker to the first ending marker after it, so
        // "a[x]b]" gives "x". Empty content, a missing ending or an empty beginning marker each
        // give an empty string.
        assertEquals("x", ReplyParser.interceptText("a[x]b]", markers("[", "]")));
        assertEquals("", ReplyParser.interceptText("a[]b", markers("[", "]")));
        assertEquals("", ReplyParser.interceptText("a[x", markers("[", "]")));
        assertEquals("", ReplyParser.interceptText("a[x]", markers("", "]")));
    }

    @Test
    void echoIsSplitOnTheSeparator() {
        // Text before the first separator is dropped and each piece keeps its leading separator;
        // with no separator the list is empty.
        assertEquals(List.of("#a", "#b"), ReplyParser.echo2strList("hdr#a#b", "#"));
        assertEquals(List.of(), ReplyParser.echo2strList("no marks", "#"));
    }

    @Test
    void scriptsParseRepliesFromTheAppRootAndTheClassPath() {
        PythonParser table = parser("etc/collectscript/parsers.py", "TableParser.rows");
        // The script turns the reply line into a map of name and state.
        assertEquals(List.of(Map.of("name", "GE1", "state", "up")), ReplyParser.echo2mapList("GE1 up\n", table));
        PythonParser card = parser("etc/collectscript/parsers.py", "SplitParser.card");
        assertEquals(Map.of("slot", "2", "type", "fan"), ReplyParser.parseText("#2 fan", card));
        // The reply text NULL comes back as null instead of being passed to the script's result.
        assertNull(ReplyParser.parseText("NULL", card));
        PythonParser words = parser("scripts/words.py", "WordParser.count");
        assertEquals(Map.of("words", 3), ReplyParser.parseText("one two three", words));
        assertNull(ReplyParser.parseText("one", parser("scripts/absent.py", "WordParser.count")));
        assertNull(ReplyParser.echo2mapList("one", parser("etc/collectscript/absent.py", "A.b")));
    }
}
