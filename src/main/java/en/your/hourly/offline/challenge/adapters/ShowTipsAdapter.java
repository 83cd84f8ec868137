/*
 * Shows each ShowTipsModel's tip text in a show_tips_row, one row per list entry and in list
 * order. The adapter keeps the caller's list reference, so new entries appear only after the
 * caller notifies the adapter.
 */
package en.your.hourly.offline.challenge.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.models.ShowTipsModel;

import java.util.ArrayList;

/**
 * Lists the tips that were sent as notifications, one row each.
 */
public class ShowTipsAdapter extends RecyclerView.Adapter<ShowTipsAdapter.view_Holder> {

    Context context;
    ArrayList<ShowTipsModel> arrayList;

    public ShowTipsAdapter(Context context, ArrayList<ShowTipsModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public view_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_tips_row, parent, false);
        return new view_Holder(view);
    }

    @Override
    public void onBindViewHolder(view_Holder holder, int position) {
        // position indexes the held list directly, and getItemCount reports that list's size. The
        // two stay in range only while the list does not change without a notification to the
        // adapter.
        holder.tips.setText(arrayList.get(position).getTips());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class view_Holder extends RecyclerView.ViewHolder {

        TextView tips;

        public view_Holder(View view) {
            super(view);
            tips = view.findViewById(R.id.show_tips_row_text);
        }
    }
}
