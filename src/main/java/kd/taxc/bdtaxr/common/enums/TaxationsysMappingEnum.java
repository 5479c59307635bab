package kd.taxc.bdtaxr.common.enums;

/**
 * Taxation systems (the taxationsys basedata) the tax apps declare under.
 */
public enum TaxationsysMappingEnum {
    // 中国税收制度
    CHN(1L);

    private final Long id;

    TaxationsysMappingEnum(Long id) {
        // A boxed Long; compare ids with equals, not ==.
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
