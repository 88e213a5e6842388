/*
 * Declares an empty class with no fields or methods.
 */
package fenrovan.com.onisplus.entity;

public class NonCashDetails {
}
