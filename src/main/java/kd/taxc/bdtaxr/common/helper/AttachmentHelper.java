/*
 * Gathers attachment support for declaration and draft pages. Two enum scans decide whether a
 * template type or an app may carry attachments, and two permission checks answer "1" or "0".
 * updateAttachmentField reconciles a multi-select attachment field with the panel list by uid. It
 * maps field ids to uids from bd_attachment, then drops and deletes rows whose uid the panel no
 * longer lists. Finally it uploads and creates records for panel items with unknown uids. It saves
 * the new bd_attachment records but not the owning bill.
 */
package kd.taxc.bdtaxr.common.helper;

import java.io.InputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.constant.TaxTypeEnum;
import kd.taxc.bdtaxr.common.taxdeclare.enums.DraftTypeEnum;

/**
 * 申报表、底稿上的附件：可挂附件的类型、附件权限项、附件面板与附件字段（多选基础资料 bd_attachment）的同步
 */
public class AttachmentHelper {

    private static final String ATTACHMENT_ENTITY = "bd_attachment";
    private static final String HAS_PERMISSION = "1";
    private static final String NO_PERMISSION = "0";

    /**
     * 申报表模板类型是否可挂附件：各申报应用登记的申报表类型
     */
    public static boolean isDeclareAttachmentType(String templateType) {
        for (TaxTypeEnum taxType : TaxTypeEnum.values()) {
            if (Arrays.asList(taxType.getTemplates()).contains(templateType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 应用的底稿是否可挂附件：编制底稿的应用
     */
    public static boolean isDraftAttachmentType(String appId) {
        for (DraftTypeEnum draftType : DraftTypeEnum.values()) {
            if (draftType.getAppId().equals(appId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用户在应用的表单上是否有该权限项（任一组织）："1" 有，"0" 无
     */
    public static String queryPermission(String permItemId, Long userId, String appId, String formId) {
        if (userId == null) {
            return NO_PERMISSION;
        }
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, appId, formId, permItemId);
        // Any org counts: all-org permission, or at least one permitted org, gives "1".
        return result.hasAllOrgPerm() || !result.getHasPermOrgs().isEmpty() ? HAS_PERMISSION : NO_PERMISSION;
    }

    /**
     * 用户在组织下对应用的表单是否有该权限项："1" 有，"0" 无
     */
    public static String queryPermissionByOrg(String permItemId, Long userId, long orgId, String appId, String formId) {
        if (userId == null) {
            return NO_PERMISSION;
        }
        // Only a return value of 1 means granted; every other value maps to "0".
        return PermissionServiceHelper.checkFunctionPermission(userId, orgId, appId, formId, permItemId) == 1 ? HAS_PERMISSION : NO_PERMISSION;
    }

    /**
     * 按附件面板数据更新附件字段：面板上新增的附件存入附件服务（appId/entity/pk 目录下）并建立 bd_attachment，
     * 面板上已移除的附件从字段中去掉并删除其 bd_attachment。调用方随后保存单据。
     */
    public static void updateAttachmentField(List<Map<String, Object>> panelData, DynamicObjectCollection attField,
                                             String appId, String entity, long pk) {
        // uidById maps the bd_attachment id of each existing field row to its uid. Later it also
        // serves to skip panel items that are already linked.
        Map<Object, String> uidById = new HashMap<>();
        Set<Object> ids = new HashSet<>();
        for (DynamicObject row : attField) {
            ids.add(row.get("fbasedataid_id"));
        }
        // The query is skipped when the field has no rows, so everything on the panel is treated
        // as new.
        if (!ids.isEmpty()) {
            for (DynamicObject attachment : QueryServiceHelper.query(ATTACHMENT_ENTITY, "id,uid", new QFilter("id", "in", ids).toArray())) {
                uidById.put(attachment.get("id"), attachment.getString("uid"));
            }
        }
        Set<String> panelUids = new HashSet<>();
        for (Map<String, Object> item : panelData) {
            // String.valueOf turns a missing uid into the text "null".
            panelUids.add(String.valueOf(item.get("uid")));
        }
        // 移除面板上已删除的附件
        List<Object> removedIds = new ArrayList<>();
        for (Iterator<DynamicObject> it = attField.iterator(); it.hasNext(); ) {
            Object id = it.next().get("fbasedataid_id");
            // An id with no bd_attachment record looks up null, which is never in panelUids, so
            // that row is removed too.
            if (!panelUids.contains(uidById.get(id))) {
                it.remove();
                removedIds.add(id);
            }
        }
        if (!removedIds.isEmpty()) {
            // Deletes the bd_attachment records themselves, not only their links in the field.
            DeleteServiceHelper.delete(ATTACHMENT_ENTITY, new QFilter("id", "in", removedIds).toArray());
        }
        // 新增面板上新上传的附件
        Date now = new Date();
        for (Map<String, Object> item : panelData) {
            String uid = String.valueOf(item.get("uid"));
            // New uploads are added to uidById below, so a uid listed twice on the panel is
            // uploaded only once.
            if (uidById.containsValue(uid)) {
                continue;
            }
            String name = (String) item.get("name");
            // For example, app a1, entity bill, pk 100, uid u1 and name x.pdf give
            // /a1/bill/100/u1/x.pdf. The uid segment keeps files with the same name apart.
            String path = String.format("/%s/%s/%s/%s/%s", appId, entity, pk, uid, name);
            // The panel url is a key into the temporary file cache, and try-with-resources closes
            // the stream. An IOException is rethrown unchecked and stops the loop, and items
            // handled earlier stay saved.
            try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream((String) item.get("url"))) {
                FileServiceFactory.getAttachmentFileService().upload(path, in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            DynamicObject attachment = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT_ENTITY);
            attachment.set("number", uid);
            attachment.set("uid", uid);
            attachment.set("name", name);
            attachment.set("type", item.get("type"));
            // The size may arrive as any number or as text; toString followed by Long.valueOf
            // normalizes it, and non-integer text throws NumberFormatException.
            attachment.set("size", item.get("size") == null ? null : Long.valueOf(item.get("size").toString()));
            attachment.set("url", path);
            attachment.set("status", "B");
            attachment.set("creator", RequestContext.get().getCurrUserId());
            attachment.set("createtime", now);
            attachment.set("modifier", RequestContext.get().getCurrUserId());
            attachment.set("modifytime", now);
            // Each record is saved before its id is linked into a new field row.
            SaveServiceHelper.save(new DynamicObject[]{attachment});
            DynamicObject row = attField.addNew();
            row.set("fbasedataid_id", attachment.getPkValue());
            uidById.put(attachment.getPkValue(), uid);
        }
    }
}
