package com.ibm.security.verifyapp.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.material.snackbar.Snackbar;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.adapter.AccountListAdapter;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.VerifyBroadcastReceiver;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AccountItem;
import unnamed.AppComponents;
import unnamed.HeaderItem;
import unnamed.HomeBinding;
import unnamed.HomeClickListener;
import unnamed.HtmlFormatter;
import unnamed.LiveDataObserver;
import unnamed.ListItem;
import unnamed.PreferenceStore;
import unnamed.ProgressDialog;
import unnamed.RefreshCallback;
import unnamed.TaskListener;
import unnamed.UndoAction;

/**
 * This activity displays the main Home screen which lists the enrolled authenticator accounts.
 */
public class HomeActivity extends AppCompatActivity {

    /** The binding is used by the activitiy to access the views defined in the layout */
    public HomeBinding binding;

    /** The application context object. */
    public final Context appContext = AppComponents.Holder.instance.getContext();

    /** The accountAdapter holds the list of enrolled accounts (authenticators) */
    public AccountListAdapter accountAdapter;

    /** The broadcast receiver handles transaction, account removal and connectivity broadcasts */
    public final HomeBroadcastReceiver accountReceiver = new HomeBroadcastReceiver();

    /** The loading dialog displays the progress whilst refreshing MFA accounts */
    public ProgressDialog loadingDialog;

    /** The authenticators is an array list in memory of authenticatiors from the database */
    public ArrayList authenticators;

    /** Set while the MFA accounts are being refreshed */
    public final AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Counts MFA refreshes still outstanding; set to the number of MFA authenticators before any
     * refresh call is issued.
     */
    public final AtomicInteger pendingRefreshCount = new AtomicInteger(0);

    /**
     * Lets the inner receiver reach the activity as a plain field instead of the qualified outer
     * this.
     */
    public final HomeActivity owner = this;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Outlines and handles the lifecycle of the broadcast receiver this activity is interested in.
     */
    private class HomeBroadcastReceiver extends VerifyBroadcastReceiver {
        /**
         * Handles incoming transactions.
         */
        @Override
        public final void onTransactionReceived(String identifier, boolean inApp) {

            // Get device vibrator and create one shot vibration
            Vibrator vibrator = (Vibrator) owner.getSystemService(Context.VIBRATOR_SERVICE);
            // The vibrator service can be absent on some devices, so the vibration is skipped
            // rather than failing.
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }

            // An empty identifier matches no account, so the loop is skipped; only an MFA
            // authenticator with an exactly equal identifier gets its count raised.
            if (!identifier.isEmpty()) {
                for (int i = 0; i < authenticators.size(); i++) {
                    IAuthenticator authenticator = (IAuthenticator) authenticators.get(i);

                    if (authenticator instanceof IMfaAuthenticator) {
                        if (authenticator.getIdentifier().equals(identifier)) {
                            // The count is kept per account under
                            // "<identifier>.pending_transaction_count" and starts at 0 when the
                            // key is missing; LaunchActivity clears these keys on each launch.
                            int pendingTransactionCount = PreferenceStore.getInt(authenticator.getIdentifier() + ".pending_transaction_count", 0);
                            PreferenceStore.setInt(++pendingTransactionCount, authenticator.getIdentifier() + ".pending_transaction_count");
                            refreshAccountList();
                        }
                    }
                }
            }
        }

