/*
 * Builds the initial main-table cells of a declaration as entity#row#field keys, which the caller
 * computes and saves.
 */
package kd.taxc.bdtaxr.common.declare.handler;

import java.util.Map;

/**
 * 申报主表创建：返回申报主表初始字段的键值（键为"实体#行号#字段"），由调用方计算后保存。
 */
public interface NsrDeclareHandler {

    Map<String, String> createDeclareMain(String id, String billNo, String type, String orgId, String startData,
            String endData, boolean isCreate, Map<String, Object> extendParams, Long templateId);
}
