/*
 * Lists the installed non-system apps with a switch per app and a count of how many are monitored.
 * The apps are read from the package manager on a background thread into arrayList. Then
 * setAdapter sorts that list by the spinner choice, builds a fresh ListAllAppsAdapter over it and
 * refreshes the count. The count comes from SelectedAppsDB rows in Realm whose status is true, so
 * it is re-read after the select-all switch flips and after each item click the adapter reports
 * back.
 */
package en.your.hourly.offline.challenge.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.adapters.ListAllAppsAdapter;
import en.your.hourly.offline.challenge.db.SelectedAppsDB;
import en.your.hourly.offline.challenge.models.ListAllAppsModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ManageAppsFragment extends Fragment implements ListAllAppsAdapter.OnItemClick {
    RecyclerView recyclerView;
    /**
     * Filled once by LoadApps and then sorted in place; every adapter built by setAdapter is given
     * this same list.
     */
    ArrayList<ListAllAppsModel> arrayList;
    ListAllAppsAdapter listAllAppsAdapter;
    ProgressBar progressBar;
    SwitchMaterial selectAll;
    Spinner sortSpinner;
    /**
     * Starts empty, and setAdapter treats any value other than "Ascending" as descending, so a
     * sort done before the spinner reports a choice runs Z to A.
     */
    String sortText = "";
    Toolbar toolbar;
    TextView monitoringText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_apps,container,false);
        recyclerView = view.findViewById(R.id.manage_app_recyclerView);
        progressBar = view.findViewById(R.id.manage_app_progressbar);
        toolbar = view.findViewById(R.id.manage_apps_toolbar);
        selectAll = view.findViewById(R.id.manage_apps_select_all);
        sortSpinner = view.findViewById(R.id.manage_apps_spinner);
        monitoringText = view.findViewById(R.id.manage_apps_monitoring_text);
        // The host must be an AppCompatActivity, as the cast and the support action bar calls
        // depend on it.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Manage Apps");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Created before the load starts, as the background task appends to it and setMonitorText
        // reads its size.
        arrayList = new ArrayList<>();
        ShowProgress();
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its initial selection on its own once laid out, so this
                // runs once without any user action. While the apps still load, only the choice is
                // kept, as the list is filling on another thread; onPostExecute then sorts by it.
                sortText = parent.getItemAtPosition(position).toString();
                if (listAllAppsAdapter != null) {
                    setAdapter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips every app's switch through the adapter, then re-counts the enabled rows in
                // Realm for the label.
                listAllAppsAdapter.selectAll(isChecked);
                setMonitorText();
            }
        });
        return view;
    }
    private void LoadApps() {
        final PackageManager pm = getContext().getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is the lowest bit, so the mask leaves 0 or 1 and only apps without the
            // system flag are kept. The label and icon are loaded here, off the main thread, since
            // each load asks the package manager.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                arrayList.add(new ListAllAppsModel(
                        packageInfo.packageName,
                        packageInfo.loadLabel(pm).toString(),
                        packageInfo.loadIcon(pm)
                ));
            }
        }
    }
    /**
     * Runs on the main thread, from onPostExecute or from a spinner change. A new adapter is built
     * each time, over the same list in its new order.
     */
    public void setAdapter() {
        if (sortText.equals("Ascending")) {

            ascendingSort();

        } else {

            descendingSort();

        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAllAppsAdapter = new ListAllAppsAdapter(getContext(), arrayList,this);
        recyclerView.setAdapter(listAllAppsAdapter);
        setMonitorText();
    }
    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, so the bar
     * shows while LoadApps fills the list and hides once the adapter is set.
     */
    private void ShowProgress() {
        final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                LoadApps();
                return null;
            }

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void result) {

                setAdapter();
                progressBar.setVisibility(View.GONE);
            }
        };
        task.execute();

    }
    public void ascendingSort() {
        Collections.sort(arrayList, new Comparator<ListAllAppsModel>() {
            @Override
            public int compare(ListAllAppsModel o1, ListAllAppsModel o2) {
                // String.compareTo orders by character code, so it is case-sensitive: "Zoom" sorts
                // before "alarm", as every upper-case letter precedes every lower-case one.
                return (o1.getAppName().compareTo(o2.getAppName()));
            }
        });
    }
    public void descendingSort(){
        Collections.sort(arrayList, new Comparator<ListAllAppsModel>() {
            @Override
            public int compare(ListAllAppsModel o1, ListAllAppsModel o2) {
                // Swapping the operands reverses the order; with "Camera" and "Maps" this puts
                // "Maps" first.
                return (o2.getAppName().compareTo(o1.getAppName()));
            }
        });
    }

    @Override
    public void onClick() {
        setMonitorText();
    }

    public void setMonitorText() {
        // A default Realm is opened and closed for each count, so no instance is held between
        // calls. For example, 3 rows with status true and 40 apps in the list give "Monitoring
        // enabled for 3 out of 40 apps".
        Realm realm = Realm.getDefaultInstance();
        long count = realm.where(SelectedAppsDB.class).equalTo("status",true).count();
        realm.close();
        monitoringText.setText("Monitoring enabled for "+ count+" out of "+arrayList.size()+" apps");
    }
}
