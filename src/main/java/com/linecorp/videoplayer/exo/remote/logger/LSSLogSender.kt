/*
 * Queues JSON log strings and posts them to a fixed stats endpoint one at a time and in order. add
 * puts a string on the queue and starts a single sender coroutine if none is running. That
 * coroutine keeps the head of the queue until the server accepts it, retrying every five seconds,
 * then moves on to the next string. sentJob is the shared marker of a running sender, guarded by
 * this object's lock.
 */
package com.linecorp.videoplayer.exo.remote.logger

import java.io.IOException
import java.util.concurrent.LinkedBlockingDeque
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object LSSLogSender {

  private const val debugUrl = "http://logstat-beta.example/stat/play"
  private const val realUrl = "http://logstat.example/stat/play"

  private const val TAG = "LSSLogSender"

  private var url = realUrl

  private val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()

  private val blockingQueue = LinkedBlockingDeque<String>()

  /**
   * Non-null while a sender coroutine owns the queue; startSentJob and the coroutine's exit both
   * change it under this object's lock.
   */
  private var sentJob: Job? = null

  fun add(logPackageDataModel: String) {
    blockingQueue.add(logPackageDataModel)
    log("add blockingQueue size ${blockingQueue.size}")

    startSentJob()
  }

  /**
   * Because the coroutine clears sentJob inside the same lock, it cannot do so before this method
   * has stored the new job and returned.
   */
  @Synchronized
  fun startSentJob() {
    log("startSentJob begin sentJob $sentJob")
    if (sentJob == null && blockingQueue.size > 0) {
      log("startSentJob start launch")
      sentJob = GlobalScope.launch {

        val thread = Thread.currentThread()

        log("launch coroutine started ${thread.name}")

        var peek = blockingQueue.peek()
        // send queued logs in order, retrying the head after a failure
        while (peek != null) {
          // A failed post leaves the head in place, so the loop waits five seconds and sends the
          // same string again until it succeeds.
          val result = sentToServer(peek)
          if (result) {
            blockingQueue.poll()
            peek = blockingQueue.peek()
            log("launch sent success blockingQueue size ${blockingQueue.size}")
          } else {
            log("launch sent failed  blockingQueue size ${blockingQueue.size}")
            delay(5000)
          }
        }

        // Strings added after the last peek saw an empty queue found sentJob still set and started
        // nothing, so clearing it and calling startSentJob again picks them up; the lock is
        // reentrant, so the nested call does not block.
        synchronized(this@LSSLogSender) {
          sentJob = null
          startSentJob()
        }
        log("launch add job finished blockingQueue size ${blockingQueue.size}")

        val endThread = Thread.currentThread()
        log("launch coroutine end ${endThread.name}")
      }

    }
  }

  /**
   * Suspends until OkHttp's callback resumes it exactly once: true for a 2xx response, false for a
   * network failure or any other status.
   */
  internal suspend fun sentToServer(logPackageDataModel: String): Boolean {
    return suspendCoroutine { continuation ->
      log("sendLogToServer start")

      val builder = Request.Builder()
      builder.url(url)
      builder.addHeader("content-type", "application/json; charset=UTF-8")
      builder.post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), logPackageDataModel))

      val request = builder.build()

      okHttpClient.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          log("sendLogToServer onFailure ")
          continuation.resume(false)
        }

        override fun onResponse(call: Call, response: Response) {
          // Closing first releases the body; the status code is still readable afterwards.
          response.close()
          if (response.isSuccessful) {
            log("onResponse isSuccessful ")
            continuation.resume(true)
          } else {
            log("onResponse failure ")
            continuation.resume(false)
          }
        }
      })
    }
  }

  internal fun log(msg: String) {
  }
}
