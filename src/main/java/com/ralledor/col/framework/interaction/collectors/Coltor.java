/*
 * Collects data for a tree of device model nodes and saves each node's reply rows as a CSV or JSON
 * file. collect runs init, walks the DevNode tree depth-first from devRoot, then calls dispose.
 * For each supported node, commands are built and sent over the channel registered in chnlGroup
 * for the node's protocol type. Reply rows are buffered in a BigDataIteration, parsed, used to
 * fill reqParams, and then written out. The base initChnl and initChildrenDevNode do nothing, so
 * subclasses must fill chnlGroup and the children. Error codes accepted by throwErrCode stop the
 * walk below a failed node; other failures are only logged and recorded on the node.
 */
package com.ralledor.col.framework.interaction.collectors;

import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.framework.interaction.collectors.cmd.CommandBuilder;
import com.ralledor.col.framework.interaction.collectors.resultparse.ResponseParser;
import com.ralledor.col.framework.interaction.inf.CollectResult;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.inf.ErrorCode;
import com.ralledor.col.framework.interaction.inf.ExternalErrCode;
import com.ralledor.col.framework.interaction.io.CsvWriter;
import com.ralledor.col.framework.interaction.protocols.ProtChannel;
import com.ralledor.col.framework.interaction.protocols.ssh.SSHV2Channel;
import com.ralledor.col.framework.interaction.util.JsonUtil;
import com.ralledor.col.framework.interaction.util.ObjectValueUtil;
import com.ralledor.col.framework.modelsupt.inf.model.ProtocolType;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.ModelMsg;
import com.ralledor.col.framework.modelsupt.inf.model.schema.Mappingschema;
import com.utraffic.cbb.common.util.SysEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gets parseReply and the params map used for command building from ResponseParser; the per-node
 * pipeline here runs in the order query, parse, request parameters, save.
 */
public class Coltor extends ResponseParser {
    /**
     * Subdirectory of the output path that receives the CSV files.
     */
    protected static final String DEVMODEL = "devModel";

    protected static final String INVMODEL = "invModel";
    /**
     * Subdirectory of the output path that receives the JSON files; only the four-argument
     * constructor sets it.
     */
    protected static final String JSONMODEL = "jsonModel";

    /**
     * Prefix for CSV file base names and column names, so node "vlan" becomes "dev-vlan".
     */
    protected static final String DEVMODEL_SPACE = "dev-";

    /**
     * Value of DevNode.getDataType that selects JSON output; any other value, including null,
     * selects CSV.
     */
    protected static final String JSON = "JSON";

    /**
     * Compared with the prefixed node name to select per-port row expansion in saveReplyForCsv.
     */
    protected static final String DEV_TRUNKPORTS_MEMBER = "dev-trunkports_member";

    /**
     * Compared with the prefixed node name to select VLAN aggregation in saveReplyForCsv.
     */
    protected static final String DEV_VLAN = "dev-vlan";

    /**
     * Regex that matches the literal separator "@|@"; the pipe is escaped so it is not read as
     * alternation.
     */
    protected static final String OLT_REGEX = "@\\|@";

    protected static final String OLT_PORT = "port";

    protected static final int PING_TIMEOUT = 4000;

    private static final Logger LOGGER = LoggerFactory.getLogger(Coltor.class);

    private static final String HW_VLAN_INDEX = "hwVlanIndex";

    /**
     * A compressed VLAN list longer than this many characters is replaced by an empty string.
     */
    private static final int MAX_VLAN_LENGTH = 255;

    /**
     * Offsets from the end of the VLAN id array, used to test whether the last two ids are
     * consecutive.
     */
    private static final int LAST_LAST_INDEX = 2;

    private static final int LAST_INDEX = 1;

    protected DevNode devRoot;

    protected String resultPath;

    protected String resultJsonPath;

    /**
     * Request parameter names mapped to values taken from replies; setDevNodeReqParam only
     * replaces values of keys already present, and dispose clears it.
     */
    protected Map<String, Object> reqParams = new HashMap<>();

    protected Map<String, Map<String, CollectResult>> rspRefmap = new HashMap<>();

    /**
     * One channel per protocol type; queryDevModel fails with COMMPARAM_NOT_EXIST for a node whose
     * type has no entry.
     */
    protected Map<ProtocolType, ProtChannel> chnlGroup = new HashMap<>();

    protected Mappingschema abilitySchema;

    protected ResponseParser respParser;

