// Stand-in for the device's job scheduler running JobIntentService work, written for this project:
// Robolectric's JobScheduler keeps enqueued jobs but never runs them and drops their work items.
// This Robolectric shadow, listed in robolectric.properties, does what the system and
// JobIntentService do on a device: it starts the job's service, hands each enqueued Intent to its
// onHandleWork on a background thread (AsyncTask's pool, as JobIntentService does), then stops the
// service and finishes the job.
package device;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobScheduler extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
    private int running;

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        int result = super.enqueue(job, work);
        Intent intent = work.getIntent();
        synchronized (this) {
            running++;
        }
        new Handler(Looper.getMainLooper()).post(() -> run(job, intent));
        return result;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    private void run(JobInfo job, Intent intent) {
        ServiceController<? extends Service> controller;
        Method onHandleWork;
        try {
            Class<? extends Service> serviceClass =
                    (Class<? extends Service>) Class.forName(job.getService().getClassName());
            controller = Robolectric.buildService(serviceClass, intent).create();
            onHandleWork = findOnHandleWork(serviceClass);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            throw new IllegalStateException("job " + job.getId() + " for " + job.getService(), e);
        }
        Service service = controller.get();
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                onHandleWork.invoke(service, intent);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                main.post(() -> {
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                });
            } finally {
                main.post(() -> {
                    controller.destroy();
                    synchronized (this) {
                        if (--running == 0) {
                            cancel(job.getId());
                        }
                    }
                });
            }
        });
    }

    private static Method findOnHandleWork(Class<?> serviceClass) throws NoSuchMethodException {
        for (Class<?> c = serviceClass; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("onHandleWork", Intent.class);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(serviceClass.getName() + ".onHandleWork(Intent)");
    }
}
