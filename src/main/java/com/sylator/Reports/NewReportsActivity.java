/*
 * Fetches usage statistics for the current location from a server and draws them as two line
 * charts: one for operation status in hours and one for indoor and outdoor average temperature. On
 * creation it requests the "lastmonth" shortcut, and tapping the date label opens
 * NewReportsDetailsActivity, whose returned "date" extra picks either a shortcut request
 * (PostGetChartParams) or a start/stop date request (PostGetChart). Both background tasks build a
 * JSON body from the session values held in modStatic and store the reply in the shared
 * resultIndoor field. On the UI thread they hand that reply to SetData, which refills the three
 * point lists and then calls generateData and generateDataAvg to rebuild both charts.
 */
package com.sylator.Reports;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sylator.Model.ChartModels;
import com.sylator.R;
import com.sylator.Static.modStatic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewReportsActivity extends AppCompatActivity {

    /**
     * Shows the operation-status series built by generateData.
     */
    private LineChartView chart;
    /**
     * Shows the indoor and outdoor temperature series built by generateDataAvg.
     */
    private LineChartView chartAvg;
    private boolean pointsHaveDifferentColor;
    /**
     * Chart data for chartAvg, replaced on every generateDataAvg call.
     */
    private LineChartData data;
    /**
     * Chart data for chart, replaced on every generateData call.
     */
    private LineChartData dataA;
    /**
     * Raw reply of whichever request task last finished its background work; it is written off the
     * UI thread and read in onPostExecute.
     */
    private String resultIndoor = "";
    private TextView txtReportDate;
    private TextView txtReportLocation;
    /**
     * Start and end date parts taken in onCreate; months are the zero-based Calendar values.
     */
    private int yearStart;
    private int monthStart;
    private int dayStart;
    private int year;
    private int month;
    private int day;
    /**
     * Operation-status points in the order the server sent them; the chart methods read each list
     * from its last element backwards.
     */
    ArrayList<ChartModels> lstOp = new ArrayList<>();
    /**
     * Indoor average temperature points, taken from index 0 of averageTemperatureChartData.
     */
    ArrayList<ChartModels> lstAvg = new ArrayList<>();
    /**
     * Outdoor average temperature points, taken from index 1 of averageTemperatureChartData.
     */
    ArrayList<ChartModels> lstAvgOutside = new ArrayList<>();

    /**
     * Identifies the date picker's reply in onActivityResult.
     */
    private static final int SECOND_ACTIVITY_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reports);

        chart = findViewById(R.id.newchart);
        chartAvg = findViewById(R.id.newchartAvg);

        txtReportDate = findViewById(R.id.txtReportDate);
        txtReportDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is started for a result so its chosen period comes back through
                // onActivityResult.
                Intent i = new Intent(getApplicationContext(), NewReportsDetailsActivity.class);
                startActivityForResult(i, SECOND_ACTIVITY_REQUEST_CODE);
            }
        });

        txtReportLocation = findViewById(R.id.txtReportLocation);
        // Location comes from session state in modStatic, not from the reply, so it is set once
        // and not refreshed by later requests.
        txtReportLocation.setText(getResources().getString(R.string.locationText) + ": " + modStatic.locationTitle);

        Calendar startCalendar = Calendar.getInstance();
        // Today's date parts.
        yearStart = startCalendar.get(Calendar.YEAR);
        monthStart = startCalendar.get(Calendar.MONTH);
        dayStart = startCalendar.get(Calendar.DAY_OF_MONTH);


        Calendar endCalendar = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so from 31 January the end
        // date becomes the last day of February.
        endCalendar.add(Calendar.MONTH,1);
        year = endCalendar.get(Calendar.YEAR);
        month = endCalendar.get(Calendar.MONTH);
        day = endCalendar.get(Calendar.DAY_OF_MONTH);

        // The first load asks for the "lastmonth" shortcut; only the first constructor argument
        // reaches the request body.
        if(modStatic.isInternetAvailable(this)){
            PostGetChartParams post = new PostGetChartParams("lastmonth", "");
            post.execute();
        }else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A matching request code with RESULT_OK means the picker returned a period in the "date"
        // extra.
        if (requestCode == SECOND_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("date");

                // A value containing "/" is read as "start/stop", each part in day-month-year form
                // joined by "-", and goes to PostGetChart, which splits each part at "-"; any
                // other value is taken as a shortcut code such as "lastweek" or "last6months".
                if(result.contains("/")){
                    StringTokenizer st = new StringTokenizer(result, "/");

                    // The first two "/"-separated parts are used as start and stop; further parts
                    // are ignored.
                    String dayMonthYear = st.nextToken();
                    String dayMonthYearStop = st.nextToken();

                    if(modStatic.isInternetAvailable(this)){
                        PostGetChart post = new PostGetChart(dayMonthYear, dayMonthYearStop);
                        post.execute();
                    }else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(modStatic.isInternetAvailable(this)){
                        PostGetChartParams post = new PostGetChartParams(result, "");
                        post.execute();
                    }else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkConnection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Parses a statistics reply into the three lists and redraws both charts; c_code is the
     * shortcut code, or the start date for an interval request, and only picks the date label. The
     * lists are cleared first, so a null or empty reply leaves them empty without redrawing, and
     * any parse error is caught and logged before the generate calls, leaving the charts as they
     * were.
     */
    public void SetData(String result, String c_code){
        try{
            lstAvg.clear();
            lstOp.clear();
            lstAvgOutside.clear();

            if(result == null || result.equals("")){
                return;
            }
            JSONObject jsonResult = new JSONObject(result);

            // Only a "result" of "success" updates the label and the charts.
            if(jsonResult.getString("result").equals("success")){

                // The label follows the period whose data is drawn. A date-range request passes
                // its start date here and falls to default, which names the chosen dates.
                switch (c_code){
                    case "lastweek":
                        txtReportDate.setText(getResources().getString(R.string.reportDate) + ": " + getResources().getString(R.string.lastWeek));
                        break;
                    case "lastmonth":
                        txtReportDate.setText(getResources().getString(R.string.reportDate) + ": " + getResources().getString(R.string.lastMonth));
                        break;
                    case "last6months":
                        txtReportDate.setText(getResources().getString(R.string.reportDate) + ": " + getResources().getString(R.string.last6Months));
                        break;
                    default:
                        txtReportDate.setText(getResources().getString(R.string.reportDate) + ": " + getResources().getString(R.string.dateString));
                        break;
                }

                // The "response" value is read as text and parsed again as a JSON object holding
                // both chart arrays.
                String resultResponse = jsonResult.getString("response");

                JSONObject responseObject = new JSONObject(resultResponse);

                String operationStatusChartData = responseObject.getString("operationStatusChartData");
                String averageTemperatureChartData = responseObject.getString("averageTemperatureChartData");
                ChartModels model;
                // Each element is an object with "x", a date string, and "y", a number that is
                // narrowed to float.
                JSONArray jArray = new JSONArray(operationStatusChartData);

                if(jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        model = new ChartModels();
                        model.x = json.getString("x");
                        model.y =(float) json.getDouble("y");
                        lstOp.add(model);
                    }
                }

                // Expected as an array of two arrays; getJSONArray(1) throws when the outdoor
                // array is absent, which the outer catch handles.
                jArray = new JSONArray(averageTemperatureChartData);
                if(jArray.length() > 0) {

                    JSONArray jArrayIndoor = jArray.getJSONArray(0);
                    JSONArray jArrayOutdoor = jArray.getJSONArray(1);

                    if(jArrayIndoor.length() > 0) {

                        for (int i = 0; i < jArrayIndoor.length(); i++) {

                            JSONObject json = jArrayIndoor.getJSONObject(i);
                            model = new ChartModels();
                            model.x = json.getString("x");
                            model.y =(float) json.getDouble("y");
                            lstAvg.add(model);
                        }
                    }

                    if(jArrayOutdoor.length() > 0) {
                        for (int i = 0; i < jArrayOutdoor.length(); i++) {

                            JSONObject json = jArrayOutdoor.getJSONObject(i);
                            model = new ChartModels();
                            model.x = json.getString("x");
                            model.y =(float) json.getDouble("y");
                            lstAvgOutside.add(model);
                        }
                    }
                }

                // Both charts are rebuilt only after all three lists are filled.
                generateData();
                generateDataAvg();
            }
        }catch (Exception ex){
            Log.e("Error==>", ex.getMessage());
        }
    }


    /**
     * Builds the single operation-status line from lstOp. Points are drawn in reverse list order:
     * with three entries, the last element is plotted at x=0 and the first at x=2, each with its
     * own x-axis label.
     */
    public void generateData(){

        List<Line> lines = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<PointValue> values2 = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        // keeps the previous label when a date cannot be parsed
        String dayOfMonth = "";

        // Runs once, with i=0 only.
        for (int i = 0; i < 1; ++i) {
            values = new ArrayList<PointValue>();

            if(lstOp.size() > 0) {

                if(i == 0){
                    for (int j = 0; j < lstOp.size(); ++j) {
                        float val = lstOp.get(lstOp.size()-1-j).y;
                        float a = j;

                        String sDate = lstOp.get(lstOp.size()-1-j).x;
                        // x is parsed as day-month-year and only the two-digit day is kept as the
                        // label, so a date on the 7th shows as "07".
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");

                        try {
                            Date date1 = sdf1.parse(sDate);
                            dayOfMonth = (String) DateFormat.format("dd", date1);
                        } catch (ParseException e) {

                        }
                        // Only the point plotted last, which is the first list element, is
                        // changed: a 0 there becomes 0.01f.
                        if(val==0 && lstOp.size()-1 == j) {
                            val = 0.01f;
                        }

                        //add x axis label lines
                        AxisValue axisValue = new AxisValue(0).setLabel(String.valueOf(dayOfMonth));

                        //set axis x values
                        axisValues.add(axisValue.setValue(a));
                        values.add(new PointValue(a, val));
                    }

                    Line line = new Line(values);
                    // The line colour comes from the disarimodu colour resource.
                    line.setColor(getResources().getColor(R.color.disarimodu));
                    line.setCubic(false);
                    line.setFilled(false);
                    line.setHasLabels(false);
                    line.setHasLabelsOnlyForSelected(false);
                    line.setHasLines(true);
                    line.setHasPoints(true);
                    if (pointsHaveDifferentColor){
                        line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                    }
                    lines.add(line);
                }
            }
        }

        // dataA belongs to chart, the operation-status view.
        dataA = new LineChartData(lines);

        Axis axisX = new Axis();
        axisX.setValues(axisValues);

        Axis axisY = new Axis().setHasLines(true);
        axisX.setName(getResources().getString(R.string.date));
        // The y axis is labelled with hours.
        axisY.setName(getResources().getString(R.string.hour));

        dataA.setAxisXBottom(axisX);
        dataA.setAxisYLeft(axisY);

        Viewport v = new Viewport(chart.getMaximumViewport());
        // The vertical range is fixed to 0..800 whatever the data holds.
        v.bottom = 0f;
        v.top = 800;
        v.left = 0;
        v.right = 0;

        // Both the maximum and the current viewport are set, so the chart opens on the fixed
        // range.
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        dataA.setBaseValue(Float.NEGATIVE_INFINITY);

        chart.setLineChartData(dataA);
    }

    /**
     * Builds chartAvg with up to two lines: pass i=0 draws indoor temperatures from lstAvg and
     * pass i=1 draws outdoor ones from lstAvgOutside, each read from its last element backwards as
     * in generateData. Both passes are skipped when lstAvg is empty, so then the outdoor line is
     * not drawn either.
     */
    public void generateDataAvg(){

        List<Line> lines = new ArrayList<>();
        List<PointValue> values = new ArrayList<>();
        List<PointValue> values2 = new ArrayList<>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        ValueShape shape = ValueShape.CIRCLE;

        // keeps the previous label when a date cannot be parsed
        String dayOfMonth = "";

        for (int i = 0; i < 2; ++i) {
            values = new ArrayList<PointValue>();

            // This check gates both the indoor and the outdoor pass.
            if(lstAvg.size() > 0) {

                if(i == 0){

                    for (int j = 0; j < lstAvg.size(); ++j) {
                        double val = lstAvg.get(lstAvg.size()-1-j).y;
                        float a = j;

                        String sDate = lstAvg.get(lstAvg.size()-1-j).x;
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");

                        try {
                            Date date1 = sdf1.parse(sDate);
                            dayOfMonth = (String) DateFormat.format("dd", date1);
                        } catch (ParseException e) {

                        }
                        // Temperatures are cut to whole numbers toward zero: 21.7 plots as 21 and
                        // -3.9 as -3.
                        int v = (int) val;

                        //add x axis label lines
                        AxisValue axisValue = new AxisValue(0).setLabel(String.valueOf(dayOfMonth));

                        //set axis x values
                        axisValues.add(axisValue.setValue(a));
                        values.add(new PointValue(a, v));
                    }

                    Line line = new Line(values);
                    line.setColor(getResources().getColor(R.color.disarimodu));
                    line.setShape(shape);
                    line.setCubic(false);
                    line.setFilled(false);
                    line.setHasLabels(false);
                    line.setHasLabelsOnlyForSelected(false);
                    line.setHasLines(true);
                    line.setHasPoints(true);
                    if (pointsHaveDifferentColor){
                        line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                    }
                    lines.add(line);

                }else if(i==1){

                    // The outdoor pass walks lstAvgOutside on its own length, which can differ
                    // from the indoor list's.
                    for (int j = 0; j < lstAvgOutside.size(); ++j) {
                        double val = lstAvgOutside.get(lstAvgOutside.size()-1-j).y;
                        float a = j;

                        String sDate = lstAvgOutside.get(lstAvgOutside.size()-1-j).x;
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");

                        try {
                            Date date1 = sdf1.parse(sDate);
                            dayOfMonth = (String) DateFormat.format("dd", date1);
                        } catch (ParseException e) {

                        }
                        int v = (int) val;

                        //add x axis label lines
                        AxisValue axisValue = new AxisValue(0).setLabel(String.valueOf(dayOfMonth));

                        //set axis x values
                        axisValues.add(axisValue.setValue(a));
                        values.add(new PointValue(a, v));
                    }

                    Line line = new Line(values);
                    // Outdoor uses the evmodu colour so it can be told apart from the indoor line.
                    line.setColor(getResources().getColor(R.color.evmodu));
                    line.setShape(shape);
                    line.setCubic(false);
                    line.setFilled(false);
                    line.setHasLabels(false);
                    line.setHasLabelsOnlyForSelected(false);
                    line.setHasLines(true);
                    line.setHasPoints(true);
                    if (pointsHaveDifferentColor){
                        line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                    }

                    lines.add(line);
                }
            }
        }
        // data belongs to chartAvg, the temperature view.
        data = new LineChartData(lines);

        Axis axisX = new Axis();
        axisX.setValues(axisValues);

        Axis axisY = new Axis().setHasLines(true);
        axisX.setName(getResources().getString(R.string.date));
        // The y axis is labelled with the heat string.
        axisY.setName(getResources().getString(R.string.heat));

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        Viewport v = new Viewport(chartAvg.getMaximumViewport());
        v.bottom = 0f;
        // The vertical range is fixed to 0..50.
        v.top = 50;
        v.left = 0;
        v.right = 0;

        chartAvg.setMaximumViewport(v);
        chartAvg.setCurrentViewport(v);
        data.setBaseValue(Float.NEGATIVE_INFINITY);

        chartAvg.setLineChartData(data);
    }

    /**
     * Requests statistics for a named period. The request body has type "shortcut" and interval
     * set to the code, which SetData later receives to choose the matching label; the second
     * constructor value and the date fields are not sent.
     */
    public class PostGetChartParams extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;
        private String mDateDayStart;
        private String mDateMonthStart;
        private String mDateYearStart;
        private String mDateDayStop;
        private String mDateMonthStop;
        private String mDateYearStop;

        PostGetChartParams(String cCode, String hCode) {
            mC_CODE = cCode;
            mH_CODE = hCode;
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            JSONObject requestData = new JSONObject();
            try {
                // Session token, station id and location title are read from modStatic on the
                // background thread.
                requestData.put("token", modStatic.access_token);
                requestData.put("stationID", modStatic.EspID);
                requestData.put("locationTitle", modStatic.locationTitle);

                JSONObject statisticsObject = new JSONObject();
                statisticsObject.put("type", "shortcut");
                statisticsObject.put("interval", mC_CODE);

                requestData.put("statistics", statisticsObject);

                // The JSON text is passed to modStatic.makeRequest with urlPostGetStatistics, and
                // its returned string is kept in the shared field for onPostExecute.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostGetStatistics, requestData.toString());

            }catch(Exception ex){
                Log.e("Error==>", ex.getMessage());
                // An empty string makes the success check in onPostExecute fail, so nothing is
                // redrawn.
                resultIndoor = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            // onPostExecute runs on the UI thread, which lets SetData update views. The response
            // arrives through the shared resultIndoor field, and that field is emptied if the
            // request throws, so a failure draws nothing.
            if(resultIndoor.contains("success")){
               SetData(resultIndoor, mC_CODE);
            }
        }
    }

    /**
     * Requests statistics for an explicit date range. cCode and hCode are the start and stop dates
     * in day-month-year form joined by "-"; when cCode has no "-", both dates default to today and
     * one month later. The body has type "interval" and a two-element "dates" array of start then
     * stop.
     */
    public class PostGetChart extends AsyncTask<Void, Void, Void> {

        private final String mC_CODE;
        private final String mH_CODE;
        private String mDateDayStart;
        private String mDateMonthStart;
        private String mDateYearStart;
        private String mDateDayStop;
        private String mDateMonthStop;
        private String mDateYearStop;

        PostGetChart(String cCode, String hCode) {
            mC_CODE = cCode;
            mH_CODE = hCode;

            // Only cCode is checked; hCode is then split the same way, and each date must have at
            // least three "-"-separated parts or nextToken throws.
            if(mC_CODE.contains("-")){
                StringTokenizer st = new StringTokenizer(mC_CODE, "-");
                mDateDayStart = st.nextToken();
                mDateMonthStart = st.nextToken();
                mDateYearStart = st.nextToken();

                // The stop date comes from hCode.
                st = new StringTokenizer(mH_CODE, "-");
                mDateDayStop = st.nextToken();
                mDateMonthStop = st.nextToken();
                mDateYearStop = st.nextToken();

            }else{
                //set Default Date
                Calendar startCalendar = Calendar.getInstance();
                int year = startCalendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added: on 15 March this sends day "15",
                // month "3", as typed dates do.
                int month = startCalendar.get(Calendar.MONTH) + 1;
                int day = startCalendar.get(Calendar.DAY_OF_MONTH);
                mDateDayStart = String.valueOf(day);
                mDateMonthStart = String.valueOf(month);
                mDateYearStart = String.valueOf(year);


                Calendar endCalendar = Calendar.getInstance();
                // The stop date is one month later, with the day clamped as Calendar.add does, for
                // example 31 January to the end of February.
                endCalendar.add(Calendar.MONTH,1);
                year = endCalendar.get(Calendar.YEAR);
                // Again one-based, matching the start month.
                month = endCalendar.get(Calendar.MONTH) + 1;
                day = endCalendar.get(Calendar.DAY_OF_MONTH);
                mDateDayStop = String.valueOf(day);
                mDateMonthStop = String.valueOf(month);
                mDateYearStop = String.valueOf(year);
            }
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("token", modStatic.access_token);
                requestData.put("stationID", modStatic.EspID);
                requestData.put("locationTitle", modStatic.locationTitle);
                JSONObject statisticsObject = new JSONObject();
                // "interval" tells the request to use the dates array instead of a shortcut code.
                statisticsObject.put("type", "interval");

                // The array order is start then stop; each part is sent as a string, as split or
                // formatted above.
                JSONArray arr = new JSONArray();
                JSONObject dateStart = new JSONObject();
                dateStart.put("year", mDateYearStart);
                dateStart.put("month", mDateMonthStart);
                dateStart.put("day", mDateDayStart);
                arr.put(dateStart);
                JSONObject dateStop = new JSONObject();
                dateStop.put("year", mDateYearStop);
                dateStop.put("month", mDateMonthStop);
                dateStop.put("day", mDateDayStop);
                arr.put(dateStop);

                statisticsObject.put("dates", arr);

                requestData.put("statistics", statisticsObject);

                // The reply is stored in the same shared field that PostGetChartParams uses.
                resultIndoor = modStatic.makeRequest(modStatic.urlPostGetStatistics, requestData.toString());

            }catch(Exception ex){
                Log.e("Error==>", ex.getMessage());
                resultIndoor = "";
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            // This is only a substring test; SetData still checks the parsed "result" field before
            // drawing.
            if(resultIndoor.contains("success")){
                // The start date is passed as the code, so SetData falls to its default label.
                SetData(resultIndoor, mC_CODE);
            }
        }
    }
}
