/*
 * Shows one stored account, choosing its screen in onResume from the "authenticator" parcelable
 * inside the intent's "bundle" extra. OTP accounts get the TOTP or HOTP passcode fragment. MFA
 * accounts are reloaded from DataStore and themed from their own palette, then shown as the
 * passcode fragment or the detail fragment, depending on whether a TOTP method with a non-empty
 * secret is enrolled. While resumed, one broadcast receiver handles incoming transactions, account
 * removal and connectivity changes. The inlineMode flag records whether the detail fragment is
 * showing: showDetailFragment sets it, commitFragmentTransaction clears it, and onResume reads it
 * to restore the same screen.
 */
package com.ibm.security.verifyapp.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibm.security.verifyapp.R;
import com.ibm.security.verifyapp.storage.DataStore;
import com.ibm.security.verifyapp.util.CommonBase;
import com.ibm.security.verifyapp.util.VerifyBroadcastReceiver;
import com.ibm.security.verifysdk.AuthenticationMethod;
import com.ibm.security.verifysdk.AuthenticatorContext;
import com.ibm.security.verifysdk.IAuthenticator;
import com.ibm.security.verifysdk.IMfaAuthenticator;
import com.ibm.security.verifysdk.OtpAuthenticator;
import com.ibm.security.verifysdk.TotpAuthenticationMethod;

import java.lang.ref.WeakReference;

import unnamed.ActivityRunnable;
import unnamed.AppComponents;
import unnamed.BackClickListener;
import unnamed.DetailFragment;
import unnamed.HotpFragment;
import unnamed.HtmlFormatter;
import unnamed.OtpMainFragment;
import unnamed.PreferenceStore;
import unnamed.ProgressDialog;
import unnamed.RefreshClickListener;
import unnamed.ShowAccountBinding;
import unnamed.SnackbarCallback;
import unnamed.ThemeProvider;
import unnamed.TouchListener;
import unnamed.TransactionTokenCallback;
import unnamed.UiRunnable;
import unnamed.ViewTouchListener;

public class ShowAccountActivity extends AppCompatActivity {

	/**
	 * Last TOTP method found among the MFA account's enrolled methods in onResume, or null when
	 * there is none. showDetailFragment reads it to decide whether the tabs stay visible.
	 */
	public TotpAuthenticationMethod totpMethod;
	/**
	 * True while the detail fragment is showing. showDetailFragment sets it, and
	 * commitFragmentTransaction and onBackPressed clear it, so the next onResume reopens whichever
	 * screen was last shown.
	 */
	public boolean inlineMode;
	/**
	 * Account being shown. It is read from the intent in onResume, and for MFA accounts it is
	 * replaced by the DataStore entry with the same identifier.
	 */
	public IAuthenticator authenticator;
	/**
	 * Created on the first showProgressDialog call; while it is non-null, later calls do not
	 * create a second dialog.
	 */
	public ProgressDialog progressDialog;
	public static final int DEFAULT_VALUE = 0;

	/**
	 * Weak self-reference used to build intents and to start, finish or check this activity from
	 * showErrorScreen, navigateToHomeScreen and showProgressDialog.
	 */
	public WeakReference<ShowAccountActivity> activityRef;

	public boolean ready = true;
	/*

		public

	 */
	public final String tag = "ShowAccountActivity(v2.6.7)";

