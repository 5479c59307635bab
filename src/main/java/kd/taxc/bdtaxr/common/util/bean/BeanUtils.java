/*
 * Uses reflection to turn DynamicObject rows into DTO instances of a class given by name, and to
 * set or clear DTO properties through setter methods. dynamicToDto first rewrites the
 * ExcelProperty header values on the DTO class's own and superclass fields, then has setValue fill
 * every field of each new instance with a String built by dataFormat from the matching
 * DynamicObject property. setIgnoreFileds nulls the BeanIgnoreField-marked properties through
 * their setters, and setValueBySetMethodName calls one named method. Any reflection failure is
 * rethrown wrapped in a RuntimeException.
 */
package kd.taxc.bdtaxr.common.util.bean;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.entity.property.ComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.annotation.BeanFieldExpandName;
import kd.taxc.bdtaxr.common.annotation.BeanFieldFormatter;
import kd.taxc.bdtaxr.common.annotation.BeanFieldType;
import kd.taxc.bdtaxr.common.annotation.BeanIgnoreField;
import kd.taxc.bdtaxr.common.dto.BaseRowModel;
import kd.taxc.bdtaxr.common.enums.DraftExportFileDataEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class BeanUtils {

	private static Log logger = LogFactory.getLog(BeanUtils.class);
	
	/**
	 * Appends one DTO per DynamicObject in col to the given list, or to a new list when list is
	 * null, and returns that list; expandFieldStr is a suffix added to every field name before
	 * lookup.
	 */
	public static List<? extends BaseRowModel> dynamicToDto(String pluginName, List<? extends BaseRowModel> list, DynamicObjectCollection col, String expandFieldStr) {
		List result = list != null ? list : new ArrayList<>();
		try {
			Class<?> aClass = Class.forName(pluginName);
			Class<?> superClass = aClass.getSuperclass();
			if (aClass == null) {
				throw new RuntimeException(
						String.format(ResManager.loadKDString("不存在插件%s", "TaxDeclarePlugin_8", "taxc-bdatxr-formplugin", new Object[0]), pluginName));
			}
			Field[] fields = aClass.getDeclaredFields();
			
			// Header names are rewritten before any rows are converted, for both the class's
			// fields and its superclass's fields.
			setAnnotationFieldValue(fields);
			
			Field[] superFields = superClass.getDeclaredFields();
			if(superClass != null) {
				setAnnotationFieldValue(superFields);
			}
			
			for (DynamicObject obj : col) {
				Object dto = aClass.newInstance();
				// Fields are filled from the class's own fields first, then the superclass's
				// fields, and the filled instance is passed through a JSON write and read to get
				// the instance of aClass that goes into the result.
				setValue(fields,dto,obj,expandFieldStr);
				setValue(superFields,dto,obj,expandFieldStr);
				//泛型转换
				result.add(JSONObject.parseObject(JSONObject.toJSONString(dto),aClass, new Feature[0]));
			}

			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * For each ExcelProperty-annotated field, replaces each header string for which
	 * DraftExportFileDataEnum.getNameByValue returns a non-blank name with that name; other
	 * strings stay as they are.
	 */
	private static void setAnnotationFieldValue(Field[] fields) {
		try {
			for (Field field : fields) {
				ExcelProperty excelProperty = field.getAnnotation(ExcelProperty.class);
				if (excelProperty != null) {
					ReflectionUtils.makeAccessible(field);
					InvocationHandler invocationHandler = Proxy.getInvocationHandler(excelProperty);
					// The header array is reached through the "memberValues" map held by the
					// annotation's invocation handler, and its entries are replaced in place.
					Field memberValues = invocationHandler.getClass().getDeclaredField("memberValues");
					ReflectionUtils.makeAccessible(memberValues);
					Map<String, Object> values = (Map<String, Object>) memberValues.get(invocationHandler);
					String[] value = (String[])values.get("value");
					for (int i = 0; i < value.length; i++) {
						String newValue = DraftExportFileDataEnum.getNameByValue(value[i]);
						if(StringUtil.isNotBlank(newValue)) {
							value[i] = DraftExportFileDataEnum.getNameByValue(value[i]);
						}
					}
					values.put("value", value);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * Every field not marked BeanIgnoreField receives a String: the formatted property value, or
	 * "" when the lookup or formatting throws. The field must therefore accept a String.
	 */
	private static void setValue(Field[] fields,Object dto,DynamicObject obj,String expandFieldStr) {
		try {
			for (Field f : fields) {
				ReflectionUtils.makeAccessible(f);
				String fieldName = f.getName();
				if(StringUtils.isNotBlank(expandFieldStr)) {
					fieldName = fieldName+expandFieldStr;
				}
				BeanIgnoreField ignoreField = f.getAnnotation(BeanIgnoreField.class);
				if(ignoreField != null) {
					continue;
				}
				String value = "";
				BeanFieldExpandName fieldExpandName = f.getAnnotation(BeanFieldExpandName.class);
				// The lookup name is built as field name, then expandFieldStr, then the
				// BeanFieldExpandName value; for example field "amount" with expandFieldStr "_1"
				// and expand name "_x" reads property "amount_1_x".
				if (fieldExpandName != null && StringUtils.isNotBlank(f.getAnnotation(BeanFieldExpandName.class).value())) {
					fieldName = fieldName+ f.getAnnotation(BeanFieldExpandName.class).value();
				}
				try{
					Object valueObj = obj.get(fieldName);
					String formatter = "";
					BeanFieldFormatter beanFieldFormatter = f.getAnnotation(BeanFieldFormatter.class);
					if (beanFieldFormatter != null) {
						formatter = f.getAnnotation(BeanFieldFormatter.class).value();
					}
					String fieldType = "";
					BeanFieldType beanFieldType = f.getAnnotation(BeanFieldType.class);
					if (beanFieldType != null) {
						fieldType= f.getAnnotation(BeanFieldType.class).value();
					}
					DynamicProperty property = obj.getDynamicObjectType().getProperty(fieldName);
					String name = dto.getClass().getSuperclass().getName();
					/**
					 * 枚举固定格式支持
					 */
					if ("kd.taxc.tcvat.common.dto.wfrecord.AbstractEntryExportDto".equals(name)
							&& property instanceof ComboProp) {
						// Only when the DTO's superclass has this exact name and the property is a
						// combo, the stored string is replaced by the combo item found by that
						// name, which dataFormat then turns into text.
						valueObj = ((ComboProp) property).getItemByName((String) valueObj);
					}
					value = dataFormat(valueObj,formatter,fieldType);
				}catch(Exception e) {
					// A missing or unreadable property is only logged, so the field is still set
					// below with the empty string it started with.
					logger.error("元数据不存在此字段："+e);
				}
				if (!f.isSynthetic()) {
					f.set(dto, value);
				}
			}
		}catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns "" for null. A Date or BigDecimal is formatted only when formatter is non-blank.
	 * Otherwise fieldType "date" or "decimal" (any case) parses or formats the text with
	 * formatter, and anything else uses toString, so a BigDecimal with a blank formatter comes
	 * back from toString.
	 */
	private static String dataFormat(Object data, String formatter, String fieldType) {
		if(data == null) {
			return "";
		}
		if(data instanceof Date && StringUtil.isNotBlank(formatter)) {
			return DateUtils.format((Date)data,formatter);
		}else if(data instanceof BigDecimal && StringUtil.isNotBlank(formatter)) {
			return BigDecimalUtil.format(data,formatter);
		}else if(StringUtil.isNotBlank(fieldType) && fieldType.equalsIgnoreCase("date") && StringUtil.isNotBlank(formatter)) {
			// The value's text is parsed with formatter and then formatted with the same pattern.
			return DateUtils.format(DateUtils.stringToDate(String.valueOf(data),formatter),formatter);
		}else if(StringUtil.isNotBlank(fieldType) && fieldType.equalsIgnoreCase("decimal") && StringUtil.isNotBlank(formatter)) {
			return BigDecimalUtil.format(data,formatter);
		}
		return data.toString();
	}

	/**
	 * For each BeanIgnoreField-marked field of the named class, calls the matching setter with
	 * null on every list element; the setter is looked up on the first element's class, so an
	 * empty list makes list.get(0) throw.
	 */
	public static List<? extends BaseRowModel> setIgnoreFileds(String pluginName, List<? extends BaseRowModel> list) {
		try {
			Class<?> aClass = Class.forName(pluginName);
			if (aClass == null) {
				throw new RuntimeException(
						String.format(ResManager.loadKDString("不存在插件%s", "TaxDeclarePlugin_8", "taxc-bdatxr-formplugin", new Object[0]), pluginName));
			}
			Field[] fields = aClass.getDeclaredFields();
			for (Field f : fields) {
				BeanIgnoreField ignoreField = f.getAnnotation(BeanIgnoreField.class);
				if(ignoreField != null) {
					ReflectionUtils.makeAccessible(f);
					String fieldName = f.getName();
					// Builds the setter name by upper-casing the first letter: field "remark"
					// becomes "setRemark", taking one parameter of the field's type.
					String methodName = "set" + fieldName.substring(0,1).toUpperCase() + fieldName.substring(1);
					Method m = list.get(0).getClass().getMethod(methodName, f.getType());
					for (Object o : list) {
						if (null != m) {
							m.invoke(o, (Object) null);
						}
					}
				}
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 *
	 * @param pluginName 类全名
	 * @param methodName set[方法名称]
	 * @param obj 实例
	 * @param setValue set值
	 * @param parameterTypes set参数类型
	 * @param <T> 返回的实例类型
	 * @return 传入的实例
	 */
	public static <T extends BaseRowModel > T setValueBySetMethodName(String pluginName, String methodName, Object obj, Object setValue, Class<?>... parameterTypes) {
		try {
			Class<?> aClass = Class.forName(pluginName);
			if (aClass == null) {
				throw new RuntimeException(
						String.format(ResManager.loadKDString("不存在插件%s", "TaxDeclarePlugin_8", "taxc-bdatxr-formplugin", new Object[0]), pluginName));
			}
			// The method is looked up on the named class but invoked on obj, so obj must be an
			// instance of that class; setValue is passed as the single argument.
			Method m = aClass.getMethod(methodName,parameterTypes);
			if (null != m) {
				m.invoke(obj, setValue);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Returns the same obj, cast unchecked to the caller's expected type.
		return (T)obj;
	}
	
}
