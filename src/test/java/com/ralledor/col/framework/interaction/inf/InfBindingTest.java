/*
 * Checks that Jackson binds the northbound reply types from JSON while skipping keys they do not
 * declare, and that the two auth types leave credentials out of toString. Both tests share one
 * ObjectMapper with default settings, which fails on unknown properties. The tolerance for unknown
 * keys must therefore come from the bound classes themselves.
 */
package com.ralledor.col.framework.interaction.inf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InfBindingTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void northboundRepliesBindWithUnknownKeysIgnored() throws IOException {
        // The test expects "reserved" to bind as a map of strings, "newKey" to be dropped, and the
        // nested accessObject to be read into its own type.
        QueryAccessObjDetailsRsp details = MAPPER.readValue("{\"accessObject\":{\"objectId\":\"ne-1\","
                + "\"regionId\":3,\"reserved\":{\"k\":\"v\"},\"newKey\":1}}", QueryAccessObjDetailsRsp.class);
        assertEquals("ne-1", details.getAccessObject().getObjectId());
        assertEquals(3, details.getAccessObject().getRegionId());
        assertEquals(Map.of("k", "v"), details.getAccessObject().getReserved());

        // The second element carries only hostName, so elements with most fields absent must still
        // bind; "commParams":[1] and "newKey":true must not stop the first element from binding.
        CommParamsListRsp list = MAPPER.readValue("{\"commParamsList\":[{\"protocol\":\"SNMP\",\"port\":161,"
                + "\"commParams\":[1],\"newKey\":true},{\"hostName\":\"h2\"}]}", CommParamsListRsp.class);
        assertEquals(2, list.getCommParamsList().size());
        assertEquals(161, list.getCommParamsList().get(0).getPort());
        assertEquals("h2", list.getCommParamsList().get(1).getHostName());

        // Both models get an undeclared "x" key; regionId arrives as a string here, while classId
        // binds as a number.
        ControllerModel controller = MAPPER.readValue("{\"regionId\":\"r1\",\"x\":0}", ControllerModel.class);
        assertEquals("r1", controller.getRegionId());
        CommParamModel model = MAPPER.readValue("{\"classId\":4,\"x\":0}", CommParamModel.class);
        assertEquals(4, model.getClassId());
    }

    @Test
    void authInfoStringsLeaveCredentialsOut() throws IOException {
        // The password stays readable through its getter; only the string form hides it along with
        // the user name.
        AuthInfo auth = MAPPER.readValue("{\"transProtocol\":\"https\",\"userName\":\"root\","
                + "\"password\":\"secret\",\"x\":0}", AuthInfo.class);
        assertEquals("secret", auth.getPassword());
        assertFalse(auth.toString().contains("root") || auth.toString().contains("secret"));
        AuthInfoModel model = MAPPER.readValue("{\"orgnization\":\"org\",\"userName\":\"root\","
                + "\"password\":\"secret\",\"port\":\"8443\"}", AuthInfoModel.class);
        // The expected text fixes the exact toString format: two spaces after AuthInfo,
        // transProtocol null because the JSON omits it, and no userName, password or port.
        assertEquals("[AuthInfo  transProtocol=null,orgnization=org]", model.toString());
    }
}
