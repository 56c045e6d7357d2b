/*
 * Shows the seven weekdays as a list and, when a row is tapped, opens ProgramDaysActivity for that
 * day and closes itself. The list is built and the click handler wired only when a connection is
 * available at creation; offline, only a toast appears.
 */
package com.sylator.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sylator.Adaptors.WeekDaysAdaptor;
import com.sylator.Model.WeekdaysModel;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.util.ArrayList;

public class ProgramModeActivity extends AppCompatActivity {

    WeekDaysAdaptor weekDaysAdaptor;
    /**
     * Filled once in onCreate; row positions 0 to 6 line up with the indices sent to the next
     * screen.
     */
    ArrayList<WeekdaysModel> lst_Days=new ArrayList<WeekdaysModel>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_mode);
        ListView lst_Weekdays = findViewById(R.id.lst_weekdays);

        if (modStatic.isInternetAvailable(this) == true) {
            // Position i maps to the string day(i+1); for example, i=0 gives day1 and i=6 gives
            // day7.
            for (int i = 0; i < 7; i++) {
                WeekdaysModel weekdaysModel=new WeekdaysModel();
                switch (i)
                {
                    case 0:
                    weekdaysModel.day=getResources().getString(R.string.day1);
                    break;
                    case 1:
                        weekdaysModel.day=getResources().getString(R.string.day2);
                        break;
                    case 2:
                        weekdaysModel.day=getResources().getString(R.string.day3);
                        break;
                    case 3:
                        weekdaysModel.day=getResources().getString(R.string.day4);
                        break;
                    case 4:
                        weekdaysModel.day=getResources().getString(R.string.day5);
                        break;
                    case 5:
                        weekdaysModel.day=getResources().getString(R.string.day6);
                        break;
                    case 6:
                        weekdaysModel.day=getResources().getString(R.string.day7);
                        break;
                }
                lst_Days.add(weekdaysModel);

            }
            weekDaysAdaptor = new WeekDaysAdaptor(this, lst_Days);
            lst_Weekdays.setAdapter(weekDaysAdaptor);
            lst_Weekdays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // satıra basınca seçilen gün ile program günleri sayfasına yönlendir
                    Intent intent=new Intent(ProgramModeActivity.this.getApplicationContext(),ProgramDaysActivity.class);
                    // The "day" extra is the zero-based row position as text, so the third row
                    // sends "2"; "gun" carries that row's displayed label.
                    intent.putExtra("day",String.valueOf(i));
                    intent.putExtra("gun",lst_Days.get(i).day);
                    ProgramModeActivity.this.startActivity(intent);
                    // Finishing removes this screen from the back stack; Back from the day
                    // screen starts a new one.
                    ProgramModeActivity.this.finish();
                }
            });
        }
        else
        {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();

        }

    }
}
