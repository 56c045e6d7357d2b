/*
 * Tests the new and older report screens and the weather screen against the backend stub,
 * comparing chart points with what ReportsApi.span gives for the seeded station over the same
 * days. session sets up a logged-in state without the main screen, while fromDrawer goes through
 * the real login and the main screen's drawer; settle waits for the AsyncTask pool to drain and
 * then runs the main looper so results reach the views. ys and expected turn a chart line and a
 * stretch of stub days into float arrays, which assertLine and assertCharts compare. choosePeriod
 * and pick drive the period screen and hand its result back to the reports screen, which later
 * waits for the chart data to be replaced. The tests cover the default last month, other periods,
 * failed or offline requests, the older screen's modes, below-zero readings, taps, rotation and
 * the forecast lists.
 */
package com.sylator;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylator.Activities.ReportsActivity;
import com.sylator.Activities.WeatherActivity;
import com.sylator.Main.MainActivity;
import com.sylator.Main.TokenActivity;
import com.sylator.Reports.NewReportsActivity;
import com.sylator.Reports.NewReportsDetailsActivity;
import com.sylator.Static.modStatic;
import com.sylator.stubs.Backend;
import com.sylator.stubs.ReportsApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.ToDoubleFunction;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportsAndWeatherTest extends AppTest {

    /**
     * The first station in the backend's map; session, expected and the tests all use this same
     * station.
     */
    static Backend.Station station() {
        return backend.stations.values().iterator().next();
    }

    /** Logs in with the stored account as the app does, then taps the drawer item on the station's main screen. */
    static Activity fromDrawer(int item) throws Exception {
        // The location title is cleared so that the wait below only ends once the station bundle
        // has set it again.
        storeAccount("user@example.com", "password1");
        modStatic.locationTitle = "";
        MainActivity main = (MainActivity) follow(waitForStart(start(TokenActivity.class)));
        // The initial bundle comes at the timer's tick 4 and the station bundle, which names the
        // location, at tick 6. Both tasks write one result field, so the first reply is shown
        // before the second request runs, as the two seconds between them ensure in use.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        settle();
        // 4500 ms plus 2500 ms carries the clock to 7000 ms, past both ticks named above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        waitUntil(() -> !modStatic.locationTitle.isEmpty());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return follow(waitForStart(main));
    }

    /** A logged-in session without the main screen. */
    static void session() {
        // The same token goes into the backend account and the app so requests are accepted; tests
        // that want a failing request overwrite access_token afterwards.
        Backend.Account a = backend.accounts.get("user@example.com");
        a.token = modStatic.access_token = "token-1";
        // EspID and title come from the account's current location and the seeded station, as the
        // main screen would have set them.
        modStatic.EspID = a.currentLocation;
        modStatic.locationTitle = station().locationTitle;
    }

    /** Waits until every background task has ended and their results are shown. */
    static void settle() {
        // Ends only when no pool thread is busy and nothing is queued; the idle afterwards runs
        // the results the tasks posted to the main thread.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is what the screens treat as having no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The resource ID the image was created from, compared with R.drawable.rain in the weather
     * test.
     */
    static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The y values of one chart line, left to right. */
    static float[] ys(LineChartView chart, int line) {
        // Reads point y values of line index line, in the order the chart holds them.
        Line l = chart.getLineChartData().getLines().get(line);
        float[] ys = new float[l.getValues().size()];
        for (int i = 0; i < ys.length; i++)
            ys[i] = l.getValues().get(i).getY();
        return ys;
    }

    /** The kept days from..to (oldest first) as the chart plots them. */
    static float[] expected(LocalDate from, LocalDate to, ToDoubleFunction<ReportsApi.Day> value, boolean truncate) {
        // With truncate each value is cast to int, dropping the fraction toward zero: 21.7 gives
        // 21 and -3.4 gives -3, matching the whole numbers those charts plot.
        List<ReportsApi.Day> days = ReportsApi.span(station(), from, to);
        float[] ys = new float[days.size()];
        for (int i = 0; i < ys.length; i++)
            ys[i] = truncate ? (int) value.applyAsDouble(days.get(i)) : (float) value.applyAsDouble(days.get(i));
        return ys;
    }

    static void assertLine(float[] expected, LineChartView chart, int line) {
        float[] ys = ys(chart, line);
        assertEquals(expected.length, ys.length);
        for (int i = 0; i < ys.length; i++)
            assertEquals(expected[i], ys[i], 0.001);
    }

    /**
     * Checks the op chart's hours line as plain floats, the avg chart's indoor and outdoor lines
     * truncated, and the first x-axis label as the from day's two-digit day.
     */
    static void assertCharts(NewReportsActivity reports, LocalDate from, LocalDate to) {
        LineChartView op = reports.findViewById(R.id.newchart), avg = reports.findViewById(R.id.newchartAvg);
        float[] hours = expected(from, to, d -> d.hours, false);
        // The op chart shows a zero at its right end as 0.01.
        hours[hours.length - 1] = Math.max(hours[hours.length - 1], 0.01f);
        assertLine(hours, op, 0);
        assertLine(expected(from, to, d -> d.indoor, true), avg, 0);
        assertLine(expected(from, to, ReportsApi.Day::outdoor, true), avg, 1);
        // A period starting on the 5th must label its first point "05".
        assertEquals(from.format(DateTimeFormatter.ofPattern("dd")),
                String.valueOf(op.getLineChartData().getAxisXBottom().getValues().get(0).getLabelAsChars()));
    }

    @Test
    public void reportsFromTheDrawerDrawTheLastMonth() throws Exception {
        // The last month runs from the day after today's date one month back up to today, so it
        // ends today and starts a month minus a day earlier.
        NewReportsActivity reports = (NewReportsActivity) fromDrawer(R.id.Reports);
        LineChartView avg = reports.findViewById(R.id.newchartAvg);
        // Two lines on the avg chart mean the statistics reply has been drawn.
        waitUntil(() -> avg.getLineChartData().getLines().size() == 2);
        LocalDate today = LocalDate.now();
        assertCharts(reports, today.minusMonths(1).plusDays(1), today);
        assertEquals(string(R.string.locationText) + ": Izmir", text(reports, R.id.txtReportLocation));
        assertEquals(string(R.string.reportDate) + ": " + string(R.string.lastMonth), text(reports, R.id.txtReportDate));
        // The request must name the "lastmonth" interval.
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("PostGetStatistics") && l.contains("\"interval\":\"lastmonth\"")));
    }

    /** Taps the date label, lets the period screen act, and hands its result back. */
    static void choosePeriod(NewReportsActivity reports, java.util.function.Consumer<NewReportsDetailsActivity> act) {
        // The old data object is kept so that the wait below can detect its replacement by
        // identity.
        LineChartData before = ((LineChartView) reports.findViewById(R.id.newchart)).getLineChartData();
        reports.findViewById(R.id.txtReportDate).performClick();
        // The date label starts the period screen for a result; it is started here from the
        // captured intent, acted on, and must finish itself before its result is passed back.
        ShadowActivity.IntentForResult next = shadowOf(reports).getNextStartedActivityForResult();
        NewReportsDetailsActivity details = start(NewReportsDetailsActivity.class, next.intent);
        act.accept(details);
        assertTrue(details.isFinishing());
        shadowOf(reports).receiveResult(next.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitUntil(() -> ((LineChartView) reports.findViewById(R.id.newchart)).getLineChartData() != before);
    }

    /**
     * Taps a date label, sets the picker and confirms; the picker's month counts from zero, hence
     * the minus one, and the label must then read the date as dd-MM-yyyy.
     */
    static void pick(NewReportsDetailsActivity details, int label, LocalDate date) {
        details.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(details, label));
    }

    @Test
    public void thePeriodScreenPicksAnotherPeriodAndTheChartsFollow() {
        session();
        NewReportsActivity reports = start(NewReportsActivity.class);
        settle();
        LocalDate today = LocalDate.now();

        // Last week covers seven days, from six days ago up to today.
        choosePeriod(reports, details -> details.findViewById(R.id.txtReportLastWeek).performClick());
        assertCharts(reports, today.minusDays(6), today);
        assertEquals(string(R.string.reportDate) + ": " + string(R.string.lastWeek), text(reports, R.id.txtReportDate));

        // A custom period from 40 to 12 days back, 29 days in all.
        LocalDate from = today.minusDays(40), to = today.minusDays(12);
        choosePeriod(reports, details -> {
            pick(details, R.id.txtReportStartDate, from);
            pick(details, R.id.txtReportStopDate, to);
            details.findViewById(R.id.btnReportDate).performClick();
        });
        assertCharts(reports, from, to);
        assertEquals(string(R.string.reportDate) + ": " + string(R.string.dateString), text(reports, R.id.txtReportDate));

        // Pickers opened and cancelled leave the request on the dates the labels show.
        LocalDate[] shown = new LocalDate[2];
        choosePeriod(reports, details -> {
            int[] labels = {R.id.txtReportStartDate, R.id.txtReportStopDate};
            for (int i = 0; i < 2; i++) {
                details.findViewById(labels[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Each picker is opened and cancelled without a date being set.
                ShadowDialog.getLatestDialog().cancel();
                // Read as the server reads them: a day past the month's end runs into the next.
                shown[i] = LocalDate.parse(text(details, labels[i]), DateTimeFormatter.ofPattern("dd-MM-yyyy").withResolverStyle(ResolverStyle.LENIENT));
            }
            // Confirms with the dates the labels show; the charts must cover exactly those days.
            details.findViewById(R.id.btnReportDate).performClick();
        });
        assertCharts(reports, shown[0], shown[1]);
    }

    @Test
    public void aFailedLaterRequestKeepsThePeriodTheChartsShow() {
        session();
        LocalDate today = LocalDate.now();
        NewReportsActivity reports = start(NewReportsActivity.class);
        settle();
        // The chosen dates are asked for after the token has expired.
        modStatic.access_token = "expired";
        reports.findViewById(R.id.txtReportDate).performClick();
        ShadowActivity.IntentForResult next = shadowOf(reports).getNextStartedActivityForResult();
        NewReportsDetailsActivity details = start(NewReportsDetailsActivity.class, next.intent);
        // Confirms the period screen unchanged; its request fails with the expired token.
        details.findViewById(R.id.btnReportDate).performClick();
        shadowOf(reports).receiveResult(next.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        settle();
        // The charts and the label still show the last month loaded before.
        assertCharts(reports, today.minusMonths(1).plusDays(1), today);
        assertEquals(string(R.string.reportDate) + ": " + string(R.string.lastMonth), text(reports, R.id.txtReportDate));
    }

    /**
     * The older screen keeps its chart inside the fragment placed in its container view.
     */
    static LineChartView chartOf(ReportsActivity reports) {
        return reports.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.chart);
    }

    /**
     * Presses a radio button and waits until the chart's data object has been replaced.
     */
    static void check(ReportsActivity reports, int button) {
        LineChartData before = chartOf(reports).getLineChartData();
        reports.findViewById(button).performClick();
        waitUntil(() -> chartOf(reports).getLineChartData() != before);
    }

    @Test
    public void olderReportsScreenDrawsBothGrafikCharts() {
        session();
        ReportsActivity reports = start(ReportsActivity.class);
        LocalDate today = LocalDate.now();
        // rbM with rb2 shows indoor and outdoor over the last month as whole numbers and the
        // txtCizgi1orj caption; rb1 then switches to hours with the txtCizgi1 caption.
        reports.findViewById(R.id.rbM).performClick();
        check(reports, R.id.rb2);
        assertLine(expected(today.minusMonths(1).plusDays(1), today, d -> d.indoor, true), chartOf(reports), 0);
        assertLine(expected(today.minusMonths(1).plusDays(1), today, ReportsApi.Day::outdoor, true), chartOf(reports), 1);
        assertEquals(string(R.string.txtCizgi1orj), text(reports, R.id.txtCizgi1));

        check(reports, R.id.rb1);
        assertLine(expected(today.minusMonths(1).plusDays(1), today, d -> d.hours, true), chartOf(reports), 0);
        assertEquals(string(R.string.txtCizgi1), text(reports, R.id.txtCizgi1));

        check(reports, R.id.rbS);
        // rbS gives six points; the last one is the current month so far, from its first day up to
        // today.
        float[] months = ys(chartOf(reports), 0);
        assertEquals(6, months.length);
        double sum = 0;
        for (ReportsApi.Day d : ReportsApi.span(station(), today.withDayOfMonth(1), today))
            sum += d.hours;
        // The sum is rounded to one decimal and then cast to int: a sum of 123.46 gives 123.5 and
        // then 123.
        assertEquals((int) (Math.round(sum * 10) / 10.0), months[5], 0.001);
        // The viewport's top is fixed at 800.
        assertEquals(800, chartOf(reports).getMaximumViewport().top, 0.001);
        // The request log must show mode S and the session's EspID.
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("GetGrafik2Api")
                && l.contains("ReportMode=S") && l.contains("EspID=" + modStatic.EspID)));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void olderReportsScreenShowsFrostTheTappedLineAndSurvivesARotation() {
        session();
        // A station reading of -8 puts outdoor points below zero, and the viewport's bottom must
        // reach at least the lowest of them.
        station().outsideTemperature = -8;
        ActivityController<ReportsActivity> controller = Robolectric.buildActivity(ReportsActivity.class).setup();
        ReportsActivity reports = controller.get();
        reports.findViewById(R.id.rbW).performClick();
        check(reports, R.id.rb2);
        LineChartView chart = chartOf(reports);
        float[] indoor = ys(chart, 0), outdoor = ys(chart, 1);
        // Outdoor readings below zero stay in view.
        float lowest = 0;
        for (float y : outdoor)
            lowest = Math.min(lowest, y);
        assertTrue(lowest < 0);
        assertTrue(chart.getCurrentViewport().bottom <= lowest);

        // A tap on an indoor point shows that point's reading.
        float x = chart.getChartComputator().computeRawX(3), y = chart.getChartComputator().computeRawY(indoor[3]);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(String.valueOf((int) indoor[3]), ShadowToast.getTextOfLatestToast());

        // The screen is rotated while a request is still on its way: it waits behind a slow task.
        CountDownLatch slow = new CountDownLatch(1);
        // AsyncTask.execute runs on AsyncTask's serial executor, so the request the rbM press
        // starts waits behind this task until the latch opens.
        AsyncTask.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        });
        reports.findViewById(R.id.rbM).performClick();
        // The screen is recreated while the request is still waiting; after the latch opens and
        // all tasks settle, the test passes if nothing throws.
        controller.recreate();
        slow.countDown();
        settle();
    }

    @Test
    public void weatherFromTheDrawerListsTheForecastWithIcons() throws Exception {
        // The stub's outside icon "rain" must appear on the first daily row and the first hourly
        // row.
        station().outsideIcon = "rain";
        WeatherActivity weather = (WeatherActivity) fromDrawer(R.id.Weather);
        ListView daily = weather.findViewById(R.id.list_daily), hourly = weather.findViewById(R.id.list_hourly);
        waitUntil(() -> daily.getAdapter() != null);
        // Seven forecast days from today, compared with the seven daily rows.
        List<ReportsApi.Day> days = ReportsApi.span(station(), LocalDate.now(), LocalDate.now().plusDays(6));
        assertEquals(7, daily.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            android.view.View row = daily.getAdapter().getView(i, null, daily);
            // Max and min use one decimal and the degree sign, in the default locale's format.
            assertEquals(String.format("%.1f\u00B0", days.get(i).outdoorMax), ((TextView) row.findViewById(R.id.txtWeatherMax)).getText().toString());
            assertEquals(String.format("%.1f\u00B0", days.get(i).outdoorMin), ((TextView) row.findViewById(R.id.txtWeatherMin)).getText().toString());
            if (i == 0) {
                // The first daily row names today's weekday in full.
                assertEquals(new SimpleDateFormat("EEEE").format(new Date()), ((TextView) row.findViewById(R.id.txtDaily)).getText().toString());
                assertEquals(R.drawable.rain, drawable(row.findViewById(R.id.imgWeatherDaily)));
            }
        }
        ListAdapter hours = hourly.getAdapter();
        // 24 hourly rows; the first is labelled with the current hour, as in "09:00".
        assertEquals(24, hours.getCount());
        android.view.View first = hours.getView(0, null, hourly);
        assertEquals(String.format("%02d:00", java.time.LocalTime.now().getHour()), ((TextView) first.findViewById(R.id.txtTime)).getText().toString());
        assertEquals(R.drawable.rain, drawable(first.findViewById(R.id.imgWeather)));
        // With the degree sign removed, the first hour's value must lie between today's forecast
        // minimum and maximum.
        double now = Double.parseDouble(((TextView) first.findViewById(R.id.txtTemperature)).getText().toString().replace("\u00B0", ""));
        assertTrue(now >= days.get(0).outdoorMin && now <= days.get(0).outdoorMax);
    }

    @Test
    public void failedOrOfflineRequestsLeaveTheScreensEmpty() {
        session();
        // The expired token is set before both screens start, so their first requests fail: the op
        // chart keeps one line and the daily list gets no adapter.
        modStatic.access_token = "expired";
        NewReportsActivity reports = start(NewReportsActivity.class);
        WeatherActivity weather = start(WeatherActivity.class);
        settle();
        assertEquals(1, ((LineChartView) reports.findViewById(R.id.newchart)).getLineChartData().getLines().size());
        assertNull(((ListView) weather.findViewById(R.id.list_daily)).getAdapter());
        // Both requests are logged carrying the expired token.
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("PostWeather") && l.contains("expired")));
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("PostGetStatistics") && l.contains("expired")));

        offline();
        start(NewReportsActivity.class);
        // With no network, the new reports and weather screens toast checkConnection, while the
        // older reports screen toasts msgCheckInternet.
        assertEquals(string(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes the next check fail if the weather screen shows no toast of
        // its own, instead of reading the reports screen's one.
        ShadowToast.reset();
        start(WeatherActivity.class);
        assertEquals(string(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        start(ReportsActivity.class);
        assertEquals(string(R.string.msgCheckInternet), ShadowToast.getTextOfLatestToast());
    }
}
