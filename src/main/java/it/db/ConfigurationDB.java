/*
 * Stores downloaded newspaper issues, per-issue bookmarks and favorite articles in a local SQLite
 * database with three tables, and maps rows to and from the Issue, Bookmark, Favorite, Edition and
 * ArchiveItem models. The helper creates the tables on first open. Most public methods then get
 * their own database handle, run one statement or query, and close the handle before returning, so
 * calls do not share open state. The two migrate methods copy whole lists in one transaction each.
 * Reads build a newspaper-to-edition-to-issue tree, either by walking one sorted cursor or by
 * nested queries over descriptions, and fillArchivedIssue turns the current cursor row into an
 * Issue.
 */
package it.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.db.models.Bookmark;
import it.db.models.Favorite;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.arretrati.ArchiveItem;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConfigurationDB extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes the
     * helper call onUpgrade, which leaves every table unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "db_sport_network";
    private static final String TAG = "ConfigurationDB";

    /**
     * Table names shared by the CREATE statements and every query below; renaming one here without
     * a migration points the queries at a table that existing installs do not have.
     */
    private static final String TABLE_ISSUE = "downloaded_issues_sn";
    private static final String TABLE_BOOKMARK = "bookmark";
    private static final String TABLE_FAVORITES = "favorites";

    /**
     * Passes no cursor factory; the file is opened on the first getReadableDatabase or
     * getWritableDatabase call, and onCreate runs only if the file did not exist yet.
     */
    public ConfigurationDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Issue rows are keyed by the autoincrement ID, which fillArchivedIssue copies into
        // Issue.setId and deleteDownloadedIssue deletes by; no constraint makes the newspaper,
        // edition and issue triple unique, so the same triple can be inserted more than once.
        String CREATE_ISSUE_TABLE = "CREATE TABLE " + TABLE_ISSUE + " ( "

                + "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, "
                + "newspaper             TEXT, "
                + "newspaper_description TEXT, "
                + "issue                 TEXT, "
                + "issue_description     TEXT, "
                + "edition               TEXT, "
                + "edition_description   TEXT, "
                + "version               TEXT, "
                + "cover_path_low        TEXT, "
                + "cover_path_high       TEXT, "
                + "position           INTEGER, "
                + "oldversion INTEGER DEFAULT 0"
                + ");";
        db.execSQL(CREATE_ISSUE_TABLE);

        // Bookmarks hold no link to an issue ID; they are matched to an issue only through the
        // newspaper, edition and issue text values.
        String CREATE_BOOKMARKS_TABLE = "CREATE TABLE " + TABLE_BOOKMARK + " ( "

                + "ID        INTEGER        PRIMARY KEY AUTOINCREMENT, "
                + "newspaper TEXT, "
                + "edition   TEXT, "
                + "issue     TEXT, "
                + "page      TEXT  "
                + ");";
        db.execSQL(CREATE_BOOKMARKS_TABLE);

        // A favorite is identified by article_id together with newspaper, edition, issue and
        // version, the key used by deleteFavorite and isFavoriteInArchive; the row also stores the
        // article text, headline and image path, so loading a favorite reads no other table.
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + " ( "

                + "ID                    INTEGER        PRIMARY KEY AUTOINCREMENT, "
                + "pathDB                TEXT, "
                + "newspaper             TEXT, "
                + "newspaper_description TEXT, "
                + "edition               TEXT, "
                + "edition_description   TEXT, "
                + "issue                 TEXT, "
                + "issue_description     TEXT, "
                + "version               TEXT, "
                + "article_id            INTEGER, "
                + "text                  TEXT, "
                + "headline              TEXT, "
                + "subheading            TEXT, "
                + "signature             TEXT, "
                + "path_image            TEXT, "
                + "subhead               TEXT, "
                + "caption               TEXT, "
                + "data                  TEXT  "
                + ");";
        db.execSQL(CREATE_FAVORITES_TABLE);
        DSLog.d(TAG, "CREATED TABLES: " + TABLE_BOOKMARK + " - " + TABLE_ISSUE + " - " + TABLE_FAVORITES);
    }

    /**
     * Empty, so an increase of DATABASE_VERSION would mark the file as upgraded without altering
     * any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies issues into the issue table inside one transaction: all inserts commit together after
     * the loop, and if an exception leaves the loop, endTransaction without
     * setTransactionSuccessful rolls every insert back. SQLiteDatabase.insert signals a failed row
     * by returning -1 rather than throwing, so such a row is skipped while the others still
     * commit.
     */
    public void migrateIssuesFromOldDB(List<Issue> downloadedIssues) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            for (Issue issue : downloadedIssues) {
                ContentValues values = new ContentValues();
                values.put("newspaper", issue.getNewspaper());
                values.put("newspaper_description", issue.getNewspaperDescription());
                values.put("edition", issue.getEdition());
                values.put("edition_description", issue.getEditionDescription());
                values.put("issue", issue.getIssue());
                values.put("issue_description", issue.getIssueDescription());
                values.put("version", issue.getVersion());
                values.put("cover_path_low", issue.getCoverLow());
                values.put("cover_path_high", issue.getCoverHigh());
                values.put("position", issue.getPosition());
                values.put("oldversion", issue.getOldversion());
                db.insert(TABLE_ISSUE, null, values);
            }
            // Must stay the last step in the try; marking success earlier would commit a partial
            // list if a later insert threw.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close();
    }

    /**
     * Same transaction pattern as migrateIssuesFromOldDB; the incoming bookmark IDs are not
     * written, so each row gets a new autoincrement ID.
     */
    public void migrateBookmarksFromOldDB(List<Bookmark> bookmarks) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            for (Bookmark bookmark : bookmarks) {
                ContentValues valuesB = new ContentValues();
                valuesB.put("newspaper", bookmark.getNewspaper());
                valuesB.put("edition", bookmark.getEdition());
                valuesB.put("issue", bookmark.getIssue());
                valuesB.put("page", bookmark.getPage());
                db.insert(TABLE_BOOKMARK, null, valuesB);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        db.close();

    }

    /**
     * Metodo che cancella l'edizione scaricata insieme al suo segnalibro e ai suoi preferiti
     */
    public boolean deleteDownloadedIssue(Issue _Issue) {

        // loadBookmark takes newspaper, issue, edition in that order, while loadFavorites below
        // takes newspaper, edition, issue. Only the first matching bookmark is returned, so only
        // that one is deleted here.
        Bookmark bookmark = loadBookmark(_Issue.getNewspaper(), _Issue.getIssue(), _Issue.getEdition());
        if (bookmark != null) {
            deleteBookmark(bookmark);
        }

        // Each favorite of this issue is removed one at a time through deleteFavorite, each call
        // opening and closing its own handle.
        LinkedList<Favorite> listFavorites = loadFavorites(_Issue.getNewspaper(), _Issue.getEdition(), _Issue.getIssue());
        if (listFavorites != null && listFavorites.size() > 0) {
            for (Favorite favorite : listFavorites) {
                deleteFavorite(favorite);
            }
        }

        String DELETE_ISSUE = "DELETE FROM " + TABLE_ISSUE + " WHERE ID = ?";

        // Obtained after the calls above, which close the shared database instance
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the ID that fillArchivedIssue loaded, so _Issue must have been read from this
        // table rather than freshly built. The handle stays open, and true is returned whether or
        // not a row matched.
        db.execSQL(DELETE_ISSUE, new Object[]{_Issue.getId()});

        return true;
    }

    /**
     * Metodo che cancella record da tutte le tabelle usate per l'applicazione
     */
    public boolean deleteAllTable() {
        // Empties the three tables one after another without a transaction and leaves the handle
        // open; AUTOINCREMENT counters kept in sqlite_sequence are not reset, so later inserts
        // continue after the previous highest IDs.
        SQLiteDatabase db = this.getWritableDatabase();

        String DELETE_ISSUE = "DELETE FROM " + TABLE_ISSUE;
        String DELETE_BOOKMARK = "DELETE FROM " + TABLE_BOOKMARK;
        String DELETE_FAVORITES = "DELETE FROM " + TABLE_FAVORITES;

        db.execSQL(DELETE_ISSUE);
        db.execSQL(DELETE_BOOKMARK);
        db.execSQL(DELETE_FAVORITES);

        return true;
    }

    /**
     * Metodo che consente di salvare nel db l'edizione scaricata
     */
    public boolean insertDownloadedIssue(Issue _Issue) {
        // Writes one issue row from the model fields; the generated ID is not stored back into
        // _Issue, so deleting it by ID needs the Issue reloaded through getDownloadedIssue or an
        // archive query. Returns true even when insert fails and yields -1.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("newspaper", _Issue.getNewspaper());
        values.put("newspaper_description", _Issue.getNewspaperDescription());
        values.put("edition", _Issue.getEdition());
        values.put("edition_description", _Issue.getEditionDescription());
        values.put("issue", _Issue.getIssue());
        values.put("issue_description", _Issue.getIssueDescription());
        values.put("version", _Issue.getVersion());
        values.put("cover_path_low", _Issue.getCoverLow());
        values.put("cover_path_high", _Issue.getCoverHigh());
        values.put("position", _Issue.getPosition());
        values.put("oldversion", _Issue.getOldversion());

        db.insert(TABLE_ISSUE, null, values);

        db.close();
        DSLog.d(TAG, "insertDownloadedIssue: " + _Issue);
        return true;
    }

    /**
     * Groups the downloaded issues by newspaper and edition, newest issue first.
     */
    public List<ArchiveItem> getArchivedNewspaper() {
        String selectQuery;
        List<ArchiveItem> lstNewspaper = new ArrayList<ArchiveItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        // The grouping below depends on this order, which keeps rows of one newspaper adjacent
        // and, inside it, rows of one edition adjacent. DESC binds only to issue, a TEXT column,
        // so issues compare as strings: of the values 9 and 10, 9 comes first.
        selectQuery = "SELECT * FROM " + TABLE_ISSUE + " ORDER BY newspaper, edition, issue DESC";

        Cursor c1 = db.rawQuery(selectQuery, null);

        // Example with rows sorted as (A,e1,3), (A,e1,2), (A,e2,1), (B,e1,5): the do-while
        // collects 3 and 2 for A/e1 and stops at the edition change; the for loop then builds e2
        // with 1; the next row is B, so the for loop breaks and A is added with two editions. The
        // outer while then handles B; after its row moveToNext fails, isAfterLast is true and both
        // loops end.
        if (c1 != null && c1.moveToFirst()) {
            while (!c1.isAfterLast()) {
                String newspaperCode = c1.getString(c1.getColumnIndex("newspaper"));
                ArchiveItem newspaper = new ArchiveItem();
                // The name comes from the first row of the group, so if one newspaper code has
                // rows with differing descriptions, only the first is kept.
                newspaper.setName(c1.getString(c1.getColumnIndex("newspaper_description")));
                List<Edition> lstEdition = new ArrayList<Edition>();
                for (; ; ) {
                    String editionCode = c1.getString(c1.getColumnIndex("edition"));
                    Edition myedition = new Edition();
                    myedition.setEdition(c1.getString(c1.getColumnIndex("edition")));
                    myedition.setEditionDescription(c1.getString(c1.getColumnIndex("edition_description")));
                    ArrayList<Issue> lstIssues = new ArrayList<>();
                    // Each pass advances the cursor once; the loop stops on the first row whose
                    // edition or newspaper differs, leaving the cursor on that row for the next
                    // group, or past the last row.
                    do {
                        lstIssues.add(fillArchivedIssue(c1));
                    } while ((c1.moveToNext()) && (editionCode.equals(c1.getString(c1.getColumnIndex("edition")))) &&
                             (newspaperCode.equals(c1.getString(c1.getColumnIndex("newspaper")))
                             ));
                    myedition.setIssues(lstIssues);
                    lstEdition.add(myedition);
                    // Breaks when the rows are exhausted or a new newspaper starts; otherwise the
                    // cursor already sits on the first row of the next edition of the same
                    // newspaper.
                    if ((c1.isAfterLast()) || (!newspaperCode.equals(c1.getString(c1.getColumnIndex("newspaper"))))) {
                        break;
                    }
                }
                newspaper.setEditions(lstEdition);
                lstNewspaper.add(newspaper);
            }
        }
        c1.close();
        db.close();
        return lstNewspaper;
    }

    /**
     * Groups the downloaded issues by newspaper description and edition description.
     */
    public List<ArchiveItem> getArchivedIssues() {
        String selectQuery;
        String selectQuery2;
        List<ArchiveItem> lstNewspaper = new ArrayList<ArchiveItem>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Groups by description text rather than by code, one ArchiveItem per distinct
        // newspaper_description. For N newspaper descriptions and E edition descriptions this runs
        // 1 + N + N×E queries.
        selectQuery = "SELECT DISTINCT newspaper_description FROM " + TABLE_ISSUE;

        Cursor c1 = db.rawQuery(selectQuery, null);

        if (c1 != null && c1.moveToFirst()) {
            do {

                String strNewspaper = c1.getString(c1.getColumnIndex("newspaper_description"));
                ArchiveItem newspaper = new ArchiveItem();
                newspaper.setName(strNewspaper);

                // Lists every distinct edition description in the whole table, not only those of
                // strNewspaper; a pair with no rows is dropped by the check below.
                selectQuery2 = "SELECT DISTINCT edition_description FROM " + TABLE_ISSUE;

                Cursor c2 = db.rawQuery(selectQuery2, null);

                if (c2 != null && c2.moveToFirst()) {
                    List<Edition> listEdition = new ArrayList<>();
                    do {
                        String strEdition = c2.getString(c2.getColumnIndex("edition_description"));
                        Edition edition = new Edition();
                        edition.setEditionDescription(strEdition);

                        // Issue values sort as text in descending order, as in
                        // getArchivedNewspaper.
                        selectQuery2 = "SELECT * FROM " + TABLE_ISSUE + " WHERE newspaper_description = ? AND edition_description = ? ORDER BY issue DESC";

                        Cursor c2b = db.rawQuery(selectQuery2, new String[]{strNewspaper, strEdition});

                        // An empty result adds no edition for this pair.
                        if (c2b != null && c2b.moveToFirst()) {
                            ArrayList<Issue> arrayDownloadedIssues = new ArrayList<>();
                            do {
                                arrayDownloadedIssues.add(fillArchivedIssue(c2b));
                            } while (c2b.moveToNext());
                            edition.setIssues(arrayDownloadedIssues);
                            listEdition.add(edition);
                        }
                        c2b.close();
                    } while (c2.moveToNext());
                    c2.close();

                    // Reached only when the edition query returned rows; otherwise the ArchiveItem
                    // is still added, but without setEditions being called.
                    newspaper.setEditions(listEdition);
                }

                lstNewspaper.add(newspaper);

            } while (c1.moveToNext());
        }
        c1.close();

        db.close();

        return lstNewspaper;
    }

    /**
     * Builds an Issue from the cursor's current row without moving the cursor. The cursor must
     * come from a SELECT * on the issue table, since each column is looked up by name; ID is read
     * as a string, position and oldversion as ints.
     */
    private Issue fillArchivedIssue(Cursor cursor) {

        Issue downloadedIssue = new Issue();

        downloadedIssue.setId(cursor.getString(cursor.getColumnIndex("ID")));

        downloadedIssue.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
        downloadedIssue.setNewspaperDescription(cursor.getString(cursor.getColumnIndex("newspaper_description")));

        downloadedIssue.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
        downloadedIssue.setEditionDescription(cursor.getString(cursor.getColumnIndex("edition_description")));

        downloadedIssue.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
        downloadedIssue.setIssueDescription(cursor.getString(cursor.getColumnIndex("issue_description")));

        downloadedIssue.setVersion(cursor.getString(cursor.getColumnIndex("version")));
        downloadedIssue.setCoverLow(cursor.getString(cursor.getColumnIndex("cover_path_low")));
        downloadedIssue.setCoverHigh(cursor.getString(cursor.getColumnIndex("cover_path_high")));
        downloadedIssue.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        downloadedIssue.setOldversion(cursor.getInt(cursor.getColumnIndex("oldversion")));

        return downloadedIssue;
    }

    /**
     * Metodo che consente di recuperare le info di un'edizione scaricata
     */
    public Issue getDownloadedIssue(String _newspaper, String _issue, String _edition) {

        // Arguments are bound in the order newspaper, issue, edition; only the first matching row
        // is returned, and null when none matches.
        String selectQuery = "SELECT * FROM " + TABLE_ISSUE + " WHERE newspaper = ? AND issue = ? AND edition = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c1 = db.rawQuery(selectQuery, new String[]{_newspaper, _issue, _edition});
        Issue downloadedIssue = null;
        if (c1 != null && c1.moveToFirst()) {

            downloadedIssue = fillArchivedIssue(c1);
        }
        c1.close();
        db.close();
        DSLog.d(TAG, "getDownloadedIssue: " + downloadedIssue);
        return downloadedIssue;
    }

    /**
     * Method that delete bookmark from database
     *
     * @param _bookmark bookmark to delete
     * @return flag deleted
     */
    public boolean deleteBookmark(Bookmark _bookmark) {
        // The finally block closes the handle on both the success and the exception path. False
        // means execSQL threw; deleting an ID that matches no row still returns true.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String DELETE_BOOKMARK = "DELETE FROM " + TABLE_BOOKMARK + " WHERE ID = ?";
            db.execSQL(DELETE_BOOKMARK, new String[]{String.valueOf(_bookmark.getID())});
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Method that load bookmark for issue
     *
     * @return Bookmark
     */

    public Bookmark loadBookmark(String _newspaper, String _issue, String _edition) {
        // Returns the first bookmark matching the three text values, or null; its ID is read back
        // so deleteBookmark can delete by it.
        String SELECT_BOOKMARK = "SELECT * FROM " + TABLE_BOOKMARK + " WHERE newspaper = ? AND issue = ? AND edition = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_BOOKMARK, new String[]{_newspaper, _issue, _edition});

        Bookmark bookmark = null;
        if (cursor != null && cursor.moveToFirst()) {
            bookmark = new Bookmark();
            bookmark.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
            bookmark.setPage(cursor.getString(cursor.getColumnIndex("page")));
            bookmark.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
            bookmark.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
            bookmark.setID(cursor.getInt(cursor.getColumnIndex("ID")));
        }
        cursor.close();
        db.close();

        DSLog.d(TAG, "Loaded: " + bookmark);
        return bookmark;
    }

    /**
     * Method that insert a bookmark in database
     */
    public boolean insertBookmark(Bookmark _bookmark) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesB = new ContentValues();
        valuesB.put("newspaper", _bookmark.getNewspaper());
        valuesB.put("edition", _bookmark.getEdition());
        valuesB.put("issue", _bookmark.getIssue());
        valuesB.put("page", _bookmark.getPage());
        // insert returns the new row ID, or -1 on failure; the cast stores that value in the
        // bookmark, so a failed insert leaves ID -1 while the method still returns true.
        long idB = db.insert(TABLE_BOOKMARK, null, valuesB);
        _bookmark.setID((int) idB);
        db.close();
        DSLog.d(TAG, "insertBookmark: newspaper: " + _bookmark.getNewspaper() + " edition: " + _bookmark.getEdition() + " issue: " + _bookmark.getIssue() + " page: " + _bookmark.getPage());
        return true;
    }

    /**
     * Method that insert article in favorites
     */
    public boolean insertFavorite(Favorite _favorite) {
        // The generated ID is not returned to the caller; favorites are found again by their
        // five-field key instead.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesB = new ContentValues();
        valuesB.put("pathDB", _favorite.getPathDB());
        valuesB.put("newspaper", _favorite.getNewspaper());
        valuesB.put("newspaper_description", _favorite.getNewspaper_description());
        valuesB.put("edition", _favorite.getEdition());
        valuesB.put("edition_description", _favorite.getEdition_description());
        valuesB.put("issue", _favorite.getIssue());
        valuesB.put("issue_description", _favorite.getIssue_description());
        valuesB.put("version", _favorite.getVersion());
        valuesB.put("article_id", _favorite.getArticle_id());
        valuesB.put("text", _favorite.getText());
        valuesB.put("headline", _favorite.getHeadline());
        valuesB.put("subheading", _favorite.getSubheading());
        valuesB.put("subhead", _favorite.getSubhead());
        valuesB.put("path_image", _favorite.getPathImage());
        valuesB.put("signature", _favorite.getSignature());
        valuesB.put("caption", _favorite.getCaption());
        valuesB.put("data", _favorite.getIssue());
        db.insert(TABLE_FAVORITES, null, valuesB);
        db.close();
        DSLog.d(TAG, "insertFavorite: " + _favorite);
        return true;
    }

    /**
     * Deletes by the same five-field key that isFavoriteInArchive checks, so all rows sharing that
     * key go at once. Returns false only if execSQL throws; the handle is closed in finally either
     * way.
     */
    public boolean deleteFavorite(Favorite _favorite) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            String DELETE_FAVORITE = "DELETE FROM " + TABLE_FAVORITES + " WHERE article_id = ? AND newspaper = ? AND edition = ? AND issue = ? AND version = ?";
            db.execSQL(DELETE_FAVORITE, new String[]{String.valueOf(_favorite.getArticle_id()),
                                                     _favorite.getNewspaper(),
                                                     _favorite.getEdition(),
                                                     _favorite.getIssue(),
                                                     _favorite.getVersion()});
        } catch (Exception e) {
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Loads the favorites of one issue, with arguments in the order newspaper, edition, issue.
     * Since every row shares the same issue value, ORDER BY issue leaves their relative order
     * unspecified. Returns an empty list, not null, when nothing matches.
     */
    public LinkedList<Favorite> loadFavorites(String _newspaper, String _edition, String _issue) {
        Favorite favorite = null;
        LinkedList<Favorite> listFavorites = new LinkedList<>();
        String SELECT_FAVORITES = "SELECT * FROM " + TABLE_FAVORITES + " WHERE newspaper = ? AND edition = ? AND issue = ? ORDER BY issue DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_FAVORITES, new String[]{_newspaper, _edition, _issue});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                favorite = new Favorite();
                favorite.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
                favorite.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
                favorite.setNewspaper_description(cursor.getString(cursor.getColumnIndex("newspaper_description")));
                favorite.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
                favorite.setEdition_description(cursor.getString(cursor.getColumnIndex("edition_description")));
                favorite.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
                favorite.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_description")));
                favorite.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                favorite.setPathImage(cursor.getString(cursor.getColumnIndex("path_image")));
                favorite.setPathDB(cursor.getString(cursor.getColumnIndex("pathDB")));
                favorite.setText(cursor.getString(cursor.getColumnIndex("text")));
                favorite.setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
                favorite.setSubheading(cursor.getString(cursor.getColumnIndex("subheading")));
                favorite.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                listFavorites.add(favorite);
            } while (cursor.moveToNext());
        }

        // The database is closed before its cursor; every needed value has already been copied
        // into listFavorites.
        db.close();
        cursor.close();
        return listFavorites;
    }

    /**
     * Loads every favorite, sorted by issue as text in descending order; unlike the filtered
     * overload, this one also reads caption and data.
     */
    public LinkedList<Favorite> loadFavorites() {
        Favorite favorite = null;
        LinkedList<Favorite> listFavorites = new LinkedList<>();
        String SELECT_FAVORITES = "SELECT * FROM " + TABLE_FAVORITES + " ORDER BY issue DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        // An empty argument array is passed because the query has no placeholders.
        Cursor cursor = db.rawQuery(SELECT_FAVORITES, new String[0]);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                favorite = new Favorite();
                favorite.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
                favorite.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
                favorite.setNewspaper_description(cursor.getString(cursor.getColumnIndex("newspaper_description")));
                favorite.setEdition(cursor.getString(cursor.getColumnIndex("edition")));
                favorite.setEdition_description(cursor.getString(cursor.getColumnIndex("edition_description")));
                favorite.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
                favorite.setIssue_description(cursor.getString(cursor.getColumnIndex("issue_description")));
                favorite.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                favorite.setPathImage(cursor.getString(cursor.getColumnIndex("path_image")));
                favorite.setPathDB(cursor.getString(cursor.getColumnIndex("pathDB")));
                favorite.setText(cursor.getString(cursor.getColumnIndex("text")));
                favorite.setHeadline(cursor.getString(cursor.getColumnIndex("headline")));
                favorite.setSubheading(cursor.getString(cursor.getColumnIndex("subheading")));
                favorite.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
                favorite.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
                favorite.setData(cursor.getString(cursor.getColumnIndex("data")));
                listFavorites.add(favorite);
            } while (cursor.moveToNext());
        }

        db.close();
        cursor.close();
        return listFavorites;
    }

    /**
     * Returns true when at least one row has the same article_id, newspaper, edition, issue and
     * version; on an empty result moveToFirst fails and the method returns false.
     */
    public boolean isFavoriteInArchive(Favorite _favorite) {
        SQLiteDatabase db = this.getReadableDatabase();
        String SELECT_FAVORITE = "SELECT ID FROM " + TABLE_FAVORITES + " WHERE article_id = ? AND newspaper = ? AND edition = ? AND issue = ? AND version = ?";
        Cursor cursor = db.rawQuery(SELECT_FAVORITE, new String[]{String.valueOf(_favorite.getArticle_id()),
                                                                  _favorite.getNewspaper(),
                                                                  _favorite.getEdition(),
                                                                  _favorite.getIssue(),
                                                                  _favorite.getVersion()});
        boolean found = cursor != null && cursor.moveToFirst();
        db.close();
        cursor.close();
        return found;
    }
}
