/*
 * Holds the engines EngineHandlerFactory created for one declare type, in registration order, and
 * builds the EngineModel they receive. The list may be empty when nothing is registered.
 */
package kd.taxc.bdtaxr.common.onekeygenerate;

import java.util.Date;
import java.util.List;

import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;

/**
 * 一种申报类型的引擎处理器：持有该申报类型登记的全部引擎
 */
public class EngineHandler {

    private final List<Engine> engineList;

    public EngineHandler(List<Engine> engineList) {
        this.engineList = engineList;
    }

    /**
     * Returns the constructor's list itself, so changes made through it affect this handler.
     */
    public List<? extends Engine> getEngineList() {
        return engineList;
    }

    /**
     * 构建引擎模型并带上公共参数
     */
    public EngineModel getEngineModel(String templateType, String declareType, String orgId, Date startDate, Date endDate,
                                      String skssqq, String skssqz) {
        // Org and period text go into the model itself; the custom entries add both type codes and
        // the Date bounds, so engines can read the period as text or as Date.
        EngineModel engineModel = new EngineModel(orgId, skssqq, skssqz);
        engineModel.addCustom("templatetype", templateType);
        engineModel.addCustom("declaretype", declareType);
        engineModel.addCustom("startdate", startDate);
        engineModel.addCustom("enddate", endDate);
        return engineModel;
    }
}
