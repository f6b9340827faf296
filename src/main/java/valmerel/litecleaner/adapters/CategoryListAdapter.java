/*
 * Feeds an ExpandableListView with AppCategory groups, each holding AppInfo items, and keeps group
 * and item check states linked. A tap on a group checkbox copies its state to every item of the
 * group and refreshes the list. While a group is checked, drawing any of its children sets all its
 * items checked again. Child checkboxes write their own item's state, and children of the group
 * named "Cache Junk" show no checkbox. Every group and child view is inflated fresh, so no row
 * carries a listener or state from an earlier one.
 */
package valmerel.litecleaner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import valmerel.litecleaner.R;
import valmerel.litecleaner.models.AppCategory;
import valmerel.litecleaner.models.AppInfo;

public class CategoryListAdapter extends BaseExpandableListAdapter {

    private List<AppCategory> groups;

    public CategoryListAdapter(List<AppCategory> groups)
    {
        this.groups = groups;

    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A group whose item list is null has no children rather than failing.
        return groups.get(groupPosition).getItems() != null ? groups.get(groupPosition).getItems().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return groups.get(groupPosition).getItems().get(childPosition);
    }


    @Override
    public long getGroupId(int groupPosition)
    {
        // Ids are plain positions. Because hasStableIds() returns true, the list treats a given
        // position as the same entry across refreshes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup)
    {

        final AppCategory category = groups.get(groupPosition);

        // The passed-in view is not reused; a new row is inflated on every call.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_group, viewGroup, false);

        TextView titleText = (TextView) view.findViewById(R.id.categoryName);
        TextView sizeText = (TextView) view.findViewById(R.id.categorySize);
        CheckBox categoryCheckBox = (CheckBox) view.findViewById(R.id.checkBox);

        titleText.setText(category.getName());
        sizeText.setText(category.getSize());
        categoryCheckBox.setChecked(category.isChecked());


        categoryCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final CheckBox catCheck = (CheckBox) view;
                category.setChecked(catCheck.isChecked());

                if(category.getItems() != null)
                {
                    for(AppInfo app : category.getItems())
                    {
                            app.setChecked(category.isChecked());
                    }
                }

                // Refreshes the list so that expanded child rows redraw with the new checked
                // state.
                notifyDataSetChanged();
            }
        });


        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup)
    {
        final AppCategory category = groups.get(groupPosition);

        final AppInfo itemInfo = groups.get(groupPosition).getItems().get(childPosition);

        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);

        TextView nameText = (TextView) view.findViewById(R.id.appName);
        TextView sizeText = (TextView) view.findViewById(R.id.appSize);
        ImageView logoView = (ImageView) view.findViewById(R.id.appLogo);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        nameText.setText(itemInfo.getName());
        sizeText.setText(itemInfo.getSize());
        logoView.setImageDrawable(itemInfo.getIcon());

        checkBox.setChecked(itemInfo.isChecked());

        // While the category is checked, each child draw sets all its items checked and refreshes
        // the list, so the group check overrides single-item choices.
        if(category.isChecked())
        {
            for (int i = 0; i < category.getItems().size(); i++)
            {
                category.getItems().get(i).setChecked(category.isChecked());
            }

            notifyDataSetChanged();

        }

        // Attached after setChecked above, so setting the initial state does not trigger this
        // listener.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

                if (isChecked)
                {
                    category.getItems().get(childPosition).setChecked(true);
                }

                else
                {
                    category.getItems().get(childPosition).setChecked(false);
                }
            }
        });

        if(category.getName().equals("Cache Junk"))
        {
            // INVISIBLE rather than GONE keeps the space the checkbox takes, so the row layout
            // matches that of other groups.
            checkBox.setVisibility(View.INVISIBLE);
        }


        return view;
    }
}
