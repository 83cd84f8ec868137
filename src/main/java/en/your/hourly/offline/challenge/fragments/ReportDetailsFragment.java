/*
 * Detail screen for one app's usage. It shows the usage and unlock texts and the app name passed
 * in its arguments under the keys "totalUsage", "totalCount" and "appName", with a toolbar whose
 * up arrow goes back.
 */
package en.your.hourly.offline.challenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bot.box.appusage.model.TimeLine;

import en.your.hourly.offline.challenge.R;

import java.util.List;

public class ReportDetailsFragment extends BaseFragment {
    Toolbar toolbar;
    String appName,packageName,totalTime,position;
    List<List<TimeLine>> list;
    long containerData;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_details,container,false);
        TextView usageText = view.findViewById(R.id.rep_detail_usage_text);
        TextView unlockText = view.findViewById(R.id.rep_detail_unlock_text);
        toolbar = view.findViewById(R.id.report_detail_toolbar);
        // Without arguments both texts keep their layout values and appName stays null, so the
        // toolbar gets no title.
        if (getArguments() != null){
            usageText.setText(getArguments().getString("totalUsage"));
            unlockText.setText(getArguments().getString("totalCount"));
            appName = getArguments().getString("appName");
        }
        // The cast needs an AppCompatActivity host to install the toolbar as its action bar. The
        // action bar's own title is hidden, and the app name is set on the toolbar directly.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(appName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        return view;
    }
}
