/*
 * Loads level data for two audiences, the current user and "other", each with its own result
 * LiveData, derived list LiveData and loading flag. loadLevel routes by LevelType to a loader that
 * starts five requests concurrently on the IO dispatcher inside viewModelScope, awaits them all,
 * and publishes one combined LevelData or a failure. The list LiveData are mapped from the result
 * LiveData, so setting a result is what refreshes the lists. Each loading flag blocks overlapping
 * loads of its kind and is cleared when the load finishes.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView
import com.linecorp.linecast.apiclient.p7model.LevelInfoView
import com.linecorp.linecast.apiclient.p7model.LevelMaxView
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView
import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.level.LevelPrivilegeGroup
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserLevelViewModel : ViewModel() {
    internal val userLevelResult = MutableLiveData<Result<LevelData>>()
    internal val otherResult = MutableLiveData<Result<LevelData>>()
    /**
     * Transformations.map runs the mapper only while the list has an active observer, each time
     * userLevelResult receives a value.
     */
    val userLevelList: LiveData<ArrayList<LevelPrivilegeGroup>> =
        Transformations.map(userLevelResult, LevelListMapperD)
    val otherList: LiveData<ArrayList<LevelPrivilegeGroup>> =
        Transformations.map(otherResult, LevelListMapperC)

    /**
     * Both flags start false so the first load passes the guard; they are read and written only on
     * the main thread, since viewModelScope runs on Dispatchers.Main.immediate.
     */
    internal val userLoading = MutableLiveData<Boolean>(false)
    internal val otherLoading = MutableLiveData<Boolean>(false)

    /**
     * Any LevelType other than USER falls to otherResult, matching the routing in loadLevel; the
     * two when expressions must stay in step.
     */
    fun getLevelResult(levelType: LevelType): LiveData<Result<LevelData>> {
        return when (levelType) {
            LevelType.USER -> userLevelResult
            else -> otherResult
        }
    }

    fun loadLevel(levelType: LevelType) {
        when (levelType) {
            LevelType.USER -> loadUserLevel()
            else -> loadOtherLevel()
        }
    }

    private fun loadUserLevel() {
        // A call made while a user load is in flight returns without launching; the caller
        // receives the pending result when it is published.
        if (userLoading.value == true) return
        userLoading.value = true
        // The coroutine resumes on the main thread after each await, which is why the results can
        // be set through value rather than postValue.
        viewModelScope.launch {
            // All five requests run in parallel; the data is published only if every one succeeds.
            val levelInfo = async(Dispatchers.IO, block = LevelRequestSuspendE())
            val levelPrivilegeList = async(Dispatchers.IO, block = LevelRequestSuspendD())

            val levelExtraInfo = async(Dispatchers.IO, block = { UserLevelRewardCoroutineA() })
            val levelUpRuleList = async(Dispatchers.IO, block = LevelRequestSuspendC())

            val levelMax = async(Dispatchers.IO, block = { UserLevelRewardCoroutineB() })

            try {
                // Awaiting in sequence still waits about as long as the slowest request, because
                // all five were already started; an exception thrown inside a request surfaces
                // here and goes to the catch below.
                val infoResult = levelInfo.await()
                val privilegeList = levelPrivilegeList.await()
                val levelExtraInfoResult = levelExtraInfo.await()
                val ruleResult = levelUpRuleList.await()
                val maxResult = levelMax.await()

                // One failed request discards the other four, so observers never see partial data.
                if (
                    infoResult.isSuccess
                    && privilegeList.isSuccess
                    && levelExtraInfoResult.isSuccess
                    && ruleResult.isSuccess
                    && maxResult.isSuccess
                ) {
                    // getOrNull cannot be null after the check above, but each container's result
                    // can be, so LevelData may hold null fields.
                    val list = infoResult.getOrNull()?.result
                    val privilege = privilegeList.getOrNull()?.result
                    val extraInfo = levelExtraInfoResult.getOrNull()?.result
                    val ruleList = ruleResult.getOrNull()?.result
                    val max = maxResult.getOrNull()?.result

                    userLevelResult.value = Result.success(LevelData(list, privilege, extraInfo, ruleList, max))
                } else {
                    // The individual causes are replaced by one generic exception.
                    userLevelResult.value = Result.failure(Exception("get level error!!!!"))
                }
            } catch (exception: Exception) {
                userLevelResult.value = Result.failure(exception)
            } finally {
                // Clearing the flag on every path, including failures, lets a later loadLevel
                // retry.
                userLoading.value = false
            }
        }

    }

    /**
     * The same flow as loadUserLevel, with its own request blocks and its own flag, so user and
     * other loads can run at the same time.
     */
    private fun loadOtherLevel() {
        if (otherLoading.value == true) return
        otherLoading.value = true

        viewModelScope.launch {
            // The declared Deferred types show which response model each request must return.
            val levelInfo: Deferred<Result<ResultContainer<LevelInfoView>>> =
                async(Dispatchers.IO, block = { UserLevelLoadCoroutineE() })
            val levelPrivilegeList: Deferred<Result<ResultContainer<LevelPrivilegeListView>>> =
                async(Dispatchers.IO, block = { UserLevelLoadCoroutineD() })

            val levelExtraInfo: Deferred<Result<ResultContainer<LevelExtraInfoView>>> =
                async(Dispatchers.IO, block = { UserLevelLoadCoroutineC() })
            val levelUpRuleList: Deferred<Result<ResultContainer<LevelUpRuleListView>>> =
                async(Dispatchers.IO, block = { UserLevelLoadCoroutineB() })

            val levelMax: Deferred<Result<ResultContainer<LevelMaxView>>> =
                async(Dispatchers.IO, block = { UserLevelLoadCoroutineA() })

            try {
                val infoResult = levelInfo.await()
                val privilegeList = levelPrivilegeList.await()
                val levelExtraInfoResult = levelExtraInfo.await()
                val ruleResult = levelUpRuleList.await()
                val maxResult = levelMax.await()

                if (
                    infoResult.isSuccess
                    && privilegeList.isSuccess
                    && levelExtraInfoResult.isSuccess
                    && ruleResult.isSuccess
                    && maxResult.isSuccess
                ) {
                    val list = infoResult.getOrNull()?.result
                    val privilege = privilegeList.getOrNull()?.result
                    val extraInfo = levelExtraInfoResult.getOrNull()?.result
                    val ruleList = ruleResult.getOrNull()?.result
                    val max = maxResult.getOrNull()?.result

                    otherResult.value = Result.success(LevelData(list, privilege, extraInfo, ruleList, max))
                } else {
                    otherResult.value = Result.failure(Exception("get level error!!!!"))
                }
            } catch (exception: Exception) {
                otherResult.value = Result.failure(exception)
            } finally {
                otherLoading.value = false
            }
        }

    }
}
