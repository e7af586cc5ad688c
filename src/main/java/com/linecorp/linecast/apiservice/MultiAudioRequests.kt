/*
 * Gives static entry points for the multi-audio endpoints: reading room, slot, on-air, ranking and
 * talk info; sending, cancelling, accepting and rejecting invitations; locking, unlocking and
 * joining slots; and leaving, muting, unmuting and kicking out. Each method builds one
 * P7MultiAudioApi call from its arguments and passes it, with the callback, to AuthRequestManager
 * without touching the result. Any state change is therefore seen only through what the callback
 * receives.
 */
package com.linecorp.linecast.apiservice

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.api.P7MultiAudioApi
import com.linecorp.linecast.apiclient.p7model.ContributorRankingView
import com.linecorp.linecast.apiclient.p7model.FanRankingView
import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioIdRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdListRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationIdRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.MultiAudioSlotRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkRequest
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView
import kotlin.Unit
import rx.SingleSubscriber

/**
 * Each method passes a P7MultiAudioApi call and its callback to the shared AuthRequestManager; the
 * service is fetched again on every call.
 */
object MultiAudioRequests {

    @JvmStatic
    fun getInfo4(id: String, callback: SingleSubscriber<ResultContainer<MultiAudioInfoView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).getInfo(id), callback)
    }

    @JvmStatic
    fun getSlotStatus2(id: String, callback: SingleSubscriber<ResultContainer<SlotStatusView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).getSlotStatus(id), callback)
    }

    @JvmStatic
    fun getCurrentInfo2(id: String, callback: SingleSubscriber<ResultContainer<OnAirInfoView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).getCurrentInfo(id), callback)
    }

    @JvmStatic
    fun getContributorList2(id: String, callback: SingleSubscriber<ResultContainer<ContributorRankingView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).getContributorList(id), callback)
    }

    @JvmStatic
    fun getFanList3(id: String, type: String, callback: SingleSubscriber<ResultContainer<FanRankingView>>) {
        // type is a free-form String forwarded with id to getFanList; no allowed values are
        // checked here.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).getFanList(id, type), callback)
    }

    @JvmStatic
    fun invite2(request: InviteMultiAudioRequest, callback: SingleSubscriber<ResultContainer<MultiAudioInvitationView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).invite(request), callback)
    }

    /**
     * Cancelling takes a list request, so several invitations go in one call, while accept and
     * reject below each take a single invitation id.
     */
    @JvmStatic
    fun cancelInvitation(request: MultiAudioInvitationIdListRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).cancel(request),callback)
    }

    @JvmStatic
    fun acceptInvitation(request: MultiAudioInvitationIdRequest, callback: SingleSubscriber<ResultContainer<StreamOnAirView>>) {
        // Accepting returns a StreamOnAirView, the same result type as joinMultiAudio, while
        // rejecting returns only Unit.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).accept(request),callback)
    }

    @JvmStatic
    fun rejectInvitation(request: MultiAudioInvitationIdRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).reject(request),callback)
    }



    /**
     * lockSlot and unlockSlot return SlotStatusView like getSlotStatus2, so one callback that
     * draws slot status can serve the read and both changes.
     */
    @JvmStatic
    fun lockSlot(request: MultiAudioSlotRequest, callback: SingleSubscriber<ResultContainer<SlotStatusView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).lock(request), callback)
    }

    @JvmStatic
    fun unlockSlot(request: MultiAudioSlotRequest, callback: SingleSubscriber<ResultContainer<SlotStatusView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).unlock(request), callback)
    }

    @JvmStatic
    fun joinMultiAudio(request: MultiAudioSlotRequest, callback: SingleSubscriber<ResultContainer<StreamOnAirView>>) {
        // Joining takes the same MultiAudioSlotRequest as lock and unlock, but answers with a
        // StreamOnAirView instead of slot status.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).join(request), callback)
    }

    @JvmStatic
    fun leave3(request: MultiAudioIdRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        // leave3, mute2, unmute2 and kickout2 all take MultiAudioIdRequest and return
        // ResultContainer<Unit>, so their callbacks only signal success or failure.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).leave(request), callback)
    }

    @JvmStatic
    fun mute2(request: MultiAudioIdRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).mute(request), callback)
    }

    @JvmStatic
    fun unmute2(request: MultiAudioIdRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).unmute(request), callback)
    }

    @JvmStatic
    fun kickout2(request: MultiAudioIdRequest, callback: SingleSubscriber<ResultContainer<Unit>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).kickout(request), callback)
    }

    /**
     * changeTalkType2 and getTalkInfo2 share MultiAudioTalkInfoView, so the callback gets the talk
     * state after a change as well as on a read.
     */
    @JvmStatic
    fun changeTalkType2(request: MultiAudioTalkRequest, callback: SingleSubscriber<ResultContainer<MultiAudioTalkInfoView>>) {
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).changeTalkType(request), callback)
    }

    @JvmStatic
    fun getTalkInfo2(id: String, talkId: Long, callback: SingleSubscriber<ResultContainer<MultiAudioTalkInfoView>>) {
        // talkId is a Long passed with id to getTalkInfo unchecked; zero or negative values are
        // not rejected here.
        AuthRequestManager.getInstance().request(LineCastApp.getService(P7MultiAudioApi::class.java).getTalkInfo(id, talkId), callback)
    }
}
