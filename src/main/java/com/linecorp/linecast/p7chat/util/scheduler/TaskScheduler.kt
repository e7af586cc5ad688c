/*
 * Runs delayed callbacks in due-time order and separately keeps guide messages keyed by type.
 * Tasks wait in a priority queue sorted by createdTime plus delayTime. Repeated calls to
 * runExpired check the queue at most once every five seconds and run each task whose delay has
 * passed.
 */
package com.linecorp.linecast.p7chat.util.scheduler

import android.util.SparseArray
import com.linecorp.linecast.p7chat.model.data.GuideExtMessageData
import java.util.PriorityQueue

class TaskScheduler {

    private val queue: PriorityQueue<ScheduledTask> = PriorityQueue<ScheduledTask>(10, TaskComparator)
    private val intervalMillis = 5 * 1000

    private var lastRunTime: Long = 0

    private val guideMessages = SparseArray<GuideExtMessageData>()

    fun runExpired() {

        val currentTime = System.currentTimeMillis()
        // Calls within 5000 ms of the last check return at once, so a task may run up to five
        // seconds after it falls due.
        if (currentTime - lastRunTime < intervalMillis)
            return

        lastRunTime = currentTime

        // tasks are ordered by due time, so stop at the first one not yet due
        var task = queue.peek() ?: return
        // The test is strict: a task created at 1000 with delay 2000 runs only once the time
        // passes 3000.
        while (currentTime - task.createdTime > task.delayTime) {
            // The callback runs before the task is removed, so if it throws, the task stays at the
            // head.
            task.callback?.invoke()
            queue.poll()

            task = queue.peek() ?: return
        }
    }

    fun enqueue(task: ScheduledTask) {
        // ScheduledTask does not override equals, so only the same instance is skipped.
        if (queue.contains(task)) {
            return
        }

        queue.offer(task)
    }

    fun putGuideMessage(guideMessage: GuideExtMessageData): GuideExtMessageData {
        // A later message with the same type replaces the earlier one.
        guideMessages.put(guideMessage.type, guideMessage)
        return guideMessage
    }

    fun getGuideMessage(type: Int): GuideExtMessageData? {
        return guideMessages.get(type)
    }

    private object TaskComparator : Comparator<ScheduledTask> {
        override fun compare(x: ScheduledTask, y: ScheduledTask): Int {
            // The due-time difference is converted to Int.
            return (x.createdTime + x.delayTime - (y.createdTime + y.delayTime)).toInt()
        }
    }

    companion object
}