    protected Set<String> executedCmds = new HashSet<>();

    private static final String HW_VLAN_PORTS = "hwVlanPorts";

    /**
     * Output goes to path/devModel for CSV and path/jsonModel for JSON; a non-null abilitySchema
     * lets dispose keep channels open for non-NE collection types.
     */
    public Coltor(DevNode devRoot, CommParam commPara, String path, Mappingschema abilitySchema) {
        super(commPara);
        this.devRoot = devRoot;
        this.commPara = commPara;
        this.resultPath = path + File.separator + DEVMODEL;
        this.abilitySchema = abilitySchema;
        this.resultJsonPath = path + File.separator + JSONMODEL;
    }

    /**
     * Leaves abilitySchema and resultJsonPath null, so dispose always releases channels for
     * objects built this way.
     */
    public Coltor(DevNode devRoot, CommParam commPara, String path) {
        super(commPara);
        this.devRoot = devRoot;
        this.commPara = commPara;
        this.resultPath = path + File.separator + DEVMODEL;
    }

    /**
     * Returns 0 on success or the first error code; if init fails, dispose is not called, but it
     * always runs once data collection has started, whatever the result.
     */
    public int collect() {
        int err = init();
        if (err != 0) {
            return err;
        }

        err = collectDevData();

        dispose();

        if (err != 0) {
            LOGGER.error("col object {} collect dev data failed: {}", commPara.getUuid() , err);
            return err;
        }

        return 0;
    }

    /**
     * Checks its inputs before initChnl and initChildrenDevNode, so subclass hooks see a valid
     * root and parameters; an output directory that already exists counts as success.
     */
    protected int init() {
        if (null == devRoot || null == commPara || resultPath == null || resultPath.isEmpty()) {
            return ErrorCode.COLLECT_DATA_FAIL;
        }
        initChnl();

        initChildrenDevNode(devRoot);
        File fileFolder = new File(resultPath);
        if (!fileFolder.exists() && !fileFolder.mkdirs()) {
            LOGGER.error("col object {} make dir {} failed", commPara.getUuid(), resultPath);
            return ErrorCode.COLLECT_DATA_FAIL;
        }
        return 0;
    }

    protected void initChnl() {
    }

    protected void initChildrenDevNode(DevNode devNode) {

    }

    protected int collectDevData() {
        return recurCollectDevData(devRoot);
    }

    /**
     * Depth-first walk that returns 0 unless a code accepted by throwErrCode occurs; a node's own
     * non-fatal error is stored on the node but not returned.
     */
    private int recurCollectDevData(DevNode devNode) {
        int err = collectDevModelData(devNode);
        if (err != 0) {
            LOGGER.error("col object {} collect dev model {} data failed: {}", commPara.getUuid(), devNode.getName(), err);
            devNode.setErrorCode(err);
            // A fatal code returns at once, so the failed node's children are never visited.
            if (throwErrCode(err)) {
                return err;
            }
        }
        int result = 0;

        if (devNode.getChildren() != null && !devNode.getChildren().isEmpty()) {
            // Every child is visited even after a sibling fails; when several children return
            // fatal codes, the last one is returned.
            for (DevNode childModel : devNode.getChildren()) {
                err = recurCollectDevData(childModel);

                if (throwErrCode(err)) {
                    result = err;
                }
            }
        }
        return result;
    }

    /**
     * Lists the codes treated as fatal for a subtree; any other nonzero code lets the walk go on.
     */
    private boolean throwErrCode(int err) {
        return err == ExternalErrCode.TOO_MANY_USERS
                || err == ExternalErrCode.COMMPARAM_IS_ERROR
                || err == ExternalErrCode.ACCESS_OBJECT_UNRECEIVE
                || err == ErrorCode.PREPARSE_FAILED
                || err == ErrorCode.COMMPARAM_NOT_EXIST
                || err == ErrorCode.SSHKEY_VALID_FAILED
                || err == ErrorCode.DEV_COMM_FAIL
                || err == ErrorCode.PARSE_REPLY_FAIL;
    }
    
