package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvilio.insafcabsdriverapp.R;

import java.util.List;

/**
 * Shows the duration and distance of each trip.
 */
public class HistoryAdapter extends BaseAdapter {
    Context context;
    List<HistoryFragment.TripItem> items;
    public HistoryAdapter(Context context, List<HistoryFragment.TripItem> items)
    {
        this.context=context;
        this.items=items;
    }
    class ViewHolder{
        TextView durationText;
        TextView distanceText;
       int position;
    }
    @Override
    public int getCount() {
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items==null?null:items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * One view type per row means a recycled view only ever returns to its own position. That is
     * why getView fills text only when it inflates. The count must be at least 1 before the
     * adapter is set on a ListView.
     */
    @Override
    public int getViewTypeCount() {
        return getCount();
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On reuse this holder is replaced by the one stored in the tag.
        ViewHolder mHolder=new ViewHolder();
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_history_item, parent,false);
            mHolder.durationText = (TextView) convertView.findViewById(R.id.duration);
            mHolder.distanceText = (TextView) convertView.findViewById(R.id.distance);
            mHolder.durationText.setText(items.get(position).duration);
            mHolder.distanceText.setText(items.get(position).distance);
            mHolder.position=position;
            convertView.setTag(mHolder);
        }else{
            mHolder=(ViewHolder)convertView.getTag();
        }
         return convertView;
    }
}
