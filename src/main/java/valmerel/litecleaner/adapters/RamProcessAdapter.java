/*
 * Lists AppInfo entries, sorted in place, as ram_row views with a name, size, icon and End button.
 * A tap on End reports the row's position to the OnEndClickListener set by the screen. It then
 * removes that row from the list, unless the row belongs to this app's own package.
 */
package valmerel.litecleaner.adapters;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import valmerel.litecleaner.R;
import valmerel.litecleaner.models.AppInfo;

public class RamProcessAdapter extends RecyclerView.Adapter<RamProcessAdapter.RamViewHolder>{

    public List<AppInfo> items;

    /**
     * Each adapter keeps the listener its screen set.
     */
    private OnEndClickListener clickListener;

    public interface OnEndClickListener
    {
        void onEndClick(int position, View view);
    }

    /**
     * Must be called before any End tap, because onClick calls the listener without a null check.
     */
    public void setOnEndClickListener(OnEndClickListener listener)
    {
        clickListener = listener;
    }


    public RamProcessAdapter(List<AppInfo> items)
    {
        Collections.sort(items);
        this.items = items;
    }

    @Override
    public RamViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateHolder(parent, viewType);
    }

    public RamViewHolder inflateHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.ram_row, parent, false);

        return new RamViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RamViewHolder holder, int position)
    {
        bindHolder(holder, position);
    }

    public void bindHolder(RamViewHolder holder, int position)
    {
        AppInfo entry = items.get(position);
        holder.nameView.setText(entry.getName());
        holder.sizeView.setText(entry.getSize());

        Drawable icon = entry.getIcon();
        holder.iconView.setImageDrawable(icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<AppInfo> getItems()
    {
        return items;
    }

    class RamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView sizeView;
        public ImageView iconView;
        public Button endButton;


        public RamViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textViewAppName);
            sizeView = (TextView) itemView.findViewById(R.id.textViewAppSize);
            iconView = (ImageView) itemView.findViewById(R.id.imageViewLogo);
            endButton = (Button) itemView.findViewById(R.id.buttonEnd);

            // The holder itself handles End taps, so the listener is attached once per holder
            // rather than on every bind.
            endButton.setOnClickListener(this);
        }

        public void removeItem(int position)
        {

            // This app itself is never removed from the list
            if (!items.get(position).getPackageName().equals("valmerel.litecleaner")) {
                items.remove(position);
                notifyItemRemoved(position);
                // Rows from this position to the end are marked changed, so their bound positions
                // refresh. For example, removing index 1 from 5 items leaves 4 and rebinds indexes
                // 1 to 3.
                notifyItemRangeChanged(position, items.size() - position);
            }

        }

        @Override
        public void onClick(View view)
        {
            if (view.getId() ==  endButton.getId()) {
                // getAdapterPosition() returns NO_POSITION (-1) while the row is being removed or
                // is not yet laid out; such taps are ignored.
                if (getAdapterPosition() > RecyclerView.NO_POSITION) {
                    // The listener sees the item while it is still in the list, because it runs
                    // before removeItem.
                    clickListener.onEndClick(getAdapterPosition(), view);
                    removeItem(getAdapterPosition());
                }
            }
        }


    }
}
