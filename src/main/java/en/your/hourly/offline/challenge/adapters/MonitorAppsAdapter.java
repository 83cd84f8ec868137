/*
 * Shows apps that the user can tap to select or deselect. A tap flips the model's selected flag,
 * adds the model to or removes it from selectedList, and changes the row background at once. The
 * host reads the current choice through getSelectedApps. selectedList starts empty even when some
 * models already have their selected flag set.
 */
package en.your.hourly.offline.challenge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.models.ListAllAppsModel;

import java.util.ArrayList;

public class MonitorAppsAdapter extends RecyclerView.Adapter<MonitorAppsAdapter.view_Holder> {

    Context context;
    ArrayList<ListAllAppsModel> arrayList;

    /**
     * Holds models in the order they were tapped; contains and remove match entries using the
     * model's equals.
     */
    ArrayList<ListAllAppsModel> selectedList;

    public MonitorAppsAdapter(Context context, ArrayList<ListAllAppsModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        selectedList = new ArrayList<>();
    }

    @Override
    public view_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.monitor_apps_row, parent, false);
        return new view_Holder(view);
    }

    @Override
    public void onViewRecycled(view_Holder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(view_Holder holder, int position) {

        // Reads the model through the holder's adapter position, which matches the position
        // argument during a normal bind.
        final ListAllAppsModel listAllAppsModel = arrayList.get(holder.getAdapterPosition());

        holder.appName.setText(listAllAppsModel.getAppName());

        Glide.with(context).load(listAllAppsModel.getImage()).transition(new DrawableTransitionOptions().crossFade()).into(holder.appImage);

        // The background follows the model's flag, so a recycled row shows the state of the app it
        // is now bound to.
        if (listAllAppsModel.getSelected()) {
            holder.constraintLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_apps_bg));
        } else {
            holder.constraintLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        holder.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selection is tracked by membership in the list, not by the flag. A model that
                // starts flagged but is not yet in the list gets added on its first tap and stays
                // highlighted.
                if (selectedList.contains(listAllAppsModel)) {
                    listAllAppsModel.setSelected(false);
                    selectedList.remove(listAllAppsModel);
                    holder.constraintLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                } else {
                    listAllAppsModel.setSelected(true);
                    selectedList.add(listAllAppsModel);
                    holder.constraintLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.selected_apps_bg));
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class view_Holder extends RecyclerView.ViewHolder {

        ConstraintLayout constraintLayout;

        ImageView appImage;

        TextView appName;

        public view_Holder(View itemView) {
            super(itemView);

            appImage = itemView.findViewById(R.id.monitor_apps_row_image);
            appName = itemView.findViewById(R.id.monitor_apps_row_name);

            constraintLayout = itemView.findViewById(R.id.monitor_apps_row_layout);

        }

    }

    /**
     * Returns the adapter's own list, so later taps change what the caller holds, and changes the
     * caller makes affect the adapter's tracking.
     */
    public ArrayList<ListAllAppsModel> getSelectedApps(){
        return selectedList;
    }

}
