/*
 * Shows every stored tip in a vertical list under a toolbar with a back arrow. All ShowTipsDB rows
 * are read from the default Realm and copied into ShowTipsModel objects. The Realm is closed
 * before the list is handed to ShowTipsAdapter, and an empty result shows the no-tips label.
 */
package en.your.hourly.offline.challenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.adapters.ShowTipsAdapter;
import en.your.hourly.offline.challenge.db.ShowTipsDB;
import en.your.hourly.offline.challenge.models.ShowTipsModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ShowTipsFragment extends Fragment {

    Toolbar toolbar;
    ArrayList<ShowTipsModel> arrayList;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_show_tips,container,false);

        RecyclerView recyclerView = view.findViewById(R.id.show_tips_recycler);
        toolbar = view.findViewById(R.id.show_tips_toolbar);
        TextView no_tips = view.findViewById(R.id.no_tips);

        arrayList = new ArrayList<>();
//--------------------------------toolbar-------------------------------------------------------------------------------
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle("Tips Notifications");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();
            }
        });

//--------------------------------Adapter-------------------------------------------------------------------------
        Realm realm = Realm.getDefaultInstance();
        RealmResults<ShowTipsDB> results = realm.where(ShowTipsDB.class).findAll();

        // Each row's id and text are copied into plain objects because managed Realm results
        // cannot be read once the instance that produced them is closed.
        for (ShowTipsDB db : results){
            arrayList.add(new ShowTipsModel(db.getId(), db.getTips()));
        }
        realm.close();

        // With no rows the label is shown, but the adapter is still attached with the empty list.
        if (arrayList.size()==0){

            no_tips.setVisibility(View.VISIBLE);
        }
        else {
            no_tips.setVisibility(View.GONE);
        }

        // LinearLayoutManager lays the tips out in a single vertical column by default.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new ShowTipsAdapter(getContext(),arrayList));

        return view;
    }
}
