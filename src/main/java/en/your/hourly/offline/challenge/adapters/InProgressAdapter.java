/*
 * Lists scheduled challenges with the app name, start time, repeat text and icon. Long-pressing a
 * row opens a context menu with a single Delete entry. That entry carries the row's adapter
 * position as its group id, so code handling the menu selection can find which row was chosen. The
 * list is held by reference, as passed to the constructor.
 */
package en.your.hourly.offline.challenge.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bot.box.appusage.utils.UsageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.models.InProgressModel;

import java.util.ArrayList;

public class InProgressAdapter extends RecyclerView.Adapter<InProgressAdapter.view_Holder> {

    Context context;
    ArrayList<InProgressModel> arrayList;

    public InProgressAdapter(Context context, ArrayList<InProgressModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public view_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.in_progress_row, parent, false);
        return new view_Holder(view);
    }

    @Override
    public void onBindViewHolder(view_Holder holder, int position) {

        final InProgressModel inProgressModel = arrayList.get(position);

        holder.app_name.setText(inProgressModel.getName());
        // Hour and minute are joined without zero padding, so 9 and 5 show as "9:5" and 14 and 30
        // as "14:30".
        holder.time.setText(String.valueOf(inProgressModel.getStartHour()) + ":" + String.valueOf(inProgressModel.getStartMinute()));
        holder.repeat.setText(inProgressModel.getRepeatDays());

        Glide.with(context).load(UsageUtils.parsePackageIcon(inProgressModel.getPackageName(), R.drawable.ic_launcher_background)).transition(new DrawableTransitionOptions().crossFade()).into(holder.app_image);

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return arrayList.size();
    }

    public class view_Holder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        TextView app_name, time, repeat;
        ImageView app_image;

        public view_Holder(View view) {
            super(view);

            app_image = view.findViewById(R.id.challenge_schedule_row_image);
            app_name = view.findViewById(R.id.challenge_schedule_row_name);
            time = view.findViewById(R.id.challenge_schedule_row_time_text);
            repeat = view.findViewById(R.id.challenge_schedule_row_repeat_text);

            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The group id holds the row position, and the item id delete_item identifies the
            // action; getAdapterPosition is read when the menu opens, so it reflects the row's
            // current place in the list.
            menu.add(getAdapterPosition(), R.id.delete_item, 0, "Delete");
        }

    }
}
