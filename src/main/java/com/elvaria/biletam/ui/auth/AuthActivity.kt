/*
 * Signs the user in through Google or VK and hands the account to AuthViewModel. The Google button
 * starts the sign-in intent of MainActivity.googleSignInClient, and any other activity result goes
 * to VK. signIn turns the token, id, name and email into form fields and locks the buttons until
 * authResult arrives. Success clears tickets, fetches the subscription and closes with RESULT_OK,
 * while an error unlocks the buttons and shows its message.
 */
package com.elvaria.biletam.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.elvaria.biletam.App
import com.elvaria.biletam.MainActivity
import com.elvaria.biletam.R
import com.elvaria.biletam.data.UserType
import com.elvaria.biletam.utils.Result
import com.vk.api.sdk.VK
import com.vk.api.sdk.auth.VKAccessToken
import com.vk.api.sdk.auth.VKAuthCallback
import com.vk.api.sdk.auth.VKScope

import javax.inject.Inject

/**
 * Signs in with Google or VK and closes with RESULT_OK once the server has accepted the account.
 */
class AuthActivity : AppCompatActivity() {

    companion object {
        /**
         * This request code tells a Google sign-in result apart from VK results in
         * onActivityResult.
         */
        private const val GOOGLE_SIGN_IN_REQUEST = 9001
    }

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: AuthViewModel

    private lateinit var progress: ProgressBar
    private lateinit var error: TextView
    private lateinit var google: Button
    private lateinit var vk: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModelFactory is set before any later step
        // reads it.
        App.appComponent.authComponent().create().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        progress = findViewById(R.id.progress)
        error = findViewById(R.id.error)
        google = findViewById(R.id.google)
        vk = findViewById(R.id.vk)

        viewModel = ViewModelProvider(this, viewModelFactory).get(AuthViewModel::class.java)
        // Only Success and Error are handled; any other result is ignored here.
        viewModel.authResult.observe(this, Observer { result ->
            when (result) {
                is Result.Success -> {
                    viewModel.clearTickets()
                    viewModel.getSubscription()
                    setResult(RESULT_OK)
                    finish()
                }
                is Result.Error -> showError(result.message)
            }
        })

        google.setOnClickListener {
            startActivityForResult(MainActivity.googleSignInClient.signInIntent, GOOGLE_SIGN_IN_REQUEST)
        }
        vk.setOnClickListener {
            VK.login(this, arrayListOf(VKScope.EMAIL))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
            try {
                // getResult throws ApiException when sign-in failed, and the catch turns it into
                // an error showing the status code.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                signIn(UserType.GOOGLE, account?.idToken, account?.id, account?.displayName, account?.email)
            } catch (e: ApiException) {
                showError(getString(R.string.auth_error_google, e.statusCode))
            }
        } else {
            // Any request code other than the Google one is treated as a possible VK login result.
            VK.onActivityResult(requestCode, resultCode, data, object : VKAuthCallback {
                override fun onLogin(token: VKAccessToken) {
                    // name is passed as null, so it is left out of the form, and userId is sent in
                    // its string form.
                    signIn(UserType.VK, token.accessToken, token.userId.toString(), null, token.email)
                }

                override fun onLoginFailed(errorCode: Int) {
                    showError(getString(R.string.auth_error_vk, errorCode))
                }
            })
        }
    }

    /**
     * Sends the provider's account as the form fields of users/signin; name and email only when
     * known.
     */
    private fun signIn(type: UserType, token: String?, uid: String?, name: String?, email: String?) {
        // type_id carries the UserType ordinal as text, so reordering UserType changes what the
        // server receives; token and uid are always sent, with a null one sent empty.
        val fields = mutableMapOf(
            "type_id" to type.ordinal.toString(),
            "token" to (token ?: ""),
            "uid" to (uid ?: "")
        )
        name?.let { fields["name"] = it }
        email?.let { fields["email"] = it }

        // Clears any earlier error and locks both buttons until authResult arrives.
        error.visibility = View.GONE
        showProgress(true)
        viewModel.signIn(fields)
    }

    private fun showError(message: String?) {
        showProgress(false)
        // A null or empty message falls back to the generic auth_error text.
        error.text = if (message.isNullOrEmpty()) getString(R.string.auth_error) else message
        error.visibility = View.VISIBLE
    }

    private fun showProgress(inProgress: Boolean) {
        progress.visibility = if (inProgress) View.VISIBLE else View.GONE
        // Both buttons stay disabled while a request runs, so a second sign-in cannot start.
        google.isEnabled = !inProgress
        vk.isEnabled = !inProgress
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow just closes the screen and sets no result, so the caller sees it as
            // cancelled.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
