/*
 * Lists per-app usage for a span chosen in a spinner. Monitor runs the scan with this fragment as
 * its UsageContracts.View. It toggles the progress bar through showProgress and hideProgress and
 * hands the app list to getUsageData, which passes it to the adapter. Each spinner selection
 * requests the span at that position of the duration array.
 */
package en.your.hourly.offline.challenge.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bot.box.appusage.contract.UsageContracts;
import bot.box.appusage.handler.Monitor;
import bot.box.appusage.model.AppData;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.adapters.AppUsageAdapter;

import java.util.List;

public class ReportFragment extends Fragment implements UsageContracts.View, AdapterView.OnItemSelectedListener{
    private AppUsageAdapter appUsageAdapter;
    /**
     * Kept so onResume can build the list after usage access is granted in Settings.
     */
    private View view;
    ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report,container,false);
        progressBar = view.findViewById(R.id.report_progress);
        // Without usage access the list and spinner are not set up here, which leaves
        // appUsageAdapter null until onResume builds them.
        if (Monitor.hasUsagePermission()) {
            Monitor.scan().getAppLists(this).fetchFor(0);
            setAdapter(view);
        } else {
            Monitor.requestUsagePermission();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Usage access granted in Settings after the view was made: the list is set up now, and
        // the spinner's initial selection fetches its data.
        if (appUsageAdapter == null && Monitor.hasUsagePermission()) {
            setAdapter(view);
        }
    }

    /**
     * Registering the listener makes the spinner report its first selection, position 0, which
     * starts a fetch through onItemSelected.
     */
    private void setAdapter(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.report_recycler);
        appUsageAdapter = new AppUsageAdapter(getContext());
        Spinner spinner = view.findViewById(R.id.report_spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1,getResources().getStringArray(R.array.duration));
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(appUsageAdapter);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void getUsageData(List<AppData> listApp, long totalUsage, int numActivation) {
        // Hands the latest app list to the adapter, which shows it.
        appUsageAdapter.updateData(listApp);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes R.array.duration, so the order of that array fixes which span each
        // entry fetches.
        Monitor.scan().getAppLists(this).fetchFor(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
