/*
 * Turns a device model's properties into request strings and property-to-message lookups for the
 * collectors. Each property contributes at most the message of the first entry in its message
 * adapter list. Properties with no adapter are skipped, except in extractProp2Msg, which maps them
 * to null. Request templates are filled through CmdParamsUtil.cmdAfferentParam, and a null result
 * marks a template that could not be filled. extractCmds drops those templates while
 * extractAllCmds keeps them raw, so the difference between the two sets shows which commands still
 * lack parameters.
 */
package com.ralledor.col.framework.interaction.collectors.cmd;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.util.CmdParamsUtil;
import com.ralledor.col.framework.modelsupt.inf.model.devmodel.Property;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class CommandBuilder {
    private CommandBuilder() {
    }

    /**
     * get all command; a command whose params cannot be filled is kept in its raw form
     *
     * @param devModel
     * @param params
     * @return Set<String>
     */
    public static Set<String> extractAllCmds(DevNode devModel, Map<String, Object> params) {
        // A HashSet, so two properties that produce the same request yield one command, and no
        // order is kept.
        Set<String> cmdsSet = new HashSet<>();
        if (null == devModel || null == devModel.getProperty()) {
            return cmdsSet;
        }

        for (Property pro : devModel.getProperty()) {
            String cmd = "";
            if (null == pro.getMessageAdapter() || pro.getMessageAdapter().isEmpty()) {
                continue;
            }
            cmd = pro.getMessageAdapter().get(0).getMessage().getRequest();
            if (null == cmd || cmd.isEmpty()) {
                continue;
            }

            String rawCmd = cmd;
            // Example: if filling returns null for a request, rawCmd is added unchanged, whereas
            // extractCmds would leave that property out entirely.
            cmd = CmdParamsUtil.cmdAfferentParam(cmd, params);
            if (null == cmd) {
                cmdsSet.add(rawCmd);
            } else {
                cmdsSet.add(cmd);
            }
        }
        return cmdsSet;
    }

    /**
     * get result by Big Data Iteration
     *
     * @param cmd
     * @param bdi
     * @return
     */
    public static String extractCmdResult(String cmd, BigDataIteration<Map<String, String>> bdi) {
        // The iteration is consumed while it is scanned. Rows before the first one holding cmd as
        // a key are read and passed over, and the value of that first match is returned. Null
        // means empty input or no row with that key.
        if (bdi.isEmpty() || null == cmd || cmd.isEmpty()) {
            return null;
        }

        while (bdi.hasNext()) {
            Map<String, String> eachRow = bdi.next();
            if (null != eachRow && eachRow.containsKey(cmd)) {
                return eachRow.get(cmd);
            }
        }
        return null;
    }

    public static Set<String> extractCmds(DevNode devModel, Map<String, Object> params) {
        Set<String> cmdsSet = new HashSet<>();

        if (null == devModel || null == devModel.getProperty()) {
            return cmdsSet;
        }

        for (Property pro : devModel.getProperty()) {
            String cmd = "";
            if (null == pro.getMessageAdapter() || pro.getMessageAdapter().isEmpty()) {
                continue;
            }
            cmd = pro.getMessageAdapter().get(0).getMessage().getRequest();
            if (null == cmd || cmd.isEmpty()) {
                continue;
            }

            // Only successfully filled requests are kept, so an empty result can mean every
            // template still lacks parameters, not just that the model has no requests.
            cmd = CmdParamsUtil.cmdAfferentParam(cmd, params);
            if (null != cmd) {
                cmdsSet.add(cmd);
            }
        }

        return cmdsSet;
    }

    /*
     * modelname
     * --|-propmap
     *   --propname-msgdef
     *   --propname-msgdef
     */
    public static Map<String, Map<String, Message>> extractProp2Msg(DevNode devModel) {
        // Returns null rather than an empty map when there is nothing to map, and callers test for
        // that null.
        if (null == devModel || null == devModel.getProperty() || devModel.getProperty().isEmpty()) {
            return null;
        }

        Map<String, Map<String, Message>> prop2msg = new LinkedHashMap<>();

        // Insertion-ordered so per-row processing visits properties in model order. A property
        // without an adapter is still entered, with a null message, so it still gets a column in
        // converted rows.
        Map<String, Message> propmap = new LinkedHashMap<>();
        // 模型的属性集合
        for (Property prop : devModel.getProperty()) {
            if (null == prop.getMessageAdapter() || prop.getMessageAdapter().isEmpty()) {
                propmap.put(prop.getName(), null);
                continue;
            }
            Message msgdef = prop.getMessageAdapter().get(0).getMessage();
            propmap.put(prop.getName(), msgdef);
        }

        // The outer map always holds exactly one entry, keyed by the model name.
        prop2msg.put(devModel.getName(), propmap);

        return prop2msg;
    }

    /**
     * devmodel get property request between devmodel and property
     *
     * @param devModel
     * @return
     */
    public static Message extractMsgDef(DevNode devModel) {
        if (null == devModel || null == devModel.getProperty() || devModel.getProperty().isEmpty()) {
            return null;
        }
        // 模型的属性集合
        for (Property prop : devModel.getProperty()) {
            if (null == prop.getMessageAdapter() || prop.getMessageAdapter().isEmpty()) {
                continue;
            }
            // The first property whose first adapter carries a non-null message wins; later
            // properties are never examined.
            Message msgdef = prop.getMessageAdapter().get(0).getMessage();
            if (null == msgdef) {
                continue;
            }
            return msgdef;
        }
        return null;
    }

}
