/*
 * Collects data from a network element for one device model over SNMP, SSH or Telnet, and converts
 * SNMP replies into rows keyed by property name. initChnl registers one channel per protocol in
 * the inherited chnlGroup. queryDevModel picks the channel by the model's protocol type, opens it
 * with commPara and sends the filled commands, which put their reply rows into the
 * BigDataIteration bdi. parseReply then sends SNMP replies through parseMibReply, parseMibs and
 * transRowData, which map each row's OID values onto the model's properties, and leaves every
 * other protocol to parseTextReply.
 */
package com.ralledor.col.framework.interaction.collectors.ne;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.framework.interaction.collectors.Coltor;
import com.ralledor.col.framework.interaction.collectors.cmd.CommandBuilder;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.inf.ErrorCode;
import com.ralledor.col.framework.interaction.inf.ExternalErrCode;
import com.ralledor.col.framework.interaction.protocols.ProtChannel;
import com.ralledor.col.framework.interaction.protocols.snmp.SnmpV1Channel;
import com.ralledor.col.framework.interaction.protocols.snmp.SnmpV2Channel;
import com.ralledor.col.framework.interaction.protocols.snmp.SnmpV3Channel;
import com.ralledor.col.framework.interaction.protocols.ssh.SSHV2Channel;
import com.ralledor.col.framework.interaction.protocols.telnet.TelnetChannel;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.PythonParser;
import com.ralledor.col.framework.modelsupt.inf.model.schema.Mappingschema;
import com.utraffic.cbb.common.domain.util.DomainInfoUtil;
import com.utraffic.cbb.common.util.JsonUtil;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeColtor extends Coltor {
    private static final Logger LOGGER = LoggerFactory.getLogger(NeColtor.class);

    /*
     * query type
     */
    private static final String QUERY_TYPE = "query-type:keyValue";

    public NeColtor(DevNode devRoot, CommParam commPara, String resultPath,
            Mappingschema abilitySchema) {
        super(devRoot, commPara, resultPath, abilitySchema);
    }

    @Override
    protected void initChnl() {
        // Keys must match the ProtocolType values on device models. A model whose type is not
        // registered here fails in queryDevModel with COMMPARAM_NOT_EXIST.
        chnlGroup.put(ProtocolType.SNMPV3, new SnmpV3Channel());
        chnlGroup.put(ProtocolType.SNMPV2C, new SnmpV2Channel());
        chnlGroup.put(ProtocolType.SNMPV1, new SnmpV1Channel());
        chnlGroup.put(ProtocolType.SSHV2, new SSHV2Channel());
        chnlGroup.put(ProtocolType.TELNET, new TelnetChannel());
    }

    @Override
    protected int queryDevModel(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        if (null == devModel.getProtocolType() || null == chnlGroup
                || !chnlGroup.containsKey(devModel.getProtocolType())) {
            LOGGER.error("devModel {} cannot get col protocol", devModel.getName());
            return ErrorCode.COMMPARAM_NOT_EXIST;
        }

        // Templates that cannot be filled from params are skipped. If none remain, 0 is returned
        // without opening a channel, so the model counts as queried with no data.
        Set<String> cmds = CommandBuilder.extractCmds(devModel, params);
        if (cmds.isEmpty()) {
            LOGGER.warn("devModel {} cannot get cmds", devModel.getName());
            return 0;
        }

        ProtChannel chnl = chnlGroup.get(devModel.getProtocolType());
        int valueChnlCreate = chnl.create(commPara);
        // A failed SSH create is handled apart from other protocols. Outside a scene set
        // containing "fan", sshConnect maps the code and its result is returned, so nothing is
        // sent. Inside that scene the error is only logged and execution goes on to send.
        if (valueChnlCreate != 0 && chnl instanceof SSHV2Channel) {
            DomainInfoUtil.init();
            Set<String> currentScenes = DomainInfoUtil.getCurrentScenes();
            LOGGER.warn("currentScene is : {}", currentScenes);
            if (!currentScenes.contains("fan")) {
                return NeColtorInner.sshConnect(chnl, valueChnlCreate);
            } else {
                LOGGER.error("error code is {}, SSH login failed", valueChnlCreate);
            }
        } else if (valueChnlCreate != 0) {
            LOGGER.error("col object {} cannot be communicated in protocol {}",
                    commPara.getUuid(), devModel.getProtocolType());
            // For non-SSH protocols the create code itself is returned, unchanged.
            return valueChnlCreate;
        }

        // Reply rows are appended to bdi. An empty reply is logged but still returns success.
        chnl.send(cmds, null, bdi);
        if (bdi.isEmpty()) {
            LOGGER.info("col object {} has been queryed in protocol {} but no data return",
                    commPara.getUuid(), devModel.getProtocolType());
        }
        return 0;
    }

    @Override
    protected int parseReply(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        if (null == devModel.getProtocolType()) {
            LOGGER.warn("devModel {} cannot get col protocol", devModel.getName());
            return 0;
        }

        // mib protcol
        if (devModel.getProtocolType().toString().contains("SNMP")) {
            return parseMibReply(devModel, bdi);
        }

        return parseTextReply(devModel, bdi);
    }

    private int parseMibReply(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        // An empty reply is not an error: 0 is returned and bdi is left as it is.
        if (bdi.isEmpty()) {
            LOGGER.warn("col object {} devModel {} 's reply is empty", commPara.getUuid(),
                devModel.getName());
            return 0;
        }

        // reply may contain any props in mapping schema
        Map<String, Map<String, Message>> prop2msg = CommandBuilder.extractProp2Msg(devModel);
        if (null == prop2msg) {
            return ErrorCode.PARSE_REPLY_FAIL;
        }
        // modelname
        // --|-propmap
        // --propname-msgdef
        // --propname-msgdef

        return parseMibs(prop2msg, bdi);
    }

    private int parseMibs(Map<String, Map<String, Message>> prop2msg,
            BigDataIteration<Map<String, String>> bdi) {
        // index should not be lost from Snmp reply
        String modelname = "";
        String mibIndexConstant = "mibIndex";
        Map<String, Message> propmap = null;

        // extractProp2Msg builds a single entry, so this loop only unpacks the model name and its
        // property map.
        for (Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
            modelname = entity.getKey();
            propmap = entity.getValue();
        }

        int err = 0;
        // Converted rows go to a separate file-backed iteration under the process temp directory,
        // because bdi is being read in the same loop.
        String tempFilePath = SysEnvironment.getVarPath() + File.separator
                + DefaultEnvUtil.getProcessName() + File.separator + "temp" + File.separator;
        BigDataIteration<Map<String, String>> dstBdi = new BigDataIteration<>(tempFilePath);

        // parse result be result map, convert bdItration to Iteration
        while (bdi.hasNext()) {
            Map<String, String> mibValues = bdi.next();
            if (null == mibValues || mibValues.isEmpty()) {
                LOGGER.warn("col object {} 's mib reply row is empty", commPara.getUuid());
                continue;
            }
            // property name & property value
            Map<String, String> rowDataMap = new LinkedHashMap<>();

            // The row's mibIndex value becomes the row key used by index properties and by
            // query-type:keyValue prefixes. A row without that key yields null here.
            String mibIndex = mibValues.get(mibIndexConstant);
            // one message map attrs value
            err = transRowData(mibIndex, mibValues, modelname, propmap, rowDataMap);
            // transRowData returns nonzero only when propmap is null. Both iterations are closed
            // before this early return.
            if (err != 0) {
                bdi.close();
                dstBdi.close();
                LOGGER.error("col object {} 's reply cannot hit any defined property",
                        commPara.getUuid());
                return err;
            }
            dstBdi.append(rowDataMap);
        }

        // Hands the converted, property-keyed rows back through bdi for the later save step, then
        // closes dstBdi.
        dstBdi.copyTo(bdi);
        dstBdi.close();
        return 0;
    }

    private int transRowData(String rowKey, Map<String, String> mibValues, String modelname,
            Map<String, Message> propmap, Map<String, String> rowDataMap) {
        // rowDataMap is filled in place. lackOids collects requests missing from this row and
        // emptyOids those whose value came out blank; both are only logged, so a partial row is
        // still accepted.
        if (null == propmap) {
            return ErrorCode.PARSE_REPLY_FAIL;
        }
        Set<String> lackOids = new HashSet<>();
        Set<String> emptyOids = new HashSet<>();

        Map<String, Object> cacheMap = new LinkedHashMap<>();
        for (Map.Entry<String, Message> prop : propmap.entrySet()) {
            // 准备好待解析的MSG
            rowDataMap.put(prop.getKey(), "");
            Message msgdef = prop.getValue();

            if (!checkMsgDef(msgdef)) {
                LOGGER.warn("devModel {} 's property {} , the msgdef is wrong", modelname,
                        prop.getKey());
                continue;
            }

            String cmdResult = "";
            // Example: with mibIndex "3", a property marked query-type:instance gets "3" as its
            // value without reading any OID.
            if (extAttrhasIndex(msgdef.getExtendAttr())) {
                /* this property is according to numberSegment traversal */
                cmdResult = rowKey;
            }
            else {
                if (mibValues.containsKey(msgdef.getRequest())) {
                    cmdResult = NeColtorInner.getCmdResultFromMsgdefRequest(mibValues, propmap, prop,
                            msgdef);
                }
                else {
                    lackOids.add(msgdef.getRequest());
                    continue;
                }
            }

            /*
             * deal with property defined extend attr contain "query-type:keyValue",such as:acl
             */
            if (null != msgdef.getExtendAttr()
                    && msgdef.getExtendAttr().contains(QUERY_TYPE)) {
                // Example: row key "3" and value "eth0" become "3:eth0", so the value keeps its
                // table index.
                cmdResult = rowKey + ":" + cmdResult;
            }

            // isBlank also catches a null row key on an index property, so such a value is
            // reported as empty rather than parsed.
            if (StringUtils.isBlank(cmdResult)) {
                emptyOids.add(msgdef.getRequest());
                continue;
            }

            // 通过脚本和跳转参数配置处理属性对应的mib返回值
            parseTextProcess(cacheMap, prop, msgdef, cmdResult);
            // Copies whatever cacheMap holds under the property name over the placeholder. If
            // nothing was cached, the empty string stays.
            NeColtorInner.rowDataMapProcess(rowDataMap, cacheMap, prop);
        }

        if (!lackOids.isEmpty()) {
            LOGGER.warn("col object {} 's reply is lack. lackOids is={}", commPara.getUuid(),
                    lackOids.toString());
        }
        if (!emptyOids.isEmpty()) {
            LOGGER.warn("col object {} 's reply is empty. emptyOids is={}", commPara.getUuid(),
                    emptyOids.toString());
        }
        return 0;
    }

    // parse each property only once per row
    private void parseTextProcess(Map<String, Object> cacheMap, Map.Entry<String, Message> prop,
            Message msgdef, String cmdResult) {
        // cacheMap is created per row in transRowData, so a property already cached for this row
        // is not parsed again.
        if (!cacheMap.containsKey(prop.getKey())) {
            parseText(prop.getKey(), msgdef, cmdResult, cacheMap);
        }
    }

    private boolean extAttrhasIndex(String extattrs) {
        // Plain substring test: any extend attribute text containing query-type:instance marks an
        // index property.
        return null != extattrs && extattrs.contains("query-type:instance");
    }

    private static final class NeColtorInner {
        private NeColtorInner() {
        }

        /**
         * Maps a failed SSH create. A fingerprint mismatch keeps the original code, and a
         * parameter error or unreached object becomes COMMPARAM_IS_ERROR. Any other code yields 0,
         * so queryDevModel returns success without sending.
         */
        static int sshConnect(ProtChannel chnl, int valueChnlCreate) {
            SSHV2Channel sshChnl = (SSHV2Channel) chnl;
            if (sshChnl.isSshFailed()) {
                // 用户确认 SSH 指纹不一致
                LOGGER.error("User confirmed sshkey fingerprint is not match the ne sshkey fingerprint.");
                return valueChnlCreate;
            }
            if (valueChnlCreate == ExternalErrCode.COMMPARAM_IS_ERROR
                    || valueChnlCreate == ExternalErrCode.ACCESS_OBJECT_UNRECEIVE) {
                return ExternalErrCode.COMMPARAM_IS_ERROR;
            }
            return 0;
        }

        static String getCmdResultFromMsgdefRequest( Map<String, String> mibValues,
                Map<String, Message> propmap, Map.Entry<String, Message> prop, Message msgdef) {
            // 待解析的MSG
            String cmdResult = mibValues.get(msgdef.getRequest());
            /**
             * 组装处理需要的关联属性,包含自身属性
             * 通过脚本引擎将原始cmdResult转化为纯净cmdResult规则,如下：
             * 回复response如果包含多个属性值，而且定义了线程脚本，那么需要：
             * 1) 解析出定义线程脚本中的参数列表
             * 2) 利用属性定义map，通过参数列表中的属性，获取到mib项name的集合mibReqIds
             * 3) 根据mibReqIds，从response的返回值mibValues中获取到mib项的值集合,作为脚本的参数集
             * 4) 利用脚本线程引擎获取到真实值；eg：
             * 有属性A，B，他们的关联属性为M,N；而M,N的值解析方法已经在属性定义中管理了。
             *
             * 注意：回复response是多属性值json，且有脚本线程；那么它的线程脚本参数列表就使用json key值标识
             */

            PythonParser pythonParser = msgdef.getResponse().getPythonParser();
            if (pythonParser != null) {
                String refData = pythonParser.getData();

                if (StringUtils.isNotBlank(refData)) {
                    // Example: for property A whose parser data is "M, N", the result is JSON of
                    // {M: value of M's request, N: value of N's request, A: raw value}. A is put
                    // last, so it wins if A also names itself.
                    String[] refPros = refData.split(",");
                    Map<String, String> refDataMap = new HashMap<>();
                    for (String refProp : refPros) {
                        refProp = refProp.trim();
                        if (refProp.isEmpty()) {
                            continue;
                        }

                        // 属性正确性校验
                        if (propmap.get(refProp) == null) {
                            // A name absent from propmap, or mapped to a null message, is only
                            // logged and left out of the JSON.
                            LOGGER.error(
                                    "property {} ref property {} which should configure in devmodel",
                                    prop, refProp);
                        }
                        else {
                            String request = propmap.get(refProp).getRequest();
                            if (mibValues.containsKey(request)) {
                                refDataMap.put(refProp, mibValues.get(request));
                            }
                            // 不存在，执行脚本必报错
                            else {
                                refDataMap.put(refProp, "");
                                LOGGER.error("property {} ref  property {}  not existed value", prop,
                                        refProp);
                            }
                        }
                    }
                    refDataMap.put(prop.getKey(), cmdResult);
                    cmdResult = JsonUtil.toJson(refDataMap);
                }
            }
            return cmdResult;
        }

        static void rowDataMapProcess(Map<String, String> rowDataMap,
                Map<String, Object> cacheMap, Map.Entry<String, Message> prop) {
            // 把处理后的值放到结果集里
            if (cacheMap.containsKey(prop.getKey())) {
                // toString is applied to whatever object was cached, so a non-string parse result
                // is stored as its string form.
                rowDataMap.put(prop.getKey(), cacheMap.get(prop.getKey()).toString());
            }
        }
    }
}