    /**
     * Returns 0 for a root with no properties and for unsupported nodes without contacting the
     * device; otherwise it runs query, parse, parameter extraction and save on one iterator and
     * closes it on every exit path.
     */
    protected int collectDevModelData(DevNode devModel) {
        if (devModel.getParent() == null && (devModel.getProperty() == null || devModel.getProperty().isEmpty())
                 ) {
            return 0;
        }
        if (!devModel.isSupport()) {
            return 0;
        }
        String tempFilePath = SysEnvironment.getVarPath() + File.separator + DefaultEnvUtil.getProcessName()
                + File.separator + "temp" + File.separator;
        // A new iterator is built per node, given the process temp directory under the system var
        // path.
        BigDataIteration<Map<String, String>> bditeration = new BigDataIteration<Map<String, String>>(tempFilePath);
        int err = queryDevModel(devModel, bditeration);
        if (err != 0) {
            LOGGER.error("col object {} query dev model {} data failed: {}", commPara.getUuid(), devModel.getName(), err);
            bditeration.close();
            return err;
        }

        err = parseReply(devModel, bditeration);
        if (err != 0) {
            LOGGER.error("col object {} parse dev model {} reply failed: {}", commPara.getUuid(), devModel.getName(), err);
            bditeration.close();
            return err;
        }

        // Runs before saveReply and, when reqParams has keys, resets the iterator after each scan,
        // so saving reads the rows from the start.
        setDevNodeReqParam(devModel, bditeration);

        err = saveReply(devModel, bditeration);
        bditeration.close();
        if (err != 0) {
            LOGGER.error("col object {} save dev model {} reply failed: {}", commPara.getUuid(), devModel.getName(), err);
            return err;
        }

        return 0;
    }

    /**
     * Returns 0 without opening a channel when the node yields no commands, leaving the iterator
     * empty; a node with no protocol type or no registered channel gets COMMPARAM_NOT_EXIST.
     */
    protected int queryDevModel(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        ProtChannel chnl;
        int valueChnlCreate;
        if (null == devModel.getProtocolType() || null == chnlGroup
                || !chnlGroup.containsKey(devModel.getProtocolType())) {
            LOGGER.error("devModel {} cannot get col protocol", devModel.getName());
            return ErrorCode.COMMPARAM_NOT_EXIST;
        }
        
        Set<String> cmds = CommandBuilder.extractCmds(devModel, this.params);

        if (cmds.isEmpty()) {
            LOGGER.warn("devModel {} cannot get cmds", devModel.getName());
            return 0;
        }
        chnl = chnlGroup.get(devModel.getProtocolType());
        // The channel is created again for every node that has commands; dispose releases it
        // later.
        valueChnlCreate = chnl.create(commPara);
        // Only an SSH host key fingerprint mismatch maps to 5000112; any other SSH create failure
        // returns the channel's code. Any create failure on a non-SSH channel returns 4000013.
        if (valueChnlCreate != 0 && chnl instanceof SSHV2Channel) {
            SSHV2Channel sshChnl = (SSHV2Channel) chnl;
            if(sshChnl.isSshFailed()){
            	LOGGER.error("User confirmed sshkey fingerprint is not match the ne sshkey fingerprint.");
                return ErrorCode.SSHKEY_VALID_FAILED;
            }
            return valueChnlCreate;
        }else if (valueChnlCreate != 0) {
            LOGGER.error("col object {} cannot be communicated in protocol {}", commPara.getUuid(),
                    devModel.getProtocolType());
            return ErrorCode.DEV_COMM_FAIL;
        }
        // Replies are added to bdi; an empty reply is only logged and still counts as success.
        chnl.send(cmds, null, bdi);
        if (bdi.isEmpty()) {
            LOGGER.warn("col object {} has been queryed in protocol {} but no data return", commPara.getUuid(),
                    devModel.getProtocolType());
        }
        return 0;
    }

    /**
     * Example: for key k, if the rows give the strings "a" and "b", k becomes the list [a, b]; if
     * only "a", k becomes "a"; if none, k keeps its old value.
     */
    protected void setDevNodeReqParam(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        Object value;
        HashMap<String, Map<String, String>> repMap = null;
        List<String> reqList = null;
        // put only replaces values of existing keys, so changing the map while walking its entry
        // set does not alter its structure.
        for (Map.Entry<String, Object> reqRow : reqParams.entrySet()) {
            reqList = new ArrayList<>();
            if (null != bdi) {
                while (bdi.hasNext()) {
                    repMap = new HashMap<>();
                    // Each row is wrapped in a one-entry map keyed by the node name before the
                    // lookup, so the key path is resolved against that shape.
                    repMap.put(devModel.getName(), bdi.next());
                    value = ObjectValueUtil.getHttpsDisposeVal(repMap, reqRow.getKey());
                    if (value instanceof String) {
                        reqList.add((String) value);
                    }
                }
                // Rewinds the iterator so the next key, and later saveReply, see every row again.
                bdi.reset();
            }

            if (!reqList.isEmpty()) {
                reqParams.put(reqRow.getKey(), reqList.size() > 1 ? reqList : reqList.get(0));
            }
        }
    }

