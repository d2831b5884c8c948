/*
 * Reads records from an older SQLite configuration file on the device and either hands them to
 * ConfigurationDB for migration or serves favorite lookups and edits directly against that file.
 * Each method that touches the file opens it afresh through openDB and closes it through closeDB
 * before returning normally, so no connection is kept between calls. When the file does not exist,
 * openDB yields null: the migrations then do nothing and the favorite methods report false or an
 * empty list. For downloaded issues, mapEdition supplies display names from a fixed table keyed by
 * newspaper and edition code, with column values and fixed labels as fallbacks.
 */
package it.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.db.models.Bookmark;
import it.db.models.Favorite;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.telnomex.rest.model.edicola.Issue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ConfigurationDB_old {

	/**
	 * Gives FileUtility the file location and is passed to the ConfigurationDB instances created
	 * during migration.
	 */
	private Context context;

	/**
	 * Log tag used by insertFavorite.
	 */
	private static final String TAG = "ConfigurationDB";
	/**
	 * Table names in the old file; every statement below splices these constants into its SQL by
	 * concatenation, so they have to stay plain identifiers.
	 */
	private static final String TABLE_FAVORITES = "preferiti";
	private static final String TABLE_BOOKMARK = "bookmark";
	private static final String TABLE_ISSUE = "downloadedIssues";
	
	/**
	 * Only stores the context; the database file is not touched until a method runs, so
	 * construction succeeds even when the file is absent.
	 */
	public ConfigurationDB_old(Context context) {
		this.context = context;
	}

	/**
	 * Returns an open handle on the old configuration file, or null when no file exists at the
	 * path FileUtility reports. The existence check matters because these flags do not include
	 * CREATE_IF_NECESSARY, so opening a missing file would throw rather than create an empty one.
	 * NO_LOCALIZED_COLLATORS skips the locale collator setup, and without OPEN_READONLY the handle
	 * is writable, which insertFavorite and deleteFavorite rely on.
	 */
	private SQLiteDatabase openDB(Context context) {
		SQLiteDatabase database = null;
		File f = new File(FileUtility.getPathDBConfigurazione(context));
		if (f.exists())
			database = SQLiteDatabase.openDatabase(
						FileUtility.getPathDBConfigurazione(context),
						null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return database;
	}

	/**
	 * Accepts null and already closed handles, so callers can pass whatever openDB returned, as
	 * deleteFavorite does in its finally block.
	 */
	private void closeDB(SQLiteDatabase database) {
		if (database != null && database.isOpen())
			database.close();
	}
	
	/**
	 * Copies every row of the downloaded-issues table into Issue objects and passes them in one
	 * call to ConfigurationDB.migrateIssuesFromOldDB. When the table is empty the new store is not
	 * called at all. The old file stays open until that call returns.
	 */
	public void migrateSavedIssues() {
		SQLiteDatabase database = openDB(context);
		if (database != null) {
			// Sorting is by newspaper and edition ascending, then issue descending. The resulting
			// row index becomes each Issue's position, so changing this ORDER BY changes the
			// positions handed to the new store.
			String querySql = "SELECT * FROM " + TABLE_ISSUE + " ORDER BY testata, edizione, issue DESC";
			// The argument array is empty because the statement has no placeholders.
			Cursor cursor = database.rawQuery(querySql, new String[] {});
			// moveToFirst is false on an empty result, which skips both the loop and the migration
			// call.
			if (cursor != null && cursor.moveToFirst()) {
				// Capacity is taken from the row count so the list does not grow during the loop.
				List<Issue> listIssues = new ArrayList<Issue>(cursor.getCount());
				do {
					// A fresh map per row carries the two codes into mapEdition, which adds the
					// two description keys only for known code pairs.
					HashMap<String,String> edizione = new HashMap<String,String>();
					edizione.put("testata", cursor.getString(cursor.getColumnIndex("testata")));
					edizione.put("edizione", cursor.getString(cursor.getColumnIndex("edizione")));
					// Must run before the description lookups below, which read the keys this call
					// may add.
					mapEdition(edizione);
										
					// Zero-based index of the row in the sorted result; with three rows the issues
					// get positions 0, 1 and 2 in query order.
					int position = cursor.getPosition();	
					
					String newspaper = cursor.getString(cursor.getColumnIndex("testata"));
					String edition = cursor.getString(cursor.getColumnIndex("edizione"));
					String issue = cursor.getString(cursor.getColumnIndex("issue"));
					String version = cursor.getString(cursor.getColumnIndex("versione"));
					
					// No separator is placed between issue and version; for example newspaper COR,
					// edition ROM, issue 123 and version 2 give COR_ROM_1232_low.jpg.
					String coverName = newspaper + "_" + edition + "_"	+ issue + version + "_low.jpg";
					// No separator is added here, so the result is a usable path only when the
					// folder string already ends with one.
					String cover_absolute_path = FileUtility.getFolderCover(context) + coverName;
								
					// Three-level fallback: the mapped name wins, then the row's own
					// testata_descrizione column, then the fixed label Vecchi Prodotti. A COR row,
					// for instance, gets no mapped newspaper name, so its column value is used if
					// it is not null.
					String newspaperDescription = edizione.get("testata_descrizione");
					if (newspaperDescription == null) {
						String descr = cursor.getString(cursor.getColumnIndex("testata_descrizione"));
						if (descr != null)
							newspaperDescription = cursor.getString(cursor.getColumnIndex("testata_descrizione"));
						else
							newspaperDescription = "Vecchi Prodotti";
					}
					
					// Same fallback for the edition name, except that the column consulted is
					// issue_descrizione and the last resort is Altro. A pair such as COS with
					// GSRONALDO maps only the newspaper name, so it reaches this column fallback.
					String editionDescription = edizione.get("edizione_descrizione");
					if (editionDescription == null) {
						String descr = cursor.getString(cursor.getColumnIndex("issue_descrizione"));
						if (descr != null)
							editionDescription = cursor.getString(cursor.getColumnIndex("issue_descrizione"));
						else 
							editionDescription = "Altro";
					}

					
					Issue oldIssue = new Issue();				
					oldIssue.setNewspaper(newspaper);
					oldIssue.setNewspaperDescription(newspaperDescription);
					oldIssue.setEdition(edition);
					oldIssue.setEditionDescription(editionDescription);
					oldIssue.setIssue(issue);
					// The issue description comes straight from the row with no fallback, so it
					// may be null.
					oldIssue.setIssueDescription(cursor.getString(cursor.getColumnIndex("edizione_descrizione")));
					oldIssue.setVersion(version);
					// Low and high cover both point at the same low-resolution file path built
					// above.
					oldIssue.setCoverLow(cover_absolute_path);
					oldIssue.setCoverHigh(cover_absolute_path);
					oldIssue.setPosition(position);
					// Every issue built by this migration carries an oldversion value of 1; no
					// other value is set here.
					oldIssue.setOldversion(1);
					listIssues.add(oldIssue);
				} while (cursor.moveToNext());
				// A new ConfigurationDB is built for this one call, reached only when at least one
				// row was read.
				ConfigurationDB config = new ConfigurationDB(context);
				config.migrateIssuesFromOldDB(listIssues);
			}
			// Cursor and old handle are closed after the migration call, and also when the table
			// had no rows.
			cursor.close();
			closeDB(database);
		}		
	}

	/**
	 * Reads every bookmark row, shifts its stored page number up by one and passes the list to
	 * ConfigurationDB.migrateBookmarksFromOldDB in one call. Nothing is passed when the table is
	 * empty or the file is missing.
	 */
	public void migrateSavedBookmarks() {
		SQLiteDatabase database = openDB(context);
		if (database != null) {
			// Same ordering as the issue migration, and the bookmarks keep that order in the list
			// handed over.
			String querySql = "SELECT * FROM " + TABLE_BOOKMARK + " ORDER BY testata, edizione, issue DESC";
			Cursor cursor = database.rawQuery(querySql, new String[] {});
			if (cursor != null && cursor.moveToFirst()) {
				// Sized from the row count, as in the issue migration.
				List<Bookmark> listBookmarks = new ArrayList<Bookmark>(cursor.getCount());
				do {
					Bookmark bookmark = new Bookmark();
					bookmark.setNewspaper(cursor.getString(cursor.getColumnIndex("testata")));
					bookmark.setEdition(cursor.getString(cursor.getColumnIndex("edizione")));
					bookmark.setIssue(cursor.getString(cursor.getColumnIndex("issue")));
					// The stored page is parsed as an integer and incremented, so a stored 4
					// becomes "5". A non-numeric or null value makes Integer.valueOf throw
					// NumberFormatException, which is not caught here and ends the migration.
					bookmark.setPage(String.valueOf(Integer.valueOf(cursor.getString(cursor.getColumnIndex("pagina"))) + 1));
					listBookmarks.add(bookmark);
				} while (cursor.moveToNext());
				// Reached only when at least one bookmark row was read; an empty table never calls
				// the new store.
				ConfigurationDB config = new ConfigurationDB(context);
				config.migrateBookmarksFromOldDB(listBookmarks);
			}
			cursor.close();
			closeDB(database);
		}
	}
	
	/**
	 * Walks the favorites table in the same order as the issue migration and turns each row into
	 * an Issue with a cover path and its zero-based position.
	 */
	public void migrateSavedFavorites() {
		// Nothing happens when the old database file is missing.
		SQLiteDatabase database = openDB(context);
		if (database == null)
			return;
		String querySql = "SELECT * FROM " + TABLE_FAVORITES + " ORDER BY testata, edizione, issue DESC";
		Cursor cursor = database.rawQuery(querySql, new String[] {});
		if (cursor != null && cursor.moveToFirst()) {
			
			// Sized from the row count, as in the issue migration.
			List<Issue> listIssues = new ArrayList<Issue>(cursor.getCount());
			
			do {			
				// Position is the row index in the sorted result, the same scheme
				// migrateSavedIssues uses.
				int position = cursor.getPosition();
				
				String newspaper = cursor.getString(cursor.getColumnIndex("testata"));
				String edition = cursor.getString(cursor.getColumnIndex("edizione"));
				String issue = cursor.getString(cursor.getColumnIndex("issue"));
				String version = cursor.getString(cursor.getColumnIndex("versione"));
				
				// Cover name is built as in migrateSavedIssues; for example TSP, SPE, 7 and 1 give
				// TSP_SPE_71_low.jpg.
				String coverName = newspaper + "_" + edition + "_"	+ issue + version + "_low.jpg";
				String cover_absolute_path = FileUtility.getFolderCover(context) + coverName;
				
				Issue oldIssue = new Issue();
				oldIssue.setNewspaper(newspaper);
				// Unlike the issue migration, descriptions are copied straight from the columns
				// without mapEdition or default labels, so null column values stay null.
				oldIssue.setNewspaperDescription(cursor.getString(cursor.getColumnIndex("testata_descrizione")));
				oldIssue.setEdition(edition);
				// The edition description reads issue_descrizione and the issue description reads
				// edizione_descrizione, the same column choice as in migrateSavedIssues.
				oldIssue.setEditionDescription(cursor.getString(cursor.getColumnIndex("issue_descrizione")));
				oldIssue.setIssue(issue);
				oldIssue.setIssueDescription(cursor.getString(cursor.getColumnIndex("edizione_descrizione")));
				oldIssue.setVersion(version);
				oldIssue.setCoverLow(cover_absolute_path);
				oldIssue.setCoverHigh(cover_absolute_path);
				// No oldversion value is set here, unlike migrateSavedIssues.
				oldIssue.setPosition(position);
				
				listIssues.add(oldIssue);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDB(database);
	}
	
	/**
	 * Inserts one favorite into the old table; returns false when the database file is absent or
	 * the insert fails.
	 */
	public boolean insertFavorite(Favorite favorite) {
		SQLiteDatabase database = openDB(context);
		if (database == null)
			return false;
		// Keys are column names of the favorites table. A key the table lacks makes insert fail
		// and return -1 rather than throw.
		ContentValues values = new ContentValues();
		values.put("pathDB", favorite.getPathDB());
		values.put("newspaper", favorite.getNewspaper());
		// This key uses an Italian column name while the others are English; both loadFavorites
		// overloads read the same testata_descrizione column back.
		values.put("testata_descrizione", favorite.getNewspaper_description());
		values.put("edition", favorite.getEdition());
		values.put("edition_description", favorite.getEdition_description());
		values.put("issue", favorite.getIssue());
		values.put("issue_description", favorite.getIssue_description());
		values.put("version", favorite.getVersion());
		values.put("article_id", favorite.getArticle_id());
		values.put("text", favorite.getText());
		values.put("headline", favorite.getHeadline());
		values.put("subheading", favorite.getSubheading());
		values.put("subhead", favorite.getSubhead());
		values.put("path_image", favorite.getPathImage());
		values.put("signature", favorite.getSignature());
		values.put("caption", favorite.getCaption());
		values.put("data", favorite.getIssue());
		// Passing null as the null-column argument is allowed because values always holds keys
		// here, even when some of the values are null.
		long id = database.insert(TABLE_FAVORITES, null, values);
		closeDB(database);
		// Logged after the handle is closed, whether or not the insert succeeded, using the
		// favorite's string form.
		DSLog.d(TAG, "insertFavorite:" + favorite);
		// -1 is insert's failure result; any other value is the new row id, so true means a row
		// was written.
		return id != -1;
	}

	/**
	 * Deletes the rows that match all five identifying fields and returns true unless an exception
	 * occurs. When the file is missing, openDB returns null and the call on it throws inside the
	 * try; the catch turns that into false, and closeDB in finally ignores the null handle. A true
	 * result does not prove a row existed, because execSQL reports no affected-row count.
	 */
	public boolean deleteFavorite(Favorite favorite) {
		SQLiteDatabase database = openDB(context);
		try {
			String deleteSql = "DELETE FROM "
					+ TABLE_FAVORITES
					+ " WHERE article_id = ? AND newspaper = ? AND edition = ? AND issue = ? AND version = ?";
			// String.valueOf converts the numeric article id to text so it fits the String array
			// of bind values.
			database.execSQL(deleteSql, new String[] {
					String.valueOf(favorite.getArticle_id()),
					favorite.getNewspaper(), favorite.getEdition(),
					favorite.getIssue(), favorite.getVersion() });
		} catch (Exception e) {
			// Returning from the catch still runs the finally block, so the handle is closed on
			// this path too.
			return false;
		} finally {
			closeDB(database);
		}
		return true;
	}
	
	/**
	 * Returns the favorites of one newspaper, edition and issue; the list is empty when none
	 * match or the database file is missing. Null arguments cannot be bound.
	 */
	public LinkedList<Favorite> loadFavorites(String newspaper, String edition, String issue) {
		// Created before the file is opened so the missing-file case can return it empty.
		LinkedList<Favorite> listFavorites = new LinkedList<Favorite>();
		SQLiteDatabase database = openDB(context);
		if (database == null)
			return listFavorites;
		String querySql = "SELECT * FROM " + TABLE_FAVORITES
				+ " WHERE newspaper = ? AND edition = ? AND issue = ? ORDER BY issue DESC";
		// The array order must follow the placeholders: newspaper, edition, then issue.
		Cursor cursor = database.rawQuery(querySql, new String[] { newspaper, edition, issue });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				// article_id is read as an int; every other field is read as a string.
				favorite.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
				favorite.setNewspaper(cursor.getString(cursor.getColumnIndex("newspaper")));
				favorite.setNewspaper_description(cursor.getString(cursor.getColumnIndex("testata_descrizione")));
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
				// Caption and data are not read in this overload, so those fields keep whatever a
				// new Favorite holds.
				listFavorites.add(favorite);
			} while (cursor.moveToNext());
		}
		// Closed on both the empty and the non-empty path before the list is returned.
		cursor.close();
		closeDB(database);
		return listFavorites;
	}

	//Carica tutti i preferiti senza criterio di scelta
	public LinkedList<Favorite> loadFavorites() {
		LinkedList<Favorite> listFavorites = new LinkedList<Favorite>();
		SQLiteDatabase database = openDB(context);
		if (database == null)
			return listFavorites;
		// No filter is applied, so every favorite in the table is returned, newest issue first by
		// the stored issue value.
		String querySql = "SELECT * FROM " + TABLE_FAVORITES
				+ " ORDER BY issue DESC";
		Cursor cursor = database.rawQuery(querySql, new String[] { });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				Favorite favorite = new Favorite();
				favorite.setArticle_id(cursor.getInt(cursor.getColumnIndex("article_id")));
				favorite.setNewspaper(cursor.getString(cursor.getColumnIndex("testata")));
				favorite.setNewspaper_description(cursor.getString(cursor.getColumnIndex("testata_descrizione")));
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
				// This overload also fills caption and data, which the filtered overload leaves
				// unset.
				favorite.setCaption(cursor.getString(cursor.getColumnIndex("caption")));
				favorite.setData(cursor.getString(cursor.getColumnIndex("data")));
				listFavorites.add(favorite);
			} while (cursor.moveToNext());
		}
		cursor.close();
		closeDB(database);
		return listFavorites;
	}

	/**
	 * Checks for at least one row matching the same five fields deleteFavorite uses, and returns
	 * false when the file is missing or nothing matches. A null newspaper, edition, issue or
	 * version makes rawQuery throw IllegalArgumentException, since selection arguments cannot be
	 * null.
	 */
	public boolean isFavoriteInArchive(Favorite favorite) {
		SQLiteDatabase database = openDB(context);
		if (database == null)
			return false;
		// Only the ID column is selected, because the method needs just the presence of a row,
		// which moveToFirst tests.
		String querySql = "SELECT ID FROM " + TABLE_FAVORITES
				+ " WHERE article_id = ? AND newspaper = ? AND edition = ? AND issue = ? AND version = ?";
		Cursor cursor = database.rawQuery(querySql, new String[] {
				String.valueOf(favorite.getArticle_id()),
				favorite.getNewspaper(), favorite.getEdition(),
				favorite.getIssue(), favorite.getVersion() });
		// Both return paths close the cursor and the handle before leaving.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			closeDB(database);
			return true;
		}
		cursor.close();
		closeDB(database);
		return false;
	}
	
	/**
	 * Adds testata_descrizione and edizione_descrizione for a known pair of newspaper and edition
	 * codes, writing into the same map it reads; nothing is returned. The first matching branch
	 * wins, so an earlier branch for a pair hides any later branch for it. Unlisted pairs leave
	 * the map untouched, and some branches set only one key, leaving the other to the caller's
	 * fallbacks. The newspaper code must not be null, because equals is called on it.
	 */
	private void mapEdition(HashMap<String,String> edizione) {
		String testata = edizione.get("testata");
		String edition = edizione.get("edizione");
		// Matching is exact and case-sensitive; CDI with Storie matches further down, but CDI with
		// STORIE would not.
		if (testata.equals("AMC") && edition.equals("CDS")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "AM");
		} else if (testata.equals("TTI") && edition.equals("TCPNAZ")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "Tutto Calcio Piemonte");
		} else if (testata.equals("TSP") && edition.equals("GSMILAN")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "GS Storie Milan 115");
		} else if (testata.equals("TSP") && edition.equals("JUVECAMPIONE")) {						
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "Juve Campione");
		} else if (testata.equals("TSP") && edition.equals("ROMANZOTRICOLORE")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "Romanzo tricolore");						
		} else if (testata.equals("TSP") && edition.equals("SPE")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "Speciale");						
		} else if (testata.equals("TSP") && edition.equals("TCPNAZ")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "Tutto Calcio Piemonte Nazionale");
		} else if (testata.equals("COS") && edition.equals("GSEXTRA")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "GS Extra Roma dei Record");
		} else if (testata.equals("COS") && edition.equals("GSMILAN")) {
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "GS Storie Milan 115");						
		} else if (testata.equals("COS") && edition.equals("GSTOTTI")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "GS Totti");
		} else if (testata.equals("COS") && edition.equals("GSRONALDO")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
		} else if (testata.equals("COS") && edition.equals("GSRONALDIO")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
		} else if (testata.equals("COS") && edition.equals("SPE")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "Speciale");
		} else if (testata.equals("COS") && edition.equals("GSNAPOLI")) {						
			edizione.put("testata_descrizione", "Vecchi Speciali");
			edizione.put("edizione_descrizione", "GS Napoli");
		} else if (testata.equals("AMC") && edition.equals("GSEXTRA")) {						
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "GS EXTRA CALCIOITALIA 3/2018");
		} else if (testata.equals("AMC") && edition.equals("GSEXTRA4CDS")) {						
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "GS Extra 1/2019");
		} else if (testata.equals("AMT") && edition.equals("GSEXTRA4CDS")) {						
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "GS Extra 1/2019");
		} else if (testata.equals("COR") && edition.equals("BOL")) {
			edizione.put("edizione_descrizione", "Bologna");
		} else if (testata.equals("COR") && edition.equals("CAM")) {
			edizione.put("edizione_descrizione", "Campania");
		} else if (testata.equals("COR") && edition.equals("EMI")) {
			edizione.put("edizione_descrizione", "Emilia");
		} else if (testata.equals("COR") && edition.equals("FIR")) {
			edizione.put("edizione_descrizione", "Firenze");
		} else if (testata.equals("COR") && edition.equals("LAZ")) {
			edizione.put("edizione_descrizione", "Lazio");
		} else if (testata.equals("COR") && edition.equals("LOM")) {						
			edizione.put("edizione_descrizione", "Lombardia");
		} else if (testata.equals("COR") && edition.equals("NAZ")) {
			edizione.put("edizione_descrizione", "Stadio");
		} else if (testata.equals("COR") && edition.equals("NOR")) {
			edizione.put("edizione_descrizione", "Nazionale");
		} else if (testata.equals("COR") && edition.equals("PAR")) {
			edizione.put("edizione_descrizione", "Parma");
		} else if (testata.equals("COR") && edition.equals("PUG")) {
			edizione.put("edizione_descrizione", "Puglia");
		} else if (testata.equals("COR") && edition.equals("ROM")) {
			edizione.put("edizione_descrizione", "Roma");
		} else if (testata.equals("COR") && edition.equals("SAR")) {
			edizione.put("edizione_descrizione", "Sardegna");
		} else if (testata.equals("COR") && edition.equals("SIC")) {
			edizione.put("edizione_descrizione", "Sicilia");
		} else if (testata.equals("COR") && edition.equals("TOS")) {
			edizione.put("edizione_descrizione", "Toscana");
		} else if (testata.equals("TTS") && edition.equals("LOM")) {
			edizione.put("edizione_descrizione", "Lombardia");
		} else if (testata.equals("TTS") && edition.equals("NAZ")) {
			edizione.put("edizione_descrizione", "Nazionale");
		} else if (testata.equals("TTS") && edition.equals("PIE")) {
			edizione.put("edizione_descrizione", "Piemonte e Liguria");
		} else if (testata.equals("TTS") && edition.equals("SIC")) {
			edizione.put("edizione_descrizione", "Sicilia");
		} else if (testata.equals("AMC") && edition.equals("ASEXTRA")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "AS Extra");
		} else if (testata.equals("AMC") && edition.equals("GSEXTRA4CDS")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "GS Extra");
		} else if (testata.equals("AMC") && edition.equals("MSEXTRA")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "MS Extra");
		} else if (testata.equals("AMT") && edition.equals("ASEXTRA")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "AS Extra");
		} else if (testata.equals("AMT") && edition.equals("GSEXTRA4TTS")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "GS Extra");
		} else if (testata.equals("AMT") && edition.equals("MSEXTRA")) {
			edizione.put("testata_descrizione", "Vecchi Prodotti");
			edizione.put("edizione_descrizione", "MS Extra");
		} else if (testata.equals("CIN") && edition.equals("BOL")) {
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "Bologna");
		} else if (testata.equals("CIN") && edition.equals("CAM")) {
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Napoli");
		} else if (testata.equals("CIN") && edition.equals("LOM")) {
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Milano");
		} else if (testata.equals("CIN") && edition.equals("NOR")) {
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Milano");
		} else if (testata.equals("CIN") && edition.equals("PUB")) {
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Roma");
		} else if (testata.equals("CIN") && edition.equals("PUG")) {					
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Puglia");
		} else if (testata.equals("CIN") && edition.equals("ROM")) {					
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Roma");
		} else if (testata.equals("TIN") && edition.equals("LOM")) {					
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Milano");
		} else if (testata.equals("TIN") && edition.equals("NAZ")) {
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "Nazionale");
		} else if (testata.equals("CIN") && edition.equals("PIE")) {					
			edizione.put("testata_descrizione", "IN");
			edizione.put("edizione_descrizione", "in Torino");
		} else if (testata.equals("TSS") && edition.equals("SES")) {					
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Sport & Style");
		} else if (testata.equals("TSS") && edition.equals("UNICUSANO12")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO12");
		} else if (testata.equals("TSS") && edition.equals("UNICUSANO13")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO13");
		} else if (testata.equals("TSS") && edition.equals("UNICUSANO14")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO14");
		} else if (testata.equals("TSS") && edition.equals("UNICUSANO15")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO15");
		} else if (testata.equals("TTI") && edition.equals("EICMA")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "EICMA 2015");
		} else if (testata.equals("TTI") && edition.equals("EICMA2016")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "EICMA2016");
		} else if (testata.equals("TTI") && edition.equals("INSERTO")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Francoforte 2015");
		} else if (testata.equals("TTI") && edition.equals("SALONEAUTO")) {						
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "SALONEAUTO");
		} else if (testata.equals("TTI") && edition.equals("SES")) {
			edizione.put("edizione_descrizione", "Sport & Style");
		} else if (testata.equals("TTI") && edition.equals("UNICUSANO11")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO11");
		} else if (testata.equals("CDI") && edition.equals("AMAU")) {					
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Auto e Moto Affari Usati");
		} else if (testata.equals("CDI") && edition.equals("C90")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Speciale 90 anni Corriere");
		} else if (testata.equals("CDI") && edition.equals("EICMA")) {					
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "EICMA 2015");
		} else if (testata.equals("CDI") && edition.equals("EICMA2016")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "EICMA2016");
		} else if (testata.equals("CDI") && edition.equals("INSERTO")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Francoforte 2015");
		} else if (testata.equals("CDI") && edition.equals("SALONEAUTO")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "SALONEAUTO");		
		} else if (testata.equals("CDI") && edition.equals("SES")) {						
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Sport & Style");						
		} else if (testata.equals("CDI") && edition.equals("SPENAT")) {					
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Speciale di Natale 2015");
		} else if (testata.equals("CDI") && edition.equals("Storie")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "Storie");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO2")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO2");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO3")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO3");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO4")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO4");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO5")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO5");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO6")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO6");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO7")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO7");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO8")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO8");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO9")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO9");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO10")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO10");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO11")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO11");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO12")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO12");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO13")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO13");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO14")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO14");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO15")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO15");
		} else if (testata.equals("CDI") && edition.equals("UNICUSANO")) {
			edizione.put("testata_descrizione", "Vecchi Inserti");
			edizione.put("edizione_descrizione", "UNICUSANO");
		} else if (testata.equals("CSC") && edition.equals("BOL")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Bologna");
		} else if (testata.equals("CSC") && edition.equals("CAM")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Campania");
		} else if (testata.equals("CSC") && edition.equals("FIR")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Firenze");
		} else if (testata.equals("CSC") && edition.equals("NAZ")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Stadio");
		} else if (testata.equals("CSC") && edition.equals("NOR")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Nazionale");
		} else if (testata.equals("CSC") && edition.equals("PUG")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Puglia");
		} else if (testata.equals("CSC") && edition.equals("ROM")) {						
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Roma");
		} else if (testata.equals("CSC") && edition.equals("SAR")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Sardegna");
		} else if (testata.equals("CSC") && edition.equals("SIC")) {
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Sicilia");
		} else if (testata.equals("CSC") && edition.equals("TOS")) {					
			edizione.put("testata_descrizione", "Corriere delle Scommesse");
			edizione.put("edizione_descrizione", "Corriere delle Scommesse Toscana");
		} else if (testata.equals("CSP") && edition.equals("SPE")) {
			edizione.put("testata_descrizione", "Speciali Auto");
			edizione.put("edizione_descrizione", "Speciali Auto");
		} else if (testata.equals("CSP") && edition.equals("SPEDESIGN")) {
			edizione.put("testata_descrizione", "Speciali Auto");
			edizione.put("edizione_descrizione", "Design");
		} else if (testata.equals("CSP") && edition.equals("SPEPORSCHE")) {					
			edizione.put("testata_descrizione", "Speciali Auto");
			edizione.put("edizione_descrizione", "Porsche 911");
		} else if (testata.equals("CSS") && edition.equals("SPE")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Design");
		} else if (testata.equals("CSS") && edition.equals("SPEABARTH")) {
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Abarth");
		} else if (testata.equals("CSS") && edition.equals("SPEESTATE")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Rally Show: Fiat - Lancia");
		} else if (testata.equals("CSS") && edition.equals("SPELANCIA")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Rally Show: Fiat - Lancia");
		} else if (testata.equals("CSS") && edition.equals("SPELAUDA")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Lauda 70");
		} else if (testata.equals("CSS") && edition.equals("SPEMITO")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Un mito che ritorna: Alfa Romeo");					
		} else if (testata.equals("CSS") && edition.equals("SPEMONZA")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Speciale GP Monza");
		} else if (testata.equals("CSS") && edition.equals("SPESENNA")) {					
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Il mito Senna");
		} else if (testata.equals("CSS") && edition.equals("SPESENNADUE")) {
			edizione.put("testata_descrizione", "Speciali Auto Sprint");
			edizione.put("edizione_descrizione", "Senna");					
		} else if (testata.equals("GSP") && edition.equals("SPEBUFFON")) {					
			edizione.put("testata_descrizione", "Speciali Guerin Sportivo");
			edizione.put("edizione_descrizione", "Buffon il numero uno");					
		} else if (testata.equals("GSP") && edition.equals("SPEJUVESTARS")) {					
			edizione.put("testata_descrizione", "Speciali Guerin Sportivo");
			edizione.put("edizione_descrizione", "GS Storie Juventus Stars");
		} else if (testata.equals("IMS") && edition.equals("MTD")) {					
			edizione.put("testata_descrizione", "In Moto Speciali");
			edizione.put("edizione_descrizione", "Moto Days");
		} else if (testata.equals("IMS") && edition.equals("SPEHARLEY")) {
			edizione.put("testata_descrizione", "In Moto Speciali");
			edizione.put("edizione_descrizione", "Harley Davidson");
		} else if (testata.equals("IMS") && edition.equals("SPEHERITAGE")) {
			edizione.put("testata_descrizione", "In Moto Speciali");
			edizione.put("edizione_descrizione", "Heritage & Modern Classic");
		} else if (testata.equals("IMS") && edition.equals("SPEPROVE")) {					
			edizione.put("testata_descrizione", "In Moto Speciali");
			// The Unicode escape keeps the source file ASCII while the stored name carries an
			// accented letter.
			edizione.put("edizione_descrizione", "Le prove pi\u00f9 belle");
		} else if (testata.equals("IMS") && edition.equals("SPETURISMODUE")) {					
			edizione.put("testata_descrizione", "In Moto Speciali");
			edizione.put("edizione_descrizione", "Speciale Turismo");
		} else if (testata.equals("MSE") && edition.equals("SPE")) {					
			edizione.put("testata_descrizione", "English Version");
			edizione.put("edizione_descrizione", "English Version");
		} else if (testata.equals("MSP") && edition.equals("SPERE")) {					
			edizione.put("testata_descrizione", "Speciale Moto Sprint");
			edizione.put("edizione_descrizione", "Quando eravamo re");
		} else if (testata.equals("MSP") && edition.equals("SPEVALE")) {
			edizione.put("testata_descrizione", "Speciale Moto Sprint");
			edizione.put("edizione_descrizione", "Vale e Tony");						
		} else if (testata.equals("MSP") && edition.equals("SPEVALE40")) {					
			edizione.put("testata_descrizione", "Speciale Moto Sprint");
			edizione.put("edizione_descrizione", "Vale 40");
		}		
	}
}
