package com.ralledor.col.framework.interaction.protocols;

import com.ralledor.col.cbb.protocol.bigdata.BigDataIteration;
import com.ralledor.col.framework.interaction.inf.CommParam;

import java.util.Map;
import java.util.Set;

/**
 * 协议通道
 *
 */
public interface ProtChannel {
    /**
     * 创建对象实例
     *
     * @param commPara commPara
     * @return retcode
     */
    int create(CommParam commPara);

    /**
     * 批量发送指令
     *
     * @param cmds cmds
     * @return 返回结果
     */
    Map<String, Map<String, String>> send(Set<String> cmds);

    /**
     * 批量发送指令，支持处理超大结果
     *
     * @param cmds cmds
     * @param headerMap headerMap
     * @param result result
     */
    void send(Set<String> cmds, Map<String, String> headerMap, BigDataIteration<Map<String, String>> result);

    /**
     * 销毁方法
     */
    void dispose();
}
