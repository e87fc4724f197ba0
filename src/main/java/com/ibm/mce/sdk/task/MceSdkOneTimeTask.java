/*
 * Subclasses fix the pairing by passing both objects to the constructor, which stores them without
 * checks. MceSdkTaskScheduler uses only the job, scheduling it directly and cancelling it by its
 * runtime class.
 */
package com.ibm.mce.sdk.task;

import com.ibm.mce.sdk.job.MceSdkOneTimeJob;
import com.ibm.mce.sdk.wi.AlarmListener;

/*
MceSdkOneTimeTask is an abstract class that holds a single MceSdkOneTimeJob and
a legacy AlarmListener alarm.
 */

public abstract class MceSdkOneTimeTask{
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
    /**
     * Both fields are public and mutable, so the getters return whatever was last assigned here.
     */
    public AlarmListener listener;
    public MceSdkOneTimeJob job;



    public MceSdkOneTimeTask(AlarmListener l, MceSdkOneTimeJob j){
        this.listener = l;
        this.job = j;

    }

    public MceSdkOneTimeJob getJob(){
        return job;
    }

    public AlarmListener getListener(){
        return listener;
    }
}
