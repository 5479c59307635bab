/*
 * Loads the rules an organization may use, as one list per rule type. For each requested type, the
 * rule entity's metadata decides which filters are added. A ruletype scope is added when the
 * entity has a ruletype field. A purpose filter is added when the entity has a purpose field and a
 * purpose is given. The matching primary keys are queried first, and the full objects are then
 * loaded with the entity type.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.RuleTypeEnum;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 增值税规则查询。规则单据（RuleTypeEnum 的实体）有 org（创建组织）和 ruletype：
 * private 自用规则只对本组织有效，public 可分配规则为共享规则，对各组织都有效；没有 ruletype 的规则均为本组织规则。
 */
public class RuleUtils {

    private static final String RULE_TYPE = "ruletype";
    private static final String RULE_PRIVATE = "private";
    private static final String RULE_PUBLIC = "public";
    private static final String PURPOSE = "draftpurpose";

    /**
     * 组织可用的规则：本组织的自用规则与共享规则，按规则类型分组
     *
     * @param ruleType ALL 时取全部类型
     * @param filter   附加条件，可为null
     * @param purpose  用途（如 nssb 纳税申报、sjjt 计提）；规则有用途字段时只取该用途或未设用途的规则
     */
    public static Map<RuleTypeEnum, List<DynamicObject>> getSharingAndOrgRules(long orgId, RuleTypeEnum ruleType, QFilter filter, String purpose) {
        // ALL expands to every constant of RuleTypeEnum. Any other value is queried alone.
        List<RuleTypeEnum> types = RuleTypeEnum.ALL == ruleType ? Arrays.asList(RuleTypeEnum.values()) : Arrays.asList(ruleType);
        Map<RuleTypeEnum, List<DynamicObject>> rules = new EnumMap<>(RuleTypeEnum.class);
        for (RuleTypeEnum type : types) {
            // A type without an entity gets no key in the result map, not an empty list.
            if (type.getEntry() == null) {
                continue;
            }
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(type.getEntry());
            QFilter scope = new QFilter("org", QCP.equals, orgId);
            if (entityType.getProperty(RULE_TYPE) != null) {
                // The ruletype clauses are added only when the entity metadata has that field.
                // Entities without it keep the plain org = orgId filter.
                scope = scope.and(new QFilter(RULE_TYPE, QCP.equals, RULE_PRIVATE)).or(new QFilter(RULE_TYPE, QCP.equals, RULE_PUBLIC));
            }
            List<QFilter> filters = new ArrayList<>(3);
            filters.add(scope);
            // The caller's extra filter goes in exactly as passed.
            filters.add(filter);
            if (StringUtil.isNotBlank(purpose) && entityType.getProperty(PURPOSE) != null) {
                // For purpose nssb, rules whose draftpurpose is nssb, null or the empty string
                // pass. A blank purpose adds no filter, so rules of every purpose pass.
                filters.add(new QFilter(PURPOSE, QCP.equals, purpose).or(new QFilter(PURPOSE, QCP.is_null, null))
                        .or(new QFilter(PURPOSE, QCP.equals, "")));
            }
            // Only the keys are queried here, ordered by id. The full objects are loaded next.
            List<Object> pks = QueryServiceHelper.queryPrimaryKeys(type.getEntry(), filters.toArray(new QFilter[0]), "id", -1);
            // When there are no keys, the load is skipped. Otherwise the loaded array is copied
            // into a mutable list. Every processed type gets a list, possibly an empty one.
            List<DynamicObject> list = pks.isEmpty() ? new ArrayList<>()
                    : new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(pks.toArray(), entityType)));
            rules.put(type, list);
        }
        return rules;
    }
}
