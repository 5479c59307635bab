/*
 * Lists the draft categories with their app id and draft type, and finds a constant by either its
 * category or its draft type code; both finders return null when nothing matches.
 */
package kd.taxc.bdtaxr.common.enums;

public enum DraftCateGory {
    ZZS("zzs","tcvat","zzs"),
    QYSDSNB("qysdsnb","tccit","qysdsnb"),
    QYSDSJB("qysdsjb","tccit","qysdsjb"),
    ;
    private String category;
    private String appId;
    private String draftType;

    DraftCateGory(String category, String appId, String draftType) {
        this.category = category;
        this.appId = appId;
        this.draftType = draftType;
    }

    public String getCategory() {
        return category;
    }



    public String getDraftType() {
        return draftType;
    }

    public String getAppId() {
        return appId;
    }


    /**
     * Exact, case-sensitive match; equals is called on the constant's string, so a null argument
     * matches nothing and yields null. Category and draftType hold the same string in every
     * constant, so both finders return ZZS for "zzs".
     */
    public static  DraftCateGory valueOfCode(String category){
        for(DraftCateGory value:values()){
            if(value.getCategory().equals(category))
                return value;
        }
        return null;
    }
    public static  DraftCateGory valueOfDraftType(String draftType){
        for(DraftCateGory value:values()){
            if(value.getDraftType().equals(draftType))
                return value;
        }
        return null;
    }
}
