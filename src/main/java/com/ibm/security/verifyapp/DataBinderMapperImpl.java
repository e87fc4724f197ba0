/*
 * Maps this module's data-bound layouts to their generated binding classes, so the data binding
 * runtime can build a binding from an inflated root view. A static table turns each R.layout id
 * into a dense code from 1 to 23. getDataBinder switches on that code, checks the root's tag
 * against the one variant it expects, gathers the layout's views into an array by slot, then
 * builds the binding and attaches it to the root. getLayoutId goes the other way, from a tag
 * string to a layout id, and uses the same table to reject layouts it does not list. Unknown ids
 * yield null or 0, and collectDependencies gives the runtime one further mapper to consult.
 */
package com.ibm.security.verifyapp;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ibm.security.verifyapp.util.AccountTextView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityAddAccountBinding;
import unnamed.ActivityAddToWalletBinding;
import unnamed.ActivityApplicationSettingsBinding;
import unnamed.ActivityApproveToConnectBinding;
import unnamed.ActivityBiometricDisabledBinding;
import unnamed.ActivityBiometricEnrollmentBinding;
import unnamed.ActivityBiometricInfoSettingBinding;
import unnamed.ActivityBiometricLockoutBinding;
import unnamed.ActivityChallengeDeniedBinding;
import unnamed.ActivityChallengeRequestBinding;
import unnamed.ActivityChallengeVerifiedBinding;
import unnamed.ActivityEnrollmentDoneBinding;
import unnamed.ActivityHomeBinding;
import unnamed.ActivityLandingBinding;
import unnamed.ActivityLaunchBinding;
import unnamed.ActivityManualEntryBinding;
import unnamed.ActivityNotificationPermissionBinding;
import unnamed.ActivityScanQrBinding;
import unnamed.ActivityScanQrSuccessBinding;
import unnamed.ActivitySecurityCheckupBinding;
import unnamed.ActivityShowAccountWithOtpBinding;
import unnamed.BindingViews;
import unnamed.FragmentChallengeDetailsListBinding;
import unnamed.FragmentChallengeHomeBinding;

