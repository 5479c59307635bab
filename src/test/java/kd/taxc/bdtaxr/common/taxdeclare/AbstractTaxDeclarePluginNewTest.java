/*
 * Tests AbstractTaxDeclarePluginNew through DeclarePagePlugin on a test form. On new data the
 * plugin lists the attachments of the declaration named by the sbbid custom parameter; after an
 * operation it saves the panel's attachments back to that declaration. The test seeds a user with
 * two permission items and one stored attachment file linked to declaration 5001. It then checks
 * listing, upload, removal and save, and the panel's state by operation and template type.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.taxdeclare.draft.AbstractDraftPluginTest;
import kd.taxc.bdtaxr.common.util.DeclareUtilsTest;

class AbstractTaxDeclarePluginNewTest {

    /** A declaration page of the VAT app: shows the declaration's attachments on opening, keeps them on save. */
    public static class DeclarePagePlugin extends AbstractTaxDeclarePluginNew {
        /**
         * Names the attachment panel control and the container around it, matching the controls
         * defined on the test form.
         */
        @Override
        public String getAttachmentFieldName() {
            return "attachmentpanel";
        }

        @Override
        public String getAttachmentPanelName() {
            return "attachmentflex";
        }

        /**
         * The entity whose attachment entry holds the declaration's files.
         */
        @Override
        public String getMainTable() {
            return "bdtaxr_test_nsrxx";
        }

        @Override
        public void afterCreateNewData(EventObject e) {
            // sbbid, operation and templatetype are the custom parameters set by open() below.
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            showAttachment((String) params.get("sbbid"), (String) params.get("operation"), (String) params.get("templatetype"));
        }

        @Override
        public void afterDoOperation(AfterDoOperationEventArgs e) {
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            saveAttachment((String) params.get("sbbid"), (String) params.get("templatetype"));
        }
    }

    @AfterEach
    void tearDown() {
        MemoryStore.reset();
    }

    @Test
    void declarationAttachmentsAreListedWithRightsAndKeptOnSave() {
        // The current user is the attachment's creator, whose name the listing is expected to
        // show.
        RequestContext.get().setCurrUserId(7L);
        DeclareUtilsTest.save("bos_user", "id", 7L, "name", "张三");
        // Grants the form's permission items under the page's app and under bdtaxr, with org 0.
        grant("tcvat", "2NJ5SR4NUEJ=");
        grant("bdtaxr", "2NJ5VA7D2ONF");
        // Stores the file at the url that the bd_attachment row points to.
        FileServiceFactory.getAttachmentFileService().upload("/bdtaxr/old.txt", new ByteArrayInputStream(new byte[]{1}));
        DynamicObject old = DeclareUtilsTest.row("bd_attachment", "uid", "u-old", "name", "old.txt", "url", "/bdtaxr/old.txt",
                "size", 1L, "creator", 7L, "createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{old});
        DynamicObject declaration = DeclareUtilsTest.row("bdtaxr_test_nsrxx", "id", 5001L, "type", "zzsybnsr");
        // The declaration links the stored attachment through fbasedataid_id of its attachment
        // entry.
        declaration.getDynamicObjectCollection("attachment").addNew().set("fbasedataid_id", old.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{declaration});
        // save is a donothing operation, so only the plugin's afterDoOperation acts on it.
        FormView.defineForm("tcvat_declare_test", AbstractDraftPluginTest.map("plugins", Arrays.asList(DeclarePagePlugin.class),
                "controls", AbstractDraftPluginTest.map("attachmentpanel", "AttachmentPanel", "attachmentflex", "Container"),
                "operations", AbstractDraftPluginTest.map("save", "donothing")));

        FormView view = open("edit", "zzsybnsr");
        AttachmentPanel panel = view.getControl("attachmentpanel");
        Map<String, Object> shown = panel.getAttachmentData().get(0);
        assertEquals("old.txt", shown.get("name"));
        assertEquals("张三", shown.get("creator").toString());
        // The listing marks the file visible "1000", and in edit the panel is enabled.
        assertEquals("1000", shown.get("visible"));
        assertEquals(Boolean.TRUE, view.getEnableStates().get("attachmentpanel"));

        Map<String, Object> added = new HashMap<>();
        added.put("uid", "u-new");
        added.put("name", "new.txt");
        added.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("new.txt", new ByteArrayInputStream(new byte[]{2}), 60));
        List<Map<String, Object>> files = new ArrayList<>();
        files.add(added);
        // An upload gets the same visible value; the old file is then removed before saving.
        panel.upload(files);
        assertEquals("1000", added.get("visible"));
        panel.remove(shown);
        view.invokeOperation("save");
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(5001L, "bdtaxr_test_nsrxx");
        // One attachment remains on the declaration, and the bd_attachment row found is the new
        // file's.
        assertEquals(1, saved.getDynamicObjectCollection("attachment").size());
        assertEquals("u-new", QueryServiceHelper.queryOne("bd_attachment", "uid", null).getString("uid"));

        // A view operation disables the panel; the draft_zzsybnsr template type hides the
        // container.
        assertEquals(Boolean.FALSE, open("view", "zzsybnsr").getEnableStates().get("attachmentpanel"));
        assertEquals(Boolean.FALSE, open("edit", "draft_zzsybnsr").getVisibleStates().get("attachmentflex"));
    }

    /**
     * Opens the form under app tcvat, with declaration 5001 and the given operation and template
     * type.
     */
    private static FormView open(String operation, String templateType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tcvat_declare_test");
        parameter.setAppId("tcvat");
        parameter.setCustomParam("sbbid", "5001");
        parameter.setCustomParam("operation", operation);
        parameter.setCustomParam("templatetype", templateType);
        return FormView.show(parameter);
    }

    private static void grant(String appId, String permItem) {
        DeclareUtilsTest.save("perm_userpermission", "userid", 7L, "orgid", 0L, "appid", appId, "entitynum",
                "tcvat_declare_test", "permitem", permItem);
    }
}
