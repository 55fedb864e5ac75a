/*
 * Backs the home screen's device list. Each row shows one DeviceItem's name, its on/off icon, and
 * its brightness as one of five highlighted icons plus a seek bar. getView builds or recycles rows
 * and binds fresh per-position click and seek listeners to every control. Those listeners call
 * back into this adapter (setBrightness, items, progress) or the owning fragment to send mesh
 * commands, then call notifyDataSetChanged to redraw. The whole item list is replaced through
 * setItems, which the broadcast receiver calls with MeshService.deviceList.
 */
package com.lanvevel.lighting.apk;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class LedListAdapter extends BaseAdapter {
    /**
     * Owning fragment; listeners reach its activity's mesh service, its selected level and its
     * connection listener through it.
     */
    final FHomeFragmentNew fragment;
    
    private Context context;
    /**
     * Untyped list of DeviceItem rows indexed by list position; listeners cast entries back to
     * DeviceItem.
     */
    List items;
    
    private LayoutInflater inflater;
    private View.OnClickListener refreshListener;
    /**
     * Last brightness step chosen on a seek bar, written by BrightnessSeekBarListener; starts at
     * 0.
     */
    int progress;
    
    public LedListAdapter(FHomeFragmentNew homeFragment, Context contexts) {
        super();
        fragment = homeFragment;
        items = new ArrayList();
        progress = 0;
        refreshListener = new AdapterRefreshListener(this);
        context = contexts;
        inflater = LayoutInflater.from(contexts);
        android.util.Log.e("FHomeFragmentNew", "ADAPTER NEW");
    }
    
    /**
     * Sends the level to the device at position without changing its on/off state. If that device
     * is on, it copies the device's stored pwm into the fragment's selected level and raises an
     * ONOFF/ON event. It then redraws. position must be a valid index into items.
     */
    public final void setBrightness(int position, int level) {
		MeshService meshService;
		
		DeviceItem devItem = (DeviceItem) items.get(position);
		meshService = fragment.mainActivity.meshService;
		meshService.setLedPwmOnly(level, devItem.address);
		if(devItem.ledOn) {
		    fragment.selectedLevel = devItem.pwm;
		    fragment.connectionListener.onEvent("ONOFF", "ON", devItem.address);
		    
		}
        android.util.Log.d("FHomeFragmentNew", (new StringBuilder("Home lable is press addr:")).append(devItem.address).append(" pos:").append(position).append(" pwm:").append(level).toString());
        notifyDataSetChanged();
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the source list
     * appear only after another setItems call. A null argument leaves the rows unchanged and
     * triggers no redraw.
     */
    public final void setItems(final List record) {
        if (record != null) {
            items.clear();
            items.addAll(record);
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    synchronized (this) {
	        // With no items, the recycled view is returned as it is, which may be null.
	        if (0 == items.size()) {
		         return convertView;
		    }
		
		    LedViewHolder holder;
		    View rowView;
		
		    // A new row is inflated and its views are cached in a LedViewHolder stored as the
		    // row's tag; a recycled row reuses that holder instead of looking the views up again.
		    if (convertView == null) {
		    	android.util.Log.e("FHomeFragmentNew", "convertView is null");
		        rowView = LayoutInflater.from(context).inflate(R.layout.fragment_home_item, null);
		
		        holder = new LedViewHolder(fragment);
		        holder.ledTitle = (TextView) rowView.findViewById(R.id.led_title);
		        holder.ledSwitch = (ImageView) rowView.findViewById(R.id.led_switch);
		        holder.bleSwitch = (ImageView) rowView.findViewById(R.id.ble_switch);
		        holder.iv1 = (ImageView) rowView.findViewById(R.id.iv1);
		        holder.iv2 = (ImageView) rowView.findViewById(R.id.iv2);
		        holder.iv3 = (ImageView) rowView.findViewById(R.id.iv3);
		        holder.iv4 = (ImageView) rowView.findViewById(R.id.iv4);
		        holder.iv5 = (ImageView) rowView.findViewById(R.id.iv5);
		        
		        holder.tv1 = (TextView) rowView.findViewById(R.id.tv1);
		        holder.tv2 = (TextView) rowView.findViewById(R.id.tv2);
		        holder.tv3 = (TextView) rowView.findViewById(R.id.tv3);
		        holder.tv4 = (TextView) rowView.findViewById(R.id.tv4);
		        holder.tv5 = (TextView) rowView.findViewById(R.id.tv5);
		        
		        holder.hLine = rowView.findViewById(R.id.h_line);
		        holder.seekBar = (SeekBar) rowView.findViewById(R.id.seekbar);
		        
		        rowView.setTag(holder);
		    } else {
		    	rowView = convertView;
		        holder = (LedViewHolder) rowView.getTag();
		    }
		    android.util.Log.d("FHomeFragmentNew", (new StringBuilder("position:")).append(position).append(" holder:").append(holder).toString());
	
		    final DeviceItem devItem = (DeviceItem) items.get(position);
		    
		    
		    int refreshSelect = devItem.pwm;
		    android.util.Log.d("FHomeFragmentNew", (new StringBuilder("Home refreshSelect:")).append(refreshSelect).toString());
		    // Highlights the icon for the stored pwm: 10, 25, 50, 75 and 100 map to icons 1 to 5.
		    // Any other pwm leaves the icons and the seek bar as the recycled row last had them.
		    switch (refreshSelect)
		    {
			    default:
			        break;
		
			    case 10:
			        holder.iv1.setBackgroundResource(R.drawable.green_point);
			        holder.iv2.setBackgroundResource(R.drawable.unselected);
			        holder.iv3.setBackgroundResource(R.drawable.unselected);
			        holder.iv4.setBackgroundResource(R.drawable.unselected);
			        holder.iv5.setBackgroundResource(R.drawable.unselected);
			        // Level 10 is shown at the bar's minimum position, while the other levels use
			        // the pwm value itself; BrightnessSeekBarListener maps any release below 13
			        // back to 10.
			        holder.seekBar.setProgress(0);
			        break;
		        case 25:
		            holder.iv1.setBackgroundResource(R.drawable.unselected);
		            holder.iv2.setBackgroundResource(R.drawable.green_point);
		            holder.iv3.setBackgroundResource(R.drawable.unselected);
		            holder.iv4.setBackgroundResource(R.drawable.unselected);
		            holder.iv5.setBackgroundResource(R.drawable.unselected);
		            holder.seekBar.setProgress(refreshSelect);
		            break;
		        case 50:
		            holder.iv1.setBackgroundResource(R.drawable.unselected);
		            holder.iv2.setBackgroundResource(R.drawable.unselected);
		            holder.iv3.setBackgroundResource(R.drawable.green_point);
		            holder.iv4.setBackgroundResource(R.drawable.unselected);
		            holder.iv5.setBackgroundResource(R.drawable.unselected);
		            holder.seekBar.setProgress(refreshSelect);
		            break;
		        case 75:
		            holder.iv1.setBackgroundResource(R.drawable.unselected);
		            holder.iv2.setBackgroundResource(R.drawable.unselected);
		            holder.iv3.setBackgroundResource(R.drawable.unselected);
		            holder.iv4.setBackgroundResource(R.drawable.green_point);
		            holder.iv5.setBackgroundResource(R.drawable.unselected);
		            holder.seekBar.setProgress(refreshSelect);
		            break;
		        case 100:
		            holder.iv1.setBackgroundResource(R.drawable.unselected);
		            holder.iv2.setBackgroundResource(R.drawable.unselected);
		            holder.iv3.setBackgroundResource(R.drawable.unselected);
		            holder.iv4.setBackgroundResource(R.drawable.unselected);
		            holder.iv5.setBackgroundResource(R.drawable.green_point);
		            holder.seekBar.setProgress(refreshSelect);
		            break;
		    }
		    if (devItem.ledOn) {
		        holder.ledSwitch.setImageResource(R.drawable.led_switch_on);
		    } else {
		        holder.ledSwitch.setImageResource(R.drawable.led_switch_off);
		    }
		    holder.ledTitle.setText(devItem.name);
		
		    // The divider is hidden on the last row, judged by the size of MeshService.deviceList
		    // rather than items; the two sizes match when that list was the last one given to
		    // setItems.
		    if (position == MeshService.deviceList.size() - 1) {
		        holder.hLine.setVisibility(View.GONE);
		    } else {
		        holder.hLine.setVisibility(View.VISIBLE);
		    }
		    
		    // Listeners are recreated on every bind so each one captures this row's current
		    // position, replacing those a recycled row carried. Icons 1 to 5 and labels 1 to 5
		    // each get a per-position click handler.
		    holder.iv1.setOnClickListener(new Brightness10ClickListener(this, position));
		    holder.iv2.setOnClickListener(new Brightness25ClickListener(this, position));
		    holder.iv3.setOnClickListener(new Brightness50ClickListener(this, position));
		    holder.iv4.setOnClickListener(new Icon75ClickListener(this, position));
		    holder.iv5.setOnClickListener(new Icon100ClickListener(this, position));
		    holder.tv1.setOnClickListener(new Label1ClickListener(this, position));
		    holder.tv2.setOnClickListener(new Label2ClickListener(this, position));
		    holder.tv3.setOnClickListener(new Label3ClickListener(this, position));
		    holder.tv4.setOnClickListener(new Brightness75ClickListener(this, position));
		    holder.tv5.setOnClickListener(new Brightness100ClickListener(this, position));
		    
		    // The bleSwitch icon gets a handler that does nothing, the power icon toggles the
		    // device, and the seek bar snaps and applies brightness when released.
		    holder.bleSwitch.setOnClickListener(new NoOpClickListener(this));
		    holder.ledSwitch.setOnClickListener(new PowerToggleClickListener(this, position));
		    holder.seekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this, position));
		
		    return rowView;
		
		}
	}

}