	/**
	 * Binding for activity_show_account_with_otp, assigned in onCreate and again in onNewIntent;
	 * all view access in this class goes through it.
	 */
	public ShowAccountBinding binding;
	/*

		Android

	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		// Back always lands on HomeActivity with the task cleared, whatever activity opened this
		// screen.
		Intent intent = new Intent(AppComponents.Holder.instance.getContext(), HomeActivity.class);
		intent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
		);
		startActivity(intent);
		inlineMode = false;
		overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);

		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityRef = new WeakReference<>(this);

		// Protection defaults to on when the preference has never been set; FLAG_SECURE blocks
		// screenshots and hides the window contents in the recents list.
		if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("screen_capture_protection_enabled", true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		binding = DataBindingUtil.setContentView(this, R.layout.activity_show_account_with_otp);
		binding.backButton.setOnClickListener(new BackClickListener(this, 0));
		// 4 is View.INVISIBLE; an invisible banner is made GONE so it takes no layout space until
		// the offline handler shows it.
		if (binding.snackbarLayout.getVisibility() == 4) {
			binding.snackbarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		runOnUiThread(new ActivityRunnable(this, 1));
	}

	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes the following onResume read the new account's bundle
		// rather than the one that first started the activity.
		setIntent(intent);
		setContentView(R.layout.activity_show_account_with_otp);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_show_account_with_otp);
		binding.backButton.setOnClickListener(new BackClickListener(this, 1));

		// The system calls onResume next, which registers the receiver and shows the new account.
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Matches the registration in onResume, so each resume and pause pair registers and
		// unregisters the receiver exactly once.
		unregisterReceiver(transactionReceiver);
		runOnUiThread(new ActivityRunnable(this, 1));
	}

	@Override
	public final void onResume() {
		super.onResume();

		// The same receiver is registered for three actions. The two app-defined actions are not
		// exported, while the connectivity action is exported because the system sends it.
		IntentFilter aFilter = new IntentFilter("com.ibm.security.verifyapp.TRANSACTION_RECEIVED");
		registerReceiver(transactionReceiver, aFilter, Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(transactionReceiver, new IntentFilter("AUTHENTICATOR_REMOVE"), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(transactionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);

		// Without a "bundle" extra no account is loaded and the layout keeps its defaults.
		if (getIntent().hasExtra("bundle")) {
			Bundle bundle = getIntent().getBundleExtra("bundle");
			authenticator = bundle.getParcelable("authenticator");

			if (authenticator instanceof OtpAuthenticator) {
				binding.titleText.setText(((OtpAuthenticator) authenticator).getName());
				binding.accountNameText.setText(((OtpAuthenticator) authenticator).getAccountName());

				if (inlineMode) {
					showDetailFragment((OtpAuthenticator) authenticator, false);
				} else {
					// An OTP type other than totp or hotp shows no fragment at all.
					if (((OtpAuthenticator) authenticator).getOtpType().equals(OtpAuthenticator.OtpType.totp)) {
						showTotpFragment(false);
					} else if (((OtpAuthenticator) authenticator).getOtpType().equals(OtpAuthenticator.OtpType.hotp)) {
						showHotpFragment(false);
					}
					// The refresh button is hidden for OTP accounts; only the MFA branch below
					// gives it a click listener.
					binding.refreshButton.setVisibility(View.INVISIBLE);
				}
			}

			else if (authenticator instanceof IMfaAuthenticator) {
				// The parcelled copy is swapped for the stored account with the same identifier.
				// If none is stored, the error is recorded and the error screen opens, returning
				// before any theming or fragment is shown.
				authenticator = DataStore.getInstance().findAuthenticator(authenticator.getIdentifier());
				if (authenticator == null) {
					FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.load_authenticator_error, getLocalClassName())));
					CommonBase.setCustomCrashPendingFlag();
					Intent intent = new Intent(AppComponents.Holder.instance.getContext(), GenericErrorActivity.class);
					intent.putExtra("message",AppComponents.Holder.instance.getContext().getString(R.string.load_authenticator_error, getLocalClassName()));
					intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_NEW_TASK
					);
					startActivity(intent);
					return;
				}

				// The theme is applied before the palette is read below, so every color that
				// follows comes from this account's theme.
				ThemeProvider.forContext(this).applyTheme(CommonBase.toStringMap(((IMfaAuthenticator) authenticator).getTheme()));

				//// Apply the theme

				binding.backButton.setColorFilter(ThemeProvider.forContext(this).palette.iconColor);
				binding.refreshButton.setColorFilter(ThemeProvider.forContext(this).palette.iconColor);
				binding.accountNameText.setTextColor(ThemeProvider.forContext(this).palette.subtitleTextColor);
				binding.titleText.setTextColor(ThemeProvider.forContext(this).palette.titleTextColor);
				binding.contentView.setBackgroundColor(ThemeProvider.forContext(this).palette.backgroundColor);
				binding.logoImage.setImageBitmap(ThemeProvider.forContext(this).palette.logoBitmap);

				swapTabColors(true);
				this.getWindow().setStatusBarColor(ThemeProvider.forContext(this).palette.statusBarColor);

				binding.titleText.setText(((IMfaAuthenticator) authenticator).getName());
				binding.accountNameText.setText(((IMfaAuthenticator) authenticator).getAccountName());

				// Reset on every resume so that a method found for an earlier intent cannot carry
				// over.
				totpMethod = null;
				if (inlineMode) {
					showDetailFragment((IMfaAuthenticator) authenticator, false);
				} else {
					// If several TOTP methods are enrolled, the last one in the list wins.
					for (AuthenticationMethod method : ((IMfaAuthenticator) authenticator).getEnrolledMethods()) {
						if (method instanceof TotpAuthenticationMethod) {
							totpMethod = (TotpAuthenticationMethod) method;
						}
					}

					// No TOTP method shows the details. A non-empty secret shows the passcode,
					// unless the "showSettings" extra is true. An empty secret is reported with
					// the registration URI as the "tenant" key, and the details are shown.
					if (totpMethod == null) {
						showDetailFragment((IMfaAuthenticator) authenticator, false);
					} else if (!totpMethod.secret.isEmpty()) {
						if (getIntent().getBooleanExtra("showSettings", false)) {
							showDetailFragment((IMfaAuthenticator) authenticator, false);
						} else {
							showMainFragment(false);
						}
					} else if (totpMethod.secret.isEmpty()) {
						FirebaseCrashlytics.getInstance().setCustomKey("tenant", ((IMfaAuthenticator) authenticator).getRegistrationUri());
						FirebaseCrashlytics.getInstance().recordException(new RuntimeException(AppComponents.Holder.instance.getContext().getString(R.string.secret_empty_in_show_account_activity_error)));
						CommonBase.setCustomCrashPendingFlag();

						showDetailFragment((IMfaAuthenticator) authenticator, false);
					}
				}

				Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh_button);
				// The rotation repeats without end; it is handed, together with this activity, to
				// the refresh click listener.
				rotation.setRepeatCount(Animation.INFINITE);

				binding.refreshButton.setOnClickListener(new RefreshClickListener(1, this, rotation));
			}
		}
	}

	/**
	 * Walks the view tree depth-first and attaches a ViewTouchListener to every ViewGroup, the
	 * root included; leaf views get none. commitFragmentTransaction calls it for the content and
	 * header views.
	 */
	public void setupParent(final View view) {
		// If the view is instance of ViewGroup then it can contain multiple views inside it
		if (view instanceof ViewGroup) {
			view.setOnTouchListener(new ViewTouchListener(this, AppComponents.Holder.instance.getContext(), this, 1));
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
				// Call the method recursively since the view can contain a tree of views inside it
				View child = ((ViewGroup) view).getChildAt(index);
				setupParent(child);
			}
		}
	}

	/**
	 * Shared listener placed on the left tab when showDetailFragment runs with backPressed true.
	 */
	public final TouchListener touchListener = new TouchListener(this, 1);

	public final VerifyBroadcastReceiver transactionReceiver = new VerifyBroadcastReceiver() {

		@Override
		public void onTransactionReceived(String id, boolean suppressSound) {
			// Null or empty ids are ignored. The phone vibrates for 200 ms only in normal or
			// vibrate ringer mode and when suppressSound is false, so silent mode never vibrates.
			if (id != null && !id.isEmpty()) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

				if (v != null && ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) || (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE))) {
					if (!suppressSound) {
						v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
					}
				}
				// Transactions are handled only while an MFA account is shown. A matching id
				// fetches the pending transaction.
				if (authenticator instanceof IMfaAuthenticator) {
					if (authenticator.getIdentifier().equals(id)) {
						requestTransactionToken();
					} else {
						// Transaction for another account: raise that account's pending count
						IAuthenticator otherAuthenticator = DataStore.getInstance().findAuthenticator(id);
						if (otherAuthenticator != null) {
							// The stored count is read with a default of 0 and written back one
							// higher; for example 2 becomes 3 under
							// "<id>.pending_transaction_count". Ids with no stored account are
							// ignored.
							PreferenceStore.setInt(PreferenceStore.getInt(otherAuthenticator.getIdentifier() + ".pending_transaction_count", 0) + 1, otherAuthenticator.getIdentifier() + ".pending_transaction_count");
						}
					}
				}
			}
		}

		@Override
		public void onAuthenticatorRemoved(String id) {
			// Ids are compared case-insensitively.
			if (id.equalsIgnoreCase(authenticator.getIdentifier())) {
				View root = findViewById(R.id.activity_account_info);
				String message = getResources().getString(R.string.account_removed_message);

				String authenticatorName = authenticator.getName();
				// The name is HTML-escaped before formatting, so markup inside an account name
				// shows as plain text when HtmlFormatter renders the message.
				String formattedMessage = String.format(message, Html.escapeHtml(authenticatorName));

				Snackbar snackbar = Snackbar.make(root, HtmlFormatter.fromHtml(formattedMessage), Snackbar.LENGTH_LONG);
				snackbar.addCallback(new SnackbarCallback(ShowAccountActivity.this));
				int backgroundColor = ContextCompat.getColor(getApplicationContext(), R.color.design_dissmissableButtonBackgroundColor);
				View snackbarView = snackbar.getView();
				snackbarView.setBackgroundColor(backgroundColor);
				TextView tv = snackbarView.findViewById(R.id.snackbar_text);
				int snackbarTextColor = ContextCompat.getColor(getApplicationContext(), R.color.design_dissmissableButtonTextColor);
				tv.setTextColor(snackbarTextColor);
				snackbar.show();
			}
		}

		@Override
		public void onConnectivityChanged(boolean connectivityAvailable) {
			// When the connection comes back, the flag is stored as true and a visible banner
			// slides out. It becomes GONE only when the animation ends, so it does not vanish
			// mid-slide.
			if (connectivityAvailable) {

				PreferenceStore.setBoolean("internet_connection_available", true);

				if (binding.snackbarLayout.getVisibility() == View.VISIBLE) {
					Animation slide = AnimationUtils.loadAnimation(AppComponents.Holder.instance.getContext(), R.anim.snackbar_top_out);
					binding.snackbarLayout.startAnimation(slide);

					slide.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {}

						@Override
						public void onAnimationEnd(Animation animation) {
							binding.snackbarLayout.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {}
					});
				}
			} else {
				// When the connection drops, the flag is stored as false. The themed banner and
				// toolbar tint are shown only for MFA accounts, because the palette colors they
				// use come from that account's theme.
				PreferenceStore.setBoolean("internet_connection_available", false);

				if (authenticator instanceof IMfaAuthenticator) {
					binding.toolbarView.setBackgroundTintList(ColorStateList.valueOf(ThemeProvider.forContext(AppComponents.Holder.instance.getContext()).palette.accentColor));

					binding.snackbarLayout.setBackgroundColor(ThemeProvider.forContext(AppComponents.Holder.instance.getContext()).palette.snackbarBackgroundColor);
					binding.snackbarText.setTextColor(ThemeProvider.forContext(AppComponents.Holder.instance.getContext()).palette.accentColor);
					binding.snackbarLayout.setVisibility(View.VISIBLE);

					Animation slideTop = AnimationUtils.loadAnimation(AppComponents.Holder.instance.getContext(), R.anim.snackbar_top_in);
					binding.snackbarLayout.startAnimation(slideTop);
				}
			}
		}
	};

	/**
	 * Shared commit step for the passcode fragments. It clears inlineMode, reattaches the tree
	 * touch listeners, highlights the left tab and gives the right tab a TouchListener, which
	 * showDetailFragment removes again.
	 */
	public final void commitFragmentTransaction(FragmentTransaction transaction) {
		transaction.commit();
		inlineMode = false;
		setupParent(binding.contentView);
		setupParent(binding.headerView);
		swapTabColors(true);
		binding.rightTab.setOnTouchListener(new TouchListener(this, 0));
	}

	public final void copyToClipboard(String passcode, FragmentActivity showAccountActivity) {
		// "------" is the passcode text this check refuses to copy. In that case an error snackbar
		// is shown instead and the clipboard is left unchanged.
		if (!passcode.equals("------")) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("One Time Passcode", passcode);

			if (clip != null) {
				clipboard.setPrimaryClip(clip);
				View root = showAccountActivity.findViewById(R.id.activity_account_info);
				// The snackbar stays for 2000 ms and uses the palette colors with 17 sp sans-serif
				// text.
				Snackbar snackbar = Snackbar.make(root, root.getResources().getText(R.string.showaccount_copied_clipboard), 2000);
				int snackbarBackground = ThemeProvider.forContext(AppComponents.Holder.instance.getContext()).palette.snackbarBackgroundColor;
				View snackbarView = snackbar.getView();
				snackbarView.setBackgroundColor(snackbarBackground);
				TextView textView = snackbarView.findViewById(R.id.snackbar_text);
				int snackbarTextColor = ThemeProvider.forContext(AppComponents.Holder.instance.getContext()).palette.accentColor;
				textView.setTextColor(snackbarTextColor);
				textView.setTypeface(Typeface.SANS_SERIF);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
				snackbar.show();
				final Handler handler = new Handler(Looper.getMainLooper());
				// 15,000 ms after the copy, a UiRunnable holding the clipboard is run on the main
				// looper.
				handler.postDelayed(new UiRunnable(clipboard, 27), 15_000);
			}
		} else {
			View root = showAccountActivity.findViewById(R.id.activity_account_info);
			Snackbar snackbar = Snackbar.make(root, root.getResources().getText(R.string.showaccount_no_copy), 2000);
			int color = ContextCompat.getColor(AppComponents.Holder.instance.getContext(), R.color.design_progress_ending);
			View snackbarView = snackbar.getView();
			snackbarView.setBackgroundColor(color);
			TextView textView = snackbarView.findViewById(R.id.snackbar_text);
			textView.setTypeface(Typeface.SANS_SERIF);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
			snackbar.show();
		}
	}

	public final void navigateToHomeScreen() {
		Intent intent;
		// With no accounts left the user goes to WelcomeActivity, otherwise to HomeActivity; in
		// both cases the task is cleared and this activity finishes.
		if (DataStore.getInstance().countAuthenticators() == 0L) {
			intent = new Intent(activityRef.get(), WelcomeActivity.class);
		} else {
			intent = new Intent(activityRef.get(), HomeActivity.class);
		}
		runOnUiThread(new ActivityRunnable(this, 1));
		intent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_TASK
		);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_pull_in_left, R.anim.activity_push_out_right);
		if (!isFinishing()) {
			finish();
		}
	}

	/**
	 * Only for MFA accounts: a null OAuth token opens the error screen. Otherwise a progress
	 * dialog is shown, and the token is refreshed first when shouldRefresh says so (callback
	 * variant 2) or the pending transaction is fetched directly (variant 0).
	 */
	public final void requestTransactionToken() {
		if (authenticator instanceof IMfaAuthenticator) {
			FirebaseCrashlytics.getInstance().setCustomKey("method","ShAc.getPT");
			IMfaAuthenticator iMfaAuthenticator = (IMfaAuthenticator) authenticator;
			if (iMfaAuthenticator.getOauthToken() == null) {
				showErrorScreen(getResources().getString(R.string.access_token_is_null));
			} else {
				showProgressDialog();
				if (iMfaAuthenticator.getOauthToken().shouldRefresh()) {
					iMfaAuthenticator.getIdentifier();
					AuthenticatorContext.SingletonHolder.instance.refreshAuthenticator(iMfaAuthenticator, new TransactionTokenCallback(this, iMfaAuthenticator, 2));
				} else {
					iMfaAuthenticator.getIdentifier();
					AuthenticatorContext.SingletonHolder.instance.fetchPendingTransaction(iMfaAuthenticator, new TransactionTokenCallback(this, iMfaAuthenticator, 0));
				}
			}
		}

		// Runs for every account type, whichever branch above was taken.
		runOnUiThread(new ActivityRunnable(this, 0));
	}

	public final void showErrorScreen(String message) {
		Intent errorIntent = new Intent(activityRef.get(), GenericErrorActivity.class);
		// The "messageDescription" extra is added only for a non-null message.
		if (message != null) {
			errorIntent.putExtra("messageDescription", message);
		}
		errorIntent.addFlags(
			Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		activityRef.get().startActivity(errorIntent);
		if (!activityRef.get().isFinishing()) {
			activityRef.get().finish();
		}
	}

	/**
	 * showMainFragment and showTotpFragment both place an OtpMainFragment. A true backPressed adds
	 * slide-from-left animations; a false one replaces the fragment without animation.
	 */
	public final void showMainFragment(boolean backPressed) {
		Fragment fragment = new OtpMainFragment();
		Bundle params = new Bundle();
		params.putParcelable("authenticator", authenticator);
		fragment.setArguments(params);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (backPressed) {
			transaction.setCustomAnimations(
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right,
				R.animator.slide_in_right,
				R.animator.slide_out_left
			);
		}
		transaction.replace(R.id.accountinfo_fragment_frame, fragment);
		commitFragmentTransaction(transaction);
	}

	public final void showTotpFragment(boolean backPressed) {
		Fragment fragment;
		fragment = new OtpMainFragment();

		Bundle params = new Bundle();
		params.putParcelable("authenticator", authenticator);
		fragment.setArguments(params);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (backPressed) {
			transaction.setCustomAnimations(
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right,
				R.animator.slide_in_right,
				R.animator.slide_out_left
			);
		}
		transaction.replace(R.id.accountinfo_fragment_frame, fragment);
		commitFragmentTransaction(transaction);
	}

	public final void showHotpFragment(boolean backPressed) {
		Fragment fragment;
		fragment = new HotpFragment();

		Bundle params = new Bundle();
		params.putParcelable("authenticator", authenticator);
		fragment.setArguments(params);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (backPressed) {
			transaction.setCustomAnimations(
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right,
				R.animator.slide_in_right,
				R.animator.slide_out_left
			);
		}
		transaction.replace(R.id.accountinfo_fragment_frame, fragment);
		commitFragmentTransaction(transaction);
	}

	/**
	 * The fragment is committed directly rather than through commitFragmentTransaction, so
	 * inlineMode becomes true and the tree touch listeners are not reattached. If the account has
	 * a passcode (a TOTP method or an OTP account), the tabs stay with the right one highlighted
	 * and untouchable. Otherwise both tabs are hidden and the card blends into the background.
	 */
	public final void showDetailFragment(IAuthenticator mfaAuthenticator, boolean backPressed) {
		Fragment fragment;
		fragment = new DetailFragment();

		Bundle params = new Bundle();
		params.putParcelable("authenticator", mfaAuthenticator);
		fragment.setArguments(params);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (backPressed) {
			// These animations mirror the passcode fragments: the detail screen enters from the
			// right.
			transaction.setCustomAnimations(
				R.animator.slide_in_right,
				R.animator.slide_out_left,
				android.R.anim.slide_in_left,
				android.R.anim.slide_out_right
			);
		}

		transaction.replace(R.id.accountinfo_fragment_frame, fragment);
		transaction.commit();
		inlineMode = true;
		if ((totpMethod != null) || (mfaAuthenticator instanceof OtpAuthenticator)) {
			swapTabColors(false);
			binding.rightTab.setOnTouchListener(null);
		} else {
			binding.leftTab.setVisibility(View.INVISIBLE);
			binding.rightTab.setVisibility(View.INVISIBLE);
			binding.cardView.setBackgroundColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.backgroundColor);
			// setOutlineSpotShadowColor exists only from API 28, so older devices keep their
			// default shadow color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				binding.cardView.setOutlineSpotShadowColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.backgroundColor);
			}
		}

		if (backPressed) {
			binding.leftTab.setOnTouchListener(touchListener);
		}
	}

	public final void showProgressDialog() {
		// Returns early when the activity is gone or finishing, so no dialog is attached to a
		// closing window.
		if (activityRef.get() == null || activityRef.get().isFinishing()) return;

		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activityRef.get());
			progressDialog.setStatusBarColor(activityRef.get().getWindow().getStatusBarColor());
			progressDialog.show();
		}
	}

	/**
	 * With true, each tab gets its own palette colors, which highlights the left tab; with false,
	 * the two tabs swap color pairs so the right tab looks selected.
	 */
	public final void swapTabColors(Boolean left) {
		if (left) {
			binding.leftTab.setBackgroundColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.leftTabBackground);
			binding.leftTab.setTextColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.leftTabTextColor);
			binding.rightTab.setBackgroundColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.rightTabBackground);
			binding.rightTab.setTextColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.rightTabTextColor);
		} else {
			binding.leftTab.setBackgroundColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.rightTabBackground);
			binding.leftTab.setTextColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.rightTabTextColor);
			binding.rightTab.setBackgroundColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.leftTabBackground);
			binding.rightTab.setTextColor(ThemeProvider.forContext(ShowAccountActivity.this).palette.leftTabTextColor);
		}
	}

}
