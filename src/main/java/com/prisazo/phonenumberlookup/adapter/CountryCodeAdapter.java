/*
 * Feeds a ListView of countries, each row showing the country name and its dialing code as
 * "(+code)". Rows follow the view-holder pattern: a new row is inflated and its views are looked
 * up once, then the CountryHolder is stored as the row's tag and fetched again when the row is
 * reused. The list given to the constructor replaces the default empty list, so getCount fails if
 * it is null.
 */
package com.prisazo.phonenumberlookup.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisazo.phonenumberlookup.R;
import com.prisazo.phonenumberlookup.bean.CountryCode;
import com.prisazo.phonenumberlookup.helper.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared across calls and reassigned on every getView; it refers to the current row only
     * during that call.
     */
    private CountryHolder holder;
    private List<CountryCode> countries = new ArrayList<CountryCode>();
    private Typeface typeface;

    public CountryCodeAdapter(Context context, List<CountryCode> countries) {
        this.context = context;
        this.countries = countries;
        typeface = FontUtil.getTypeface();
    }

    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout's root layout parameters are not applied from
            // a parent here.
            convertView = View.inflate(this.context, R.layout.choose_country_list_item, null);
            holder = new CountryHolder();
            holder.countryName = (TextView) convertView.findViewById(R.id.country_name_item);
            holder.code = (TextView) convertView.findViewById(R.id.code_item);
            holder.countryName.setTypeface(typeface);
            holder.code.setTypeface(typeface);

            holder.rippleBg = (FrameLayout) convertView.findViewById(R.id.ripple_bg);

            convertView.setTag(holder);
        } else {
            holder = (CountryHolder) convertView.getTag();
        }
        // The position is written on every call, because a reused row may now show a different
        // country.
        holder.rippleBg.setTag(position);

        CountryCode country = countries.get(position);
        holder.countryName.setText(country.getCountry_name());
        // A country code of "1" is shown as "(+1)".
        holder.code.setText("(+" + country.getCountry_code() + ")");

        return convertView;
    }

    private class CountryHolder {
        public TextView countryName;
        public TextView code;
        public FrameLayout rippleBg;
    }

}
