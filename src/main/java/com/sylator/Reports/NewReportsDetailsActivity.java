/*
 * Lets the user pick a report period and returns it to the calling activity as a "date" string
 * extra with RESULT_OK. The result is either a fixed keyword from one of three shortcut texts or a
 * start/stop range, which defaults to one month ago through today. Tapping a date text opens
 * DatePickerFragment, which reads the static choosen flag to know which end it edits and writes
 * the picked date into the static fields and text views. The range button sends whatever those
 * static fields hold at that moment.
 */
package com.sylator.Reports;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sylator.R;

import java.util.Calendar;

public class NewReportsDetailsActivity extends AppCompatActivity {

    Button btnReport;
    /**
     * Static so the static nested fragment can update them; months are held 1-based, unlike
     * Calendar.
     */
    public static int  day, month, year,day2, month2, year2;
    TextView txtReportLastWeek,txtReportLastMonth,txtReportLast6Month;
    /**
     * Static for the same reason: onDateSet writes the picked date straight into these views.
     */
    public static TextView txtReportStartDate,txtReportStopDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reports_details);

        btnReport = findViewById(R.id.btnReportDate);
        txtReportLast6Month = findViewById(R.id.txtReportLast6Month);
        txtReportLastMonth = findViewById(R.id.txtReportLastMonth);
        txtReportLastWeek = findViewById(R.id.txtReportLastWeek);
        txtReportStartDate = findViewById(R.id.txtReportStartDate);
        txtReportStopDate = findViewById(R.id.txtReportStopDate);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, so the current 0-based month equals last month counted
        // 1-based; only January (0) needs the wrap further down.
        month = c.get(Calendar.MONTH);
        // The day is taken a month back, which keeps it inside the previous month: 31 March gives
        // 28 or 29 February, as the start picker does.
        c.add(Calendar.MONTH, -1);
        day = c.get(Calendar.DAY_OF_MONTH);

        final Calendar c1 = Calendar.getInstance();
        year2 = c1.get(Calendar.YEAR);
        month2 = c1.get(Calendar.MONTH);
        day2 = c1.get(Calendar.DAY_OF_MONTH);

        // Converts the 0-based month to 1-based for the stop date, which is today.
        month2=month2+1;
        if (month2>12){
            month2=1;
            year2=year2+1;
        }
        if (month2>12){
            month2=1;
            year2=year2+1;
        }
        // In January, last month is December of the previous year.
        if (month == 0) {
            month = 12;
            year=year-1;
        }

        String s = String.valueOf(day);
        String p = String.valueOf(month);
        String k = "00";
        // Left-pads to two digits by taking as many zeros from k as are missing: "5" becomes "05"
        // and "12" stays "12". Only the displayed text is padded.
        s = k.substring(0, 2 - s.length()) + s;
        p = k.substring(0, 2 - p.length()) + p;

        String s2 = String.valueOf(day2);
        String p2 = String.valueOf(month2);
        s2 = k.substring(0, 2 - s2.length()) + s2;
        p2 = k.substring(0, 2 - p2.length()) + p2;
        txtReportStartDate.setText(s + "-" + p + "-" + year);

        txtReportStopDate.setText(s2 + "-" + p2 + "-" + year2);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                // Built from the unpadded ints, so day 5 and month 3 go out as "5-3-" rather than
                // "05-03-", with start and stop split by "/".
                i.putExtra("date", day + "-" + month + "-" + year+"/"+day2 + "-" + month2 + "-" + year2);
                setResult(RESULT_OK, i);

                finish();
            }
        });

        txtReportLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                // A fixed keyword takes the place of a range, so the "date" extra holds either a
                // keyword or the "d-m-y/d-m-y" form.
                i.putExtra("date","lastweek");
                setResult(RESULT_OK, i);

                finish();
            }
        });

        txtReportLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("date","lastmonth");
                setResult(RESULT_OK, i);

                finish();
            }
        });

        txtReportLast6Month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra("date","last6months");
                setResult(RESULT_OK, i);

                finish();
            }
        });

        txtReportStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(txtReportStartDate);
                // Setting the flag after show() still works because the fragment transaction
                // commits asynchronously, so onCreateDialog runs after this handler returns.
                choosen = "0";
            }
        });

        txtReportStopDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(txtReportStopDate);
                choosen = "1";
            }
        });
    }
    /**
     * "0" means the start date is being edited and "1" the stop date; it is shared by both click
     * handlers and the fragment.
     */
    public static String choosen = "0";
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // The start picker opens one month back and the stop picker opens on today, whatever
            // date is already shown; both cap the selectable date at now.
            if (choosen.equals("0")) {
                c.add(Calendar.MONTH, -1);

                DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dialog;
            }
            else{
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dialog;
            }

        }

        public void onDateSet(DatePicker view, int year1, int month1, int day1) {
            // DatePicker months are 0-based; adding 1 matches the 1-based fields.
            month1=month1+1;
            String s = String.valueOf(day1);
            String p = String.valueOf(month1);
            String k = "00";
            s = k.substring(0, 2 - s.length()) + s;
            p = k.substring(0, 2 - p.length()) + p;
            if(choosen.equals("0")) {
                // Parsing the padded strings back to ints drops the leading zero again, so the
                // fields store 5, not 05.
                day = Integer.valueOf(s);
                month = Integer.valueOf(p);
                year = year1;
                txtReportStartDate.setText(s + "-" + p + "-" + year1);
            }
            else if(choosen.equals("1")) {
                day2 = Integer.valueOf(s);
                month2 = Integer.valueOf(p);
                year2 = year1;
                txtReportStopDate.setText(s + "-" + p + "-" + year1);
            }

        }
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        // Show the date picker dialog fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            newFragment.show(getFragmentManager(), "datePicker");
        }
    }
}
