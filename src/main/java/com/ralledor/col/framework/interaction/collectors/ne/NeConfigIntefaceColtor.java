/*
 * Collects configuration data for a device model in repeated rounds and gathers the values into
 * per-property lists. collectDevModelData runs queryDevModel and parseReply on the pending command
 * set, then moves the sent commands into executedCmds. It then re-extracts commands from params,
 * so any that became fillable are sent in the next round. Rows from every round build up in one
 * iteration, which saveReply turns into the map returned by getResult. Unlike the parent,
 * queryDevModel sends the shared toExecuteCmds set, so it depends on collectDevModelData filling
 * that set first.
 */
package com.ralledor.col.framework.interaction.collectors.ne;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.framework.interaction.collectors.cmd.CommandBuilder;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.inf.ErrorCode;
import com.ralledor.col.framework.interaction.protocols.ProtChannel;
import com.ralledor.col.framework.interaction.protocols.ssh.SSHV2Channel;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;
import com.ralledor.col.framework.modelsupt.inf.model.schema.Mappingschema;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NeConfigIntefaceColtor extends NeColtor {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(NeConfigIntefaceColtor.class);

    public NeConfigIntefaceColtor(DevNode devRoot, CommParam commPara, String resultPath,
            Mappingschema abilitySchema) {
        super(devRoot, commPara, resultPath, abilitySchema);
    }

    /**
     * Null until saveReply processes a non-empty reply. An empty reply leaves the earlier value in
     * place.
     */
    private Map<String, List<Object>> result;

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Replaces the parameters used to fill request templates, so it must be called before
     * collecting for new values to take effect.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    protected int collectDevModelData(DevNode devModel) {

        // A root model without properties, and a model marked unsupported, are both skipped with
        // success.
        if (devModel.getParent() == null && (devModel.getProperty() == null || devModel.getProperty().isEmpty())) {
            return 0;
        }

        if (!devModel.isSupport()) {
            return 0;
        }


        String tempFilePath = SysEnvironment.getVarPath() + File.separator
                + DefaultEnvUtil.getProcessName() + File.separator + "temp" + File.separator;

        // save data to file if data is big
        BigDataIteration<Map<String, String>> bditeration = new BigDataIteration<>(tempFilePath);
        BigDataIteration<Map<String, String>> allBditeration = new BigDataIteration<>(tempFilePath);

        toExecuteCmds = CommandBuilder.extractCmds(devModel, params);

        int err = 0;
        // 直到全部命令执行完成
        while (!toExecuteCmds.isEmpty()) {
            err = queryDevModel(devModel, bditeration);
            if (err != 0) {
                LOGGER.error("col object {} query dev model {} data failed, err={}",
                    commPara.getUuid(), devModel.getName(), err);
                // Both iterations are closed on each early return.
                bditeration.close();
                allBditeration.close();
                return err;
            }
            err = parseReply(devModel, bditeration);
            if (err != 0) {
                LOGGER.error("col object {} parse dev model {} reply failed, err={}",
                    commPara.getUuid(), devModel.getName(), err);
                bditeration.close();
                allBditeration.close();
                return err;
            }
            addBigData(bditeration, allBditeration);
            bditeration.close();
            // A fresh iteration per round keeps parseReply working on this round's rows only,
            // while allBditeration keeps all of them.
            bditeration = new BigDataIteration<>(tempFilePath);

            // 需要执行的命令放入执行创下，然后清空
            executedCmds.addAll(toExecuteCmds);
            toExecuteCmds.clear();
            toExecuteCmds.addAll(CommandBuilder.extractCmds(devModel, params));
            toExecuteCmds.removeAll(executedCmds);
        }
        err = saveReply(devModel, allBditeration);
        if (err != 0) {
            LOGGER.error("col object {} save dev model {} reply failed, err={}",
                commPara.getUuid(), devModel.getName(), err);
            allBditeration.close();
            return err;
        }
        allBditeration.close();

        // extractAllCmds keeps unfilled templates in raw form, so anything left after removing
        // executed commands was never sent. This is only logged, and the method still returns 0.
        Set<String> allCmds = CommandBuilder.extractAllCmds(devModel, params);
        allCmds.removeAll(executedCmds);

        if (!allCmds.isEmpty()) {
            LOGGER.error("some cmds not executed for lack of params, {}", allCmds);
        }
        return 0;
    }

    private void addBigData(BigDataIteration<Map<String, String>> source, BigDataIteration<Map<String, String>> dest) {
        // Drains source in order into dest. Source is not closed here; the caller closes it.
        while (source.hasNext()) {
            Map<String, String> dataMap = source.next();
            dest.append(dataMap);
        }
    }

    @Override
    protected int queryDevModel(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        if (null == devModel.getProtocolType() || null == chnlGroup
                || !chnlGroup.containsKey(devModel.getProtocolType())) {
            LOGGER.error("devModel {} cannot get col protocol", devModel.getName());
            return ErrorCode.COMMPARAM_NOT_EXIST;
        }

        // Returns 0 without opening a channel when no command is pending.
        if (toExecuteCmds.isEmpty()) {
            LOGGER.warn("devModel {} cannot get cmds", devModel.getName());
            return 0;
        }

        ProtChannel chnl = chnlGroup.get(devModel.getProtocolType());
        int valueChnlCreate = chnl.create(commPara);
        // Unlike the parent, every failed SSH create returns an error: SSHKEY_VALID_FAILED for a
        // fingerprint mismatch, otherwise the create code. Other protocols map to DEV_COMM_FAIL.
        if (valueChnlCreate != 0 && chnl instanceof SSHV2Channel) {
            SSHV2Channel sshChnl = (SSHV2Channel) chnl;
            if(sshChnl.isSshFailed()){
                // 用户确认 SSH 指纹不一致
                LOGGER.error("User confirmed sshkey fingerprint is not match the ne sshkey fingerprint.");
                return ErrorCode.SSHKEY_VALID_FAILED;
            }else{
                return valueChnlCreate;
            }
        } else if (valueChnlCreate != 0) {
                LOGGER.error("col object {} cannot be communicated in protocol {}",
                        commPara.getUuid(), devModel.getProtocolType());
                return ErrorCode.DEV_COMM_FAIL;
        }

        chnl.send(toExecuteCmds, null, bdi);
        if (bdi.isEmpty()) {
            LOGGER.info("col object {} has been queryed in protocol {} but no data return",
                    commPara.getUuid(), devModel.getProtocolType());
        }
        return 0;
    }

    @Override
    protected int saveReply(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        if (bdi.isEmpty()) {
            LOGGER.info("col object {} devModel {} 's reply is empty", commPara.getUuid(),
                devModel.getName());
            return 0;
        }


        // reply may contain any props in mapping schema
        Map<String, Map<String, Message>> prop2msg = CommandBuilder.extractProp2Msg(devModel);
        // A model without properties ends with success and leaves result untouched.
        if (null == prop2msg || prop2msg.isEmpty()) {
            return 0;
        }

        Map<String, Message> propmap = null;
        for (Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
            propmap = entity.getValue();

        }

        if (propmap == null) {
            LOGGER.error("col object {} devmodel {} cannot get its property", commPara.getUuid(),
                    devModel.getName());
            return ErrorCode.SAVE_REPLY_FAIL;
        }

        Map<String, List<Object>> colResult = new HashMap<>();

        // One list is pre-created per property, so a property with no values still appears, with
        // an empty list.
        for (Map.Entry<String, Message> prop : propmap.entrySet()) {
            colResult.put(prop.getKey(), new ArrayList<>());
        }

        // Example: rows {ifName: e0, speed: 10} and {ifName: e1, speed: ""} give {ifName: [e0,
        // e1], speed: [10, ""]}. Keys not in the model are logged and dropped.
        while (bdi.hasNext()) {
            Map<String, String> propValues = bdi.next();
            if (null != propValues && !propValues.isEmpty()) {
                for (Map.Entry<String, String> prop : propValues.entrySet()) {
                    if (colResult.containsKey(prop.getKey())) {
                        colResult.get(prop.getKey()).add(prop.getValue());
                    }
                    else {
                        LOGGER.error("model property value is inconsistence with model's property! model:{} property:{}" , devModel.getName(), prop.getKey());
                    }
                }
            }
        }

        result = colResult;
        return 0;
    }

    public Map<String, List<Object>> getResult() {
        return result;
    }

}