    protected Set<String> getModelMsgCmd(DevNode devModel) {
        return null;
    }

    protected Map<String, String> getHeaderMap(DevNode devModel) {
        return null;
    }

    protected int getRspRefMap(List<ModelMsg> list, BigDataIteration<Map<String, String>> bdi) {
        return 0;
    }

    /**
     * Chooses JSON or CSV output from the node's data type and returns SAVE_REPLY_FAIL when no
     * property map is found.
     */
    protected int saveReply(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        // Skips saving only when the reply is empty and the params map exists but is empty; a null
        // params map does not take this exit.
        if (bdi.isEmpty() && devModel.getParamsMap() != null && devModel.getParamsMap().isEmpty()) {
            LOGGER.warn("col object {} devModel {} 's reply is empty", commPara.getUuid(), devModel.getName());
            return 0;
        }
        Map<String, Map<String, Message>> prop2msg = CommandBuilder.extractProp2Msg(devModel);

        if (null == prop2msg || prop2msg.isEmpty()) {
            return 0;
        }

        Map<String, Message> propmap = null;

        // Only the value of the last entry in iteration order is kept, so a node mapping to
        // several messages uses just one property map.
        for (Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
            propmap = entity.getValue();
        }
        if (null == propmap) {
            LOGGER.error("col object {} devmodel {} cannot get its property", commPara.getUuid(), devModel.getName());
            return ErrorCode.SAVE_REPLY_FAIL;
        }
        String dataType = devModel.getDataType();
        if (JSON.equals(dataType)) {
            return saveReplyForJson(devModel, bdi);
        } else {
            return saveReplyForCsv(devModel, propmap, bdi);
        }
    }

