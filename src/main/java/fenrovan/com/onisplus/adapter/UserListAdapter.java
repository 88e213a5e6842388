/*
 * Feeds a list view with one row per user, showing the name, the phone number and a checked or
 * unchecked icon. A new row is inflated only when the list gives no row to reuse, and its child
 * views are kept in a holder stored in the row's tag, so reused rows skip the id lookups.
 * updateRecords swaps in a new list and makes the list redraw.
 */
package fenrovan.com.onisplus.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.entity.UserList;
import fenrovan.com.onisplus.view.CustomTextView;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<UserList> users;
    LayoutInflater inflater;

    /**
     * Sets only the activity; users and the inflater stay unset, unlike the two-argument
     * constructor, which sets both.
     */
    public UserListAdapter(Activity act) {
        this.activity = act;
    }

    public UserListAdapter(Activity act, ArrayList<UserList> list) {
        this.activity = act;
        this.users = list;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Needs users to be set; a null list makes this throw.
        return this.users.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;

        // A null view means the list has no row to reuse, so one is inflated and its holder is
        // attached through setTag; otherwise the holder saved on that row is read back.
        if (view == null) {
            view = inflater.inflate(R.layout.item_user_list, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_name = (CustomTextView) view.findViewById(R.id.tv_username);
            holder.tv_phonenum = (CustomTextView) view.findViewById(R.id.tv_phonenum);
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        UserList user = users.get(i);

        // Concatenating with an empty string makes the argument a String, so a null value shows as
        // the text null.
        holder.tv_name.setText("" + user.getUsername());
        holder.tv_phonenum.setText("" + user.getPhonenum());

        int currentapiVersion = Build.VERSION.SDK_INT;
        // Below Jelly Bean only setBackgroundDrawable is available, because setBackground was
        // added in that API level, so each icon choice has both branches.
        if (user.isChecked()) {
            if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
                holder.iv_image.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_checked));
            } else {
                holder.iv_image.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_checked));
            }
        } else {
            if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
                holder.iv_image.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_unchecked));
            } else {
                holder.iv_image.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_unchecked));
            }
        }

        return view;
    }

    /**
     * Replaces the held list reference, then notifyDataSetChanged makes the list call getCount and
     * getView again.
     */
    public void updateRecords(ArrayList<UserList> results) {
        this.users = results;
        notifyDataSetChanged();
    }

    /**
     * Holds the three child views looked up once per inflated row.
     */
    class ViewHolder {

        private CustomTextView tv_name;
        private CustomTextView tv_phonenum;
        protected ImageView iv_image;

    }
}