        /**
         * Handles removed accounts.
         */
        @Override
        public final void onAuthenticatorRemoved(String identifier) {
            // The counters start at -1 so "not found" can be told apart from index 0; the account
            // name falls back to "Account" when no match is found.
            int mfaAccountCount = 0;
            int mfaSectionIndex = -1;
            int mfaAccountIndex = -1;
            String accountName = "Account";

            ArrayList items = accountAdapter.items;
            // A ListIterator is used so the position of each item is known without a separate
            // counter.
            for (ListIterator iter = items.listIterator(); iter.hasNext();) {
                int index = iter.nextIndex();
                ListItem item = (ListItem)iter.next();

                // Find index to the MFA account header
                if (item.getViewType() == 0) {
                    HeaderItem headerItem = (HeaderItem) item;
                    // Headers are matched by their localized title, compared ignoring case, so the
                    // header string must match the resource text.
                    String headerName = AppComponents.Holder.instance.getContext().getString(R.string.account_type_header_mfa);
                    if (headerItem.title.equalsIgnoreCase(headerName)) {
                        mfaSectionIndex = index;
                    }
                }

                // Find index of the account within the item list; we will remove this from the array list and an MFA header (if no more accounts)
                if (item.getViewType() == 1) {
                    AccountItem accountItem = (AccountItem) item;
                    IAuthenticator authenticator = accountItem.authenticator;

                    // Every MFA account is counted, not only the removed one, to decide afterwards
                    // whether the header is left with nothing under it.
                    if (authenticator instanceof IMfaAuthenticator) {
                        mfaAccountCount ++;

                        if (authenticator.getIdentifier().equalsIgnoreCase(identifier)) {
                            mfaAccountIndex = index;
                            accountName = authenticator.getName();
                        }
                    }
                }
            }

            // Index 0 is taken by a header, so a found account is always above 0; -1 means no
            // match and nothing is removed.
            if (mfaAccountIndex > 0) {
                items.remove(mfaAccountIndex);
                accountAdapter.notifyDataSetChanged();
            }
            // A count of 1 means the removed account was the only MFA account, so its header goes
            // too. The header sits above the account, so removing the account first leaves the
            // header's index unchanged.
            if (mfaAccountCount == 1 && mfaSectionIndex > -1) {
                items.remove(mfaSectionIndex);
                accountAdapter.notifyDataSetChanged();
            }

            View parentLayout = findViewById(R.id.rellayout_home_main);
            // The name is HTML-escaped before being formatted into the message, because the
            // message is then rendered as HTML.
            String snackbarMessage = String.format(getResources().getString(R.string.account_removed_message), Html.escapeHtml(accountName));
            Snackbar snack = Snackbar.make(parentLayout, HtmlFormatter.format(snackbarMessage), Snackbar.LENGTH_LONG);
            UndoAction undoAction = new UndoAction(owner);
            snack.addCallback(undoAction);
            View snackView = snack.getView();

            // The snackbar colours are read from the application context, not from the activity.
            Context context = appContext;
            int backIntColor = ContextCompat.getColor(context, R.color.design_dissmissableButtonBackgroundColor);
            snackView.setBackgroundColor(backIntColor);
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
            int fgIntColor = ContextCompat.getColor(context, R.color.design_dissmissableButtonTextColor);
            textView.setTextColor(fgIntColor);

            snack.show();
        }

