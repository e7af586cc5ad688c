/*
 * Keeps a broadcast screen's setup and on-air state in LiveData and preference-backed fields, and
 * runs the network calls that screen needs. Live mode, access policy and the live-only flag feed
 * two MediatorLiveData values, and multi-audio mode forces these to public and live-only. Requests
 * run in viewModelScope: the inline ones do the request on Dispatchers.IO and hand a Result to the
 * caller's callback on the main thread, and the rest pass their arguments to separate coroutine
 * block objects. Cover images go through ObsClient callbacks instead. The share URL is cached
 * after a successful fetch, and calls are throttled while a request is pending.
 */
package com.linecorp.linecast.p7creator2

import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.Category
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView
import com.linecorp.linecast.apiclient.p7model.ObsInfo
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView
import com.linecorp.linecast.apiclient.p7model.InvitationListView
import com.linecorp.linecast.apiclient.p7model.InvitationResultView
import com.linecorp.linecast.apiclient.p7model.KickOutRequest
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo
import com.linecorp.linecast.apiclient.p7model.UserTinyView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.apiservice.ApiRequester
import com.linecorp.linecast.apiservice.GuestStreamService
import com.linecorp.linecast.apiservice.StreamService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ObsClient
import com.linecorp.linecast.p7creator.GuestCallModeStore
import com.linecorp.linecast.p7creator.filtersticker.FilterType
import com.linecorp.linecast.prefs.BooleanPref
import com.linecorp.linecast.prefs.IntPref
import com.linecorp.linecast.prefs.StringPref
import com.linecorp.linecast.util.DelayedValue
import com.linecorp.yuki.content.android.sticker.YukiSticker
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BroadcastingMainViewModel : ViewModel() {

    /**
     * Cached share URL. It is filled by the first getShareUrl request whose result carries a URL
     * and is reused by later calls instead of waiting on the network.
     */
    private var shareUrl: String? = null

    val shareToTwitterSetting: BooleanPref =
        BooleanPref("RECORDER_SHARE_TO_TWITTER", false)
    /**
     * Published policy, recomputed from liveMode and accessPolicy in init. Observers should read
     * this rather than the raw value, because multi-audio mode overrides the raw value.
     */
    val effectiveAccessPolicy = MediatorLiveData<AccessPolicy>()
    private val accessPolicy = MutableLiveData(AccessPolicy.PUBLIC)
    /**
     * Published live-only flag, recomputed from liveMode and isLiveOnly in init. It is true
     * whenever the mode is MULTI_AUDIO.
     */
    val effectiveLiveOnly = MediatorLiveData<Boolean>()
    private val isLiveOnly = MutableLiveData(false)

    @JvmField
    val multiGuestDebateReddotSetting =
        BooleanPref("MULTI_GUEST_DEBATE_TYPE_REDDOT", true)
    @JvmField
    val multiGuestDebateEnabled = MutableLiveData(multiGuestDebateReddotSetting.cachedValue)

    /**
     * Taken from the session when the view model is constructed. A later change of session user is
     * not reflected.
     */
    val userInfo = UserTinyView(LineCastApp.getSession().userId,
        LineCastApp.getSession().userName, LineCastApp.getSession().profileImageUrl)

    val guestCallModeHolder = GuestCallModeStore()

    val liveMode = MutableLiveData<LiveMode>(LiveMode.VIDEO)
    val category = MutableLiveData<Category>()
    val liveModeController = PanelVisibilityState(PanelVisibilityState.SlotKind.ONE)
    val streamerPlayInfoData = MutableLiveData<StreamerPlayInfoView>()
    val onAirInfo = MutableLiveData<OnAirInfoView>()
    val onAirEndedInfo = MutableLiveData<OnAirEndedInfo>()
    /**
     * Local clock minus server clock in milliseconds, set by setStreamerPlayInfo. It stays 0 until
     * play info arrives.
     */
    var serverTimeOffset: Long = 0
        private set
    val resumeStickerSetting = IntPref("RECORDER_RESUME_STICKER_ID", YukiSticker.getEmptySticker().stickerId)
    var stickerId = YukiSticker.getEmptySticker().stickerId
    val resumeFilterSetting = StringPref("RECORDER_RESUME_FILTER_TYPE", FilterType.defaultFilter.label)
    var filterType = FilterType.defaultFilter.label

    val isRecordingOn = MutableLiveData(false)
    val isFlashOn = MutableLiveData(false)
    val isBeautyOn = MutableLiveData(false)
    val isNoiseCancelOn = MutableLiveData(false)

    val multiAudioBackgroundType = MutableLiveData<MultiAudioBackgroundType?>()
    val multiAudioSeatSetting = IntPref("RECORDER_MULTI_AUDIO_SEAT_TYPE", MultiAudioSeatType.SEAT_TYPE_1.ordinal)
    /**
     * The stored ordinal is mapped back to a seat type. The preference defaults to the ordinal of
     * SEAT_TYPE_1.
     */
    val multiAudioSeatType = MutableLiveData(MultiAudioSeatType.get(multiAudioSeatSetting.cachedValue))

    /**
     * Each mediator listens to both of its inputs, so a change to either one recomputes the whole
     * value. MediatorLiveData only observes its sources while it has active observers, so the
     * values are not updated while nothing observes them.
     */
    init {
        effectiveAccessPolicy.addSource(liveMode) {
            effectiveAccessPolicy.value = computeEffectiveAccessPolicy()
        }
        effectiveAccessPolicy.addSource(accessPolicy) {
            effectiveAccessPolicy.value = computeEffectiveAccessPolicy()
        }
        effectiveLiveOnly.addSource(liveMode) {
            effectiveLiveOnly.value = isEffectiveLiveOnly
        }
        effectiveLiveOnly.addSource(isLiveOnly) {
            effectiveLiveOnly.value = isEffectiveLiveOnly
        }
    }

    // True while a share URL request is running or was just answered from cache
    private val shareUrlThrottle = DelayedValue<Boolean>()

    var streamingUrlInfo: StreamingUrlInfo? = null

    /**
     * Written only when fetchGuestStreamPlayInfo or sendGuestCallInvitation gets a non-null
     * result. A null result keeps the previous value.
     */
    var guestStreamPlayInfo: GuestStreamPlayInfoView? = null
        private set

    var pendingStreamId: String? = null

    val loadingState = MutableLiveData<Boolean>()

    val isProcessing = MutableLiveData<Boolean>()

    var isRecording = false

    /**
     * Nothing in this class launches or cancels this job. clearPollingJob only drops the
     * reference.
     */
    internal var pollingJob: Job? = null

    internal var guestJob: Job? = null

    var obsInfo: ObsInfo? = null

    private var isSyncing = false

    var pollCount = 0

    var cachedTimestamp: Long? = null

    @JvmField
    var onAirVerifyInfo: OnAirVerifyInfo? = null

    val streamerPlayInfo: StreamerPlayInfoView?
        get() = streamerPlayInfoData.value

    /**
     * Both calls to setValue in this method require the main thread. A non-null info also pushes
     * its stream's access policy through setAccessPolicy, which can clear live-only. Passing null
     * leaves the policy and offset untouched.
     */
    internal fun setStreamerPlayInfo(info: StreamerPlayInfoView?) {
        streamerPlayInfoData.value = info
        if (info != null) {
            setAccessPolicy(info.stream.accessPolicy)
            // Example: local 1,000,500 and server currentTime 1,000,000 give an offset of 500.
            // Server time is then roughly the local time minus 500.
            serverTimeOffset = System.currentTimeMillis() - info.timeInfo.currentTime
        }
    }

    /**
     * Clears URL info and play info, and resets only the resume preferences. The stickerId and
     * filterType fields keep their current values.
     */
    fun reset() {
        streamingUrlInfo = null
        setStreamerPlayInfo(null)
        resumeStickerSetting.cachedValue = YukiSticker.getEmptySticker().stickerId
        resumeFilterSetting.cachedValue = FilterType.defaultFilter.label
    }

    fun getStickerLabel(): String {
        // Example: 42 gives "42", and -1 gives "No Sticker".
        return if (stickerId == -1) {
            "No Sticker"
        } else stickerId.toString()
    }

    fun getFilterLabel(): String {
        return filterType
    }

    /**
     * Returns true only when the stored value actually changes. Example: with false stored,
     * calling with false returns false and notifies no observer.
     */
    fun setRecordingIfChanged(recording: Boolean): Boolean {
        if (isRecordingOn.value == recording) {
            return false
        }
        isRecordingOn.value = recording
        return true
    }

    fun setFlashOn(flashOn: Boolean) {
        isFlashOn.value = flashOn
    }

    fun setBeautyOn(beautyOn: Boolean) {
        isBeautyOn.setValue(beautyOn)
    }

    fun setNoiseCancelOn(noiseCancelOn: Boolean) {
        isNoiseCancelOn.setValue(noiseCancelOn)
    }

    fun setMultiAudioBackgroundType(type: MultiAudioBackgroundType) {
        multiAudioBackgroundType.setValue(type)
    }

    /**
     * The LiveData is updated first, so the mediators recompute before the panel slot is switched.
     */
    fun setLiveMode(liveMode: LiveMode) {
        this.liveMode.setValue(liveMode)
        applyLiveModeToController(liveMode)
    }

    /**
     * Mapping: VIDEO to ONE, AUDIO to TWO, MULTI_AUDIO to FOUR, and null or any other mode to ONE.
     */
    private fun applyLiveModeToController(liveMode: LiveMode?) {
        if (liveMode == null) {
            liveModeController.setMode(PanelVisibilityState.SlotKind.ONE)
            return
        }
        when (liveMode) {
            LiveMode.VIDEO -> liveModeController.setMode(PanelVisibilityState.SlotKind.ONE)
            LiveMode.AUDIO -> liveModeController.setMode(PanelVisibilityState.SlotKind.TWO)
            LiveMode.MULTI_AUDIO -> liveModeController.setMode(PanelVisibilityState.SlotKind.FOUR)
            else -> liveModeController.setMode(PanelVisibilityState.SlotKind.ONE)
        }
    }

    fun setCategory(category: Category?) {
        this.category.setValue(category)
    }

    /**
     * A missing mode counts as VIDEO and a missing policy as PUBLIC. Under MULTI_AUDIO the result
     * is PUBLIC whatever policy is stored.
     */
    private fun computeEffectiveAccessPolicy(): AccessPolicy {
        val mode = liveMode.value ?: LiveMode.VIDEO
        val policy = accessPolicy.value ?: AccessPolicy.PUBLIC
        return if (mode == LiveMode.MULTI_AUDIO) {
            AccessPolicy.PUBLIC
        } else {
            policy
        }
    }

    /**
     * Read by the effectiveLiveOnly mediator. A missing flag counts as false, and MULTI_AUDIO
     * always yields true.
     */
    val isEffectiveLiveOnly: Boolean get() {
        val mode = liveMode.value ?: LiveMode.VIDEO
        val liveOnly = isLiveOnly.value ?: false
        return if (mode == LiveMode.MULTI_AUDIO) {
            true
        } else {
            liveOnly
        }
    }

    /**
     * Null is stored as given and computeEffectiveAccessPolicy treats it as PUBLIC. Only an
     * explicit PUBLIC clears the live-only flag; other policies leave it as it is.
     */
    fun setAccessPolicy(accessPolicy: AccessPolicy?) {
        this.accessPolicy.setValue(accessPolicy)
        if (accessPolicy == AccessPolicy.PUBLIC) {
            isLiveOnly.setValue(false)
        }
    }

    fun setLiveOnly(liveOnly: Boolean) {
        isLiveOnly.setValue(liveOnly)
    }

    fun fetchOnAirStatus(
        streamId: String,
        callback: Function1<Result<ResultContainer<OnAirStatusView>>, Unit>
    ) {
        // The request runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch(block = StringCallbackCoroutine(streamId, callback))
    }

    fun uploadCoverImage(
        uri: String?,
        callback: Function1<Result<OnAirRegisterRequest.CoverImageInfo>, Unit>
    ) {
        Logger.debug(TAG, "updateCoverImage:$uri")
        // A fresh random key is made for each upload and passed to a new ObsClient.
        val key = UUID.randomUUID().toString()
        val obsClient = ObsClient(SVC_NAME, SETTLED_PROFILE, key)
        // Only a synchronous IOException from uploadFromUri is caught. In that case it is logged
        // and the callback is invoked with a failure.
        try {
            obsClient.uploadFromUri(Uri.parse(uri), object : ObsClient.UploadCallback {
                override fun onSuccess(objectId: String?, oid: String?) {
                    // On success the service name and profile constants are combined with the
                    // returned object ids into the cover info sent to the server.
                    callback.invoke(
                        Result.success(
                            OnAirRegisterRequest.CoverImageInfo(
                                SVC_NAME,
                                SETTLED_PROFILE,
                                objectId,
                                oid
                            )
                        )
                    )
                }

                override fun onError(throwable: Throwable) {
                    Logger.error(TAG, "obs uploadImage error")
                    callback.invoke(Result.failure(throwable))
                }
            })
        } catch (e: IOException) {
            Logger.error(e)
            callback.invoke(Result.failure(e))
        }
    }

    fun copyCoverImageFromObs(
        fromSvc: String?,
        fromSid: String?,
        fromOid: String?,
        callback: Function1<Result<OnAirRegisterRequest.CoverImageInfo>, Unit>
    ) {
        Logger.debug(
            TAG,
            "copyCoverImageFromObs: fromSvc:" + fromSvc + " fromSid:" + fromSid + " fromOid:" + fromOid
        )
        val key = UUID.randomUUID().toString()
        val obsClient = ObsClient(SVC_NAME, SETTLED_PROFILE, key)
        // Results take the same path as an upload: success builds the CoverImageInfo from the
        // returned ids, and an error is logged and forwarded.
        obsClient.copyImage(fromSvc, fromSid, fromOid, object : ObsClient.UploadCallback {
            override fun onSuccess(objectId: String?, oid: String?) {
                callback.invoke(
                    Result.success(
                        OnAirRegisterRequest.CoverImageInfo(
                            SVC_NAME,
                            SETTLED_PROFILE,
                            objectId,
                            oid
                        )
                    )
                )
            }

            override fun onError(throwable: Throwable) {
                Logger.error(TAG, "obs uploadImage error")
                callback.invoke(Result.failure(throwable))
            }
        })
    }

    fun fetchOnAirEndedInfo(
        streamId: String,
        callback: Function1<Result<ResultContainer<OnAirEndedInfo>>, Unit>
    ) {
        viewModelScope.launch(block = StreamIdRequestCoroutine(streamId, callback))
    }

    /**
     * Sets the flag now and clears it on the main thread after delay ms. With overlapping calls
     * the first timer wins. Example: a call with 3000 at t=0 and another with 3000 at t=1000 leave
     * the flag false from t=3000.
     */
    fun scheduleSyncReset(delay: Long) {
        isSyncing = true
        viewModelScope.launch(Dispatchers.Default) {
            delay(delay)
            withContext(Dispatchers.Main) {
                isSyncing = false
            }
        }
    }

    fun getShareUrl(
        streamId: String?,
        callback: Function1<Result<String>, Unit>
    ) {
        // While throttled the call returns at once and the callback is never invoked, so callers
        // get no answer for that attempt.
        if (shareUrlThrottle.getValue() == true) {
            return
        }
        Logger.debug(TAG, "getShareUrl streamId:" + streamId + " shareUrl:" + shareUrl)
        val url = shareUrl
        if (!TextUtils.isEmpty(url)) {
            // Cached path: the throttle is raised with a delayed drop after SHARE_URL_THROTTLE_MS,
            // and the cached URL is returned synchronously.
            shareUrlThrottle.setValueDelayed(true, false, SHARE_URL_THROTTLE_MS)
            callback.invoke(Result.success(shareUrl ?: ""))
            // A request is still issued with null as the second argument. Nothing here reads its
            // answer, and shareUrl is not changed by it.
            StreamService.getShareUrl2(streamId, null)
        } else {
            // Fetch path: the throttle stays true until the coroutine finishes, whether the
            // request succeeds or fails.
            shareUrlThrottle.setValue(true)
            viewModelScope.launch {
                val result: Result<String> = try {
                    val container = withContext(Dispatchers.IO) {
                        ApiRequester.awaitRequestWithArg(StreamService::getShareUrl2, streamId)
                    }
                    val shareUrlView = container.result
                    // A null result clears the cache and the caller receives success(""). A
                    // failure leaves the cache as it was.
                    shareUrl = if (shareUrlView != null) shareUrlView.url else null
                    Result.success(shareUrl ?: "")
                } catch (e: Exception) {
                    Result.failure(e)
                }
                withContext(Dispatchers.Main) {
                    callback.invoke(result)
                }
                // This runs after the callback, so a getShareUrl call made from inside the
                // callback is still dropped.
                shareUrlThrottle.setValue(false)
            }
        }
    }

    fun fetchStreamerHome(
        streamerId: String,
        callback: Function1<Result<ResultContainer<StreamerHomeView>>, Unit>
    ) {
        viewModelScope.launch(block = StringCallCoroutine(streamerId, callback))
    }

    fun fetchGuestStreamPlayInfo(
        streamId: String?,
        callback: Function1<Result<ResultContainer<GuestStreamPlayInfoView>>, Unit>
    ) {
        viewModelScope.launch {
            // The request runs on IO and the state update happens back on the launching
            // dispatcher. Any Exception becomes a failed Result rather than escaping the
            // coroutine.
            val result: Result<ResultContainer<GuestStreamPlayInfoView>> = try {
                val container = withContext(Dispatchers.IO) {
                    ApiRequester.awaitRequestWithArg(GuestStreamService::fetchPlayInfo, streamId)
                }
                val info = container.result
                if (info != null) {
                    guestStreamPlayInfo = info
                }
                Result.success(container)
            } catch (e: Exception) {
                Result.failure(e)
            }
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }

    fun fetchStreamerInfo(
        inviterId: String,
        liveId: String,
        callback: Function1<Result<ResultContainer<*>>, Unit>
    ) {
        viewModelScope.launch(block = InvitationCoroutine(liveId, inviterId, callback))
    }

    fun sendGuestCallInvitation(
        category2Id: String?,
        category1Id: String?,
        url: String?,
        callback: Function1<Result<ResultContainer<GuestStreamPlayInfoView>>, Unit>
    ) {
        viewModelScope.launch {
            val result: Result<ResultContainer<GuestStreamPlayInfoView>> = try {
                val container = withContext(Dispatchers.IO) {
                    // If no guest-call mode is set, STANDARD is sent by name.
                    val modeType = guestCallModeHolder.guestCallModeLiveData.value
                    val value = modeType?.name ?: GuestCallModeType.STANDARD.name
                    // The request takes category1Id before category2Id, the reverse of this
                    // method's parameter order.
                    val request = SendGuestcallInvitationRequest(category1Id, category2Id, url, value)
                    ApiRequester.awaitRequestWithArg(GuestStreamService::sendInvitation, request)
                }
                val info = container.result
                if (info != null) {
                    guestStreamPlayInfo = info
                }
                Result.success(container)
            } catch (e: Exception) {
                Result.failure(e)
            }
            withContext(Dispatchers.Main) {
                callback.invoke(result)
            }
        }
    }

    fun fetchStreamerPlayInfo(
        streamId: String,
        viewerId: String,
        callback: Function1<Result<ResultContainer<*>>, Unit>
    ) {
        viewModelScope.launch(block = InvitationMasterCall(viewerId, streamId, callback))
    }

    fun fetchRankingStreamers(
        streamId: String,
        cursor: String?,
        callback: Function1<Result<ResultContainer<PaginationContainer<RankingStreamerView>>>, Unit>
    ) {
        viewModelScope.launch(block = FetchLambda(streamId, cursor, callback))
    }

    companion object {
        private const val TAG = "BroadCastingMainActivityViewModel"
        private const val SVC_NAME = "p7"
        private const val SETTLED_PROFILE = "cv"
        /**
         * Window during which repeat getShareUrl calls answered from cache are ignored.
         */
        private const val SHARE_URL_THROTTLE_MS: Long = 1400
    }

    /**
     * Same value as the streamerPlayInfo property: the current content of streamerPlayInfoData.
     */
    fun currentPlayInfo(): StreamerPlayInfoView? = streamerPlayInfo

    /**
     * With the share-to-Twitter setting on, the stream's share URL is fetched and handed to the
     * callback; with it off nothing happens.
     */
    fun shareToTwitterIfNeed(streamId: String?, callback: Function1<Result<String>, Unit>) {
        // Uses the preference's cached value, so the setting is read without touching storage
        // here.
        if (shareToTwitterSetting.cachedValue) {
            getShareUrl(streamId, callback)
        }
    }

    /** The play-info poll is over; a later one may start. */
    fun clearGuestJob() {
        guestJob = null
    }

    /** The polling request is over; a later one may start. */
    fun clearPollingJob() {
        pollingJob = null
    }

    /** Sends the multi-guest invitations; the outcome reaches callback on the main thread. */
    fun sendInvitation(request: SendInvitationRequest, callback: (Result<ResultContainer<InvitationResultView>>) -> Unit) {
        viewModelScope.launch(block = SendInvitationCoroutine(request, callback))
    }

    /** Loads the ids of the viewers already invited to the stream. */
    fun getInvitationListRequest(streamId: String, callback: (Result<ResultContainer<InvitationListView>>) -> Unit) {
        // Like the other fetchers, this only launches the block in viewModelScope; the block
        // delivers the result.
        viewModelScope.launch(block = FetchAndNotifyLambdaN(streamId, callback))
    }

    /** Loads the streamer views for the given ids, keyed by id. */
    fun getInvitationStreamerView(ids: List<String>, callback: (Result<ResultContainer<HashMap<String, StreamerView>>>) -> Unit) {
        viewModelScope.launch(block = StreamerIdListCoroutine(ids, callback))
    }

    /** Withdraws an invitation (kicks the viewer out of the invited set). */
    fun kickOut(request: KickOutRequest, callback: (Result<ResultContainer<Any?>>) -> Unit) {
        // The outcome arrives through callback as a Result wrapping the server's container.
        viewModelScope.launch(block = KickOutLambda(request, callback))
    }
}
