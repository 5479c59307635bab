/*
 * Resolves the main and sub relation between templates in the template entity: a sub-template
 * stores its main template in the maintemplate field, so children are found by filtering on that
 * field and the parent by reading it. findMainTmpId falls back to findTmpListByMainTmpId to tell a
 * main template that has children apart from an unrelated one.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;

/**
 * 主模板与子模板的关联：子模板在模板维护（bdtaxr_template_main）的 maintemplate 字段上指向它的主模板。
 */
public class TemplateRelationService {

    private static final String MAIN_TEMPLATE = "maintemplate";

    /**
     * 主模板下的所有子模板id
     */
    public static List<Long> findTmpListByMainTmpId(Long mainTmpId) {
        QFilter filter = new QFilter(MAIN_TEMPLATE, "=", mainTmpId);
        return QueryServiceHelper.query(DeclareConstant.ENTITY_TEMPLATE, "id", new QFilter[]{filter}).stream()
                .map(d -> d.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 模板所在关联的主模板id：子模板返回它的主模板，有子模板的主模板返回自己，没有关联时返回 null
     */
    public static Long findMainTmpId(Long tmpId) {
        DynamicObject template = QueryServiceHelper.queryOne(DeclareConstant.ENTITY_TEMPLATE, MAIN_TEMPLATE + ".id",
                new QFilter[]{new QFilter("id", "=", tmpId)});
        // A missing row and a zero id both mean tmpId has no main template of its own.
        if (template != null && template.getLong(MAIN_TEMPLATE + ".id") != 0L) {
            return template.getLong(MAIN_TEMPLATE + ".id");
        }
        return findTmpListByMainTmpId(tmpId).isEmpty() ? null : tmpId;
    }
}
