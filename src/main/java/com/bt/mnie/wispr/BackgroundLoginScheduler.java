package com.bt.mnie.wispr;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.velralin.wispr.oreo.LoginJobScheduler;

/**
 * Schedules LoginJobScheduler, which restarts the login checks, for when the device lets
 * background work run again (for example while it is idle).
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BackgroundLoginScheduler {

    private static final int LOGIN_JOB_ID = 1;

    /**
     * Schedules the login job to run no sooner than delayMillis from now, once a network is
     * connected. A job already scheduled is replaced.
     */
    public static void startBackgroundJob(Context context, int delayMillis) {
        ComponentName serviceComponent = new ComponentName(context, LoginJobScheduler.class);
        JobInfo.Builder builder = new JobInfo.Builder(LOGIN_JOB_ID, serviceComponent)
                .setMinimumLatency(delayMillis)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    private BackgroundLoginScheduler() {
    }
}
