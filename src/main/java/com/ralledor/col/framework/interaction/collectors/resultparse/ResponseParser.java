/*
 * Turns the raw replies collected for one device model into rows that map property names to string
 * values, appends them to a BigDataIteration, and returns 0 or ErrorCode.PARSE_REPLY_FAIL.
 * parseReply hands off to parseTextReply, which reads the first property's first message
 * definition. If its extended attributes mark a list or table reply, the one table command's
 * output is parsed whole (parseTableReply, transMapList) or first cut into segments by a separator
 * (parseSplitText, transSplitTexts). Otherwise one reply per command is read and turned into a
 * single row (parseMultiText, transRowData). The same iteration is read as input, closed, then
 * appended to as output. The changePropName family renames and prunes keys in nested maps and
 * lists along dotted paths.
 */
package com.ralledor.col.framework.interaction.collectors.resultparse;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.framework.interaction.collectors.cmd.CommandBuilder;
import com.ralledor.col.framework.interaction.inf.CommParam;
import com.ralledor.col.framework.interaction.inf.DevNode;
import com.ralledor.col.framework.interaction.inf.ErrorCode;
import com.ralledor.col.framework.interaction.util.CmdParamsUtil;
import com.ralledor.col.framework.interaction.util.ReplyParser;
import com.ralledor.col.framework.modelsupt.inf.model.devmodel.Property;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.Message;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.PythonParser;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.TextInterception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseParser{

	private static final Logger LOGGER = LoggerFactory.getLogger(ResponseParser.class);
	
	private static final String PYTHON_PARSER = "python-parser";

	private static final String ECHO_SEPARATOR = "echo-separator:";
	private static final String REPLY_SEPARATOR = "reply-separator:";
	private static final String ECHO_TYPE = "echo-type:list";
	private static final String REPLY_TYPE = "reply-type:table";
	private static final String TEXT_INTERCEPTION = "text-interception";
	private static final String EMPTY = "";
	/**
	 * A regular expression for String.split; the escaped colon still matches a plain ':'.
	 */
	private static final String COLON = "\\:";
	/**
	 * Suffixes on target names in getVerticalName: a {arr} name gets the value wrapped in a list,
	 * and a {obj} name only has the suffix stripped.
	 */
	private static final String OBJ = "{obj}";
	private static final String ARR = "{arr}";
	private static final String POINT = ".";
	
	/**
	 * Read here only for the device uuid and management IP in log messages.
	 */
	protected CommParam commPara;
	
	/**
	 * Substituted into each request by CmdParamsUtil.cmdAfferentParam to get the actual command.
	 * Nothing in this class assigns it. When it is non-null, transRowData writes each parsed
	 * property value back into it.
	 */
	protected Map<String, Object> params;
	
	//cmds to collect; empty means all
	protected Set<String> toExecuteCmds = new HashSet<String>();
	
	public ResponseParser(CommParam commPara) {
		this.commPara = commPara;
	}
	
	/**
	 * Turns each parser row into one output row that holds every property of the last prop2msg
	 * entry, in property-map order, with EMPTY where the row lacks the key. Example: properties
	 * name and speed with parser rows [{name:eth0}] give {name:eth0, speed:""}. Rows are appended
	 * either way, but PARSE_REPLY_FAIL is returned when no row supplied any property.
	 */
	private int transMapList(List<Map<String, Object>> mapList, Map<String, Map<String, Message>> prop2msg, BigDataIteration<Map<String, String>> bdi) {
		
		//only one item
		Map<String, Message> propmap = null;
		for (Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
			propmap = entity.getValue();
		}
		
		if (propmap == null) {
			LOGGER.error("transMapList canot get devmodel and its property");
			return ErrorCode.PARSE_REPLY_FAIL;
		}
		
		boolean hit = false;
		for (Map<String, Object> row : mapList) {
			Map<String, String> rowDataMap = new LinkedHashMap<String, String>();
			
			for (Map.Entry<String, Message> prop : propmap.entrySet()) {
				
				rowDataMap.put(prop.getKey(), EMPTY);//default when the property is not parsed
				
				if (row.containsKey(prop.getKey())) {
					rowDataMap.put(prop.getKey(), row.get(prop.getKey()).toString());
					hit = true;
				} 
			}
			
			bdi.append(rowDataMap);
		}

		if (!hit) {
			return ErrorCode.PARSE_REPLY_FAIL;
		}
		
		return 0;
	}
	
	/**
	 * Builds one row from a map of resolved command to reply text. Each property's request is
	 * resolved with params, its reply is looked up and parsed by parseText. Properties whose
	 * command is filtered out by toExecuteCmds are removed from the row, while a missing, empty or
	 * unparsable reply leaves EMPTY. Example: property cpu, request 'show cpu', default pattern,
	 * reply '45' gives cpu='45'. Fails only if no property got a value.
	 */
	private int transRowData(Map<String, String> cmdResultMap, String modelname,
			Map<String, Message> propmap, Map<String, String> rowDataMap) {
		
		if(null == propmap)
			return ErrorCode.PARSE_REPLY_FAIL;
		
		boolean hit = false;
		for(Map.Entry<String, Message> prop : propmap.entrySet()) {
						
			rowDataMap.put(prop.getKey(), EMPTY);//default when the property is not parsed
			
			Message msgdef = prop.getValue();
			if(null == msgdef)
				continue;
			
			if(!checkMsgDef(msgdef)) {
				LOGGER.error("devModel {} 's property {} , the msgdef is wrong", modelname, prop.getKey());
				continue;
			}
			
			// The resolved command, not the raw request, is the key into both cmdResultMap and
			// toExecuteCmds, so both must hold substituted commands.
			String cmd = CmdParamsUtil.cmdAfferentParam(msgdef.getRequest(), this.params);
			if (null == cmd || ((!this.toExecuteCmds.isEmpty()) && (!this.toExecuteCmds.contains(cmd)))){
				//the property's cmd is not among the cmds to collect
				rowDataMap.remove(prop.getKey());
				LOGGER.info("devModel {} 's property {} not collected", modelname, prop.getKey());
				continue;
			}
			
			if(!cmdResultMap.containsKey(cmd)) {
				LOGGER.warn("col object {} 's reply of cmd {} is lack", this.commPara.getUuid(), msgdef.getRequest());
				continue;
			}
			
			String cmdResult = cmdResultMap.get(cmd);
			if(null == cmdResult || cmdResult.isEmpty()) {
				LOGGER.warn("col object {} 's reply of cmd {} is empty", this.commPara.getUuid(), msgdef.getRequest());
				continue;
			}
			
			// A fresh map per property, so even a Python parser returning several keys only
			// contributes this property's own key.
			Map<String, Object> cacheMap = new LinkedHashMap<>();
			if (!cacheMap.containsKey(prop.getKey())){
				parseText(prop.getKey(), msgdef, cmdResult, cacheMap);//result-data-processing
			}
			
			if(cacheMap.containsKey(prop.getKey())) {
				rowDataMap.put(prop.getKey(), cacheMap.get(prop.getKey()).toString());
				
				if(null != this.params) {
					// Written back so that later properties in this loop, and later calls, find
					// the parsed value in params.
					this.params.put(prop.getKey(), cacheMap.get(prop.getKey()).toString());
				}
				hit = true;
			}
			
		}
		
		if (!hit) {
			return ErrorCode.PARSE_REPLY_FAIL;
		}
		
		return 0;
	}
	
	/**
	 * Reads the item separator from the first property's first message definition, and only when
	 * that definition marks a list or table reply. Attributes are split on ';'. The first
	 * attribute naming a separator that splits on ':' into exactly two parts wins. Example:
	 * 'echo-type:list;echo-separator:----' gives '----'. 'echo-separator:' alone splits into one
	 * part, so EMPTY is returned and the whole-table path is taken.
	 */
	private String extractSeparator(DevNode devModel) {
		if (null == devModel || null == devModel.getProperty() || devModel.getProperty().isEmpty())
			return EMPTY;
		
		//choose the 1st property
		Property prop = devModel.getProperty().get(0);
		if (null == prop.getMessageAdapter() || prop.getMessageAdapter().isEmpty())
			return EMPTY;
		
		//choose the 1st msgdef
		Message msgdef = prop.getMessageAdapter().get(0).getMessage();
		if(null == msgdef || null == msgdef.getExtendAttr()) {
			return EMPTY;
		}
		
		String extattrs = msgdef.getExtendAttr();
		if (!extattrs.contains(ECHO_TYPE) && !extattrs.contains(REPLY_TYPE))
			return EMPTY;

		String[] attrArr = extattrs.split(";");
		for (String attr : attrArr) {
			if (attr.contains(ECHO_SEPARATOR) || attr.contains(REPLY_SEPARATOR)) {
				String[] seps = attr.split(COLON);//remark: if seperator contains ':', the pattern should like '[:].json-title[:](.*)[:].json-content[:](.*)'
												            // , as long as no ',', no ';', no '('/')', no '['/']', no '|'
				if (2 == seps.length)
					return seps[1];
			}
		}
		
		return EMPTY;
	}
	
	/**
	 * Fills cacheMap according to the parse pattern. python-parser merges every key the parser
	 * returns; text-interception stores the intercepted text under prop; any other pattern stores
	 * the whole reply under prop. A failed parse leaves prop out of cacheMap, which callers treat
	 * as unparsed. msgdef must have passed checkMsgDef, because the response and parser objects
	 * are dereferenced here unchecked.
	 */
	protected void parseText(String prop, Message msgdef, String cmdResult, Map<String, Object> cacheMap) {
		String pattern = msgdef.getResponse().getParsePattern();
		
		//1.textual processing
		if (PYTHON_PARSER.equals(pattern)) {

			Map<String, Object> parserMap = ReplyParser.parseText(cmdResult, msgdef.getResponse().getPythonParser());
			if (null != parserMap) {
				cacheMap.putAll(parserMap);
			} else {
				LOGGER.warn("col object {} 's cmd {} has reply line: {}, "
						+ "and the parser is {}, but cannot get proper parsing result", 
						this.commPara.getUuid(), msgdef.getRequest(), cmdResult, msgdef.getResponse().getPythonParser().toString());
			}
		} else if (TEXT_INTERCEPTION.equals(pattern)) {
			
			String ret = ReplyParser.interceptText(cmdResult, msgdef.getResponse().getTextInterception());
			
			if (ret.isEmpty()) {
				LOGGER.warn("col object {} 's cmd {} has reply line: {}, and the parser is {}, but cannot get proper parsing result", 
						this.commPara.getUuid(), msgdef.getRequest(), cmdResult, msgdef.getResponse().getTextInterception().toString());
			} else {
				cacheMap.put(prop, ret);
			}
			
		} else {
			
			cacheMap.put(prop, cmdResult);
		}
	}
	
	/**
	 * Requires a non-empty request, a response and a parse pattern. python-parser and
	 * text-interception also need their own settings; any other pattern passes as is.
	 */
	protected boolean checkMsgDef(Message msgdef) {
		if(null == msgdef || null == msgdef.getRequest() || null == msgdef.getResponse() 
				|| msgdef.getRequest().isEmpty()) {
			return false;
		}
		
		String pattern = msgdef.getResponse().getParsePattern();
		if (null == pattern) {
			return false;
		}
		
		if (PYTHON_PARSER.equals(pattern)) {
			
			return checkPyParser(msgdef);
			
		} else if (TEXT_INTERCEPTION.equals(pattern)) {
			
			return checkTextInterception(msgdef);
			
		} else {
			
			return true;
		}
	}

	/**
	 * Passes only for the exact python-parser pattern whose parser names a non-empty filemapping
	 * and method. The table and split paths use it to select properties.
	 */
	protected boolean checkPyParser(Message msgdef) {
		if (null == msgdef.getResponse() || null == msgdef.getResponse().getParsePattern()
				|| msgdef.getResponse().getParsePattern().isEmpty())
			return false;
		
		String pattern = msgdef.getResponse().getParsePattern();
		if (!PYTHON_PARSER.equals(pattern))
			return false;
		
		if (null == msgdef.getResponse().getPythonParser())
			return false;
		
		PythonParser pythonParser = msgdef.getResponse().getPythonParser();
		if (null == pythonParser.getFilemapping() || pythonParser.getFilemapping().isEmpty() 
				|| null == pythonParser.getMethod() ||  pythonParser.getMethod().isEmpty()) {
			return false;
		}
				
		return true;
	}

	/**
	 * Passes only for text-interception with non-empty beginning and ending markers.
	 */
	private boolean checkTextInterception(Message msgdef) {
		if (null == msgdef.getResponse() || null == msgdef.getResponse().getParsePattern()
				|| msgdef.getResponse().getParsePattern().isEmpty())
			return false;
		
		String pattern = msgdef.getResponse().getParsePattern();
		if (!TEXT_INTERCEPTION.equals(pattern))
			return false;
		
		if (null == msgdef.getResponse().getTextInterception())
			return false;
		
		TextInterception textInterception = msgdef.getResponse().getTextInterception();
		if (null == textInterception.getBeginning() || null == textInterception.getEnding()
				|| textInterception.getBeginning().isEmpty() || textInterception.getEnding().isEmpty())
			return false;
				
		return true;
	}
	
	/**
	 * Handles a non-table model. The first item of bdi maps every command of the model to its
	 * reply, and exactly one row is built from it. An empty iteration returns 0, not a failure.
	 * bdi is closed before the row is appended, and the row is appended only on success.
	 */
	private int parseMultiText(Map<String, Map<String, Message>> prop2msg, BigDataIteration<Map<String, String>> bdi) {
		String modelname = EMPTY;
		Map<String, Message> propmap = null;
		for(Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
			modelname = entity.getKey();
			propmap = entity.getValue();
		}
		
		Map<String, String> cmdResultMap = null;
		if(bdi.hasNext()){//get the only one item from bdi
			cmdResultMap =  bdi.next();
		}
		
		if(null == cmdResultMap) {
			LOGGER.warn("col object {} 's reply is empty", this.commPara.getUuid());
			return 0;
		}
				
		//process a devModel of multiple properties, corresponding to multiple cmds  
		Map<String, String> rowDataMap = new LinkedHashMap<String, String>();
		int err = transRowData(cmdResultMap, modelname, propmap, rowDataMap);
		
		bdi.close();
		// Replies reporting an unrecognized or unknown command are only logged with the management
		// IP; they do not change the result.
		Set<String> unKnowOrUnrecognizedCmds = new HashSet<>();
		for (Map.Entry<String, String> entry : cmdResultMap.entrySet()){
			if (null != entry.getValue() && (entry.getValue().contains("Unrecognized command")||entry.getValue().contains("Unknown command"))){
				unKnowOrUnrecognizedCmds.add(entry.getKey());
			}
		}
		if (!unKnowOrUnrecognizedCmds.isEmpty()){
			LOGGER.error("No authority or Unrecognized command. Device ip: {} unKnowOrUnrecognizedCmds={}",this.commPara.getManageIp(),unKnowOrUnrecognizedCmds.toString());
		}

		if (err != 0) {
			LOGGER.error("col object {} 's reply cannot hit any defined property", this.commPara.getUuid());
			return err;
		}
		
		//commit
		bdi.append(rowDataMap);
		
		return 0;
	}
	
	/**
	 * Builds one row per segment, each property parsed from the segment by its own Python parser.
	 * Properties whose message fails checkPyParser stay EMPTY. Example: segments 'a' and 'b' with
	 * properties x and y give two rows holding x and y. Rows are appended even when the result is
	 * PARSE_REPLY_FAIL, which means no segment filled any property.
	 */
	private int transSplitTexts(List<String> splitTexts, Map<String, Map<String, Message>> prop2msg, BigDataIteration<Map<String, String>> bdi) {
		bdi.close();
		String modelname = EMPTY;
		// only one item
		Map<String, Message> propmap = null;
		for (Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
			modelname = entity.getKey();
			propmap = entity.getValue();
		}

		if (propmap == null) {
			LOGGER.error("transSplitTexts canot get devmodel and its property");
			return ErrorCode.PARSE_REPLY_FAIL;
		}
		
		boolean hit = false;
		for (String row : splitTexts) {
			Map<String, String> rowDataMap = new LinkedHashMap<String, String>();
			// multiple properties may part-cover the same cmd
			Map<String, Object> cacheMap = new LinkedHashMap<String, Object>();

			for (Map.Entry<String, Message> prop : propmap.entrySet()) {

				rowDataMap.put(prop.getKey(), EMPTY);// default when the property is not parsed

				Message msgdef = prop.getValue();
				if (null == msgdef)
					continue;

				if (!checkPyParser(msgdef)) {
					LOGGER.error("devModel {} is defined as a sepr-table, but property {} 's msgdef cannot fit it", modelname, prop.getKey());
					continue;
				}

				if (!cacheMap.containsKey(prop.getKey())) {// if prop is unprocessed, process it
					
					// One parser run can fill several keys. A later property already found in
					// cacheMap reuses its value without reparsing the segment.
					Map<String, Object> parserMap = ReplyParser.parseText(row, msgdef.getResponse().getPythonParser());
					if (null != parserMap) {
						cacheMap.putAll(parserMap);
					} else {
						if (LOGGER.isWarnEnabled())
							LOGGER.warn("col object " + this.commPara.getUuid() 
									+ " 's cmd " + msgdef.getRequest() + " has reply line: " 
									+ row + ", and the parser is " + msgdef.getResponse().getPythonParser().toString()
									+ ", but cannot get proper parsing result");
					}
					
				}

				if (cacheMap.containsKey(prop.getKey())) {
					rowDataMap.put(prop.getKey(), cacheMap.get(prop.getKey()).toString());
					hit = true;
				}
			}

			bdi.append(rowDataMap);
		}

		if (!hit) 
			return ErrorCode.PARSE_REPLY_FAIL;
		
		return 0;
	}
	
	/**
	 * Splits the table reply on sepr with ReplyParser.echo2strList. No segments closes bdi and
	 * returns 0, so a separator that never matches yields no rows rather than an error.
	 */
	private int parseSplitText(String cmd, String rawReply, String sepr, Map<String, Map<String, Message>> prop2msg, BigDataIteration<Map<String, String>> bdi) {
		
		List<String> splitTexts = ReplyParser.echo2strList(rawReply, sepr);
		if (splitTexts.isEmpty()) {
			LOGGER.warn("col object{} 's cmd {} has reply:{}, but the seprator {} cannot fit the reply", 
					this.commPara.getUuid(), cmd, rawReply, sepr);
			bdi.close();
			return 0;
		}

		int err = transSplitTexts(splitTexts, prop2msg, bdi);
		if (err != 0) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error("col object " 
								+ this.commPara.getUuid() +  " 's cmd " 
								+ cmd + " has reply: " + rawReply 
								+ ", " + "and the seprator is " + sepr 
								+ ", but cannot hit any defined property");
			
			bdi.close();
		}
		
		return err;
	}
	
	/**
	 * Picks the parse path from the model's first message definition. A list or table reply uses
	 * the single table command, resolved with params and looked up in bdi; any other uses
	 * parseMultiText. An empty bdi, no property map, or an empty table reply returns 0 with no
	 * rows. A table model without a request returns PARSE_REPLY_FAIL.
	 */
	protected int parseTextReply(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
		
		if (bdi.isEmpty()) {
			LOGGER.warn("col object {} 's reply is empty", this.commPara.getUuid());
			return 0;
		}
		
		//get devmodel	  		  
		Map<String, Map<String, Message>> prop2msg = CommandBuilder.extractProp2Msg(devModel);
		if(null == prop2msg || prop2msg.isEmpty())
			return 0;
		
		boolean isTable = isReplyTable(devModel);
		String sepr = extractSeparator(devModel);
		if (isTable) {//for table cmd
			
			Message msgdef = CommandBuilder.extractMsgDef(devModel);
			if(null == msgdef || null == msgdef.getRequest() || msgdef.getRequest().isEmpty()) {
				LOGGER.error("devModel {} is defined as a table but cannot get the cmd", devModel.getName());
				bdi.close();
				return ErrorCode.PARSE_REPLY_FAIL;
			}
			
			String cmd = CmdParamsUtil.cmdAfferentParam(msgdef.getRequest(), this.params);
			
			String cmdResult = CommandBuilder.extractCmdResult(cmd, bdi);
			if(null == cmdResult || cmdResult.isEmpty()) {
				LOGGER.warn("col object {} 's reply of cmd {} is empty", this.commPara.getUuid(), msgdef.getRequest());
				bdi.close();
				return 0;
			}
			
			if (sepr.isEmpty()) {
				// parse whole table
				return parseTableReply(cmd, cmdResult, prop2msg, bdi);
				
			} else {
				// part table, split the reply into items by sepr and parse each by the defined python-method
				return parseSplitText(cmd, cmdResult, sepr, prop2msg, bdi);
			}
		
		} else {//for multi cmd
			
			return parseMultiText(prop2msg, bdi);
		}
	}
	
	
	protected int parseReply(DevNode devModel, BigDataIteration<Map<String, String>> bdi) {
		return parseTextReply(devModel, bdi);
	}
	
	/**
	 * Looks only at the first property's first message definition; its extended attributes must
	 * contain echo-type:list or reply-type:table.
	 */
	private boolean isReplyTable(DevNode devModel) {
		if (null == devModel || null == devModel.getProperty() || devModel.getProperty().isEmpty())
			return false;
		
		//choose the 1st property
		Property prop = devModel.getProperty().get(0);
		if (null == prop.getMessageAdapter() || prop.getMessageAdapter().isEmpty())
			return false;
		
		//choose the 1st msgdef
		Message msgdef = prop.getMessageAdapter().get(0).getMessage();
		if(null == msgdef || null == msgdef.getExtendAttr()) {
			return false;
		}
		
		String extattrs = msgdef.getExtendAttr();
		return extattrs.contains(ECHO_TYPE) || extattrs.contains(REPLY_TYPE);
	}
	
	/**
	 * Parses the whole reply with the first property, in map order, whose message passes
	 * checkPyParser. echo2mapList gives one map per table row, and transMapList maps those onto
	 * all properties. A null or empty parser result logs the raw reply and returns 0 with no rows.
	 */
	private int parseTableReply(String cmd, String rawReply, Map<String, Map<String, Message>> prop2msg, BigDataIteration<Map<String, String>> bdi) {
		bdi.close();
		
		//only one item
		String modelname = EMPTY;
		Map<String, Message> propmap = null;
		for(Map.Entry<String, Map<String, Message>> entity : prop2msg.entrySet()) {
			modelname = entity.getKey();
			propmap = entity.getValue();
		}
		if (propmap == null) {
			LOGGER.error("parseTableReply canot get devmodel and its property");
			return ErrorCode.PARSE_REPLY_FAIL;
		} 
		
		//find msgdef
		Message msgdef = null;
		for(Map.Entry<String, Message> prop : propmap.entrySet()) {
			if (null == prop.getValue() || !checkPyParser(prop.getValue())) {
				continue;
			}
			
			msgdef = prop.getValue();
			break;
		}
		
		if (null == msgdef) {
			LOGGER.error("devModel {} is defined as a table, but no property msgdef cannot fit it", modelname);
			return ErrorCode.PARSE_REPLY_FAIL;
		}
		
		//use python parser
		List<Map<String, Object>> pythonRet = ReplyParser.echo2mapList(rawReply, msgdef.getResponse().getPythonParser());
		
		if (null != pythonRet && !pythonRet.isEmpty()) {

			int err = transMapList(pythonRet, prop2msg, bdi);
			if (err != 0) {
				LOGGER.warn("col object Neuuid={}, " + "cmd={} cannot hit any defined property.", this.commPara.getUuid(), cmd);
				LOGGER.info("rawReply={}", rawReply);

				bdi.close();
			}
				
			return err;
			
		}else{
			
			LOGGER.warn("col object Neuuid={}, cmd={} cannot get proper parsing result.", this.commPara.getUuid(), cmd);
			LOGGER.info("rawReply={}", rawReply);
            return 0;

		}
		
	}
	
   /**
    * Splits propName on ':' into target names and walks them from last to first; it returns the
    * name at index 0 with its suffix removed. A plain name stores a non-null obj in objMap. A
    * {arr} name stores obj wrapped by processObjToList, in objMap only at index 0. Example:
    * 'ports{arr}' with obj 'eth0' stores ports=[eth0] and returns 'ports'.
    */
   private String getVerticalName(Object obj, Map<String, Object> objMap, String[] verticalNames) {
        Map<String, Object> verticalMap = new HashMap<>();
        String verticalName = EMPTY;
        for (int i = verticalNames.length - 1; i >=0; i--) {
            verticalName = verticalNames[i];
            if (verticalName.endsWith(OBJ)) {
                verticalName = verticalName.replace(OBJ, EMPTY);
            } else if (verticalName.endsWith(ARR)) {
                verticalName = verticalName.replace(ARR, EMPTY);
                List<Object> verticalList = processObjToList(obj);
                if (i > 0) {
                    if (verticalList != null && !verticalList.isEmpty()) {
                        verticalMap.put(verticalName, verticalList);
                    }
                } else {
                    if (verticalList != null && !verticalList.isEmpty()) {
                        objMap.put(verticalName, verticalList);
                    }
                }
            } else {
                if(null != obj)
                    objMap.put(verticalName, obj);
            }
        }
        return verticalName;
    }

    /**
     * A list passes through as the same object, except that an empty list becomes null. Any other
     * value, null included, becomes a new one-element list.
     */
    private List<Object> processObjToList(Object obj) {
        List<Object> verticalList;
        if (obj instanceof List) {
            verticalList = (List<Object>) obj;
            if (verticalList.isEmpty()) {
                verticalList = null;
            }
        } else {
            verticalList = new ArrayList<Object>();
            verticalList.add(obj);
        }
        return verticalList;
    }

    /**
     * For i > 0, returns a new map holding obj under verticalName, or a plain Object if obj is
     * null. For i == 0, stores obj in objMap. If objMap already holds flowAndBehaviors, obj's
     * first flowAndBehavior entries are merged into the existing first one; the casts require both
     * values to be maps with a non-empty flowAndBehavior list of maps.
     */
    private Object verticalNameProcess(Object obj, Map<String, Object> objMap, String verticalName, int i) {
        Object object = new Object();
        if (i > 0) {
            Map<String, Object> verticalMap = new HashMap<>();
            if (null != obj) {
                verticalMap.put(verticalName, obj);
                object = verticalMap;
            }
        } else {
            if (null != obj) {
                if(objMap.containsKey(verticalName)&&"flowAndBehaviors".equals(verticalName)){
                    // merge into the first existing flowAndBehavior entry
                    ((Map)((List)((Map) objMap.get("flowAndBehaviors")).get("flowAndBehavior")).get(0)).putAll(((Map)((List)((Map) obj).get("flowAndBehavior")).get(0)));
                }else
                objMap.put(verticalName, obj);
            }
        }
        return object;
    }

    private void changePropName(String propName, String propData, Object rspMsgMap, Set<String> lastPropDataSet) {
       Object obj = null;
        if (propName.contains(POINT)) {
            int namePointIndex = propName.indexOf(POINT);
            int dataPointIndex = propData.indexOf(POINT);
            String prePropData = propData.substring(0, dataPointIndex);
            String lastPropName = propName.substring(namePointIndex + 1, propName.length());
            String lastPropData = propData.substring(dataPointIndex + 1, propData.length());
            if (rspMsgMap instanceof Map) {
                Map<String, Object> objMap = (Map<String, Object>) rspMsgMap;
                if (isNotContainsKey(prePropData, objMap)) {
                    objMap.remove(prePropData);
                    return;
                }
                obj = objMap.get(prePropData);
                changePropName(lastPropName, lastPropData, obj, lastPropDataSet);
            } else if (rspMsgMap instanceof List) {
                List<Map<String, Object>> objList = (List<Map<String, Object>>) rspMsgMap;
                for (Map<String, Object> objMap : objList) {
                    if (isNotContainsKey(prePropData, objMap)) {
                        objMap.remove(prePropData);
                        continue;
                    }
                    obj = objMap.get(prePropData);
                    changePropName(lastPropName, lastPropData, obj,lastPropDataSet);
                }
            }
        } else {
            if (rspMsgMap instanceof Map) {
                Map<String, Object> objMap = (Map<String, Object>) rspMsgMap;
                obj = objMap.get(propData);
                if (removeIfEmpty(obj, objMap, propData))
                    return;
                String[] verticalNames = propName.split(COLON);
                String verticalName = getVerticalName(obj, objMap, verticalNames);
                removePropData(propData, lastPropDataSet, verticalName);
                // Runs after each leaf rename. The set must already list every key of this map
                // that is to survive.
                deleteNotExistNode(lastPropDataSet, objMap);
            } else if (rspMsgMap instanceof List) {
                changePropNameInList(propName, propData, rspMsgMap, lastPropDataSet);

            }
        }

    }

    /**
     * Swaps the old key for the new name only when the name changed. An unchanged key stays listed
     * and so survives deleteNotExistNode.
     */
    private void removePropData(String propData, Set<String> lastPropDataSet, String verticalName) {
        if (!verticalName.equals(propData)) {
            lastPropDataSet.remove(propData);
            lastPropDataSet.add(verticalName);
        }
    }

    private void changePropNameInList(String propName, String propData, Object rspMsgMap, Set<String> lastPropDataSet) {
        List<Object> rspMsgList = (List<Object>) rspMsgMap;
        for (Object object : rspMsgList) {
            changePropName(propName, propData, object, lastPropDataSet);
        }
    }

 
 /**
  * Removes every key not in lastPropDataSet, iterating over a copy because removing from objMap
  * while iterating its own key view would throw ConcurrentModificationException with HashMap-style
  * iterators.
  */
 private void deleteNotExistNode(Set<String> lastPropDataSet, Map<String, Object> objMap) {
        Set<String> keySet = new HashSet<>();
        keySet.addAll(objMap.keySet());
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!lastPropDataSet.contains(key)) {
                objMap.remove(key);
            }

        }
    }

 /**
  * Treats null, the empty string, the string '[]', an empty list and an empty map as no value. The
  * key is removed and true tells the caller to stop.
  */
 private boolean removeIfEmpty(Object obj, Map<String, Object> objMap, String propData) {
        if (null == obj || EMPTY.equals(obj) || "[]".equals(obj)) {
            objMap.remove(propData);
            return true;
        }
        if (obj instanceof List) {
            List<Object> objList = (List<Object>) obj;
            if (objList.isEmpty()) {
                objMap.remove(propData);
                return true;
            }
        } else if (obj instanceof Map) {
            Map<String, Object> objectMap = (Map<String, Object>) obj;
            if (objectMap.isEmpty()) {
                objMap.remove(propData);
                return true;
            }

        }
        return false;
    }

    /**
     * A key mapped to null counts as missing.
     */
    private boolean isNotContainsKey(String prevPropData, Map<String, Object> objMap) {
        if (!objMap.containsKey(prevPropData) || null == objMap.get(prevPropData)) {
            return true;
        }
        return false;
    }

}
