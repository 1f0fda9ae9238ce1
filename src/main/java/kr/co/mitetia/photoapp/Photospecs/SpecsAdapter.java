/*
 * Shows a list of Specs entries in a list view, one text row per entry showing its value. The
 * adapter reads rows from the exact list passed to the constructor, so one of the static spec
 * lists can be shown without copying.
 */
package kr.co.mitetia.photoapp.Photospecs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.mitetia.photoapp.R;

public class SpecsAdapter extends ArrayAdapter<Specs> {
    Context mContext;
    private ArrayList<Specs> mNoticeData;
    public SpecsAdapter(Context context, int layout, ArrayList<Specs> mNoticeData) {
        super(context, layout, mNoticeData);
        this.mContext = context;
        this.mNoticeData = mNoticeData;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is ignored; the layout's root must
        // be a TextView or the cast throws.
        TextView notice= (TextView) inflater.inflate(R.layout.simple_list_item_1, null, true);
        // A null value shows as an empty row.
        notice.setText(mNoticeData.get(position).getValue());
        return notice;
    }
}
