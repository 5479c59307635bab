package kd.taxc.bdtaxr.common.constant;

/**
 * Entities that relate a declaration to its tax-source rows.
 */
public class SourceRelationConstant {

    /**
     * Mapping of a declaration (sbbid) to the tax-source rows it uses (taxsourcetype = source
     * entity).
     */
    public static final String BDTAXR_SOURCE_MAPPING = "bdtaxr_source_mapping";
}
