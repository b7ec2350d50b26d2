/*
 * A selection dialog of car models for one brand. newInstance stores the brand in the arguments
 * and keeps the preferences in a field. onActivityCreated builds an empty adapter wired to the
 * selection callback. onStart fetches all cars with the API token and fills the rows with the
 * brand's models. The parallel models list maps a tapped row's position back to its CarModel,
 * which the listener receives as a Vehicle.Model before the dialog closes. The dialog also closes
 * itself when the load fails while it is attached.
 */
package wash.rocket.xor.rocketwash.ui.main.profile.selectcar;

import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.CarModel;
import me.draveren.client.data.dto.CarsMakes;

import wash.rocket.xor.rocketwash.adapters.DialogRecyclerViewAdapter;
import wash.rocket.xor.rocketwash.model.DialogItem;
import wash.rocket.xor.rocketwash.model.Vehicle;
import wash.rocket.xor.rocketwash.ui.Dialoglist;
import wash.rocket.xor.rocketwash.util.Preferences;

/**
 * Lists the models of one brand, loaded with the car makes, and hands the chosen one to the
 * listener.
 */
public class DialoglistCarModels extends Dialoglist {
    private static final String KEY_BRAND = "brand";

    private Listener listener;
    private Preferences preferences;
    // The models behind the rows of list, in the same order (a row keeps only an int id).
    private final List<CarModel> models = new ArrayList<>();

    public static DialoglistCarModels newInstance(Vehicle.Brand brand, Preferences preferences) {
        DialoglistCarModels dialog = new DialoglistCarModels();
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_BRAND, brand);
        dialog.setArguments(arguments);
        dialog.setStyle(STYLE_NO_FRAME, 0);
        dialog.preferences = preferences;
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = new ArrayList<>();
        adapter = new DialogRecyclerViewAdapter(list);
        recyclerView.setAdapter(adapter);
        toolbar.setTitle(getString(R.string.select_car_model));
        adapter.setOnSelectedItem((item, position) -> {
            // Position indexes models because onStart fills both lists together, one model per
            // row, so row n and models[n] always match.
            CarModel model = models.get(position);
            if (listener != null)
                listener.onModelSelected(new Vehicle.Model(model.getId(), model.getName()));
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreated by the framework, the dialog has lost its preferences and listener: close it.
        if (preferences == null) {
            dismissAllowingStateLoss();
            return;
        }
        Vehicle.Brand brand = (Vehicle.Brand) requireArguments().getSerializable(KEY_BRAND);
        apiSupport.getCars(preferences.getApiToken(), (result) -> {
            // The answer may come after the dialog was closed.
            if (!isAdded()) return Unit.INSTANCE;
            progressBar.setVisibility(View.GONE);
            // Both lists are cleared so that a later onStart, for example after the app returns to
            // the foreground, replaces the rows instead of appending duplicates.
            list.clear();
            models.clear();
            // A null result or null data leaves both lists empty, so the dialog shows no rows and
            // the progress bar is still hidden.
            if (result != null && result.getData() != null) {
                for (CarsMakes make : result.getDataByBrandId(brand.getId())) {
                    for (CarModel model : make.getCarModels()) {
                        models.add(model);
                        list.add(new DialogItem((int) model.getId(), model.getName(), false));
                    }
                }
            }
            adapter.notifyDataSetChanged();
            return Unit.INSTANCE;
        }, (error) -> {
            error.printStackTrace();
            Crashlytics.logException(error);
            // The error is logged even when the dialog is already gone; only the steps that touch
            // the dialog need it attached.
            if (!isAdded()) return Unit.INSTANCE;
            dismissAllowingStateLoss();
            // The message template receives the app name and then the user's phone number from
            // preferences.
            showToastError(String.format(getString(R.string.error_loading_data), getString(R.string.app_name), preferences.getMobilePhone()));
            progressBar.setVisibility(View.GONE);
            return Unit.INSTANCE;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onModelSelected(Vehicle.Model model);
    }
}
