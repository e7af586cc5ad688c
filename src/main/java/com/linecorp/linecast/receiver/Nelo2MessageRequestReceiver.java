/*
 * Turns broadcast intents into calls on Nelo2Log. onReceive matches the intent action against
 * ReceiverAction and then takes one of two paths. A MESSAGE request goes to handleLog, which picks
 * a LogPriority from the "priority" extra, stores the other non-empty string extras as custom
 * messages, and then writes the log entry. A CUSTOM_MESSAGE request puts, removes or clears custom
 * messages, as chosen by the "operation" extra. A request with an unknown action, a missing or
 * unknown operation or priority, or a missing key is dropped after a debug log line.
 */
package com.linecorp.linecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.linecorp.linecast.logging.Logger;
import com.symelor.core.Nelo2Log;

import java.util.Locale;

/**
 * Receives broadcast requests to write Symelor logs and to edit Symelor custom messages.
 */

public class Nelo2MessageRequestReceiver extends BroadcastReceiver {
    /**
     * Maps each accepted broadcast action string to a constant; an intent must carry the stored
     * string, not the constant's name.
     */
    enum ReceiverAction {
        MESSAGE("com.linecorp.linecast.android.SYMELOR_MESSAGE"),
        CUSTOM_MESSAGE("com.linecorp.linecast.android.SYMELOR_CUSTOM_MESSAGE");

        /**
         * Held once because values() returns a new array on each call, so fromIntent avoids
         * copying it on every broadcast.
         */
        @NonNull
        @Size(min = 1)
        private final static ReceiverAction[] ALL_TYPES = values();

        @NonNull
        final private String action;

        ReceiverAction(@NonNull String action) {
            this.action = action;
        }

