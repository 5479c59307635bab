/*
 * Contract for clearing the draft status of one org and period when a declaration is deleted.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

/**
 * 申报表类型的底稿状态服务：申报表删除时清除该组织、所属期的底稿状态
 */
public interface IStatusService {

    void delete(String orgId, String skssqq, String skssqz);
}
