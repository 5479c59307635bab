package kd.taxc.bdtaxr.common.refactor.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.db.MapToTableUtils;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

/**
 * 申报模板（bdtaxr_template_main）与模板类型（tpo_template_type）：模板的表与字段、模板数据，
 * 申报表数据读成 实体#行号#字段 的 map，以及申报表是否已存在等查询。
 * 也作为 bdtaxr 的 TemplateService 注册（getMetadata）。
 */
public class TemplateUtils {

    private static final Log logger = LogFactory.getLog(TemplateUtils.class);

    private static final String TEXT_SUFFIX = "_text";

    private static final String REGISTER_ADDRESS = "registeraddress";
    private static final String ADMIN_DIVISION = "bd_admindivision";

    /** 原始表的行按另一张表的编码取数：集团名册 → 集团申报登记 */
    private static final Map<String, String> SPECIAL_ENTITY_MAP = new HashMap<>();

    static {
        // Rows of the original roll table are mapped with the register table's entity code, so
        // their keys match that table's cells.
        SPECIAL_ENTITY_MAP.put(YbnsrService.GROUP_REGISTER_ORIGINAL_TABLE, YbnsrService.GROUP_REGISTER_TABLE);
    }

    /**
     * 模板上保存的数据（data 字段，单元格 key → 值 的 JSON）；模板不存在时为 null
     */
    public static String getTemplateDataById(Long templateId) {
        DynamicObject template = QueryServiceHelper.queryOne(DeclareConstant.ENTITY_TEMPLATE, DeclareConstant.DATA_TAG,
                new QFilter[]{new QFilter("id", "=", templateId)});
        return template == null ? null : template.getString(DeclareConstant.DATA_TAG);
    }

    /**
     * 模板的表（实体编码 → 实体编码），按模板id；bdtaxr 的 TemplateService.getMetadata
     */
    public static Map<String, String> getMetadata(Long templateId) {
        DynamicObject template = QueryServiceHelper.queryOne(DeclareConstant.ENTITY_TEMPLATE, "type.id",
                new QFilter[]{new QFilter("id", "=", templateId)});
        if (template == null) {
            // An unknown template gives an empty map rather than null, so callers can iterate the
            // result without a check.
            return new LinkedHashMap<>();
        }
        return getTypeEntities(BusinessDataServiceHelper.loadSingle(template.get("type.id"), DeclareConstant.ENTITY_TEMPLATE_TYPE));
    }

    /**
     * 模板类型的表（实体编码 → 实体编码）：主表与分录中登记的各表，按模板类型编码
     */
    public static Map<String, String> queryEntityByTypeId(String templateType) {
        DynamicObject type = QueryServiceHelper.queryOne(DeclareConstant.ENTITY_TEMPLATE_TYPE, "id",
                new QFilter[]{new QFilter(DeclareConstant.TEMPLATE_NUMBER, "=", templateType)});
        if (type == null) {
            return new LinkedHashMap<>();
        }
        return getTypeEntities(BusinessDataServiceHelper.loadSingle(type.get("id"), DeclareConstant.ENTITY_TEMPLATE_TYPE));
    }

    /**
     * Key and value are both the entity code. The main table comes first, then the entries in
     * their order. Blank codes are skipped, and a repeated code keeps its first position.
     */
    private static Map<String, String> getTypeEntities(DynamicObject type) {
        Map<String, String> entities = new LinkedHashMap<>();
        if (type == null) {
            return entities;
        }
        if (StringUtils.isNotBlank(type.getString("maintable"))) {
            entities.put(type.getString("maintable"), type.getString("maintable"));
        }
        for (DynamicObject entry : type.getDynamicObjectCollection("entryentity")) {
            if (StringUtils.isNotBlank(entry.getString("entityid"))) {
                entities.put(entry.getString("entityid"), entry.getString("entityid"));
            }
        }
        return entities;
    }

    /**
     * 模板各表的字段（实体#字段 → 字段定义）
     */
    public static Map<String, EntityField> getAllEntity(Map<String, String> metadataMap) {
        // Keys are entity + SPLIT + fieldId. An entity without metadata adds nothing, so its cells
        // later find no field definition.
        Map<String, EntityField> fields = new HashMap<>();
        if (metadataMap == null) {
            return fields;
        }
        for (String entity : metadataMap.keySet()) {
            EntityInfo info = MetadataUtil.getEntityById(entity);
            if (info != null && info.getFieldList() != null) {
                info.getFieldList().forEach(f -> fields.put(entity + MapToTableUtils.SPLIT + f.getFieldId(), f));
            }
        }
        return fields;
    }

