/*
 * Builds a crash report when an uncaught exception reaches this handler and offers it for sending
 * by email. The report puts the throwable's stack trace first, then device and firmware fields
 * read from Build, each on its own labelled line. The report becomes the body of an ACTION_SENDTO
 * intent. The handler acts only once it is installed as a thread's uncaught exception handler, and
 * it ends the process after starting the chooser or showing the toast.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context mContext;
    private final String LINE_SEPARATOR = "\n";

    public ExceptionHandler(Context context) {
        mContext = context;
    }

    /**
     * The stack trace is printed into a StringWriter so the whole trace, chained causes included,
     * goes into the report as plain text ahead of the device fields.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(stackTrace.toString());

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(Build.BRAND);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Device: ");
        errorReport.append(Build.DEVICE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Model: ");
        errorReport.append(Build.MODEL);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Id: ");
        errorReport.append(Build.ID);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Product: ");
        errorReport.append(Build.PRODUCT);
        errorReport.append(LINE_SEPARATOR);

        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(Build.VERSION.SDK);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Release: ");
        errorReport.append(Build.VERSION.RELEASE);
        errorReport.append(LINE_SEPARATOR);
        errorReport.append("Incremental: ");
        errorReport.append(Build.VERSION.INCREMENTAL);
        errorReport.append(LINE_SEPARATOR);

        // starting the email intent

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);

        intent.setData(Uri.parse("mailto:crash.reports@mail.example"));

        intent.putExtra(Intent.EXTRA_SUBJECT, "Error logs");
        intent.putExtra(Intent.EXTRA_TEXT, errorReport.toString());
        // With a mailto URI, ACTION_SENDTO resolves only to apps that take that scheme. When none
        // is found, the toast is shown instead, because startActivity would otherwise throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(Intent.createChooser(intent, "Select"));
        } else {
            Toast.makeText(mContext,"Your phone does not have any app for sending an email",Toast.LENGTH_LONG).show();
        }

        // Ending the process here stops the app from carrying on in the state that threw.
        // System.exit follows as a second way out in case killProcess returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
