package com.prisazo.phonenumberlookup.services;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.prisazo.phonenumberlookup.helper.AppUtils;
import com.prisazo.phonenumberlookup.helper.Logger;

/**
 * 使 Service 保持不被杀
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService {

    /**
     * Every creation reschedules the job, so each run of the one-shot job on N and later queues
     * the next one.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        scheduleJob(getApplicationContext());
    }

    public static void scheduleJob(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(Logger.enabled) Log.e("wjjj", "开启 JobService 定时");
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // Cancelling the same id first replaces any pending job instead of stacking a
                // second one.
                if (jobScheduler != null) jobScheduler.cancel(10021452);
                JobInfo.Builder builder = new JobInfo.Builder(10021452, new ComponentName(context.getPackageName(), ScheduleService.class.getName()));
                // On N and later a one-shot job runs 15 to 30 seconds after scheduling, with a
                // linear 30 s backoff; older versions use a 15 s periodic job.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMinimumLatency(15 * 1000);
                    builder.setOverrideDeadline(30 * 1000);
                    builder.setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                } else {
                    builder.setPeriodic(15 * 1000);
                }
                // Persisting across reboot needs the RECEIVE_BOOT_COMPLETED permission, otherwise
                // schedule throws and the catch below swallows it.
                builder.setPersisted(true);
                // NETWORK_TYPE_ANY makes the job wait until some network is connected.
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                if (jobScheduler != null && jobScheduler.schedule(builder.build()) <= 0) {
                    if(Logger.enabled) Log.e("wjjj", "schedule error！");
                }
                if(Logger.enabled) Log.e("wjjj", "11111111111");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!AppUtils.isServiceRunning(this, MyService.class.getName())) {
                try {
                    // Above N_MR1 means O or later, where a start from the background needs
                    // startForegroundService.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        startForegroundService(new Intent(getApplicationContext(), MyService.class));
                    } else {
                        startService(new Intent(getApplicationContext(), MyService.class));
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(Logger.enabled) Log.e("wjj", "onStopJob alive");
        return false;
    }

    @Override
    public void onDestroy() {
        // Destruction also tries to restart MyService; start failures are ignored.
        if(Logger.enabled) Log.e("wjj", "onDestroy");
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                startForegroundService(new Intent(getApplicationContext(), MyService.class));
            } else {
                startService(new Intent(getApplicationContext(), MyService.class));
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }
}
