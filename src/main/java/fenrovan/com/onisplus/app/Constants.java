/*
 * Declares an interface with no members, so it provides no constants.
 */
package fenrovan.com.onisplus.app;

public interface Constants {
}
