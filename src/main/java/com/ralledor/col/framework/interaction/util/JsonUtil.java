/*
 * Turns response text into maps, lists or strings and turns objects back into JSON text.
 * parseHttpRspMsg chooses the path by model type. XML goes through toMap, which builds nested maps
 * with the recursive parseElement. JSON is parsed as a list, a map or left as raw text. The "giz"
 * type treats the input as a file path, reads the file and parses its content as JSON. Failures
 * are logged and give null, except readJsonFile, which gives "".
 */
package com.ralledor.col.framework.interaction.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.json.JsonSanitizer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class JsonUtil {
    /**
     * json type
     **/
    public static final String JSON_TYPE = "json";

    /**
     * xml type
     **/
    public static final String XML_TYPE = "xml";

    /**
     * logger
     **/
    private static final Logger LOGGER = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * giz type
     **/
    private static final String GIZ_TYPE = "giz";

    /**
     * context field
     **/
    private static final String CONTEXT = "context";

    /**
     * BUFFER read data size
     **/
    private static final int EXPECTED_BUFFER_DATA = 1024;

    /**
     * json mapper
     **/
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * parse json msg to  map
     * map or&and list JavaBean
     *
     * @param httpsValues http response msg
     * @param modelType   http response type
     * @return map   Object
     **/
    public static Object parseHttpRspMsg(final String httpsValues, final String modelType) {

        // Null input gives null for any type. An unrecognised model type also ends at the final
        // return null.
        if (null == httpsValues) {
            return null;
        } else if (XML_TYPE.equalsIgnoreCase(modelType)) {
            return toMap(httpsValues);
        } else if (JSON_TYPE.equalsIgnoreCase(modelType)) {
            try {
                // The first character decides the result. "[" gives a List, parsed by Jackson
                // after sanitising. "{" gives a Map. Anything else comes back unchanged, so "ok"
                // stays "ok" and text with leading whitespace is never parsed.
                if (httpsValues.startsWith("[")) {
                    return MAPPER.readValue(JsonSanitizer.sanitize(httpsValues), List.class);
                } else if (httpsValues.startsWith("{")) {
                    return com.utraffic.cbb.common.util.JsonUtil.fromJson(httpsValues, Map.class);
                } else {
                    return httpsValues;
                }
            } catch (IOException e) {
                LOGGER.error("httpsValues parse to json fail");
            }
        } else if (GIZ_TYPE.equalsIgnoreCase(modelType)) {
            // In this branch httpsValues is a file path, not content.
            File jsonFile = FileUtils.getFile(httpsValues);
            try (InputStreamReader fReader = new InputStreamReader(Files.newInputStream(jsonFile.toPath()),
                    StandardCharsets.UTF_8); BufferedReader reader = new BufferedReader(fReader)) {
                // Lines are joined with no separator, so a file holding "[1," and "2]" on two
                // lines becomes "[1,2]" before it is parsed.
                String tmp = reader.readLine();
                StringBuilder sb = new StringBuilder(EXPECTED_BUFFER_DATA);
                while (null != tmp) {
                    sb.append(tmp);
                    tmp = reader.readLine();
                }

                return parseHttpRspMsg(sb.toString(), JSON_TYPE);
            } catch (IOException e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error("read file (" + httpsValues + ") fail");
                }
            }
        }

        return null;
    }

    /**
     * object to string
     *
     * @param object http response json msg
     * @return map   json String
     **/
    public static String objectToString(final Object object) {
        try {
            // Strings are returned as they are, without JSON quoting. Other objects are serialised
            // by Jackson, so a map {a=1} becomes {"a":1}.
            if (object instanceof String) {
                return object.toString();
            } else {
                return MAPPER.writeValueAsString(object);
            }
        } catch (IOException e) {
            LOGGER.error("object to jsonString fail");
        }
        return null;
    }

    /**
     * xml to map
     *
     * @param data xml contents
     * @return map
     **/
    private static Map<String, Object> toMap(final String data) {
        try (InputStream in = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8))) {
            SAXReader reader = new SAXReader();
            // A document with a DOCTYPE is rejected and external general entities are turned off,
            // so XML carrying a DTD fails in read and ends in the catch with null.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setIncludeExternalDTDDeclarations(false);
            reader.setIncludeInternalDTDDeclarations(false);
            Document document = reader.read(in);
            Element root = document.getRootElement();
            Map<String, Object> map = new HashMap<>();

            // The result has exactly one key, the root name: "<a><b>1</b></a>" gives {a={b=1}}.
            map.put(root.getName(), parseElement(root));

            return map;
        } catch (DocumentException | SAXException | IOException e) {
            LOGGER.error("XML parse map fail");
        }
        return null;
    }


    /**
     * parse xml content to map
     *
     * @param element xml element
     * @return map obj
     **/
    private static Object parseElement(final Element element) {
        // Attributes and child elements share one map. A child with the same name as an attribute
        // is therefore merged with it into a list.
        Map<String, Object> elementMap = new HashMap<>();
        Attribute attribute = null;
        boolean hasAttributes = false;
        Iterator<Attribute> attributeIterator = element.attributeIterator();
        while (attributeIterator.hasNext()) {
            hasAttributes = true;
            attribute = attributeIterator.next();
            elementMap.put(attribute.getName(), attribute.getValue());
        }
        Element childElement = null;
        boolean hasElement = false;
        List<Object> list = null;
        Object obj = null;
        Iterator<Element> elementIterator = element.elementIterator();
        while (elementIterator.hasNext()) {
            hasElement = true;
            childElement = elementIterator.next();
            // Repeated child names collect into a list in document order:
            // "<r><i>1</i><i>2</i></r>" gives {i=[1,2]}.
            if (elementMap.containsKey(childElement.getName())) {
                obj = elementMap.get(childElement.getName());
                if (obj instanceof List) {
                    list = (List<Object>) obj;
                } else {
                    list = new ArrayList<>();
                    list.add(obj);
                }
                list.add(parseElement(childElement));
                elementMap.put(childElement.getName(), list);

            } else {
                elementMap.put(childElement.getName(), parseElement(childElement));
            }
        }
        // A leaf with no attributes becomes its text. A leaf with attributes keeps its text under
        // "context". An element with children returns only the map, and its own text is dropped.
        if (!hasElement) {
            if (!hasAttributes) {
                return element.getText();
            } else {
                elementMap.put(CONTEXT, element.getText());
                return elementMap;
            }
        } else {
            return elementMap;
        }
    }

    /**
     * readJsonFile
     *
     * @param filePath json file path
     * @return data
     **/
    public static String readJsonFile(final String filePath) {
        // Stays "" when the path is null or the read fails.
        String data = "";
        try {
            if (filePath != null && FileUtils.getFile(filePath) != null) {
                data = FileUtils.readFileToString(FileUtils.getFile(filePath),
                        Charset.forName("utf-8"));
            }
        } catch (IOException e) {
            // Logs through the shared LogUtil logger, not this class's logger.
            LogUtil.getLogger().error("read file error, file path: {}", filePath);
        }

        return data;
    }
}
