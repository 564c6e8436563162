/*
 * Runs the startup gate: it shows the splash image and the installed version, then, when online,
 * signs in anonymously and reads the server root from the first AppConfig document in Firestore.
 * It stores that root, then fetches the app config through MainViewModel. The config decides
 * whether to move on to MainActivity, send the user to an update, or stay on the splash screen.
 * Each step runs only from the success callback of the one before, so the server root is stored
 * before Retrofit is set up and the API is called. Every failure path ends in a toast and leaves
 * the splash screen showing.
 */
package xyz.veldenia.hdw.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.apis.APIHelper
import xyz.veldenia.hdw.apis.MainViewModel
import xyz.veldenia.hdw.apis.NetworkState
import xyz.veldenia.hdw.apis.RetrofitBuilder
import xyz.veldenia.hdw.apis.ViewModelFactory
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.base.BaseActivity
import xyz.veldenia.hdw.base.extentions.hideSystemUI
import xyz.veldenia.hdw.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.hdw.utils.AppInfoUtil
import xyz.veldenia.hdw.utils.NetworkUtils
import xyz.veldenia.hdw.utils.PreferenceUtils

class SplashActivity : BaseActivity() {
    /**
     * Assigned only in getAppConfig, after the server root has been stored; being lateinit,
     * reading it before then would throw.
     */
    private lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.hideSystemUI()
        setContentView(R.layout.activity_splash)
        initViews()
    }

    private fun initViews() {
        Glide.with(this)
            .load(R.drawable.ic_splash_101)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<AppCompatImageView>(R.id.ivSplash))

        // Fills the version-label format string with versionName; toString() turns a null
        // versionName into the text null instead of failing.
        val finalVersionText: String = String.format(
            getString(R.string.label_version_with_colon),
            packageManager.getPackageInfo(packageName, 0).versionName.toString()
        )
        findViewById<AppCompatTextView>(R.id.tvVersion).text = finalVersionText

        // Without a connection only a toast is shown; nothing retries here, so the user stays on
        // the splash screen.
        if (NetworkUtils.isConnectedToInternet(this)) {
            signInAnonymous(this)
            PreferenceUtils.getTokenFromFCMServer()
        } else {
            Toast.makeText(
                this@SplashActivity,
                getString(R.string.msg_no_internet),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun signInAnonymous(context: Context) {
        // Captured by both failure callbacks, which replace it with the exception message only
        // when that message is non-empty; otherwise the toast falls back to the generic text.
        var errorMessage = getString(R.string.msg_something_went_wrong)
        // The catch covers only exceptions thrown while starting sign-in; exceptions raised later
        // inside the callbacks are not caught by it.
        try {
            val mAuth = FirebaseAuth.getInstance()
            // Registered with this activity, so the listener is tied to the activity's lifecycle
            // rather than outliving it.
            mAuth.signInAnonymously().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val db = FirebaseFirestore.getInstance()
                    // Persistence is set before the first query runs, since Firestore settings
                    // have to be applied before the instance is used.
                    val settings = FirebaseFirestoreSettings.Builder()
                        .setPersistenceEnabled(true)
                        .build()
                    db.firestoreSettings = settings
                    // Only one document is read; the size() == 1 check below turns an empty
                    // collection into the generic error toast.
                    val query = db.collection("AppConfig").limit(1)
                    query.get().addOnSuccessListener { querySnapshot ->
                        if (querySnapshot.size() == 1) {
                            val documentSnapshot = querySnapshot.documents[0]
                            if (documentSnapshot != null) {
                                val map = documentSnapshot.data
                                if (map != null) {
                                    // The root is stored first and only then is getAppConfig
                                    // called, so anything it starts can read the stored value.
                                    if (map.containsKey("ServerRootV001")) {
                                        val serverRoot = map["ServerRootV001"].toString()
                                        PreferenceUtils.setServerRootToPref(serverRoot)
                                        getAppConfig(context)
                                    } else {
                                        Toast.makeText(
                                            this@SplashActivity,
                                            errorMessage,
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        this@SplashActivity,
                                        errorMessage,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    this@SplashActivity,
                                    errorMessage,
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                this@SplashActivity,
                                errorMessage,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }.addOnFailureListener { exception ->
                        exception.printStackTrace()
                        if (exception.message?.isNotEmpty() == true) {
                            errorMessage = exception.message!!
                        }
                        Toast.makeText(this@SplashActivity, errorMessage, Toast.LENGTH_LONG).show()
                    }
                } else {
                    task.exception?.let {
                        it.printStackTrace()
                        if (it.message?.isNotEmpty() == true) {
                            errorMessage = it.message!!
                        }
                    }

                    Toast.makeText(
                        this@SplashActivity,
                        errorMessage,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getAppConfig(context: Context) {
        // Retrofit is initialised before the API helper is built from RetrofitBuilder for the view
        // model.
        application?.let {
            AppController.initRetrofit(it)
        }

        //APIs Initialisations
        viewModel = ViewModelProvider(
            this,
            ViewModelFactory(
                APIHelper(RetrofitBuilder.getApiService(this))
            )
        ).get(MainViewModel::class.java)

        // Sends an empty parameter map; the observer is bound to this activity's lifecycle and
        // reacts to each LOADING, SUCCESS or ERROR state it receives.
        viewModel.getAppConfig(this, HashMap<String, Any>()).observe(this, { response ->
            response?.let { resource ->

                when (resource.status) {

                    NetworkState.SUCCESS -> {
                        resource.data?.let {
                            if (it.appConfigInfo != null) {
                                val newVersionCode = it.appConfigInfo!!.versionCode
                                val forceUpdate =
                                    it.appConfigInfo!!.isForcefully
                                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                                val currentVersionCode = packageInfo.versionCode
                                // An equal or older server code lets the app continue: server 12
                                // with installed 12 proceeds, while server 13 with installed 12
                                // counts as an update.
                                if (newVersionCode <= currentVersionCode) {
                                    startNextActivity(context)
                                } else {
                                    // A forced update calls navigateToPlayStore and never calls
                                    // startNextActivity, so this activity stays open; an optional
                                    // update shows a toast and then continues.
                                    if (forceUpdate) {
                                        AppInfoUtil.navigateToPlayStore(this)
                                    } else {
                                        Toast.makeText(
                                            this,
                                            getString(R.string.msg_new_version_to_available),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        startNextActivity(context)
                                    }
                                }
                            } else {
                                // A response without appConfigInfo, or without any data, only
                                // shows a toast; the progress bar is left as it was.
                                Toast.makeText(
                                    this,
                                    getString(R.string.msg_something_went_wrong),
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                        } ?: Toast.makeText(
                            this,
                            getString(R.string.msg_something_went_wrong),
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                    NetworkState.ERROR -> {
                        Toast.makeText(this, resource.message, Toast.LENGTH_SHORT).show()
                        // Hides the spinner after showing the server message; no retry follows.
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    }
                    NetworkState.LOADING -> {
                        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    private fun startNextActivity(context: Context) {
        // Hides the spinner, opens the intent from MainActivity.launchActivityWithClear and
        // finishes this activity so it does not remain behind MainActivity.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        startActivityWithDefaultAnimations(MainActivity.launchActivityWithClear(context))
        finish()
    }
}
