/*
 * Finds the organizations on which a user holds a permission item for an app and business object.
 * Every overload ends in getAllPermOrgsByUserId, which passes the query on to the platform
 * permission service. The current-user form reads the user from the request context. The view form
 * takes the app and entity from the page and asks for the view item.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.bdtaxr.common.constant.PermItemConst;

/**
 * 组织权限：当前用户（或指定用户）在某应用、某业务对象上拥有某权限项的组织
 */
public class PermissionUtils {

    /**
     * 当前用户在应用appId的业务对象entityId上拥有权限项permItemId的组织
     */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityId, String permItemId) {
        // The user is the current user of the request context.
        return getAllPermOrgsByUserId(appId, entityId, permItemId, RequestContext.get().getCurrUserId());
    }

    /**
     * 当前用户对页面的查看权限组织：应用取页面所属应用，业务对象取页面实体（列表取其单据）
     */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        // For a list view, the bill form id is used, so the check is made on the bill the list
        // shows rather than on the view's own entity id.
        String entityId = view instanceof ListView ? ((ListView) view).getBillFormId() : view.getEntityId();
        return getAllPermOrgs(appId, entityId, PermItemConst.VIEW);
    }

    /**
     * The argument order differs from the platform call, where the user id comes first.
     */
    public static HasPermOrgResult getAllPermOrgsByUserId(String appId, String entityId, String permItemId, long userId) {
        return PermissionServiceHelper.getAllPermOrgs(userId, appId, entityId, permItemId);
    }
}
