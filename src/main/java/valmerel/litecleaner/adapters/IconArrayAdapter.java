/*
 * Shows each label next to the icon at the same index, in simple_list_item_1 rows.
 */
package valmerel.litecleaner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valmerel.litecleaner.R;

public class IconArrayAdapter extends ArrayAdapter{

    private final Context context;
    private final String[] labels;
    private final Drawable[] icons;


    public IconArrayAdapter(Context context, String[] labels, Drawable[] icons)
    {
        // The item count comes from the labels passed to ArrayAdapter, so icons must be at least
        // as long as labels, or getView fails with an index error.
        super(context, R.layout.simple_list_item_1, labels);

        this.context= context;
        this.labels =labels;
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused; each call inflates a new row.
        View rowView = inflater.inflate(R.layout.simple_list_item_1, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.tv);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.iv);
        textView.setText(labels[position]);
        imageView.setImageDrawable(icons[position]);
        return rowView;
    }
}
