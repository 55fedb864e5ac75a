/*
 * Backs the detail list view with its own copy of device items, which setItems replaces from a
 * MeshService list. getView reuses row views through ViewHolder and turns each item's pwm level
 * into a percentage label. It colours each row by selected and connected state and attaches a
 * rename listener for the row's position.
 */
package com.lanvevel.lighting.apk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final  class DeviceListAdapter extends BaseAdapter
{
	final FDetialFragment fragment;
    /**
     * This list is filled by copying, so later changes to the source list show only after the next
     * setItems call.
     */
    List items = new ArrayList();
    private Context context;
    private LayoutInflater inflater;

    public DeviceListAdapter(FDetialFragment fragment,Context context)
    {
    	this.fragment = fragment;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        Log.e("DetialF", "ADAPTER NEW");
    }

    public final void clearItems()
    {
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    public final void setItems(List<DeviceItem> list)
    {
        // A null list leaves the current items and the view untouched.
        if (list != null)
        {
            this.items.clear();
            this.items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount()
    {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final Object getItem(int position)
    {
        // Rows are not exposed through getItem; RenameConfirmListener reads items directly by
        // position.
        return null;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        synchronized (this) {
            if(this.items.size() == 0){
                return convertView;
            }
            View itemView;
            ViewHolder viewHolder;
            // Child views are inflated and cached only for new rows; recycled rows take their
            // holder from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder(fragment);
                itemView = LayoutInflater.from(this.context).inflate(R.layout.list_item_detial, null);
                viewHolder.pwmText = ((TextView) itemView.findViewById(R.id.led_pwm));
                viewHolder.nameText = ((TextView) itemView.findViewById(R.id.led_name));
                viewHolder.renameLayout = ((LinearLayout) itemView.findViewById(R.id.ll_rename));
                viewHolder.stateIcon = ((ImageView) itemView.findViewById(R.id.ble_state));
                itemView.setTag(viewHolder);
            } else {
                itemView = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DeviceItem item = (DeviceItem) this.items.get(position);
            Log.d("DetialF", "Detail choose: " + item.selected + " connect: " + item.connected + " isOnOff: " + item.ledOn);
            int pwm;
            // Stored levels map to shown percentages: 10→20, 25→40, 50→60, 75→80, 100→100; any
            // other value is shown as is.
            switch (item.pwm) {
                case 10:
                    pwm = 20;
                    break;
                case 25:
                    pwm = 40;
                    break;
                case 50:
                    pwm = 60;
                    break;
                case 75:
                    pwm = 80;
                    break;
                case 100:
                    pwm = 100;
                    break;
                default:
                    pwm = item.pwm;
            }

            // Width 3 pads the number: 20 becomes " 20 %" and 100 becomes "100 %".
            String s = String.format("%3d %%",pwm);
            Log.d("DetialF","Detail "+s);
            if (item.selected) {
                viewHolder.pwmText.setTextColor(fragment.getResources().getColor(R.color.white));
                if (item.connected) {
                    if (item.ledOn) {
                        // Any level other than 100 gets one more leading space, e.g. "  20 %"; the
                        // test uses the stored level, not the shown one.
                        if (100 != item.pwm)
                            viewHolder.pwmText.setText(" " + s);
                        else
                            viewHolder.pwmText.setText(s);
                    }else {
                        // A connected light that is off shows 0 %.
                        viewHolder.pwmText.setText("    0 %");
                    }
                } else {
                    // Rows that are selected but not yet connected show 100 % in black, like
                    // unselected rows.
                    viewHolder.pwmText.setText("100 %");
                    viewHolder.pwmText.setTextColor(fragment.getResources().getColor(R.color.black));
                }

                if (item.connected)
                    viewHolder.stateIcon.setImageResource(R.drawable.ble_on);
                else
                    viewHolder.stateIcon.setImageResource(R.drawable.ble_off);
            } else {
                viewHolder.pwmText.setText("100 %");
                viewHolder.pwmText.setTextColor(fragment.getResources().getColor(R.color.black));
                viewHolder.stateIcon.setImageResource(R.drawable.ble_off);
            }
            viewHolder.nameText.setText(item.name);
            // A fresh listener is attached on every bind, so a recycled row renames the item at
            // its current position.
            viewHolder.renameLayout.setOnClickListener(new RenameClickListener(this,position));
            return itemView;
        }
    }
}