/**
 * Has no instance state and every override is final. All lookup data lives in static fields that
 * are filled once, when the class loads.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means "not one
   * of these layouts" and every check below tests > 0. Adding a layout needs the next free code,
   * 24, plus a put in the static block and a matching case in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYADDACCOUNT = 1;

  private static final int LAYOUT_ACTIVITYADDTOWALLET = 2;

  private static final int LAYOUT_ACTIVITYAPPLICATIONSETTINGS = 3;

  private static final int LAYOUT_ACTIVITYAPPROVETOCONNECT = 4;

  private static final int LAYOUT_ACTIVITYBIOMETRICDISABLED = 5;

  private static final int LAYOUT_ACTIVITYBIOMETRICENROLLMENT = 6;

  private static final int LAYOUT_ACTIVITYBIOMETRICINFOSETTING = 7;

  private static final int LAYOUT_ACTIVITYBIOMETRICLOCKOUT = 8;

  private static final int LAYOUT_ACTIVITYCHALLENGEDENIED = 9;

  private static final int LAYOUT_ACTIVITYCHALLENGEREQUEST = 10;

  private static final int LAYOUT_ACTIVITYCHALLENGEVERIFIED = 11;

  private static final int LAYOUT_ACTIVITYENROLLMENTDONE = 12;

  private static final int LAYOUT_ACTIVITYHOME = 13;

  private static final int LAYOUT_ACTIVITYLANDING = 14;

  private static final int LAYOUT_ACTIVITYLAUNCH = 15;

  private static final int LAYOUT_ACTIVITYMANUALENTRY = 16;

  private static final int LAYOUT_ACTIVITYNOTIFICATIONPERMISSION = 17;

  private static final int LAYOUT_ACTIVITYSCANQR = 18;

  private static final int LAYOUT_ACTIVITYSCANQRSUCCESS = 19;

  private static final int LAYOUT_ACTIVITYSECURITYCHECKUP = 20;

  private static final int LAYOUT_ACTIVITYSHOWACCOUNTWITHOTP = 21;

  /**
   * Fragment layouts share one numbering with activity layouts; the switch treats both kinds the
   * same way.
   */
  private static final int LAYOUT_FRAGMENTCHALLENGEDETAILSLIST = 22;

  /**
   * This is the highest code, and the lookup's initial capacity of 23 matches the number of codes.
   */
  private static final int LAYOUT_FRAGMENTCHALLENGEHOME = 23;

  /**
   * Keys are R.layout resource ids and values are the codes above. Both getDataBinder overloads
   * and getLayoutId read this table, so any entry added or removed through this public field
   * changes what all three accept.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(23);

  static {
    // Runs once at class load, before any method can read the table. SparseIntArray.put replaces
    // the value for an existing key, so each layout must be listed once, or a later put silently
    // overrides its code.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_account, LAYOUT_ACTIVITYADDACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_to_wallet, LAYOUT_ACTIVITYADDTOWALLET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_application_settings, LAYOUT_ACTIVITYAPPLICATIONSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_approve_to_connect, LAYOUT_ACTIVITYAPPROVETOCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_biometric_disabled, LAYOUT_ACTIVITYBIOMETRICDISABLED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_biometric_enrollment, LAYOUT_ACTIVITYBIOMETRICENROLLMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_biometric_info_setting, LAYOUT_ACTIVITYBIOMETRICINFOSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_biometric_lockout, LAYOUT_ACTIVITYBIOMETRICLOCKOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_challenge_denied, LAYOUT_ACTIVITYCHALLENGEDENIED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_challenge_request, LAYOUT_ACTIVITYCHALLENGEREQUEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_challenge_verified, LAYOUT_ACTIVITYCHALLENGEVERIFIED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_enrollment_done, LAYOUT_ACTIVITYENROLLMENTDONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_home, LAYOUT_ACTIVITYHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_landing, LAYOUT_ACTIVITYLANDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_launch, LAYOUT_ACTIVITYLAUNCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_manual_entry, LAYOUT_ACTIVITYMANUALENTRY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notification_permission, LAYOUT_ACTIVITYNOTIFICATIONPERMISSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_qr, LAYOUT_ACTIVITYSCANQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_scan_qr_success, LAYOUT_ACTIVITYSCANQRSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_security_checkup, LAYOUT_ACTIVITYSECURITYCHECKUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_show_account_with_otp, LAYOUT_ACTIVITYSHOWACCOUNTWITHOTP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_challenge_details_list, LAYOUT_FRAGMENTCHALLENGEDETAILSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_challenge_home, LAYOUT_FRAGMENTCHALLENGEHOME);
  }

  /**
   * Builds a new list on every call, sized for its single entry: a fresh instance of the data
   * binding library's base-adapters mapper. The runtime can then consult that mapper alongside
   * this one.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a single root view inflated from layoutId. Steps: check the tag, gather
   * the views by slot, construct the binding, set its dirty mask, clear the root's layout tag,
   * attach the binding to the root, then schedule a full rebind. Returns null only when layoutId
   * is missing from the lookup; a listed id with a wrong tag throws instead.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown id reads as 0 and falls through to the null return at the end. Example:
    // R.layout.activity_home maps to 13, so control takes the LAYOUT_ACTIVITYHOME case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read before any view is cast, so a view not inflated from a data-bound layout
      // fails here with a clear message rather than with a ClassCastException further on.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case has the same shape. Only the expected tag literal, the slot count passed to
      // mapBindings, the type each slot is cast to and which slots the constructor receives differ
      // between cases.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDACCOUNT: {
          // Exact equality with the literal, so only the "_0" variant is accepted. Calling equals
          // on the literal also copes with a tag that is not a String, which just compares unequal
          // and leads to the exception below.
          if ("layout/activity_add_account_0".equals(tag)) {
            // A count of 1 with no id table requests only slot 0, the root.
            Object[] bindings = BindingViews.mapBindings(view, 1, null);
            ActivityAddAccountBinding binding = new ActivityAddAccountBinding(component, view, 0);
            // -1L sets all 64 bits of the dirty mask, so every tracked expression counts as
            // changed the first time the binding executes.
            binding.mDirtyFlags = -1L;
            ((LinearLayout) bindings[0]).setTag(null);
            // setRootTag stores the binding on the root under R.id.dataBinding. Most cases below
            // get the same effect by calling view.setTag with that key directly. The keyed tag is
            // separate from the plain tag cleared just before, so neither overwrites the other.
            binding.setRootTag(view);
            // Runs after the binding is attached, so by the time any rebind happens the root
            // already resolves to this binding.
            binding.invalidateAll();
            return binding;
          }
          // A listed layout with the wrong tag is an error, not a null result, so callers cannot
          // mistake it for a layout this mapper does not handle.
          throw new IllegalArgumentException("The tag for activity_add_account is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYADDTOWALLET: {
          if ("layout/activity_add_to_wallet_0".equals(tag)) {
            Object viewsWithIds = ActivityAddToWalletBinding.sViewsWithIds;
            // Nine slots, 0 to 8, with the RelativeLayout root in slot 0. The casts below depend
            // on fixed slot positions, so they must stay in step with sViewsWithIds and the
            // layout; a view whose type changes fails here with ClassCastException.
            Object[] bindings = BindingViews.mapBindings(view, 9, ActivityAddToWalletBinding.sViewsWithIds);
            Button button = (Button) bindings[7];
            Button button1 = (Button) bindings[8];
            ImageButton button2 = (ImageButton) bindings[1];
            ImageView view1 = (ImageView) bindings[6];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            Space space = (Space) bindings[3];
            TextView view2 = (TextView) bindings[2];
            TextView view3 = (TextView) bindings[5];
            TextView view4 = (TextView) bindings[4];
            // Six of the nine views reach the constructor, in parameter order rather than slot
            // order: button is slot 7, button1 is slot 8 and button2 is slot 1.
            ActivityAddToWalletBinding binding = new ActivityAddToWalletBinding(component, view, button, button1, button2,
                layout, view3, view4);
            binding.mDirtyFlags = -1L;
            // Clears the layout tag on the view passed in as the root before the binding is
            // attached. If that is the same view given to this method, a second call with it stops
            // at the null-tag check.
            binding.rootLayout.setTag(null);
            // Stores the binding under the R.id.dataBinding key, which is separate from the plain
            // tag cleared on the line above.
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_add_to_wallet is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPLICATIONSETTINGS: {
          if ("layout/activity_application_settings_0".equals(tag)) {
            Object viewsWithIds = ActivityApplicationSettingsBinding.sViewsWithIds;
            // 27 slots, 0 to 26. Slot 0 is the RelativeLayout root, which is cast again below when
            // its tag is cleared.
            Object[] bindings = BindingViews.mapBindings(view, 27, ActivityApplicationSettingsBinding.sViewsWithIds);
            View view1 = (View) bindings[8];
            View view2 = (View) bindings[11];
            View view3 = (View) bindings[14];
            View view4 = (View) bindings[17];
            View view5 = (View) bindings[23];
            View view6 = (View) bindings[26];
            View view7 = (View) bindings[20];
            LinearLayout layout = (LinearLayout) bindings[5];
            ImageButton button = (ImageButton) bindings[1];
            ImageView view8 = (ImageView) bindings[22];
            ImageView view9 = (ImageView) bindings[25];
            ImageView view10 = (ImageView) bindings[19];
            ImageView view11 = (ImageView) bindings[16];
            ImageView view12 = (ImageView) bindings[13];
            RelativeLayout layout1 = (RelativeLayout) bindings[21];
            RelativeLayout layout2 = (RelativeLayout) bindings[24];
            RelativeLayout layout3 = (RelativeLayout) bindings[4];
            RelativeLayout layout4 = (RelativeLayout) bindings[18];
            RelativeLayout layout5 = (RelativeLayout) bindings[9];
            RelativeLayout layout6 = (RelativeLayout) bindings[15];
            RelativeLayout layout7 = (RelativeLayout) bindings[12];
            RelativeLayout layout8 = (RelativeLayout) bindings[6];
            TextView view13 = (TextView) bindings[2];
            TextView view14 = (TextView) bindings[10];
            TextView view15 = (TextView) bindings[7];
            View view16 = (View) bindings[3];
            // Nine views reach the constructor: the ImageButton in slot 1, six RelativeLayouts and
            // the TextViews in slots 10 and 7.
            ActivityApplicationSettingsBinding binding = new ActivityApplicationSettingsBinding(component, view, button,
                layout1, layout2, layout4, layout6, layout7, layout8, view14, view15);
            binding.mDirtyFlags = -1L;
            ((RelativeLayout) bindings[0]).setTag(null);
            // Like the first case, this one attaches the binding through setRootTag rather than
            // through a direct keyed setTag.
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_application_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYAPPROVETOCONNECT: {
          if ("layout/activity_approve_to_connect_0".equals(tag)) {
            Object viewsWithIds = ActivityApproveToConnectBinding.sViewsWithIds;
            // Ten slots. Slot 0 is the root and slot 1 a Toolbar.
            Object[] bindings = BindingViews.mapBindings(view, 10, ActivityApproveToConnectBinding.sViewsWithIds);
            ImageButton button = (ImageButton) bindings[3];
            ImageButton button1 = (ImageButton) bindings[9];
            ImageButton button2 = (ImageButton) bindings[8];
            LinearLayout layout = (LinearLayout) bindings[7];
            RelativeLayout layout1 = (RelativeLayout) bindings[0];
            TextView view1 = (TextView) bindings[2];
            Toolbar toolbar = (Toolbar) bindings[1];
            TextView view2 = (TextView) bindings[5];
            TextView view3 = (TextView) bindings[4];
            View view4 = (View) bindings[6];
            // Only three views are handed over: the ImageButton in slot 3, the root in slot 0 and
            // the TextView in slot 5.
            ActivityApproveToConnectBinding binding = new ActivityApproveToConnectBinding(component, view, button, layout1,
                view2);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_approve_to_connect is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBIOMETRICDISABLED: {
          if ("layout/activity_biometric_disabled_0".equals(tag)) {
            Object viewsWithIds = ActivityBiometricDisabledBinding.sViewsWithIds;
            // Eight slots; a Toolbar sits in slot 1 and the root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 8, ActivityBiometricDisabledBinding.sViewsWithIds);
            ImageButton button = (ImageButton) bindings[7];
            Button button1 = (Button) bindings[5];
            Button button2 = (Button) bindings[4];
            ImageView view1 = (ImageView) bindings[2];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            TextView view2 = (TextView) bindings[3];
            TextView view3 = (TextView) bindings[6];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Receives every slot except the Toolbar in slot 1, ordered by parameter: slots 7, 5,
            // 4, 2, 0, 3, 6.
            ActivityBiometricDisabledBinding binding = new ActivityBiometricDisabledBinding(component, view, button,
                button1, button2, view1, layout, view2, view3);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_biometric_disabled is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBIOMETRICENROLLMENT: {
          if ("layout/activity_biometric_enrollment_0".equals(tag)) {
            Object viewsWithIds = ActivityBiometricEnrollmentBinding.sViewsWithIds;
            // Nine slots, with the RelativeLayout root in slot 0 and a second RelativeLayout in
            // slot 7.
            Object[] bindings = BindingViews.mapBindings(view, 9, ActivityBiometricEnrollmentBinding.sViewsWithIds);
            Button button = (Button) bindings[6];
            Button button1 = (Button) bindings[5];
            ImageView view1 = (ImageView) bindings[2];
            ImageView view2 = (ImageView) bindings[8];
            RelativeLayout layout = (RelativeLayout) bindings[7];
            RelativeLayout layout1 = (RelativeLayout) bindings[0];
            TextView view3 = (TextView) bindings[4];
            TextView view4 = (TextView) bindings[3];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Only the root, slot 0, and the TextView in slot 4 reach the constructor.
            ActivityBiometricEnrollmentBinding binding = new ActivityBiometricEnrollmentBinding(component, view, layout1,
                view3);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_biometric_enrollment is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBIOMETRICINFOSETTING: {
          if ("layout/activity_biometric_info_setting_0".equals(tag)) {
            Object viewsWithIds = ActivityBiometricInfoSettingBinding.sViewsWithIds;
            // 15 slots, 0 to 14, with the root in slot 0 and a Toolbar in slot 1.
            Object[] bindings = BindingViews.mapBindings(view, 15, ActivityBiometricInfoSettingBinding.sViewsWithIds);
            ImageButton button = (ImageButton) bindings[2];
            View view1 = (View) bindings[12];
            ImageView view2 = (ImageView) bindings[8];
            ImageView view3 = (ImageView) bindings[5];
            ImageView view4 = (ImageView) bindings[9];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            RelativeLayout layout1 = (RelativeLayout) bindings[6];
            RelativeLayout layout2 = (RelativeLayout) bindings[3];
            TextView view5 = (TextView) bindings[7];
            TextView view6 = (TextView) bindings[4];
            TextView view7 = (TextView) bindings[11];
            TextView view8 = (TextView) bindings[14];
            TextView view9 = (TextView) bindings[13];
            TextView view10 = (TextView) bindings[10];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Receives the ImageView in slot 9, the root in slot 0 and the TextViews in slots 11
            // and 13.
            ActivityBiometricInfoSettingBinding binding = new ActivityBiometricInfoSettingBinding(component, view, view4,
                layout, view7, view9);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_biometric_info_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBIOMETRICLOCKOUT: {
          if ("layout/activity_biometric_lockout_0".equals(tag)) {
            Object viewsWithIds = ActivityBiometricLockoutBinding.sViewsWithIds;
            // Six slots, with the root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 6, ActivityBiometricLockoutBinding.sViewsWithIds);
            Button button = (Button) bindings[4];
            ImageView view1 = (ImageView) bindings[2];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            TextView view2 = (TextView) bindings[3];
            TextView view3 = (TextView) bindings[5];
            Toolbar toolbar = (Toolbar) bindings[1];
            // The constructor receives a single view, the root RelativeLayout from slot 0.
            ActivityBiometricLockoutBinding binding = new ActivityBiometricLockoutBinding(component, view, layout);
            binding.mDirtyFlags = -1L;
            ((RelativeLayout) binding.rootLayout).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_biometric_lockout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHALLENGEDENIED: {
          if ("layout/activity_challenge_denied_0".equals(tag)) {
            Object viewsWithIds = ActivityChallengeDeniedBinding.sViewsWithIds;
            // Four slots: the root, a Toolbar, a TextView and an ImageView.
            Object[] bindings = BindingViews.mapBindings(view, 4, ActivityChallengeDeniedBinding.sViewsWithIds);
            ImageView view1 = (ImageView) bindings[3];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            TextView view2 = (TextView) bindings[2];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Receives the root from slot 0 and the TextView from slot 2.
            ActivityChallengeDeniedBinding binding = new ActivityChallengeDeniedBinding(component, view, layout, view2);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_challenge_denied is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHALLENGEREQUEST: {
          if ("layout/activity_challenge_request_0".equals(tag)) {
            Object viewsWithIds = ActivityChallengeRequestBinding.sViewsWithIds;
            // Five slots. A FragmentContainerView sits in slot 1 and the root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 5, ActivityChallengeRequestBinding.sViewsWithIds);
            FragmentContainerView view1 = (FragmentContainerView) bindings[1];
            ImageButton button = (ImageButton) bindings[4];
            ImageButton button1 = (ImageButton) bindings[3];
            LinearLayout layout = (LinearLayout) bindings[2];
            RelativeLayout layout1 = (RelativeLayout) bindings[0];
            // Only the root from slot 0 is passed to the constructor.
            ActivityChallengeRequestBinding binding = new ActivityChallengeRequestBinding(component, view, layout1);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_challenge_request is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCHALLENGEVERIFIED: {
          if ("layout/activity_challenge_verified_0".equals(tag)) {
            Object viewsWithIds = ActivityChallengeVerifiedBinding.sViewsWithIds;
            // Same slot layout as the denied screen: the root in 0, a Toolbar in 1, a TextView in
            // 2 and an ImageView in 3.
            Object[] bindings = BindingViews.mapBindings(view, 4, ActivityChallengeVerifiedBinding.sViewsWithIds);
            ImageView view1 = (ImageView) bindings[3];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            TextView view2 = (TextView) bindings[2];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Receives the root from slot 0 and the TextView from slot 2.
            ActivityChallengeVerifiedBinding binding = new ActivityChallengeVerifiedBinding(component, view, layout, view2);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_challenge_verified is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYENROLLMENTDONE: {
          if ("layout/activity_enrollment_done_0".equals(tag)) {
            Object viewsWithIds = ActivityEnrollmentDoneBinding.sViewsWithIds;
            // Six slots, with the root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 6, ActivityEnrollmentDoneBinding.sViewsWithIds);
            Button button = (Button) bindings[4];
            ImageView view1 = (ImageView) bindings[3];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            TextView view2 = (TextView) bindings[5];
            TextView view3 = (TextView) bindings[2];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Receives the Button in slot 4, the root in slot 0 and the TextView in slot 5.
            ActivityEnrollmentDoneBinding binding = new ActivityEnrollmentDoneBinding(component, view, button, layout,
                view2);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_enrollment_done is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHOME: {
          if ("layout/activity_home_0".equals(tag)) {
            Object viewsWithIds = ActivityHomeBinding.sViewsWithIds;
            // Nine slots, including a RecyclerView in slot 8 and a SwipeRefreshLayout in slot 7.
            Object[] bindings = BindingViews.mapBindings(view, 9, ActivityHomeBinding.sViewsWithIds);
            ImageView view1 = (ImageView) bindings[6];
            ImageButton button = (ImageButton) bindings[3];
            ImageButton button1 = (ImageButton) bindings[1];
            RecyclerView view2 = (RecyclerView) bindings[8];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            RelativeLayout layout1 = (RelativeLayout) bindings[4];
            SwipeRefreshLayout layout2 = (SwipeRefreshLayout) bindings[7];
            TextView view3 = (TextView) bindings[5];
            TextView view4 = (TextView) bindings[2];
            // Six views reach the constructor, in slot order 3, 1, 8, 0, 4, 7.
            ActivityHomeBinding binding = new ActivityHomeBinding(component, view, button, button1, view2, layout,
                layout1, layout2);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLANDING: {
          if ("layout/activity_landing_0".equals(tag)) {
            Object viewsWithIds = ActivityLandingBinding.sViewsWithIds;
            // Eight slots; this root is a LinearLayout in slot 0, not a RelativeLayout.
            Object[] bindings = BindingViews.mapBindings(view, 8, ActivityLandingBinding.sViewsWithIds);
            Button button = (Button) bindings[7];
            Button button1 = (Button) bindings[6];
            LinearLayout layout = (LinearLayout) bindings[0];
            RelativeLayout layout1 = (RelativeLayout) bindings[1];
            RelativeLayout layout2 = (RelativeLayout) bindings[2];
            TextView view1 = (TextView) bindings[3];
            TextView view2 = (TextView) bindings[4];
            TextView view3 = (TextView) bindings[5];
            // Receives the Buttons in slots 7 and 6, the root in slot 0 and the TextViews in slots
            // 4 and 5.
            ActivityLandingBinding binding = new ActivityLandingBinding(component, view, button, button1, layout, view2,
                view3);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_landing is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLAUNCH: {
          if ("layout/activity_launch_0".equals(tag)) {
            Object viewsWithIds = ActivityLaunchBinding.sViewsWithIds;
            // Two slots: the LinearLayout root in 0 and an ImageView in 1.
            Object[] bindings = BindingViews.mapBindings(view, 2, ActivityLaunchBinding.sViewsWithIds);
            ImageView view1 = (ImageView) bindings[1];
            LinearLayout layout = (LinearLayout) bindings[0];
            ActivityLaunchBinding binding = new ActivityLaunchBinding(component, view, layout);
            binding.mDirtyFlags = -1L;
            ((LinearLayout) binding.rootLayout).setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_launch is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMANUALENTRY: {
          if ("layout/activity_manual_entry_0".equals(tag)) {
            Object viewsWithIds = ActivityManualEntryBinding.sViewsWithIds;
            // Twelve slots. Three TextInputEditTexts sit in slots 7, 9 and 5, each with a
            // TextInputLayout in slots 6, 8 and 4, and a SwitchCompat sits in slot 10.
            Object[] bindings = BindingViews.mapBindings(view, 12, ActivityManualEntryBinding.sViewsWithIds);
            Button button = (Button) bindings[11];
            ImageButton button1 = (ImageButton) bindings[3];
            TextInputEditText text = (TextInputEditText) bindings[7];
            TextInputEditText text1 = (TextInputEditText) bindings[9];
            TextInputEditText text2 = (TextInputEditText) bindings[5];
            LinearLayout layout = (LinearLayout) bindings[0];
            SwitchCompat compat = (SwitchCompat) bindings[10];
            TextInputLayout layout1 = (TextInputLayout) bindings[6];
            TextInputLayout layout2 = (TextInputLayout) bindings[8];
            TextInputLayout layout3 = (TextInputLayout) bindings[4];
            TextView view1 = (TextView) bindings[2];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Seven views reach the constructor, in slot order 11, 3, 7, 9, 5, 0, 10.
            ActivityManualEntryBinding binding = new ActivityManualEntryBinding(component, view, button, button1, text,
                text1, text2, layout, compat);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_manual_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNOTIFICATIONPERMISSION: {
          if ("layout/activity_notification_permission_0".equals(tag)) {
            Object viewsWithIds = ActivityNotificationPermissionBinding.sViewsWithIds;
            // Nine slots, with the root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 9, ActivityNotificationPermissionBinding.sViewsWithIds);
            Button button = (Button) bindings[5];
            Button button1 = (Button) bindings[6];
            ImageView view1 = (ImageView) bindings[2];
            ImageView view2 = (ImageView) bindings[8];
            RelativeLayout layout = (RelativeLayout) bindings[7];
            RelativeLayout layout1 = (RelativeLayout) bindings[0];
            TextView view3 = (TextView) bindings[4];
            TextView view4 = (TextView) bindings[3];
            Toolbar toolbar = (Toolbar) bindings[1];
            // Receives the Buttons in slots 5 and 6, the root in slot 0 and the TextView in slot
            // 4.
            ActivityNotificationPermissionBinding binding = new ActivityNotificationPermissionBinding(component, view,
                button, button1, layout1, view3);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_notification_permission is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANQR: {
          if ("layout/activity_scan_qr_0".equals(tag)) {
            Object viewsWithIds = ActivityScanQrBinding.sViewsWithIds;
            // Eight slots. The DecoratedBarcodeView is in slot 5, the ViewStub in slot 6 and the
            // LinearLayout root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 8, ActivityScanQrBinding.sViewsWithIds);
            DecoratedBarcodeView view1 = (DecoratedBarcodeView) bindings[5];
            Button button = (Button) bindings[7];
            ImageButton button1 = (ImageButton) bindings[3];
            FrameLayout layout = (FrameLayout) bindings[4];
            LinearLayout layout1 = (LinearLayout) bindings[0];
            // The ViewStub is not inflated yet, so its view cannot be bound now; the proxy
            // registers its inflate listener before the binding exists, so that inflation later
            // reports through it.
            ViewStub stub = (ViewStub) bindings[6];
            ViewStubProxy holder = new ViewStubProxy(stub);
            TextView view2 = (TextView) bindings[2];
            Toolbar toolbar = (Toolbar) bindings[1];
            // The constructor takes the root and the proxy. The raw ViewStub reaches the binding
            // only through that proxy.
            ActivityScanQrBinding binding = new ActivityScanQrBinding(component, view, layout1, holder);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            // The stub holder keeps a reference back to the binding that contains it
            binding.callbackHolder.setContainingBinding(binding);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_scan_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSCANQRSUCCESS: {
          if ("layout/activity_scan_qr_success_0".equals(tag)) {
            Object viewsWithIds = ActivityScanQrSuccessBinding.sViewsWithIds;
            // Five slots. A FrameLayout sits in slot 1 and the root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 5, ActivityScanQrSuccessBinding.sViewsWithIds);
            FrameLayout layout = (FrameLayout) bindings[1];
            ImageView view1 = (ImageView) bindings[2];
            ImageView view2 = (ImageView) bindings[3];
            RelativeLayout layout1 = (RelativeLayout) bindings[0];
            TextView view3 = (TextView) bindings[4];
            // Receives the FrameLayout in slot 1, the root in slot 0 and the TextView in slot 4.
            ActivityScanQrSuccessBinding binding = new ActivityScanQrSuccessBinding(component, view, layout, layout1,
                view3);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_scan_qr_success is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSECURITYCHECKUP: {
          if ("layout/activity_security_checkup_0".equals(tag)) {
            Object viewsWithIds = ActivitySecurityCheckupBinding.sViewsWithIds;
            // Nine slots. Plain Views sit in slots 3, 5 and 8, and a RecyclerView in slot 4.
            Object[] bindings = BindingViews.mapBindings(view, 9, ActivitySecurityCheckupBinding.sViewsWithIds);
            RelativeLayout layout = (RelativeLayout) bindings[0];
            ImageButton button = (ImageButton) bindings[1];
            RelativeLayout layout1 = (RelativeLayout) bindings[6];
            RecyclerView view1 = (RecyclerView) bindings[4];
            RelativeLayout layout2 = (RelativeLayout) bindings[7];
            TextView view2 = (TextView) bindings[2];
            View view3 = (View) bindings[3];
            View view4 = (View) bindings[5];
            View view5 = (View) bindings[8];
            // Receives the root in slot 0, the ImageButton in slot 1 and the RecyclerView in slot
            // 4.
            ActivitySecurityCheckupBinding binding = new ActivitySecurityCheckupBinding(component, view, layout, button,
                view1);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_security_checkup is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSHOWACCOUNTWITHOTP: {
          if ("layout/activity_show_account_with_otp_0".equals(tag)) {
            Object viewsWithIds = ActivityShowAccountWithOtpBinding.sViewsWithIds;
            // Thirteen slots, with AccountTextViews in slots 10 and 11 and a CardView in slot 9.
            Object[] bindings = BindingViews.mapBindings(view, 13, ActivityShowAccountWithOtpBinding.sViewsWithIds);
            AccountTextView view1 = (AccountTextView) bindings[10];
            ImageButton button = (ImageButton) bindings[2];
            CardView view2 = (CardView) bindings[9];
            TextView view3 = (TextView) bindings[8];
            TextView view4 = (TextView) bindings[7];
            ImageButton button1 = (ImageButton) bindings[3];
            AccountTextView view5 = (AccountTextView) bindings[11];
            ImageView view6 = (ImageView) bindings[6];
            FrameLayout layout = (FrameLayout) bindings[12];
            RelativeLayout layout1 = (RelativeLayout) bindings[0];
            ImageView view7 = (ImageView) bindings[1];
            RelativeLayout layout2 = (RelativeLayout) bindings[4];
            TextView view8 = (TextView) bindings[5];
            // All thirteen slots reach the constructor, in parameter order 10, 2, 9, 8, 7, 3, 11,
            // 6, 12, 0, 1, 4, 5.
            ActivityShowAccountWithOtpBinding binding = new ActivityShowAccountWithOtpBinding(component, view, view1,
                button, view2, view3, view4, button1, view5, view6, layout, layout1, view7, layout2, view8);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for activity_show_account_with_otp is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHALLENGEDETAILSLIST: {
          if ("layout/fragment_challenge_details_list_0".equals(tag)) {
            Object viewsWithIds = FragmentChallengeDetailsListBinding.sViewsWithIds;
            // Four slots, with the RelativeLayout root in slot 0.
            Object[] bindings = BindingViews.mapBindings(view, 4, FragmentChallengeDetailsListBinding.sViewsWithIds);
            ImageButton button = (ImageButton) bindings[1];
            ListView view1 = (ListView) bindings[3];
            TextView view2 = (TextView) bindings[2];
            // The constructor receives slots 1, 3 and 2 but not the root. The root is reached
            // through the array below, both to clear its tag and, via setRootTag, to attach the
            // binding.
            FragmentChallengeDetailsListBinding binding = new FragmentChallengeDetailsListBinding(component, view, button,
                view1, view2);
            binding.mDirtyFlags = -1L;
            ((RelativeLayout) bindings[0]).setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fragment_challenge_details_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHALLENGEHOME: {
          if ("layout/fragment_challenge_home_0".equals(tag)) {
            Object viewsWithIds = FragmentChallengeHomeBinding.sViewsWithIds;
            // Seven slots, with the root in slot 0 and a second RelativeLayout in slot 4.
            Object[] bindings = BindingViews.mapBindings(view, 7, FragmentChallengeHomeBinding.sViewsWithIds);
            ImageView view1 = (ImageView) bindings[6];
            RelativeLayout layout = (RelativeLayout) bindings[0];
            RelativeLayout layout1 = (RelativeLayout) bindings[4];
            TextView view2 = (TextView) bindings[2];
            TextView view3 = (TextView) bindings[1];
            TextView view4 = (TextView) bindings[3];
            TextView view5 = (TextView) bindings[5];
            // Receives the root in slot 0, the RelativeLayout in slot 4 and the TextViews in slots
            // 2, 1 and 3.
            FragmentChallengeHomeBinding binding = new FragmentChallengeHomeBinding(component, view, layout, layout1,
                view2, view3, view4);
            binding.mDirtyFlags = -1L;
            binding.rootLayout.setTag(null);
            view.setTag(R.id.dataBinding, binding);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for fragment_challenge_home is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is missing from the lookup, since every case either returns or
    // throws.
    return null;
  }

  /**
   * Overload for layouts whose root is an array of views. Every path returns null. For a listed
   * layout id, the only effect is that the first view must carry a tag; otherwise a
   * RuntimeException is thrown.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This guard comes first so that reading views[0] below cannot throw
    // ArrayIndexOutOfBoundsException.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. The other views in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The layout id for a root tag such as "layout/activity_landing_0", or 0 when the tag names none
   * of this module's data-bound layouts.
   */
  @Override
  public final int getLayoutId(String tag) {
    // String checks reject most tags before any reflection happens. A null tag returns 0 here
    // rather than throwing. The prefix ends in "/" and the suffix starts with "_", so they cannot
    // overlap, and any tag that passes has at least 9 characters.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // Strips the 7-character "layout/" prefix and the 2-character "_0" suffix, then reads the
      // static R.layout field with that name; getInt(null) works because the field is static.
      // Example: "layout/activity_home_0" has 22 characters, so substring(7, 20) gives
      // "activity_home". For the shortest passing tag, "layout/_0", the name is empty and getField
      // throws.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // A real layout that is not data-bound still returns 0, because its id is absent from the
      // lookup and reads as 0 there.
      return INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  /** The only BR id of this module is 0, "_all". */
  @Override
  public final String convertBrIdToString(int localId) {
    // Any nonzero id gives null.
    return localId == 0 ? "_all" : null;
  }
}
