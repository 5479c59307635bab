/*
 * Validates spreadsheet cells imported for corporate income tax return templates before the import
 * continues. validExcelData takes cells keyed "sheet#row#col", groups them by sheet and then by
 * row in ascending row order, and applies separate rules to sheets A200000, A201020 and A202000.
 * Most rule breaks throw a KDBizException; blank dynamic rows in A200000 instead return an
 * unsuccessful result that carries a question. The InnerParseData subclasses walk the sorted rows
 * of the first two sheets and collect sequence numbers, dynamic-row item names and ordering
 * errors. Item names are then checked against tree entities, filtered by the filing period and by
 * the type-specific filters from appendQFilter.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * 企业所得税申报表导入数据校验
 *
 */
public class QysdsJbImportServiceImpl implements ImportExcelHandler {

    private static Log logger = LogFactory.getLog(QysdsJbImportServiceImpl.class);

    /**
     * Compared with the sheet part of each cell key, the text before the first '#'.
     */
    private static String SHEET_NAME_A200000 = "A200000";
    private static String SHEET_NAME_A201020 = "A201020";
    private static String SHEET_NAME_A202000 = "A202000";

    /**
     * Only templates whose number is in this list are checked; for any other template,
     * validExcelData returns its initial success result unchanged.
     */
    private List<String> templateNumbers = Lists.newArrayList("CITQR2021", "CITQR2023");
    /**
     * Used with String.matches, so the whole value must be digits, optionally followed by one dot
     * and more digits, such as "7" or "7.12"; "7." or "a1" do not match.
     */
    private static String regex = "(\\d+(\\.\\d+)?)";
    /**
     * Localized "是" label; the flag cell read as minCompany is compared with it, and the exception
     * messages tied to that flag refer to small low-profit enterprises.
     */
    private String yes = ResManager.loadKDString("是", "QysdsJbImportServiceImpl_11", "taxc-bdtaxr-common", new Object[0]);

    /**
     * The result starts as success and is set to failure for any region that has a repeated name.
     * An empty map returns success without setting a message.
     */
    @Override
    public ValidDataResultVo checkDynData(Map<String, List<Map.Entry<String, List<Map.Entry<String, String>>>>> dynRowDatas, String sheetName) {
        ValidDataResultVo validDataResultVo = ValidDataResultVo.success();
        if (dynRowDatas.isEmpty()) {
            return validDataResultVo;
        }
        StringBuilder buffer = new StringBuilder();
        // Region keys are parsed as Double so regions sort numerically, e.g. "7", "8", "13"
        // instead of the string order "13", "7", "8"; a non-numeric key makes Double.valueOf throw
        // NumberFormatException.
        List<Map.Entry<String, List<Map.Entry<String, List<Map.Entry<String, String>>>>>> sorts = dynRowDatas.entrySet().stream().sorted(Comparator.comparing(s -> Double.valueOf(s.getKey()))).collect(Collectors.toList());
        for (Map.Entry<String, List<Map.Entry<String, List<Map.Entry<String, String>>>>> sort : sorts) {
            //动态行区域，判断区域内项目是否重复
            String key = sort.getKey();
            List<Map.Entry<String, List<Map.Entry<String, String>>>> rows = sort.getValue();
            //取项目名称列
            List<Map.Entry<String, String>> collect = rows.stream().flatMap(s -> s.getValue().stream().filter(a -> a.getKey().endsWith("#1"))).collect(Collectors.toList());
            //按项目名称分组，取名称相同的行
            Map<String, List<Map.Entry<String, String>>> groups = collect.stream().collect(Collectors.groupingBy(s -> s.getValue()));
            // Keeps only names shared by more than one cell in this region.
            List<Map.Entry<String, List<Map.Entry<String, String>>>> distinctDatas = groups.entrySet().stream().filter(s -> s.getValue().size() > 1).collect(Collectors.toList());
            if (distinctDatas.size() > 0) {
                validDataResultVo.setSuccess(false);
                buffer.append("【");
                buffer.append("sheetName:");
                buffer.append(sheetName);
                // Every cell of each repeated name is reported by its 1-based row; keys "...#4#1"
                // and "...#6#1" give "5,6".
                String numbers = distinctDatas.stream().flatMap(s -> s.getValue().stream()
                        .map(a -> getActualRow(a.getKey()))).collect(Collectors.joining(","));
                buffer.append(String.format(ResManager.loadKDString("动态行%1$s区域第%2$s行项目数据重复", "QysdsJbImportServiceImpl_0", "taxc-bdtaxr-common", new Object[0]), key, numbers));
                buffer.append("】");
            }
            // The buffer accumulates across regions, so after the loop the message lists every
            // region with duplicates, or is empty if none had any.
            validDataResultVo.setMessage(buffer.toString());
        }
        return validDataResultVo;
    }


