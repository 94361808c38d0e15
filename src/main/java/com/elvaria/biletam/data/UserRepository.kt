/*
 * Holds the current user in memory, publishes it and its guest status through LiveData, and
 * persists it with the Room DAO plus a "uid" preference. On construction the stored uid (0 if
 * absent) picks the row to load. signIn saves the user the server returns. logout signs out of the
 * provider, calls the server, then always invalidates, which clears the token and switches to the
 * guest row at id 0.
 */
package com.elvaria.biletam.data

import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.api.Webservice
import com.elvaria.biletam.utils.Result
import com.elvaria.biletam.utils.getResponseErrorResult
import com.elvaria.biletam.utils.log
import com.vk.api.sdk.VK

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import retrofit2.awaitResponse

@Singleton
class UserRepository @Inject constructor(
    private val webservice: Webservice,
    private val userDao: UserDao,
    private val sharedPrefs: SharedPreferences) {

    private val _userLiveData = MutableLiveData<User?>()
    val userLiveData: LiveData<User?> = _userLiveData

    private val _isGuestLiveData = MutableLiveData<Boolean>()
    val isGuestLiveData: LiveData<Boolean> = _isGuestLiveData

    var user: User? = null
    /**
     * True both for a guest row, whose typeId is null, and when no user is loaded at all.
     */
    fun isGuest() = user?.typeId == null
    private fun updateIsGuest() = _isGuestLiveData.postValue(user?.typeId == null)

    init {
        val uid = sharedPrefs.getInt(PREFS_KEY_UID, 0)
        // Blocks the constructing thread so user is set before any caller reads it.
        runBlocking(Dispatchers.IO) {
            user = userDao.load(uid)
        }
        updateIsGuest()
        _userLiveData.postValue(user)
    }

    fun invalidate() {
        // Requires a loaded user; a null user throws here.
        user!!.token = null
        runBlocking(Dispatchers.IO) {
            userDao.update(user!!)
        }
        if (!isGuest()) {
            runBlocking(Dispatchers.IO) {
                user = userDao.loadGuest()
            }
            // Storing the guest id makes the next construction load the guest row.
            if (user!!.id == 0) {
                sharedPrefs.edit().putInt(PREFS_KEY_UID, user!!.id).apply()
            }
            updateIsGuest()
        }
        _userLiveData.postValue(user)
    }

    fun save(user: User) {
        this.user = user
        updateIsGuest()
        _userLiveData.postValue(user)
        // Memory and LiveData change at once; the database write and the uid preference follow
        // asynchronously, so the uid is stored only after the row is written.
        GlobalScope.launch {
            userDao.insert(user)
            sharedPrefs.edit().putInt(PREFS_KEY_UID, user.id).apply()
        }
    }

    suspend fun logout(): Result<String> {
        var result: Result<String>
        // Compares typeId with enum ordinals, e.g. 1 selects VK; any other value skips provider
        // sign-out.
        when (user!!.typeId) {
            UserType.GOOGLE.ordinal   -> {
                MainActivity.googleSignInClient.signOut()
            }
            UserType.VK.ordinal       -> VK.logout()
        }

        try {
            result = try {
                val response = webservice.logout(user!!.id).awaitResponse()
                if (response.isSuccessful) Result.Success(
                    response.body()!!
                )
                else response.getResponseErrorResult()

            } catch (e: Exception) {
                val msg = e.message ?: ""
                log(msg)
                Result.Error(msg, e)
            }

        }
        finally {
            // Runs even when the request failed, so the local session is always dropped.
            invalidate()
        }
        return result
    }

    suspend fun signIn(fieldsMap: Map<String, String>): Result<User> {
        val result: Result<User>

        try {
            val response = webservice.signin(fieldsMap).awaitResponse()
            result = if (response.isSuccessful) {
                val user = response.body()!!
                save(user)
                Result.Success(
                    user
                )
            } else response.getResponseErrorResult()

        } catch (e: Exception) {
            // Unlike logout, failures here are returned without logging and leave the stored user
            // unchanged.
            val msg = e.message ?: ""
            return Result.Error(
                msg,
                e
            )
        }

        return result
    }

    companion object {
        private const val PREFS_KEY_UID = "uid"
    }

}
