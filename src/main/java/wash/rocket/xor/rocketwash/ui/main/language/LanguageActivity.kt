/*
 * Lists the app's languages and, on a tap, sets the chosen locale and restarts the app from its
 * launch activity. onCreate sets the layout, a toolbar whose up arrow goes back, and a
 * RecyclerView built from LocaleSupportUI's list converted to LocaleRV items. The click handler
 * maps an item's languageFit text to a LocaleUtil code by comparing it with string resources.
 * Choosing the language already in use only writes a log line.
 */
package wash.rocket.xor.rocketwash.ui.main.language

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.adapters.ChangeLanguageViewAdapter
import wash.rocket.xor.rocketwash.ui.BaseActivity
import wash.rocket.xor.rocketwash.ui.LocaleRV
import wash.rocket.xor.rocketwash.ui.LocaleSupportUI
import wash.rocket.xor.rocketwash.ui.toLocaleRV
import wash.rocket.xor.rocketwash.util.LocaleUtil

class LanguageActivity : BaseActivity() {


    companion object {
        /**
         * Plain explicit intent with no extras; the caller decides how to start it.
         */
        fun getIntent(context: Context): Intent {
            return Intent(context, LanguageActivity::class.java)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)

        initToolbar()
        initRecyclerView(applicationContext)


    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's navigation arrow acts like the back button and closes this screen.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.language)
    }


    private fun initRecyclerView(context: Context) {

        val arrayList = LocaleSupportUI().getLocaleUIList(context)
        val adapter = ChangeLanguageViewAdapter(arrayList.toLocaleRV(context))

        findViewById<RecyclerView>(R.id.changeLanguageRV).adapter = adapter
        findViewById<RecyclerView>(R.id.changeLanguageRV).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)


        adapter.setOnItemClickListener(object: ChangeLanguageViewAdapter.onItemClickListener{
            override fun onItemClick(language: LocaleRV) {
                // The comparison is against string resources resolved in the current locale, e.g.
                // a languageFit equal to getString(R.string.language_en_fit) gives LocaleUtil.EN;
                // text matching none of the four throws IllegalArgumentException.
                val code = when(language.languageFit){
                    getString(R.string.language_ru_fit)->LocaleUtil.RU
                    getString(R.string.language_en_fit)->LocaleUtil.EN
                    getString(R.string.language_uz_cyr_fit)->LocaleUtil.UZ_CYR
                    getString(R.string.language_uz_lat_fit)->LocaleUtil.UZ_LAT
                    else->{
                        throw IllegalArgumentException("Cannot support language:" + language.languageFit)
                    }
                }
                // When the tapped language is already active, the locale is left as it is and no
                // restart happens.
                if(code == LocaleUtil.getCurrentLanguageCode(applicationContext)){
                    Log.e("LocaleSet","check current language already set up")
                }
                else{
                    // The new locale is set first, then the launch activity is started with
                    // FLAG_ACTIVITY_CLEAR_TOP and this screen is finished, so the UI is rebuilt in
                    // the chosen language.
                    LocaleUtil.setNewLocale(this@LanguageActivity, code)
                    //reset activity
                    val i = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    i!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                    finish()

                }
            }

        })


    }


}
