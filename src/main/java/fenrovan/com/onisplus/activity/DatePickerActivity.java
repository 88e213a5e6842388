/*
 * Lets the user pick a date range on a calendar and returns it to the caller as text. onCreate
 * bounds the calendar from the Unix epoch to one year ahead, preselects today and shows it as the
 * start. The selection listener fills the start and end strings and their titles. onComplete
 * returns both strings with result 347, returns 348 on back, or shows an error dialog when no end
 * date is set.
 */
package fenrovan.com.onisplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.squareup.timessquare.CalendarPickerView;

import fenrovan.com.onisplus.R;
import fenrovan.com.onisplus.view.CustomButton;
import fenrovan.com.onisplus.view.CustomTextView;
import fenrovan.com.onisplus.view.RippleView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Эхлэл дуусгавраар нь хайх огноо сонгох дэлгэц
public class DatePickerActivity extends CustomCompatActivity {
    Calendar calSelected;
    CalendarPickerView datePicker;      // custom view сонгоод highlight хийдэг
    RippleView rv_back;                 // Буцах товч button
    RippleView rv_pick_date;            // Огноо сонгох товч button
    CustomButton btn_back;              // Буцах товч дээр байгаа зураг
    CustomButton btn_pick_date;         // Огноо сонгох товч дээр байгаа зураг
    Date today;                         // Өнөөдөр
    Date minDate;
    Calendar nextYear;                  // Дараа жил
    CustomTextView tv_start_date;       // Title оор бичигдсэн Эхний огноо
    CustomTextView tv_end_date;         // Title оор бичигдсэн Сүүлд сонгогдсон огноо
    String firstSelectedDate;           // Эхний сонгогдсон огноог string иар хадгалж байна
    String lastSelectedDate;            // Сүүлд сонгогдсон огноог string иар хадгалж байна
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_picker);
        btn_back = findViewById(R.id.btn_back);
        btn_pick_date = findViewById(R.id.btn_pick_date);
        today = new Date();
        // Date takes milliseconds since the Unix epoch, so this lower bound is 365 ms before the
        // epoch, not one year before today.
        minDate = new Date(-365);
        nextYear = Calendar.getInstance();
        // Upper bound for the picker: the current moment moved one year ahead.
        nextYear.add(Calendar.YEAR, 1);
        datePicker = findViewById(R.id.calendar_picker);    // CalendarView
        tv_start_date = findViewById(R.id.tv_start_date);   // title
        tv_end_date = findViewById(R.id.tv_end_date);
        rv_back = findViewById(R.id.rv_back);
        rv_pick_date = findViewById(R.id.rv_pick_date);
        rv_back.setOnRippleCompleteListener(this);
        rv_pick_date.setOnRippleCompleteListener(this);
        // RANGE mode selects a span between two taps; today is preselected to match the preset
        // start text below.
        datePicker.init(minDate, nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDate(today);
        // The preset start is zero-padded (month 3, day 5 shows as 03/05), while the listener
        // builds unpadded text (3/5); because this is non-null, the first tap after launch goes to
        // the else branch and becomes the end date.
        firstSelectedDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        tv_start_date.setText(firstSelectedDate);
        datePicker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                calSelected = Calendar.getInstance();
                calSelected.setTime(date);

                // Only true after onDateUnselected has cleared both strings; then the tapped date
                // becomes the new start.
                if (firstSelectedDate == null) {
                    // Calendar.MONTH is zero-based, so 1 is added: a March date has MONTH 2 and
                    // prints 3.
                    firstSelectedDate = calSelected.get(Calendar.YEAR) + "/" + (calSelected.get(Calendar.MONTH)+1) + "/" + calSelected.get(Calendar.DAY_OF_MONTH);
                    tv_start_date.setText(firstSelectedDate);
                } else // secondselecteddate is compused like firstselecteddate
                    lastSelectedDate = calSelected.get(Calendar.YEAR) + "/" + (calSelected.get(Calendar.MONTH)+1) + "/" + calSelected.get(Calendar.DAY_OF_MONTH);
                // Rewrites both titles after either branch; lastSelectedDate may still be null
                // here when only a start is set.
                if (tv_start_date != null | tv_end_date != null) {
                    tv_start_date.setText(firstSelectedDate);
                    tv_end_date.setText(lastSelectedDate);
                }
            }

            @Override
            public void onDateUnselected(Date date) {
                // Clearing both makes the next onDateSelected treat its date as a new start.
                lastSelectedDate = firstSelectedDate = null;
                tv_start_date.setText("");
                tv_end_date.setText("");
            }
        });
    }
    @Override
    public void onComplete(RippleView rippleView) {
        super.onComplete(rippleView);
        switch (rippleView.getId()) {
            case R.id.rv_back:
                // 348 tells the caller nothing was chosen; no extras are attached.
                setResult(348);
                finish_activity();
                break;
            case R.id.rv_pick_date:
                // firstSelectedDate is non-null whenever lastSelectedDate is, since
                // lastSelectedDate is only set while a start exists and both are nulled together.
                if (lastSelectedDate != null) {
                    Intent intent = new Intent();
                    intent.putExtra("startDate", firstSelectedDate);
                    intent.putExtra("endDate", lastSelectedDate);
                    // The caller reads the range under the keys startDate and endDate with result
                    // code 347.
                    setResult(347, intent);
                    Log.v("firstandlast", firstSelectedDate + lastSelectedDate);
                    finish_activity();
                }
                else {
                    // Reached when no end date has been tapped, including right after launch.
                    dialog.DialogCreate(0, "Дуусах хугацаа хоосон байж болохгүй");
                }
        }
    }
    @Override
    public void onBackPressed() {
        finish_activity();
    }
}
