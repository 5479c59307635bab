package kd.taxc.bdtaxr.common.dto;

/**
 * What a draft plug-in is told before the engine runs for the next step: org, period, the step
 * reached so far (status) and the step being opened.
 */
public class DraftPluginDto {

    private final String orgId;
    private final String startDate;
    private final String endDate;
    private final String status;
    private final String newFocusPage;

    /**
     * All values are kept as given strings; nothing here parses or checks them.
     */
    public DraftPluginDto(String orgId, String startDate, String endDate, String status, String newFocusPage) {
        this.orgId = orgId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.status = status;
        this.newFocusPage = newFocusPage;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    public String getNewFocusPage() {
        return newFocusPage;
    }
}
