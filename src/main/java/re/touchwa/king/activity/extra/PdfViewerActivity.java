/*
 * Shows a PDF named by the FILE_NAME extra, using a locally stored copy when there is one and
 * otherwise downloading it from the FILE_URL extra. onCreate titles the toolbar with the file
 * name. onResume binds the views and either loads the local file or starts a TWRPdfDownloader with
 * this activity as its Closure. The downloader reports back through exec, which shows a toast for
 * a VolleyError, or stores the received bytes under the same name and loads them.
 */
package re.touchwa.king.activity.extra;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;

import re.touchwa.king.R;
import re.touchwa.king.common.TWRMainActivity;
import re.touchwa.king.interfaces.Closure;
import re.touchwa.king.request.TWRPdfDownloader;
import re.touchwa.king.util.Utils;

public class PdfViewerActivity extends TWRMainActivity implements Closure {

    Context mContext;
    PDFView pdfView;
    ProgressView progressView;

    /**
     * The name serves as both toolbar title and local file key, so a later visit with the same
     * name finds the copy that exec saved.
     */
    private String mFileName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        mContext = this;
        setBackgroundImage();

        mFileName = getIntent().getStringExtra("FILE_NAME");


        setAppToolbar();
        setToolbarBackButton();
        setToolbarTitle(mFileName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are bound on every resume before any load, because loadPdfFromUri and the download
        // callback both use them.
        pdfView = findViewById(R.id.pdfView);
        progressView = findViewById(R.id.progressView);

        String url = getIntent().getStringExtra("FILE_URL");

        Uri uri = Utils.getFileFromName(this,mFileName);
        // A null uri sends control to the download branch. Because this runs in onResume, every
        // return to the activity repeats the check.
        if(uri != null){
            loadPdfFromUri(uri);
        }else {
            //Download file
            new TWRPdfDownloader(this).run(this, url, mFileName);
        }
    }

    private void loadPdfFromUri(Uri uri){
        // With a null uri the viewer is not touched and an error snackbar appears instead.
        if(uri!=null) {
            pdfView.fromUri(uri)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false) // render annotations (such as comments, colors or forms)
                    .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                    .password(null)
                    .scrollHandle(null)
                    .linkHandler(new DefaultLinkHandler(pdfView))
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            progressView.setVisibility(View.GONE);
                        }
                    })
                    .load();
            pdfView.setVisibility(View.VISIBLE);
        }else utils.createSnackbar(this,getString(R.string.ERROR_pdf_error), getString(R.string.ERROR_pdf_error), false).show(this);
    }

    @Override
    public void exec(Object object) throws JSONException {
        // Objects that are neither a VolleyError nor a byte array are ignored.
        if(object instanceof VolleyError){
            VolleyError volleyError = (VolleyError)object;
            Toast.makeText(getApplicationContext(),
                    volleyError.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

        }else if(object instanceof byte[]){
            byte [] bFile = (byte[])object;
            // The bytes are saved under mFileName first, so a later resume loads them without
            // downloading again.
            Uri uri = Utils.createFileWithName(this,bFile,mFileName);
            loadPdfFromUri(uri);
        }
    }
}
