/*
 * Supplies the rows of the trip history list: one fragment_history_item view per
 * HistoryFragment.TripItem, showing its duration and distance. getView inflates a row only when no
 * view is offered for reuse. It keeps the row's two text views in a ViewHolder stored as the row's
 * tag, so reused rows skip the findViewById lookups.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvilio.insafcabsdriverapp.R;

import java.util.List;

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
        // A null list counts as empty, so the list shows no rows instead of throwing.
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
     * All rows share one view type, so a recycled view can come back for any position. That is
     * why getView fills the text on every call.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is kept only for a freshly inflated row. For a reused row it is replaced
        // by the holder stored in that row's tag.
        ViewHolder mHolder=new ViewHolder();
        if(convertView==null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_history_item, parent,false);
            mHolder.durationText = (TextView) convertView.findViewById(R.id.duration);
            mHolder.distanceText = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(mHolder);
        }else{
            mHolder=(ViewHolder)convertView.getTag();
        }
        // Both texts are set on every call, because a reused row still shows the values of
        // whatever position it last displayed.
        mHolder.durationText.setText(items.get(position).duration);
        mHolder.distanceText.setText(items.get(position).distance);
        mHolder.position=position;
         return convertView;
    }
}
