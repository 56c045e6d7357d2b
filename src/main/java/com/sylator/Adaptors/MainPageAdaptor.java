/*
 * Builds a fixed status panel where the row position, not the data, decides what each row shows: 0
 * connection state, 1 location, 2 weather, 3 user. Each row reads only the fields it needs from
 * its own entry in mData, so the data list must hold an entry per row, with the matching field
 * filled in that entry. A new row is inflated on every call. Positions past 3 match no case and
 * return the bare inflated layout.
 */
package com.sylator.Adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylator.Main.MainActivity;
import com.sylator.Model.MainPageModel;
import com.sylator.R;

import java.util.ArrayList;

public class MainPageAdaptor extends BaseAdapter {

    private ArrayList<MainPageModel> mData = new ArrayList<MainPageModel>();
    private LayoutInflater mInflater;

    private String mChooseMenu = "";


    /**
     * The caller's list is kept by reference; getCount follows its current size.
     */
    public MainPageAdaptor(MainActivity activity, ArrayList<MainPageModel> _mData) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = _mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        vi = mInflater.inflate(R.layout.list_mainpage, null);
        // All fields are read for every position, but each case below uses only some of them, e.g.
        // row 1 shows Location from mData.get(1).
        String Location = mData.get(position).Location;
        String Weather = mData.get(position).Weather;
        String User = mData.get(position).User;
        String access = mData.get(position).rssi;
        String weatherIconForecast = mData.get(position).havaIcon;
        String weatherTemperature = mData.get(position).maxTemp;
        String manuelModeChange = mData.get(position).manuelModeChange;

        TextView textView;
        ImageView imageView;
        switch (position) {
            case 0:
                textView = vi.findViewById(R.id.txtMainPageList);
                // Only the exact text "noconnection" shows the offline state in red with the
                // disconnect icon; any other rssi value counts as online.
                if (mData.get(position).rssi.equals("noconnection")) {
                    textView.setText(vi.getResources().getString(R.string.stationOffline));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(vi.getResources().getColor(R.color.red));
                    imageView = vi.findViewById(R.id.imgMainPageList);
                    imageView.setImageResource(R.drawable.wifidisconnect);
                } else {
                    textView.setText(vi.getResources().getString(R.string.stationOnline));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setTextColor(vi.getResources().getColor(R.color.colorAccent));
                    imageView = vi.findViewById(R.id.imgMainPageList);
                    imageView.setImageResource(R.drawable.wifiawesome);
                }
                break;

            case 1:
                textView = vi.findViewById(R.id.txtMainPageList);
                textView.setText(vi.getResources().getString(R.string.locationText) + ": " + Location);
                textView.setTextColor(vi.getResources().getColor(R.color.colorAccent));
                imageView = vi.findViewById(R.id.imgMainPageList);
                imageView.setImageResource(R.drawable.konumikon2);
                break;

            case 2:
                textView = vi.findViewById(R.id.txtMainPageList);
                // maxTemp is shown as stored, without parsing, e.g. "18" gives the weather label
                // followed by ": 18 °C".
                textView.setText(vi.getResources().getString(R.string.weatherText) + ": " + weatherTemperature + " °C");
                imageView = vi.findViewById(R.id.imgMainPageList);
                textView.setTextColor(vi.getResources().getColor(R.color.colorAccent));

                // Maps the forecast icon name to an index, then the index to a drawable; an
                // unknown name keeps -1, which no case below matches, so the image keeps whatever
                // the layout defines.
                int s_wether = -1;
                switch (weatherIconForecast) {
                    case "clear-day": s_wether = 0; break;
                    case "clear-night": s_wether = 1; break;
                    case "partly-cloudy-day": s_wether = 2; break;
                    case "partly-cloudy-night": s_wether = 3; break;
                    case "cloudy": s_wether = 4; break;
                    case "rain": s_wether = 5; break;
                    case "sleet": s_wether = 6; break;
                    case "snow": s_wether = 7; break;
                    case "wind": s_wether = 8; break;
                    case "fog": s_wether = 9; break;
                }
                switch (s_wether) {
                    case 0: imageView.setImageResource(R.drawable.clearday); break;
                    case 1: imageView.setImageResource(R.drawable.clearnight); break;
                    case 2: imageView.setImageResource(R.drawable.partlycloudy); break;
                    case 3: imageView.setImageResource(R.drawable.iconnight); break;
                    case 4: imageView.setImageResource(R.drawable.cloudy); break;
                    case 5: imageView.setImageResource(R.drawable.rain); break;
                    case 6: imageView.setImageResource(R.drawable.iconsleet); break;
                    case 7: imageView.setImageResource(R.drawable.snow); break;
                    case 8: imageView.setImageResource(R.drawable.wind); break;
                    case 9: imageView.setImageResource(R.drawable.fog); break;
                }
                break;

            case 3:
                // Only the exact text "1" replaces the user name with the device-change text; both
                // branches use the same icon.
                if(manuelModeChange.equals("1")) {
                    textView = vi.findViewById(R.id.txtMainPageList);
                    textView.setText(vi.getResources().getString(R.string.userText) + ": " + vi.getResources().getString(R.string.txtDeviceChange));
                    textView.setTextColor(vi.getResources().getColor(R.color.colorAccent));
                    imageView = vi.findViewById(R.id.imgMainPageList);
                    imageView.setImageResource(R.drawable.kullanici2);
                } else{
                    textView = vi.findViewById(R.id.txtMainPageList);
                    textView.setText(vi.getResources().getString(R.string.userText) + ": " + User);
                    textView.setTextColor(vi.getResources().getColor(R.color.colorAccent));
                    imageView = vi.findViewById(R.id.imgMainPageList);
                    imageView.setImageResource(R.drawable.kullanici2);
                }
                break;
        }
        return vi;
    }
}
