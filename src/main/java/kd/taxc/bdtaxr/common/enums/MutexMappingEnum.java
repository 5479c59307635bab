/*
 * Maps each dynamicEntity key to an entity string. getEntity scans the constants in declaration
 * order and returns the entity of the first one whose dynamicEntity equals the argument, or null
 * when none does.
 */
package kd.taxc.bdtaxr.common.enums;

public enum MutexMappingEnum {
    /**
     * The mapping is many-to-one: most keys share one of a few entity values, so an entity cannot
     * be traced back to a single key.
     */
    TCVAT_DECLARE_HOME("tcvat_declare_home", "tcvat_nsrxx"),
    ITP_PAPERS_EDIT("itp_papers_edit", "tpo_declare_main_tsd"),
    GTCP_NORMAL_DECLARE("gtcp_normal_declare", "tpo_declare_main_tsd"),
    ITP_ACCRUAL_DECLARE_THAN("itp_accrual_declare_than", "tpo_declare_main_tsd"),
    TCVAT_TAXREFUND_EDIT("tcvat_taxrefund_edit", "tpo_declare_main_tsd"),
    RDESD_YHMXB_EDIT("rdesd_yhmxb_edit","tpo_declare_main_tsd"),
    GTCP_ACCRUAL_DECLARE_THAN("gtcp_accrual_declare_than","tpo_declare_main_tsd"),
    TCVAT_JZJT_TSJS_DRAFT("tcvat_jzjt_draft_edit","tpo_declare_main_tsd"),
    TCVAT_JZJT_TSSQB("tcvat_jzjt_tssqb_edit","tpo_declare_main_tsd"),
    TCVAT_NCP_DEDUCTION_EDIT("tcvat_ncp_deduction_edit","tpo_declare_main_tsd"),
    GTCP_JT_DECLARE_THAN("gtcp_jt_declare_than","tpo_declare_main_tsd"),
    TCNFEP_DKDJ_DECLARE_NEW("tcnfep_dkdj_declare_new","tpo_declare_main_tsc"),
    TCNFEP_KJ_DECLARE_NEW("tcnfep_kj_declare_new","tpo_declare_main_tsc");


    private String dynamicEntity;
    private String entity;

    MutexMappingEnum(String dynamicEntity, String entity) {
        this.dynamicEntity = dynamicEntity;
        this.entity = entity;
    }

    public String getDynamicEntity() {
        return dynamicEntity;
    }

    public String getEntity() {
        return entity;
    }

    public static String getEntity(String dynamicEntity) {
        for (MutexMappingEnum value : MutexMappingEnum.values()) {
            // The stored key is the receiver, so a null argument matches nothing and returns null.
            // Matching is case-sensitive: "ITP_PAPERS_EDIT" returns null, while "itp_papers_edit"
            // returns tpo_declare_main_tsd.
            if (value.getDynamicEntity().equals(dynamicEntity)) {
                return value.getEntity();
            }
        }
        return null;
    }


}
