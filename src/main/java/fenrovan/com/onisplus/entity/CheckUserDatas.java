/*
 * Read-only holder of a user's address, district and class code.
 */
package fenrovan.com.onisplus.entity;

public class CheckUserDatas {

    private String address, district, classcode;

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public String getClasscode() {
        return classcode;
    }
}
