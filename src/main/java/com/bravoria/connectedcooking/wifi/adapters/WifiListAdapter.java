/*
 * Backs the network ListView with its own list of scan results and draws each row as the network
 * name plus a strength icon. Callers replace the contents with clear or addAll and must call
 * notifyDataSetChanged themselves, since neither method does. getView then reuses or inflates a
 * row and picks one of five icons from the signal bucket.
 */
package com.bravoria.connectedcooking.wifi.adapters;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.connectedcooking.wifi.R;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ScanResult> wiFiList;

    public WifiListAdapter(Context context){
        this.context = context;
        this.wiFiList = new ArrayList<ScanResult>();
    }

    @Override
    public int getCount() {
        return this.wiFiList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.wiFiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public void clear(){
        this.wiFiList.clear();
    }

    /**
     * Replaces the contents by copying the given elements into the adapter's own list, so later
     * additions or removals on the caller's list do not change what the adapter holds.
     */
    public void addAll(ArrayList<ScanResult> wiFiList){
        this.wiFiList.clear();
        this.wiFiList.addAll(wiFiList);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // A recycled row offered by the ListView is reused; only when none is offered is a new one
        // inflated, with no parent.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.wifi_list_item, null);
        }

        ScanResult wiFi = this.wiFiList.get(i);

        TextView wiFiName = convertView.findViewById(R.id.wifiItemName);
        ImageView wiFiStrength = convertView.findViewById(R.id.wifiItemStrength);
        // calculateSignalLevel with 5 levels yields 0 to 4, one per icon below; for example,
        // bucket 3 shows icon_wifi_level_3.
        int wiFiStrengthLevel = WifiManager.calculateSignalLevel(wiFi.level, 5);

        wiFiName.setText(wiFi.SSID);

        if(wiFiStrengthLevel == 0){
            wiFiStrength.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.icon_wifi_level_0));
        }else if(wiFiStrengthLevel == 1){
            wiFiStrength.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.icon_wifi_level_1));
        }else if(wiFiStrengthLevel == 2){
            wiFiStrength.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.icon_wifi_level_2));
        }else if(wiFiStrengthLevel == 3){
            wiFiStrength.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.icon_wifi_level_3));
        }else if(wiFiStrengthLevel == 4){
            wiFiStrength.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), R.drawable.icon_wifi_level_4));
        }

        return convertView;
    }
}
