/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

/**
 * An attachment panel: the list of attachment maps it shows (url, uid, name, size, ...). Adding (upload)
 * or removing attachments, by the user or by code, tells the upload listeners afterwards.
 */
public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();
    private final List<UploadListener> uploadListeners = new ArrayList<>();

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }

    /** The attachments shown, as a new list (the maps are the panel's own). */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void upload(List<Map<String, Object>> list) {
        attachments.addAll(list);
        UploadEvent evt = new UploadEvent(this, list.toArray());
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.afterUpload(evt);
        }
    }

    public void remove(Map<String, Object> attachment) {
        if (!attachments.remove(attachment)) {
            return;
        }
        UploadEvent evt = new UploadEvent(this, new Object[]{attachment});
        for (UploadListener listener : new ArrayList<>(uploadListeners)) {
            listener.afterRemove(evt);
        }
    }
}
