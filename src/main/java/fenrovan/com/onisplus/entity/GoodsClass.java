/*
 * One goods class with its code and name; toString gives the name for list display.
 */
package fenrovan.com.onisplus.entity;

public class GoodsClass {

    private String classcode, classname;

    public String getClasscode() {
        return classcode;
    }

    public String getClassname() {
        return classname;
    }

    @Override
    public String toString() {
        return classname;
    }
}
