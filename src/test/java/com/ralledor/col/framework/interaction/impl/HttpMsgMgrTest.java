/*
 * Tests how HttpMsgMgr chooses a builder by a message's method and how getHttpUrl fills the
 * request from a parameter map. msg builds a Msg whose one url parameter fills {id} from the devId
 * entry.
 */
package com.ralledor.col.framework.interaction.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Msg;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.ReqParameter;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HttpMsgMgrTest {
    private static Msg msg(String method, String req) {
        ReqParameter id = new ReqParameter();
        id.setType("url");
        id.setPosition("id");
        id.setParamData("devId");
        Msg msg = new Msg();
        msg.setReqMethod(method);
        msg.setReq(req);
        msg.setReqParameter(List.of(id));
        return msg;
    }

    private static String url(Msg msg, Map<String, String> params) {
        return HttpMsgMgr.getINSTANCE().getHttpMsg(msg).getHttpUrl(msg, params);
    }

    @Test
    void getFillsPlaceholdersFromParams() {
        // GET replaces {id} with devId. An empty devId gives null, and a map without devId leaves
        // the template unchanged.
        assertEquals("/dev/7/ports", url(msg("get", "/dev/{id}/ports"), Map.of("devId", "7")));
        assertNull(url(msg("GET", "/dev/{id}"), Map.of("devId", "")));
        assertEquals("/dev/{id}", url(msg("GET", "/dev/{id}"), Map.of("other", "7")));
    }

    @Test
    void postResolvesTheRequestFromParams() {
        // POST turns a "${body}" request into the value of that parameter; a request without
        // "${...}" comes back as it is.
        assertEquals("body-7", url(msg("Post", "${body}"), Map.of("body", "body-7")));
        assertEquals("plain", url(msg("POST", "plain"), Map.of("body", "body-7")));
    }

    @Test
    void otherMethodsHaveNoBuilder() {
        // Null is returned for PUT and for a null message, so callers must check for null before
        // calling getHttpUrl.
        assertNull(HttpMsgMgr.getINSTANCE().getHttpMsg(msg("PUT", "/dev")));
        assertNull(HttpMsgMgr.getINSTANCE().getHttpMsg(null));
    }
}
