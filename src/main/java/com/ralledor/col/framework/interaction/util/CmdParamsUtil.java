package com.ralledor.col.framework.interaction.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> Cmd Parameter parsing  tools
 */

public final class CmdParamsUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(CmdParamsUtil.class);

    /**
     * cmd replace param regex  {}
     */
    public static final String PARAM_REGES = "\\{(\\S*?)\\}";

    private CmdParamsUtil() {

    }

    /**
     * cmd content replace Parameter
     *
     * @param cmd    command, example: CFG-IPS:APNNAME={self.apnname}
     * @param params values keyed by placeholder name
     * @return command with placeholders replaced, or null if a value is missing
     */
    public static String cmdAfferentParam(final String cmd, final Map<String, Object> params) {
        // A null cmd or null params returns cmd unchanged, placeholders included.
        if (cmd == null || params == null) {
            return cmd;
        }

        String param;
        Object value;
        Pattern pattern = Pattern.compile(PARAM_REGES);

        Matcher matcher = pattern.matcher(cmd);

        String tempCmd = cmd;

        // String.replace substitutes every copy of a placeholder. For example, "A={x},B={y}" with
        // x=1 and y=2 gives "A=1,B=2". Names may contain dots, such as "self.apnname".
        while (matcher.find()) {
            param = matcher.group();
            value = params.get(param.replace("{", "").replace("}", ""));
            if (value == null) {
                LOGGER.error("param:{} value is not exist ", param);
                // One missing value aborts the whole command with null rather than returning it
                // half filled.
                return null;
            }

            tempCmd = tempCmd.replace(param, value.toString());
        }

        return tempCmd;

    }
}