    /**
     * 按条件查询一个实体的行，写成 实体{sep}行号{sep}字段 → 值；基础资料字段另有 字段_text（显示属性）
     */
    public static Map<String, String> dataToMap(String entity, String sep, QFilter[] filters) {
        Map<String, String> result = new HashMap<>();
        MapToTableUtils.rowsToMap(entity, QueryServiceHelper.query(entity, getSelectFields(entity), filters), sep, result);
        return result;
    }

    /**
     * 按条件查询一个实体的行，每行一个 map；集团名册（tcvvt_roll_list）的行按集团申报登记（tcvvt_clique_mcinfo）第 1 行的编码
     */
    public static List<Map<String, String>> dataToMapSpecial(String entity, String sep, QFilter[] filters) {
        // Entities not listed in SPECIAL_ENTITY_MAP are mapped under their own code.
        String target = SPECIAL_ENTITY_MAP.getOrDefault(entity, entity);
        List<Map<String, String>> result = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, getSelectFields(entity), filters)) {
            // Each row goes into its own collection, so every map is built from that row alone.
            DynamicObjectCollection single = new DynamicObjectCollection();
            single.add(row);
            Map<String, String> map = new HashMap<>();
            MapToTableUtils.rowsToMap(target, single, sep, map);
            result.add(map);
        }
        return result;
    }

    private static String getSelectFields(String entity) {
        StringBuilder fields = new StringBuilder(MetadataUtil.getAllFieldStringNoCollection(entity));
        EntityInfo info = MetadataUtil.getEntityById(entity);
        if (info != null && info.getFieldList() != null) {
            for (EntityField field : info.getFieldList()) {
                // Single-select basedata fields get an extra column with the display value. The
                // template name is used when the field has no display property. For example, a
                // field org with display property name adds ",org.name as org_text". Multi-select
                // basedata is left out.
                if (StringUtils.isNotBlank(field.getBaseEntityId()) && !"MulBasedata".equals(field.getFieldType())) {
                    String displayProp = StringUtils.isBlank(field.getDisplayProp()) ? DeclareConstant.TEMPLATE_NAME : field.getDisplayProp();
                    fields.append(',').append(field.getFieldId()).append('.').append(displayProp)
                            .append(" as ").append(field.getFieldId()).append(TEXT_SUFFIX);
                }
            }
        }
        return fields.toString();
    }

    /**
     * 保存前处理：去掉只用于显示的 字段_text，模板类型各表的日期字段写成 yyyy-MM-dd
     */
    public static void handleSpecialFieldValuePreSave(String templateType, Map<String, String> data) {
        if (data == null) {
            return;
        }
        // Display-only _text keys are dropped before anything else, even when no template type is
        // given. Any key ending in _text is removed, whatever its entity.
        data.keySet().removeIf(k -> k.endsWith(TEXT_SUFFIX));
        if (StringUtils.isBlank(templateType)) {
            return;
        }
        // Types in DECLARE_TWO_TYPE take their tables from the template type here; all other types
        // use TemplateUtilsOld.
        Map<String, String> entities = TemplateTypeConstant.DECLARE_TWO_TYPE.contains(templateType)
                ? queryEntityByTypeId(templateType) : TemplateUtilsOld.queryEntityByTypeId(templateType);
        Map<String, EntityField> fields = getAllEntity(entities);
        for (Iterator<Map.Entry<String, String>> it = data.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            // Only keys of the form entity#row#field are checked. The field definition is looked
            // up by entity and field, so the row number plays no part.
            String[] parts = entry.getKey().split(MapToTableUtils.SPLIT);
            EntityField field = parts.length == 3 ? fields.get(parts[0] + MapToTableUtils.SPLIT + parts[2]) : null;
            // Only Date fields whose value converts to a Date are rewritten. Every other entry
            // keeps its value unchanged.
            Object date = field != null && "Date".equals(field.getFieldType()) ? MapToTableUtils.toTypedValue(entry.getValue(), "Date", field) : null;
            if (date != null) {
                entry.setValue(DateUtils.format((Date) date));
            }
        }
    }

    /**
     * 组织、模板类型、申报日期对应的申报表（id, datatype），没有时为 null
     */
    public static DynamicObject queryReportExists(String orgId, String templateTypeId, Date declareDate) {
        // orgId must be numeric; Long.parseLong throws NumberFormatException on null or
        // non-numeric text.
        QFilter filter = new QFilter("org", "=", Long.parseLong(orgId));
        filter.and(new QFilter("type", "=", templateTypeId));
        // Any declare date on the same calendar day matches, from the first to the last moment of
        // that day.
        filter.and(new QFilter("declaredate", ">=", DateUtils.getDayFirst(declareDate)));
        filter.and(new QFilter("declaredate", "<=", DateUtils.getDayLast(declareDate)));
        // When several reports match, queryOne returns just one of them.
        return QueryServiceHelper.queryOne(DeclareConstant.ENTITY_MAIN, "id,datatype", new QFilter[]{filter});
    }

    /**
     * 组织、模板类型、所属期（及税务机关、业务编号，给出时）对应的申报表（id, datatype），没有时为 null
     */
    public static DynamicObject queryReportExists(String orgId, String templateTypeId, Date start, Date end, String taxauthority,
            String businessno) {
        QFilter filter = new QFilter("org", "=", Long.parseLong(orgId));
        filter.and(new QFilter("type", "=", templateTypeId));
        // The period must match exactly at both ends; overlapping periods do not count.
        filter.and(new QFilter("skssqq", "=", start));
        filter.and(new QFilter("skssqz", "=", end));
        // A blank tax authority or business number adds no condition, so any value matches. A tax
        // authority that is given must be numeric.
        if (StringUtils.isNotBlank(taxauthority)) {
            filter.and(new QFilter("taxauthority", "=", Long.parseLong(taxauthority)));
        }
        if (StringUtils.isNotBlank(businessno)) {
            filter.and(new QFilter("businessno", "=", businessno));
        }
        return QueryServiceHelper.queryOne(DeclareConstant.ENTITY_MAIN, "id,datatype", new QFilter[]{filter});
    }

    /**
     * 删除组织、模板类型、所属期对应的申报表的各表数据
     */
    public static void deleteReport(Long orgId, String templateType, Date start, Date end, Map<String, Object> extendParams) {
        // The period is passed to YbnsrService as formatted date strings.
        DynamicObject main = YbnsrService.queryYbnsr(String.valueOf(orgId), templateType, DateUtils.format(start), DateUtils.format(end), extendParams);
        if (main == null) {
            return;
        }
        // Only the main report id is logged.
        logger.info("deleteReport: " + main.getString("id"));
        YbnsrService.deleteYbnsrTable(templateType, main.getString("id"), String.valueOf(orgId), extendParams);
    }

    /**
     * 适用地区范围条件中的注册地址（registeraddress in 行政区划）扩展到这些行政区划的所有下级，
     * 使注册在下级区划的纳税主体也在范围内；在原条件的值列表上直接添加
     */
    public static void dealAddress(QFilter filter) {
        // Only a filter of the form registeraddress in <collection> is expanded; any other filter
        // is left as it is.
        if (filter == null || !REGISTER_ADDRESS.equals(filter.getProperty()) || !"in".equals(filter.getCP())
                || !(filter.getValue() instanceof Collection)) {
            return;
        }
        // The filter's own value collection is added to, so it must be mutable.
        Collection<Object> values = (Collection<Object>) filter.getValue();
        List<Object> parents = new ArrayList<>(values);
        // The division tree is walked one level per query until a level adds no new ids.
        while (!parents.isEmpty()) {
            List<Object> children = new ArrayList<>();
            for (DynamicObject division : QueryServiceHelper.query(ADMIN_DIVISION, "id",
                    new QFilter[]{new QFilter("parent", "in", parents)})) {
                Object id = division.get("id");
                // New ids take the type of the existing values: when they hold Strings, ids are
                // added as text so contains() and the in-condition compare alike.
                Object value = values.isEmpty() || values.iterator().next() instanceof String ? String.valueOf(id) : id;
                // Ids already in the list are neither added nor queued again, so the walk always
                // ends. For example, values [A] gain A's children B and C, and then their
                // children.
                if (!values.contains(value)) {
                    values.add(value);
                    children.add(id);
                }
            }
            parents = children;
        }
    }
}
