package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.io.Serializable;
import java.util.List;

/**
 * A main template and the templates related to it; their formulas are calculated together.
 */
public class TempRelationVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主模板id */
    private Long tmpId;

    /** 关联的子模板id */
    private List<Long> tmpRelationList;

    public Long getTmpId() {
        return tmpId;
    }

    public void setTmpId(Long tmpId) {
        this.tmpId = tmpId;
    }

    public List<Long> getTmpRelationList() {
        return tmpRelationList;
    }

    public void setTmpRelationList(List<Long> tmpRelationList) {
        this.tmpRelationList = tmpRelationList;
    }
}