    @Override
    public ValidDataResultVo validExcelData(Map<String, String> excelDataMap, DynamicObject templateContent) {
        ValidDataResultVo validDataResultVo = ValidDataResultVo.success();
        if (templateNumbers.contains(templateContent.getString("number"))) {
            // These fixed A200000 cells are read before the sheet loop, and both the A200000 and
            // A201020 checks use them; startDate and endDate bound every item lookup.
            String minCompany = excelDataMap.get("A200000#9#9");
            //获取excel所属期间
            String startDate = excelDataMap.get("A200000#1#2");
            String endDate = excelDataMap.get("A200000#1#5");
            //获取统一社会信用代码
            String socialCreditCode = excelDataMap.get("A200000#2#2");
            //按sheet名分组
            Map<String, List<Map.Entry<String, String>>> collect = excelDataMap.entrySet().stream().collect(Collectors.groupingBy(s -> s.getKey().split("#")[0]));
            for (Map.Entry<String, List<Map.Entry<String, String>>> listEntry : collect.entrySet()) {
                String key = listEntry.getKey();
                List<Map.Entry<String, String>> list = listEntry.getValue();
                // The row key keeps everything up to and including the last '#', so "A200000#5#1"
                // and "A200000#5#3" share the row "A200000#5#". Cells within a row keep
                // excelDataMap's iteration order, and the parsers expect the sequence cell first
                // and the name cell second.
                Map<String, List<Map.Entry<String, String>>> rows = list.stream().collect(Collectors.groupingBy(s -> s.getKey().substring(0, s.getKey().lastIndexOf('#') + 1)));
                //将map按key分割。key通过#截取字符串，取第二个值转换为数字进行排序
                List<Map.Entry<String, List<Map.Entry<String, String>>>> sortRows = rows.entrySet().stream().sorted(Comparator.comparing(s -> Integer.parseInt((s.getKey().split("#")[1])))).collect(Collectors.toList());
                if (SHEET_NAME_A200000.equals(key)) {
                    //分离动态行,行号取列
                    A200000InnerParseData parse = new A200000InnerParseData(sortRows).parse();
                    LinkedHashMap<String, String> names = parse.getNames();
                    Map<String, String> dyn7Items = parse.getDyn7Items();
                    Map<String, String> dyn8Items = parse.getDyn8Items();
                    Map<String, String> dyn13Items = parse.getDyn13Items();
                    List<String> dynEmptyRows = parse.getDynEmptyRows();
                    List<String> orderNumbers = parse.getOrderNumbers();
                    // Rows inside the recorded span whose sequence cell is empty, converted to
                    // 1-based row numbers and sorted numerically for the message.
                    List<String> emptyRows = names.entrySet().stream().filter(s -> StringUtil.isEmpty(s.getValue())).map(s -> getActualRow(s.getKey())).sorted(Comparator.comparing(Integer::parseInt)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(emptyRows)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s第【%2$s】行项目第一列不能为空", "QysdsJbImportServiceImpl_4", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000, emptyRows.stream().collect(Collectors.joining(","))));
                    }
                    // orderNumbers is filled by isIncrease at the end of parse; a non-empty list
                    // means the sequence values are out of order.
                    if (!CollectionUtils.isEmpty(orderNumbers)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s第一列项目序号：【%2$s】顺序有误，请重新检查", "QysdsJbImportServiceImpl_6", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000, orderNumbers.stream().collect(Collectors.joining(","))));
                    }
                    //判断name列的值，判断动态行是否重复->计数器
                    Map<String, AtomicInteger> counter = new HashMap<>(16);
                    // Counts each sequence value across the recorded rows; two rows both holding
                    // "7.1" give a count of 2.
                    names.entrySet().stream().forEach(s -> counter.computeIfAbsent(s.getValue(), k -> new AtomicInteger()).getAndIncrement());
                    List<Map.Entry<String, AtomicInteger>> repeats = counter.entrySet().stream()
                            .filter(s -> s.getValue().intValue() > 1).sorted(Comparator.comparing(c -> c.getKey().matches(regex) ? Double.parseDouble(c.getKey()) : Double.MAX_VALUE)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(repeats)) {
                        String name = repeats.stream().map(s -> s.getKey()).collect(Collectors.joining("，"));
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行序号【%2$s】重复", "QysdsJbImportServiceImpl_5", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000, name));
                    }
                    Map<String, String> errorMaps = new HashMap<>(32);
                    // Returns only the dynamic items whose name has no match in tpo_discount_tree
                    // for the given type and period, keyed by sequence number such as "7.2".
                    BiFunction<Map<String, String>, String, Map<String, String>> biFunction =
                            (dynItems, type) ->
                                    dynItems.entrySet().stream().filter(s -> !existsItem("tpo_discount_tree", s.getValue(), type, startDate, endDate))
                                            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
                    if (!dyn7Items.isEmpty()) {
                        errorMaps.putAll(biFunction.apply(dyn7Items, "7"));
                    }
                    if (!dyn8Items.isEmpty()) {
                        errorMaps.putAll(biFunction.apply(dyn8Items, "8"));
                    }
                    if (!dyn13Items.isEmpty()) {
                        errorMaps.putAll(biFunction.apply(dyn13Items, "13"));
                    }
                    if (!errorMaps.isEmpty()) {
                        // Sequence numbers are sorted as strings, so "13.1" is listed before
                        // "7.2".
                        String msg = String.format(ResManager.loadKDString("sheet页：%1$s第【%2$s】申报事项名称有误", "QysdsJbImportServiceImpl_3", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000, errorMaps.entrySet().stream().map(s -> s.getKey()).sorted().collect(Collectors.joining("，")));
                        throw new KDBizException(msg);
                    }
                    // Blank dynamic rows do not throw: the result is marked unsuccessful with a
                    // question, and the checks below still run, so a later exception still ends
                    // the validation.
                    if (dynEmptyRows != null && dynEmptyRows.size() > 0) {
                        validDataResultVo.setSuccess(false);
                        validDataResultVo.setMessage(String.format(ResManager.loadKDString("sheet页：%1$s第【%2$s】行包含空白数据，是否继续导入？", "QysdsJbImportServiceImpl_1", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000, dynEmptyRows.stream().collect(Collectors.joining(","))));
                    }
                    // 独立核算单位
                    boolean isMinComp = yes.equals(minCompany);
                    boolean independenceOrg = isIndependenceOrg(socialCreditCode, DateUtils.stringToDate(startDate), DateUtils.stringToDate(endDate));
                    // The row-13 limits apply only when isIndependenceOrg finds no matching group
                    // record. Three 13.x items fail for any enterprise; two fail only when
                    // isMinComp is true.
                    if (!independenceOrg) {
                        // dyn13Items holds only 13.x rows with a non-empty name, so rows with
                        // blank names do not count toward this limit.
                        if (dyn13Items.size() > 2) {
                            throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行减免所得税额条目，不允许超过两条！", "QysdsJbImportServiceImpl_5", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
                        }
                        if (isMinComp && dyn13Items.size() > 1) {
                            throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,企业属于小型微利企业，动态行第13行减免所得税额条目，不允许超过一条！", "QysdsJbImportServiceImpl_5", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
                        }
                        if (dyn13Items.size() > 0) {
                            // Resolves the row-13 names to item numbers and checks which
                            // combinations are allowed.
                            checkDynData(dyn13Items, isMinComp, startDate, endDate);
                        }
                    }
                } else if (SHEET_NAME_A201020.equals(key)) {
                    // Same steps as A200000, but the recorded span runs from sequence "1" to "3",
                    // dynamic prefixes are "1." and "2.", and there is no blank-row warning.
                    A201020InnerParseData parse = new A201020InnerParseData(sortRows).parse();
                    Map<String, String> dyn1Items = parse.getDyn1Items();
                    Map<String, String> dyn2Items = parse.getDyn2Items();
                    LinkedHashMap<String, String> names = parse.getNames();
                    List<String> orderNumbers = parse.getOrderNumbers();
                    Map<String, String> errorMaps = new HashMap<>(32);
                    List<String> emptyRows = names.entrySet().stream().filter(s -> StringUtil.isEmpty(s.getValue())).map(s -> getActualRow(s.getKey())).sorted(Comparator.comparing(Integer::parseInt)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(emptyRows)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s第【%2$s】行项目第一列不能为空", "QysdsJbImportServiceImpl_4", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A201020, emptyRows.stream().collect(Collectors.joining(","))));
                    }
                    if (!CollectionUtils.isEmpty(orderNumbers)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s第一列项目序号：【%2$s】顺序有误，请重新检查", "QysdsJbImportServiceImpl_6", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A201020, orderNumbers.stream().collect(Collectors.joining(","))));
                    }
                    //判断name列的值，判断动态行是否重复->计数器
                    Map<String, AtomicInteger> counter = new HashMap<>(16);
                    names.entrySet().stream().forEach(s -> counter.computeIfAbsent(s.getValue(), k -> new AtomicInteger()).getAndIncrement());
                    List<Map.Entry<String, AtomicInteger>> repeats = counter.entrySet().stream()
                            .filter(s -> s.getValue().intValue() > 1).sorted(Comparator.comparing(c -> c.getKey().matches(regex) ? Double.parseDouble(c.getKey()) : Double.MAX_VALUE)).collect(Collectors.toList());
                    if (!CollectionUtils.isEmpty(repeats)) {
                        String name = repeats.stream().map(s -> s.getKey()).collect(Collectors.joining("，"));
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行序号【%2$s】重复", "QysdsJbImportServiceImpl_5", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A201020, name));
                    }
                    BiFunction<Map<String, String>, String, Map<String, String>> biFunction =
                            (dynItems, type) ->
                                    dynItems.entrySet().stream().filter(s -> !existsItem("tpo_yearitems_tree", s.getValue(), type, startDate, endDate))
                                            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
                    if (!dyn1Items.isEmpty()) {
                        errorMaps.putAll(biFunction.apply(dyn1Items, "1.1"));
                    }
                    if (!dyn2Items.isEmpty()) {
                        errorMaps.putAll(biFunction.apply(dyn2Items, "2.1"));
                    }
                    if (!errorMaps.isEmpty()) {
                        String msg = String.format(ResManager.loadKDString("sheet页：%1$s第【%2$s】申报事项名称有误", "QysdsJbImportServiceImpl_3", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A201020, errorMaps.entrySet().stream().map(s -> s.getKey()).sorted().collect(Collectors.joining("，")));
                        throw new KDBizException(msg);
                    }
                } else if (SHEET_NAME_A202000.equals(key)) {
                    // Localized "合计" label; a row whose first cell equals it is left out of the
                    // sequence checks.
                    String msg = ResManager.loadKDString("合计", "QysdsJbImportServiceImpl_6", "taxc-bdtaxr-common", new Object[0]);
                    //序号重复
                    Map<String, String> rowMap = sortRows.stream().filter(s -> Integer.parseInt(s.getKey().split("#")[1]) >= 8)
                            .map(s -> s.getValue().get(0)).filter(v -> !v.getValue().equals(msg))
                            .collect(Collectors.toMap(k -> k.getKey().split("#")[1], Map.Entry::getValue));

                    // Counts each sequence value; the values "1", "2", "2" report "2".
                    List<String> repRow = rowMap.values().stream().collect(Collectors.groupingBy(s -> s, Collectors.counting())).entrySet().stream().filter(entry -> entry.getValue() > 1).map(Map.Entry::getKey).collect(Collectors.toList());
                    if (repRow.size() > 0) {
                        String rep = String.join("，", repRow);
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行序号【%2$s】重复", "QysdsJbImportServiceImpl_7", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A202000, rep));
                    }
                    // Reports empty sequence cells by their rowMap key, the raw row index.
                    List<String> emptyRows = rowMap.entrySet().stream().filter(r -> StringUtil.isEmpty(r.getValue())).map(Map.Entry::getKey).collect(Collectors.toList());
                    if (emptyRows.size() > 0) {
                        String empty = String.join("，", emptyRows);
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s第【%2$s】行项目第一列不能为空", "QysdsJbImportServiceImpl_8", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A202000, empty));
                    }
                    // "\\d+" accepts digits only, so "1.5" or "-1" is rejected.
                    List<String> intRow = rowMap.values().stream().filter(s -> !s.matches("\\d+")).collect(Collectors.toList());
                    if (intRow.size() > 0) {
                        String empty = String.join("，", intRow);
                        throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行序号【%2$s】必须为整数", "QysdsJbImportServiceImpl_9", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A202000, empty));
                    }
                }
            }
        }
        return validDataResultVo;
    }

    /**
     * 独立核算单位
     *
     * @param socialCreditCode 统一社会信用代码
     * @param startDate        所属期起
     * @param endDate          所属期止
     * @return 是否独立核算单位
     */
    private boolean isIndependenceOrg(String socialCreditCode, Date startDate, Date endDate) {
        // Finds tax main org ids for the single social credit code.
        TaxResult<List<Long>> listTaxResult = TaxcMainDataServiceHelper.queryTaxcMainOrgIdsByUnifiedsocialCodes(Collections.singletonList(socialCreditCode));
        // orgid stays 0 when the lookup fails or returns no ids, and the group query below then
        // filters on id 0.
        Long orgid = 0L;
        if (listTaxResult.isSuccess()) {
            List<Long> data = listTaxResult.getData();
            if (!CollectionUtils.isEmpty(data)) {
                // Only the first returned id is used.
                orgid = data.get(0);
            }
        }
        // Logs the lookup's message whether the lookup succeeded or failed.
        logger.info("queryTaxcMainOrgIdsByUnifiedsocialCodes  Result: " + listTaxResult.getMessage());
        QFilter q1 = new QFilter("orgrow.orgid", "=", orgid);
        QFilter q2 = new QFilter("taxtype", "=", "qysds");
        QFilter q3 = new QFilter("billstatus", "=", "C");
        QFilter q4 = new QFilter("effectdate", "<=", startDate);
        // A group record qualifies if it has no invalid date or is invalidated on or after the
        // period end.
        QFilter q5 = new QFilter("invaliddate", "is null", null).or(new QFilter("invaliddate", ">=", endDate));
        QFilter q6 = new QFilter("status", "=", "2");
        // All six filters are combined. The result is true if any qysds group record for the org
        // has bill status "C" and status "2", takes effect on or before the period start, and is
        // still valid at the period end.
        return QueryServiceHelper.exists("tctb_org_group_latest", new QFilter[]{q1, q2, q3, q4, q5, q6});
    }

    /**
     * A single matched item must be JMSE00100 for a small low-profit enterprise and must not be
     * JMSE00100 otherwise.
     */
    private void checkDynData(Map<String, String> dyn13Items, boolean isMinComp, String startDate, String endDate) {

        // 可与JMSE00601同时存在的优惠项目编码
        List<String> checkNumbers = Arrays.asList("JMSE00301A", "JMSE00302A", "JMSE00303A", "JMSE00304A",
                "JMSE00305A", "JMSE00308A", "JMSE00309A", "JMSE00302B", "JMSE00303B", "JMSE00304B",
                "JMSE00306B", "JMSE00307B", "JMSE00308B", "JMSE00309B", "JMSE00602");

        // Item names from the row-13 cells, searched with "in".
        List<String> names = dyn13Items.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
        // Uses the same type-13 filter and period conditions as existsItem.
        QFilter qFilter = appendQFilter("13");
        QFilter nameFilter = new QFilter("name", "in", names);
        // The item must start on or before the period start and either end on or after the period
        // end or have no end date.
        QFilter q1 = new QFilter("start", "<=", DateUtils.stringToDate(startDate)).and("end", ">=", DateUtils.stringToDate(endDate));
        QFilter q2 = new QFilter("start", "<=", DateUtils.stringToDate(startDate)).and("end", "is null", null);
        QFilter q3 = new QFilter("enable", "=", "1");
        QFilter q4 = new QFilter("template", "=", "qysdsyj");
        QFilter dateFilter = q1.or(q2);
        QFilter[] filters = {nameFilter, dateFilter, q3, q4, qFilter};
        // Only the number field is read. The number of matches can differ from the number of
        // names, for example when two tree nodes share a name.
        DynamicObjectCollection checkList = QueryServiceHelper.query("tpo_discount_tree", "number", filters);
        // The existsItem check above uses the same filters for each name and throws before this
        // point if any name has no match, so at least one row comes back here.
        String number1 = checkList.get(0).getString("number");
        //只有一条优惠项时，小型微利企业只能选择JMSE00100
        if (checkList.size() == 1 && isMinComp && !"JMSE00100".equals(number1)) {
            throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,企业属于小型微利企业，动态行第13行减免所得税额优惠项不符合", "QysdsJbImportServiceImpl_11", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
        }
        //非小型微利企业不能选择JMSE00100
        if (checkList.size() == 1 && !isMinComp && "JMSE00100".equals(number1)) {
            throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,企业不属于小型微利企业，动态行第13行减免所得税额优惠项不符合", "QysdsJbImportServiceImpl_11", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
        }
        // Only the first two matches are compared. The only pair accepted is JMSE00601 plus one
        // code from checkNumbers, in either order. JMSE00601 with JMSE00302B passes; JMSE00302B
        // with JMSE00303B fails the check on number1; any pair containing JMSE00100 fails.
        if (checkList.size() > 1) {
            String number2 = checkList.get(1).getString("number");
            //JMSE00100不能与其他优惠项同时存在
            if ("JMSE00100".equals(number1) || "JMSE00100".equals(number2)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在专属小型微利企业的优惠项目，不允许超过一条！", "QysdsJbImportServiceImpl_12", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
            if ("JMSE00601".equals(number1) && !checkNumbers.contains(number2)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择", "QysdsJbImportServiceImpl_13", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
            if ("JMSE00601".equals(number2) && !checkNumbers.contains(number1)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择", "QysdsJbImportServiceImpl_14", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
            if (checkNumbers.contains(number1) && !"JMSE00601".equals(number2)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择", "QysdsJbImportServiceImpl_15", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
            if (checkNumbers.contains(number2) && !"JMSE00601".equals(number1)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择", "QysdsJbImportServiceImpl_15", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
            if (!checkNumbers.contains(number1) && !"JMSE00601".equals(number1)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择", "QysdsJbImportServiceImpl_15", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
            if (!checkNumbers.contains(number2) && !"JMSE00601".equals(number2)) {
                throw new KDBizException(String.format(ResManager.loadKDString("sheet页：%1$s,动态行第13行,存在相冲突的减免所得税额优惠项目，请重新选择", "QysdsJbImportServiceImpl_15", "taxc-bdtaxr-common", new Object[0]), SHEET_NAME_A200000));
            }
        }

    }

    /**
     * Walks the sorted A200000 rows once. It records sequence values from the row "1" through the
     * row "15", collects names for 7.x, 8.x and 13.x rows, and notes blank dynamic rows inside
     * that span.
     */
    private class A200000InnerParseData extends InnerParseData {
        /**
         * Each dynamic map is keyed by sequence number, e.g. "7.1", with the item name as value;
         * rows with an empty name are not stored.
         */
        private Map<String, String> dyn7Items = new HashMap<>(32);
        private Map<String, String> dyn8Items = new HashMap<>(32);
        private Map<String, String> dyn13Items = new HashMap<>(32);

        public A200000InnerParseData(List<Map.Entry<String, List<Map.Entry<String, String>>>> sortRows) {
            super(sortRows);
        }

        public Map<String, String> getDyn7Items() {
            return dyn7Items;
        }

        public Map<String, String> getDyn8Items() {
            return dyn8Items;
        }

        public Map<String, String> getDyn13Items() {
            return dyn13Items;
        }

        /**
         * Must be called before the getters; it returns this so the caller can chain.
         */
        private A200000InnerParseData parse() {
            for (Map.Entry<String, List<Map.Entry<String, String>>> sortRow : super.sortRows) {
                Map.Entry<String, String> entry = sortRow.getValue().get(0);
                //以1开头
                if (entry.getValue().equals("1")) {
                    super.record = Boolean.TRUE;
                }
                if (super.record) {
                    super.names.put(sortRow.getKey(), sortRow.getValue().get(0).getValue());
                }
                //判断行是否是动态行
                //判断动态行是否空白行
                if (super.record && isEmptyRow(sortRow) && isDynRows(sortRow)) {
                    super.dynEmptyRows.add(getActualRow(sortRow.getKey()));
                }
                //动态行
                recordRow(dyn7Items, sortRow, entry, "7.");
                recordRow(dyn8Items, sortRow, entry, "8.");
                recordRow(dyn13Items, sortRow, entry, "13.");
                //以15结尾
                if (entry.getValue().equals("15")) {
                    super.record = Boolean.FALSE;
                }
            }
            // isIncrease fills orderNumbers as a side effect; its return value is not needed here.
            super.isIncrease(super.names.values().stream().collect(Collectors.toList()));
            return this;
        }
    }

    /**
     * Shared parse state: the sorted rows, the row key to sequence value map (in row order), blank
     * dynamic rows, ordering errors and the record flag. The subclasses read and write these
     * private fields directly through super.
     */
    private abstract class InnerParseData {
        private List<Map.Entry<String, List<Map.Entry<String, String>>>> sortRows;
        private List<String> dynEmptyRows = new ArrayList<>(16);
        private LinkedHashMap<String, String> names = new LinkedHashMap<>(32);
        /**
         * Set by the subclass parse loops to mark whether the current row lies inside the recorded
         * span.
         */
        private Boolean record = Boolean.FALSE;
        private List<String> orderNumbers = new ArrayList<>();

        public InnerParseData(List<Map.Entry<String, List<Map.Entry<String, String>>>> sortRows) {
            this.sortRows = sortRows;
        }

        public List<String> getDynEmptyRows() {
            return dynEmptyRows;
        }

        public LinkedHashMap<String, String> getNames() {
            return names;
        }

        public void setNames(LinkedHashMap<String, String> names) {
            this.names = names;
        }

        public List<String> getOrderNumbers() {
            return orderNumbers;
        }

        /**
         * 项目序号是否是有序结果
         *
         * @param elements
         * @return
         */
        private List<String> isIncrease(List<String> elements) {
            //输入顺序值
            List<String> inputSort = elements.stream().filter(s -> s.matches(regex)).collect(Collectors.toList());
            //顺序值处理：1、按整数分组；2、按整数排序
            Map<String, List<String>> groupByMaps = inputSort.stream().collect(Collectors.groupingBy(s -> s.split("\\.")[0]));
            // Numeric values are grouped by integer part, and the groups are ordered numerically.
            // The inputs "1","2","7","7.2","7.1","8" give groups 1, 2, 7 and 8, with group 7
            // holding "7","7.2","7.1". Each grouping entry is stored as both key and value, and
            // only the value is used.
            LinkedHashMap<Map.Entry<String, List<String>>, Map.Entry<String, List<String>>> sortByKey = groupByMaps.entrySet().stream()
                    .sorted(Comparator.comparing(s -> new BigDecimal(s.getKey())))
                    .collect(Collectors.toMap(t -> t, t1 -> t1, (oldVal, newVal) -> oldVal, LinkedHashMap::new));
            //按小数排序
            sortByKey.entrySet().forEach(s -> {
                // sortByValue orders each group's list in place; group 7 becomes "7","7.1","7.2".
                s.setValue(sortByValue(s.getValue()));
            });
            // Flattening the groups gives the expected order "1","2","7","7.1","7.2","8".
            List<String> standardSort = sortByKey.entrySet().stream().flatMap(s -> s.getValue().getValue().stream()).collect(Collectors.toList());
            // Both lists hold the same values, so they have the same length. In the example,
            // positions 4 and 5 differ, so "7.2" and "7.1" are reported. Non-numeric values are
            // filtered out above and do not take part.
            for (int i = 0; i < standardSort.size(); i++) {
                String standard = standardSort.get(i);
                String input = inputSort.get(i);
                if (standard.compareTo(input) != 0) {
                    // The text ".0" is removed from each reported value.
                    orderNumbers.add(input.replace(".0", ""));
                }
            }
            return orderNumbers;
        }
    }

    /**
     * Records the span from sequence "1" to "3" inclusive and collects item names for 1.x and 2.x
     * rows; it tracks no blank rows.
     */
    private class A201020InnerParseData extends InnerParseData {
        private Map<String, String> dyn1Items = new HashMap<>(32);
        private Map<String, String> dyn2Items = new HashMap<>(32);

        public A201020InnerParseData(List<Map.Entry<String, List<Map.Entry<String, String>>>> sortRows) {
            super(sortRows);
        }

        public Map<String, String> getDyn1Items() {
            return dyn1Items;
        }

        public Map<String, String> getDyn2Items() {
            return dyn2Items;
        }

        private A201020InnerParseData parse() {
            for (Map.Entry<String, List<Map.Entry<String, String>>> sortRow : super.sortRows) {
                // The first cell of each row is taken as its sequence value.
                Map.Entry<String, String> entry = sortRow.getValue().get(0);
                //以1开头才记录
                if (entry.getValue().equals("1")) {
                    super.record = Boolean.TRUE;
                }
                if (super.record) {
                    super.names.put(sortRow.getKey(), sortRow.getValue().get(0).getValue());
                }
                //动态行
                recordRow(dyn1Items, sortRow, entry, "1.");
                recordRow(dyn2Items, sortRow, entry, "2.");
                //以3结尾
                if (entry.getValue().equals("3")) {
                    super.record = Boolean.FALSE;
                }
            }
            super.isIncrease(super.names.values().stream().collect(Collectors.toList()));
            return this;
        }
    }

    /**
     * map按值排序
     *
     * @param value
     * @return
     */
    private Map.Entry<String, List<String>> sortByValue(Map.Entry<String, List<String>> value) {
        // A group with one value needs no sorting.
        if (value.getValue().size() == 1) {
            return value;
        }
        // The sorted list replaces the list on the same entry, so the grouping map sees the new
        // order.
        List<String> collect = value.getValue().stream().sorted(Comparator.comparing(s -> getFormatBigDecimal(s))).collect(Collectors.toList());
        value.setValue(collect);
        return value;
    }

    /**
     * Scales a value by ten for each digit after the dot, so the fraction compares like a whole
     * number within a group. "7.2" gives 72, "7.9" gives 79 and "7.10" gives 710, so "7.10" sorts
     * after "7.9". Text without a dot is returned unscaled; "7" gives 7.
     */
    private BigDecimal getFormatBigDecimal(String text) {
        //获取小数位
        int i = text.indexOf('.');
        if(i==-1){
            return new BigDecimal(text);
        }
        // Number of digits after the dot; for "7.10", ".10" has length 3, so length is 2.
        int length = text.substring(i).length() - 1;
        //整数扩展
        BigDecimal temp = BigDecimal.ONE;
        for (int i1 = 0; i1 < length; i1++) {
            temp = temp.multiply(BigDecimal.TEN);
        }
        return new BigDecimal(text).multiply(temp);
    }


    /**
     * key转真正的行
     *
     * @param key
     */
    private String getActualRow(String key) {
        // Turns a 0-based row index into a 1-based spreadsheet row. Both "A200000#5#" and
        // "A200000#5#1" give "6", because split drops the trailing empty part.
        return String.valueOf(Integer.parseInt(key.split("#")[1]) + 1);
    }

    /**
     * 是否动态行
     *
     * @param sortRow
     * @return
     */
    private boolean isDynRows(Map.Entry<String, List<Map.Entry<String, String>>> sortRow) {
        // Tests the row's first cell, the sequence value, for the three A200000 dynamic prefixes.
        String value = sortRow.getValue().get(0).getValue();
        return value.startsWith("7.") || value.startsWith("8.") || value.startsWith("13.");
    }

    /**
     * 记录行
     *
     * @param map
     * @param sortRow
     * @param entry
     * @param key
     */
    private void recordRow(Map<String, String> map, Map.Entry<String, List<Map.Entry<String, String>>> sortRow, Map.Entry<String, String> entry, String key) {
        // The sequence must start with the prefix including its dot, so "7." does not match
        // "17.1". The row must have a second cell, which holds the item name.
        if (entry.getValue().startsWith(key)) {
            Map.Entry<String, String> itemName = sortRow.getValue().get(1);
            if (StringUtil.isNotEmpty(itemName.getValue())) {
                map.put(entry.getValue(), itemName.getValue());
            }
        }
    }

    /**
     * 校验是否存在对应的项目名称
     *
     * @param entityName 实体名称
     * @param name       项目名称
     * @param type       类型  7-免税、减计收入及加计扣除 8-所得减免 13-减免所得税额 1.1、2.1-加速折旧
     * @return true-存在 false-不存在
     */
    private Boolean existsItem(String entityName, String name, String type, String startDate, String endDate) {
        // Combines all filters: an exact name, validity over the whole period (start on or before
        // the period start, end on or after the period end or no end), enabled, template qysdsyj,
        // and the type filter. Returns whether any row matches.
        QFilter qFilter = appendQFilter(type);
        QFilter nameFilter = new QFilter("name", "=", name);
        QFilter q1 = new QFilter("start", "<=", DateUtils.stringToDate(startDate)).and("end", ">=", DateUtils.stringToDate(endDate));
        QFilter q2 = new QFilter("start", "<=", DateUtils.stringToDate(startDate)).and("end", "is null", null);
        QFilter q3 = new QFilter("enable", "=", "1");
        QFilter q4 = new QFilter("template", "=", "qysdsyj");
        QFilter dateFilter = q1.or(q2);
        QFilter[] filters = {nameFilter, dateFilter, q3, q4, qFilter};
        return QueryServiceHelper.exists(entityName, filters);
    }

    /**
     * 查询条件
     *
     * @param type
     * @return QFilter
     */
    private QFilter appendQFilter(String type) {
        // Type "7" matches a longnumber containing any of three codes. Types "8" and "13" match
        // the root code exactly or with a dot and more text after it, because those patterns have
        // no leading wildcard, and "13" also excludes three numbers. "1.1" and "2.1" match "acce"
        // or the acce.10 or acce.20 path, and "2.1" also excludes JSZJ1020. Any other type returns
        // null.
        QFilter q1 = null;
        if (type.equals("7")) {
            q1 = new QFilter("longnumber", "like", "%YJ-JJSR2021%").or(new QFilter("longnumber", "like", "%YJ-MSSR2021%")).or(new QFilter("longnumber", "like", "%YJ-JJKC2021%"));
        } else if (type.equals("8")) {
            q1 = new QFilter("longnumber", "like", "YJ-SDJM2021").or(new QFilter("longnumber", "like", "YJ-SDJM2021.%"));
        } else if (type.equals("13")) {
            q1 = new QFilter("longnumber", "like", "YJ-JMSE2021").or(new QFilter("longnumber", "like", "YJ-JMSE2021.%"))
                    //去掉3项特殊减免项目
                    .and(new QFilter("number", "not in", new String[]{"JMSE00306A", "JMSE00307A", "JMSE00604"}));
        } else if (type.equals("1.1")) {
            q1 = new QFilter("longnumber", "=", "acce").or(new QFilter("longnumber", "like", "%acce.10%"));
        } else if (type.equals("2.1")) {
            //排除JSZJ1020
            q1 = new QFilter("longnumber", "=", "acce").or(new QFilter("longnumber", "like", "%acce.20%")).and(new QFilter("number", "!=", "JSZJ1020"));
        }
        return q1;
    }

    private boolean isEmptyRow(Map.Entry<String, List<Map.Entry<String, String>>> row) {
        // Picks the cells of columns 1 and 10 by key suffix. The code expects both to be present,
        // with column 1 first in the row's list.
        List<String> collect = row.getValue().stream().filter(s -> s.getKey().endsWith("#1") || s.getKey().endsWith("#10")).map(s -> s.getValue()).collect(Collectors.toList());
        String cloumn1 = collect.get(0);
        String cloumn10 = collect.get(1);
        //金额为0认定为空行
        return StringUtil.isEmpty(cloumn1) && (StringUtil.isEmpty(cloumn10) || "0".equals(cloumn10));
    }
}