    /**
     * Reads the remaining rows into a list, writes them as one JSON array in UTF-8 to
     * jsonModel/<name>.json, and sets the node's file path only after a successful write.
     */
    protected int saveReplyForJson(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
        FileOutputStream out = null;
        String devModelName = devModel.getName() + ".json";
        File file = new File(resultJsonPath);
        if (!file.exists()) {
            // A failed mkdirs is only logged; the later write then fails and returns
            // SAVE_REPLY_FAIL.
            if (!file.mkdirs()) {
                LOGGER.error("make file failed");
            }
        }
        List<Map<String, String>> dataList = new ArrayList<>(bdi.size());
        while (bdi.hasNext()) {
            Map<String, String> data = bdi.next();
            dataList.add(data);
        }
        String writeData = JsonUtil.objectToString(dataList);
        try {
            File destDir = new File(resultJsonPath, devModelName);
            // Commons IO opens the file for overwrite and creates missing parent directories.
            out = FileUtils.openOutputStream(destDir);
            out.write(writeData.getBytes(StandardCharsets.UTF_8));
        } catch (FileNotFoundException e) {
            LOGGER.error("col object {} devModel {} save reply exception", commPara.getUuid(),
                    devModel.getName());
            return ErrorCode.SAVE_REPLY_FAIL;
        } catch (IOException e) {
            LOGGER.error("col object {} devModel {} save reply exception: ", commPara.getUuid(),
                    devModel.getName(), e);
            return ErrorCode.SAVE_REPLY_FAIL;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    LOGGER.error("col object {} devModel {} save reply exception: ", commPara.getUuid(),
                            devModel.getName(), e);
                }
            }
        }
        devModel.setFilePath(resultJsonPath + File.separator + devModelName);
        return 0;
    }

    /**
     * Header names are the property map keys with the "dev-<name>." prefix, and each row's keys
     * get the same prefix, so cells line up with the headers. Empty or null rows are skipped.
     */
    protected int saveReplyForCsv(DevNode devModel, Map<String, Message> propmap,
                                                BigDataIteration<Map<String, String>> bdi) {
        String devModelName = DEVMODEL_SPACE + devModel.getName();
        CsvWriter destCsv = null;
        try {
            File destDir = new File(resultPath);
            destCsv = new CsvWriter(devModelName, destDir);
            List<String> headers = new ArrayList<>(propmap.size());

            for (Map.Entry<String, Message> prop : propmap.entrySet()) {
                headers.add(devModelName + "." + prop.getKey());
            }

            if (!destCsv.setHeaders(headers)) {
                return ErrorCode.SAVE_REPLY_FAIL;
            }

            // dev-vlan 的特殊处理
            Map<String, String> vMap = new HashMap<>();
            // Holds one map per port, or a whole row when it has no port list; it is written only
            // after every row has been read.
            List<Map<String, String>> portList = new ArrayList<>();
            while (bdi.hasNext()) {
                Map<String, String> propValues = bdi.next();
                if (null != propValues && !propValues.isEmpty()) {
                    // Trunk member rows are written right away, one per port; VLAN rows are only
                    // collected here.
                    if (DEV_TRUNKPORTS_MEMBER.equals(devModelName)) {
                        dataOneToMore(propValues, destCsv, devModelName);
                        continue;
                    } else if (DEV_VLAN.equals(devModelName)) {
                        dataVlan(portList, propValues, vMap);
                        continue;
                    }
                    Map<String, Object> csvDataMap = new HashMap<>();
                    for (Map.Entry<String, String> prop : propValues.entrySet()) {
                        String key = devModelName + "." + prop.getKey();
                        csvDataMap.put(key, prop.getValue());
                    }
                    destCsv.addRow(csvDataMap);
                }
            }

            // dev-vlan 的特殊处理
            if (DEV_VLAN.equals(devModelName) && !portList.isEmpty()) {
                for (Map<String, String> map : portList) {
                    Map<String, Object> csvDataMap = new HashMap<>();
                    for (Map.Entry<String, String> prop : map.entrySet()) {
                        String key = devModelName + "." + prop.getKey();
                        String value = prop.getValue();
                        // Only the hwVlanIndex column is compressed into ranges; other columns are
                        // copied unchanged.
                        if (HW_VLAN_INDEX.equals(prop.getKey())) {
                            value = parseVlanId(value);
                        }
                        csvDataMap.put(key, value);
                    }
                    destCsv.addRow(csvDataMap);
                }
            }
        } catch (IOException e) {
            LOGGER.error("col object {} devModel {} save reply exception: ", commPara.getUuid(),
                    devModel.getName(), e);
            return ErrorCode.SAVE_REPLY_FAIL;
        } finally {
           if (null != destCsv) {
               destCsv.close();
           }
           // Closes the iterator here as well, so callers see it closed whatever the CSV path
           // returned.
           bdi.close();
        }
        // The recorded path uses the CSV directory and the prefixed node name with ".csv".
        devModel.setFilePath(resultPath + File.separator + devModelName + ".csv");
        return 0;
    }

    /**
     * Example: "{GE1=10, GE2=10}" and then "{GE1=20}" give vMap GE1→"10:20", GE2→"10" and portList
     * [{GE1, 10:20}, {GE2, 10}]. A port entry holds only the port and index keys, so the row's
     * other fields are dropped.
     */
    private void dataVlan(List<Map<String, String>> portList, Map<String, String> propValues,
                          Map<String, String> vMap) throws IOException {
        // 将hwVlanIndex处理成相同hwVlanPorts的汇总
        String portVlan = propValues.get(HW_VLAN_PORTS);
        if (StringUtils.isNotBlank(portVlan)) {
            // Braces are stripped and pairs split on "," then "=". Port names are trimmed but VLAN
            // values are not. A piece without "=", as in an empty map "{}", is skipped.
            String onePort = portVlan.replace("{", "").replace("}", "");
            String[] ports = onePort.split(",");
            Map<String, String> pMap = null;
            for (String p : ports) {
                pMap = new HashMap<>();
                String[] twoPort = p.split("=");
                if (twoPort.length < 2) {
                    continue;
                }
                // For a known port, the joined VLAN string grows and the port's entry in portList
                // is swapped for a new map, which keeps each port at its first position.
                if (vMap.containsKey(twoPort[0].trim())) {
                    String portVlans = vMap.get(twoPort[0].trim()) + ":" + twoPort[1];
                    vMap.put(twoPort[0].trim(), portVlans);
                    List<Map<String, String>> rebuiltPortList =
                            new ArrayList<>(propValues.get(HW_VLAN_PORTS).length());
                    for (Map<String, String> rsp : portList) {
                        if (twoPort[0].trim().equals(rsp.get(HW_VLAN_PORTS))) {
                            pMap.put(HW_VLAN_PORTS, twoPort[0].trim());
                            pMap.put(HW_VLAN_INDEX, vMap.get(twoPort[0].trim()));
                            rebuiltPortList.add(pMap);
                        } else {
                            rebuiltPortList.add(rsp);
                        }
                    }
                    portList.clear();
                    portList.addAll(rebuiltPortList);
                } else {
                    vMap.put(twoPort[0].trim(), twoPort[1]);
                    pMap.put(HW_VLAN_PORTS, twoPort[0].trim());
                    pMap.put(HW_VLAN_INDEX, vMap.get(twoPort[0].trim()));
                    portList.add(pMap);
                }
            }
        } else {
            // Rows with a blank port list are kept whole and written as they are.
            portList.add(propValues);
        }
    }

    /**
     * Compresses colon-separated VLAN ids into ranges. Example "10:11:12:15" gives "10-12:15" and
     * "5:7" stays "5:7". Input without ":" comes back unchanged; a non-numeric id or a result
     * longer than 255 characters gives "".
     */
    private String parseVlanId(String hwVlanIndex) {
        String finalString = hwVlanIndex;
        StringBuilder stringBuilder = new StringBuilder();
        if (hwVlanIndex.contains(":")) {
            String[] vlanIndexes = hwVlanIndex.split(":");
            try {
                String lastIndex = vlanIndexes[0];
                for (int i = 1; i < vlanIndexes.length; i++) {
                    int lastId = Integer.parseInt(vlanIndexes[i - 1]);
                    int thisId = Integer.parseInt(vlanIndexes[i]);
                    // Any step other than +1, including duplicates or falling ids, closes the
                    // current run and starts a new one at this id.
                    if (lastId + 1 != thisId) {
                        if (lastIndex.equals(vlanIndexes[i - 1])) {
                            stringBuilder.append(lastIndex).append(':');
                        } else {
                            stringBuilder.append(lastIndex).append('-').append(vlanIndexes[i - 1])
                                    .append(':');
                        }
                        lastIndex = vlanIndexes[i];
                    }
                }
                // Closes the last open run: a range ending at the last id when the last two ids
                // are consecutive, otherwise the single id, since lastIndex then already equals
                // it.
                int lastLastId = Integer.parseInt(vlanIndexes[vlanIndexes.length - LAST_LAST_INDEX]);
                int lastId = Integer.parseInt(vlanIndexes[vlanIndexes.length - LAST_INDEX]);
                if (lastLastId + 1 == lastId) {
                    stringBuilder.append(lastIndex).append('-')
                            .append(vlanIndexes[vlanIndexes.length - LAST_INDEX]);
                } else {
                    stringBuilder.append(lastIndex);
                }
                finalString = stringBuilder.toString();
                if (finalString.length() > MAX_VLAN_LENGTH) {
                    LOGGER.warn("vlanId too long, {}, {}", finalString, hwVlanIndex);
                    finalString = "";
                }
            } catch (NumberFormatException e) {
                finalString = "";
                LOGGER.error("number format exception, {}", hwVlanIndex, e);
            }

        }
        return finalString;
    }

    private void dataOneToMore(Map<String, String> propValues, CsvWriter destCsv, String devModelName) throws IOException {
        String portStr = propValues.get(OLT_PORT);
        List<Map<String, String>> lm = new ArrayList<>(100);
        if (StringUtils.isNotBlank(portStr)) {
            String[] ports = portStr.split(OLT_REGEX);
            Map<String, String> pMap = null;
            for (String p : ports) {
                pMap = new HashMap<>();
                pMap.putAll(propValues);
                pMap.put(OLT_PORT, p);
                lm.add(pMap);
            }
        } else {
            lm.add(propValues);
        }

        for (Map<String, String> map : lm) {
            Map<String, Object> csvDataMap = new HashMap<>();
            for (Map.Entry<String, String> prop : map.entrySet()) {
                String key = devModelName + "." + prop.getKey();
                csvDataMap.put(key, prop.getValue());
            }
            destCsv.addRow(csvDataMap);
        }
    }

    

    /**
     * Clears both shared maps; chnlGroup itself is not cleared, so its channels stay registered
     * after they are released.
     */
    public void dispose() {

        rspRefmap.clear();

        reqParams.clear();

        // abilitySchema is set only by the four-argument constructor. Channels are released
        // without a schema or for the NE collection type.
        if (null == this.abilitySchema || "NE".equals(this.abilitySchema.getColtype().name())) {
            // 释放链路
            for (ProtChannel chnl : chnlGroup.values()) {
                chnl.dispose();
            }
        }
    }
}
