/*
 * Builds the model objects the collector tests use. prop wraps a request, its extend attributes
 * and a parse pattern in a Response, Message, MessageAdapter and Property. python and intercept
 * start from prop, then attach a PythonParser or a TextInterception to that same Response. tree
 * places one model node holding these properties under a root named "root", and model reads that
 * node back.
 */
package com.ralledor.col.framework.interaction.collectors.ne;

import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;
import com.ralledor.col.framework.modelsupt.inf.model.devmodel.Property;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.MessageAdapter;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.PythonParser;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Response;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.TextInterception;
import com.ralledor.col.framework.modelsupt.inf.model.schema.Mappingschema;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds device-model trees for the collector tests.
 */
final class Models {
    private Models() {
    }

    static Property prop(String name, String request, String extendAttr, String pattern) {
        Response response = new Response();
        response.setParsePattern(pattern);
        Message message = new Message();
        message.setRequest(request);
        message.setExtendAttr(extendAttr);
        message.setResponse(response);
        MessageAdapter adapter = new MessageAdapter();
        adapter.setMessage(message);
        Property property = new Property();
        property.setName(name);
        // A growable list holding the single adapter; python and intercept reach its Response
        // through get(0).
        property.setMessageAdapter(new ArrayList<>(List.of(adapter)));
        return property;
    }

    /**
     * data is the comma-separated list of property names whose values go to the parser; the CLI
     * tests pass null.
     */
    static Property python(String name, String request, String extendAttr, String file, String method, String data) {
        Property property = prop(name, request, extendAttr, "python-parser");
        PythonParser parser = new PythonParser();
        parser.setFilemapping(file);
        parser.setMethod(method);
        parser.setData(data);
        property.getMessageAdapter().get(0).getMessage().getResponse().setPythonParser(parser);
        return property;
    }

    static Property intercept(String name, String request, String beginning, String ending) {
        Property property = prop(name, request, null, "text-interception");
        TextInterception interception = new TextInterception();
        interception.setBeginning(beginning);
        interception.setEnding(ending);
        property.getMessageAdapter().get(0).getMessage().getResponse().setTextInterception(interception);
        return property;
    }

    /**
     * A root without properties holding one model with the given properties.
     */
    static DevNode tree(String model, ProtocolType protocol, Property... properties) {
        DevNode node = new DevNode();
        node.setName(model);
        node.setProtocolType(protocol);
        // Copied into an ArrayList because Arrays.asList gives a fixed-size list.
        node.setProperty(new ArrayList<>(Arrays.asList(properties)));
        DevNode root = new DevNode();
        root.setName("root");
        root.addChild(node);
        return root;
    }

    /**
     * Relies on a root built by tree, whose only child is the model; the tests read errorCode,
     * filePath and dataType from it.
     */
    static DevNode model(DevNode root) {
        return root.getChildren().get(0);
    }

    /**
     * The NE collection type that every NeColtor test passes as its schema.
     */
    static Mappingschema neSchema() {
        Mappingschema schema = new Mappingschema();
        schema.setColtype(Mappingschema.ColType.NE);
        return schema;
    }

    static List<String> lines(Path file) throws IOException {
        return Files.readAllLines(file);
    }
}
