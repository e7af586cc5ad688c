/*
 * Holds the sign-up form state as LiveData and derives a nickname length and a finish-button flag
 * from the nickname and email inputs. Two nested classes are suspend functions taking a
 * CoroutineScope, so a caller can launch them. LogInByTokenTask runs P7UserService.signUp2 on the
 * IO dispatcher, toggles the view model's loading flag around it and returns a Result on Main.
 * ProfileImageLoader exchanges a Google authorization code for tokens, reads the "picture" claim
 * from the ID token and passes it to its callback on Main.
 */
package com.linecorp.linecast.ui.auth.signup

import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.json.webtoken.JsonWebSignature
import com.linecorp.linecast.apiclient.p7model.LogInByTokenRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo
import com.linecorp.linecast.apiservice.P7UserService
import com.linecorp.linecast.apiservice.RxAwait
import com.linecorp.linecast.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SignUpViewModel : ViewModel() {
    @JvmField val loading = MutableLiveData(false)
    @JvmField val nickname = MutableLiveData("")
    @JvmField val nicknameInput = MutableLiveData("")
    @JvmField val errorMessage = MutableLiveData<String>()
    @JvmField val emailInput = MutableLiveData("")
    /**
     * Counts the untrimmed input, unlike updateFinishState, so "  ab" gives 4 and "   " gives 3
     * while finish stays disabled.
     */
    @JvmField val nicknameLength = MediatorLiveData<Int>()
    @JvmField val finishEnabled = MediatorLiveData<Boolean>()

    init {
        this.nicknameLength.addSource(this.nicknameInput) { s: String ->
            this.nicknameLength.value = s.length
        }
        // Both inputs feed the same recomputation, so the flag updates when either changes;
        // MediatorLiveData only forwards source changes while it has an active observer.
        this.finishEnabled.addSource(this.nicknameInput) {
            this.updateFinishState()
        }
        this.finishEnabled.addSource(this.emailInput) {
            this.updateFinishState()
        }
    }

    internal fun updateFinishState() {
        // Only the nickname is trimmed: nickname "  " with email "a" gives false, while nickname
        // "x" with email " " gives true.
        val nicknameValid = !TextUtils.isEmpty(this.nicknameInput.value?.trim())
        val emailValid = !TextUtils.isEmpty(this.emailInput.value)
        this.finishEnabled.value = nicknameValid && emailValid
        Logger.log("updateFinishState finishBtnEnable = " + this.finishEnabled.value)
    }

    /**
     * Logs in with the given token request off the main thread and hands the result to the callback on the main thread.
     */
    class LogInByTokenTask(
        private val viewModel: SignUpViewModel,
        private val request: LogInByTokenRequest,
        private val callback: (Result<ResultContainer<UserLoginInfo>>) -> Unit
    ) : suspend (CoroutineScope) -> Unit {

        /**
         * postValue is used because invoke may run off the main thread; the finally block clears
         * loading on success and failure, before the callback runs.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            viewModel.loading.postValue(true)
            val result = try {
                // RxAwait.awaitRequest suspends on signUp2 and returns its response; any Exception
                // it throws becomes a failure Result instead of escaping.
                val response: ResultContainer<UserLoginInfo> = withContext(Dispatchers.IO) {
                    RxAwait.awaitRequest {
                        P7UserService.signUp2(request, it)
                    }
                }
                Result.success(response)
            } catch (error: Exception) {
                Result.failure<ResultContainer<UserLoginInfo>>(error)
            } finally {
                viewModel.loading.postValue(false)
            }
            // The callback gets exactly one Result per run, always on the main dispatcher.
            withContext(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    /**
     * load google profile image address.
     */
    class ProfileImageLoader(
        private val tokenServerUrl: String,
        private val clientId: String,
        private val clientSecret: String,
        private val authCode: String,
        private val callback: (String) -> Unit
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(scope: CoroutineScope) {
            // Every step runs on IO inside one try, so a failure in the token exchange, parsing or
            // callback is only logged and the callback is not called.
            withContext(Dispatchers.IO) {
                try {
                    val tokenResponse = GoogleAuthorizationCodeTokenRequest(
                        NetHttpTransport(),
                        JacksonFactory.getDefaultInstance(),
                        tokenServerUrl,
                        clientId,
                        clientSecret,
                        authCode,
                        ""
                    ).executeUnparsed()
                        .parseAs(GoogleTokenResponse::class.java)

                    // Splits the ID token into header, payload, signature and signed bytes, with
                    // the payload typed as GoogleIdToken.Payload so claims can be read by key.
                    val authToken = JsonWebSignature.parser(tokenResponse.factory)
                        .setPayloadClass(GoogleIdToken.Payload::class.java)
                        .parse(tokenResponse.idToken)
                    val payLoad = GoogleIdToken(
                        authToken.header,
                        authToken.payload as GoogleIdToken.Payload,
                        authToken.signatureBytes,
                        authToken.signedContentBytes
                    )

                    val payload = payLoad.payload
                    // A missing or non-string "picture" claim yields an empty string rather than
                    // an error.
                    val image = payload["picture"] as? String ?: ""

                    withContext(Dispatchers.Main) {
                        Logger.log("SignUp", "Google server api getProfileImage = $image")
                        callback(image)
                    }
                } catch (e: Exception) {
                    Logger.log(e)
                }
            }
        }
    }
}
