/*
 * Hosts the chat fragment tagged "chat_fragment" and copies the launching intent's "user_id" and
 * "category_id" extras into that fragment's ChatListViewModel. createIntent builds a single-top
 * intent, so a repeat launch while this activity is on top arrives in onNewIntent instead of
 * creating a new instance. There, a matching user_id pops the back stack and stamps latestTime,
 * while a different one starts a new instance. Back presses go to the fragment first, and each
 * resume shows the app's mini player over the content view.
 */
package com.linecorp.linecast.ui.dm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ui.BackPressHandler
import com.linecorp.linecast.ui.dm.chatlist.ChatListViewModel
import com.linecorp.live.R

class DMMessagePageActivity : AppCompatActivity() {
    private lateinit var chatListViewModel: ChatListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dm_chat_activity)

        // chatListViewModel is assigned only when the layout holds a DMMessagePageFragment under
        // this tag, and onNewIntent reads it, so it relies on this lookup succeeding.
        val fragment = supportFragmentManager.findFragmentByTag("chat_fragment")
        if (fragment is DMMessagePageFragment) {
            chatListViewModel = fragment.chatListViewModel
            chatListViewModel.chatId.value = intent.getStringExtra("user_id")
            chatListViewModel.searchKeyword = intent.getStringExtra("category_id")
        }
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        val miniPlayerManager = LineCastApp.getInstance()
            .pipPlayer
        miniPlayerManager
            .showMiniPlayer(findViewById<View>(android.R.id.content) as ViewGroup)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("chat_fragment")
        // The fragment consumes the press when it implements BackPressHandler and returns true;
        // otherwise the default back handling runs.
        if (fragment is BackPressHandler && fragment.handleOnBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val chatId = intent?.getStringExtra("user_id")
        // For example, if the current chat is "u1", a new "u1" intent pops the back stack and sets
        // latestTime to now, while "u2" starts a new screen.
        if (chatListViewModel.chatId.value.equals(chatId)) {
            supportFragmentManager.popBackStack()
            chatListViewModel.latestTime.value = System.currentTimeMillis()
            return
        } else {
            // The new intent carries only user_id, so that instance's searchKeyword comes from a
            // missing "category_id" extra.
            val intent = Intent(this, DMMessagePageActivity::class.java)
            intent.putExtra("user_id", chatId)
            startActivity(intent)
            return
        }
    }

    companion object {
        fun createIntent(context: Context, userId: String?, categoryId: String?): Intent {
            return Intent().apply {
                putExtra("user_id", userId)
                putExtra("category_id", categoryId)
                // SINGLE_TOP makes a launch while this activity is already on top go to
                // onNewIntent.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                setClass(context, DMMessagePageActivity::class.java)
            }
        }
    }

}
