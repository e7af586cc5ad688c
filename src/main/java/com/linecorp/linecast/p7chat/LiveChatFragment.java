/*
 * Hosts a live stream's chat: it owns a ChatConnectionManager, gives it a room through
 * setChatTarget or updatePlayInfo, and (re)connects it through setChatVisible, while also acting
 * as that manager's listener. onMessage sorts incoming payloads by type: some go only to the
 * listener, some are only appended to the chat list through addPayloads, and some do both.
 * Listener work is posted to mainHandler, and each runnable checks again that the fragment is
 * alive before it acts. It also sends flying messages with a guard against overlapping requests,
 * streams chat history into the adapter, and shares one ActiveViewerManager with the adapter, the
 * connection manager and the gift views.
 */
package com.linecorp.linecast.p7chat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ReactionApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiException2;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.SendFlyingMessageRequest;
import com.linecorp.linecast.gift.GiftMessageAnimationManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.GuideMessageData;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.VoiceEffectData;
import com.linecorp.linecast.prototype.CustomPayloadContainer;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import rx.android.schedulers.AndroidSchedulers;

public class LiveChatFragment extends BaseChatFragment implements ChatConnectionManager.ChatConnectionListener {
	public static final String TAG = "LiveChatFragment";

	/**
	 * Set when a kickoutStream payload arrives; nothing in this class resets it.
	 */
	public boolean kickedOut = false;
	/**
	 * Holds the room ids, url and retry counter that this fragment writes and the manager reads
	 * when it connects.
	 */
	public final ChatConnectionManager presenter = new ChatConnectionManager(this);

	private boolean isCompact;
	private boolean isLoading = false;
	/**
	 * Allows only one flying-message request at a time; every callback path of that request clears
	 * it.
	 */
	private boolean isSendingFlyingMessage = false;

