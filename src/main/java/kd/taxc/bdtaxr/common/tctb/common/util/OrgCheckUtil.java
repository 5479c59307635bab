/*
 * Checks whether the current user may work with a tax organization in a form, and picks a default
 * organization. Most check methods return true when a check fails, after showing an error
 * notification on the view. searchCheck does the reverse and returns true when the organization
 * passes. The checks each method contains run in a fixed order: permission, license, organization
 * use control, taxpayer status, then tax-category enablement in tctb_tax_main. Each method stops
 * at the first failure. Several steps call the remote OrgCheckService through
 * DispatchServiceHelper, which answers with a map whose "code" of "true" marks failure and whose
 * "failInfo" holds the message.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.PermItemConst;
import kd.taxc.bdtaxr.common.constant.TaxAppEnum;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.tctb.helper.LicenseCheckServiceHelper;
import kd.taxc.bdtaxr.common.tctb.helper.TaxOrgTakeRelationServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.TaxBaseDataUtils;

/**
 * 组织校验
 */
public class OrgCheckUtil {

    /**
     * Entity whose metadata getTaxOrgInfo uses to build a new in-memory object; only that object's
     * taxorg field is set.
     */
    private static final String TCTB_ORG_TAKEDATA = "tctb_org_takedata";

    /**
     * 组织校验
     */
    public static boolean checkById(IFormView view, String orgId, String appid, String entityid) {
        // The organization row is read first so its name can go into the permission message and
        // its id can be passed to orgEnable. The method returns true when EDIT permission, the
        // license or use control fails, and false when all three pass.
        DynamicObjectCollection org = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(appid, entityid, PermItemConst.EDIT);
        // Because && short-circuits, Long.parseLong runs only when the user lacks all-organization
        // permission, so orgId must then be a numeric id string.
        if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))) {
            view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。","OrgCheckUtil_0","taxc-bdtaxr-common",new Object[0]),org.get(0).getString("name")));
            return true;
        }
        // LicenseCheckServiceHelper.check follows the same convention as this class: true means
        // the check failed, so the result is returned as is.
        if (LicenseCheckServiceHelper.check(orgId, view, appid)) {
            //许可校验不通过，退出
            return true;
        }
        if (orgEnable(view, org,true)) {
            return true;
        }
        return false;
    }

    /**
     * 组织校验
     */
    public static boolean checkByElseForm(IFormView view, String orgId, String appid, String categoryType,String formid) {
        // Unlike checkById, this method checks VIEW permission for the given formid rather than
        // the view's own entity, and it adds the taxpayer and tax-category checks.
        DynamicObjectCollection org = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));
        // A null, empty or "0" orgId skips every check and falls through to the "no available tax
        // organization" notification at the end, which returns true.
        if (!EmptyCheckUtils.isEmpty(orgId) && !Objects.equals("0",orgId)) {
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(appid, formid, PermItemConst.VIEW);
            if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))) {
                view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。","OrgCheckUtil_0","taxc-bdtaxr-common",new Object[0]),org.get(0).getString("name")));
                return true;
            }
            if (LicenseCheckServiceHelper.check(orgId, view, appid)) {
                //许可校验不通过，退出
                return true;
            }
            if (orgEnable(view, org,true)) {
                return true;
            }
            // Runs after the use-control check, so a taxpayer message appears only for an
            // organization that passed permission, license and use control.
            if (isTaxPayerAuth(view, orgId,true)) {
                return true;
            }
            if (null != categoryType) {
                // The display name is used only in the not-enabled message below.
                String categoryent = getCategoryentName(categoryType);
                QFilter qFilter = null;
                // For TCRET, qFilter stays null, so the query carries no tax-type condition and
                // matches on organization and taxation system.
                if (!TaxAppEnum.TCRET.getAppid().equalsIgnoreCase(appid)) {//TCRET 应用不按税种过滤
                    qFilter = new QFilter("categoryentryentity.taxtype", "=", categoryType);
                }
                // Only tax main rows under the CHN taxation system are considered.
                QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
                DynamicObjectCollection list = QueryServiceHelper.query("tctb_tax_main",
                        "orgid.name,categoryentryentity.taxpayertype,categoryentryentity.enable",
                        new QFilter[]{new QFilter("orgid", "=", Long.parseLong(orgId)),
                                qFilter,
                                taxationsys
                        });
                // No matching tax main row means the organization has no taxpayer record for this
                // tax, so the user is asked to complete it.
                if (list.size() <= 0) {
                    view.showErrorNotification(ResManager.loadKDString("请完善纳税主体信息。","OrgCheckUtil_2","taxc-bdtaxr-common",new Object[0]));
                    return true;
                }
                // Only the first returned row is inspected. With the tax-type filter applied, its
                // entry fields belong to categoryType.
                DynamicObject taxMain = list.get(0);
                // Only the exact value "0" in enable blocks the organization. Any other value,
                // including null, lets it pass.
                if (Objects.equals("0", taxMain.getString("categoryentryentity.enable"))) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%1$s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                    return true;
                }
            }
            return false;
        }
        view.showErrorNotification(ResManager.loadKDString("未找到可用的税务组织。","OrgCheckUtil_10","taxc-bdtaxr-common",new Object[0]));
        return true;
    }

    /**
     * Maps each row's id into a list and delegates to the list overload. An empty collection
     * returns null without calling the remote service.
     */
    public static Long setDefaultOrg(IFormView view, Long orgid, DynamicObjectCollection permOrgs) {
        if (permOrgs.isEmpty()) {
            return null;
        }
        return setDefaultOrg(view, orgid, permOrgs.stream().map(p -> (p.getLong("id"))).collect(Collectors.toList()));
    }

    /**
     * Uses the view's entity and app to ask for the taxpayer organizations this user may VIEW. For
     * example, with data [5, 9], orgid 9 returns 9, orgid 7 returns 5, and empty data returns
     * null.
     */
    public static Long setDefaultOrg(Long orgid, Long userId, IFormView view) {
        String entityid = view.getEntityId();
        String appid = view.getFormShowParameter().getAppId();
        TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByIsTaxpayerWithPerm(userId, appid, entityid, PermItemConst.VIEW);
        if (taxResult.isSuccess()) {
            List<Long> data = taxResult.getData();
            if(data.contains(orgid)){
                return orgid;
            }
            if (data.size() > 0) {
                return data.get(0);
            }else {
                return null;
            }
        }else {
            // When the service call fails, its message is shown and no default is chosen.
            view.showErrorNotification(taxResult.getMessage());
            return null;
        }

    }

    /**
     * An empty or null list returns null at once. Otherwise OrgCheckService.setDefaultOrg chooses
     * from orgList with orgid as the preference, and its map carries either "orgid" or "failInfo".
     */
    public static Long setDefaultOrg(IFormView view, Long orgid, List<Long> orgList) {
        if (CollectionUtils.isEmpty(orgList)) {
            return null;
        }
        Map<String, Object> map = (Map<String, Object>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "setDefaultOrg", new Object[]{orgid, orgList});
        // ObjectUtils.isEmpty treats a null entry as empty. view may be null here, in which case
        // the fail message is silently dropped.
        if (org.apache.commons.lang3.ObjectUtils.isEmpty(map.get("orgid"))) {
            //未返回orgid，表示没有可用的默认组织
            if (view != null) {
                view.showErrorNotification((String) map.get("failInfo"));
            }
            return null;
        }
        // The cast requires the service to return the id as a Long.
        return (Long) map.get("orgid");
    }

    /**
     * 组织校验
     */
    public static boolean check(IFormView view, String orgId, String appid, String categoryType) {
        // Same flow as checkByElseForm, except that permission comes from the view itself and the
        // organization name for the message comes from bos_org.
        DynamicObjectCollection org = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));
        if (!EmptyCheckUtils.isEmpty(orgId) && !Objects.equals("0",orgId)) {
            String entityId = view.getEntityId();
            // For the entity rdesd_hzb_gx_declare the permission step is skipped entirely.
            // License, use control and later checks still run.
            boolean isNoPermView = "rdesd_hzb_gx_declare".equalsIgnoreCase(entityId);
            if(!isNoPermView){
                HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
                if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))) {
                    String orgname = "";
                    // The name is read from bos_org, and orgname stays empty when no row is found.
                    DynamicObject bosorg = QueryServiceHelper.queryOne("bos_org", "name", new QFilter[]{new QFilter("id", "=", Long.parseLong(orgId))});
                    if (bosorg != null) {
                        orgname = bosorg.getString("name");
                    }
                    view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。","OrgCheckUtil_0","taxc-bdtaxr-common",new Object[0]),orgname));
                    return true;
                }
            }
            if (LicenseCheckServiceHelper.check(orgId, view, appid)) {
                //许可校验不通过，退出
                return true;
            }
            if (orgEnable(view, org,true)) {
                return true;
            }
            if (isTaxPayerAuth(view, orgId,true)) {
                return true;
            }
            if (null != categoryType) {
                String categoryent = getCategoryentName(categoryType);
                QFilter qFilter = null;
                // When categoryType equals TCRET's category code, the method returns a pass at
                // once without querying tax main.
                if (TaxAppEnum.TCRET.getCategoryCode().equals(categoryType)) {
                    return false;
                } else {
                    qFilter = new QFilter("categoryentryentity.taxtype", "=", categoryType);
                }
                QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
                DynamicObjectCollection list = QueryServiceHelper.query("tctb_tax_main",
                        "orgid.name,categoryentryentity.taxpayertype,categoryentryentity.enable",
                        new QFilter[]{new QFilter("orgid", "=", Long.parseLong(orgId)),
                                qFilter,
                                taxationsys
                        });
                if (list.size() <= 0) {
                    view.showErrorNotification(ResManager.loadKDString("请完善纳税主体信息。","OrgCheckUtil_2","taxc-bdtaxr-common",new Object[0]));
                    return true;
                }
                DynamicObject taxMain = list.get(0);
                if (Objects.equals("0", taxMain.getString("categoryentryentity.enable"))) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                    return true;
                }
            }
            return false;
        }
        view.showErrorNotification(ResManager.loadKDString("未找到可用的税务组织。","OrgCheckUtil_10","taxc-bdtaxr-common",new Object[0]));
        return true;
    }

    /**
     * 组织校验
     */
    public static boolean check(IFormView view, String orgId, String appid, String categoryType, String taxType) {
        // categoryType filters the tax main entries, while taxType supplies the tax name in
        // messages and selects the extra house-tax or land-use-tax checks.
        DynamicObjectCollection org = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));
        if (!EmptyCheckUtils.isEmpty(orgId) && !Objects.equals("0",orgId)) {
            HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
            if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))) {
                view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。","OrgCheckUtil_0", "taxc-bdtaxr-common", new Object[0]),org.get(0).getString("name")));
                return true;
            }
            if (LicenseCheckServiceHelper.check(orgId, view, appid)) {
                //许可校验不通过，退出
                return true;
            }
            if (orgEnable(view, org,true)) {
                return true;
            }
            if (isTaxPayerAuth(view, orgId,true)) {
                return true;
            }
            if (null != categoryType) {
                // The display name comes from taxType, not from categoryType, so the message names
                // the tax the caller is working with.
                String categoryent = getCategoryentName(taxType);
                QFilter taxTypeFilter = new QFilter("categoryentryentity.taxtype", "=", categoryType);
                QFilter orgFilter = new QFilter("orgid", "=", Long.parseLong(orgId));
                QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
                // Also selects fcsenable and cztdsysenable, which the tax-specific checks below
                // read.
                DynamicObjectCollection list = QueryServiceHelper.query("tctb_tax_main",
                        "orgid.name,categoryentryentity.taxpayertype,categoryentryentity.enable,categoryentryentity.fcsenable,categoryentryentity.cztdsysenable",
                        new QFilter[]{orgFilter, taxTypeFilter, taxationsys});
                if (list.size() <= 0) {
                    view.showErrorNotification(ResManager.loadKDString("请先在基础设置-纳税主体信息中完善纳税主体信息。","OrgCheckUtil_2","taxc-bdtaxr-common",new Object[0]));
                    return true;
                }
                DynamicObject taxMain = list.get(0);
                if (Objects.equals("0", taxMain.getString("categoryentryentity.enable"))) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                    return true;
                }
                // For taxType "fcs", the value "5" in fcsenable blocks the organization even when
                // enable is not "0".
                if ("fcs".equals(taxType) && Objects.equals("5", taxMain.getString("categoryentryentity.fcsenable"))) {
                    // 房产税额外校验 fcsenable 状态
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                    return true;
                }
                // For taxType "cztdsys", the value "6" in cztdsysenable blocks the organization in
                // the same way.
                if ("cztdsys".equals(taxType) && Objects.equals("6", taxMain.getString("categoryentryentity.cztdsysenable"))) {
                    // 城镇土地使用税额外校验 cztdsysenable 状态
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                    return true;
                }
            }
            return false;
        }
        view.showErrorNotification(ResManager.loadKDString("未找到可用的税务组织。","OrgCheckUtil_10","taxc-bdtaxr-common",new Object[0]));
        return true;
    }

    /**
     * Maps a tax code to its localized display name. "fcscztdsys" and "fcs" share one resource
     * key, as do "tcvat" and "zzs". Any other code goes to the default branch. A null argument
     * makes the string switch throw NullPointerException, so callers guard against null first.
     */
    private static String getCategoryentName(String categoryType) {
        switch (categoryType) {
            case "qysds":
                return ResManager.loadKDString("企业所得税","OrgCheckUtil_3","taxc-bdtaxr-common",new Object[0]);
            case "yhs":
                return ResManager.loadKDString("印花税","OrgCheckUtil_4", "taxc-bdtaxr-common",new Object[0]);
            case "fcscztdsys":
                return ResManager.loadKDString("房产税","OrgCheckUtil_5","taxc-bdtaxr-common",new Object[0]);
            case "fcs":
                return ResManager.loadKDString("房产税","OrgCheckUtil_5","taxc-bdtaxr-common",new Object[0]);
            case "cztdsys":
                return ResManager.loadKDString("城镇土地使用税","OrgCheckUtil_15","taxc-bdtaxr-common",new Object[0]);
            case "fjsf":
                return ResManager.loadKDString("附加税","OrgCheckUtil_6", "taxc-bdtaxr-common",new Object[0]);
            case "tcvat":
            case "zzs":
                return ResManager.loadKDString("增值税","OrgCheckUtil_7","taxc-bdtaxr-common",new Object[0]);
            case "xfs":
                return ResManager.loadKDString("消费税","OrgCheckUtil_8","taxc-bdtaxr-common",new Object[0]);
            case "szys":
                return ResManager.loadKDString("水资源税","OrgCheckUtil_9","taxc-bdtaxr-common",new Object[0]);
            case "qtsf":
                return ResManager.loadKDString("其他税费","OrgCheckUtil_11","taxc-bdtaxr-common",new Object[0]);
            case "hjbhs":
                return ResManager.loadKDString("环境保护税","OrgCheckUtil_12","taxc-bdtaxr-common",new Object[0]);
            case "ccs":
                return ResManager.loadKDString("车船税","OrgCheckUtil_13","taxc-bdtaxr-common",new Object[0]);
            default:
                return "xxxx";
        }
    }

    /**
     * 查询节点组织校验
     */
    public static boolean searchCheck(TreeNode node, IFormView view, boolean needErrorMsg) {
        // Returns true when the organization passes. needErrorMsg false lets findTaxOrg test
        // organizations silently.
        String orgId = node.getId();
        DynamicObjectCollection org = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));

        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))) {
            if(needErrorMsg) {
                view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。","OrgCheckUtil_0", "taxc-bdtaxr-common",new Object[0]),org.get(0).getString("name")));
            }
            // false here means the permission check failed.
            return false;
        }
        String appid = view.getFormShowParameter().getAppId();
        // The app id maps to a TaxAppEnum entry. An app with no entry passes at once, skipping the
        // license, use-control and category checks.
        TaxAppEnum taxEnum = TaxAppEnum.getEnumInstanceByAppid(appid);
        if(null == taxEnum) {
            return true;
        }
        if(needErrorMsg) {
            // With messages on, the view is handed to the license check so it can notify the user.
            if (LicenseCheckServiceHelper.check(orgId, view, taxEnum.getAppid())) {
                //许可校验不通过，退出
                return false;
            }
        }else {
            // With messages off, null is passed in place of the view so the license check has no
            // view to notify.
            if (LicenseCheckServiceHelper.check(orgId, null, taxEnum.getAppid())) {
                //许可校验不通过，退出
                return false;
            }
        }
        // This method has no taxpayer check. After use control it goes straight to tax-category
        // enablement.
        if (orgEnable(view, org,needErrorMsg)) {
            return false;
        }
        // The category code comes from the app's enum entry rather than from an argument.
        if (null != taxEnum.getCategoryCode()) {
            QFilter qFilter = null;
            if (!TaxAppEnum.TCRET.getAppid().equalsIgnoreCase(appid)) {//TCRET 应用不按税种过滤
                qFilter = new QFilter("categoryentryentity.taxtype", "=", taxEnum.getCategoryCode());
            }
            QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
            DynamicObjectCollection list = QueryServiceHelper.query("tctb_tax_main",
                    "orgid.name,taxorg.istaxpayer as isentity,categoryentryentity.taxpayertype,categoryentryentity.enable",
                    new QFilter[]{new QFilter("orgid", "=", Long.parseLong(orgId)),
                            qFilter,
                            taxationsys
                    });
            if (list.size() <= 0) {
                if(needErrorMsg) {
                    view.showErrorNotification(ResManager.loadKDString("请完善纳税主体信息。","OrgCheckUtil_2","taxc-bdtaxr-common",new Object[0]));
                }
                return false;
            }
            DynamicObject taxMain = list.get(0);
            if (Objects.equals("0", taxMain.getString("categoryentryentity.enable"))) {
                if(needErrorMsg) {
                    // The message names the tax with the enum's name instead of
                    // getCategoryentName.
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%1$s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),taxEnum.getName()));
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 按应用校验组织许可
     */
    public static boolean licenseCheckByAppid(TreeNode node, String appid) {
        String orgId = node.getId();
        // Delegates the license decision for orgId and appid to the remote OrgCheckService and
        // unboxes its result to boolean.
        return (boolean) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "licenseCheckByAppid", new Object[]{orgId, appid});
    }

    /**
     * 税种启用校验
     */
    public static boolean withoutLicenseCheck(IFormView view, String orgId, String appid, String categoryType) {
        // Convenience overload that always shows error messages.
        return withoutLicenseCheck(view, orgId, appid, categoryType, true);
    }

    /**
     * 税种启用校验
     */
    public static boolean withoutLicenseCheck(IFormView view, String orgId, String appid, String categoryType, boolean needErrorMsg) {
        // Runs permission and use control, then taxpayer status, then tax-category enablement, and
        // returns true at the first failure. No license check takes part.
        if (checkOrgAndEnable(view, orgId, needErrorMsg)) {
            return true;
        }
        if (isTaxPayerAuth(view, orgId, needErrorMsg)) {
            return true;
        }
        if (taxCategoryEnable(orgId, view, appid, categoryType, needErrorMsg)) {
            return true;
        }
        return false;
    }

    /**
     * 组织及组织控制校验
     */
    public static boolean checkOrgAndEnable(IFormView view, String orgId) {
        return checkOrgAndEnable(view, orgId, true);
    }

    /**
     * 组织及组织控制校验
     */
    public static boolean checkOrgAndEnable(IFormView view, String orgId, boolean needErrorMsg) {
        // The organization row is loaded once here and shared by the permission message and the
        // use-control call.
        DynamicObjectCollection org = TreeUtils.queryOrgListByCondition(TreeUtils.convertParam("id", orgId));
        // A failed permission check returns before use control, so at most one message is shown.
        if (orgAuth(orgId, view, org, needErrorMsg)) {
            return true;
        }
        if (orgEnable(view, org, needErrorMsg)) {
            return true;
        }
        return false;
    }


    /**
     * 判断组织是否为纳税主体
     */
    public static boolean isTaxPayerAuth(IFormView view, String orgId, boolean needErrorMsg) {
        // view must be non-null here because getEntityId is called before any null test. For list
        // views the bill form id replaces the list's entity id.
        String entityName = view.getEntityId();
        if (view instanceof ListView) {
            entityName = ((ListView) view).getBillFormId();
        }
        // The remote service decides taxpayer status for orgId and this entity. A "code" of "true"
        // means the organization is not accepted.
        Map<String, String> map = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "isTaxPayerAuth", new Object[]{orgId,entityName,needErrorMsg});
        if(StringUtils.equalsIgnoreCase(map.get("code"), "true")){
            if(needErrorMsg && null != view) {
                view.showErrorNotification(map.get("failInfo"));
            }
            return true;
        }
        return false;
    }


    /**
     * 组织权限校验
     */
    public static boolean orgAuth(String orgId, IFormView view, DynamicObjectCollection org) {
        return orgAuth(orgId, view, org, true);
    }

    /**
     * 组织权限校验
     */
    public static boolean orgAuth(String orgId, IFormView view, DynamicObjectCollection org, boolean needErrorMsg) {
        // Permitted organizations are resolved from the view's own app and entity.
        HasPermOrgResult hasPermOrgResult = PermissionUtils.getAllPermOrgs(view);
        // Long.parseLong runs only for users without all-organization permission, so orgId must
        // then be numeric.
        if (!hasPermOrgResult.hasAllOrgPerm() && !hasPermOrgResult.getHasPermOrgs().contains(Long.parseLong(orgId))) {
            if(needErrorMsg) {
                view.showErrorNotification(String.format(ResManager.loadKDString("当前用户无组织“%s”的操作权限，如需操作,请联系管理员进行用户授权。","OrgCheckUtil_0","taxc-bdtaxr-common",new Object[0]),org.get(0).getString("name")));
            }
            return true;
        }
        return false;
    }

    /**
     * 组织使用控制校验
     */
    public static boolean orgEnable(IFormView view, DynamicObjectCollection org, boolean needErrorMsg) {
        // A null or empty organization collection passes without a remote call.
        if(null!= org && !org.isEmpty()) {
            // Only the first row's id is sent. needErrorMsg is forwarded so the service can decide
            // whether to build failInfo.
            Map<String, String> map = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "orgEnable", new Object[]{org.get(0).getLong("id"),needErrorMsg});
            if(StringUtils.equalsIgnoreCase(map.get("code"), "true")){
                if(needErrorMsg && null != view) {
                    view.showErrorNotification(map.get("failInfo"));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 税种是否启用校验
     */
    public static boolean taxCategoryEnable(String orgId, IFormView view, String appid, String categoryType, boolean needErrorMsg) {
        // A null categoryType passes without any query.
        if (null != categoryType) {
            String categoryent = getCategoryentName(categoryType);
            QFilter qFilter = new QFilter("categoryentryentity.taxtype", "=", categoryType);
            QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
            // Unlike the other category queries, this one also selects maincompany and both
            // tax-specific enable fields.
            DynamicObjectCollection list = QueryServiceHelper.query("tctb_tax_main",
                    "orgid.name,maincompany,categoryentryentity.taxpayertype,categoryentryentity.enable,categoryentryentity.fcsenable,categoryentryentity.cztdsysenable",
                    new QFilter[]{new QFilter("orgid", "=", Long.parseLong(orgId)),
                            qFilter,
                            taxationsys
                    });
            // A missing tax main row counts as a failure, and the message is shown only when
            // needErrorMsg is set.
            if (list.size() <= 0) {
                if(needErrorMsg) {
                    view.showErrorNotification(ResManager.loadKDString("请先在基础设置-税务组织管理-纳税主体信息中完善纳税主体信息。","OrgCheckUtil_2","taxc-bdtaxr-common",new Object[0]));
                }
                return true;
            }
            DynamicObject taxMain = list.get(0);
            if (Objects.equals("0", taxMain.getString("categoryentryentity.enable"))) {
                if(needErrorMsg) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%1$s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                }
                return true;
            }
            // The value "5" in fcsenable blocks "fcs" even after the general enable field has
            // passed.
            if ("fcs".equals(categoryType) && Objects.equals("5", taxMain.getString("categoryentryentity.fcsenable"))) {
                // 房产税额外校验 fcsenable 状态
                if(needErrorMsg) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                }
                return true;
            }
            // The value "6" in cztdsysenable blocks "cztdsys" in the same way.
            if ("cztdsys".equals(categoryType) && Objects.equals("6", taxMain.getString("categoryentryentity.cztdsysenable"))) {
                // 城镇土地使用税额外校验 cztdsysenable 状态
                if(needErrorMsg) {
                    view.showErrorNotification(String.format(ResManager.loadKDString("“%s”组织%2$s税种尚未启用。","OrgCheckUtil_1","taxc-bdtaxr-common",new Object[0]),taxMain.getString("orgid.name"),categoryent));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取启用了的附加税税种
     */
    public static DynamicObject getFJSFCategory(Long orgid) {
        // Reads the organization's "fjsf" category. It is returned unless enable is exactly "0",
        // so a null enable counts as enabled.
        DynamicObject category = TaxBaseDataUtils.queryCategoryByTaxtype(orgid, "fjsf");
        if (category != null && !Objects.equals("0", category.getString("enable"))) {
            return category;
        }
        return null;
    }


    /**
     * 查找默认组织
     */
    public static String findTaxOrg(IFormView view, String orgField, IPageCache pageCache) {
        // The login organization from RequestContext is the preferred default.
        Long unitOrgId = RequestContext.get().getOrgId();
        TreeNode treeNode = new TreeNode();
        //过滤权限组织
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(view);
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        // The permitted list is written to the page cache under "orgList" as JSON before any check
        // runs, so it is stored even when it is empty or nothing passes.
        pageCache.put("orgList", SerializationUtils.toJsonString(col));
        if (!CollectionUtils.isEmpty(col)) {
            List<Long> orgids = new ArrayList<>(10);
            for (DynamicObject obj : col) {
                Long orgid = obj.getLong("id");
                // One TreeNode is reused, and its id is reset on each pass before searchCheck
                // reads it.
                treeNode.setId(String.valueOf(orgid));
                // Each organization is checked silently until the login organization passes. For
                // example, with list [3, 7, 8], login 8, 3 failing and 7 passing, the result is
                // "8" if 8 passes and "7" if it fails.
                if (searchCheck(treeNode, view, false)) {
                    orgids.add(orgid);
                    if (unitOrgId.equals(orgid)) {
                        return String.valueOf(orgid);
                    }
                }
            }
            // With no passing login organization, the first passing organization in list order is
            // chosen.
            if (EmptyCheckUtils.isNotEmpty(orgids)) {
                return String.valueOf(orgids.get(0));
            }
        }
        // Returns null without any notification when no organization passes.
        return null;
    }

    /**
     * 查找默认组织
     */
    public static String findTaxOrg(IFormView view, IPageCache pageCache) {
        // Unlike the overload above, this version picks a single candidate and runs searchCheck
        // only on it.
        Long unitOrgId = RequestContext.get().getOrgId();
        TreeNode treeNode = new TreeNode();
        //过滤权限组织
        HasPermOrgResult hasPermOrgs = PermissionUtils.getAllPermOrgs(view);
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(hasPermOrgs, true);
        pageCache.put("orgList", SerializationUtils.toJsonString(col));
        if (!CollectionUtils.isEmpty(col)) {
            for (DynamicObject obj : col) {
                // The loop stops at the login organization if it is among the permitted ones.
                if (unitOrgId.equals(obj.getLong("id"))) {
                    treeNode.setId(String.valueOf(unitOrgId));
                    break;
                }
            }
            // When the login organization was not found, the first permitted organization becomes
            // the candidate.
            if (treeNode.getId().length() == 0) {
                treeNode.setId(col.get(0).getString("id"));
            }
            // searchCheck returns true on success: the id when the chosen organization passes,
            // null when it fails.
            return searchCheck(treeNode,view,false) ? treeNode.getId() : null;
        }
        // The notification here fires only for an empty permitted list. A failing candidate
        // returns null silently.
        view.showErrorNotification(ResManager.loadKDString("未找到可用的税务组织。","OrgCheckUtil_10","taxc-bdtaxr-common",new Object[0]));
        return null;
    }

    /**
     * 检查核算组织与纳税主体之间是否存在关系
     */
    public static boolean checkRelation(Long accountOrg, Date startDate, Date endDate) {
        // The remote service decides whether a relation exists in the date range, and its Boolean
        // is unboxed.
        return (Boolean) DispatchServiceHelper.invokeBizService("taxc", "tctb", "OrgCheckService", "checkRelation", new Object[]{accountOrg, startDate, endDate});
    }

    /**
     * 获取核算组织对应的纳税主体组织
     */
    public static DynamicObject getTaxOrgInfo(Long accountOrg, Date startDate, Date endDate) {
        // endDate is not passed on. Only startDate decides the lookup.
        return getTaxOrgInfo(accountOrg, startDate);
    }

    public static DynamicObject getTaxOrgInfo(Long accountOrg, Date startDate) {
        // The tax organizations linked to the accounting organization at startDate are resolved.
        // Only the first one is used.
        List<Long> taxOrgByAccountingOrg = TaxOrgTakeRelationServiceHelper.getTaxOrgByAccountingOrg(accountOrg, startDate);
        if (taxOrgByAccountingOrg.size() == 0) {
            return null;
        }
        // The result is a new object built from tctb_org_takedata metadata, not read from storage,
        // and only taxorg is set on it.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(TCTB_ORG_TAKEDATA);
        DynamicObject orgStructure = new DynamicObject(dataEntityType);
        orgStructure.set("taxorg", taxOrgByAccountingOrg.get(0));
        return orgStructure;
    }

    /**
     * 获取纳税人信息，即获取纳税税种信息
     */
    public static DynamicObject getTaxOrgNsrxx(Long accountOrg, Date startDate, Date endDate, String appid) {
        // Returns null when the accounting organization has no linked tax organization.
        DynamicObject taxOrg = getTaxOrgInfo(accountOrg, startDate, endDate);
        if (null == taxOrg) {
            return null;
        }
        // appid must match a TaxAppEnum entry, since its category code is read directly.
        TaxAppEnum taxEnum = TaxAppEnum.getEnumInstanceByAppid(appid);
        return TaxBaseDataUtils.queryCategoryByTaxtype(taxOrg.getLong("taxorg"), taxEnum.getCategoryCode());
    }

    /**
     * 根据组织判断是否为纳税人
     */
    public static boolean isTaxPayer(Long orgid){
        // True when bastax_taxorg has at least one row for this organization with istaxpayer set.
        QFilter qFilter = new QFilter("istaxpayer", "=",Boolean.TRUE);
        QFilter orgFilter=new QFilter("org", "=", orgid);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bastax_taxorg", "org", new QFilter[]{qFilter,orgFilter});
        return EmptyCheckUtils.isNotEmpty(dynamicObjects);
    }

    /**
     * 申报草稿箱许可校验
     */
    public static boolean draftLicenseCheck(IFormView view, String orgId, String appId, String type) {
        // The license decision depends only on the "tcdrs" group.
        LicenseCheckResult checkResult = LicenseCheckServiceHelper.checkTxftPerformGroup("tcdrs");
        Boolean hasLicense = checkResult.getHasLicense();
        // When no license is held, the license service's message is shown on the view.
        if(!hasLicense) {
            view.showErrorNotification(checkResult.getMsg());
        }
        // Inverted to match this class's convention that true means the check failed.
        return !hasLicense;
    }

    /**
     * 零申报校验
     */
    public static boolean zeroDeclareCheck(IFormView view, String orgId, String appId, String type) {
        // Both checks are evaluated before being combined, so both may show notifications. The
        // result is true when the organization is logged out or any enablement check fails.
        boolean isLogout = LicenseCheckServiceHelper.checkOrgIsLogout(orgId, view, appId);
        boolean isEnable = withoutLicenseCheck(view, orgId, appId, type);
        return isLogout || isEnable;
    }

    /**
     * 有权限的组织
     */
    public static List<Long> hasPermOrgList(HasPermOrgResult hasPermOrgs) {
        // Without all-organization permission, the explicit list is returned as is.
        List<Long> hasPermOrgList = hasPermOrgs.getHasPermOrgs();
        if (hasPermOrgs.hasAllOrgPerm()) {
            // With all-organization permission, every organization id from TreeUtils.getOrgLists
            // replaces the list. If that query returns nothing, the permission result's own list
            // is kept.
            DynamicObjectCollection orgLists = TreeUtils.getOrgLists();
            if (orgLists.isEmpty()) {
                return hasPermOrgList;
            }
            hasPermOrgList = orgLists.stream().map(p -> p.getLong("id")).collect(Collectors.toList());
        }
        return hasPermOrgList;
    }
}
