/*
 * Extracts data from command echo text in three ways: cutting the body between configured begin
 * and end markers, splitting it into separator-prefixed pieces, or passing it to a Python script
 * run by one shared embedded interpreter. For the Python route, the config is checked first.
 * execPython then loads each script file once, binds the configured class to a global name, strips
 * Chinese characters from the text and invokes the configured method. The script's result is
 * converted to a Java Map or List. All loaded scripts share the interpreter's global namespace and
 * the set of loaded paths.
 */
package com.ralledor.col.framework.interaction.util;

import com.huawei.bsp.as.util.Pair;
import com.ralledor.col.framework.interaction.interpreter.python.PathManager;
import com.ralledor.col.framework.modelsupt.ability.CollectAbility;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.PythonParser;
import com.ralledor.col.framework.modelsupt.inf.model.msgadapter.TextInterception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 回显信息提取处理类
 */
public final class ReplyParser {

    /**
     * python脚本解释器
     */
    private static final PythonInterpreter interpreter = new PythonInterpreter();

    /**
     * 已经执行过的python脚本，避免重复execfile
     */
    private static final Set<String> EXECFILE_SET = new HashSet<>();

    /**
     * 加锁保证python解析，避免并发问题
     */
    private static final Object LOCK = new Object();

    /**
     * 应用程序目录
     */
    private static final String APP_PATH = PathManager.getInstance().getDirectory();

    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ReplyParser.class);

    /**
     * 避免工具类被错误实例化
     */
    private ReplyParser() {
    }

    /**
     * <pre>从回显中截取正文
     * 要求配置begin标记和end标记来截取回显中需要处理的正文内容</pre>
     *
     * @param rawText          原始回显
     * @param textInterception 回显截取
     * @return String 截取后的回显
     */
    public static String interceptText(String rawText, TextInterception textInterception) {
        if (!checkTextInterception(textInterception)) {
            return "";
        }
        LOGGER.info("start to intercept text {}, begin with {} and end with {}", rawText,
                textInterception.getBeginning(), textInterception.getEnding());
        int strIdx = rawText.indexOf(textInterception.getBeginning());
        if (0 > strIdx) {
            return "";
        }
        // The end marker is searched only after the beginning marker. For example, "xx[B]abc[E]"
        // with markers "[B]" and "[E]" gives strIdx 2+3=5 and endIdx 8, so "abc" is returned.
        strIdx += textInterception.getBeginning().length();
        int endIdx = rawText.indexOf(textInterception.getEnding(), strIdx);
        if (0 > endIdx) {
            return "";
        }
        // The end-marker search starts at strIdx, so this only triggers when the body is empty, as
        // when the markers sit back to back.
        if (strIdx >= endIdx) {
            return "";
        }
        return rawText.substring(strIdx, endIdx);
    }

    /**
     * 截取规则检查，避免非法配置
     */
    private static boolean checkTextInterception(TextInterception textInterception) {
        // Empty markers are rejected because an empty beginning would match at index 0 and an
        // empty ending would match at strIdx, giving an empty body.
        if (null == textInterception || null == textInterception.getBeginning() ||
                null == textInterception.getEnding() || textInterception.getBeginning().isEmpty() ||
                textInterception.getEnding().isEmpty()) {
            LOGGER.error("please check model mapping cfg, one textInterception is invalid");
            return false;
        }
        return true;
    }

    /**
     * 将"类名.方法名"拆分为类名和方法名
     */
    private static Pair<String, String> splitClassAndMethod(String input) {
        // Expects "Class.method" with at least one dot. The dot is escaped because split takes a
        // regular expression, and any parts after the second are ignored.
        String[] strs = input.split("\\.");
        return new Pair<>(strs[0], strs[1]);
    }

    /**
     * Returns null instead of throwing when the file is missing, and execPython treats that as a
     * failed load.
     */
    private static FileInputStream getStream(String path) {
        try {
            return new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            LOGGER.error("path={} not exit. errmsg={}", path, e.getMessage());
            return null;
        }
    }

    /**
     * python文件解析回显返回键值对
     *
     * @param rawText   原始回显
     * @param pythonCfg python文件解析配置
     * @return Map<String, Object> 脚本解析后键值对
     */
    @SuppressWarnings({"unchecked"})
    public static Map<String, Object> parseText(String rawText, PythonParser pythonCfg) {
        // Output that is the literal text "null", in any case, is treated like missing output and
        // yields null. Invalid configs and failed script runs also yield null.
        if (null == rawText || rawText.isEmpty() || "null".equalsIgnoreCase(rawText)) {
            return null;
        }

        if (!checkPythonParser(pythonCfg)) {
            return null;
        }

        // Removes this prompt marker together with its trailing colon before parsing.
        if (rawText.contains("{ <cr>||<K> }")) {
            rawText = rawText.replace("{ <cr>||<K> }:", "");
        }
        PyObject result = execPython(rawText, pythonCfg);
        if (result == null) {
            return null;
        }
        // The script method is expected to return a dictionary, and the cast to Map<String,
        // Object> is unchecked.
        return (Map<String, Object>) result.__tojava__(Map.class);
    }

    /**
     * 检查python解析配置，主要检查脚本文件名和方法名是否为空
     */
    private static boolean checkPythonParser(PythonParser pythonCfg) {
        if (null == pythonCfg || null == pythonCfg.getFilemapping() ||
                pythonCfg.getFilemapping().isEmpty() || null == pythonCfg.getMethod()
                || pythonCfg.getMethod().isEmpty()) {
            LOGGER.error("please check model mapping cfg, one PythonParser is invalid");
            return false;
        }
        return true;
    }

    /**
     * 将回显切分成字符串列表
     *
     * @param rawText 原始回显
     * @param separator 分隔符
     * @return List<String> 回显列表
     */
    public static List<String> echo2strList(String rawText, String separator) {
        LOGGER.info("start to split text {}, and separtor is {}", rawText, separator);
        // 跳过第一个分隔符之前的内容
        int strIdx = rawText.indexOf(separator);
        if (0 > strIdx) {
            return new ArrayList<>(0);
        }
        // For "hdr#a#b" and "#", the substring "#a#b" splits into "", "a" and "b". The empty piece
        // is dropped and the others are re-prefixed, giving "#a" and "#b". Here split treats the
        // separator as a regular expression, whereas indexOf above matches it literally.
        String[] sepTexts = rawText.substring(strIdx).split(separator);
        if (0 == sepTexts.length) {
            return new ArrayList<>(0);
        }
        List<String> res = new ArrayList<>(sepTexts.length);
        for (String sepText : sepTexts) {
            if (!sepText.isEmpty()) {
                res.add(separator + sepText);
            }
        }
        return res;
    }

    /**
     * <pre>python文件解析回显返回字典列表
     * 设python返回的字典列表有N个字典，每个字典的key个数都一样，分别为K1,K2,...,KM；对于字典D1，
     * 有键值对(K1,V11),(K2,V12),...,(KM,V1M)；对于字典DN，有键值对
     * (K1,VN1),(K2,VN2),...,(KM,VNM)，那么列表表格为
     * | V11  | V12  | V13  | ... | V1M |
     * | ...  | ...  | ...  | ... | ... |
     * | VN1  | VN2  | VN3  | ... | VNM |</pre>
     *
     * @param rawText   原始回显
     * @param pythonCfg python文件解析配置
     * @return List<Map < String, Object>> 脚本解析后字典列表
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> echo2mapList(String rawText, PythonParser pythonCfg) {
        // Unlike parseText, this method does not check the echo text and does not remove the
        // prompt marker.
        if (!checkPythonParser(pythonCfg)) {
            return null;
        }
        PyObject result = execPython(rawText, pythonCfg);
        if (result == null) {
            return null;
        }
        // The script method must return a list of dictionaries, one per table row as described
        // above.
        return (List<Map<String, Object>>) result.__tojava__(List.class);
    }

    /**
     * 加载python脚本（仅首次），并调用配置的解析方法处理回显
     * Synchronized as a whole, so no two threads load a script, or load one while a call runs.
     */
    private static synchronized PyObject execPython(String rawText, PythonParser pythonCfg) {
        String pyPath = pythonCfg.getFilemapping();
        // A path joins the set only after execfile succeeds, so a script that could not be opened
        // is tried again on the next call.
        if (!EXECFILE_SET.contains(pyPath)) {
            InputStream inputStream = null;
            try {
                // Paths under etc/collectscript are resolved against the application directory,
                // and all others are opened through CollectAbility.getApiPyStream.
                if (pyPath.startsWith("etc/collectscript")) {
                    String fullpyPath = APP_PATH + File.separator + pyPath;
                    inputStream = getStream(fullpyPath);
                } else {
                    inputStream = CollectAbility.getApiPyStream(pyPath);
                }
                if (inputStream == null) {
                    return null;
                }
                interpreter.execfile(inputStream);
                EXECFILE_SET.add(pyPath);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LOGGER.error("close inputstream failed. errmsg={}", e.getMessage());
                    }
                }
            }
        }
        Pair<String, String> classAndMethod = splitClassAndMethod(pythonCfg.getMethod());
        PyObject object;
        synchronized (LOCK) {
            // The class object is bound to the interpreter global "parser". The lock keeps this
            // assignment and the invoke that reads it together.
            interpreter.exec("parser=" + classAndMethod.first());
            PyObject pyObj = interpreter.get("parser");
            // 去除回显中的中文字符
            Pattern pat = Pattern.compile("[\\u4E00-\\u9FA5]");
            Matcher mat = pat.matcher(rawText);
            rawText = mat.replaceAll("");
            // The method is called on the class object with the cleaned text as its only argument,
            // wrapped as a Python string.
            object = pyObj.invoke(classAndMethod.second(), new PyObject[]{new PyString(rawText)});
        }
        return object;
    }
}
