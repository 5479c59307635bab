package kd.taxc.bdtaxr.common.taxsource.save;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * sbbId identifies the declaration whose source data is copied; each relation row names the source
 * entity ("source") and its temporary twin ("sourcetemp").
 */
public interface ISaveService {
    void saveSourceData(Long sbbId, List<DynamicObject> sourceRelations);
    /**
     * Both methods take the same sbbId and relation rows.
     */
    void saveTemporarySourceData(Long sbbId, List<DynamicObject> sourceRelations);
}