        /**
         * Shows or hides the offline banner.
         */
        @Override
        public final void onConnectivityChanged(boolean connected) {
            // Going offline shows the banner, stores the state for other screens and redraws the
            // list so accounts can reflect it.
            if (!connected) {
                binding.offlineBanner.setVisibility(View.VISIBLE);
                Animation slide = AnimationUtils.loadAnimation(appContext, R.anim.snackbar_top_in);
                binding.offlineBanner.startAnimation(slide);
                PreferenceStore.setBoolean("internet_connection_available", false);
                refreshAccountList();
            }
            else {
                // The online branch acts only when the banner is showing, so repeated connected
                // broadcasts do nothing.
                if (binding.offlineBanner.getVisibility() == View.VISIBLE) {
                    Animation slide = AnimationUtils.loadAnimation(appContext, R.anim.snackbar_top_out);
                    binding.offlineBanner.startAnimation(slide);

                    Animation.AnimationListener completionListener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The banner is hidden only after the slide-out ends; hiding it
                            // earlier would cut the animation short.
                            binding.offlineBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    };
                    slide.setAnimationListener(completionListener);
                    PreferenceStore.setBoolean("internet_connection_available", true);
                    refreshAccountList();
                }
            }
        }
    }

    /**
     * Initializes the Activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Perform Android setup
        super.onCreate(savedInstanceState);
        // The binding must exist before any receiver callback runs, because the callbacks touch
        // binding views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);

        binding.addAccountButton.setOnClickListener(new HomeClickListener(this, 0));
        binding.menuButton.setOnClickListener(new HomeClickListener(this, 1));

        // An invisible banner still takes space; GONE collapses it until the device goes offline.
        if (binding.offlineBanner.getVisibility() == View.INVISIBLE) {
            binding.offlineBanner.setVisibility(View.GONE);
        }

        binding.accountList.setHasFixedSize(true);
        binding.accountList.setLayoutManager(new LinearLayoutManager(this));

        // Pull-to-refresh is handled by LiveDataObserver, built with the code 11.
        binding.refreshLayout.setOnRefreshListener(new LiveDataObserver(this, 11));
    }

    /**
     * Cleans-up by unregistering the account receiver.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume; the two calls must stay paired, or
        // unregistering would fail or the receiver would leak.
        unregisterReceiver(accountReceiver);
    }

    /**
     * Refreshes the list of accounts.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Register broadcast receivers
        registerReceiver(accountReceiver, new IntentFilter("com.ibm.security.verifyapp.TRANSACTION_RECEIVED"), Context.RECEIVER_NOT_EXPORTED);
        // The transaction and removal actions are private to the app, but the system connectivity
        // broadcast must come from outside, so only that filter is exported.
        registerReceiver(accountReceiver, new IntentFilter("AUTHENTICATOR_REMOVE"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(accountReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);

        // Refreshes the list of accounts
        authenticators = DataStore.getInstance().getAllAuthenticators();

        // Redirect user to Welcome screen if no accounts are present in the data store
        if (authenticators.size() == 0) {
            // With no accounts the user is sent to Welcome, but the adapter below is still built
            // with the empty list, because the code does not return here.
            Intent i = new Intent(this, WelcomeActivity.class);
            startActivity(i);
            if (!isFinishing()) {
                finish();
            }
        }
        accountAdapter = new AccountListAdapter(authenticators, this);
        binding.accountList.setAdapter(accountAdapter);

        // Load animations for account items
        Animation challengeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.anim_home_fade_in);
        challengeAnimation.setStartOffset(50);

        Animation itemAnimation = AnimationUtils.loadAnimation(appContext, R.anim.anim_home_item_appearance_animation);
        // Each item adds 50 ms to the start offset, e.g. 4 accounts give a 200 ms delay.
        itemAnimation.setStartOffset(authenticators.size() * 50L);
        View addButton = findViewById(R.id.button_home_add_account);
        addButton.startAnimation(challengeAnimation);

        // Ask the store for the app's update information if Google Play Services is present
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppComponents.Holder.instance.getContext()) == ConnectionResult.SUCCESS) {
            AppUpdateManagerFactory.create(getApplicationContext()).getAppUpdateInfo()
                    .addOnSuccessListener(new TaskListener(23));
        }

        // Sync MFA accounts and display refresh progress when started with a parent activity extra
        if ((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("parent_activity") == true)) {
            // One or more MFA accounts start the refresh with progress; with zero, nothing is
            // refreshed here.
            int mfaAccounts = 0;
            for (int i = 0; i < authenticators.size(); i++) {
                IAuthenticator authenticator = (IAuthenticator) authenticators.get(i);

                if (authenticator instanceof IMfaAuthenticator) {
                    mfaAccounts++;
                }
            }
            if (mfaAccounts > 0) {
                showMfaRefreshProgress();
            }
        }
    }

    /**
     * Shows a progress dialog and refreshes every MFA authenticator.
     */
    public final void showMfaRefreshProgress() {

        // compareAndSet lets only one refresh run at a time; a second call while refreshing does
        // nothing.
        if (refreshing.compareAndSet(false, true)) {
            List<IMfaAuthenticator> mfaAuthenticators = new ArrayList<>();

            for (int i = 0; i < authenticators.size(); i++) {
                IAuthenticator authenticator = (IAuthenticator) authenticators.get(i);

                if (authenticator instanceof IMfaAuthenticator && ((IMfaAuthenticator) authenticator).getOauthToken() != null) {
                    mfaAuthenticators.add((IMfaAuthenticator) authenticator);
                }
            }
            // With no MFA accounts (with a token) the flag is reset at once and the pull-to-refresh spinner is
            // stopped, so a later refresh can start.
            if (mfaAuthenticators.size() == 0) {
                binding.refreshLayout.setRefreshing(false);
                refreshing.set(false);
                return;
            }
            pendingRefreshCount.set(mfaAuthenticators.size());

            // The dialog is made once and reused; a refresh that finds it already set does not
            // show it again.
            if(loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setStatusBarColor(getWindow().getStatusBarColor());
                loadingDialog.show();
            }

            for (IMfaAuthenticator authenticator : mfaAuthenticators) {
                // Only authenticators with an OAuth token were collected and counted above.
                if(authenticator.getOauthToken() != null) {
                    if(authenticator.getOauthToken().shouldRefresh()) {
                        String identifier = authenticator.getIdentifier();
                        AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(authenticator, new RefreshCallback(this, authenticator));
                    }
                    else
                    {
                        String identifier = authenticator.getIdentifier();
                        AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(authenticator, new RefreshCallback(this, authenticator));
                    }
                }
            }
        }
    }

    /**
     * Refreshes the account list view.
     */
    public final void refreshAccountList() {
        // Before onResume has set an adapter there is nothing to redraw.
        if (binding.accountList.getAdapter() != null) {
            binding.accountList.getAdapter().notifyDataSetChanged();
        }
    }
}
