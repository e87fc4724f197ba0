/*
 * Subclasses pass the repeating job and its alarm listener to the constructor, which keeps them as
 * given. MceSdkTaskScheduler reads only getJob, scheduling that job and cancelling it by its
 * class.
 */
package com.ibm.mce.sdk.task;

import com.ibm.mce.sdk.job.MceSdkRepeatingJob;
import com.ibm.mce.sdk.wi.AlarmListener;

/*
MceSdkRepeatingTask is an abstract class that holds a single MceSdkRepeatingJob and
a legacy AlarmListener alarm.
 */
public abstract  class MceSdkRepeatingTask {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5725E28, 5725S01, 5725I03\n\u00a9 Copyright Example Corp. 2018, ${YEAR}.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

    /**
     * The fields are public, so callers may replace them after construction; the getters just
     * return the current values.
     */
    public AlarmListener listener;
    public MceSdkRepeatingJob job;



    public MceSdkRepeatingTask(AlarmListener l, MceSdkRepeatingJob j){
        this.listener = l;
        this.job = j;

    }

    public MceSdkRepeatingJob getJob(){
        return job;
    }

    public AlarmListener getListener(){
        return listener;
    }
}
