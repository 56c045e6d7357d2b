/*
 * Feeds hourly forecast rows to an Android list widget from the list of WeatherNewModels given by
 * the activity, with each row showing an icon, a time label and one temperature. The list is held
 * by reference, so changes the caller makes to it show up the next time the widget asks for counts
 * or rows. The temperatureMax field is the only temperature shown; the model's date string is used
 * as the time label.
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

public class WeatherHourlyAdaptor extends BaseAdapter {

    private ArrayList<WeatherNewModels> data = new ArrayList<WeatherNewModels>();
    private String cMenu="";

    private LayoutInflater mInflater;

    public WeatherHourlyAdaptor(WeatherActivity activity, ArrayList<WeatherNewModels> data) {
        super();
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
        // Ids are simply positions and carry no identity of the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated per call from the hourly layout, without attaching it to the
        // parent.
        View rowView = mInflater.inflate(R.layout.lst_hourly, null);

        double temperatureMax = data.get(position).temperatureMax;
        String date = data.get(position).date;
        String icon = data.get(position).icon;

        ImageView img = rowView.findViewById(R.id.imgWeather);
        // Same keyword-to-drawable table as the daily rows; an unknown or differently cased
        // keyword keeps the layout's own image.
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

        TextView txtTime = rowView.findViewById(R.id.txtTime);
        txtTime.setText(date);

        TextView txtWeatherMax = rowView.findViewById(R.id.txtTemperature);
        // One decimal in the default locale, so 18.04 shows as "18.0°".
        txtWeatherMax.setText(String.format("%.1f", temperatureMax) + "\u00B0");
        return rowView;
    }
}
