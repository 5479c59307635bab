/*
 * Serializable pair of an id and a template type string. It is built in one step through the
 * two-argument constructor, or empty and then filled through the setters.
 */
package kd.taxc.bdtaxr.common.mq.datasynchronize;

import java.io.Serializable;

public class SynchronizeParam implements Serializable {


    private Long id;

    private String templateType;

    public  SynchronizeParam(Long id, String templateType) {
        this.id = id;
        this.templateType = templateType;
    }

    public  SynchronizeParam() {

    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getId() {
        return id;
    }

    public String getTemplateType() {
        return templateType;
    }
}
