package ru.rp5.rp5weatherhorizontal.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

import ru.rp5.rp5weatherhorizontal.R;
import ru.rp5.rp5weatherhorizontal.model.SearchListItemHolder;

/**
 * Adapter whose item ids come from each string's index in the original list, so ids stay stable
 * across reordering.
 */
public class StableArrayAdapter extends ArrayAdapter<String> {

    Context context;
    HashMap<String, Integer> mIdMap = new HashMap<>();
    View.OnTouchListener mTouchListener;

    public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects, View.OnTouchListener listener) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.mTouchListener = listener;
        // Duplicate strings collapse to one key; the later index wins, so equal items share an id.
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        // Unboxing throws NullPointerException for an item that was not in the constructor's list,
        // such as one added afterwards.
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchListItemHolder holder;


        // Recycled views are returned as is; the holder is created and the text is never set here.
        if (convertView == null) {
            holder = new SearchListItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent, so the root layout params of list_item are not applied.
            convertView = inflater.inflate(R.layout.list_item, null, false);
            holder.innerText = convertView.findViewById(R.id.innerText);
            holder.delete = convertView.findViewById(R.id.delete);

            convertView.setTag(holder);
        }

        return (convertView);
    }

}
