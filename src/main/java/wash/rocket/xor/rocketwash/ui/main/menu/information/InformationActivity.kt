/*
 * Shows either a policy text or a license text. The caller builds the intent with getIntent,
 * onCreate reads the TypeInformation extra back, and initContent puts the matching fragment into
 * contentContainer. The setTitle overrides make any change to the activity title also change the
 * toolbar title.
 */
package wash.rocket.xor.rocketwash.ui.main.menu.information

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseActivity

class InformationActivity : BaseActivity() {

    enum class TypeInformation {
        POLICY, LICENSE
    }

    companion object {
        private val TAG = InformationActivity::class.java.simpleName
        val KEY_EXTRA_TYPE_INFORMATION = "${TAG}-KEY_EXTRA_TYPE_INFORMATION"
        fun getIntent(context: Context, typeInformation: TypeInformation)=
            Intent(context, InformationActivity::class.java)
                .putExtra(KEY_EXTRA_TYPE_INFORMATION, typeInformation)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        initToolbar()
        // The extra must be present. getIntent stores it as a Serializable, and this cast to a
        // non-null type throws if the activity was started without it.
        val typeInformation = intent.getSerializableExtra(KEY_EXTRA_TYPE_INFORMATION) as TypeInformation
        initContent(typeInformation)

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    private fun initContent(typeInformation: TypeInformation) {
        // The when covers every enum value, so adding a TypeInformation value will not compile
        // until that value gets a fragment here.
        val content = when (typeInformation) {
            TypeInformation.LICENSE -> InformationLicenseFragment()
            TypeInformation.POLICY -> InformationPolicyFragment()
        }

        supportFragmentManager.beginTransaction().apply {
            replace(findViewById<FrameLayout>(R.id.contentContainer).id, content)
            // commitAllowingStateLoss does not throw if state was already saved, but this
            // replacement may then be lost when the activity is restored.
            commitAllowingStateLoss()
        }
    }

    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        supportActionBar?.setTitle(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        supportActionBar?.title = title
    }
}
