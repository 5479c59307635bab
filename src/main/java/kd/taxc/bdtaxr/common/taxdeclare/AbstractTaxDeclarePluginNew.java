/*
 * Loads the attachments linked to a declaration record into a form's attachment panel, and writes
 * the panel's contents back to that record. Subclasses supply the attachment field and panel
 * names, and getMainTable picks the entity that holds the record. registerListener hooks this
 * class to upload events only when a field name exists, so that afterUpload and afterRemove tag
 * entries with the current user's permission string. showAttachment loads entries into the panel
 * and sends them to the client; saveAttachment syncs the panel back inside its own transaction and
 * then saves the record. The permission string is kept in the page cache and reused on later
 * calls.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.taxc.bdtaxr.common.helper.AttachmentHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * @Description: 申报页面附件的通用处理
 * 
 */
public abstract class AbstractTaxDeclarePluginNew extends AbstractFormPlugin implements UploadListener {

	private static Log LOGGER = LogFactory.getLog(AbstractTaxDeclarePluginNew.class);

	/**
	 * Page-cache key under which getAttachmentPermission stores the concatenated permission flags.
	 */
	private static final String ATTACHMENT_VISIABLE = "attachment_visiable";

	@Override
	public void registerListener(EventObject e) {
		// A subclass that returns null here gets no upload listener, and both show and save then
		// do nothing with attachments.
		if (getAttachmentFieldName() != null) {
			AttachmentPanel attachmentPanel = this.getView().getControl(getAttachmentFieldName());
			attachmentPanel.addUploadListener(this);
		}
	}

	/**
	 * 展示附件
	 * 
	 * @param sbbid
	 * @param operation
	 * @param templateType
	 */
	public void showAttachment(String sbbid, String operation, String templateType) {
		long startTime = System.currentTimeMillis();
		try {
			doShowAttachment(sbbid, operation, templateType);
		} catch (Exception e) {
			// Any failure, including a non-numeric sbbid rejected by Long.parseLong, hides the
			// panel and is logged, so no exception reaches the caller; the cost log below runs on
			// both paths.
			if (getAttachmentPanelName() != null) {
				this.getView().setVisible(Boolean.FALSE, getAttachmentPanelName());
			}
			LOGGER.error(String.format("show attachments error,sbbid:%s, operation:%s,templateType:%s", sbbid, operation, templateType), e);
		}
		long endTime = System.currentTimeMillis();
		LOGGER.info("showAttachment cost:{}ms", endTime - startTime);
	}

	private void doShowAttachment(String sbbid, String operation, String templateType) {
		// The panel is shown only for declare-type templates with a field name; otherwise the else
		// branch hides it.
		if (AttachmentHelper.isDeclareAttachmentType(templateType) && getAttachmentFieldName() != null) {
			this.getView().setVisible(Boolean.TRUE, getAttachmentPanelName());
			AttachmentPanel attachmentPanel = this.getControl(getAttachmentFieldName());
			List<Map<String, Object>> attachments = new ArrayList<>();
			String appId = this.getView().getFormShowParameter().getAppId();
			String formId = this.getView().getFormShowParameter().getFormId();
			String attachmentFieldName = this.getAttachmentFieldName();
			// 附件uid和创建人名称的映射
			HashMap<String, Object> uidToUserNameMap = new HashMap<>();
			// 获取申报表中的附件数据
			if (QueryServiceHelper.exists(getMainTable(), Long.parseLong(sbbid))) {
				DynamicObject nsrxx = BusinessDataServiceHelper.loadSingle(Long.parseLong(sbbid), getMainTable());
				// 获取附件字段
				DynamicObjectCollection attachmentFields = (DynamicObjectCollection) nsrxx.get("attachment");
				if (null != attachmentFields && attachmentFields.size() > 0) {
					// Collects the bd_attachment ids referenced by the record; repeated references
					// collapse in the set, so each file is queried once.
					Set<Object> fbasedataidIds = attachmentFields.stream().map(item -> item.get("fbasedataid_id")).collect(Collectors.toSet());
					DynamicObjectCollection bd_attachments = QueryServiceHelper.query("bd_attachment", MetadataUtil.getAllSubFieldString("bd_attachment"), new QFilter("id", "in", fbasedataidIds).toArray());
					for (DynamicObject attachment : bd_attachments) {
						// The uid set is rebuilt from the panel for every row, so files already in
						// the panel from an earlier call are skipped; rows added in this loop sit
						// only in the local list until the upload below.
						Set<Object> uidSet = attachmentPanel.getAttachmentData().stream().filter(item -> item.containsKey("uid")).map(item -> item.get("uid")).collect(Collectors.toSet());
						if (uidSet.contains(attachment.get("uid"))) {
							// 避免上传重复的
							continue;
						}
						HashMap<String, Object> map = new HashMap<>();
						map.put("type", attachment.getString("type"));
						String url = attachment.getString("url");
						// Copies the stored file into the temp-file cache with a 3600 timeout and
						// uses that temporary URL for the client; try-with-resources closes the
						// stream, and an IOException drops only this file.
						try (InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
							String tempUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(attachment.getString("name"), new BufferedInputStream(inputStream), 3600);
							// 重新刷新临时文件
							map.put("url", tempUrl);
							map.put("uid", attachment.getString("uid"));
							map.put("name", attachment.getString("name"));
							map.put("size", attachment.get("size"));
							map.put("fattachmentpanel", "attachmentpanel");
							map.put("entityNum", this.getView().getEntityId());
							map.put("lastModified", attachment.getDate("modifytime"));
							Date createtime = attachment.getDate("createtime");
							if (createtime != null) {
								map.put("createdate", createtime.getTime());
								map.put("uploadTime", createtime.getTime());
							}
							Object creator = attachment.get("creator");
							// creator is cast to Long; if the user info has no name key, an empty
							// name is used.
							Map<String, Object> userInfoByID = UserServiceHelper.getUserInfoByID((Long) creator);
							String name = (String) userInfoByID.getOrDefault("name", "");
							map.put("creator", new LocaleString(name));
							// The name is remembered per uid because the creator value is written
							// again after upload.
							uidToUserNameMap.put(attachment.getString("uid"), new LocaleString(name));
							map.put("status", "success");
							map.put("client", "web");
							attachments.add(map);
						} catch (IOException e) {
							LOGGER.error("show attachment error, url:" + url, e);
						}
					}
				}
			}
			if (EmptyCheckUtils.isNotEmpty(attachments)) {
				// Upload comes first; afterwards each entry gets its creator and visibility, and
				// the list is pushed to the client through the control's addAttachment method.
				attachmentPanel.upload(attachments);
				String visible = getAttachmentPermission();
				// 赋值创建人和权限
				attachments.forEach(item -> {
					item.put("creator", uidToUserNameMap.getOrDefault(item.get("uid"), new LocaleString("")));
					item.put("visible", visible);
				});

				IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
				clientViewProxy.invokeControlMethod(attachmentFieldName, "addAttachment", new Object[] { attachments });
			}
			// Uploading stays enabled only when operation is "edit" and this permission query
			// returns "1"; in every other case the panel is disabled.
			String visiableUpload = AttachmentHelper.queryPermission("2NJ5SR4NUEJ=", RequestContext.get().getCurrUserId(), appId, formId);
			this.getView().setEnable(Objects.equals(operation, "edit") && Objects.equals("1", visiableUpload), attachmentFieldName);
			// 更新视图
			this.getView().updateView(attachmentFieldName);
		} else {
			this.getView().setVisible(Boolean.FALSE, getAttachmentPanelName());
		}
	}

