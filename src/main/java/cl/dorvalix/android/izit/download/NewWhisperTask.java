/*
 * Fetches new whispers using the Context passed to execute. When the inbox is ok, it stamps every
 * whisper with an expiry computed from one shared current time, plus a parsed date and its section
 * label. Any exception in that work yields null, which onPostExecute reports as onFail.
 */
package cl.dorvalix.android.izit.download;

import android.content.Context;
import android.os.AsyncTask;

import cl.dorvalix.android.izit.connect.Api;
import cl.dorvalix.android.izit.object.Inbox;
import cl.dorvalix.android.izit.object.inbox.Whispers;
import cl.dorvalix.android.izit.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class NewWhisperTask extends AsyncTask<Context, Void, Inbox> {

    /**
     * Must be set before the task finishes, because onPostExecute calls it without a null check.
     */
    private OnCompletionListener mListener;

    public void setListener(OnCompletionListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Inbox doInBackground(Context... args) {
        try {

            Inbox inbox = Api.getNewWhispers(args[0]);
            // One timestamp for the whole loop, so every whisper in this batch is measured against
            // the same moment.
            long now = System.currentTimeMillis();

            if (inbox != null && inbox.isOk()) {
                List<Whispers> whisperList = inbox.getWhispers();

                for (Whispers whisper : whisperList) {
                    whisper.calculateExpiresOnCalculated(now);

                    // The parsed Date is kept on the whisper, and its section-formatted text is
                    // stored next to it for grouping.
                    Date newDate = DateUtils.getDateFromUtc(whisper.getDateDay(), "yyyy-MM-dd HH:mm:ss");
                    whisper.setmDate(newDate);
                    String sectionDate = DateUtils.getDateSectionsFormat(newDate);
                    whisper.setDateWithFormat(sectionDate);
                }
            }

            return inbox;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Inbox inbox) {
        super.onPostExecute(inbox);

        // A non-null inbox that is not ok still goes to onSuccess, with its whispers left
        // unprocessed.
        if (inbox != null) {
            mListener.onSuccess(inbox.getWhispers());
        } else {
            mListener.onFail();
        }
    }

    public interface OnCompletionListener {
        void onSuccess(List<Whispers> whispers);
        void onFail();
    }
}
