/*
 * Gives every registration queue manager the same lazily created RegistrationTasksQueue.
 */
package com.ibm.mce.sdk.registration;

import android.content.Context;

import com.ibm.mce.sdk.queue.QueueManger;

public class RegistrationQueueManger extends QueueManger
{
	public static final String COPYRIGHT =
			"\n\nLicensed Materials - Property of ExampleCo\n" + "5725E28, 5725S01, 5725I03\n"
			+ "\u00A9 Copyright ExampleCo Corp. 2015, ${YEAR}.\n"
			+ "US Government Users Restricted Rights - Use, duplication or disclosure\n"
			+ "restricted by GSA ADP Schedule Contract with ExampleCo Corp.\n\n";
	public static RegistrationTasksQueue rqInstance;
	
	public RegistrationQueueManger(Context context) {
		super(context,getRegistrationQueue(context));
	}
	
	 /**
	  * Synchronized so concurrent first calls create only one queue; the context of the first
	  * caller is the one that queue is built with.
	  */
	 public static synchronized final RegistrationTasksQueue getRegistrationQueue(Context context) {
        if (rqInstance == null)
        	rqInstance = new RegistrationTasksQueue(context);
        
        return rqInstance;
	}

}
