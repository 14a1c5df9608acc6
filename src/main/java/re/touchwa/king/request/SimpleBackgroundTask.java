/*
 * Base class for one-shot AsyncTasks that do their work off the main thread on the first Request
 * list passed to execute, then return the result to the Activity that started them. Subclasses
 * implement onRun, which runs in the background, and onSuccess, which runs on the main thread.
 * When progress is enabled, the base class shows a loading dialog that the user cannot dismiss
 * before the run, and dismisses it afterwards. The Activity is held weakly, and onSuccess is
 * skipped once the Activity is gone or finishing.
 */
package re.touchwa.king.request;

import android.app.Activity;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.model.Request;

public abstract class SimpleBackgroundTask<T> extends AsyncTask<ArrayList<Request>, Void, T> {

    /**
     * A weak reference, so a pending task does not keep a closed Activity from being garbage
     * collected.
     */
    WeakReference<Activity> weakActivity;
    protected MaterialDialog mProgressBar;
    protected Realm realm;
    private boolean mShowProgress = true;

    public SimpleBackgroundTask(Activity activity, boolean showProgress) {
        this.weakActivity = new WeakReference<>(activity);
        mShowProgress = showProgress;
    }

    public SimpleBackgroundTask(Activity activity) {
        this(activity, true);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Avoids building a second dialog when one is already showing. Any exception is swallowed
        // so that the task still runs.
        if (mShowProgress) {
            try {
                if (mProgressBar != null && mProgressBar.isShowing())
                    return;
                showProgress();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected final T doInBackground(ArrayList<Request>... requests) {
        return onRun(requests[0]);
    }

    private boolean canContinue() {
        Activity activity = weakActivity.get();
        return activity != null && !activity.isFinishing();
    }

    @Override
    protected void onPostExecute(T result) {
        if (mShowProgress) {
            try {
                // mProgressBar is null if showing the dialog failed. The catch absorbs the
                // resulting NullPointerException.
                mProgressBar.dismiss();
            } catch (Exception e) {
            }
        }

        // A JSONException from onSuccess is printed and not rethrown, so the code that started the
        // task never sees it.
        if (canContinue()) {
            try {
                onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        System.gc();
    }

    @Override
    protected void onCancelled(T result) {
        if (mShowProgress) {
            try {
                mProgressBar.dismiss();
            } catch (Exception e) {
            }
        }

        if (canContinue()) {
            try {
                onSuccess(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onCancelled(result);
    }

    protected abstract T onRun (ArrayList<Request> request);
    protected abstract void onSuccess (T result) throws JSONException;

    /**
     * Builds the dialog on the UI thread. The checks are repeated inside the Runnable because they
     * are evaluated when it runs. A null Activity throws inside the try and is ignored, so no
     * dialog appears.
     */
    protected void showProgress(){
        try{
            weakActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mShowProgress)
                        return;

                    if (mProgressBar != null && mProgressBar.isShowing())
                        return;

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(weakActivity.get())
                            .title(null)
                            .content(R.string.loading)
                            .progress(true, 0)
                            .theme(Theme.LIGHT);
                    mProgressBar = builder.build();
                    mProgressBar.setCancelable(false);
                    mProgressBar.show();
                }
            });
        }catch (Exception error){

        }
    }
    /**
     * Lets subclasses hide the dialog early. It does nothing if no dialog was built.
     */
    protected void dismissProgress(){
        try {
            mProgressBar.dismiss();
        }catch (Exception error){

        }
    }
}
