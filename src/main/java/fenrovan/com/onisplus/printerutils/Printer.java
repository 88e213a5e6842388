/*
 * Has no fields or behaviour; instances can only be created empty.
 */
package fenrovan.com.onisplus.printerutils;

public class Printer {
    public Printer() {
    }
}
