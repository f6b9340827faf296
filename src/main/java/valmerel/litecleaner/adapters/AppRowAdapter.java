/*
 * Binds a list of AppInfo entries into app_row views for a RecyclerView and records the user's
 * checkbox choices back into those same entries. The list is held by reference, so the caller's
 * list and getApps() see each check made in the rows.
 */
package valmerel.litecleaner.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import valmerel.litecleaner.R;
import valmerel.litecleaner.models.AppInfo;

public class AppRowAdapter extends RecyclerView.Adapter<AppRowAdapter.AppViewHolder> {

    public List<AppInfo> apps;

    public AppRowAdapter(List<AppInfo> appList)
    {
        this.apps = appList;
    }


    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return inflateHolder(parent, viewType);
    }

    public AppViewHolder inflateHolder(ViewGroup parent, int viewType)
    {
        // Inflated with attachToRoot false because the RecyclerView attaches row views itself.
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.app_row, parent, false);

        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        bindHolder(holder, position);
    }

    public void bindHolder(AppViewHolder holder, int position)
    {
        AppInfo appInfo = apps.get(position);
        holder.nameView.setText(appInfo.getName());
        holder.sizeView.setText(appInfo.getSize());
        holder.iconView.setImageDrawable(appInfo.getIcon());
        holder.installDateView.setText(appInfo.getInstallDate());

        // The checked state is set before the listener is replaced. An OnClickListener fires only
        // on user taps, so this programmatic setChecked does not write back into the model.
        holder.checkBox.setChecked(apps.get(position).isChecked());
        // The tag links the checkbox to the item of this bind. After the holder is recycled for
        // another position, a tap updates the item now shown.
        holder.checkBox.setTag(apps.get(position));

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckBox checkBox = (CheckBox) view;
                ((AppInfo) checkBox.getTag()).setChecked(checkBox.isChecked());

            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so callers that change apps must notify the adapter for the
        // rows to match.
        return apps.size();
    }

    public List<AppInfo> getApps()
    {
        return apps;
    }

    class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView sizeView;
        public ImageView iconView;
        public CheckBox checkBox;
        public TextView installDateView;

        public AppViewHolder(View itemView)
        {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textViewMediaName);
            sizeView = (TextView) itemView.findViewById(R.id.textViewMediaSize);
            iconView = (ImageView) itemView.findViewById(R.id.media_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxUninstall);
            installDateView = (TextView) itemView.findViewById(R.id.textViewInstallDate);
        }
    }
}
