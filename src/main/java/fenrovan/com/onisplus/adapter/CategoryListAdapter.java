/*
 * Lists categories for one of two hosts, a CategoryFragment or a SaleByInventoryFragment, chosen
 * by which setter was called; if both are set, the category fragment wins. With the category
 * fragment, each row uses item_category, shows the item count, can swipe to a delete button and
 * forwards taps to selectCategory. With the sale fragment, each row uses item_sale_category and
 * only forwards taps to selectedCategory. A category id of 0 is a fixed entry that cannot be
 * swiped, deleted or selected in the category screen.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.daimajia.swipe.SwipeLayout;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.Category;
import fenrovan.com.onisplus.fragment.CategoryFragment;
import fenrovan.com.onisplus.fragment.SaleByInventoryFragment;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.util.ArrayList;

public class CategoryListAdapter extends ArrayAdapter<Category> {
    LayoutInflater inflater;
    CategoryFragment categoryFragment;
    SaleByInventoryFragment saleByInventoryFragment;

    public CategoryListAdapter(Context ctx, ArrayList<Category> arrayList) {
        super(ctx, R.layout.item_category, arrayList);
        this.inflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final Category category = getItem(position);

        View listView = null;
        // Either setFragment or setSaleFragment must be called before the list draws, because
        // otherwise no layout is inflated for the row.
        if (categoryFragment != null)
            listView = inflater.inflate(R.layout.item_category, null);
        else if (saleByInventoryFragment != null)
            listView = inflater.inflate(R.layout.item_sale_category, null);

        CustomTextView categoryName = (CustomTextView) listView.findViewById(R.id.categoryName);
        CustomTextView invCount  = null;
        SwipeLayout swipeLayout  = null;
        RippleView delete = null;

        if (categoryFragment != null) {
            invCount  = (CustomTextView) listView.findViewById(R.id.amount);
            swipeLayout = (SwipeLayout) listView.findViewById(R.id.categorySwipe);
            delete = (RippleView) listView.findViewById(R.id.delete);

            // Id 0 turns off all swiping here and also left swiping below, so the delete action
            // cannot be reached for that row.
            if (category.getCategoryid() == 0) {
                swipeLayout.setSwipeEnabled(false);
            }
        }

        RippleView rvCategory = (RippleView) listView.findViewById(R.id.rvCategory);

        if (categoryFragment != null) {
            if (category.getCategoryid() != 0) {
                delete.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // The id is checked again at tap time, so deleteCategory is never called
                        // for id 0.
                        if (category.getCategoryid() != 0) {
                            categoryFragment.deleteCategory(category);
                        }

                    }
                });
            } else {
                swipeLayout.setLeftSwipeEnabled(false);
            }
        }

        rvCategory.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                if (categoryFragment != null) {
                    if (category.getCategoryid() != 0) {
                        categoryFragment.selectCategory(category);
                    }
                } else if (saleByInventoryFragment != null) {
                    saleByInventoryFragment.selectedCategory(category);
                }
            }
        });

        categoryName.setText(category.getCategoryname());

        if (categoryFragment != null) {
            // The count is followed by a fixed unit label.
            invCount.setText(category.getInvcount() + " бараа");
        }
        return listView;
    }

    public void setFragment(CategoryFragment fragment) {
        categoryFragment = fragment;
    }

    public void setSaleFragment(SaleByInventoryFragment fragment) {
        saleByInventoryFragment = fragment;
    }

}
