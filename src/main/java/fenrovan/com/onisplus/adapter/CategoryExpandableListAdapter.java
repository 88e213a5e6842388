package fenrovan.com.onisplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.CatReport;
import fenrovan.com.onisplus.entity.InvItems;
import fenrovan.com.onisplus.view.CustomTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CategoryExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    ArrayList<CatReport> catReports;


    public CategoryExpandableListAdapter(Context context, ArrayList<CatReport> catReports) {
        this.context = context;
        this.catReports = catReports;
    }


    @Override
    public int getGroupCount() {
        return catReports.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return catReports.get(i).getInvItems().size();
    }

    @Override
    public Object getGroup(int i) {
        // Groups and children are not exposed as objects; callers get null and must read
        // catReports directly.
        return null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, so a child id is unique only within its group, which matches
        // hasStableIds returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final CatReport item = catReports.get(i);

        View view = inflater.inflate(R.layout.item_sales_report, null);

        CustomTextView tvName = (CustomTextView) view.findViewById(R.id.tv_date1);
        CustomTextView tvCount = (CustomTextView) view.findViewById(R.id.tv_count2);
        CustomTextView tvDescription = (CustomTextView) view.findViewById(R.id.tv_description3);
        CustomTextView tvAmount = (CustomTextView) view.findViewById(R.id.tv_amount4);
        // A category id of -1 marks a row that shows only its name and amount; the quantity and
        // unit views are hidden but are still filled below.
        if (item.getCategoryId() == -1) {
            tvCount.setVisibility(View.GONE);
            tvDescription.setVisibility(View.GONE);

        }
        tvName.setText("" + item.getCategoryName());
        tvCount.setText("" + NumberFormat.getNumberInstance(Locale.US).format(item.getCatQty()));
        tvDescription.setText("ширхэг");
        tvAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getTotalAmount())+"\u20AE");

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final InvItems item = catReports.get(i).getInvItems().get(i1);

        View view = inflater.inflate(R.layout.item_sales_report_detail, null);
        // Lookups and formatting are wrapped so that a failure prints a stack trace and the
        // inflated row is still returned, possibly only partly filled.
        try {
            CustomTextView tvName = (CustomTextView) view.findViewById(R.id.tv_date);
            CustomTextView tvQty = (CustomTextView) view.findViewById(R.id.tv_hour);
            CustomTextView tvAmount = (CustomTextView) view.findViewById(R.id.tv_amount);


            // An item id of -1 hides the quantity column, in the same way as the -1 category
            // group.
            if (item.getInvId() == -1) {
                tvQty.setVisibility(View.GONE);

            }
            tvName.setText("" + item.getInvName());
            tvQty.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getSaleQty()) + " ширхэг");
            tvAmount.setText(NumberFormat.getNumberInstance(Locale.US).format(item.getInvAmount())+"\u20AE");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows are display-only and cannot be selected.
        return false;
    }
}
