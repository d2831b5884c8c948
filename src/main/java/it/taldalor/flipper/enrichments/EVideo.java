/*
 * Plays the first item of an Enrichment in a VideoView. onCreate shows a non-cancelable progress
 * dialog, stores the URL and starts a worker thread on this Runnable. run only checks the URL and
 * the interrupt flag, then hands the player setup back to the UI thread, where the video gets a
 * controller, request headers, an error dialog and a prepared listener that dismisses the progress
 * dialog. The fields progressDialog, url and videoThread are shared by onCreate, run and
 * chiudiMaschera. chiudiMaschera interrupts the thread, dismisses the dialog and finishes.
 */
package it.taldalor.flipper.enrichments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.arricchimenti.Item;

import java.util.HashMap;

public class EVideo extends Activity implements Runnable {

    private static final String TAG = "EVideo";

    private VideoView media_video;
    private ImageView btn_close;

    private ProgressDialog progressDialog;
    private String url;
    private Thread videoThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown before the layout so it covers loading. Because it is not
        // cancelable, the back key and outside taps do not dismiss it; only preparation, an error
        // or a close does.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Video");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                chiudiMaschera();
            }
        });
        progressDialog.show();
        Enrichment enrichment = (Enrichment) getIntent().getSerializableExtra("enrichment");

        setContentView(R.layout.activity_evideo);

        media_video = (VideoView) findViewById(R.id.media_video);
        btn_close = (ImageView) findViewById(R.id.btn_close);

        // The dialog is dismissed before finishing so its window is not left attached to a
        // finishing activity.
        if (enrichment.getItems().size() == 0) {
            progressDialog.dismiss();
            finish();
            return;
        }

        // Only the first item is played.
        url = enrichment.getItems().get(0).getUrl();

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in);
                view.startAnimation(myFadeInAnimation);
                chiudiMaschera();
            }
        });

        // url is assigned before start(), so the worker thread sees it: starting a thread makes
        // earlier writes visible to it.
        videoThread = new Thread(this);
        videoThread.start();

        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
    }

    @Override
    public void onBackPressed() {
        chiudiMaschera();
    }

    private void chiudiMaschera() {
        // The interrupt only has an effect if run has not yet reached its Thread.interrupted()
        // check; in that case no playback is set up.
        if (videoThread != null)
            videoThread.interrupt();

        if (progressDialog != null)
            progressDialog.dismiss();
        finish();
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
    }

    @Override
    public void run() {
        // Runs on the worker thread. An empty or null URL, or an earlier interrupt, leaves the
        // dialog showing until the user closes the screen.
        if (url != null && !url.equals("") && !Thread.interrupted()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The headers map is passed with the URI so the media request carries a fixed
                    // User-Agent.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", "it.telnomex.corsportandr");

                    // The controller anchored to the video supplies the play, pause and seek
                    // overlay.
                    MediaController mediaController = new MediaController(EVideo.this);
                    mediaController.setAnchorView(media_video);
                    media_video.setMediaController(mediaController);

                    media_video.setVideoURI(Uri.parse(url), headers);
                    media_video.requestFocus();
                    // VideoView records the start request and begins playback once the stream is
                    // prepared.
                    media_video.start();

                    DSAnalyticsFirebase.openVideoGallery(getBaseContext());

                    media_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, final int what, int extra) {
                            DSLog.e(TAG, "Error Listener Media Video");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (progressDialog != null)
                                        progressDialog.dismiss();

                                    // The alert cannot be cancelled, so Ok is the only way out,
                                    // and it closes the whole screen.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(EVideo.this);

                                    builder.setMessage("Error.");

                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            chiudiMaschera();
                                        }
                                    });
                                    builder.show();
                                }
                            });

                            return true;
                        }
                    });

                    media_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // runOnUiThread runs the task immediately if this callback is already
                            // on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                            });
                        }
                    });

                    DSLog.e(TAG, "URL: " + url);
                }
            });
        }
    }
}
