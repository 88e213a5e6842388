/*
 * Pairs a district code with its name. toString gives the name for list display, and the empty
 * constructor leaves both fields null.
 */
package fenrovan.com.onisplus.entity;

public class District {

    private String distcode, distname;

    public District() {
    }

    public District(String distcode, String name) {
        this.distcode = distcode;
        this.distname = name;
    }

    public String getDistcode() {
        return distcode;
    }

    @Override
    public String toString() {
        return distname;
    }
}
