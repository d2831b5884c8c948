package it.taldalor.edicola.archivioarretrati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import androidx.drawerlayout.widget.DrawerLayout;

import backend.BackendRule;
import it.db.ConfigurationDB;
import it.db.ConfigurationDB_old;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.ContainerRun;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.main.EdicolaOffline;
import it.taldalor.edicola.main.SplashScreen;
import it.taldalor.edicola.memoriaoccupata.MemoriaOccupata;
import it.taldalor.edicola.preferiti.PreferitiTest;
import it.taldalor.flipper.Flipper;
import it.taldalor.utility.FileUtility;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.menu.MenuItem;

/**
 * The large qualifier gives the tablet layout, where the editions are an ExpandableListView found
 * by id and the container holds the delete buttons; the phone test overrides it with normal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ArchivioArretratiTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private ApplicationDS app;

    @Before
    public void setUp() {
        // The cast holds because the test application is ApplicationDS; its folders and database
        // are the ones the screens read.
        app = (ApplicationDS) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper past the container's 350 ms fragment delay. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Records a downloaded issue the way Starter does, with its files and cover in the app folders. */
    private void record(String np, String npDesc, String ed, String edDesc, String issue) throws Exception {
        // The path runs newspaper/issue/edition/1/, so the edition folder sits under the issue
        // folder; deleting one issue removes that edition folder, as
        // deleteOneAsksThenRemovesRowAndFiles checks.
        File folder = new File(FileUtility.getApplicationFolder(app) + "/" + np + "/" + issue + "/" + ed + "/1/");
        folder.mkdirs();
        FileOutputStream pdf = new FileOutputStream(new File(folder, "page1.pdf"));
        // Exactly 1 MiB of zeros, so one recorded issue shows as 1 Mb occupied and 1% of the 100
        // MiB registered in the storage test.
        pdf.write(new byte[1024 * 1024]);
        pdf.close();
        // The cover name joins newspaper, edition and issue, then the version "1", then _low.jpg:
        // for SQ, NAZ and 20240105 it is SQ_NAZ_202401051_low.jpg. The migration test expects the
        // same shape with version 2.
        File cover = new File(FileUtility.getFolderCover(app) + np + "_" + ed + "_" + issue + "1_low.jpg");
        cover.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cover);
        // The 30-pixel width lets a test tell that a cover was decoded from this file.
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        Issue i = new Issue();
        i.setNewspaper(np);
        i.setNewspaperDescription(npDesc);
        i.setEdition(ed);
        i.setEditionDescription(edDesc);
        i.setIssue(issue);
        i.setIssueDescription("Numero " + issue);
        i.setCoverLow(cover.getAbsolutePath());
        i.setCoverHigh(cover.getAbsolutePath());
        // The version must match the digit put into the cover name above; oldversion 0 differs
        // from migrated rows, which the migration test shows get 1.
        i.setVersion("1");
        i.setOldversion(0);
        // The row is what makes the issue appear in the archive; the files serve the cover, the
        // opening and the size figures.
        new ConfigurationDB(app).insertDownloadedIssue(i);
    }

    /** Runs the frames of the drawer's slide, which the device would draw. */
    private static void settle(DrawerLayout drawerLayout) {
        // Forty frames of 16 ms make about 640 ms in all; computeScroll after each frame advances
        // the slide, since nothing draws here.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    private static View cell(GridView grid, int position) {
        // A null convertView makes the adapter inflate a new, detached cell on each call, so two
        // calls for one position return different views; the recycling test instead passes an
        // existing cell.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void confirm() {
        // Takes the most recent dialog, so call it right after the click that opens the
        // confirmation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posts, so the list, the database and the files are
        // updated before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app as it starts: the splash loads everything from the backend stand-in, then opens the container. */
    private EdicolaContainer startOnline() throws InterruptedException {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The container is built from the intent the splash started, as the app would open it.
        EdicolaContainer c = Robolectric.buildActivity(EdicolaContainer.class, next).setup().get();
        // idle lets the container's delayed first fragment attach before the caller looks for its
        // views.
        idle();
        return c;
    }

    /** Taps the row of the container's drawer menu that carries the action. */
    private static void drawerAction(EdicolaContainer c, String action) {
        // Rows that are not a MenuItem, such as group headers, are skipped; only the action string
        // picks the row.
        ListView drawer = PreferitiTest.menuList(c);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof MenuItem && action.equals(((MenuItem) item).getAction())) {
                // performItemClick with the row position reaches the drawer's item-click listener
                // as a tap would.
                drawer.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Failing here names the action missing from the menu, rather than failing later on a null
        // view.
        throw new AssertionError("no menu row " + action);
    }

    private static View current(EdicolaContainer c) {
        // Returns the fragment now in the container slot, so callers get whichever screen the last
        // drawer action swapped in.
        return c.getSupportFragmentManager().findFragmentById(R.id.container_fragment).getView();
    }

    @Test
    public void onlineArchiveListsAndSwitchesEdition() throws Exception {
        EdicolaContainer c = startOnline();
        drawerAction(c, "open.arretrati");

        GridView grid = c.findViewById(R.id.gridview_archivioarretrati);
        assertEquals(2, grid.getAdapter().getCount()); // the highlighted edition, Nazionale
        assertEquals("Giovedì 4 gennaio 2024", ((TextView) cell(grid, 1).findViewById(R.id.text_issue)).getText().toString());

        ExpandableListView editions = c.findViewById(R.id.listview_archivioarretrati);
        // The child row is built straight from the adapter and clicked, so the row's own listener
        // must switch the grid.
        MenuAdapter menuAdapter = (MenuAdapter) editions.getExpandableListAdapter();
        menuAdapter.getChildView(0, 1, false, null, editions).performClick(); // Roma
        assertEquals(1, grid.getAdapter().getCount());
        // Only Roma issues remain, because the grid is filtered again on the edition code ROM.
        assertEquals("ROM", ((Issue) grid.getAdapter().getItem(0)).getEdition());
    }

    @Test
    public void downloadedArchiveListsRecordedIssueAndOpensItOffline() throws Exception {
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        // ContainerRun starts the container with no connection; its first screen here is the
        // downloaded archive, read from the database.
        EdicolaContainer c = ContainerRun.startOffline();

        GridView grid = c.findViewById(R.id.gridview_archivioarretrati);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = cell(grid, 0);
        // The cell shows the issue description that record stored, which is "Numero " followed by
        // the issue code.
        assertEquals("Numero 20240105", ((TextView) cell.findViewById(R.id.text_issue_download)).getText().toString());
        ImageView cover = cell.findViewById(R.id.issue_cover_locale);
        // A width of 30 shows that the cover came from the file record wrote.
        assertEquals(30, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        // Tapping the cover opens the viewer on that issue, with the issue code as the "issue"
        // extra.
        cover.performClick();
        Intent flipper = shadowOf(c).getNextStartedActivity();
        assertEquals(Flipper.class.getName(), flipper.getComponent().getClassName());
        assertEquals("20240105", flipper.getStringExtra("issue"));
    }

    @Test
    public void deleteOneAsksThenRemovesRowAndFiles() throws Exception {
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240104");
        EdicolaContainer c = ContainerRun.startOffline();
        GridView grid = c.findViewById(R.id.gridview_archivioarretrati);

        cell(grid, 0).findViewById(R.id.issue_delete_btn).performClick(); // newest first
        confirm();

        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("20240104", ((Issue) grid.getAdapter().getItem(0)).getIssue());
        // The lookup order is newspaper, issue, edition; null means the row is gone.
        assertNull(new ConfigurationDB(app).getDownloadedIssue("SQ", "20240105", "NAZ"));
        // Only the edition folder of the deleted issue is removed; the other issue's folder under
        // the same newspaper stays.
        assertFalse(new File(FileUtility.getApplicationFolder(app) + "/SQ/20240105/NAZ").exists());
        assertTrue(new File(FileUtility.getApplicationFolder(app) + "/SQ/20240104/NAZ").exists());
    }

    @Test
    public void deleteCheckedNeedsASelection() throws Exception {
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240104");
        EdicolaContainer c = ContainerRun.startOffline();
        GridView grid = c.findViewById(R.id.gridview_archivioarretrati);
        // The delete-selected button shows only while the archive holds issues; the delete-all
        // test sees it hidden once the archive is empty.
        assertEquals(View.VISIBLE, c.mDeletePref.getVisibility());

        c.mDeletePref.performClick();
        // With nothing ticked, the button gives a toast instead of a dialog.
        assertEquals("Selezionare almeno una edizione", ShadowToast.getTextOfLatestToast());

        CheckBox first = cell(grid, 0).findViewById(R.id.checkbox_archive_issue);
        first.setChecked(true);
        c.mDeletePref.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        first.setChecked(false); // a cancelled choice, then another one
        ((CheckBox) cell(grid, 1).findViewById(R.id.checkbox_archive_issue)).setChecked(true);
        c.mDeletePref.performClick();
        // Only the tick present at confirmation counts: 20240104, at position 1, goes and 20240105
        // stays.
        confirm();

        assertEquals(1, grid.getAdapter().getCount());
        assertNull(new ConfigurationDB(app).getDownloadedIssue("SQ", "20240104", "NAZ"));
        assertNotNull(new ConfigurationDB(app).getDownloadedIssue("SQ", "20240105", "NAZ"));
    }

    @Test
    public void recycledCellShowsTheTickOfItsOwnIssue() throws Exception {
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240104");
        EdicolaContainer c = ContainerRun.startOffline();
        GridView grid = c.findViewById(R.id.gridview_archivioarretrati);
        View cell = cell(grid, 0);
        CheckBox box = cell.findViewById(R.id.checkbox_archive_issue);
        // Ticking with setChecked stores the tick for the issue at position 0.
        box.setChecked(true);

        grid.getAdapter().getView(1, cell, grid); // scrolled: the cell now shows the other issue
        // Rebinding clears the box because the tick belongs to the issue, not to the reused view.
        assertFalse(box.isChecked());
        grid.getAdapter().getView(0, cell, grid); // and back
        assertTrue(box.isChecked());
        box.performClick(); // unticked: nothing is left to delete
        c.mDeletePref.performClick();
        // The toast shows that unticking by click also removed the issue from the selection.
        assertEquals("Selezionare almeno una edizione", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllEmptiesArchiveAndAppFolder() throws Exception {
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        record("CM", "Cronaca del Mattino", "MI", "Milano", "20240105");
        EdicolaContainer c = ContainerRun.startOffline();

        c.mBtnDeleteAllPref.performClick(); // the container's button on a tablet
        confirm();

        assertTrue(new ConfigurationDB(app).getArchivedIssues().isEmpty());
        // Delete all removes the whole app folder, not only the issue folders.
        assertFalse(new File(FileUtility.getApplicationFolder(app)).exists());
        TextView empty = c.findViewById(R.id.text_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nessuna edizione salvata", empty.getText().toString());
        // With nothing left, the delete-selected button hides and the empty text shows.
        assertEquals(View.GONE, c.mDeletePref.getVisibility());
    }

    @Test
    @Config(qualifiers = "normal")
    public void phoneArchiveSwitchesInDrawerAndDeletesAllFromLayoutButton() throws Exception {
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        record("CM", "Cronaca del Mattino", "MI", "Milano", "20240105");
        record("CM", "Cronaca del Mattino", "MI", "Milano", "20240104");
        EdicolaContainer c = ContainerRun.startOffline();
        GridView grid = c.findViewById(R.id.gridview_archivioarretrati);
        assertEquals(2, grid.getAdapter().getCount()); // Cronaca del Mattino sorts first

        // On the phone layout the fragment's root view is the DrawerLayout, which settle needs in
        // order to run the slide.
        DrawerLayout drawerLayout = (DrawerLayout) c.getSupportFragmentManager().findFragmentById(R.id.container_fragment).getView();
        ExpandableListView drawer = drawerLayout.findViewById(R.id.drawer_list);
        c.findViewById(R.id.btn_drawer_smartphone).performClick();
        settle(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // getFlatListPosition turns group 1, Sport Quotidiano, into its row number among the
        // headers and children.
        int header = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        // getChildAt counts only the rows now on screen, so the first visible position is
        // subtracted: a header at flat row 1, with row 0 first visible, is child 1.
        drawer.getChildAt(header - drawer.getFirstVisiblePosition()).performClick(); // Sport Quotidiano
        settle(drawerLayout);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("SQ", ((Issue) grid.getAdapter().getItem(0)).getNewspaper());
        // Choosing a newspaper closes the drawer once the slide settles.
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        View deleteAll = c.findViewById(R.id.delete_all_btn);
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        deleteAll.performClick();
        confirm();
        c.findViewById(R.id.btn_drawer_smartphone).performClick(); // the drawer shows nothing left
        settle(drawerLayout);
        assertEquals(0, drawer.getCount()); // no row of a deleted newspaper is left to tap
        assertTrue(new ConfigurationDB(app).getArchivedIssues().isEmpty());
        // The layout's delete-all button hides once the archive is empty.
        assertEquals(View.GONE, deleteAll.getVisibility());
    }

    @Test
    public void storageFigureOnMemoriaOccupataAndInTabletArchiveBox() throws Exception {
        // At 4096 bytes a block, 25600 blocks make the 100 MiB noted; 12800 free and 12800
        // available leave half of it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 25600, 12800, 12800); // 100 MiB
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105"); // 1 MiB in the app folder
        // The app starts online so that the drawer menu carries the memory and archive actions.
        EdicolaContainer c = startOnline();

        drawerAction(c, "open.memoria");
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof MemoriaOccupata);
        assertInfoBox(current(c).findViewById(R.id.lay_info_box));

        drawerAction(c, "open.archivio");
        View box = current(c).findViewById(R.id.lay_info_box);
        // On the tablet the archive screen shows the storage box itself.
        assertEquals(View.VISIBLE, box.getVisibility());
        assertInfoBox(box);
    }

    /**
     * The same box appears on two screens and must show the same figures, so one helper checks
     * both.
     */
    private static void assertInfoBox(View box) {
        assertEquals("16", ((TextView) box.findViewById(R.id.txt_spazio_totale_device)).getText().toString());
        // 1 MiB of 100 MiB is 1%, which also appears as 1 Mb occupied and a progress of 1.
        assertEquals("1%", ((TextView) box.findViewById(R.id.txt_percentuale_memoria_occupata)).getText().toString());
        assertEquals("occupati: 1 Mb", ((TextView) box.findViewById(R.id.txt_descrizione_spazio_occupato)).getText().toString());
        assertEquals(1, ((ProgressBar) box.findViewById(R.id.progress_memoria_utilizzata)).getProgress());
    }

    @Test
    public void emptyArchiveSaysSoAndOfflineScreenReloads() {
        // With nothing recorded, the archive starts empty.
        EdicolaContainer c = ContainerRun.startOffline();
        assertEquals("Nessuna edizione salvata", ((TextView) c.findViewById(R.id.text_empty)).getText().toString());

        // commitNow swaps in the offline screen at once, with no looper idle.
        c.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_fragment, new EdicolaOffline()).commitNow();
        // Tapping the offline screen starts the splash again and finishes the container, so the
        // app reloads from the start.
        c.findViewById(R.id.edicola_offline).performClick();
        Intent launcher = shadowOf(c).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        assertTrue(c.isFinishing());
    }

    @Test
    public void downloadedIssuesGroupedByNewspaperAndEditionNewestFirst() throws Exception {
        // The records go in out of order, one with a lowercase name, so the grouping and order
        // shown come from reading them back, not from insertion.
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240104");
        record("SQ", "Sport Quotidiano", "ROM", "Roma", "20240105");
        record("SQ", "Sport Quotidiano", "NAZ", "Nazionale", "20240105");
        record("CM", "cronaca del Mattino", "MI", "Milano", "20240105");
        EdicolaContainer c = ContainerRun.startOffline();

        ExpandableListView editions = c.findViewById(R.id.listview_archivioarretrati);
        MenuAdapter menu = (MenuAdapter) editions.getExpandableListAdapter();
        // A case-insensitive order puts "cronaca" first; a plain compare would put "Sport" first,
        // since 'S' (83) sorts before 'c' (99).
        assertEquals(2, menu.getGroupCount());
        assertEquals("cronaca del Mattino", menu.getGroup(0).getName()); // by name, ignoring case
        assertEquals(1, menu.getChildrenCount(0));
        assertEquals("Sport Quotidiano", menu.getGroup(1).getName());
        assertEquals(2, menu.getChildrenCount(1));
        // Within an edition the issues run newest first: 20240105 comes before 20240104.
        List<Issue> naz = menu.getChild(1, 0).getIssues();
        assertEquals("Nazionale", menu.getChild(1, 0).getEditionDescription());
        assertEquals("20240105", naz.get(0).getIssue());
        assertEquals("20240104", naz.get(1).getIssue());
        assertEquals("Roma", menu.getChild(1, 1).getEditionDescription());
    }

    @Test
    public void oldDatabaseIsMigratedOnlyWhenItExists() {
        // With no old database file, each migrate call returns without writing, which the empty
        // archive below shows.
        ConfigurationDB_old old = new ConfigurationDB_old(app);
        old.migrateSavedIssues(); // no old file: nothing happens
        old.migrateSavedBookmarks();
        old.migrateSavedFavorites();
        assertTrue(new ConfigurationDB(app).getArchivedIssues().isEmpty());

        // The old schema, with its Italian column names, is built by hand at the path the
        // migration reads.
        File path = new File(FileUtility.getPathDBConfigurazione(app));
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        db.execSQL("CREATE TABLE downloadedIssues (testata TEXT, edizione TEXT, issue TEXT, versione TEXT,"
                + " testata_descrizione TEXT, issue_descrizione TEXT, edizione_descrizione TEXT)");
        db.execSQL("CREATE TABLE bookmark (testata TEXT, edizione TEXT, issue TEXT, pagina TEXT)");
        // Both rows leave the newspaper and issue descriptions null, so the migration has to
        // supply them.
        db.execSQL("INSERT INTO downloadedIssues VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"COR", "ROM", "20150101", "2", null, null, "Giovedi 1 gennaio"});
        // The edition ABC of XYZ is not in the known-edition map.
        db.execSQL("INSERT INTO downloadedIssues VALUES (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"XYZ", "ABC", "20150102", "1", null, null, "Venerdi 2 gennaio"});
        // A bookmark on page 4 of the COR issue.
        db.execSQL("INSERT INTO bookmark VALUES (?, ?, ?, ?)", new Object[]{"COR", "ROM", "20150101", "4"});
        db.close();

        old.migrateSavedIssues();
        old.migrateSavedBookmarks();

        ConfigurationDB config = new ConfigurationDB(app);
        Issue cor = config.getDownloadedIssue("COR", "20150101", "ROM");
        assertEquals("Roma", cor.getEditionDescription()); // from the known-edition map
        assertEquals("Vecchi Prodotti", cor.getNewspaperDescription()); // no description anywhere
        assertEquals("Giovedi 1 gennaio", cor.getIssueDescription());
        // The cover path is derived rather than copied: COR_ROM_, then the issue 20150101, then
        // the version 2, then _low.jpg.
        assertEquals(FileUtility.getFolderCover(app) + "COR_ROM_201501012_low.jpg", cor.getCoverLow());
        // Migrated rows get oldversion 1, while the ones record writes have 0.
        assertEquals(Integer.valueOf(1), cor.getOldversion());
        assertEquals("Altro", config.getDownloadedIssue("XYZ", "20150102", "ABC").getEditionDescription());
        // The old page 4 is read back as 5, so a migrated bookmark's page goes up by one.
        assertEquals("5", config.loadBookmark("COR", "20150101", "ROM").getPage());
    }
}
