/*
 * Lists CacheFile entries in media_row views for a RecyclerView. Each row shows a formatted size,
 * an SD marker for files outside the primary external storage path, and a checkbox whose taps set
 * the entry's checked state. In mode 2 the icon is a thumbnail of the file itself, loaded with
 * Picasso; in other modes it is the entry's own drawable. The given list is sorted in place and
 * kept by reference, so getItems() and the caller see the same order and check marks.
 */
package valmerel.litecleaner.adapters;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import valmerel.litecleaner.R;
import valmerel.litecleaner.models.CacheFile;
import valmerel.litecleaner.utils.FileUtils;

public class MediaRowAdapter extends RecyclerView.Adapter<MediaRowAdapter.MediaViewHolder>{

    private static final String TAG = MediaRowAdapter.class.getSimpleName();
    public List<CacheFile> items;
    private int mode;
    private Context context;

    public MediaRowAdapter(List<CacheFile> items, int mode)
    {
        Collections.sort(items);
        this.items = items;
        this.mode = mode;
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateHolder(parent, viewType);
    }

    public MediaViewHolder inflateHolder(ViewGroup parent, int viewType)
    {
        // Captured here for Picasso in bindHolder. RecyclerView creates a holder before binding
        // it, so this is set by then.
        context = parent.getContext();

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.media_row, parent, false);

        return new MediaViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MediaViewHolder holder, final int position)
    {
        bindHolder(holder, position);
    }

    public void bindHolder(MediaViewHolder holder, final int position)
    {
        final CacheFile entry = items.get(position);

        // getSize() must hold a decimal long as text; Long.parseLong throws on anything else.
        holder.sizeView.setText(FileUtils.formatSize(Long.parseLong(entry.getSize())));

        // Files outside the internal storage path are marked as being on the SD card
        if (!entry.getPath().contains(Environment.getExternalStorageDirectory().getPath() + "/")) {
            // Example: with external storage at /storage/emulated/0,
            // /storage/emulated/0/DCIM/a.jpg shows its plain name, while /storage/ABCD-1234/a.jpg
            // gets the suffix. The trailing slash keeps a sibling such as /storage/emulated/01
            // from counting as internal.
            holder.nameView.setText(entry.getName() + " (SD)");

        }

        else
        {
            holder.nameView.setText(entry.getName());
        }

        holder.checkBox.setChecked(items.get(position).isChecked());
        holder.checkBox.setTag(items.get(position));


        if(mode == 2)
        {


            Picasso.with(context)
                    .load("file://" + entry.getPath())
                    .resize(50,50)
                    .centerCrop()
                    .into(holder.iconView);

        }

        else {
            holder.iconView.setImageDrawable(entry.getIcon());
        }

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox checkBox = (CheckBox) view;
                ((CacheFile) checkBox.getTag()).setChecked(checkBox.isChecked());
                // Writes the same state a second time, through the position captured when this row
                // was bound.
                items.get(position).setChecked(checkBox.isChecked());

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<CacheFile> getItems()
    {
        return items;
    }


    class MediaViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView sizeView;
        public CheckBox checkBox;
        public ImageView iconView;

        public MediaViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textViewMediaName);
            sizeView = (TextView) itemView.findViewById(R.id.textViewMediaSize);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxUninstall);
            iconView = (ImageView) itemView.findViewById(R.id.media_icon);
        }
    }

}
