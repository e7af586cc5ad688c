/*
 * Fills a RecyclerView with a list of PreferenceItem rows. It picks each row's layout from the
 * item's type code and binds a control that writes user edits straight back into the item's value.
 * Types are 0 category header, 1 clickable row, 2 switch, 3 spinner, 4 text input and 5 seek bar;
 * any other code uses the plain content layout. Because row views are recycled, each bind replaces
 * the previous listeners. The text input keeps its watcher in the view tag so it can be removed.
 * The list is shared by reference, so the caller reads the edited values from its own items after
 * the user is done.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.live.R;

import java.util.List;

public final class DebugPreferencesAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's own list, not a copy; edits made here change those items directly. Null is
     * allowed and shows no rows.
     */
    List<PreferenceItem> items;

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View itemLayout;

        public ItemViewHolder(View view) {
            super(view);
            // May be null in layouts without this id, which is why binding checks it. item_layout
            // must exist for types 1 to 5.
            this.textView = (TextView) view.findViewById(androidx.media.R.id.text);
            this.itemLayout = view.findViewById(R.id.item_layout);
        }
    }

    public DebugPreferencesAdapter(Context context, List<PreferenceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // viewType is the item's type from getItemViewType; type 1 and unknown codes get the
        // default layout.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(this.context).inflate(R.layout.debug_preferences_item_category, viewGroup, false);
                break;
            case 2:
                view = LayoutInflater.from(this.context).inflate(R.layout.debug_preferences_item_content_switch, viewGroup, false);
                break;
            case 3:
                view = LayoutInflater.from(this.context).inflate(R.layout.debug_preferences_item_content_spinner, viewGroup, false);
                break;
            case 4:
                view = LayoutInflater.from(this.context).inflate(R.layout.debug_preferences_item_content_input, viewGroup, false);
                break;
            case 5:
                view = LayoutInflater.from(this.context).inflate(R.layout.debug_preferences_item_content_seek, viewGroup, false);
                break;
            default:
                view = LayoutInflater.from(this.context).inflate(R.layout.debug_preferences_item_content, viewGroup, false);
                break;
        }
        return new ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        final PreferenceItem item = this.items.get(position);
        String titleWithoutNewLines = item.title;
        // Category titles flatten line breaks into spaces, e.g. "A\nB" becomes "A B"; other types
        // keep them.
        if (item.type == 0) {
            titleWithoutNewLines = titleWithoutNewLines.replace("\n", " ");
        }
        if (itemHolder.textView != null) {
            itemHolder.textView.setText(titleWithoutNewLines);
        }
        switch (item.type) {
            case 1:
                itemHolder.itemLayout.setOnClickListener(((PreferenceItem.ValueItem) item).clickListener);
                return;
            case 2:
                final SwitchCompat compat = (SwitchCompat) itemHolder.itemLayout.findViewById(R.id.check_switch);
                PreferenceItem.ValueItem valueItem = (PreferenceItem.ValueItem) item;
                // A null or empty value leaves the switch unchecked. Boolean.valueOf gives true
                // only for "true", ignoring case.
                Boolean v = null;
                if (!(valueItem.value == null || valueItem.value.isEmpty())) {
                    v = Boolean.valueOf(valueItem.value);
                }
                compat.setChecked(v != null ? v.booleanValue() : false);
                // A tap anywhere on the row toggles the switch and stores "true" or "false" back
                // into the item.
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        compat.setChecked(!compat.isChecked());
                        ((PreferenceItem.ValueItem) item).value = String.valueOf(compat.isChecked());
                    }
                });
                return;
            case 3:
                final Spinner spinner = (Spinner) itemHolder.itemLayout.findViewById(R.id.spinner);
                PreferenceItem.ValueItem valueItem2 = (PreferenceItem.ValueItem) item;
                // A new adapter is built on every bind, so the spinner always shows this item's
                // options even on a recycled row.
                ArrayAdapter arrayAdapter = new ArrayAdapter(this.context, R.layout.debug_preferences_item_content_spinner_item, valueItem2.options);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(arrayAdapter);
                spinner.setOnLongClickListener(null);
                // The listener is attached before the selection is restored, so the restored index
                // may be reported back and stored again. A missing value can end up stored as 0.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long j) {
                        ((PreferenceItem.ValueItem) item).setIntValue(position);
                    }

                    public final void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
                Integer intValue = valueItem2.getIntValue();
                // With no stored value, the first option is selected.
                spinner.setSelection(intValue != null ? intValue.intValue() : 0);
                // Tapping the row opens the spinner's dropdown.
                itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        spinner.performClick();
                    }
                });
                return;
            case 4:
                EditText editText = (EditText) itemHolder.itemLayout.findViewById(R.id.input);
                // A recycled EditText may still carry the previous item's watcher. Removing it
                // first stops setText below from writing this item's text into the old item.
                Object tag = editText.getTag();
                if (tag instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) tag);
                    editText.setTag((Object) null);
                }
                // The value is loaded before the new watcher is attached, so loading does not
                // count as an edit.
                editText.setText(((PreferenceItem.ValueItem) item).value);
                TextWatcher textWatcher = new TextWatcher() {
                    public final void beforeTextChanged(CharSequence charSequence, int p, int l, int c) {
                    }

                    public final void afterTextChanged(Editable editable) {
                    }

                    // Every change stores the full current text, not just the changed part.
                    public final void onTextChanged(CharSequence charSequence, int p, int l, int c) {
                        ((PreferenceItem.ValueItem) item).value = charSequence.toString();
                    }
                };
                editText.addTextChangedListener(textWatcher);
                // The tag remembers this watcher for removal on the next bind.
                editText.setTag(textWatcher);
                return;
            case 5:
                AppCompatSeekBar seekBar = (AppCompatSeekBar) itemHolder.itemLayout.findViewById(R.id.seek_bar);
                PreferenceItem.ValueItem valueItem3 = (PreferenceItem.ValueItem) item;
                // step must be nonzero, since it divides max. Example: max 3000 and step 500 give
                // setMax(5), and positions 0 to 5 map to 500 through 3000.
                final int maxValue = valueItem3.max;
                final int step = valueItem3.step;
                int stepSize = step;
                // Each seek bar position stands for one step, starting at one step
                seekBar.setMax((maxValue / stepSize) - 1);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public final void onProgressChanged(SeekBar seekBar, int p, boolean z) {
                        // Example: position 2 with step 500 gives 1500, which is shown and stored.
                        int intValue = (p + 1) * step;
                        itemHolder.textView.setText(String.valueOf(intValue));
                        ((PreferenceItem.ValueItem) item).setIntValue(intValue);
                    }
                });
                // Inverse of the mapping above: 1500 / 500 - 1 = 2. A value that is not a multiple
                // of step is truncated, e.g. 1700 lands on position 2.
                int progress = 0;
                if (valueItem3.type == 5) {
                    Integer intValue2 = valueItem3.getIntValue();
                    if (intValue2 != null) {
                        progress = (intValue2.intValue() / valueItem3.step) - 1;
                    }
                }
                // If this moves the bar, the listener may fire and store the snapped value, e.g.
                // 1700 becomes 1500.
                seekBar.setProgress(progress);
                // The label shows the stored value as it is, or one step when nothing is stored.
                int displayValue = step;
                Integer intValue3 = valueItem3.getIntValue();
                if (intValue3 != null) {
                    displayValue = intValue3.intValue();
                }
                itemHolder.textView.setText(String.valueOf(displayValue));
                return;
            default:
                return;
        }
    }

    @Override
    public final int getItemCount() {
        // A null list gives an empty RecyclerView instead of failing.
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        if (this.items == null) {
            return 0;
        }
        return this.items.get(position).type;
    }
}
