package fenrovan.com.onisplus.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Sizes a ListView to the sum of its rows so it can sit inside a scrolling parent without
 * scrolling itself.
 */
public class ListViewHeightUtil {
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;

        int listviewElementsheight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // UNSPECIFIED on both axes, so each row reports its natural height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            listviewElementsheight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, rows of 40, 40 and 50 px with a 2 px divider give 130 + 2 × 2 = 134; no rows
        // give 0.
        params.height = listviewElementsheight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);

        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
