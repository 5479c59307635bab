package kd.taxc.bdtaxr.common.onekeygenerate;

import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;

/**
 * 底稿取数引擎：由各税种应用实现，在引擎注册文件中按申报类型登记（见 EngineHandlerFactory）
 */
public interface Engine {

    /**
     * 删除引擎为模型中的组织、所属期生成的数据
     */
    void deleteData(EngineModel engineModel);
}
