/*
 * Shows each finished challenge with a Won or Loss badge, the app name, its length worked out from
 * the stored start and end times, and the app icon. The adapter keeps the list it is given rather
 * than copying it, so later changes to that list show after a notify call. Each row registers for
 * a long-press context menu but adds no entries to it.
 */
package en.your.hourly.offline.challenge.adapters;

import android.content.Context;
import android.graphics.Color;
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
import en.your.hourly.offline.challenge.models.ChallengeHistoryModel;

import java.util.ArrayList;

public class ChallengeHistoryAdapter extends RecyclerView.Adapter<ChallengeHistoryAdapter.view_Holder> {

    Context context;
    ArrayList<ChallengeHistoryModel> arrayList;

    public ChallengeHistoryAdapter(Context context, ArrayList<ChallengeHistoryModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public view_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_history_row, parent, false);
        return new view_Holder(view);
    }

    @Override
    public void onBindViewHolder(view_Holder holder, int position) {

        final ChallengeHistoryModel challengeHistoryModel = arrayList.get(position);

        // A true status gives the text "Won" on the won_bg background, and false gives "Loss" on
        // loss_bg. The text is white in both cases.
        if (challengeHistoryModel.isStatus()) {
            holder.status.setText("Won");
            holder.status.setBackgroundResource(R.drawable.won_bg);
            holder.status.setTextColor(Color.WHITE);
        } else {
            holder.status.setText("Loss");
            holder.status.setBackgroundResource(R.drawable.loss_bg);
            holder.status.setTextColor(Color.WHITE);
        }

        holder.app_name.setText(challengeHistoryModel.getName());

        // Challenge duration in minutes, split into hours and minutes below; one that crosses
        // midnight, e.g. 23:00 to 0:30, counts on into the next day
        int duration = ((challengeHistoryModel.getEndHour() * 60 + challengeHistoryModel.getEndMinute())
                - (challengeHistoryModel.getStartHour() * 60 + challengeHistoryModel.getStartMinute()) + 24 * 60) % (24 * 60);

        // Under an hour shows only minutes: 45 gives "45 Minutes ", and 90 gives "1 Hours 30
        // Minutes ". Equal start and end times give "0 Minutes ".
        if (duration / 60 == 0) {
            holder.time.setText(String.valueOf(duration % 60) + " Minutes ");
        } else {
            holder.time.setText(String.valueOf(duration / 60) + " Hours " + String.valueOf(duration % 60) + " Minutes ");
        }

        // The icon is looked up from the package name, with ic_launcher_background passed as the
        // fallback drawable.
        Glide.with(context).load(UsageUtils.parsePackageIcon(challengeHistoryModel.getPackageName(), R.drawable.ic_launcher_background)).transition(new DrawableTransitionOptions().crossFade()).into(holder.app_image);

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return arrayList.size();
    }

    /**
     * The holder registers itself as the row's context-menu listener.
     */
    public class view_Holder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        TextView app_name, time, status;
        ImageView app_image;

        public view_Holder(View view) {
            super(view);

            app_image = view.findViewById(R.id.challenge_history_row_image);
            app_name = view.findViewById(R.id.challenge_history_row_name);
            time = view.findViewById(R.id.challenge_history_row_time_text);
            status = view.findViewById(R.id.challenge_history_row_status);

            view.setOnCreateContextMenuListener(this);
        }

        /**
         * Adds nothing, so history rows contribute no menu entries.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }

    }

}
