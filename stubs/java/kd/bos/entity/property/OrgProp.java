// Stand-in of the host platform: an organization field (a basedata field of bos_org).
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private String orgFunc;

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }
}
