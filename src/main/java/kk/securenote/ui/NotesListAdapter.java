/*
 * Binds a list of NotesListBean items to rows showing each note's title and formatted date in
 * Roboto Regular. Rows are recycled through a ViewHolder kept in the view's tag, so findViewById
 * runs only when a row is first inflated.
 */
package kk.securenote.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import inno.easynotes.R;

import java.util.ArrayList;

import kk.securenote.utility.DateUtils;
import kk.securenote.utility.TypefaceHelper;

public class NotesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity context;
    private ArrayList<NotesListBean> itemList;
    private Typeface tf;

    public NotesListAdapter(Activity context, ArrayList<NotesListBean> itemList) {

        this.context = context;
        this.itemList = itemList;
        tf = TypefaceHelper.getRobotoRegular(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the backing list without notifying the list view; the caller has to call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setData(ArrayList<NotesListBean> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView title;
        TextView datetime;

    }

    /**
     * Two view types, 1 for favorite notes and 0 for others, so a recycled row is only reused for
     * a note with the same flag; both types use the same layout here.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return (itemList.get(position).isFavorite()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.noteslistitems, null);

            holder.title = convertView.findViewById(R.id.title);
            holder.datetime = convertView.findViewById(R.id.datetime);
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Each call rebinds title, date and typeface, since a recycled row still holds the
        // previous note's values.
        final NotesListBean item = itemList.get(position);

        holder.title.setText(item.getTitle());

        holder.datetime.setText(DateUtils.formatDisplayDate(item.getJavadateObject()));
        holder.title.setTypeface(tf, Typeface.NORMAL);
        holder.datetime.setTypeface(tf, Typeface.NORMAL);


        return convertView;
    }
}
