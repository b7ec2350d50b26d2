/*
 * Shows the user stored in Preferences: name, phone and the list of cars. Tapping a car or the add
 * button opens SelectCarActivity for a result. editedVehicle remembers which car was opened, and
 * it survives recreation through the saved state. onActivityResult passes the returned car to
 * storeVehicle, which writes the whole user back to Preferences. refresh then redraws from
 * Preferences, on every onStart and after a result.
 */
package wash.rocket.xor.rocketwash.ui.main.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.model.User
import wash.rocket.xor.rocketwash.model.Vehicle
import wash.rocket.xor.rocketwash.ui.BaseFragment
import wash.rocket.xor.rocketwash.ui.main.profile.selectcar.SelectCarActivity

/**
 * The stored user and its cars; a car is added or edited through SelectCarActivity and the result is
 * stored in the user.
 */
class ProfileFragment : BaseFragment() {

    /**
     * Created with the fragment, so it outlives view recreation and is attached again in
     * onViewCreated.
     */
    private val adapter = CarAdapter { editCar(it) }
    /**
     * The car being edited in SelectCarActivity, so its result can replace it.
     */
    private var editedVehicle: Vehicle? = null

    override val titleRes: Int
        get() = R.string.main_tab_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored so that a result arriving after recreation still replaces the right car.
        editedVehicle = savedInstanceState?.getSerializable(KEY_EDITED_VEHICLE) as Vehicle?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.carsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter
        // Clears editedVehicle, so the returned car is appended rather than replacing one.
        view.findViewById<Button>(R.id.addCarButton).setOnClickListener {
            editedVehicle = null
            @Suppress("DEPRECATION")
            startActivityForResult(SelectCarActivity.getIntent(requireContext(), null), REQUEST_ADD_CAR)
        }
    }

    /**
     * Redraws on every start, which picks up changes stored while this screen was hidden.
     */
    override fun onStart() {
        super.onStart()
        refresh()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(KEY_EDITED_VEHICLE, editedVehicle)
    }

    private fun editCar(vehicle: Vehicle) {
        editedVehicle = vehicle
        @Suppress("DEPRECATION")
        startActivityForResult(SelectCarActivity.getIntent(requireContext(), vehicle), REQUEST_EDIT_CAR)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results change nothing, and editedVehicle is kept.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode != REQUEST_ADD_CAR && requestCode != REQUEST_EDIT_CAR) return
        val vehicle = data.getSerializableExtra(SelectCarActivity.RESULT_VEHICLE) as Vehicle
        // Only an edit result has an original; an add result has null and is appended.
        storeVehicle(vehicle, if (requestCode == REQUEST_EDIT_CAR) editedVehicle else null)
        editedVehicle = null
        // Redrawn only when the view exists; otherwise the next onStart does it.
        if (view != null) refresh()
    }

    /**
     * Adds the car to the stored user (a new local user when none is stored), or replaces the edited
     * original: matched by id when it has one, else by equality.
     */
    private fun storeVehicle(vehicle: Vehicle, original: Vehicle?) {
        // With no stored user, a new one with a null id (a temporary user) is created and saved.
        val user = preferences.user ?: User()
        // A car with an id matches by id; a local car without one matches by data-class equality
        // of id, brand, model and tag. Example: the original has id null and tag "A1", and the
        // list holds an equal car, so that car is replaced.
        fun Vehicle.isOriginal() = original != null && if (original.id != null) id == original.id else this == original
        val index = user.vehicleList.indexOfFirst { it.isOriginal() }
        // When no car matches, such as a null original or a removed one, the new car is appended.
        if (index >= 0) user.vehicleList[index] = vehicle else user.vehicleList.add(vehicle)
        // The current car becomes the new one when none is set or when it was the edited one.
        if (user.vehicle == null || user.vehicle?.isOriginal() == true) user.vehicle = vehicle
        preferences.user = user
    }

    /**
     * Reads the stored user each time, so it shows whatever storeVehicle last wrote.
     */
    private fun refresh() {
        val user = preferences.user
        // Throws without a view; onStart and the guarded onActivityResult are its callers.
        val view = requireView()
        view.findViewById<TextView>(R.id.profileNameTextView).text = user?.name
        view.findViewById<TextView>(R.id.profilePhoneTextView).text = user?.phone
        adapter.cars = user?.vehicleList.orEmpty()
        // "No cars" shows when the user is missing or has an empty list.
        view.findViewById<TextView>(R.id.noCarsTextView).visibility = if (adapter.cars.isEmpty()) View.VISIBLE else View.GONE
    }

    private class CarAdapter(private val onClick: (Vehicle) -> Unit) : RecyclerView.Adapter<CarAdapter.Holder>() {

        /**
         * Every assignment redraws the whole list.
         */
        var cars: List<Vehicle> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_car, parent, false))

        override fun getItemCount() = cars.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val car = cars[position]
            holder.title.text = "${car.brand.name} ${car.model.name}"
            holder.number.text = car.tag
            // Set on each bind with the car bound to that position, because holders are reused.
            holder.itemView.setOnClickListener { onClick(car) }
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.carTitleTextView)
            val number: TextView = view.findViewById(R.id.carNumberTextView)
        }
    }

    /**
     * Request codes tell add from edit in onActivityResult; the key stores editedVehicle in the
     * saved state.
     */
    companion object {
        private const val REQUEST_ADD_CAR = 401
        private const val REQUEST_EDIT_CAR = 402
        private const val KEY_EDITED_VEHICLE = "ProfileFragment-KEY_EDITED_VEHICLE"
    }
}
