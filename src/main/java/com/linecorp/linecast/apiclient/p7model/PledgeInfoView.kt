/*
 * Models one pledge and keeps its status, amount and completion time current. The two update
 * methods change status, currentAmount and completedTime, either from an on-air snapshot or from a
 * local increment, and report whether the status changed. The time methods read pledgeTimeInfo and
 * throw if it is null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus

import java.io.Serializable
import kotlin.math.max
import kotlin.math.min

data class PledgeInfoView(
    val pledgeId: Long,
    var status: PledgeStatus?,
    val title: String?,
    var currentAmount: Long,
    val targetAmount: Long,
    val timer: Long,
    val pledgeFanList: List<PledgeFanTinyInfoView>?,
    val pledgeTimeInfo: ServerTime?,
    var completedTime: Long?, // if completed
    val finalStatus: PledgeStatus?,
    val finalAmount: Long,
    val archivedTime: Long
) : Serializable {

    /**
     * Once completedTime is set and nonzero, the time is measured from start to completion;
     * otherwise it is capped at the duration. For example, start 1000, duration 500 and serverTime
     * 1800 give min(800, 500) = 500.
     */
    fun getPassedTime(serverTime: Long): Long {
        return if (completedTime != null && completedTime != 0L) {
            completedTime!! - pledgeTimeInfo!!.startTime
        } else {
            min(serverTime - pledgeTimeInfo!!.startTime, pledgeTimeInfo.duration)
        }
    }

    /**
     *
     * @return 0..duration. when it gets 0, the event has ended.
     */
    fun getRemainTime(serverTime: Long): Long {
        return max(0L, pledgeTimeInfo!!.duration - getPassedTime(serverTime))
    }

    fun getGauge(): Int {
        // Gives a percentage truncated toward zero: 30 of 120 gives 25, and an amount above the
        // target gives more than 100.
        return (currentAmount * 1.0 / targetAmount * 100.0).toInt()
    }

    fun isExpired(serverTime: Long): Boolean {
        return pledgeTimeInfo!!.endTime < serverTime
    }

    fun isDeleted(): Boolean {
        return status == null
    }

    /**
     * @return did status changed
     */
    fun update(serverTime: Long, onAirInfoView: OnAirInfoView?): Boolean {
        // The snapshot's status always replaces the local one, but the amount is kept when
        // pledgeAmount is null. completedTime is stamped only on the first COMPLETED update and is
        // cleared for any other status.
        return if (onAirInfoView != null) {
            val before = status
            status = onAirInfoView.pledgeStatus
            currentAmount = onAirInfoView.pledgeAmount?.toLong() ?: currentAmount

            if (status == PledgeStatus.COMPLETED) {
                if (completedTime == null) {
                    completedTime = serverTime
                }
            } else {
                completedTime = null
            }
            before != status
        } else {
            // With no snapshot, the only change is a CREATED pledge past its endTime becoming
            // FAILED.
            if (status == PledgeStatus.CREATED && isExpired(serverTime)) {
                status = PledgeStatus.FAILED
                true
            } else {
                false
            }
        }
    }

    // return :isUpdated
    fun update(serverTime: Long, increaseAmount: Int): Boolean {
        // The amount grows only while the status is CREATED, but reaching the target forces
        // COMPLETED whatever the status was. For example, target 100, current 95 and an increase
        // of 5 give COMPLETED and return true.
        if (status == PledgeStatus.CREATED) {
            currentAmount += increaseAmount
        }

        val before = status
        return if (currentAmount >= targetAmount) {
            status = PledgeStatus.COMPLETED
            if (completedTime == null) {
                completedTime = serverTime
            }
            before != status
        } else {
            completedTime = null
            if (status == PledgeStatus.CREATED && isExpired(serverTime)) {
                status = PledgeStatus.FAILED
                true
            } else {
                false
            }
        }
    }

    /**
     * Copies only the amount and status, keeps completedTime, and returns this so calls can be
     * chained.
     */
    fun reset(pledgeInfoView: PledgeInfoView): PledgeInfoView {
        currentAmount = pledgeInfoView.currentAmount
        status = pledgeInfoView.status

        return this
    }

    fun reset(currentAmount: Long): PledgeInfoView {
        this.currentAmount = currentAmount
        return this
    }

    /**
     * The list and the ServerTime are passed by reference, so the new object shares them.
     */
    fun copy() = PledgeInfoView(pledgeId, status, title, currentAmount, targetAmount, timer,
        pledgeFanList, pledgeTimeInfo, completedTime, finalStatus, finalAmount, archivedTime)

    companion object {
        private const val serialVersionUID = -311123867901791000L
    }
}
