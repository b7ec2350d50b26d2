/*
 * Shows the privacy policy text from string resources, rendered from HTML into the shared
 * fragment_information layout. It sets the activity title each time its view is created.
 */
package wash.rocket.xor.rocketwash.ui.main.menu.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import me.rocketsoft.draveren.individual.base.R

/**
 * The privacy policy of the app, with its title in the activity.
 */
class InformationPolicyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_information, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set on each view creation, so returning from the back stack restores the title.
        activity?.setTitle(R.string.information_policy_title)
        // HTML markup in the string resource is rendered in legacy mode.
        view.findViewById<TextView>(R.id.informationTextView).text =
            HtmlCompat.fromHtml(getString(R.string.policy_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
