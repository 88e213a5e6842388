/*
 * Shows the inventory categories fetched from the server in a list filtered by a search field, and
 * opens AddCategoryActivity to add or edit one. Results of sendRequest calls are handled in
 * onDismiss, which chooses what to do by the request URL. categories holds the full result and
 * categoriesCurrent the filtered view the adapter shows, which searchFilter keeps in step.
 * Deleting goes through a confirmation dialog; its verify callback sends the delete, and a
 * finished delete reloads the list.
 */
package fenrovan.com.onisplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.AddCategoryActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.adapter.CategoryListAdapter;
import fenrovan.com.onisplus.entity.Category;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CategoryFragment extends CustomFragment {

    ListView listView;
    ArrayList<Category> categories;
    /**
     * The adapter holds this exact list object, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<Category> categoriesCurrent;
    CategoryListAdapter listAdapter;
    ImageButton imageButton;
    CustomEditText categorySearch;
    /** Refills categoriesCurrent from categories by the search text; a reload runs it again. */
    TextWatcher searchFilter;


    public CategoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category, container, false);
        // Throws ClassCastException if the fragment is hosted by anything other than MainActivity.
        main = ((MainActivity) getActivity());

        categories = new ArrayList<>();
        categoriesCurrent = new ArrayList<>();

        listView = (ListView) view.findViewById(R.id.categoryList);
        imageButton = (ImageButton) view.findViewById(R.id.addButton);
        categorySearch = (CustomEditText) view.findViewById(R.id.categorySearch);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh runs the same reload as the first load.
                        updateData();
                    }
                }
        );

        loading_layout = (RelativeLayout) view.findViewById(R.id.loadingScreen);
        serverResponse = new ServerResponse(this);

        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
        animationFadeOut.setAnimationListener(this);

        listAdapter = new CategoryListAdapter(main, categoriesCurrent);
        listAdapter.setFragment(this);
        listView.setAdapter(listAdapter);
        // Makes the field focusable on its first touch. Returning false passes the event on, so
        // the field still handles the touch itself.
        categorySearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (main != null) {
                    Intent intent = new Intent(main, AddCategoryActivity.class);
                    // onActivityResult ignores this request code and the result, so coming back
                    // from the activity always reloads.
                    start_activity_result(intent, 1);

                }
            }
        });

        // The watcher is also stored in searchFilter so onDismiss can rerun the filter after new
        // data arrives.
        categorySearch.addTextChangedListener(searchFilter = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test: a search of "ink" keeps "Drinks".
                // Empty search text keeps every category, since contains("") is true.
                categoriesCurrent.clear();
                Log.v("inventorySearchText", "ListSIze: " + categoriesCurrent.size() + " Press: " + categorySearch.getText().toString());

                if (categories.size() > 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        // The filter reads the field's current text, not the s argument, so
                        // callers may pass any text.
                        if (categories.get(i).getCategoryname().toLowerCase().contains(categorySearch.getText().toString().toLowerCase())) {
                            categoriesCurrent.add(categories.get(i));
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // First load as soon as the view exists; the response is handled in onDismiss.
        updateData();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateData();
    }

    public void updateData() {
        sendRequest(service.GetCategories());
    }

    /**
     * -1 means no category is marked for deletion, and verify then sends nothing.
     */
    int deleteCategoryId = -1;

    public void deleteCategory(Category category) {
        this.deleteCategoryId = category.getCategoryid();
        // The user's acceptance of this dialog arrives in verify(), which uses deleteCategoryId
        // set just above.
        this.dialog.VerifyDialog(0, "", "\"" + category.getCategoryname() + "\" ангилалыг устгах гэж байна. Устгаснаар бусад салбарын бүртгэлээс давхар устахыг анхаарна уу. Устгах уу?");
    }

    @Override
    public void verify() {
        if (deleteCategoryId != -1)
            sendRequest(service.DeleteCategory(deleteCategoryId));
    }

    public void selectCategory(Category category) {
        Intent intent = new Intent(main, AddCategoryActivity.class);
        // The categoryID extra carries the chosen category's id to AddCategoryActivity; the add
        // button sends no extra.
        intent.putExtra("categoryID", category.getCategoryid());
        start_activity_result(intent, 1);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (isSuccess && data != null) {
            // The URL is matched by substring, so the delete URL still matches with the category
            // id appended after the slash.
            if (URL.contains("/api/Inventory/GetCategories")) {
                if (data.getSuccess()) {
                    if (data.getValue() != null) {
                        // Turns the untyped value into a JsonArray, then into Category objects.
                        // getAsJsonArray throws IllegalStateException if the value is not an
                        // array.
                        JsonArray array = new Gson().toJsonTree(data.getValue()).getAsJsonArray();
                        Type listType = new TypeToken<ArrayList<Category>>() {
                        }.getType();
                        ArrayList<Category> res = new Gson().fromJson(array, listType);

                        // Both lists take the full result; the shown one keeps to the search text.
                        categories.clear();
                        categories.addAll(res);

                        categoriesCurrent.clear();
                        // Reapplies the current search text to the fresh data, because
                        // onTextChanged ignores its arguments.
                        searchFilter.onTextChanged(categorySearch.getText(), 0, 0, 0);
                        listAdapter.notifyDataSetChanged();
                    }

                }
            } else if (URL.contains("/api/Inventory/DeleteCategory/")) {
                // Reloads whenever the delete request itself succeeded, without checking
                // data.getSuccess().
                updateData();
            }
        }
    }
}
