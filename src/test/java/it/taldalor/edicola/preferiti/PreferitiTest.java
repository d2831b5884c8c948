/*
 * Tests the favourites screen, starting the app offline on a large screen unless a test overrides
 * it. save inserts Favorite rows through ConfigurationDB, as the article screen does.
 * openPreferiti starts the offline container and clicks its open.preferiti row. The tests then
 * check the list's rows and order, opening a favourite in LoadPreferiti, whose web view gets the
 * article through a javascript setContent call, deletion through confirmation dialogs, a checkbox
 * state that survives a rebind, and the favourites table's keys, order and removal together with a
 * downloaded issue.
 */
package it.taldalor.edicola.preferiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import backend.BackendRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.InputStream;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Scanner;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.flipper.Article.Article;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.ContainerRun;
import it.taldalor.edicola.main.EdicolaContainer;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.menu.MenuItem;
import it.telnomex.rest.model.timone.Timone;

/**
 * The large qualifier puts the delete-all button in the container (mBtnDeleteAllPref); the phone
 * test overrides it to normal, where the button sits in the fragment's layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PreferitiTest {

    /**
     * The asset page LoadPreferiti loads first; content() replays its load callbacks.
     */
    private static final String PAGE = "file:///android_asset/article_telnoMex/index.html";

    private ApplicationDS app;

    @After
    public void tearDown() {
        BackendRule.stopNetworkChecks();
    }

    @Before
    public void setUp() {
        // The Application is cast to ApplicationDS and handed to each ConfigurationDB built here.
        app = (ApplicationDS) RuntimeEnvironment.getApplication();
    }

    private Favorite save(int articleId, String issue, String headline) {
        // A non-null image path, so the row's image view is shown.
        return save(articleId, issue, headline, "file:///nowhere/foto.jpg");
    }

    /** Saves a favourite the way the article screen does. */
    private Favorite save(int articleId, String issue, String headline, String pathImage) {
        Favorite f = new Favorite();
        f.setArticle_id(articleId);
        f.setNewspaper("SQ");
        f.setNewspaper_description("Sport Quotidiano");
        f.setEdition("NAZ");
        f.setEdition_description("Nazionale");
        f.setIssue(issue);
        f.setIssue_description("Numero " + issue);
        f.setVersion("1");
        f.setHeadline(headline);
        // The subheading carries HTML; the list row shows it with the tags removed.
        f.setSubheading("<i>Sommario</i> " + headline);
        f.setSubhead("Occhiello");
        f.setText("<p>Il testo</p>");
        f.setSignature("Mario Rossi");
        f.setPathImage(pathImage);
        f.setCaption("La foto");
        // Inserted straight into the database, so the screen opened afterwards reads it on load.
        new ConfigurationDB(app).insertFavorite(f);
        return f;
    }

    private static void idle() {
        // 400 ms of looper time is enough for fragment transactions and dialog callbacks to
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Starts the app offline and opens the favourites from the offline menu (open.preferiti). */
    private EdicolaContainer openPreferiti() {
        EdicolaContainer c = ContainerRun.startOffline();
        ListView drawer = menuList(c);
        // Offline the drawer has no header, so adapter positions equal list positions. The loop
        // goes on after a match, but only one row carries this action.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if ("open.preferiti".equals(((MenuItem) drawer.getAdapter().getItem(i)).getAction())) {
                drawer.performItemClick(null, i, i);
            }
        }
        idle();
        // Fails early if the click did not put Preferiti in the container.
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof Preferiti);
        return c;
    }

    /** The container's menu list, a child of its drawer (the archive has a drawer_list too). */
    public static ListView menuList(EdicolaContainer c) {
        ViewGroup drawerLayout = c.findViewById(R.id.drawer_layout);
        // Matches the id among the drawer layout's direct children only, so a drawer_list inside
        // the archive's own views is never picked.
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            if (drawerLayout.getChildAt(i).getId() == R.id.drawer_list) return (ListView) drawerLayout.getChildAt(i);
        }
        throw new AssertionError("no menu list");
    }

    private static RecyclerView list(EdicolaContainer c) {
        return c.findViewById(R.id.recycler_favourite);
    }

    private static View row(EdicolaContainer c, int position) {
        // Only rows that are laid out have a holder, so the tests use the first positions.
        return list(c).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Lets the web view load the asset page as a device does and returns what the page was given. */
    private static JSONObject content(WebView web) throws Exception {
        // The page load never runs in the test, so the client's start and finish callbacks are
        // called by hand. Finishing makes the screen load a javascript:setContent(...) URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:setContent("));
        // Cuts the prefix and the closing parenthesis: "javascript:setContent({...})" leaves
        // "{...}" to parse.
        return new JSONObject(js.substring("javascript:setContent(".length(), js.length() - 1));
    }

    @Test
    public void listShowsSavedFavourites() {
        save(1, "20240104", "Vecchio articolo");
        save(2, "20240105", "Nuovo articolo");
        EdicolaContainer c = openPreferiti();

        assertEquals(2, list(c).getAdapter().getItemCount());
        // Both favourites share a newspaper and edition, so the newer issue is listed first.
        View first = row(c, 0); // newest issue first
        assertEquals("Nuovo articolo", ((TextView) first.findViewById(R.id.favourite_item_title)).getText().toString());
        assertEquals("Sommario Nuovo articolo", ((TextView) first.findViewById(R.id.favourite_item_text)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.favourite_item_image).getVisibility());
        // With favourites present the empty-state view is hidden.
        assertEquals(View.GONE, c.findViewById(R.id.container_vuoto).getVisibility());
        assertEquals(View.VISIBLE, c.mBtnDeleteAllPref.getVisibility()); // on a tablet, in the container

    }

    @Test
    public void tapOpensTheSavedArticleFromTheAssetPage() throws Exception {
        save(7, "20240105", "Titolo salvato");
        EdicolaContainer c = openPreferiti();
        row(c, 0).performClick();

        // Tapping a row starts LoadPreferiti with an intent for that favourite.
        Intent intent = shadowOf(c).getNextStartedActivity();
        assertEquals(LoadPreferiti.class.getName(), intent.getComponent().getClassName());
        LoadPreferiti screen = Robolectric.buildActivity(LoadPreferiti.class, intent).setup().get();
        WebView web = screen.findViewById(it.taldalor.sfogliatore.R.id.article_webview);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        InputStream asset = screen.getAssets().open("article_telnoMex/index.html");
        // Reads the whole asset with the \A delimiter and checks that it defines the function the
        // screen calls.
        assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("function setContent(article)"));

        JSONObject json = content(web);
        assertEquals("Titolo salvato", json.getJSONObject("title").getString("content"));
        assertEquals("<p>Il testo</p>", json.getJSONObject("text").getString("content"));
        assertEquals("Mario Rossi", json.getJSONObject("signature").getString("content"));
        // The image and caption are keyed content0, the first entry of each group.
        assertEquals("file:///nowhere/foto.jpg", json.getJSONObject("imageArticle").getString("content0"));
        assertEquals("La foto", json.getJSONObject("caption").getString("content0"));
        assertEquals(View.VISIBLE, web.getVisibility());

        screen.findViewById(it.taldalor.sfogliatore.R.id.btn_chiudi).performClick();
        // The close button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void favouriteWithoutPhotoOpensAfterAnArticleWithPhotos() throws Exception {
        it.db.models.Article withPhotos = new it.db.models.Article();
        // Adds one element for each type from 1 to 4, then one image with its caption.
        for (int type = 1; type <= 4; type++) withPhotos.addElement(type, "Elemento " + type);
        withPhotos.addImage(1, "img/1.jpg", "La foto del giorno");
        // The timone is read from the stubs file for the same issue and edition the favourite
        // uses.
        Timone timone = new Gson().fromJson(new FileReader("stubs/data/issues/SQ/20240105/NAZ/timone.json"), Timone.class);
        Robolectric.buildActivity(Article.class, new Intent(app, Article.class)
                .putExtra("article", withPhotos).putExtra("timone", timone)).setup();
        idle();

        // A favourite with a null image path, opened after the article screen with photos has run.
        save(3, "20240105", "Senza foto", null);
        EdicolaContainer c = openPreferiti();
        row(c, 0).performClick();
        LoadPreferiti screen = Robolectric.buildActivity(LoadPreferiti.class, shadowOf(c).getNextStartedActivity()).setup().get();
        assertEquals("Senza foto", content(screen.findViewById(it.taldalor.sfogliatore.R.id.article_webview)).getJSONObject("title").getString("content"));
    }

    @Test
    public void deleteCheckedAsksFirstAndNeedsASelection() {
        save(1, "20240103", "Uno");
        save(2, "20240104", "Due");
        save(3, "20240105", "Tre");
        EdicolaContainer c = openPreferiti();

        // With nothing checked, deleting only shows a toast and removes nothing.
        c.mDeletePref.performClick();
        assertEquals("Selezionare almeno una preferito", ShadowToast.getTextOfLatestToast());

        // Row 0 holds Tre, the newest issue.
        CheckBox tre = row(c, 0).findViewById(R.id.checkbox_favourite);
        tre.setChecked(true);
        c.mDeletePref.performClick();
        // The negative answer cancels, so Tre stays in the table.
        answer(AlertDialog.BUTTON_NEGATIVE);
        tre.setChecked(false); // a cancelled choice, then another one
        ((CheckBox) row(c, 1).findViewById(R.id.checkbox_favourite)).setChecked(true);
        c.mDeletePref.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        LinkedList<Favorite> left = new ConfigurationDB(app).loadFavorites();
        assertEquals(2, left.size());
        // Due is gone; Tre and Uno remain, newest issue first, and the list shrinks to match.
        assertEquals("Tre", left.get(0).getHeadline());
        assertEquals("Uno", left.get(1).getHeadline());
        assertEquals(2, list(c).getAdapter().getItemCount());
    }

    @Test
    public void recycledRowKeepsTheSelection() {
        save(1, "20240104", "Uno");
        save(2, "20240105", "Due");
        EdicolaContainer c = openPreferiti();
        PreferitiAdapter adapter = (PreferitiAdapter) list(c).getAdapter();
        PreferitiAdapter.ViewHolder holder = (PreferitiAdapter.ViewHolder) list(c).findViewHolderForAdapterPosition(0);
        // Row 0 is Due; checking its box must mark the favourite, not the reused view.
        CheckBox box = holder.itemView.findViewById(R.id.checkbox_favourite);
        box.setChecked(true); // Due

        // Rebinding the holder to another position must show that row's own state, not the box's
        // last state.
        adapter.onBindViewHolder(holder, 1); // scrolled: the row now shows Uno
        assertFalse(box.isChecked());
        adapter.onBindViewHolder(holder, 0); // and back
        assertTrue(box.isChecked());
        c.mDeletePref.performClick();
        // Confirms deletion of the one checked favourite, Due.
        answer(AlertDialog.BUTTON_POSITIVE);

        LinkedList<Favorite> left = new ConfigurationDB(app).loadFavorites();
        assertEquals(1, left.size());
        assertEquals("Uno", left.get(0).getHeadline());
    }

    @Test
    @Config(qualifiers = "normal")
    public void deleteAllOnAPhoneAsksAndEmptiesTheList() {
        save(1, "20240104", "Uno");
        save(2, "20240105", "Due");
        EdicolaContainer c = openPreferiti();
        View deleteAll = c.findViewById(R.id.delete_all_btn);
        // On a phone the delete-all button comes from the fragment's layout, not from the
        // container.
        assertEquals(View.VISIBLE, deleteAll.getVisibility()); // on a phone, in the layout

        deleteAll.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);

        assertTrue(new ConfigurationDB(app).loadFavorites().isEmpty());
        assertEquals(0, list(c).getAdapter().getItemCount());
        // After the list empties, the empty-state view shows and both delete buttons hide.
        assertEquals(View.VISIBLE, c.findViewById(R.id.container_vuoto).getVisibility());
        assertEquals(View.GONE, deleteAll.getVisibility());
        assertEquals(View.GONE, c.mDeletePref.getVisibility());
    }

    @Test
    public void favouritesTableKeysAndOrder() {
        ConfigurationDB db = new ConfigurationDB(app);
        Favorite older = save(1, "20240104", "Vecchio");
        Favorite newer = save(2, "20240105", "Nuovo");
        // Same article id as newer, but from the older issue.
        Favorite sameArticle = save(2, "20240104", "Stesso articolo");
        // Deleting it leaves newer, because issue is part of the key.
        db.deleteFavorite(sameArticle); // the five-field key: the same article of another issue stays

        assertTrue(db.isFavoriteInArchive(newer));
        assertFalse(db.isFavoriteInArchive(sameArticle));
        LinkedList<Favorite> all = db.loadFavorites();
        assertEquals(2, all.size());
        assertEquals("Nuovo", all.get(0).getHeadline()); // issue descending
        assertEquals("La foto", all.get(0).getCaption());
        // getData returns the issue value.
        assertEquals("20240105", all.get(0).getData()); // data holds the issue
        // The filter takes newspaper, edition and issue in that order; only older matches.
        assertEquals(1, db.loadFavorites("SQ", "NAZ", "20240104").size());

        Issue issue = new Issue(); // deleting the downloaded issue takes its favourites along
        issue.setNewspaper("SQ");
        issue.setEdition("NAZ");
        issue.setIssue("20240104");
        issue.setVersion("1");
        db.insertDownloadedIssue(issue);
        // Deleting the downloaded issue also deletes that issue's favourites, and favourites of
        // other issues stay.
        db.deleteDownloadedIssue(db.getDownloadedIssue("SQ", "20240104", "NAZ"));
        assertFalse(db.isFavoriteInArchive(older));
        assertTrue(db.isFavoriteInArchive(newer));
    }
}
