/*
 * Gives the cognitive location code one shared helper, created on first use, and typed accessors
 * that cast the base class's generic class and result accesses to their concrete types.
 * clearOldData uses three of those accessors to drop places, visits and daily visits outside a
 * single age window.
 */
package com.ibm.mce.sdk.location.cognitive;

import android.content.Context;

import com.ibm.mce.sdk.util.db.DatabaseHelper;

/**
 * <p>A DatabaseHelper for the cognitive location database.</p>
 *
 */
public class CognitiveLocationDatabaseHelper extends DatabaseHelper {
  /** {@value} milliseconds */
  public static final long EXPIRED_DATA_DURATION = 1000L * 60L * 60L * 24L * 30L;

  /**
   * Shared instance that getInstance fills on first use.
   */
  public static CognitiveLocationDatabaseHelper instance;

  /**
   * Only the first call's context is used to build the helper; later calls return the same object
   * and ignore their argument.
   */
  public static CognitiveLocationDatabaseHelper getInstance (Context context) {
    if (instance == null) {
      instance = new CognitiveLocationDatabaseHelper(context);
    }
    return instance;
  }

  /**
   * Passes CognitiveLocationManager.class to the base DatabaseHelper.
   */
  public CognitiveLocationDatabaseHelper (Context context) {
    super(context, CognitiveLocationManager.class);
  }

  /** Deletes old data from the database. */
  public void clearOldData () {
    // All three tables use the same window: 1000L*60*60*24*30 = 2,592,000,000 ms (30 days). That
    // is more than Integer.MAX_VALUE (2,147,483,647), so the L suffixes are needed to keep the
    // product from overflowing.
    getPlaceAccess().clearPlacesNotUpdateFor(EXPIRED_DATA_DURATION);
    getVisitAccess().clearVisitsOlderThan(EXPIRED_DATA_DURATION);
    getDailyVisitAccess().clearVisitsOlderThan(EXPIRED_DATA_DURATION);
  }
  
  public CustomLocationClassAccess getCustomLocationAccess () {
    return (CustomLocationClassAccess)getClassAccess(CustomLocationClassAccess.class);
  }

  public CustomRuleClassAccess getCustomRuleAccess () {
    return (CustomRuleClassAccess)getClassAccess(CustomRuleClassAccess.class);
  }

  public DailyVisitClassAccess getDailyVisitAccess () {
    return (DailyVisitClassAccess)getClassAccess(DailyVisitClassAccess.class);
  }

  public OperationDataAccess getOperationAccess () {
    return (OperationDataAccess)getClassAccess(OperationDataAccess.class);
  }

  public OperationResult.Access getOperationResultAccess () {
    return (OperationResult.Access)getResultAccess(OperationResult.Access.class);
  }
  
  public PlaceClassAccess getPlaceAccess () {
    return (PlaceClassAccess)getClassAccess(PlaceClassAccess.class);
  }

  public VisitClassAccess getVisitAccess () {
    return (VisitClassAccess)getClassAccess(VisitClassAccess.class);
  }
}
