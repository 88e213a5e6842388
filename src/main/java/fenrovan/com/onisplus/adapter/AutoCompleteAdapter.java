/*
 * Supplies GoodsClass suggestions to an auto-complete text field, showing each item's class name
 * in a spinner_item row. The constructor snapshots the starting list into tempItems, and
 * nameFilter searches that snapshot on each query. Its matches then replace the adapter's contents
 * through clear and add. Because filtering always reads tempItems, a later query can still find
 * items that an earlier query removed from the adapter.
 */
package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.GoodsClass;
import fenrovan.com.onisplus.view.CustomTextView;

import java.util.ArrayList;

public class AutoCompleteAdapter extends ArrayAdapter<GoodsClass> {
    Context context;
    int resource, textViewResourceId;
    /**
     * items is the list rows are drawn from, tempItems is the unfiltered source for searching, and
     * suggestions holds the matches of the latest pass.
     */
    ArrayList<GoodsClass> items, tempItems, suggestions;

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, ArrayList<GoodsClass> items) {
        super(context, resource, textViewResourceId, items);
        this.context = context;
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        this.items = items;
        // copy of the full list, used as the source when filtering
        tempItems = new ArrayList<GoodsClass>(items);
        suggestions = new ArrayList<GoodsClass>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.spinner_item, parent, false);
        }
        // Row content comes from the items field by position and is shown through the
        // CustomTextView with id tvSelected. A null entry leaves a reused row's old text in place.
        GoodsClass spinnerItem = items.get(position);
        if (spinnerItem != null) {
            CustomTextView lblName = (CustomTextView) view.findViewById(R.id.tvSelected);
            if (lblName != null)
                lblName.setText(spinnerItem.getClassname());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((GoodsClass) resultValue).getClassname();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Each pass fills a new list, so a pass never empties the list that the UI thread is
                // still publishing from the pass before.
                suggestions = new ArrayList<GoodsClass>();
                for (GoodsClass goodsClass : tempItems) {
                    // Matching is a case-insensitive substring test: typing "AB" matches a class
                    // name "Cable", because "cable" contains "ab".
                    if (goodsClass.getClassname().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(goodsClass);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint yields empty results with count 0, which publishResults treats
                // like no matches.
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<GoodsClass> filterList = (ArrayList<GoodsClass>) results.values;
            // Results with count 0 leave the current contents untouched, so a query with no
            // matches keeps the previous suggestions on screen.
            if (results != null && results.count > 0) {
                clear();
                for (GoodsClass goodsClass : filterList) {
                    add(goodsClass);
                    notifyDataSetChanged();
                }
            }
        }
    };
}
