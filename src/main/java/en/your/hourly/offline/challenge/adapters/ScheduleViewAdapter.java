/*
 * Binds each ScheduleViewModel in the given list to a challenge_schedule_row, with Glide loading
 * the row image. It registers each row for a context menu whose single Delete item carries the
 * row's adapter position. The adapter keeps the caller's list reference itself, so changes to that
 * list show only after the caller notifies the adapter.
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

import com.bumptech.glide.Glide;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.models.ScheduleViewModel;

import java.util.ArrayList;

/**
 * Lists scheduled challenges with the stored app icon, start time and repeat text. A long-press
 * offers Delete.
 */
public class ScheduleViewAdapter extends RecyclerView.Adapter<ScheduleViewAdapter.view_Holder> {

    Context context;
    ArrayList<ScheduleViewModel> arrayList;

    public ScheduleViewAdapter(Context context, ArrayList<ScheduleViewModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public view_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_schedule_row, parent, false);
        return new view_Holder(view);
    }

    @Override
    public void onBindViewHolder(view_Holder holder, int position) {

        final ScheduleViewModel scheduleViewModel = arrayList.get(position);

        holder.app_name.setText(scheduleViewModel.getName());
        // String.valueOf adds no zero padding. Start 9 and minute 5 show as 9:5, while 14 and 30
        // show as 14:30.
        holder.time.setText(String.valueOf(scheduleViewModel.getStartHour()) + ":" + String.valueOf(scheduleViewModel.getStartMinute()));
        holder.repeat.setText(scheduleViewModel.getRepeatDays());

        // Glide loads the model's image into app_image and drops any earlier load still pending on
        // this recycled view.
        Glide.with(context).load(scheduleViewModel.getImage()).into(holder.app_image);

    }

    @Override
    public int getItemCount() {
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

            // The holder is the row's context-menu listener, so a long-press on the row builds its
            // menu in onCreateContextMenu below.
            view.setOnCreateContextMenuListener(this);
        }

        /**
         * getAdapterPosition returns NO_POSITION (-1) if the row is being removed or rebound when
         * the menu opens.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The adapter position is the group id, which ChallengesFragment reads back.
            menu.add(getAdapterPosition(), R.id.delete_schedule, 0, "Delete");
        }

    }
}
