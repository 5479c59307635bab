package kd.taxc.bdtaxr.common.enums;

/**
 * Taxation systems (the taxationsys basedata) the tax apps declare under.
 */
public enum TaxationsysMappingEnum {
    // 中国税收制度
    CHN(1L, "CHN");

    private final Long id;
    private final String number;

    TaxationsysMappingEnum(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
