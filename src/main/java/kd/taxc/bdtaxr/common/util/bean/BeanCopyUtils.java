/*
 * Copies property values from one DynamicObject onto another, either all properties with entry
 * rows rebuilt, or all but a list of excluded names with multi-value basedata rows appended
 * recursively. Both copy methods walk the source object's type properties, so the target is
 * expected to have properties with the same names. The second method reaches its exclusion check
 * through isExcludeField, and its no-list form excludes "pkid" and "id".
 */
package kd.taxc.bdtaxr.common.util.bean;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

public  class BeanCopyUtils {
  /**
   * Entry properties are rebuilt row by row, and every other property, including id and
   * multi-value basedata, is assigned by target.set with the source's value.
   */
  public static void copyDynamicObject(DynamicObject source,DynamicObject target) {

      DynamicObjectType dynamicObjectType = source.getDynamicObjectType();
      DataEntityPropertyCollection dataEntityProperties = dynamicObjectType.getProperties();
      for (IDataEntityProperty dataEntityProperty : dataEntityProperties) {
          String propertyName = dataEntityProperty.getName();
          //单据体
          if (dataEntityProperty instanceof EntryProp) {
              // Only the sub-properties declared on the entry's row type are copied into each new
              // target row.
              DataEntityPropertyCollection subproperties = ((EntryProp) dataEntityProperty).getDynamicCollectionItemPropertyType().getProperties();
              DynamicObjectCollection sourceEntryentity = source.getDynamicObjectCollection(propertyName);
              DynamicObjectCollection targetEntryentity = target.getDynamicObjectCollection(propertyName);
              // Clearing first makes the target's entry rows match the source's in count and
              // order; without it, source rows would be added after the target's existing rows.
              targetEntryentity.clear();
              for (DynamicObject sourceEntry : sourceEntryentity) {
                  // addNew creates a row that belongs to the target collection, so it carries the
                  // target's row type and is filled by name below.
                  DynamicObject targetEntry = targetEntryentity.addNew();
                  for (IDataEntityProperty subproperty : subproperties) {
                      targetEntry.set(subproperty.getName(),sourceEntry.get(subproperty.getName()));
                  }
              }
          } else {
              target.set(propertyName, source.get(propertyName));
          }
      }
    }

    /**
     * 复制dynamicObject的值除了id
     *
     * @param source 源
     * @param target 目标
     */
    public static void copyDynamicObjectWithoutEntityid(DynamicObject source, DynamicObject target) {
        // Uses the default exclusion list, so both "pkid" and "id" are skipped, matched
        // case-insensitively.
        copyDynamicObjectWithoutEntityid(source, target, Arrays.asList("pkid", "id"));
    }

    /**
     * 复制dynamicObject的值，排除指定字段
     *
     * @param source 源
     * @param target 目标
     * @param excludeFields 排除字段
     */
    public static void copyDynamicObjectWithoutEntityid(DynamicObject source, DynamicObject target, List<String> excludeFields) {
        DynamicObjectType dynamicObjectType = source.getDynamicObjectType();
        DataEntityPropertyCollection dataEntityProperties = dynamicObjectType.getProperties();
        for (IDataEntityProperty dataEntityProperty : dataEntityProperties) {
            // Excluded names are skipped before any type check, so an excluded multi-value
            // basedata property is not copied either.
            if (isExcludeField(excludeFields, dataEntityProperty.getName())) {
                continue;
            }
            if (dataEntityProperty instanceof MulBasedataProp) {
                DynamicObjectCollection sourceSubList = source.getDynamicObjectCollection(dataEntityProperty.getName());
                // An empty source collection leaves the target's collection untouched rather than
                // clearing it.
                if (EmptyCheckUtils.isEmpty(sourceSubList)) {
                    continue;
                }
                DynamicObjectCollection targetSubList = target.getDynamicObjectCollection(dataEntityProperty.getName());
                for (DynamicObject sourceSubDynamicObject : sourceSubList) {
                    // New rows are appended, so rows already in the target collection stay in
                    // front of the copied ones.
                    DynamicObject targetSubDynamicObject = targetSubList.addNew();
                    // Each sub-row is copied with the default "pkid"/"id" exclusions, not with the
                    // caller's excludeFields list.
                    copyDynamicObjectWithoutEntityid(sourceSubDynamicObject, targetSubDynamicObject);
                }
                continue;
            }
            // Any property that is not multi-value basedata, entry collections included, is
            // assigned directly with the source value.
            target.set(dataEntityProperty.getName(), source.get(dataEntityProperty.getName()));
        }
    }

    /**
     * 排除该字段
     *
     * @param fieldName   字段名称
     * @param excludeFields 排除字段
     * @return true 为排除该字段
     */
    private static boolean isExcludeField(List<String> excludeFields, String fieldName) {
        // A linear, case-insensitive match: with the default list, a property named "ID" or "PKID"
        // counts as excluded.
        for (String excludeField : excludeFields) {
            if (fieldName.equalsIgnoreCase(excludeField)) {
                return true;
            }
        }
        return false;
    }

}
