/*
 * Builds poll windows from a category key and a type key looked up in a two-level map filled once
 * in the constructor. COMMON holds FLOAT_VIEW and POLL_MENU, and yesno, like and general each hold
 * CREATE, PARTICIPATE and RESULT. Each lookup builds a new window. The poll-kind windows get their
 * sub type set, so PARTICIPATE and RESULT can share one class and still tell the phases apart. An
 * unknown category or type yields null rather than an error.
 */
package com.linecorp.linecast.ui.poll.windows;

import java.util.HashMap;

public final class PollWindowFactory {

    /**
     * Deferred constructor, so a fresh window is made on each request instead of one being shared.
     */
    interface WindowCreator {
        PollWindow create();
    }

    /**
     * Outer key is the category, inner key the type; initial capacities follow the entry counts
     * put below.
     */
    private HashMap<String, HashMap<String, WindowCreator>> windowFactories = new HashMap<>(4);

    public PollWindowFactory() {
        final HashMap<String, WindowCreator> commonWindow = new HashMap<>(2);
        windowFactories.put("COMMON", commonWindow);
        commonWindow.put("FLOAT_VIEW", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new FloatViewPollWindow();
            }
        });
        commonWindow.put("POLL_MENU", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new PollMenuPollWindow();
            }
        });

        final HashMap<String, WindowCreator> yesnoWindow = new HashMap<>(3);
        windowFactories.put("yesno", yesnoWindow);
        yesnoWindow.put("CREATE", new WindowCreator() {
            @Override
            public final PollWindow create() {
                // setSubType returns PollWindow, so the created window carries CREATE in its
                // arguments.
                return new CreateYesNoPollWindow().setSubType("CREATE");
            }
        });
        yesnoWindow.put("PARTICIPATE", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new ParticipateYesNoPollWindow().setSubType("PARTICIPATE");
            }
        });
        // RESULT reuses the participate class; the RESULT sub type is what isSubTypeResult checks.
        yesnoWindow.put("RESULT", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new ParticipateYesNoPollWindow().setSubType("RESULT");
            }
        });

        final HashMap<String, WindowCreator> likeWindow = new HashMap<>(3);
        windowFactories.put("like", likeWindow);
        likeWindow.put("CREATE", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new CreateLikePollWindow().setSubType("CREATE");
            }
        });
        likeWindow.put("PARTICIPATE", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new ParticipateLikePollWindow().setSubType("PARTICIPATE");
            }
        });
        likeWindow.put("RESULT", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new ParticipateLikePollWindow().setSubType("RESULT");
            }
        });

        final HashMap<String, WindowCreator> generalWindow = new HashMap<>(3);
        windowFactories.put("general", generalWindow);
        generalWindow.put("CREATE", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new CreateGeneralPollWindow().setSubType("CREATE");
            }
        });
        generalWindow.put("PARTICIPATE", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new ParticipateGeneralPollWindow().setSubType("PARTICIPATE");
            }
        });
        generalWindow.put("RESULT", new WindowCreator() {
            @Override
            public final PollWindow create() {
                return new ParticipateGeneralPollWindow().setSubType("RESULT");
            }
        });
    }


    /**
     * Example: ("like", "RESULT") gives a new ParticipateLikePollWindow with sub type RESULT;
     * ("like", "EDIT") finds no creator and returns null.
     */
    public final PollWindow createPollWindow(String category, String type) {
        HashMap<String, WindowCreator> windows = windowFactories.get(category);
        if (windows == null) {
            return null;
        }
        WindowCreator windowCreator = windows.get(type);
        if (windowCreator == null) {
            return null;
        }
        return windowCreator.create();
    }

    /**
     * True only for COMMON, yesno, like and general; a true result does not promise that a given
     * type exists.
     */
    public final boolean hasCategory(String category) {
        return windowFactories.containsKey(category);
    }

}