        /**
         * intent object로부터 이 클래스의 {@link ReceiverAction}을 채운다.
         *
         * @return 해당하는 ReceiverAction을 리턴. 해당하는 것이 없다면 null을 리턴한다.
         */
        @Nullable
        static ReceiverAction fromIntent(@NonNull Intent intent) {
            // Matching is exact and case-sensitive; a null action matches nothing, since
            // equals(null) is false, so the loop falls through to the null return.
            String inputAction = intent.getAction();
            for (final ReceiverAction type : ALL_TYPES) {
                if (type.action.equals(inputAction)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Chosen from the "operation" extra by name after upper-casing, so "put", "Put" and "PUT" all
     * select PUT.
     */
    enum CustomLogOperation {
        PUT,
        REMOVE,
        CLEAR
    }

    /**
     * Each constant overrides write to call the Nelo2Log level of the same name, except CRASH; the
     * constant is picked by name from the "priority" extra, so "warn" selects WARN.
     */
    enum LogPriority {
        DEBUG {
            @Override
            void write(@Nullable String errorCode, @Nullable String message, @Nullable String location) {
                Nelo2Log.debug(errorCode, message, location);
            }
        },
        INFO {
            @Override
            void write(@Nullable String errorCode, @Nullable String message, @Nullable String location) {
                Nelo2Log.info(errorCode, message, location);
            }
        },
        WARN {
            @Override
            void write(@Nullable String errorCode, @Nullable String message, @Nullable String location) {
                Nelo2Log.warn(errorCode, message, location);
            }
        },
        ERROR {
            @Override
            void write(@Nullable String errorCode, @Nullable String message, @Nullable String location) {
                Nelo2Log.error(errorCode, message, location);
            }
        },
        FATAL {
            @Override
            void write(@Nullable String errorCode, @Nullable String message, @Nullable String location) {
                Nelo2Log.fatal(errorCode, message, location);
            }
        },
        /**
         * Uses the four-argument fatal with null as the first argument, so errorCode, message and
         * location each move one position right compared with FATAL.
         */
        CRASH {
            @Override
            void write(@Nullable String errorCode, @Nullable String message, @Nullable String location) {
                Nelo2Log.fatal(null, errorCode, message, location);
            }
        };

        abstract void write(@Nullable String errorCode, @Nullable String message, @Nullable String location);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unknown or missing actions are logged at debug level and ignored.
        final ReceiverAction action = ReceiverAction.fromIntent(intent);
        if (action == null) {
            Logger.d("[onReceive] illegal intent received. - " + intent.getAction());
            return;
        }

        switch (action) {
            case MESSAGE:
                handleLog(intent);
                break;

            case CUSTOM_MESSAGE:
                final CustomLogOperation operation;
                try {
                    // Checked before valueOf so that a request without the extra returns here
                    // instead of reaching toUpperCase.
                    if (!intent.hasExtra("operation")) {
                        Logger.d("[customLog] no operation extra.");
                        return;
                    }

                    operation = CustomLogOperation.valueOf(
                            intent.getStringExtra("operation")
                                    .toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException e) {
                    // valueOf throws IllegalArgumentException for a name that matches no constant,
                    // and such requests are dropped.
                    Logger.d("[customLog] illegal operation received. - " + intent.getStringExtra("operation"));
                    return;
                }

                // Both extras are read for every operation; CLEAR uses neither of them.
                final String key = intent.getStringExtra("key");
                final String value = intent.getStringExtra("value");

                switch (operation) {
                    case PUT:
                        // TextUtils.isEmpty treats null and "" alike, so PUT needs a non-empty
                        // key, while its value may be null.
                        if (TextUtils.isEmpty(key)) {
                            Logger.d("[customLog] PUT: no key extra.");
                            return;
                        }

                        Nelo2Log.putCustomMessage(key, value);
                        break;

                    case REMOVE:
                        if (TextUtils.isEmpty(key)) {
                            Logger.d("[customLog] REMOVE: no key extra.");
                            return;
                        }

                        Nelo2Log.removeCustomMessage(key);
                        break;

                    case CLEAR:
                        Nelo2Log.clearCustomMessages();
                        break;
                }
        }
    }

    /**
     * Parses the priority first, stores the extra string extras as custom messages, and only then
     * writes the entry, so those custom messages are already set when write runs.
     */
    private static void handleLog(@NonNull Intent intent) {
        final LogPriority priority;
        try {
            if (!intent.hasExtra("priority")) {
                Logger.d("[log] no priority extra.");
                return;
            }

            // Locale.ENGLISH keeps the upper-casing independent of the device locale; under
            // Turkish rules "info" would become "İNFO" and would match no constant.
            priority = LogPriority.valueOf(
                    intent.getStringExtra("priority").toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            Logger.d("[log] illegal priority received. - " + intent.getStringExtra("priority"));
            return;
        }

        final String errorCode = intent.getStringExtra("error-code");
        final String message = intent.getStringExtra("message");
        final String location = intent.getStringExtra("location");

        for (String extraKey : intent.getExtras().keySet()) {
            // Every other non-empty string extra is forwarded as a custom message.
            if ("priority".equals(extraKey) ||
                    "error-code".equals(extraKey) ||
                    "message".equals(extraKey) ||
                    "location".equals(extraKey)) {

                continue;
            }

            // Non-string extras are skipped. Example: extras {priority:"info", message:"m",
            // tag:"a", count:3, note:""} put only tag=a, because count is an int and note is
            // empty.
            final Object value = intent.getExtras().get(extraKey);
            if (value == null || !(value instanceof String)) {
                continue;
            }

            final String valueInString = (String) value;
            if (!TextUtils.isEmpty(valueInString)) {
                Logger.v(String.format("[log] custom log requested - %s, %s", String.valueOf(extraKey), String.valueOf(valueInString)));
                Nelo2Log.putCustomMessage(extraKey, valueInString);
            }
        }

        Logger.v(String.format("[log] log requested - %s(%s, %s, %s)",
                priority.name(), String.valueOf(errorCode), String.valueOf(message), String.valueOf(location)));
        // handleLog never removes the custom messages it put above; a CUSTOM_MESSAGE request with
        // REMOVE or CLEAR is how this class drops them.
        priority.write(errorCode, message, location);
    }
}
