/*
 * Shows the voice effects as a four-column grid and reports taps on an event bus. Three static
 * lists run in parallel by index: effect ids are fixed at class load, and display labels and icon
 * drawables are filled from resources in onCreateView before the adapter is attached. Each bound
 * cell reads all three lists at its position and highlights itself when its id equals
 * selectedEffect. A tap posts an EffectEvent but does not change selectedEffect; the caller sets
 * it through setSelectedEffect.
 */
package com.linecorp.linecast.prototype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VoiceEffectListFragment extends P7BaseFragment {
    /**
     * Id of the no-effect entry, stored at index 0 of VOICE_EFFECTS.
     */
    public static String NONE_SELECT_EFFECT = "none";

    /**
     * Posted on the bus when a cell is tapped; effectName is the id from VOICE_EFFECTS, not the
     * on-screen label.
     */
    public static final class EffectEvent {

        public String effectName;
        public boolean selected;

        public final boolean isSelected() {
            return this.selected;
        }

        public final String getEffectName() {
            return this.effectName;
        }

        public EffectEvent(String effectName, boolean selected) {
            this.effectName = effectName;
            this.selected = selected;
        }
    }

    /**
     * Starts equal to NONE_SELECT_EFFECT, so the no-effect cell is highlighted until
     * setSelectedEffect is called.
     */
    String selectedEffect = "none";

    private RecyclerView recyclerView;

    /**
     * Stays null until setEventBus; with no bus, taps post nothing.
     */
    EventBus eventBus;

    /**
     * Effect ids, compared by equals with selectedEffect and sent in events; each index must match
     * the label and icon at the same index.
     */
    public final static List<String> VOICE_EFFECTS = new ArrayList<String>();
    public final static List<String> VOICE_EFFECTS_NAME = new ArrayList<String>();
    public final static List<Integer> VOICE_EFFECTS_ICON = new ArrayList<Integer>();

    static {
        VOICE_EFFECTS.add(0, NONE_SELECT_EFFECT);
        VOICE_EFFECTS.add(1, "minions");
        VOICE_EFFECTS.add(2, "Ailen");
        VOICE_EFFECTS.add(3, "Annoying Fruit");
        VOICE_EFFECTS.add(4, "robot");
        VOICE_EFFECTS.add(5, "parrot");
        VOICE_EFFECTS.add(6, "echolight");
        VOICE_EFFECTS.add(7, "echoheavy");
        VOICE_EFFECTS.add(8, "ghost");
        VOICE_EFFECTS.add(9, "devil");
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSelectedEffect(String effect) {
        selectedEffect = effect;
    }

    public String getSelectedEffect() {
        return selectedEffect;
    }

    /**
     * The labels and icons must be filled before the adapter is set, since binding reads them by
     * position. Ten items in four columns give three rows of 4, 4 and 2.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_effect_recycler_view, container, false);
        initVoiceEffectName();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new VoiceEffectAdapter(getActivity()));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        return view;
    }

    /**
     * Reads labels through getActivity(), so the fragment must be attached; the order of adds must
     * follow VOICE_EFFECTS, e.g. index 2 pairs the id "Ailen" with the alien label and icon.
     */
    private void initVoiceEffectName() {
        VOICE_EFFECTS_NAME.add(0, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_noeffect));
        VOICE_EFFECTS_NAME.add(1, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_minions));
        VOICE_EFFECTS_NAME.add(2, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_alien));
        VOICE_EFFECTS_NAME.add(3, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_annoying));
        VOICE_EFFECTS_NAME.add(4, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_robot));
        VOICE_EFFECTS_NAME.add(5, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_parrot));
        VOICE_EFFECTS_NAME.add(6, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_lightecho));
        VOICE_EFFECTS_NAME.add(7, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_heavyecho));
        VOICE_EFFECTS_NAME.add(8, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_ghost));
        VOICE_EFFECTS_NAME.add(9, getActivity().getResources().getString(R.string.liveglobal_chat_effectbutton_devil));

        VOICE_EFFECTS_ICON.add(0, R.drawable.voice_effect_none);
        VOICE_EFFECTS_ICON.add(1, R.drawable.voice_effect_minions);
        VOICE_EFFECTS_ICON.add(2, R.drawable.voice_effect_alien);
        VOICE_EFFECTS_ICON.add(3, R.drawable.voice_effect_annoy);
        VOICE_EFFECTS_ICON.add(4, R.drawable.voice_effect_robot);
        VOICE_EFFECTS_ICON.add(5, R.drawable.voice_effect_parrot);
        VOICE_EFFECTS_ICON.add(6, R.drawable.voice_effect_echo_light);
        VOICE_EFFECTS_ICON.add(7, R.drawable.voice_effect_echo_heavy);
        VOICE_EFFECTS_ICON.add(8, R.drawable.voice_effect_ghost);
        VOICE_EFFECTS_ICON.add(9, R.drawable.voice_effect_devil);
    }

    /**
     * Holds the label, icon and frame views of one cell so binding does not look them up again.
     */
    static final class EffectViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final ImageView iconView;
        private final View frameView;

        private EffectViewHolder(final View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.image);
            frameView = itemView.findViewById(R.id.voice_frame);
        }
    }

    /**
     * The item count comes from VOICE_EFFECTS alone, so the label and icon lists must hold at
     * least as many entries, or binding throws IndexOutOfBoundsException.
     */
    final class VoiceEffectAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;

        VoiceEffectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new EffectViewHolder(inflater.inflate(R.layout.voice_effect_item, parent, false));
        }

        @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            EffectViewHolder viewHolder = (EffectViewHolder) holder;
            final String effect = VOICE_EFFECTS.get(position);
            String effectName = VOICE_EFFECTS_NAME.get(position);
            int effectIcon = VOICE_EFFECTS_ICON.get(position);
            viewHolder.nameView.setText(effectName);
            viewHolder.iconView.setImageResource(effectIcon);
            // Selected cells get a selected frame and white text, all others the white30 color;
            // both branches set every property because a recycled view keeps its old state.
            if (selectedEffect.equals(effect)) {
                viewHolder.frameView.setSelected(true);
                viewHolder.nameView.setTextColor(Color.WHITE);
            } else {
                viewHolder.frameView.setSelected(false);
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.white30));
            }

            // A new listener is set on every bind so it captures this position's id.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (eventBus != null) {
                        // Tapping the selected cell asks to clear it: with "robot" selected it
                        // posts ("none", false), with "none" selected it posts ("none", true).
                        // Tapping any other cell posts (its id, false).
                        if (selectedEffect.equals(effect)) {
                            eventBus.post(new EffectEvent(NONE_SELECT_EFFECT, selectedEffect.equals(NONE_SELECT_EFFECT)));
                        } else {
                            eventBus.post(new EffectEvent(effect, false));
                        }
                    }
                }
            });
        }

        @Override public final int getItemCount() {
            return VOICE_EFFECTS.size();
        }
    }
}
