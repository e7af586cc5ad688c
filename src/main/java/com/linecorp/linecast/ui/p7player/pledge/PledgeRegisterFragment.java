/*
 * Lets a broadcaster enter a mission title, a ruby amount and a duration, then submit them as a
 * pledge registration. show adds the fragment under TAG, and onCreateView binds the views, lets
 * positive server config override the min and max durations, and then builds the pickers in
 * initView. Text, picker and focus listeners all feed updateView, which toggles the delete buttons
 * and the save button. onClickSave validates the input and calls save, which sends the request; on
 * success it posts ItemCreated and then Close on EventBus. Removing the fragment is left to
 * whoever receives Close.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PledgeApi;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServiceConfigView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.DelayedValue;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.StringUtils;
import com.linecorp.linecast.widget.NumberPickerEx;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class PledgeRegisterFragment extends P7BaseFragment {

    private static final String TAG = "PledgeRegisterFragment";
    /**
     * Milliseconds in one hour; every duration here is held in milliseconds.
     */
    private static final long ONE_HOUR_MS = 3_600_000;
    /**
     * Inclusive lower bound: an amount of 50 is accepted and 49 is rejected in onClickSave.
     */
    private static final long MIN_RUBY_COUNT = 50;
    /**
     * Inclusive upper bound: an amount of 1,000,000 is accepted and 1,000,001 is rejected.
     */
    private static final long MAX_RUBY_COUNT = 1_000_000;
    /**
     * 48 hours, which is 172,800,000 ms; this is the default maximum before any server value
     * replaces it.
     */
    private static final long MAX_DURATION_MS = 48 * ONE_HOUR_MS;

    @Bind(R.id.edit_mission_title) EditText missionTitle;
    @Bind(R.id.delete_mission_title) View deleteMissionTitle;
    @Bind(R.id.edit_mission_ruby) EditText missionRuby;
    @Bind(R.id.delete_mission_ruby) View deleteMissionRuby;

    @Bind(R.id.number_hour) NumberPickerEx numberHour;
    @Bind(R.id.number_minute) NumberPicker numberMinute;
    @Bind(R.id.save) View saveButton;

    /**
     * Formats the hour picker labels. Value 0 shows the minimum duration as fractional hours; for
     * example, 1,800,000 ms becomes "0.5". Every other value prints as whole hours.
     */
    private final NumberPicker.Formatter defaultFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            String formatted;
            if (value == 0) {
                float flt = (float) getMinHoursMs() / (float) ONE_HOUR_MS;
                formatted = String.format(Locale.ENGLISH, "%.1f", flt);
            } else {
                formatted = String.format(Locale.ENGLISH, "%d", value);
            }
            return formatted;
        }
    };

    /**
     * Plain integer labels, used for both pickers when the minute mode flag is on.
     */
    private static final NumberPicker.Formatter formatterUseMinutesForTesting = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.ENGLISH, "%d", value);
        }
    };

    /**
     * The last field that gained focus. It decides which delete button may show and where
     * restoreKeyboard puts focus.
     */
    private View lastFocusView;

    /**
     * While this holds TRUE, onClickSave returns without doing anything.
     */
    private final DelayedValue<Boolean> preventDuplicatedActionFlag = new DelayedValue<>();

    public static void show(FragmentManager fm, int id) {
        // Removing any existing instance first keeps at most one fragment under TAG.
        close(fm);

        // commitAllowingStateLoss lets this run even after the activity saved its state, at the
        // cost that the change may not survive a restore.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.broadcasting_category_slide_in_anim, R.anim.broadcasting_category_slide_out_anim)
                .add(id, new PledgeRegisterFragment(), TAG)
                .commitAllowingStateLoss();
    }

    public static Fragment getCurrent(FragmentManager fm) {
        return fm.findFragmentByTag(TAG);
    }

    public static void close(FragmentManager fm) {
        Fragment fragment = getCurrent(fm);
        if (fragment != null) {
            fm.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pledge_register, container, false);
        ButterKnife.bind(this, view);

        // Server-provided durations override the defaults only when positive
        OnAirConfigView minConfigView = (OnAirConfigView) GlobalConfigManager.getInstance().revisionUpdator.onAirConfigRevisionUpdator.getData();
        ServiceConfigView minServiceConfigView;
        long minPledgeDuration;
        if (minConfigView == null || (minServiceConfigView = minConfigView.getServiceConfigView()) == null
                || (minPledgeDuration = minServiceConfigView.getMinPledgeDuration()) <= 0L) {
            // The fallback keeps the current field value, which starts at ONE_HOUR_MS.
            minPledgeDuration = minDurationMs;
        }
        minDurationMs = minPledgeDuration;

        // The maximum is resolved the same way, with MAX_DURATION_MS as its starting fallback.
        OnAirConfigView maxConfigView = (OnAirConfigView) GlobalConfigManager.getInstance().revisionUpdator.onAirConfigRevisionUpdator.getData();
        ServiceConfigView maxServiceConfigView;
        long maxPledgeDuration;
        if (maxConfigView == null || (maxServiceConfigView = maxConfigView.getServiceConfigView()) == null
                || (maxPledgeDuration = maxServiceConfigView.getMaxPledgeDuration()) <= 0L) {
            maxPledgeDuration = maxDurationMs;
        }
        maxDurationMs = maxPledgeDuration;

        // initView reads getMinHoursMs and maxDurationMs, so it must run after both overrides.
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        KeyboardUtils.hideKeyboard(getActivity());

        // Listeners come off before unbind nulls the fields, so a late callback cannot reach
        // updateView and touch a null view.
        missionTitle.removeTextChangedListener(textWatcher);
        missionTitle.setOnFocusChangeListener(null);

        missionRuby.removeTextChangedListener(textWatcher);
        missionRuby.setOnFocusChangeListener(null);

        numberHour.setOnValueChangedListener(null);
        numberMinute.setOnValueChangedListener(null);

        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Puts focus and the soft keyboard back on the last focused field, defaulting to the title
     * field. It does nothing once the fragment is no longer available.
     */
    public void restoreKeyboard() {
        if (!FragmentUtils.isAvailable(this)) {
            return;
        }

        if (lastFocusView == null) {
            lastFocusView = missionTitle;
        }

        lastFocusView.requestFocus();
        KeyboardUtils.showKeyboardForView(getActivity(), lastFocusView);
    }

    private void initView() {
        // Integer division truncates. A minimum of 3,600,000 ms gives 1, and the 48-hour maximum
        // gives 48, which yields 48 labels. A half-hour minimum gives 0, whose label is "0.5".
        int minValue = (int) (getMinHoursMs() / ONE_HOUR_MS);
        int maxValue = (int) (maxDurationMs / ONE_HOUR_MS);
        numberHour.setMinValue(minValue);
        numberHour.setMaxValue(maxValue);
        numberHour.setValue(minValue);

        // The label array must have exactly one entry per value from min to max, or NumberPicker
        // rejects it.
        String[] displayedValues = new String[maxValue - minValue + 1];
        for (int i = minValue, j = 0; i <= maxValue; i++, j++) {
            displayedValues[j] = defaultFormatter.format(i);
        }

        numberHour.setDisplayedValues(displayedValues);
        numberHour.setOnValueChangedListener(valueChangeListener);

        // Calls NumberPicker's private changeValueByOne(true) through reflection
        try {
            Method method = NumberPicker.class.getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(numberHour, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The minute picker covers 0 to 59 and is only made visible here when useMinuteOnRegister
        // is on.
        numberMinute.setMinValue(0);
        numberMinute.setMaxValue(59);
        numberMinute.setValue(0);

        numberMinute.setOnValueChangedListener(valueChangeListener);

        if (FeatureFlags.useMinuteOnRegister.isEnabled()) {
            // The labels are cleared before the range is widened to start at 0, so the picker
            // formats raw numbers instead of indexing the shorter label array.
            numberHour.setDisplayedValues(null);
            numberHour.setMinValue(0);
            numberMinute.setVisibility(View.VISIBLE);
            numberHour.setFormatter(formatterUseMinutesForTesting);
            numberMinute.setFormatter(formatterUseMinutesForTesting);
        }

        missionTitle.addTextChangedListener(textWatcher);
        missionTitle.setOnFocusChangeListener(onFocusChangeListener);

        missionRuby.addTextChangedListener(textWatcher);
        missionRuby.setOnFocusChangeListener(onFocusChangeListener);

        if (FeatureFlags.useDefaultInputOnRegister.isEnabled()) {
            // Test defaults: a unique title from the current time, 100 rubies (within the 50 to
            // 1,000,000 range) and one hour.
            missionTitle.setText("test-" + System.currentTimeMillis());
            missionRuby.setText("100");
            numberHour.setValue(1);
        }
    }

    /**
     * These defaults are what onCreateView falls back to when the server gives no positive value.
     */
    private long minDurationMs = ONE_HOUR_MS;
    private long maxDurationMs = MAX_DURATION_MS;

    /**
     * Returns the minimum duration in milliseconds; it is used both for the picker range and for
     * the value-0 duration.
     */
    private long getMinHoursMs() {
        // Flavor check: the beta flavor uses a half-hour minimum
        if ("real".equals("beta")) {
            return ONE_HOUR_MS / 2;
        }

        return minDurationMs;
    }

    private void updateView() {
        if (!FragmentUtils.isAvailable(this)) {
            return;
        }

        // Reads both fields afresh on each call, because any listener may have triggered it.
        String title = missionTitle.getText().toString();
        String ruby = missionRuby.getText().toString();

        // A delete button shows only for the focused field and only while that field has text.
        if (!TextUtils.isEmpty(title) && this.lastFocusView == missionTitle) {
            deleteMissionTitle.setVisibility(View.VISIBLE);
        } else {
            deleteMissionTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(ruby) && this.lastFocusView == missionRuby) {
            deleteMissionRuby.setVisibility(View.VISIBLE);
        } else {
            deleteMissionRuby.setVisibility(View.GONE);
        }

        // Save needs both fields non-blank. A title of only spaces still shows its delete button
        // but keeps save disabled.
        saveButton.setEnabled(!(StringUtils.isBlank(title)) && !(StringUtils.isBlank(ruby)));
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit in either field re-evaluates the buttons.
            updateView();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private final NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Picker changes also call updateView, although the result depends only on the text
            // fields and focus.
            updateView();
        }
    };

    @OnClick(R.id.delete_mission_title)
    void onClickDeleteMissionTitle() {
        missionTitle.setText("");
    }

    @OnClick(R.id.delete_mission_ruby)
    void onClickDeleteMissionRuby() {
        missionRuby.setText("");
    }

    @OnClick(R.id.save)
    void onClickSave() {
        if (!FragmentUtils.isAvailable(this)) {
            return;
        }

        if (Boolean.TRUE.equals(preventDuplicatedActionFlag.value)) {
            return;
        }

        // The guard is set before validation, so even a tap that fails validation blocks repeats
        // for 1000 ms.
        preventDuplicatedActionFlag.setValueDelayed(true, false, 1000L);

        // TextUtils.isEmpty does not trim, so a title of spaces gets past this check.
        if (TextUtils.isEmpty(missionTitle.getText().toString())) {
            UiUtil.showInformWithCallbacks(
                    getContext(), getString(R.string.liveglobal_mission_popupdesc_missingtitle),
                    null, null
            );
            return;
        }

        // getRubyCount returns 0 for empty or unparsable text, so such input lands on the
        // not-enough popup.
        long ruby = getRubyCount();
        if (ruby < MIN_RUBY_COUNT) {
            UiUtil.showInformWithCallbacks(
                    getContext(), getString(R.string.liveglobal_mission_popupdesc_notenoughrubies),
                    null, null
            );
            return;
        }

        // Both ruby checks must pass before save runs; any rejection shows a popup and returns.
        if (MAX_RUBY_COUNT < ruby) {
            UiUtil.showInformWithCallbacks(
                    getContext(), getString(R.string.liveglobal_mission_popupdesc_toomanyrubies),
                    null, null
            );
            return;
        }
        save();
    }

    @OnClick(R.id.close)
    void onClickClose() {
        close();
    }

    /**
     * Only posts a Close event with no info; the fragment stays attached until a subscriber
     * removes it.
     */
    private void close() {
        EventBus.getDefault().post(PledgeEvent.create(PledgeEvent.PledgeEventType.Close, null));
    }

    private int getRubyCount() {
        // An empty field counts as zero.
        if (TextUtils.isEmpty(missionRuby.getText().toString())) {
            return 0;
        }

        try {
            // Text beyond int range, such as "9999999999", throws here, is logged and becomes 0. A
            // signed value such as "-5" parses and is then rejected as too small.
            return Integer.parseInt(missionRuby.getText().toString());
        } catch (NumberFormatException e) {
            Logger.logException(e);
            return 0;
        }
    }

    private long getDurationMs() {
        if (FeatureFlags.useMinuteOnRegister.isEnabled()) {
            // Minute mode: hours times 3,600,000 plus minutes times 60,000; 1 hour 30 minutes
            // gives 5,400,000 ms.
            return (long) numberHour.getValue() * ONE_HOUR_MS + numberMinute.getValue() * 60_000;
        }

        // Without minute mode, value 0 exists only when the minimum truncated to 0 hours, and it
        // maps to that exact minimum, for example 1,800,000 ms.
        if (numberHour.getValue() == 0) {
            return getMinHoursMs();
        }

        // Whole hours; a value of 3 gives 10,800,000 ms.
        return (long) numberHour.getValue() * ONE_HOUR_MS;
    }

    private void save() {
        String name = missionTitle.getText().toString();
        int amount = getRubyCount();
        long durationMs = getDurationMs();
        // The title is sent as typed; the amount and duration are the values onClickSave just
        // validated.
        PledgeRegistrationRequest request = new PledgeRegistrationRequest(name, amount, durationMs);

        LifecycleObservedApiSubscriber callback = new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                // The success payload is a ResultContainer wrapping the created PledgeInfoView.
                PledgeInfoView pledgeInfoView = (PledgeInfoView) ((ResultContainer) result).getResult();

                PledgeEvent pledgeEvent = PledgeEvent.create(PledgeEvent.PledgeEventType.ItemCreated, pledgeInfoView);
                EventBus.getDefault().post(pledgeEvent);

                // ItemCreated is posted before Close, so subscribers get the new pledge before the
                // close request.
                PledgeRegisterFragment.this.close();
            }

            @Override
            public void handleUnhandledError(Throwable t) {
                // A 400 response is shown as the disallowed-word popup; getString throws once the
                // fragment is detached, so any exception here is dropped.
                if (t instanceof BaseResponse && ((BaseResponse) t).code == 400) {
                    try {
                        UiUtil.showInformWithCallbacks(getContext(), PledgeRegisterFragment.this.getString(R.string.liveglobal_mission_popupdesc_wordnotallowed), null, null);
                    } catch (Exception ignored) {
                    }
                } else {
                    // Every other error becomes a toast with the message ErrorMapper picks.
                    UiUtil.showToastResource(ErrorMapper.messageForError(t));
                }
            }
        };

        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7PledgeApi.class).register(request), callback, false);
    }

    private void mockSave() {
    }

    /**
     * Event posted on the default EventBus for registration outcomes. info carries the created
     * pledge for ItemCreated and is null for Close.
     */
    public static final class PledgeEvent {
        public final PledgeEventType type;
        public final PledgeInfoView info;

        private PledgeEvent(PledgeEventType type, PledgeInfoView info) {
            this.type = type;
            this.info = info;
        }

        protected static PledgeEvent create(PledgeEventType type, PledgeInfoView info) {
            return new PledgeEvent(type, info);
        }

        public enum PledgeEventType {
            ItemCreated,
            Close
        }

        @Override
        public String toString() {
            // Close events have no info, so their name prints as null.
            String str = "Type:" + type.name() + ", name : " + (info == null ? null : info.getTitle());
            return str;
        }
    }

    /**
     * Records a field only when it gains focus, and never clears lastFocusView on loss, so it
     * keeps the most recent field.
     */
    private final View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                PledgeRegisterFragment.this.lastFocusView = v;
                updateView();
            }
        }
    };
}
