/*
 * Supplies one row view per daily forecast entry to an Android list widget, drawing from the list
 * of WeatherNewModels handed in by the activity. The adapter keeps the caller's list itself rather
 * than a copy, so the count and the rows follow whatever that list holds when the widget asks.
 * getView maps each entry's icon keyword to a drawable and fills in the date and the maximum and
 * minimum temperatures, each with one decimal and a degree sign.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylator.Activities.WeatherActivity;
import com.sylator.Model.WeatherNewModels;
import com.sylator.R;

import java.util.ArrayList;

public class WeatherDailyAdaptor extends BaseAdapter {

    private ArrayList<WeatherNewModels> data = new ArrayList<WeatherNewModels>();
    private String cMenu="";

    private LayoutInflater mInflater;

    public WeatherDailyAdaptor(WeatherActivity activity, ArrayList<WeatherNewModels> data) {
        super();
        // The inflater is taken from the activity, so rows are inflated against that activity's
        // context.
        this.mInflater = (LayoutInflater)  activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an entry gets a different id if it moves within the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every call inflates a fresh row with no parent; the convertView offered by the widget is
        // not reused.
        View rowView = mInflater.inflate(R.layout.lst_daily, null);

        double temperatureMax = data.get(position).temperatureMax;
        double temperatureMin = data.get(position).temperatureMin;
        String date = data.get(position).date;
        String icon = data.get(position).icon;

        ImageView img = rowView.findViewById(R.id.imgWeatherDaily);
        // Matching is exact and case-sensitive: a keyword not listed, such as "Rain", leaves
        // whatever image the layout itself defines.
        switch (icon) {
            case "clear-day":
                img.setImageResource(R.drawable.clearday);
                break;
            case "clear-night" :
                img.setImageResource(R.drawable.clearnight);
                break;
            case "partly-cloudy-day":
                img.setImageResource(R.drawable.partlycloudy);
                break;
            case "partly-cloudy-night":
                img.setImageResource(R.drawable.iconnight);
                break;
            case "cloudy":
                img.setImageResource(R.drawable.cloudy);
                break;
            case "rain":
                img.setImageResource(R.drawable.rain);
                break;
            case  "sleet":
                img.setImageResource(R.drawable.iconsleet);
                break;
            case "snow":
                img.setImageResource(R.drawable.snow);
                break;
            case "wind":
                img.setImageResource(R.drawable.wind);
                break;
            case "fog":
                img.setImageResource(R.drawable.fog);
                break;
        }

        TextView txtDaily = rowView.findViewById(R.id.txtDaily);
        txtDaily.setText(data.get(position).date);

        TextView txtWeatherMax = rowView.findViewById(R.id.txtWeatherMax);
        // The format uses the default locale, so 23.46 becomes "23.5°", or "23,5°" where the comma
        // is the decimal separator.
        txtWeatherMax.setText(String.format("%.1f", temperatureMax) + "\u00B0");

        TextView txtWeatherMin = rowView.findViewById(R.id.txtWeatherMin);
        txtWeatherMin.setText(String.format("%.1f", temperatureMin) + "\u00B0");

        return rowView;
    }
}
