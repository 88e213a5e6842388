/*
 * Groups the three parts of a dashboard result: a list of TopTenList entries, a NonCashDetails
 * object and a Piechart. Each stays null until its setter runs.
 */
package fenrovan.com.onisplus.entity;

import java.util.List;

public class DashboardData {

    private List<TopTenList> topTenList;
    private NonCashDetails nonCashDetail;
    private Piechart pieChart;

    public void setTopTenList(List<TopTenList> topTenList){
        this.topTenList = topTenList;
    }

    public List<TopTenList> getTopTenList(){
        return this.topTenList;
    }
    public void setPieChart(Piechart pieChart){
        this.pieChart = pieChart;
    }

    public Piechart getPieChart(){
        return this.pieChart;
    }

    /**
     * The accessors use a plural name, but both read and write the single field nonCashDetail.
     */
    public NonCashDetails getNonCashDetails() {
        return nonCashDetail;
    }

    public void setNonCashDetails(NonCashDetails nonCashDetail) {
        this.nonCashDetail = nonCashDetail;
    }


}
