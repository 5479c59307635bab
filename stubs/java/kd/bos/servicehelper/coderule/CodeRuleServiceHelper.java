/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.servicehelper.coderule;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Code rules: one number sequence per entity, kept in the store.
 * <ul>
 * <li>{@code bos_coderule} (optional, one row per entity): {@code bizobject} (entity number), {@code prefix},
 * {@code dateformat} (a SimpleDateFormat pattern, empty = no date part), {@code seqlength} (digits of the sequence).
 * Without a row the rule is: entity number upper-case + yyyyMMdd + 5-digit sequence.</li>
 * <li>{@code bos_coderule_seq} (one row per entity, written here): {@code bizobject}, {@code lastseq} (last number taken).</li>
 * </ul>
 * A number is {@code prefix + date(today) + sequence left-padded with zeros}. The org is not part of the rule.
 */
public class CodeRuleServiceHelper {

    static final String RULE_ENTITY = "bos_coderule";
    static final String SEQ_ENTITY = "bos_coderule_seq";

    private static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
    private static final int DEFAULT_SEQ_LENGTH = 5;

    /** Numbers already taken, per data object (so readNumber on the same object returns its number). */
    private static final Map<DynamicObject, String> TAKEN = Collections.synchronizedMap(new WeakHashMap<>());

    private static final ICodeRuleService SERVICE = new ICodeRuleService() {
        @Override
        public String getNumber(String entityNumber, DynamicObject dataObject, String mainOrgId) {
            return CodeRuleServiceHelper.getNumber(entityNumber, dataObject, mainOrgId);
        }

        @Override
        public String readNumber(String entityNumber, DynamicObject dataObject, String mainOrgId) {
            return CodeRuleServiceHelper.readNumber(entityNumber, dataObject, mainOrgId);
        }
    };

    /** The service registered in kd.bos.service.ServiceFactory for ICodeRuleService. */
    public static ICodeRuleService getService() {
        return SERVICE;
    }

    public static synchronized String getNumber(String entityNumber, DynamicObject dataObject, String mainOrgId) {
        DynamicObject seqRow = BusinessDataServiceHelper.loadSingle(SEQ_ENTITY, "bizobject,lastseq",
                new QFilter[]{new QFilter("bizobject", "=", entityNumber)});
        if (seqRow == null) {
            seqRow = BusinessDataServiceHelper.newDynamicObject(SEQ_ENTITY);
            seqRow.set("bizobject", entityNumber);
        }
        long next = seqRow.getLong("lastseq") + 1;
        seqRow.set("lastseq", next);
        SaveServiceHelper.save(new DynamicObject[]{seqRow});
        String number = format(entityNumber, next);
        if (dataObject != null) {
            TAKEN.put(dataObject, number);
        }
        return number;
    }

    public static synchronized String readNumber(String entityNumber, DynamicObject dataObject, String mainOrgId) {
        String taken = dataObject == null ? null : TAKEN.get(dataObject);
        if (taken != null) {
            return taken;
        }
        DynamicObject seqRow = QueryServiceHelper.queryOne(SEQ_ENTITY, "lastseq",
                new QFilter[]{new QFilter("bizobject", "=", entityNumber)});
        return format(entityNumber, (seqRow == null ? 0L : seqRow.getLong("lastseq")) + 1);
    }

    private static String format(String entityNumber, long seq) {
        DynamicObject rule = QueryServiceHelper.queryOne(RULE_ENTITY, "prefix,dateformat,seqlength",
                new QFilter[]{new QFilter("bizobject", "=", entityNumber)});
        String prefix = entityNumber.toUpperCase();
        String dateFormat = DEFAULT_DATE_FORMAT;
        int seqLength = DEFAULT_SEQ_LENGTH;
        if (rule != null) {
            prefix = StringUtils.trimToEmpty(rule.getString("prefix"));
            dateFormat = StringUtils.trimToEmpty(rule.getString("dateformat"));
            int length = rule.getInt("seqlength");
            if (length > 0) {
                seqLength = length;
            }
        }
        String date = dateFormat.isEmpty() ? "" : new SimpleDateFormat(dateFormat).format(new Date());
        StringBuilder seqText = new StringBuilder(String.valueOf(seq));
        while (seqText.length() < seqLength) {
            seqText.insert(0, '0');
        }
        return prefix + date + seqText;
    }
}
