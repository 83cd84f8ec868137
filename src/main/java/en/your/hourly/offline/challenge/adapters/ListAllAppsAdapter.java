/*
 * Lists apps, each with a switch that shows whether a SelectedAppsDB Realm record with that
 * package name exists. Flipping a switch by hand creates or deletes that record and then calls the
 * OnItemClick callback. selectAll does the same for every row, then rebinds them all. The Realm
 * instance is opened when the adapter is built, and every query and transaction here goes through
 * it.
 */
package en.your.hourly.offline.challenge.adapters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.switchmaterial.SwitchMaterial;

import en.your.hourly.offline.challenge.R;
import en.your.hourly.offline.challenge.db.SelectedAppsDB;
import en.your.hourly.offline.challenge.models.ListAllAppsModel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ListAllAppsAdapter extends RecyclerView.Adapter<ListAllAppsAdapter.viewHolder> {

    Context context;
    ArrayList<ListAllAppsModel> arrayList;
    public static PendingIntent pendingIntent;
    public static AlarmManager alarmManager;
    String getAppName;
    String getPackageName;
    byte[] getImage;

    int getSelectedStartHour = 0;
    int getSelectedStartMinute = 0;

    int getSelectedEndHour = 0;
    int getSelectedEndMinute = 0;
    CardView daily;
    CardView mont_to_fri;
    CardView weekends;
    CardView once;

    /**
     * Realm instances are tied to the thread that opened them, so the adapter must be built and
     * used on one thread, normally the main thread.
     */
    final Realm realmDB = Realm.getDefaultInstance();
    String getRepeatText;
    String getRemindText;
    String txtRepeat;
    String txtRemind;
    int REQUEST_CODE_ONCE = 1;
    int selectedStartHour;
    int selectedStartMinute;
    int selectedEndHour;
    int selectedEndMinute;

    /**
     * Called after each switch toggle and each row tap, so the host can react to a change in the
     * selection.
     */
    OnItemClick onItemClick;

    public interface OnItemClick {
        void onClick();
    }

    public ListAllAppsAdapter(Context context, ArrayList<ListAllAppsModel> arrayList, OnItemClick onItemClick) {
        this.context = context;
        this.arrayList = arrayList;
        this.onItemClick = onItemClick;
    }

    @Override
    public ListAllAppsAdapter.viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_all_app_row, parent, false);
        return new viewHolder(view, onItemClick);
    }

    /**
     * Clears the switch listener on recycle, so a later state change cannot write to the database
     * on behalf of the app the row showed before.
     */
    @Override
    public void onViewRecycled(ListAllAppsAdapter.viewHolder holder) {

        if (holder.switchMaterial != null) {
            holder.switchMaterial.setOnCheckedChangeListener(null); // Detach the listener before the view is reused
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(viewHolder holder, int position) {

        final ListAllAppsModel listAllAppsModel = arrayList.get(position);

        holder.list_all_app_row_name.setText(listAllAppsModel.getAppName());

        Glide.with(context).load(listAllAppsModel.getImage()).into(holder.list_all_app_row_image);

        if (holder.switchMaterial != null) {
            holder.switchMaterial.setOnCheckedChangeListener(null); // Detach the listener so setChecked below doesn't trigger it
        }

        // Looks for a record with this package name; whether one exists decides the switch state
        // set below.
        final SelectedAppsDB selectedAppsDB = realmDB.where(SelectedAppsDB.class).equalTo("packageName", listAllAppsModel.getPackageName()).findFirst();

        if (selectedAppsDB == null) {
            holder.switchMaterial.setChecked(false);
        } else {
            holder.switchMaterial.setChecked(true);
        }

        // Attached only after setChecked, so the bind itself writes nothing and only user toggles
        // reach saveData or deleteData.
        holder.switchMaterial.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                saveData(listAllAppsModel);
                onItemClick.onClick();
            } else {
                deleteData(listAllAppsModel);
                onItemClick.onClick();
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SwitchMaterial switchMaterial;
        ImageView list_all_app_row_image;
        TextView list_all_app_row_name;
        OnItemClick onItemClick;

        public viewHolder(View itemView, OnItemClick onItemClick) {
            super(itemView);
            this.onItemClick = onItemClick;

            switchMaterial = itemView.findViewById(R.id.list_all_app_switch);
            list_all_app_row_image = itemView.findViewById(R.id.list_all_app_row_image);
            list_all_app_row_name = itemView.findViewById(R.id.list_all_app_row_name);

            itemView.setOnClickListener(this);
        }

        /**
         * A tap on the row calls the callback but does not toggle the switch or the database.
         */
        @Override
        public void onClick(View v) {
            onItemClick.onClick();
        }
    }

    /**
     * Writes or deletes the record for every listed app, then rebinds all rows so each switch
     * matches the database. The OnItemClick callback is not called here.
     */
    public void selectAll(boolean check) {

        if (check) {
            for (ListAllAppsModel listAllAppsModel : arrayList) {
                saveData(listAllAppsModel);
            }

        } else {
            for (ListAllAppsModel listAllAppsModel : arrayList) {
                deleteData(listAllAppsModel);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing if a record for the package already exists, so repeated saves never create
     * duplicates. A new record stores the name, the package, a true status and the icon bytes.
     */
    private void saveData(ListAllAppsModel listAllAppsModel) {
        final SelectedAppsDB appsDB = realmDB.where(SelectedAppsDB.class).equalTo("packageName", listAllAppsModel.getPackageName()).findFirst();

        if (appsDB == null) {
            realmDB.beginTransaction();

            SelectedAppsDB selectedAppsDB = realmDB.createObject(SelectedAppsDB.class);

            selectedAppsDB.setAppName(listAllAppsModel.getAppName());
            selectedAppsDB.setPackageName(listAllAppsModel.getPackageName());
            selectedAppsDB.setStatus(true);

            // The icon is stored as PNG bytes, which keep its transparent areas.
            Bitmap bitmap = getBitmap(listAllAppsModel.getImage());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bArray = stream.toByteArray();

            selectedAppsDB.setImage(bArray);

            realmDB.commitTransaction();
        }
    }

    /**
     * Removes every record with this package name. When there is none, the transaction opens and
     * commits with no change.
     */
    private void deleteData(ListAllAppsModel listAllAppsModel) {
        final RealmResults<SelectedAppsDB> realmResults = realmDB.where(SelectedAppsDB.class).equalTo("packageName", listAllAppsModel.getPackageName()).findAll();

        realmDB.beginTransaction();

        realmResults.deleteAllFromRealm();

        realmDB.commitTransaction();
    }

    /**
     * Draws the drawable onto an ARGB_8888 bitmap of its intrinsic size, so the drawable needs a
     * positive intrinsic width and height.
     */
    private Bitmap getBitmap(Drawable drawable) {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

}
