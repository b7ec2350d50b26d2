/*
 * Shows a frameless dialog listing the CarsMakes entries that the API returns for one brand id,
 * and reports the one the user picks. newInstance supplies the brand id and preferences.
 * onActivityCreated binds the shared list to the adapter and installs the selection handler.
 * onStart then fetches the data and fills that list. A pick goes to the target fragment as an
 * activity result if one is set, otherwise to the listener, and then the dialog closes.
 */
package wash.rocket.xor.rocketwash.ui.main.profile.selectcar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.rocketsoft.draveren.individual.base.R;
import me.draveren.client.data.dto.CarsMakes;

import wash.rocket.xor.rocketwash.adapters.DialogRecyclerViewAdapter;
import wash.rocket.xor.rocketwash.model.DialogItem;
import wash.rocket.xor.rocketwash.model.Vehicle;
import wash.rocket.xor.rocketwash.ui.Dialoglist;
import wash.rocket.xor.rocketwash.util.Preferences;

public class DialoglistCarBrands extends Dialoglist {
    /**
     * Filter passed to getDataByBrandId in onStart.
     */
    private Integer brandId;
    Listener listener;
    private Preferences preferences;

    /**
     * Fields are assigned directly instead of through an arguments Bundle, so they are lost if the
     * framework recreates the dialog.
     */
    public static DialoglistCarBrands newInstance(Integer brandId, Preferences preferences) {
        DialoglistCarBrands list = new DialoglistCarBrands();
        list.brandId = brandId;
        list.setStyle(STYLE_NO_FRAME, 0);
        list.preferences = preferences;
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = new ArrayList<>();
        adapter = new DialogRecyclerViewAdapter(list);
        recyclerView.setAdapter(adapter);
        toolbar.setTitle(getString(R.string.select_car_brand));
        adapter.setOnSelectedItem((item, position) -> {
            // position indexes the same list instance the adapter was built with, so it maps
            // straight to the clicked DialogItem.
            int carId = list.get(position).id;
            String brandTitle = list.get(position).title;
            // A target fragment takes precedence, and the listener is used only when no target is
            // set.
            if(getTargetFragment() != null) {
                Intent data = new Intent();
                data.putExtra("id", carId);
                data.putExtra("name", brandTitle);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            } else {
                if(listener != null)
                    listener.onBrandIdSelected(new Vehicle.Brand(carId, brandTitle));
            }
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
        apiSupport.getCars(preferences.getApiToken(), (result) -> {
            progressBar.setVisibility(View.GONE);
            // The list is cleared even when result is null, but the adapter is notified only for a
            // non-null result.
            list.clear();
            if(result != null) {
                if(result.getData() != null) {
                    List<CarsMakes> carsMakesList = result.getDataByBrandId(brandId);
                    for (int i = 0; i < carsMakesList.size(); i++) {
                        CarsMakes cars = carsMakesList.get(i);
                        list.add(new DialogItem(cars.getId(), cars.getName(), false));
                    }
                }
                adapter.notifyDataSetChanged();
            }
            return Unit.INSTANCE;
        }, (error) -> {
            error.printStackTrace();
            Crashlytics.logException(error);
            dismissAllowingStateLoss();
            // The error text is formatted with the app name and the phone number stored in
            // preferences.
            showToastError(String.format(getString(R.string.error_loading_data), getString(R.string.app_name), preferences.getMobilePhone()));
            progressBar.setVisibility(View.GONE);
            return Unit.INSTANCE;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // When no listener is set, cancellation is reported to the target fragment as
        // RESULT_CANCELED, with the activity's intent as data.
        if(listener == null)
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
    }

    public interface Listener {
        void onBrandIdSelected(Vehicle.Brand brand);
    }
}
