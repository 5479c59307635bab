package kd.taxc.bdtaxr.common.dto;

import java.io.Serializable;

/**
 * Base of the row DTOs a draft exports to Excel (BeanUtils.dynamicToDto fills their String fields
 * from entry rows, ExcelUtils.exportExcel writes them with their @ExcelProperty headers).
 */
public class BaseRowModel implements Serializable {
    // no fields of its own: dynamicToDto fills every declared field of a DTO's superclass too
}
