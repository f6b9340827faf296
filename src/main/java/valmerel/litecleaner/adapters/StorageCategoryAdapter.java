/*
 * Shows fixed storage categories as storage_rec_row views in a RecyclerView. The data comes from
 * three parallel arrays, with one name, size text and icon per index.
 */
package valmerel.litecleaner.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import valmerel.litecleaner.R;

public class StorageCategoryAdapter extends RecyclerView.Adapter<StorageCategoryAdapter.StorageViewHolder> {

    String[] names;
    String[] sizes;
    Drawable[] icons;

    /**
     * The arrays are kept by reference, not copied.
     */
    public StorageCategoryAdapter(String[] names, Drawable[] icons, String[] sizes)
    {
        this.names = names;
        this.icons = icons;
        this.sizes = sizes;

    }

    @Override
    public StorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateHolder(parent, viewType);
    }

    public StorageViewHolder inflateHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false; the RecyclerView adds the row itself.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.storage_rec_row, parent, false);

        return new StorageViewHolder(rowView);
    }


    @Override
    public void onBindViewHolder(StorageViewHolder holder, int position)
    {
        bindHolder(holder, position);
    }

    public void bindHolder(StorageViewHolder holder, int position)
    {
        // Binding only reads the arrays, so changes to their contents show only after the adapter
        // is notified.
        holder.nameView.setText(names[position]);
        holder.sizeView.setText(sizes[position]);
        holder.iconView.setImageDrawable(icons[position]);

    }

    @Override
    public int getItemCount()
    {
        // The count comes from names alone, so sizes and icons must be at least as long, or
        // binding throws an index error.
        return names.length;
    }

    class StorageViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView sizeView;
        public ImageView iconView;

        public StorageViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textViewStorageMediaCategories);
            sizeView = (TextView) itemView.findViewById(R.id.textViewStorageMediaCategorySize);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewStorageCategoryIcon);
        }
    }
}
