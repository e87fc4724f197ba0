/*
 * Feeds a RecyclerView with the stored authenticators, grouped under an MFA header followed by an
 * OTP header, and renders per-account status from flags in PreferenceStore. The constructor
 * flattens the accounts into one items list of HeaderItem and AccountItem entries.
 * getItemViewType, onCreateViewHolder and onBindViewHolder all switch on the item's view type,
 * with 0 meaning a header. Binding reads and writes pending, red-dot, blue-dot, support and
 * connectivity flags keyed by account identifier, so what a row shows depends on what earlier
 * binds stored. Tapping an MFA account row with pending requests starts a token refresh or a
 * pending-transaction fetch; other account rows open ShowAccountActivity.
 */
package com.ibm.security.verifyapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.activities.GenericErrorActivity;
import com.ibm.security.verifyapp.activities.ShowAccountActivity;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AccountItem;
import unnamed.AppComponents;
import unnamed.HeaderItem;
import unnamed.ListItem;
import unnamed.PreferenceStore;
import unnamed.ProgressDialog;
import unnamed.TokenRefreshCallback;
import unnamed.UiRunnable;

/**
 * Lists the Verify authenticators, grouped under headers by authenticator type.
 */
final public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Weak so the adapter does not keep the hosting activity alive.
     */
    public final WeakReference<Activity> activityRef;
    public final String tag = AccountListAdapter.class.getSimpleName().concat("(v2.6.7)");
    /**
     * Flat display list with headers interleaved with accounts; adapter positions map directly to
     * indices here.
     */
    public final ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Created by showProgress, which does nothing while this is non-null.
     */
    public ProgressDialog progressDialog;

    /**
     * Constructor.
     *
     * @param accounts The Verify authenticators to be displayed
     * @param activity The Activity containing the list
     */
    public AccountListAdapter(final List<IAuthenticator> accounts, Activity activity) {
        activityRef = new WeakReference<>(activity);

        // Sort the items into group headers via authenticator types
        if (accounts != null) {
            // Both groups are created up front so get never returns null in the loop below.
            final Map<AuthenticatorType, List<ListItem>> groups = new TreeMap<>();
            groups.put(AuthenticatorType.mfa, new ArrayList<>());
            groups.put(AuthenticatorType.otp, new ArrayList<>());
            for (final IAuthenticator a : accounts) {
                // OtpAuthenticator is tested first, so an object matching both types lands under
                // OTP; an authenticator of neither type is not listed.
                if (a instanceof OtpAuthenticator) {
                    List<ListItem> list = groups.get(AuthenticatorType.otp);
                    list.add(new AccountItem(a));
                } else if (a instanceof IMfaAuthenticator) {
                    List<ListItem> list = groups.get(AuthenticatorType.mfa);
                    list.add(new AccountItem(a));
                }
            }

            // Groups are appended in fixed order, MFA then OTP, each with a header only when it is
            // non-empty. Example: accounts [mfaA, otp1, mfaB] give [MFA header, mfaA, mfaB, OTP
            // header, otp1], five items; a null or empty list gives none.
            if (groups.get(AuthenticatorType.mfa) != null && groups.get(AuthenticatorType.mfa).size() > 0) {
                items.add(new HeaderItem(AppComponents.InstanceHolder.INSTANCE.getContext().getString(R.string.account_type_header_mfa)));
                items.addAll(groups.get(AuthenticatorType.mfa));
            }
            if (groups.get(AuthenticatorType.otp) != null && groups.get(AuthenticatorType.otp).size() > 0) {
                items.add(new HeaderItem(AppComponents.InstanceHolder.INSTANCE.getContext().getString(R.string.account_type_header_otp)));
                items.addAll(groups.get(AuthenticatorType.otp));
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View type 0 is a header; every other type is bound as an account row, so the casts below
        // rely on getViewType matching the item class.
        int currentType = getItemViewType(position);
        if (currentType == 0 /* header */) {
            HeaderItem header = (HeaderItem) items.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleView.setText(header.title);
        } else {
            AccountItem item = (AccountItem) items.get(position);
            final AccountViewHolder accountViewHolder = (AccountViewHolder) holder;
            accountViewHolder.serviceNameView.setText(item.authenticator.getName());
            accountViewHolder.usernameView.setText(item.authenticator.getAccountName());
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) accountViewHolder.container.getLayoutParams();

            accountViewHolder.serviceNameView.setText(item.authenticator.getName());
            accountViewHolder.usernameView.setText(item.authenticator.getAccountName());
            IAuthenticator account = item.authenticator;

            boolean pendingRequest = false;

            // Any stored count above zero marks the row as having pending requests; a missing key
            // counts as zero.
            int pendingRequestCount = PreferenceStore.getInt(account.getIdentifier() + ".pending_transaction_count", 0);
            if(pendingRequestCount > 0){
                pendingRequest = true;
            }

            //Fetch information for current account
            boolean serverConnection = PreferenceStore.getBoolean("internet_connection_available",  true);
            // Connectivity is one global flag that defaults to true, while the support flag is
            // stored per account.
            boolean contactSupport = PreferenceStore.getBoolean(account.getIdentifier() + ".need_to_contact_support",  false);

            //Debug info
            String accountId = account.getIdentifier();
            // These flags record what an earlier bind displayed, so this bind knows which
            // indicators it has to clear.
            boolean blueDot = PreferenceStore.getBoolean(account.getIdentifier() + ".blue_dot_visible", false);
            boolean redDot = PreferenceStore.getBoolean(account.getIdentifier() + ".red_dot_visible",  false);
            int requestCount = PreferenceStore.getInt(account.getIdentifier() + ".pending_transaction_count", 0);

            // Priority is: contact-support error first, then online pending or cleared status;
            // when offline, MFA rows show a connection error instead.
            if(serverConnection){
                if(contactSupport) {
                    showErrorState(accountViewHolder.container, accountViewHolder, account, activityRef.get().getString(R.string.please_contact_support, account.getName()));
                } else {
                    // A previous error state is undone first: white text, account name restored,
                    // icon hidden, stored flag cleared and recycling allowed again.
                    if(redDot){
                        //Restore shown status
                        accountViewHolder.usernameView.setTextColor(Color.WHITE);
                        accountViewHolder.usernameView.setText(account.getAccountName());
                        PreferenceStore.putBoolean(account.getIdentifier() + ".red_dot_visible", false);
                        accountViewHolder.warningIcon.setVisibility(View.GONE);
                        accountViewHolder.setIsRecyclable(true);
                    }

                    // Rows showing pending or error state are marked non-recyclable, so that
                    // styling is not carried to another position by view reuse; recycling is
                    // allowed again when the state is cleared.
                    if(pendingRequest) {
                        //Show we have pending requests
                        accountViewHolder.setIsRecyclable(false);
                        accountViewHolder.usernameView.setTextColor(Color.WHITE);
                        accountViewHolder.usernameView.setText(account.getAccountName());

                        // Show status field for pending request(s)
                        Context context = accountViewHolder.statusView.getContext();
                        accountViewHolder.statusView.setTextColor(ContextCompat.getColor(context, R.color.design_primary_button_enabled));
                        accountViewHolder.statusView.setText(AppComponents.InstanceHolder.INSTANCE.getContext().getString(R.string.pending_request));
                        accountViewHolder.statusView.setVisibility(View.VISIBLE);

                        // Remembers that the pending status is shown, so a later bind without
                        // pending requests hides it.
                        PreferenceStore.putBoolean(account.getIdentifier() + ".blue_dot_visible", true);
                    }
                    else {
                        //Clear show pending
                        if(blueDot){
                            // Only clears the status field when a previous bind showed it.
                            PreferenceStore.putBoolean(account.getIdentifier() + ".blue_dot_visible", false);
                            accountViewHolder.statusView.setText(null);
                            accountViewHolder.setIsRecyclable(true);
                            accountViewHolder.statusView.setVisibility(View.GONE);
                        }
                        accountViewHolder.usernameView.setText(account.getAccountName());
                    }
                }
            } else {
                //No internet
                if(blueDot){
                    // Offline, only the stored blue-dot flag is cleared; the status view itself is
                    // left as it is, and OTP rows keep their normal display.
                    PreferenceStore.putBoolean(account.getIdentifier() + ".blue_dot_visible", false);
                }

                //Show error on MFA indicating server connectivity
                if (account instanceof IMfaAuthenticator) {
                    showErrorState(accountViewHolder.container, accountViewHolder, account, activityRef.get().getString(R.string.unable_to_connect));
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the header layout; any other type inflates the account row layout.
        if (viewType == 0 /* header */) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_account_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_account_home, parent, false);
            return new AccountViewHolder(view);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Delegates to the item, so the value must be 0 for HeaderItem entries and only those for
        // the casts in onBindViewHolder to hold.
        return items.get(position).getViewType();
    }

    /**
     * Group keys; the TreeMap orders them by declaration, otp before mfa, but the constructor
     * reads each group by key, so that order does not affect the list.
     */
    public enum AuthenticatorType {

        otp (1),
        mfa (2);

        AuthenticatorType(int position) { }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textview_accountlist_group_header);
        }
    }

    /**
     * Inner class so touch handling can use the adapter's items, activityRef and progressDialog;
     * taps are handled through onTouch on the whole row rather than a click listener.
     */
    public final class AccountViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        public final RelativeLayout container;
        public final TextView usernameView;
        public final TextView serviceNameView;
        public final TextView statusView;
        public final ImageView warningIcon;
        /** The adapter, as a plain field for the runnable that closes its progress dialog. */
        public final AccountListAdapter owner = AccountListAdapter.this;

        public AccountViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rellayout_fragmentaccounthome_main);
            usernameView = (TextView) itemView.findViewById(R.id.textview_accountlist_username);
            serviceNameView = (TextView) itemView.findViewById(R.id.textview_accountlist_servicename);
            statusView = (TextView) itemView.findViewById(R.id.textview_accountlist_status);
            warningIcon = (ImageView) itemView.findViewById(R.id.account_warning);
            itemView.setOnTouchListener(this);
        }


        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true on ACTION_DOWN is what lets the view receive the later UP or
                // CANCEL of the same gesture, where the highlight is cleared.
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.background_recyclerview_selected));
                    return true;
                case MotionEvent.ACTION_UP:
                    // performClick keeps accessibility click handling in step with the raw touch.
                    v.performClick();
                    int position = getAdapterPosition();
                    // getAdapterPosition is negative when the holder has no current position, and
                    // header rows are ignored; both cases return before any dialog is shown.
                    if (position < 0 || !(items.get(position) instanceof AccountItem)) {
                        return false;
                    }
                    showProgress();

                    v.setBackgroundColor(Color.TRANSPARENT);
                    IAuthenticator authenticator = ((AccountItem) items.get(position)).authenticator;

                    // The stored pending count decides the route: an MFA account with a count
                    // above zero goes to the server, and everything else opens the account screen.
                    int originalRequestCount = PreferenceStore.getInt(authenticator.getIdentifier() + ".pending_transaction_count", 0);

                    if ((authenticator instanceof IMfaAuthenticator) && originalRequestCount > 0) {
                        // Tags crash reports with the operation in progress.
                        FirebaseCrashlytics.getInstance().setCustomKey("method", "ALAda.getAaL");
                        IMfaAuthenticator mfaAuthenticator =  (IMfaAuthenticator) authenticator;

                        // A null token skips the network calls and opens the error screen with the
                        // access_token_is_null message, which also finishes this activity.
                        if (mfaAuthenticator.getOauthToken() != null) {
                            showProgress();

                            // Refresh the token first if needed, otherwise fetch the pending transactions directly
                            if (mfaAuthenticator.getOauthToken().shouldRefresh()) {
                                // Both paths pass a TokenRefreshCallback built from this holder,
                                // the authenticator and the touched view; they differ only in
                                // whether the SDK refreshes the token or fetches pending
                                // transactions.
                                TokenRefreshCallback callback = new TokenRefreshCallback(AccountViewHolder.this, mfaAuthenticator, v);
                                AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(mfaAuthenticator, callback);
                            } else {
                                TokenRefreshCallback callback = new TokenRefreshCallback(AccountViewHolder.this, mfaAuthenticator, v);
                                AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(mfaAuthenticator, callback);
                            }
                        } else {
                            // Access Token == null
                            startErrorActivity(AccountListAdapter.this, AppComponents.InstanceHolder.INSTANCE.getContext().getResources().getString(R.string.access_token_is_null));
                        }
                    } else {
                        //Start account activity (MFA with no pending, or OTP)
                        Intent intent = new Intent(v.getContext(), ShowAccountActivity.class);
                        // ShowAccountActivity receives the authenticator as a Parcelable under the
                        // key authenticator, nested in a Bundle under the extra bundle.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("authenticator", authenticator);
                        intent.putExtra("bundle", bundle);
                        v.getContext().startActivity(intent);

                        // Called right after startActivity so the slide animations apply to this
                        // transition.
                        activityRef.get().overridePendingTransition(R.anim.activity_pull_in_right, R.anim.activity_push_out_left);

                        // Posts a UiRunnable for this holder to the UI thread after the launch.
                        refreshOnUiThread();
                    }


                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // Gesture aborted: the highlight is removed and no action is taken.
                    v.setBackgroundColor(Color.TRANSPARENT);
                    return false;
            }
            // Other actions, such as MOVE, are not consumed.
            return false;
        }

        public final void refreshOnUiThread(){
            activityRef.get().runOnUiThread(new UiRunnable(this, 0));
        }

        /**
         * Shows the progress dialog over the activity, unless the activity is gone or a dialog already exists.
         */
        public final void showProgress() {
            if (activityRef.get() != null && !activityRef.get().isFinishing() && progressDialog == null) {
                progressDialog = new ProgressDialog(activityRef.get());
                // The dialog takes the activity's status bar color so the bar keeps its look while
                // the dialog shows.
                progressDialog.setStatusBarColor(activityRef.get().getWindow().getStatusBarColor());
                progressDialog.show();
            }
        }
    }

    /**
     * Shows an error message in place of the account name and marks the account with a red dot.
     * @param root RelativeLayout
     * @param vh AccountViewHolder
     * @param auth IAuthenticator with an error
     * @param errMsg Message
     */
    public static void showErrorState(RelativeLayout root, AccountViewHolder vh, IAuthenticator auth, String errMsg) {
        //Show red dot
        vh.setIsRecyclable(false);
        // The row is pinned non-recyclable and the red-dot flag is stored, so the next online bind
        // without the support flag undoes this styling.
        int red = ContextCompat.getColor(root.getContext(), R.color.design_progress_ending);
        vh.usernameView.setTextColor(red);
        vh.usernameView.setText(errMsg);
        vh.warningIcon.setVisibility(View.VISIBLE);
        PreferenceStore.putBoolean(auth.getIdentifier() + ".red_dot_visible", true);
    }

    /** Opens the generic error screen with the given message and finishes the current activity. */
    public static void startErrorActivity(AccountListAdapter adapter, String message) {
        Intent errIntent = new Intent(adapter.activityRef.get(), GenericErrorActivity.class);
        if (message != null) errIntent.putExtra("messageDescription", message);
        // NEW_TASK with CLEAR_TASK makes the error screen the only activity in a fresh task, and
        // NO_HISTORY drops it once the user leaves it.
        errIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        adapter.activityRef.get().startActivity(errIntent);
        // Skips finish when the activity is already finishing.
        if (!adapter.activityRef.get().isFinishing())
            adapter.activityRef.get().finish();
    }
}
