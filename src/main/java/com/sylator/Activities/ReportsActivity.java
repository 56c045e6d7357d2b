/*
 * Shows a line chart of readings fetched from a web API, chosen with two radio groups: one picks a
 * period (W, M or S), the other picks between a two-line chart of Temperature and OutSideTemp
 * values and a one-line chart of HourData values. The activity looks up the controls into static
 * fields and adds a fragment whose listeners read those same statics. Once a period and a chart
 * type are both checked, a listener updates the legend views, sets the static reportMode and
 * sixMonth, and starts a background task. The task leaves the JSON body in the static response,
 * and its onPostExecute passes that body to generateData or generateData2, which rebuild the
 * lines, axes and viewport.
 */
package com.sylator.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sylator.R;
import com.sylator.Static.modStatic;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the chart fragment. The view references are kept in static fields so that the static
 * nested PlaceholderFragment can reach them without holding an activity reference.
 */
public class ReportsActivity extends AppCompatActivity {
    //region Variables
    //Progress Dialog
    ProgressDialog pDialog;
    String dataMethod = "Get";
    String postData = "";
    public static String response = "";
    public static String resultData = "";
    static String ret_Value = "";

    String C_CODE = "";
    String H_CODE = "";
    String U_CODE = "";

    /**
     * Current period code, shared by both listeners, both tasks and both generate methods. Only
     * "W", "M" and "S" are ever written, and the generate methods use it to re-check the matching
     * rbW, rbM or rbS button.
     */
    static String reportMode = "G";
    /**
     * True only for period S. generateData2 reads it to choose a Y range of 0..800 instead of
     * 0..24.
     */
    static Boolean sixMonth = false;

    //Variables
    static int maxLenA = 15;

    /**
     * Static so the fragment's listeners can use them. When onCreate adds the fragment, the commit
     * is carried out after these are assigned, so the fragment's onCreateView finds them set.
     */
    static RadioButton rbCD, rbSO, rbW, rbM,rbS;
    static RadioGroup rgGrafik,rgGrafik2;
    /**
     * Legend markers and captions. The two-line charts show both markers and both captions. The
     * one-line charts show only the orange marker and txtCizgi1, with a different text.
     */
    static ImageView imgBlue, imgOrange;
    static TextView txtCizgi1, txtCizgi2;
    //endregion

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while inflating the layout is only logged, and onCreate carries on.
        try {
            setContentView(R.layout.activity_reports);

        } catch (Exception ex) {
            Log.e("Error=>", ex.getMessage());
        }

