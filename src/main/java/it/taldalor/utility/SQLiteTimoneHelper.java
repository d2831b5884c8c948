/*
 * Reads search results, articles and page geometries from the SQLite database file at the given
 * path. Each helper opens its own connection with openDatabase, runs a query with bound parameters
 * and closes the connection. searchArticles and loadArticle call further helpers that open extra
 * connections to the same file while their own is still open. Rows are turned into Favorite,
 * Article and Geometry model objects, ordered by page or priority as each query sets.
 */
package it.taldalor.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.db.models.Article;
import it.db.models.Favorite;
import it.telnomex.rest.model.geometry.Geometry;
import it.telnomex.rest.model.geometry.GeometryElement;
import it.telnomex.rest.model.geometry.GeometryJump;

import java.util.LinkedList;

public class SQLiteTimoneHelper {

    private static final String TAG = "SQLiteTimoneHelper";

    /**
     * Runs a full-text MATCH on article_fts with words bound as a parameter and sorts the results
     * by page. A null words becomes the text "null" through String.valueOf. A row whose columns
     * fail to read is skipped, and the remaining rows are still processed.
     */
    public static LinkedList<Favorite> searchArticles(String path, String words){
        LinkedList<Favorite> articles = new LinkedList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        String query = "SELECT * FROM article_fts WHERE article_fts MATCH(?) ORDER BY page ASC;";
        String[] selectionArgs = new String[]{ String.valueOf(words) };
        Cursor c = db.rawQuery(query, selectionArgs);
        // A text that is not a valid FTS query throws on the first row; the connection is closed
        // all the same.
        try {
            if(c.moveToFirst()){
                do{
                    try {
                        Favorite favorite = new Favorite();
                        favorite.setArticle_id(c.getInt(c.getColumnIndex("article_id")));
                        favorite.setHeadline(c.getString(c.getColumnIndex("headline")));
                        favorite.setSubhead(c.getString(c.getColumnIndex("subhead")));
                        favorite.setSubheading(c.getString(c.getColumnIndex("subheading")));
                        favorite.setText(c.getString(c.getColumnIndex("text")));
                        favorite.setSignature(c.getString(c.getColumnIndex("signature")));
                        favorite.setPage_number(c.getInt(c.getColumnIndex("page")));
                        articles.add(favorite);
                        // The favorite is already in the list, so if this lookup throws, the
                        // favorite stays in the list without an image path. Each row opens one
                        // more connection here.
                        favorite.setPathImage(getFirstImage(path, favorite.getArticle_id()));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } while (c.moveToNext());
            }
        } finally {
            db.close();
            c.close();
        }
        return articles;
    }

    /**
     * Builds the article from its element rows in ascending priority, each added under its
     * type_id, then adds its signature and images. With no matching rows the article still comes
     * back, with only its id set.
     */
    static public Article loadArticle(String dbPath, int id) {
        Article article = new Article();
        article.setId(id);

        String query;
        String[] selectionArgs;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        query = "SELECT element.content as content, element.priority as priority, element.type_id as type_id, element_type.name as type FROM element INNER JOIN element_type ON element_type.id = element.type_id WHERE article_id = ? ORDER BY priority ASC";

        selectionArgs = new String[]{ String.valueOf(id) };

        Cursor c = db.rawQuery(query, selectionArgs);

        if(c.moveToFirst()){
            do {
                String content = c.getString(c.getColumnIndex("content"));
                article.addElement(c.getInt(c.getColumnIndex("type_id")), content);
            } while (c.moveToNext());
        }

        // Both helpers open their own connections while this connection and its cursor are still
        // open.
        loadSignature(dbPath, article);

        loadArticleImages(dbPath, article);

        db.close();
        c.close();

        return article;
    }

    /**
     * Only the first signature by priority is kept; when there is none, the article's signature is
     * left as it was.
     */
    static private void loadSignature(String dbPath, Article article) {
        Cursor c;
        String query;
        String[] selectionArgs;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        query = "SELECT content FROM signature WHERE article_id = ? ORDER BY priority ASC;";
        selectionArgs = new String[]{ String.valueOf(article.getId()) };

        c = db.rawQuery(query, selectionArgs);
        if(c.moveToFirst()){
            article.setSignature(c.getString(c.getColumnIndex("content")));
        }
        db.close();
        c.close();
    }

    /**
     * Returns the path of the article's image with the lowest priority, or null when the article
     * has none.
     */
    private static String getFirstImage(String dbPath, int article_id){
        Cursor c;
        String query;
        String[] selectionArgs;
        String path = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        query = "SELECT path FROM image WHERE article_id = ? ORDER BY priority ASC;";
        selectionArgs = new String[]{ String.valueOf(article_id) };
        c = db.rawQuery(query, selectionArgs);
        if(c.moveToFirst()){
            path = c.getString(c.getColumnIndex("path"));
        }
        db.close();
        c.close();
        return path;
    }

    /**
     * Adds every image of the article in ascending priority, each with its priority, path and
     * caption.
     */
    static private void loadArticleImages(String dbPath, Article article) {
        Cursor c;
        String query;
        String[] selectionArgs;

        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        query = "SELECT path, caption, priority FROM image WHERE article_id = ? ORDER BY priority ASC;";

        selectionArgs = new String[]{ String.valueOf(article.getId()) };
        c = db.rawQuery(query, selectionArgs);

        if(c.moveToFirst()){
            do {
                String path = c.getString(c.getColumnIndex("path"));
                String caption = c.getString(c.getColumnIndex("caption"));
                article.addImage(c.getInt(c.getColumnIndex("priority")), path, caption);
            } while (c.moveToNext());
        }
        db.close();
        c.close();
    }

    /**
     * Returns element, image, signature and jump geometries in one list ordered by priority. On
     * any exception the rows read so far are returned, which is an empty list if the failure comes
     * before the first row.
     */
    public static LinkedList<Geometry> loadGeometry(String dbPath) {

        LinkedList<Geometry> geometries = new LinkedList<Geometry>();
        SQLiteDatabase db = null;
        Cursor c = null;

        //La query restituisce tutte le geometrie ordinate per priority:
        // se jump è 1 vuol dire che è un jump se 0 vuol dire che è un elemento
        try {
            // The UNION ALL branches are matched by column position, not by name, and the jump
            // column is 0 for element, image and signature rows and 1 for jump rows.
            String query =  "select * from " +
                    "( " +
                    "SELECT TBL_ELEMENT.*, 0 AS 'jump' FROM " +
                    " ( " +
                    "select geometry_element.*, element.article_id from geometry_element inner join element on element.id = geometry_element.element_id " +
                    "union all " +
                    "select geometry_image.*, image.article_id from geometry_image inner join image on image.id = geometry_image.element_id " +
                    "union all " +
                    "select geometry_signature.*, signature.article_id from geometry_signature inner join signature on signature.id = geometry_signature.element_id " +
                    ") as TBL_ELEMENT" +
                    " union all SELECT jump.*, '', 1 as priority, 1 as 'jump' FROM jump) AS TBL_GEOMETRY ORDER BY TBL_GEOMETRY.priority ASC";

            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            c = db.rawQuery(query, null);
            if(c.moveToFirst()) {
                do {
                    // A compound select takes its column names from its first branch, so jump rows
                    // are read through element column names. The value under element_id becomes
                    // the jump's page, and the value under page becomes its destination page.
                    boolean isJump = c.getInt(c.getColumnIndex("jump")) == 1;
                    Geometry geometry;
                    if (isJump) {
                        geometry = new GeometryJump();
                        GeometryJump geometryJump = (GeometryJump) geometry;
                        geometryJump.setPage(c.getInt(c.getColumnIndex("element_id")));
                        geometryJump.setTo_page(c.getInt(c.getColumnIndex("page")));
                    } else {
                        geometry = new GeometryElement();
                        GeometryElement geometryElement = (GeometryElement) geometry;
                        geometryElement.setArticle_id(c.getInt(c.getColumnIndex("article_id")));
                        geometryElement.setElement(c.getInt(c.getColumnIndex("element_id")));
                        geometryElement.setPage(c.getInt(c.getColumnIndex("page")));
                    }
                    geometry.setJump(isJump);
                    geometry.setPriority(c.getInt((c.getColumnIndex("priority"))));
                    geometry.setId(c.getInt((c.getColumnIndex("id"))));
                    geometry.setX(c.getDouble((c.getColumnIndex("x"))));
                    geometry.setY(c.getDouble((c.getColumnIndex("y"))));
                    geometry.setWidth(c.getDouble((c.getColumnIndex("width"))));
                    geometry.setHeight(c.getDouble((c.getColumnIndex("height"))));
                    geometries.add(geometry);
                } while (c.moveToNext());
            }
            db.close();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null) c.close();
            if (db != null) db.close();
        }
        return geometries;
    }

}
