/*
 * Shows the order history opened from the menu: a toolbar with the history title and an Up arrow,
 * and one HistoryFragment in R.id.fragmentContainer.
 */
package wash.rocket.xor.rocketwash.ui.main.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import me.rocketsoft.draveren.individual.base.R
import wash.rocket.xor.rocketwash.ui.BaseActivity

/**
 * The order history opened from the menu.
 */
class HistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setTitle(R.string.main_tab_history)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's arrow behaves like the back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        // Added only on first creation; after recreation the fragment manager restores
        // HistoryFragment, and adding it again would put two on top of each other.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, HistoryFragment())
                .commit()
        }
    }

    companion object {
        fun getIntent(context: Context) = Intent(context, HistoryActivity::class.java)
    }
}
