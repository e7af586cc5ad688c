/*
 * Hosts the direct-message list layout and reads an optional category id from the intent that
 * started it. It also shows the mini player over its content on every resume, and newIntent builds
 * an intent that carries the id.
 */
package com.linecorp.linecast.ui.dm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.linecorp.linecast.LineCastApp
import com.linecorp.live.R

class DMMessageListActivity : AppCompatActivity() {

    private var categoryId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dm_message_list_activity)
        // Null when the intent has no "category_id" extra.
        categoryId = intent.getStringExtra("category_id")
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        // The activity's content root is passed in as the container for the mini player.
        LineCastApp.getInstance().pipPlayer.showMiniPlayer(findViewById<View>(android.R.id.content) as ViewGroup)
    }

    companion object MessageListCompanion {

        fun newIntent(context: Context, categoryId: String?): Intent {
            val intent = Intent()
            // Same key that onCreate reads, and a null id is stored as given.
            intent.putExtra("category_id", categoryId)
            intent.setClass(context, DMMessageListActivity::class.java)
            return intent
        }
    }
}
