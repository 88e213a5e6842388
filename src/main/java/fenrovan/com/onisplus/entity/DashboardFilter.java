/*
 * Carries a dashboard query's date as an unparsed string and a filter type as an int, which
 * defaults to 0 when never set.
 */
package fenrovan.com.onisplus.entity;

public class DashboardFilter {

    private String filterDate;
    private int filterType;

    public void setFilterDate(String filterDate){
        this.filterDate = filterDate;
    }

    public String getFilterDate(){
        return this.filterDate;
    }

    public void setFilterType(int filterType){
        this.filterType = filterType;
    }

    public int getFilterType(){
        return this.filterType;
    }
}