        // Without a connection no controls are looked up and no fragment is added, so the screen
        // shows the bare layout and a short toast.
        if (modStatic.isInternetAvailable(this)) {
            //Get Controls
            imgBlue = findViewById(R.id.imgblue);
            imgOrange = findViewById(R.id.imgorange);
            txtCizgi1 = findViewById(R.id.txtCizgi1);
            txtCizgi2 = findViewById(R.id.txtCizgi3);

            //Make them invisble while onload
            imgBlue.setVisibility(View.INVISIBLE);
            // All legend items start hidden. A listener shows the ones that fit the chart type
            // once a period and a type are both checked.
            imgOrange.setVisibility(View.INVISIBLE);
            txtCizgi1.setVisibility(View.INVISIBLE);
            txtCizgi2.setVisibility(View.INVISIBLE);

            //Get Controls
            rgGrafik2 = findViewById(R.id.rgGrafik2);
            rbCD = findViewById(R.id.rb1);
            rbSO = findViewById(R.id.rb2);

            // After these calls nothing is checked in either group. Every listener branch needs
            // one button from each group, so no request goes out until the user has picked both.
            rbCD.setChecked(false);
            rbSO.setChecked(false);

            rgGrafik = findViewById(R.id.rgGrafik);
            rbW = findViewById(R.id.rbW);
            rbM = findViewById(R.id.rbM);
            rbS = findViewById(R.id.rbS);

            rbW.setChecked(false);
            rbM.setChecked(false);
            rbS.setChecked(false);

            // When the activity is recreated, for example after a rotation, the fragment manager
            // restores the existing fragment. Adding another one here would put a second chart
            // into R.id.container.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new PlaceholderFragment())
                        .commit();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msgCheckInternet), Toast.LENGTH_SHORT).show();
        }
    }
    //endregion

    //region PlaceholderFragment
    public static class PlaceholderFragment extends Fragment {
        /**
         * The chart view and its current data. Each generateData or generateData2 call replaces
         * data as a whole.
         */
        private LineChartView chart;
        private LineChartData data;
        /**
         * generateData draws numberOfLines lines: index 0 from Temperature and index 1 from
         * OutSideTemp. maxNumberOfLines only sizes randomNumbersTab.
         */
        private int numberOfLines = 2;
        private int maxNumberOfLines = 4;
        /**
         * Starts at 554, so resetViewport's first X range is 0..553. Each generate call overwrites
         * it with the entry count. An empty array, or a body that is not a JSON array, leaves the
         * previous value in place.
         */
        private int numberOfPoints = 554;

        float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
        private String[] datasA;

        /**
         * Display switches copied onto every Line that generateData and generateData2 build.
         * hasAxes and hasAxesNames are also read when the axes are set up.
         */
        private boolean hasAxes = true;
        private boolean hasAxesNames = true;
        private boolean hasLines = true;
        private boolean hasPoints = true;
        private ValueShape shape = ValueShape.CIRCLE;
        private boolean isFilled = false;
        private boolean hasLabels = false;
        private boolean isCubic = false;
        private boolean hasLabelForSelected = false;
        private boolean pointsHaveDifferentColor;
        private View rootView;
        private String mResponse = "";

        //region PlaceholdeFragment()
        public PlaceholderFragment() {
        }
        //endregion

        //region onCreateView
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            rootView = inflater.inflate(R.layout.fragment_line_chart, container, false);
            chart = rootView.findViewById(R.id.chart);
            // Tapping a point shows its value through ValueTouchListener.
            chart.setOnValueTouchListener(new ValueTouchListener());
            // Both group listeners make the same decision. The period button sets reportMode, and
            // the type button picks the task: GetGrafik for rbSO, GetGrafik2 for rbCD. Each
            // listener checks both groups, so changing either choice refetches with the current
            // pair. If one group has nothing checked, no branch matches and nothing happens.
            rgGrafik.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    // Example: rbW with rbSO sets reportMode to W and sixMonth to false. It shows
                    // both markers and both captions, with txtCizgi1 set to txtCizgi1orj, and then
                    // requests the two-line chart.
                    if (rbW.isChecked() && rbSO.isChecked()) {
                        reportMode = "W";
                        sixMonth = false;
                        imgBlue.setVisibility(View.VISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1orj);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.VISIBLE);

                        new GetGrafik(reportMode).execute();

                    } else if (rbM.isChecked() && rbSO.isChecked()) {
                        imgBlue.setVisibility(View.VISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1orj);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.VISIBLE);

                        reportMode = "M";
                        sixMonth = false;

                        new GetGrafik(reportMode).execute();

                    } else if (rbS.isChecked() && rbSO.isChecked()) {
                        imgBlue.setVisibility(View.VISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1orj);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.VISIBLE);

                        reportMode = "S";
                        sixMonth = true;

                        // S is the only period that sets sixMonth. For this two-line chart the
                        // flag has no effect, because generateData keeps a fixed top of 50.
                        new GetGrafik(reportMode).execute();

                    } else if (rbW.isChecked() && rbCD.isChecked()) {
                        // For the one-line chart the blue marker and the second caption are
                        // hidden, and txtCizgi1 switches to its own text.
                        imgBlue.setVisibility(View.INVISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.INVISIBLE);

                        reportMode = "W";
                        sixMonth = false;

                        // The task reads reportMode when it is built, so every branch sets
                        // reportMode before creating the task.
                        new GetGrafik2(reportMode).execute();

                    } else if (rbM.isChecked() && rbCD.isChecked()) {
                        imgBlue.setVisibility(View.INVISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.INVISIBLE);

                        reportMode = "M";
                        sixMonth = false;

                        new GetGrafik2(reportMode).execute();

                    } else if (rbS.isChecked() && rbCD.isChecked()) {
                        imgBlue.setVisibility(View.INVISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.INVISIBLE);

                        reportMode = "S";
                        sixMonth = true;

                        new GetGrafik2(reportMode).execute();
                    }
                }
            });
            // Same mapping as the rgGrafik listener, so changing the chart type also refetches for
            // the period already checked.
            rgGrafik2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int arg1) {
                    if (rbW.isChecked() && rbSO.isChecked()) {
                        reportMode = "W";
                        sixMonth = false;
                        imgBlue.setVisibility(View.VISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1orj);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.VISIBLE);

                        new GetGrafik(reportMode).execute();

                    } else if (rbM.isChecked() && rbSO.isChecked()) {
                        reportMode = "M";
                        sixMonth = false;
                        imgBlue.setVisibility(View.VISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1orj);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.VISIBLE);

                        new GetGrafik(reportMode).execute();

                    } else if (rbS.isChecked() && rbSO.isChecked()) {
                        reportMode = "S";
                        sixMonth = true;
                        imgBlue.setVisibility(View.VISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1orj);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.VISIBLE);

                        new GetGrafik(reportMode).execute();

                    } else if (rbW.isChecked() && rbCD.isChecked()) {
                        imgBlue.setVisibility(View.INVISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.INVISIBLE);

                        reportMode = "W";
                        sixMonth = false;

                        new GetGrafik2(reportMode).execute();

                    } else if (rbM.isChecked() && rbCD.isChecked()) {
                        imgBlue.setVisibility(View.INVISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.INVISIBLE);

                        reportMode = "M";
                        sixMonth = false;

                        new GetGrafik2(reportMode).execute();

                    } else if (rbS.isChecked() && rbCD.isChecked()) {
                        imgBlue.setVisibility(View.INVISIBLE);
                        imgOrange.setVisibility(View.VISIBLE);
                        txtCizgi1.setText(R.string.txtCizgi1);
                        txtCizgi1.setVisibility(View.VISIBLE);
                        txtCizgi2.setVisibility(View.INVISIBLE);

                        reportMode = "S";
                        sixMonth = true;

                        new GetGrafik2(reportMode).execute();
                    }
                }
            });


            // Automatic viewport calculation is off, so only the fixed ranges set below decide
            // what is visible. Values above 50, or beyond the Y range in generateData2, fall off
            // the chart; generateData lowers the bottom edge for readings below zero.
            chart.setViewportCalculationEnabled(false);
            // Sets the window before any data arrives: X 0..553 from the initial numberOfPoints, Y
            // 0..50.
            resetViewport();

            return rootView;
        }
        //endregion

        //region ResetViewPort
        private void resetViewport() {
            // The current viewport is set to the same rectangle as the maximum one, so the whole
            // range is shown at once with nothing zoomed in.
            Viewport v = new Viewport(chart.getMaximumViewport());
            v.bottom = 0;
            v.top = 50;
            v.left = 0;
            v.right = numberOfPoints - 1;
            chart.setMaximumViewport(v);
            chart.setCurrentViewport(v);
        }
        //endregion

        //region GenerateData
        public void generateData(String xData) {
            List<Line> lines = new ArrayList<Line>();
            List<Integer> intList = new ArrayList<Integer>();
            List<String> strList = new ArrayList<String>();
            List<AxisValue> axisValuesX = new ArrayList<>();

            // Re-checks the period button that matches reportMode. setChecked(true) on a button
            // that is already checked changes nothing, so the group listener is not triggered
            // again. Any other mode falls to the default and leaves the buttons alone.
            switch (reportMode) {
                case "W":
                    rbW.setChecked(true);
                    break;
                case "M":
                    rbM.setChecked(true);
                    break;
                case "S":
                    rbS.setChecked(true);
                    break;
                default:
                    break;
            }

            try {
                JSONArray dObj = new JSONArray(xData);

                // numberOfLines is 2, so l takes the values 0 and 1 and each branch below builds
                // one line.
                for (int l = 0; l < numberOfLines; l++) {
                    List<PointValue> values = new ArrayList<PointValue>();

                    if (dObj.length() > 0) {
                        float pVal = 0;
                        // datasA is rebuilt for every line, so after the loop it holds only the
                        // last line built, the outside temperatures. The touch toast reads the
                        // tapped point's own value.
                        datasA = new String[dObj.length()];
                        if (l == 0) {
                            for (int k = 0; k < dObj.length(); ++k) {
                                numberOfPoints = dObj.length();
                                JSONObject innerObj = dObj.getJSONObject(k);

                                double temperature = innerObj.getDouble("Temperature");
                                int day = innerObj.getInt("Day");

                                // The reading is cut toward zero, not rounded. For example, 21.8
                                // becomes 21 and -3.7 becomes -3. Both the point and datasA get
                                // the cut value.
                                pVal = (float) temperature;
                                int i = (int) pVal;
                                datasA[k] = String.valueOf(i);

                                AxisValue ax = new AxisValue(0).setLabel(String.valueOf(day));
                                axisValuesX.add(ax.setValue(k));

                                PointValue pointValue = new PointValue(k, i);
                                values.add(pointValue);
                            }

                            Line line = new Line(values);
                            line.setColor(getResources().getColor(R.color.evmodu));
                            line.setShape(shape);
                            line.setCubic(isCubic);
                            line.setFilled(isFilled);
                            line.setHasLabels(hasLabels);
                            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            line.setHasLines(hasLines);
                            line.setHasPoints(hasPoints);
                            if (pointsHaveDifferentColor) {
                                // The index (l + 1) modulo the length of ChartUtils.COLORS wraps
                                // back to the start if it would run past the end of the array.
                                line.setPointColor(ChartUtils.COLORS[(l + 1) % (ChartUtils.COLORS.length)]);
                            }
                            lines.add(line);

                        } else if (l == 1) {
                            for (int k = 0; k < dObj.length(); ++k) {
                                numberOfPoints = dObj.length();
                                JSONObject innerObj = dObj.getJSONObject(k);

                                double outsideTemp = innerObj.getDouble("OutSideTemp");
                                int day = innerObj.getInt("Day");

                                pVal = (float) outsideTemp;
                                int i = (int) pVal;
                                datasA[k] = String.valueOf(i);

                                AxisValue ax = new AxisValue(0).setLabel(String.valueOf(day));
                                axisValuesX.add(ax.setValue(k));

                                PointValue pointValue = new PointValue(k, i);
                                values.add(pointValue);
                            }

                            Line line = new Line(values);
                            line.setColor(getResources().getColor(R.color.disarimodu));
                            line.setShape(shape);
                            line.setCubic(isCubic);
                            line.setFilled(isFilled);
                            line.setHasLabels(hasLabels);
                            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            line.setHasLines(hasLines);
                            line.setHasPoints(hasPoints);
                            if (pointsHaveDifferentColor) {
                                line.setPointColor(ChartUtils.COLORS[(l + 1) % (ChartUtils.COLORS.length)]);
                            }
                            lines.add(line);
                        }
                    }
                }
            } catch (JSONException j) {

            }

            //===START FOR LINES===
            data = new LineChartData(lines);

            // The X axis shows the Day labels gathered above. With setHasLines(true), the Y axis
            // also draws grid lines across the chart.
            if (hasAxes) {
                Axis axisX = new Axis();  //for Bottom
                axisX.setValues(axisValuesX);
                Axis axisY = new Axis().setHasLines(true);  //for Left
                if (hasAxesNames) {
                    axisX.setName(getResources().getString(R.string.date));
                    axisY.setName(getResources().getString(R.string.txtDegree));
                }
                data.setAxisXBottom(axisX);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }
            //===END FOR LINES===

            //===START FOR VISIBLE DATA===
            Viewport v = new Viewport(chart.getMaximumViewport());
            v.bottom = 0;
            // Readings below zero move the bottom edge down to the lowest of them.
            for (Line line : lines) {
                for (PointValue value : line.getValues()) {
                    v.bottom = Math.min(v.bottom, value.getY());
                }
            }
            // The top stays at 50 whatever the data. Right is the last index, so 30 entries give
            // an X range of 0..29. Example: if the lowest reading is -7, the Y range is -7..50.
            v.top = 50;
            v.left = 0;
            v.right = numberOfPoints - 1;
            chart.setMaximumViewport(v);
            chart.setCurrentViewport(v);
            //===END FOR VISIBLE DATA===

            data.setBaseValue(Float.NEGATIVE_INFINITY);
            chart.setLineChartData(data);
        }
        //endregion

        //region GetGrafik
        public class GetGrafik extends AsyncTask<Void, Void, Void> {
            /**
             * The period code sent with this request. It is copied from reportMode when the task
             * is built, so a later click that changes reportMode does not alter a request already
             * queued.
             */
            String mCode = "";

            GetGrafik(String code) {
                this.mCode = reportMode;
            }

            @Override
            protected Void doInBackground(Void... inputs) {
                // Runs off the main thread. It sends a GET to modStatic.urlGetGrafikApi and keeps
                // the whole body as one string. Example: with reportMode M the query is EspID
                // followed by &ReportMode=M.
                String cUrl;
                try {
                    cUrl = modStatic.urlGetGrafikApi + "EspID=" + modStatic.EspID + "&ReportMode=" + this.mCode;
                    URL url = new URL(cUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // The bearer token comes from modStatic.access_token. The same timeout limits
                    // both connecting and each read, so a stalled server ends in an exception and
                    // an empty response, not a task that never finishes.
                    conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                    conn.setConnectTimeout(modStatic.timeout);
                    conn.setReadTimeout(modStatic.timeout);

                    try {
                        // HttpURLConnection throws on an error status when the input stream is
                        // requested. That exception is caught below, which empties the response,
                        // so the chart is redrawn empty.
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine drops the line breaks, so the body is joined into one string
                        // without them.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();

                        // The result goes into the shared static field rather than a task field,
                        // and onPostExecute reads it back from there. If the request throws,
                        // response is emptied, so no earlier body is redrawn.
                        response = sb.toString();

                    } finally {
                        // Runs whether reading succeeds or throws, so the connection is released
                        // on both paths before the outer catch runs.
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage(), ex);
                    response = "";
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // After a rotation or when the screen is left, the fragment is no longer attached
                // and has no resources to draw with.
                if (isAdded()) {
                    generateData(response);
                }
            }
        }
        //endregion

        //region GetGrafik2
        public class GetGrafik2 extends AsyncTask<Void, Void, Void> {
            /**
             * Like GetGrafik, it takes the code from reportMode when the task is created.
             */
            String mCode = "";

            GetGrafik2(String code) {
                this.mCode = reportMode;
            }

            @Override
            protected Void doInBackground(Void... inputs) {
                // The same request flow as GetGrafik, but to modStatic.urlGetGrafik2Api. The body
                // goes into the same static response, and a failure empties it, so generateData2
                // draws an empty chart.
                String cUrl;
                try {
                    cUrl = modStatic.urlGetGrafik2Api + "EspID=" + modStatic.EspID + "&ReportMode=" + this.mCode;
                    URL url = new URL(cUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Authorization", "Bearer " + modStatic.access_token);
                    conn.setConnectTimeout(modStatic.timeout);
                    conn.setReadTimeout(modStatic.timeout);

                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();

                        response = sb.toString();

                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage(), ex);
                    response = "";
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // generateData2 needs the fragment to be attached, because it reads resources for
                // the line colour and the axis names.
                if (isAdded()) {
                    generateData2(response);
                }
            }
        }
        //endregion

        //region generateData2
        public void generateData2(String xData) {
            // Builds the one-line chart from the JSON array in xData. Each entry's HourData, cut
            // to an int, is placed at x = entry index with its Day as the X label. The Y range
            // depends on sixMonth, not on the data. A parse failure leaves an empty chart, as in
            // generateData.
            List<Line> lines = new ArrayList<Line>();
            List<Integer> intList = new ArrayList<Integer>();
            List<String> strList = new ArrayList<String>();
            List<AxisValue> axisValuesX = new ArrayList<>();

            switch (reportMode) {
                case "W":
                    rbW.setChecked(true);
                    break;

                case "M":
                    rbM.setChecked(true);
                    break;

                case "S":
                    rbS.setChecked(true);
                    break;
            }

            try {
                JSONArray dObj = new JSONArray(xData);

                // The loop runs only for l = 0, so exactly one line is built.
                for (int l = 0; l < 1; l++) {
                    List<PointValue> values = new ArrayList<PointValue>();

                    if (dObj.length() > 0) {
                        float pVal = 0;
                        datasA = new String[dObj.length()];
                        if (l == 0) {
                            for (int k = 0; k < dObj.length(); ++k) {
                                numberOfPoints = dObj.length();
                                JSONObject innerObj = dObj.getJSONObject(k);

                                double hours = innerObj.getDouble("HourData");
                                int day = innerObj.getInt("Day");

                                pVal = (float) hours;
                                // Example: HourData 7.9 is drawn as 7. The cut happens before the
                                // point and datasA are filled.
                                int i = (int) pVal;
                                datasA[k] = String.valueOf(i);

                                AxisValue ax = new AxisValue(0).setLabel(String.valueOf(day));
                                axisValuesX.add(ax.setValue(k));

                                PointValue pointValue = new PointValue(k, i);
                                values.add(pointValue);

                                // A single value is drawn as a flat segment of two points
                                if (dObj.length() == 1) {
                                    // With one entry, left and right would both be 0 and the
                                    // viewport would have no width. The second point at k + 1
                                    // gives a range of 0..1. datasA still has length 1.
                                    numberOfPoints = 2;

                                    // The extra label repeats the same Day at x = 1, so both ends
                                    // of the flat segment carry that label.
                                    AxisValue ax2 = new AxisValue(0).setLabel(String.valueOf(day));
                                    axisValuesX.add(ax2.setValue(k + 1));

                                    PointValue pointValue2 = new PointValue(k + 1, i);
                                    values.add(pointValue2);
                                }
                            }

                            Line line = new Line(values);
                            line.setColor(getResources().getColor(R.color.evmodu));
                            line.setShape(shape);
                            line.setCubic(isCubic);
                            line.setFilled(isFilled);
                            line.setHasLabels(hasLabels);
                            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                            line.setHasLines(hasLines);
                            line.setHasPoints(hasPoints);
                            if (pointsHaveDifferentColor) {
                                line.setPointColor(ChartUtils.COLORS[(l + 1) % (ChartUtils.COLORS.length)]);
                            }
                            lines.add(line);
                        }
                    }
                }
            } catch (JSONException j) {

            }

            //===START FOR LINES===
            data = new LineChartData(lines);

            if (hasAxes) {
                Axis axisX = new Axis();  //for Bottom
                axisX.setValues(axisValuesX);
                Axis axisY = new Axis().setHasLines(true);  //for Left
                if (hasAxesNames) {
                    axisX.setName(getResources().getString(R.string.date));
                    axisY.setName(getResources().getString(R.string.txtHour));
                }
                data.setAxisXBottom(axisX);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }
            //===END FOR LINES===

            //===START FOR VISIBLE DATA===
            Viewport v = new Viewport(chart.getMaximumViewport());
            v.bottom = 0;

            // With sixMonth false the Y range is 0..24; with true it is 0..800. Automatic viewport
            // calculation is off, so values above the top are cut off. Unlike generateData, the
            // bottom stays at 0 even when values are negative.
            if (sixMonth == false) {
                v.top = 24;
            } else if (sixMonth == true) {
                v.top = 800;
            }

            v.left = 0;
            // A single entry raised numberOfPoints to 2, so right is 1. With 12 entries, right is
            // 11.
            v.right = numberOfPoints - 1;
            chart.setMaximumViewport(v);
            chart.setCurrentViewport(v);
            //===END FOR VISIBLE DATA===

            data.setBaseValue(Float.NEGATIVE_INFINITY);
            chart.setLineChartData(data);
        }
        //endregion

        //region ValueTouchListener
        private class ValueTouchListener implements LineChartOnValueSelectListener {
            /**
             * Only the tapped value is needed. Its y already holds the cut reading, so lineIndex
             * and pointIndex are not used.
             */
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                // The point's y is the truncated reading of the line that was tapped.
                Toast.makeText(getActivity(), String.valueOf((int) value.getY()), Toast.LENGTH_LONG).show();
            }

            /**
             * Deselecting a point needs no action, because the toast dismisses itself.
             */
            @Override
            public void onValueDeselected() {
            }
        }
        //endregion
    }
    //endregion
}
