/*
 * Callback contract for screens: ripple completion plus hooks for dialog results, loading a
 * ResponseEntity, selecting an item, validating and dismissing.
 */
package fenrovan.com.onisplus.control;

import fenrovan.com.onisplus.entity.ResponseEntity;
import fenrovan.com.onisplus.view.RippleView;

public interface AbstractBase extends RippleView.OnRippleCompleteListener {

    void onDialogResult();

    void setData(ResponseEntity obj);

    void selectItem(Object id);

    void onDialogResultWithParam(Object obj);

    boolean validate();

    void onDismiss();
}
