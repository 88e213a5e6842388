/*
 * Single-method callback for code that handles a back press passed to it.
 */
package fenrovan.com.onisplus.control;

public interface OnBackPressedListener {
    void onBackPressed();
}
