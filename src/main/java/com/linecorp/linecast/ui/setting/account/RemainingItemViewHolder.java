/*
 * Builds one titled count row for the account deletion screen. The constructor inflates the row
 * layout, binds its two text views, and fills in the title and the formatted count in one step.
 */
package com.linecorp.linecast.ui.setting.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.live.R;

class RemainingItemViewHolder {
    final View rootView;

    @Bind(R.id.title)
    TextView titleView;

    @Bind(R.id.count)
    TextView countView;

    RemainingItemViewHolder(@NonNull Context context, @NonNull ViewGroup parent, @NonNull String title, int countReminding) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing false for attachToRoot means the row is not added to parent, so the caller must
        // add rootView itself; parent only supplies the layout parameters.
        rootView = inflater.inflate(R.layout.setting_account_delete_item, parent, false);
        ButterKnife.bind(this, rootView);

        titleView.setText(title);
        // The raw count is passed through CountFormatter.formatCount, not shown as a plain
        // integer.
        countView.setText(CountFormatter.formatCount(countReminding));
    }
}