	/**
	 * 保存申报表数据的时候,保存附件
	 * 
	 * @param sbbid
	 * @param templateType
	 */
	public void saveAttachment(String sbbid, String templateType) {
		// Same guard as display; nothing is saved when the template type does not qualify or the
		// record does not exist.
		if (AttachmentHelper.isDeclareAttachmentType(templateType) && getAttachmentFieldName() != null) {
			AttachmentPanel attachmentPanel = this.getControl(getAttachmentFieldName());
			List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
			if (QueryServiceHelper.exists(getMainTable(), Long.parseLong(sbbid))) {
				DynamicObject nsrxx = BusinessDataServiceHelper.loadSingle(Long.parseLong(sbbid), getMainTable());
				// 获取所有的附件
				DynamicObjectCollection attachmentFields = nsrxx.getDynamicObjectCollection("attachment");
				// The attachment update runs in a new transaction; on failure it is marked for
				// rollback, logged and rethrown, so the record save after this block is skipped.
				try (TXHandle txHandle = TX.requiresNew()) {
					try {
						// 校验附件字段,并新增
						AttachmentHelper.updateAttachmentField(attachmentData, attachmentFields, "bdtaxr", getMainTable(), Long.parseLong(sbbid));
					} catch (Exception e) {
						txHandle.markRollback();
						LOGGER.error("save attachments error", e);
						throw e;
					}
				}
				// The record is saved after the attachment transaction has closed.
				SaveServiceHelper.save(new DynamicObject[] { nsrxx });
			}
		}
	}

	/**
	 * Default entity holding the declaration record; subclasses may override it.
	 */
	public String getMainTable() {
		return "tcvat_nsrxx";
	}

	// 获得当前用户的附件权限
	private String getAttachmentPermission() {
		String attachmentVisiable = this.getPageCache().get(ATTACHMENT_VISIABLE);
		// The app id is fixed here, whereas the upload check in doShowAttachment uses the form's
		// own app id.
		String appId = "bdtaxr";
		String formId = this.getView().getFormShowParameter().getFormId();
		// 如果有缓存，直接使用缓存中的权限
		if (StringUtil.isNotEmpty(attachmentVisiable)) {
			return attachmentVisiable;
		}
		Long userId = RequestContext.get().getCurrUserId();
		String visiablePreview = AttachmentHelper.queryPermission("2NJ5VA7D2ONF", userId, appId, formId);
		String visiableDownload = AttachmentHelper.queryPermission("2NJ5XVVCMBCL", userId, appId, formId);
		String visiableRename = AttachmentHelper.queryPermission("2NJ5W8AA040D", userId, appId, formId);
		String visiableDelete = AttachmentHelper.queryPermission("2NJ5YJOIS+MJ", userId, appId, formId);
		attachmentVisiable = visiablePreview + visiableDownload + visiableRename + visiableDelete;
		this.getPageCache().put(ATTACHMENT_VISIABLE, attachmentVisiable);
		return attachmentVisiable;
	}

	/**
	 * Returning null turns off attachment handling for the subclass.
	 */
	public abstract String getAttachmentFieldName();

	/**
	 * Name of the container whose visibility is toggled.
	 */
	public abstract String getAttachmentPanelName();

	@Override
	public void afterUpload(UploadEvent evt) {
		updateUrls(evt.getUrls());
	}

	/**
	 * Each entry is cast to a map and changed in place by adding the cached permission string
	 * under "visible".
	 */
	private void updateUrls(Object[] urls) {
		// 设置权限
		if (EmptyCheckUtils.isNotEmpty(urls)) {
			String visible = getAttachmentPermission();
			for (Object url : urls) {
				Map<String, Object> map = (Map<String, Object>) url;
				map.put("visible", visible);
			}
		}
	}

	@Override
	public void afterRemove(UploadEvent evt) {
		// Removal events get the same permission tagging as uploads.
		updateUrls(evt.getUrls());
	}
}
