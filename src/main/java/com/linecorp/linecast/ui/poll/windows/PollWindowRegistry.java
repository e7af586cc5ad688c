/*
 * Maps a group and a window name to a factory that builds a fresh poll window. COMMON holds the
 * floating icon and the type menu, and the yesno, like and general groups each hold CREATE,
 * PARTICIPATE and RESULT. createWindow walks the two map levels and returns null when either key
 * is unknown; hasGroup lets callers test a group first. The constructor fills the map, and no
 * method here changes it afterwards.
 */
package com.linecorp.linecast.ui.poll.windows;

import java.util.HashMap;

public final class PollWindowRegistry {
    /**
     * The factories here build a new window on every call instead of reusing one.
     */
    interface WindowFactory {
        PollWindow create();
    }

    private HashMap<String, HashMap<String, WindowFactory>> factories;

    public PollWindowRegistry() {
        this.factories = new HashMap(4);
        HashMap<String, WindowFactory> commonGroup = new HashMap(2);
        this.factories.put("COMMON", commonGroup);
        commonGroup.put("FLOAT_VIEW", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new FloatPollWindow();
            }
        });
        commonGroup.put("POLL_MENU", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new PollMenuPollWindow();
            }
        });
        HashMap<String, WindowFactory> yesnoGroup = new HashMap(3);
        this.factories.put("yesno", yesnoGroup);
        yesnoGroup.put("CREATE", new WindowFactory() {
            @Override
            public PollWindow create() {
                // The phase set here is stored in the window's arguments before the window is ever
                // attached.
                return new CreateYesNoPollWindow().setPhaseType("CREATE");
            }
        });
        yesnoGroup.put("PARTICIPATE", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new ParticipateYesNoPollWindow().setPhaseType("PARTICIPATE");
            }
        });
        yesnoGroup.put("RESULT", new WindowFactory() {
            @Override
            public PollWindow create() {
                // RESULT uses the same class as PARTICIPATE; only the phase type differs, and the
                // window reads it through isResultPhase.
                return new ParticipateYesNoPollWindow().setPhaseType("RESULT");
            }
        });
        HashMap<String, WindowFactory> likeGroup = new HashMap(3);
        this.factories.put("like", likeGroup);
        likeGroup.put("CREATE", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new CreateLikePollWindow().setPhaseType("CREATE");
            }
        });
        likeGroup.put("PARTICIPATE", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new ParticipateLikePollWindow().setPhaseType("PARTICIPATE");
            }
        });
        likeGroup.put("RESULT", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new ParticipateLikePollWindow().setPhaseType("RESULT");
            }
        });
        HashMap<String, WindowFactory> generalGroup = new HashMap(3);
        this.factories.put("general", generalGroup);
        generalGroup.put("CREATE", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new CreateGeneralPollWindow().setPhaseType("CREATE");
            }
        });
        generalGroup.put("PARTICIPATE", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new ParticipateGeneralPollWindow().setPhaseType("PARTICIPATE");
            }
        });
        generalGroup.put("RESULT", new WindowFactory() {
            @Override
            public PollWindow create() {
                return new ParticipateGeneralPollWindow().setPhaseType("RESULT");
            }
        });
    }

    /**
     * Example: (like, RESULT) gives a new ParticipateLikePollWindow with phase RESULT. (yesno,
     * FLOAT_VIEW) gives null, because FLOAT_VIEW exists only under COMMON. A null group or name
     * also yields null, since HashMap accepts null keys.
     */
    public final PollWindow createWindow(String group, String name) {
        HashMap<String, WindowFactory> groupFactories = this.factories.get(group);
        if (groupFactories == null) {
            return null;
        }
        WindowFactory factory = groupFactories.get(name);
        if (factory == null) {
            return null;
        }
        return factory.create();
    }
    /**
     * This checks only the outer key, so true does not promise that any particular name exists in
     * the group.
     */
    public final boolean hasGroup(String group) {
        return this.factories.containsKey(group);
    }
}
