/*
 * Carries a report type and a start and end date as strings; its fields can only be set.
 */
package fenrovan.com.onisplus.entity;

public class PutSale {

    private int reportType;
    private String startDate, endDate;

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