	/**
	 * Receives connection-level events (reset, system message, clear) and is cleared in onDetach.
	 */
	public ChatEventListener2 listener2;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read only once the activity exists.
		isCompact = DeviceUtils.isCompact(getActivity());
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// With no open connection, setChatVisible(false) resets the retry counter and starts
		// connecting without clearing the list.
		if (!presenter.isConnected()) {
			setChatVisible(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The socket is dropped in onDestroy, not onStop, so the chat stays connected while the
		// fragment is only stopped.
		presenter.disconnect();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Any runnable posted earlier that runs after detach then finds no listener2 and does
		// nothing.
		listener2 = null;
		super.onDetach();
	}

	public final void sendSyncProfile() {
		ChatConnectionManager presenter = this.presenter;
		if (presenter.isConnected()) {
			// The profile sync carries an empty object as its data and is dropped silently when
			// not connected.
			String json = Payload.toJson(new Payload<>(PayloadType.SYNC_PROFILE, new Object()));
			presenter.webSocket.send(json);
		}
	}

	@Override
	public final void setChatVisible(boolean visible) {
		// Rows are cleared only when visible is true. Both cases reset connectAttempts to 0 before
		// connect2, so each call starts a fresh retry count.
		if (visible) clearChat();
		presenter.connectAttempts = 0;
		presenter.connect2();
	}

	@Override
	public final String getRoomId() {
		return presenter.chatRoomId;
	}

	@Override
	public final void updatePlayInfo(PlayInfoView view) {
		super.updatePlayInfo(view);
		if (view != null) {
			// Keeps the current program id and takes the stream id and url from the play info; a
			// null view leaves the target unchanged.
			this.setChatTarget(presenter.channelChatRoomId, view.getStream().getStreamId(), view.getChatRoomUrl());
		}
	}

	/**
	 * Only stores the target; no connection starts until connect2 runs through setChatVisible or
	 * onReadyToConnect.
	 */
	public final void setChatTarget(String programId, String streamId, @NonNull String url) {
		presenter.chatRoomId = streamId;
		presenter.channelChatRoomId = programId;
		presenter.url = url;
	}

	@Override
	protected final void onActionCompleted() {
		presenter.requestChatRoomId();
	}

	@Override
	protected final void addPayload(Payload payload) {
		// Outgoing payloads are stamped with whatever stream and program ids the presenter holds
		// at this moment.
		payload.setStreamId(presenter.chatRoomId);
		payload.setProgramId(presenter.channelChatRoomId);
	}

	public final void setGiftMessagesHidden(boolean hidden) {
		if (!ComponentUtils.isFragmentAlive(this)) return;

		if (hidden) {
			// Hiding pushes the gift views down by a full screen height, and showing sets the
			// offset back to 0. The four views move together, but only giftMessageGroup is
			// null-checked.
			int offset = DisplayUtils.getScreenHeight();
			if (giftMessageGroup != null) {
				giftMessageGroup.setTranslationY(offset);
				giftFullParticleBottom.setTranslationY(offset);
				giftFullParticleTop.setTranslationY(offset);
				giftMessageGroupFull.setTranslationY(offset);
			}
		} else {
			if (giftMessageGroup != null) {
				giftMessageGroup.setTranslationY(0);
				giftFullParticleBottom.setTranslationY(0);
				giftFullParticleTop.setTranslationY(0);
				giftMessageGroupFull.setTranslationY(0);
			}
		}
	}

	/**
	 * Forwards the payload to listener.onPayload from mainHandler, and skips it if the fragment is
	 * gone or no listener is set when the runnable runs.
	 */
	private void getSentAt(final Payload payload) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
					listener.onPayload(payload);
				}
			}
		});
	}

	/**
	 * Same posting pattern, but the listener receives onDone and decides when to run it; onDone
	 * may be null.
	 */
	private void dispatchPayloadThen(final Payload payload, final Runnable onDone) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
					listener.onPayloadThen(payload, onDone);
				}
			}
		});
	}

	/**
	 * The flag is true for an admin assignment and false for a removal.
	 */
	private void dispatchAdminPayload(final Payload payload, final boolean flag) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
					listener.onPayloadFlagged(payload, flag);
				}
			}
		});
	}

	/**
	 * The flag is true for a block and false for an unblock.
	 */
	private void dispatchBlockPayload(final Payload payload, final boolean flag) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
					listener.onPayloadSentFlagged(payload, flag);
				}
			}
		});
	}

	@Override
	public final void onConnected(ChatConnectionManager manager) {
		// Alive is checked before posting and again inside the runnable, since the fragment can be
		// torn down between the two.
		if (!ComponentUtils.isFragmentAlive(this)) return;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!ComponentUtils.isFragmentAlive(LiveChatFragment.this)) return;

				if (listener2 != null) listener2.onReset();
			}
		});
	}

	@Override
	public final void onDisconnected(ChatConnectionManager manager, final SystemMessageData data) {
		if (!ComponentUtils.isFragmentAlive(this)) return;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!ComponentUtils.isFragmentAlive(LiveChatFragment.this)) return;

				if (listener2 != null) listener2.onSystemMessage(data);
			}
		});
	}

	@Override
	public final void onMessage(final Payload payload) {
		if (!ComponentUtils.isFragmentAlive(this)) return;
		// A payload with no type is dropped before the switch.
		if (payload == null || payload.getType() == null) return;

		switch (payload.getType()) {
			// A guest stream start or end is both reported to the listener and shown as a chat
			// row.
			case endGuestStream:
			case startGuestStream:
				getSentAt(payload);

				List<Payload> endGuestPayloads = new ArrayList<>();
				endGuestPayloads.add(payload);
				addPayloads(endGuestPayloads);
				break;
			// Invitation and guest-state changes reach only the listener and never become chat
			// rows.
			case applyGuestStreamInvitation:
			case sendGuestStreamInvitation:
			case acceptGuestStreamInvitation:
			case rejectGuestStreamInvitation:
			case cancelGuestStreamInvitation:
			case resumeGuestStream:
			case startMasterGuestStream:
				getSentAt(payload);
				break;
			case kickoutStream:
				// The flag is set right away, before the posted listener call runs.
				kickedOut = true;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
							listener.onPayloadSent(payload);
						}
					}
				});
				break;
			case closePoll:
				// The row is added only when the listener runs onDone, so the list update follows
				// the listener's own handling of the closed poll. If onDone never runs, no row
				// appears.
				final List<Payload> closePollPayloads = new ArrayList<>();
				closePollPayloads.add(payload);
				dispatchPayloadThen(payload, new Runnable() {
					@Override
					public void run() {
						addPayloads(closePollPayloads);
					}
				});
				break;
			case createPoll:
			case deletePoll:
				// Creating or deleting a poll adds no chat row.
				dispatchPayloadThen(payload, null);
				break;
			case createDecoration:
			case updateDecoration:
			case deleteDecoration:
				// Decoration changes reach only listener.onPayloadReceived.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
							listener.onPayloadReceived(payload);
						}
					}
				});
				break;
			case assignStreamAdminBroadcast:
				dispatchAdminPayload(payload, true);

				List<Payload> assignStreamAdminBroadcast = new ArrayList<>();
				assignStreamAdminBroadcast.add(payload);
				addPayloads(assignStreamAdminBroadcast);
				break;
			case removeStreamAdmin:
				dispatchAdminPayload(payload, false);
				// Only the streamer sees an admin removal as a row; other clients get only the
				// listener call.
				if (presenter.isStreamer) {
					List<Payload> removeStreamAdmin = new ArrayList<>();
					removeStreamAdmin.add(payload);
					addPayloads(removeStreamAdmin);
				}
				break;
			case streamAdminBlockUser:
				dispatchBlockPayload(payload, true);

				List<Payload> streamAdminBlockUser = new ArrayList<>();
				streamAdminBlockUser.add(payload);
				addPayloads(streamAdminBlockUser);
				break;
			case streamAdminUnBlockUser:
				dispatchBlockPayload(payload, false);
				List<Payload> streamAdminUnBlockUser = new ArrayList<>();
				streamAdminUnBlockUser.add(payload);
				addPayloads(streamAdminUnBlockUser);
				break;
			case voiceEffect:
				List<Payload> payloadList = new ArrayList<>();

				GuideMessageData guideMessageData;
				// The incoming payload is replaced by a guide message of the same type, with text
				// chosen by whether the effect was turned on or off. The cast expects voiceEffect
				// data to be VoiceEffectData.
				if (((VoiceEffectData) payload.getData()).isActivated()) {
					guideMessageData = new GuideMessageData(2131231104L, getString(R.string.liveglobal_chat_desc_voiceeffectactivated));
				} else {
					guideMessageData = new GuideMessageData(2131231104L, getString(R.string.liveglobal_chat_desc_voiceeffectdeactviated));
				}
				payloadList.add(new Payload(payload.getType(), guideMessageData));
				addPayloads(payloadList);
				break;
			default:
				// Every other type, plain chat messages included, is appended as one row.
				List<Payload> msg = new ArrayList<>();
				msg.add(payload);
				addPayloads(msg);
				break;
		}
	}

	@Override
	public final void onStateChanged(int code) {
		if (!ComponentUtils.isFragmentAlive(this)) return;

		// The state code is passed straight to showNewMessageCount.
		showNewMessageCount(code);
	}

	@Override
	public final void onReadyToConnect() {
		if (!ComponentUtils.isFragmentAlive(this)) return;

		// Connecting through setChatVisible(false) keeps the existing rows.
		setChatVisible(false);
	}

	@Override
	public final void onCommentRestricted(ChatConnectionManager manager, final RestrictionData restriction) {
		if (!ComponentUtils.isFragmentAlive(this)) return;

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!ComponentUtils.isFragmentAlive(LiveChatFragment.this)) return;

				if (listener2 != null) {
					// On a comment restriction only listener2.onClear is called, on mainHandler.
					listener2.onClear();
				}
			}
		});
	}

	@Override
	public final void onPrototypeMessage(ChatConnectionManager manager, final CustomPayloadContainer container) {
		// Unlike the other callbacks, this one checks alive only inside the runnable.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ComponentUtils.isFragmentAlive(LiveChatFragment.this) && listener != null) {
					listener.onPrototypeMessage(container);
				}
			}
		});
	}

	public final void setActiveViewerManager(ActiveViewerManager viewerManager) {
		// One viewer manager feeds the adapter's ranking, a static field on ChatConnectionManager
		// and every gift message view, so chat and gift animations read the same ranks. Because
		// that field is static, the last fragment to call this sets it for all.
		chatAdapter.rankingCalculator = viewerManager;
		ChatConnectionManager.activeViewerManager = viewerManager;
		GiftMessageAnimationManager giftAnimator = this.giftAnimator;
		giftAnimator.firstMessageView.activeViewerManager = viewerManager;
		giftAnimator.secondMessageView.activeViewerManager = viewerManager;
		giftAnimator.thirdMessageView.activeViewerManager = viewerManager;
		giftAnimator.fullMessageView.setActiveViewerManager(viewerManager);
		giftAnimator.fullParticleView.setActiveViewerManager(viewerManager);
	}

	public final void sendFlyingMessage2(
			final EditText input,
			final String streamId, final String message, final boolean anononymous, final Runnable onSent) {
		if (TextUtils.isEmpty(streamId)) {
			AppLogger.warn(TAG, "sendFlyingMessage: streamId is empty");
			return;
		}

		if (TextUtils.isEmpty(message)) {
			AppLogger.warn(TAG, "sendFlyingMessage: message is empty");
			return;
		}

		// full-width spaces count as empty as well
		if (TextUtils.isEmpty(message.trim().replace("\u3000", ""))) {
			AppLogger.warn(TAG, "sendFlyingMessage: message trim is empty");
			return;
		}

		if (isSendingFlyingMessage) {
			AppLogger.debug(TAG, "sendFlyingMessage isSendingFlyingMessage " + isSendingFlyingMessage);
			return;
		}

		// Set before the request and cleared on every outcome, so a second tap while waiting is
		// ignored.
		isSendingFlyingMessage = true;

		SendFlyingMessageRequest request = new SendFlyingMessageRequest(streamId, message, anononymous);
		ApiCallback3 callback = new ApiCallback3(getActivity()) {
			@Override
			public void onSuccess(Object result) {
				isSendingFlyingMessage = false;
				// The input is emptied and onSent runs on the main thread, where results are
				// observed.
				input.setText("");

				if (onSent != null) onSent.run();
			}

			@Override
			public boolean onApiError(ApiError error) {
				// After the base handling the typed text stays in the input; only the keyboard is
				// closed.
				super.onApiError(error);

				isSendingFlyingMessage = false;
				KeyboardUtils.hideKeyboard(getHostActivity(), input);
				return true;
			}

			@Override
			public void onError(Throwable e) {
				isSendingFlyingMessage = false;

				// Only an ApiException2 with status 400 is treated as a disallowed word: the text
				// is discarded and a dialog says why. Any other error, null included, shows the
				// generic send-error toast and keeps the text.
				if (e == null || !(e instanceof ApiException2) || ((ApiException2) e).statusCode != 400) {
					LineCastApp.getSession().showToast(R.string.recording_error_chat_send, 0);
				} else {
					input.setText("");
					KeyboardUtils.hideKeyboard(getHostActivity(), input);
					DialogHelper.showMessage(getHostActivity(), getString(R.string.liveglobal_chat_popupdesc_wordnotallowed));
				}
			}
		};
		P7ReactionApi api = LineCastApp.getService(P7ReactionApi.class);
		// The result is observed on AndroidSchedulers.mainThread(), so the callback can touch the
		// input view.
		api.sendFlyingMessage(request)
				.b(rx.h.a_2.b())
				.a(AndroidSchedulers.mainThread())
				.a(callback);
	}

	public final void loadChatHistory() {
		// isLoading is set here and never cleared in this class, so later calls return at once.
		if (isLoading) return;
		isLoading = true;

		// The adapter and the loader use the same access policy taken from the recorder manager.
		chatAdapter.accessPolicy = this.getRecorderManager().getAccessPolicy();
		final ChatHistoryLoader loader = new ChatHistoryLoader(getActivity(), this.getRecorderManager().getAccessPolicy());
		loader.updates
				.b(rx.h.a_2.b())
				.a(AndroidSchedulers.mainThread())
				.a(new rx.c.b_2() {
					@Override
					public void a(Object o) {
						Payload payload = (Payload) o;
						if (!ComponentUtils.isFragmentAlive(LiveChatFragment.this)) return;

						// Each update is inserted at the index it holds in loader.payloads, so
						// adapter rows follow the loader's order; a payload missing from that list
						// is ignored.
						int itemIndex = loader.payloads.indexOf(payload);
						if (itemIndex >= 0) {
							// Bottom state is read before the insert, so the view follows new rows
							// only if the user was already at the bottom.
							boolean wasAtBottom = chatScroller.isAtBottom();

							chatAdapter.payloads.add(itemIndex, payload);
							chatAdapter.notifyItemInserted(itemIndex);

							if (wasAtBottom) {
								scrollToBottom();
							}
						}
					}
				});
	}

	/**
	 * Holds a comment restriction's end time and reason; Lombok generates the constructor, equals,
	 * hashCode and toString.
	 */
	@AllArgsConstructor
	@EqualsAndHashCode
	@ToString
	public static final class RestrictionData {
		public final long endAt;
		public final SystemMessageData.CommentRestrictedReason reason;
	}
}
