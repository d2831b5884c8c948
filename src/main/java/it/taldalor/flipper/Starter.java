/*
 * Opens an issue for reading. A static background thread fetches the issue's timone from the
 * server and compares its version with the downloaded issue in ConfigurationDB. When the server
 * gives nothing usable, it falls back to the saved timone.json or the previously stored timone.
 * The chosen timone goes to the shared Downloader, whose callbacks show the cover and drive a
 * progress bar. When three pages, or all pages if there are fewer, are done, the activity updates
 * ConfigurationDB and returns the timone as its result. Back, load failures and KO answers stop
 * the downloader and thread and close the activity.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import it.db.ConfigurationDB;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.OnDownload;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;
import it.telnomex.rest.model.timone.TimoneResponse;
import it.telnomex.rest.model.timone.checkauth.TimoneCheckAuth;

import java.io.File;

public class Starter extends Activity implements Runnable {

	public static final String TAG = "Starter";
	
	public static final String ARG_TIMONE = "timone";
	
	public static final String PAGINA = "pagina";
	
	/**
	 * Pages that must finish before the issue is handed back. The progress bar's maximum is this
	 * value plus one, the extra step being the cover.
	 */
	private static final int PAGINE_PRELOAD = 3;
	
	public static int REQUEST_CODE = 5002;
	
	public static final String ISSUE = "issue";
	
	public static final String EDITION = "edition";
	
	public static final String ARTICLEID = "articleID";
	
	public static final String NEWSPAPER = "newspaper";
	
	public static final String PREVIEW = "preview";

	/**
	 * Static, so one loader runs across activity instances. It is cleared in onDestroy and
	 * closeInterrupted so that the next onCreate can start a new one.
	 */
	private static Thread loader_thread;
	
	private Timone timone;
	
	private int nPageCompleted = 0;
	
	private Downloader downloader;
	
	
	private String newspaper;
	private String edition;
	private String issue;
	private String advMode;
	private String adv_interstitial;
	private String adv_floorportrait;
	private String adv_bottombar;
	private int count_adv_interstitial;
	private int count_adv_floorportrait;
	
	private int pagina;
	
	private int articleID;
	
	private boolean isPreview;

	private ProgressBar progressBar;

	private ImageView imageView;

	
	/**
	 * Cleared once checkDownloadCompleted has run its completion branch, so the result is set and
	 * the activity finished only once.
	 */
	private String enrichmentURL="";

	private boolean last_check = false;
	
	/**
	 * Copies only six keys from extras. Bundle getters fill in missing ones: a missing page or
	 * articleID arrives as 0 and a missing preview as false. The defaults in onCreate therefore
	 * apply only to intents built elsewhere.
	 */
	public static void startActivity(Activity activity, Bundle extras) {

		Intent intent = new Intent(activity, Starter.class);
		
		intent.putExtra(ARTICLEID, extras.getInt(ARTICLEID));
		intent.putExtra(NEWSPAPER, extras.getString(NEWSPAPER));
		intent.putExtra(EDITION, extras.getString(EDITION));
		intent.putExtra(ISSUE, extras.getString(ISSUE));
		intent.putExtra(PAGINA, extras.getInt(PAGINA));
		intent.putExtra(PREVIEW, extras.getBoolean(PREVIEW));
		
		
		
		activity.startActivityForResult(intent, REQUEST_CODE);


	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starter);
		
		
		newspaper = getIntent().getStringExtra(NEWSPAPER);
		edition = getIntent().getStringExtra(EDITION);
		issue = getIntent().getStringExtra(ISSUE);
		// Without the preview extra the activity runs as a preview: no timone.json is written and
		// no issue is inserted in the DB.
		pagina = getIntent().getIntExtra(PAGINA, 1);
		isPreview = getIntent().getBooleanExtra(PREVIEW, true);
		articleID = getIntent().getIntExtra(ARTICLEID, -1);
		advMode = getIntent().getStringExtra("adv_mode");
		adv_interstitial = getIntent().getStringExtra("adv_intropage");
		adv_floorportrait = getIntent().getStringExtra("adv_floorportrait");	
		adv_bottombar = getIntent().getStringExtra("adv_bottombar");
		// The swipe counters arrive as strings and default to 1. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException out of onCreate.
		if(getIntent().getStringExtra("adv_intropage_swipe_counter") != null)
			count_adv_interstitial = Integer.parseInt(getIntent().getStringExtra("adv_intropage_swipe_counter"));
		else
			count_adv_interstitial = 1;
		
		if(getIntent().getStringExtra("adv_floorportrait_swipe_counter") != null)
			count_adv_floorportrait = Integer.parseInt(getIntent().getStringExtra("adv_floorportrait_swipe_counter"));
		else
			count_adv_floorportrait = 1;

		
		
		progressBar = (ProgressBar) findViewById(R.id.loader_progressbar);

		imageView = (ImageView) findViewById(R.id.loader_imageview);

		// After a restore, a saved timone skips the loader thread and goes straight to
		// startDownloader, and the saved count lets completion fire without new pages.
		if(savedInstanceState != null){ // RESTORE
			
			this.timone = (Timone) savedInstanceState.getSerializable(ARG_TIMONE);
			this.nPageCompleted = savedInstanceState.getInt("npagecompleted", 0);
			
			
		} else {
			
			overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
			
		}
		
		if(loader_thread == null && timone == null){
			Log.d(TAG, "Start Thread Loader");
			loader_thread = new Thread(this);
			loader_thread.start();
		}
		
		if(this.timone != null ){
			startDownloader();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes a pending Thread.sleep in checkDownloadCompleted throw. Nulling the
		// static lets a recreated activity start a fresh loader.
		super.onDestroy();
		if(loader_thread != null){
			loader_thread.interrupt();
			loader_thread = null;
		}
		
	}

	@Override
	public void onBackPressed() {
		// Stops the downloader and loader before returning close_flipper, which asks the caller to
		// close as well.
		closeInterrupted();
		
		// INTENT FOR FINISH EDICOLA
		Intent resultIntent = new Intent();
		resultIntent.putExtra("close_flipper", true);
		setResult(RESULT_OK, resultIntent);

		finish();
		super.onBackPressed();
	}

	private void updateProgress(final  int progress,final  int maxProgress){

		// Callers run on background threads, so the bar is updated through post on the UI thread.
		progressBar.post(new Runnable() {

			@Override
			public void run() {
				progressBar.setProgress(progress);
				progressBar.setMax(maxProgress);
				
			}
		});



	}

	@Override
	public void run() {
		
		try {
			// The folder order is newspaper, issue, edition. This differs from the argument order
			// of getTimone.
			String folder_issue = FileUtility.getApplicationFolder(this)+"/"+this.newspaper+"/"+this.issue+"/"+this.edition+"/";
			
			File oldfolder = new File(folder_issue);
             

			if(!oldfolder.exists())
				oldfolder.mkdirs();

			// CHECK RETURNED TIMONE
			

			String pathNewTimone = folder_issue+"timone.json";

			File newTimone = new File(pathNewTimone);
			
			String responseTimone = null;
			
			try {
				// requireNonNull turns a null server answer into an exception. That exception is
				// swallowed with any network failure, leaving responseTimone null.
				responseTimone = new Gson().toJson(java.util.Objects.requireNonNull(CallAPI.getTimone(this, newspaper, edition, issue)));
			} catch(Exception e) {
			}

			// When this is false (same version as stored, or a null or unparsable response), the
			// response is replaced by the saved timone.json.
			if(checkIssueVersion(responseTimone)) {

				try {

					Gson gson = new Gson();
					// The same JSON is read twice: here as an auth check, and later as a
					// TimoneResponse.
					TimoneCheckAuth check = gson.fromJson(responseTimone, TimoneCheckAuth.class);
					
					if(responseTimone != null) {
						// In preview the response is neither checked for KO nor saved. It still
						// becomes the timone below.
						if(!isPreview) {

							// A KO with any other message shows nothing. A null result or message
							// throws and is logged by the catch below.
							if(check.getStatus()!=null && check.getStatus().equals("KO")){
								if(check.getResult().getMsg().equals("MAX_DEVICES_EXCEEDED"))
									alertErrore("E' stato raggiunto il numero massimo di dispositivi, pertanto non è possibile aprire il giornale da questo dispositivo");
								else if(check.getResult().getMsg().equals("AUTH_FOR_ISSUE_KO_NO_AUTH"))
									alertErrore("Devi essere loggato per poter aprire il giornale");
								else if(check.getResult().getMsg().equals("TIMONE_KO_NO_PREVIOUS_PAGES"))
									alertErrore("Numero non più disponibile");
							} else {
								// Saved only after a non-KO answer, so a later run with the same
								// version can read it back.
								FileUtility.writeStringAsFile(responseTimone, pathNewTimone);
							}
						}

					}

				} catch (Exception r) {
					DSLog.e("Starter", r.getMessage());
					r.printStackTrace();
				}
			}
			else
			{
				try {
					responseTimone = FileUtility.readFromFile(newTimone);						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// LOAD OLD
			Timone oldTimone = Timone.parseXml(folder_issue);
			if(responseTimone != null){
				try {
					

					Gson gson = new Gson();
					TimoneResponse timoneResponse = null; 

					
					timoneResponse = gson.fromJson(responseTimone, TimoneResponse.class);
					

					// On a KO answer getTimone is null. If a stored timone exists, setVersion then
					// throws and the catch falls back to oldTimone; if none exists, timone stays
					// null.
					this.timone = timoneResponse.getTimone();

					

					// SETTO VERSIONE DI OLD TIMONE
					if(oldTimone != null) {
						// The new timone takes the stored version, and pages match by index. With
						// 10 new pages over 8 stored, pages 0 to 7 get the old PDF and the
						// old-version flag, and pages 8 and 9 do not.
						this.timone.setVersion(oldTimone.getVersion());
						for(int i=0;i<this.timone.getPages().size();i++){
							if(oldTimone.getPages().size() > i){ // PER CONTROLLARE CHE VECCHIA VERSIONE ABBIA MEGLIO PAGINE
								this.timone.getPage(i).setOldPdf(oldTimone.getPage(i).getPdf());
								this.timone.getPage(i).setXmlOldVersion(true);
							}
						}
					}
				} catch (Exception e) {
					// NO TIMONE NEW
					this.timone = oldTimone;
				}
			} else {
				// NO TIMONE NEW
				this.timone = oldTimone;
			}
			// With a non-null response but no timone, nothing happens here; a KO alert closes the
			// activity when its OK is pressed.
			if(timone != null)
				startDownloader();
			else if(responseTimone == null)
				// Neither the server nor the saved timone.json gave a timone: the issue cannot open.
				apriEdicola(this);
			
			
		} catch (Exception e) {
			e.printStackTrace();
			apriEdicola(this);
		} 
			
	}
	
	private void startDownloader(){
		
		DSAnalyticsFirebase.beginDownloadIssue(getBaseContext(), timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode());
		
		// The listener replaces any earlier one on the shared Downloader instance.
		this.downloader = Downloader.getInstance(this.getApplicationContext(), this.timone);
		this.downloader.setOnDownloadListener(new OnDownload() {

			@Override
			public void started(int n, int quantita) {
			}


			// Render threads report pages side by side, so each count and check runs alone.
			@Override
			public synchronized void pageCompleted(int numero, int quantita, Page p) {
				nPageCompleted++;
				// Each finished page moves the bar toward a maximum of four: three preload pages
				// plus the cover.
				updateProgress(nPageCompleted, PAGINE_PRELOAD+1);
				checkDownloadCompleted();
			}


			@Override
			public void coverCompleted(int numero, int quantita) {
				setCoverImg();
				updateProgress(1, PAGINE_PRELOAD+1);
				
			}


			@Override
			public void pdfCompleted(int numero, int quantita, Page p) {
			}


			@Override
			public void completed(Timone timone) {
			}


			@Override
			public void thumbCompleted(int numero, int quantita, Page p) {
			}


			@Override
			public void sqlCompleted(int numero, int quantita) {
				// Geometries are read from the versioned SQLite file only when the timone is not
				// flagged as old-version.
				if(!Starter.this.timone.isXmlOldVersion()){
					String db = Starter.this.timone.getPathSQLite(Starter.this.timone.getPathFolderVersion(getApplicationContext()));
					Starter.this.timone.setGeometries(SQLiteTimoneHelper.loadGeometry(db));
				}
			}
		});
		
		// These three calls catch up on work done before the listener was attached. For example,
		// after a restore with three pages already counted, the issue completes at once.
		setCoverImg();
		checkDownloadCompleted();
		updateProgress(this.nPageCompleted, PAGINE_PRELOAD+1);
		
	}

	private void setCoverImg(){
		
		// The bitmap is decoded inside the posted runnable, on the UI thread.
		if(downloader.isCoverCompleted()){

			imageView.post(new Runnable() {
				
				@Override
				public void run() {

					imageView.setImageBitmap(BitmapFactory.decodeFile(downloader.getFolderCover()));
					
				}
			});
		}


	}  
	
	/**
	 * Returns true when the response names an issue not stored yet or with a different version, or
	 * carries no timone (a KO answer, whose message is then shown). A null or unparsable response,
	 * or any DB error, gives false.
	 */
	private boolean checkIssueVersion(String reposeTimone){

		boolean newTimone = false;

		try {
			
			Gson gson = new Gson();
			TimoneResponse timoneResponse = null;
			// Gson returns null for a null string, so getTimone throws and the catch yields false.
			timoneResponse = gson.fromJson(reposeTimone, TimoneResponse.class);
			Timone timone = timoneResponse.getTimone();

			if(timone == null)
				return true;

			ConfigurationDB db = new ConfigurationDB(this.getApplicationContext());
			Issue issueDB = db.getDownloadedIssue(timone.getNewspaper().getCode(), timone.getIssue().getCode(), timone.getEdition().getCode());

			if(issueDB==null)
				return true;
			else if(!issueDB.getVersion().equals(timone.getVersion()))
				return true;
			
		} catch (Exception e) {}
		
		return newTimone;

	}

	private void checkDownloadCompleted(){
		
		// Fires at PAGINE_PRELOAD pages or at the total page count, whichever comes first. A
		// 2-page issue completes at 2; a 20-page issue completes at 3.
		if( (this.nPageCompleted == PAGINE_PRELOAD || this.nPageCompleted == timone.getNpagine()) && !last_check ){
			this.last_check = true;
			
			// Keeps the loader visible for at least one second from the download start. A download
			// begun 400 ms ago waits 600 ms more; one begun over a second ago does not wait.
			long timeToWait = downloader.getStarting_time() - System.currentTimeMillis() + 1000;
			
			if(timeToWait>0){
				try {
					Thread.sleep(timeToWait);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			
			ConfigurationDB db = new ConfigurationDB(getApplicationContext());
			Issue issue = db.getDownloadedIssue(this.timone.getNewspaper().getCode(), this.timone.getIssue().getCode(), this.timone.getEdition().getCode());
			
			// If stored version 1 meets timone version 2, the folder for version 1 under the
			// timone folder is deleted.
			if( (issue != null &&  !issue.getVersion().equals(timone.getVersion()))  ){

				String folderOldVersion = timone.getPathFolderTimone(getApplicationContext())+issue.getVersion()+"/";
				File folder = new File(folderOldVersion);

				FileUtility.deleteFileOrFolder(folder);

			}
			
			else if(issue == null && !this.isPreview){

				Issue issueInsert = new Issue();
				issueInsert.setNewspaper(timone.getNewspaper().getCode());
				issueInsert.setNewspaperDescription(timone.getNewspaper().getDescription());
				issueInsert.setEdition(timone.getEdition().getCode());
				issueInsert.setEditionDescription(timone.getEdition().getDescription());
				issueInsert.setIssue(timone.getIssue().getCode());
				issueInsert.setIssueDescription(timone.getIssue().getDescription());

				issueInsert.setCoverLow(timone.getPathCover(this));
				issueInsert.setCoverHigh(timone.getPathCover(this));
				issueInsert.setVersion(timone.getVersion());
				issueInsert.setOldversion(0);

				db.insertDownloadedIssue(issueInsert);
			}

			
			// The caller gets the Serializable timone and the articleID it passed in.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("timone", timone);
			resultIntent.putExtra("articleID", articleID);
			
			setResult(RESULT_OK, resultIntent);

			finish();
			
			DSAnalyticsFirebase.endDownloadIssue(getBaseContext(), timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode());
			
		}
		
		
		
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// SALVO TIMONE
		super.onSaveInstanceState(outState);
		outState.putSerializable(ARG_TIMONE, this.timone);
		// The int is stored boxed as an Integer, and getInt in onCreate reads it back.
		outState.putSerializable("npagecompleted", this.nPageCompleted);
	}

	
	/**
	 * Only finishes this activity, after stopping the downloader and loader, so control returns to
	 * the caller.
	 */
	public static void apriEdicola(Activity activity) {
		closeInterrupted();
		activity.finish();
	}
	public static void apriEdicolaDaArticolo(Activity activity) {
		closeInterrupted();
		Intent startActivity = new Intent();
		// The target is named by string, and CLEAR_TOP reuses an existing instance in the task if
		// one is present.
		startActivity.setClassName(activity.getPackageName(), "it.taldalor.edicola.main.EdicolaContainer");
		startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.finish();
		activity.startActivity(startActivity);
	}

	public static void closeInterrupted(){
		// Static, so it can be called from any activity; it clears the shared downloader and the
		// shared loader thread.
		Downloader.destroyDownloader();
		if(loader_thread != null){
			loader_thread.interrupt();
			loader_thread = null;
		}
		
		
	}
	
	
	
    private void alertErrore(final String msg) {
        // Often called from the loader thread, so the dialog is built on the UI thread. It cannot
        // be cancelled, so only OK, which closes the activity, dismisses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder adb = new AlertDialog.Builder(Starter.this);
                adb.setTitle(R.string.app_name);
                adb.setMessage(msg);
                adb.setCancelable(false);

                adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        apriEdicola(Starter.this);
                    }
                });

                adb.create().show();
            }
        });
    }

}
