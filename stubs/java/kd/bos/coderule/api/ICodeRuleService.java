/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.coderule.api;

import kd.bos.dataentity.entity.DynamicObject;

/** Bill numbers from the code rule of an entity (see kd.bos.servicehelper.coderule.CodeRuleServiceHelper). */
public interface ICodeRuleService {

    /** Takes the next number of the entity's sequence for this data object. */
    String getNumber(String entityNumber, DynamicObject dataObject, String mainOrgId);

    /** The number already taken for this data object, else a preview of the next one (nothing is taken). */
    String readNumber(String entityNumber, DynamicObject dataObject, String mainOrgId);
}
