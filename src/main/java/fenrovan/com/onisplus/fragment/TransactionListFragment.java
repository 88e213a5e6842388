/*
 * Shows a list of sales transactions fetched from the server for a date range, with a status
 * spinner and a sale-number search narrowing what is shown. Two lists are kept: transactionLists
 * holds everything the last response returned, and transactionListsCurrent holds the visible
 * subset the adapter draws. Both filters rebuild the visible list from the full one. Loading
 * starts in onCreateView with today as both ends of the range. getTransactionList runs again on
 * pull-to-refresh, after a date range is picked and on return from a transaction's detail screen.
 * Each successful response is handled in onDismiss, which replaces both lists and writes the
 * returned counts into the spinner labels.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.activity.DatePickerActivity;
import fenrovan.com.onisplus.activity.MainActivity;
import fenrovan.com.onisplus.activity.TransactionDetailActivity;
import fenrovan.com.onisplus.adapter.TransactionAdapter;
import fenrovan.com.onisplus.entity.SalesFilterCount;
import fenrovan.com.onisplus.entity.TransactionFilter;
import fenrovan.com.onisplus.entity.TransactionList;
import fenrovan.com.onisplus.entity.TransactionWithCount;
import fenrovan.com.onisplus.utils.ServerResponse;
import fenrovan.com.onisplus.view.CustomEditText;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TransactionListFragment extends CustomFragment{
	
	TransactionAdapter transactionAdapter;
	CustomEditText transactionSearch;
	TransactionFilter transactionFilter;
    SalesFilterCount salesFilterCount;
	Date today;
	String startDate, endDate;
	CustomTextView tv_dates;
	RippleView rv_date_picker;
	ListView lv_transaction_list;
	/**
	 * Request code for the detail screen; onActivityResult reloads the list whenever a result with
	 * this code arrives, whatever its result code.
	 */
	int TRANSACTION_DETAIL_ACTIVITY = 1005;
	int orderStatusFilter = 0;	// 0 = бүх, 1 = борлуулалт, 2 = буцаалт
	/**
	 * Every transaction from the last response; the filters only read it, and only onDismiss
	 * replaces its contents.
	 */
	ArrayList<TransactionList> transactionLists;
	/**
	 * Visible subset; the adapter holds this same list object, so it is only cleared and refilled,
	 * never reassigned.
	 */
	ArrayList<TransactionList> transactionListsCurrent;

	Spinner sp_spinner;
    ArrayAdapter<String> filterAdapter;
    /**
     * The number between slashes in each label is a count; setFilterData overwrites these entries
     * in place after each load.
     */
    String[] spinnerItem = {"Бүгд /0/","Борлуулалт /0/","Буцаалт /0/"};
	/**
	 * Set while the date picker is open, so a second ripple cannot launch it again before its
	 * result returns.
	 */
	boolean dateFilterOpened;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_transaction_list, container, false);

        salesFilterCount = new SalesFilterCount();

		rv_date_picker = (RippleView) v.findViewById(R.id.rv_date_picker);
		rv_date_picker.setOnRippleCompleteListener(this);

		tv_dates = (CustomTextView) v.findViewById(R.id.tv_dates);

		mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getTransactionList();
			}
		});

		lv_transaction_list = (ListView) v.findViewById(R.id.lv_transaction_list);

		sp_spinner = (Spinner) v.findViewById(R.id.sp_spinner);
		
		main = (MainActivity) getActivity();
		
		transactionFilter = new TransactionFilter();
		transactionLists = new ArrayList<>();
		transactionListsCurrent = new ArrayList<>();

		transactionSearch = (CustomEditText) v.findViewById(R.id.transactionSearch);

		transactionAdapter = new TransactionAdapter(main, transactionListsCurrent);

		Date now = new Date();
		// Today in yyyy/MM/dd form becomes both ends of the range, so the first load covers only
		// the current day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String formattedDate = df.format(now);

		startDate = formattedDate;
		endDate = formattedDate;

		transactionFilter.setIsdatefilter(true);

		tv_dates.setText(startDate + "-" + endDate);
		
		loading_layout = (RelativeLayout) v.findViewById(R.id.loadingScreen);
		serverResponse = new ServerResponse(this);
		
		animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
		animationFadeOut.setAnimationListener(this);

		// set listener
		lv_transaction_list.setAdapter(transactionAdapter);
		
		lv_transaction_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
				Intent intent = new Intent(getActivity(), TransactionDetailActivity.class);
				// The position indexes the visible list, so the sale number comes from the
				// filtered entry the user tapped.
				intent.putExtra("saleNum", transactionListsCurrent.get(position).getSlsnum());

				Log.v("saleNum", "" + transactionListsCurrent.get(position).getSlsnum());
				start_activity_result(intent, TRANSACTION_DETAIL_ACTIVITY);
			}
		});

		filterAdapter = new ArrayAdapter<>(getApp() ,
				R.layout.item_spinner_selected, R.id.spintext, spinnerItem);
		filterAdapter.setDropDownViewResource(R.layout.item_spinner);
        sp_spinner.setAdapter(filterAdapter);


		sp_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is passed on unchanged as the status code.
				saleFilterChange(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		transactionSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Rebuilds the visible list from every loaded transaction whose sale number
				// contains the typed text, ignoring case; typing ab keeps XAB12 and drops X12.
				// With nothing loaded, the list just stays empty.
				transactionListsCurrent.clear();
				if (transactionLists.size() > 0) {

					for (int i = 0; i < transactionLists.size(); i++) {
						if (transactionLists.get(i).getSlsnum().toLowerCase().contains(transactionSearch.getText().toString().toLowerCase())) {
							transactionListsCurrent.add(transactionLists.get(i));
						}
					}

					transactionAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		transactionSearch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Focus is enabled on touch; returning false leaves the event to the field's
				// normal handling.
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);

				return false;
			}
		});

		// call
		getTransactionList();

		return v;
	}

	/**
	 * Records the chosen status in the request filter, so later reloads send it, then rebuilds the
	 * visible list locally from the full one: 2 keeps entries whose isReturn is 1, 1 keeps those
	 * with 0, and 0 keeps all. For example, with three loaded entries whose isReturn values are 0,
	 * 1 and 0, choosing 1 shows two.
	 */
	private void saleFilterChange(int position) {
		orderStatusFilter = position;

		transactionFilter.setPaymenttype(orderStatusFilter);

		transactionListsCurrent.clear();

		Log.v("filterType",""+orderStatusFilter);

		if(transactionLists.size() > 0){
			for (int i = 0; i < transactionLists.size(); i++) {
				if (orderStatusFilter == 2 && transactionLists.get(i).isReturn() == 1) {
					transactionListsCurrent.add(transactionLists.get(i));
				} else if (orderStatusFilter == 1 && transactionLists.get(i).isReturn() == 0) {
					transactionListsCurrent.add(transactionLists.get(i));
				} else if (orderStatusFilter == 0) {
					transactionListsCurrent.add(transactionLists.get(i));
				}
			}
			transactionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void getTransactionList() {
		// A null start date sends no range; otherwise both picked dates switch from slash to dash
		// separators, yyyy/MM/dd to yyyy-MM-dd, before the request is sent.
		if(startDate == null) {
			transactionFilter.setStartDate(null);
			transactionFilter.setEndDate(null);
		} else {
			transactionFilter.setStartDate(startDate.replaceAll("/", "-"));
			transactionFilter.setEndDate(endDate.replaceAll("/", "-"));
		}
		
		sendRequest(service.getTransactionList(transactionFilter));
	}
	
	@Override
	public void onComplete(RippleView rippleView) {
		super.onComplete(rippleView);
		
		switch (rippleView.getId()) {

		case R.id.rv_date_picker:
			// 1002 is the request code that onActivityResult matches for the picker.
			if(!dateFilterOpened) {
				startActivityForResult(new Intent(main, DatePickerActivity.class), 1002);
				dateFilterOpened = true;
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Date picker filter
		if(requestCode == 1002) {
			// Only result code 347 applies the returned dates; any other result just clears the
			// flag so the picker can open again.
			if(resultCode == 347) {
				dateFilterOpened = false;

				startDate = data.getStringExtra("startDate");
				endDate = data.getStringExtra("endDate");
				if (startDate == null) startDate = endDate;
				if (endDate == null) endDate = startDate;
				
				// Reloads when at least one date came back; a missing date takes the other's, for a
				// one-day range.
				if(startDate != null | endDate != null) {
					tv_dates.setText(startDate + "-" + endDate);

					transactionFilter.setIsdatefilter(true);
					
					getTransactionList();
					transactionAdapter.notifyDataSetChanged();
				}
	        } else {
	    		dateFilterOpened = false;
	        }
		} else if (requestCode == TRANSACTION_DETAIL_ACTIVITY) {

			// Returning from a transaction's detail screen reloads the list.
			getTransactionList();

		} 

	}
	
	@Override
	public void onDismiss() {
		super.onDismiss();
		
		// success
		if(isSuccess) {
			// check data
			if(URL.contains("/api/SalePlus/getsalelistall") && data.getSuccess() && data.getValue() != null) {

				JsonObject obj = new Gson().toJsonTree(data.getValue()).getAsJsonObject();
				TransactionWithCount transactionWithCount = new Gson().fromJson(obj, TransactionWithCount.class);

                salesFilterCount = transactionWithCount.getSaleCount();

                ArrayList<TransactionList> transactions = transactionWithCount.getTransactions();

				// Both lists are replaced with the new transactions, so the visible list starts
				// with every returned entry.
				transactionLists.clear();
				transactionListsCurrent.clear();
				transactionLists.addAll(transactions);
				transactionListsCurrent.addAll(transactions);

				transactionAdapter.notifyDataSetChanged();

                setFilterData();
			}
		}

	}

    /**
     * The adapter was built over spinnerItem itself, so writing the counts into it and notifying
     * refreshes the labels; counts 10, 7 and 3 give Бүгд /10/, Борлуулалт /7/ and Буцаалт /3/. The
     * spinner is then set back to the status held in the filter.
     */
    private void setFilterData() {
        if(salesFilterCount != null) {
            spinnerItem[0] = "Бүгд /" + salesFilterCount.getAmount() + "/";
            spinnerItem[1] = "Борлуулалт /" + salesFilterCount.getSalesAmount() + "/";
            spinnerItem[2] = "Буцаалт /" + salesFilterCount.getReturnsAmount() + "/";

            filterAdapter.notifyDataSetChanged();

            sp_spinner.setSelection(transactionFilter.getPaymenttype());
        }
    }

}
