/*
 * Exposes the document, category, tag and document-tag link tables through a provider built on
 * simpleprovider's AbstractProvider. Each table is declared by a nested class whose annotated
 * constants name its columns. Schema version 2 added the tags and link tables, and the upgrade
 * creates them from those annotations by reflection. A query path with one segment goes to the
 * base class; a longer path lists several tables in the FROM clause, and the caller's selection
 * supplies the join conditions.
 */
package de.daldazo.servicenative.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import de.triplet.simpleprovider.AbstractProvider;
import de.triplet.simpleprovider.Column;
import de.triplet.simpleprovider.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DocumentsProvider extends AbstractProvider {

    public static final String AUTHORITY = "de.daldazo.service.documents";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final String CATEGORIES_TABLE = "categories";
    public static final String DOCUMENTS_TABLE = "documents";
    public static final String TAGS_TABLE = "tags";
    public static final String TAGS_DOCUMENTS_TABLE = "tags_documents";

    public static final Uri DOCUMENTS_TABLE_URI = Uri.withAppendedPath(CONTENT_URI, DOCUMENTS_TABLE);
    public static final Uri TAGS_TABLE_URI = Uri.withAppendedPath(CONTENT_URI, TAGS_TABLE);
    public static final Uri TAGS_DOCUMENTS_TABLE_URI = Uri.withAppendedPath(CONTENT_URI, TAGS_DOCUMENTS_TABLE);

    /**
     * A path with several segments is read as a table list: this URI queries documents and
     * tags_documents together, and the next one adds tags.
     */
    public static final Uri TAGS_DOCUMENTS_TABLE_JOIN_DOCUMENTS_TABLE_URI = Uri.withAppendedPath(DOCUMENTS_TABLE_URI, TAGS_DOCUMENTS_TABLE);
    public static final Uri TAGS_DOCUMENTS_TABLE_JOIN_DOCUMENTS_TABLE_JOIN_TAGS_TABLE_URI = Uri.withAppendedPath(TAGS_DOCUMENTS_TABLE_JOIN_DOCUMENTS_TABLE_URI, TAGS_TABLE);

    public static final String TYPE_PDF = "pdf_type";
    public static final String TYPE_LINK = "link_type";
    public static final String TYPE_SYMBOL = "symbol_type";

    @Override
    protected String getAuthority() {
        return AUTHORITY;
    }

    @Override
    protected int getSchemaVersion() {
        // Raising this needs a matching step in onUpgrade.
        return 2;
    }

    @Override
    protected void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        // Runs only when an upgrade crosses from below 2 to 2 or above, so the two new tables are
        // created once.
        if(oldVersion < 2 && newVersion >= 2){
            createTable(db, TAGS_TABLE, Tags.class);
            createTable(db, TAGS_DOCUMENTS_TABLE, TagsDocuments.class);
        }
    }

    private void createTable(final SQLiteDatabase db, final String tableName, final Class<?> tableClass) {
        List<String> columns = new ArrayList<String>();

        final Field[] fields = tableClass.getFields();
        for (Field field : fields) {
            final Column column = field.getAnnotation(Column.class);
            if (column != null)
                try {
                columns.add(field.get(null) + " " + column.value() + (column.primaryKey() ? " PRIMARY KEY" : ""));
            } catch (final Exception e) {
                // A field that cannot be read is logged and left out of the table; the upgrade
                // goes on.
                Log.e("", "Error accessing " + field, e);
            }
        }

        // Create table from the @Column annotated fields of the class
        final String sql = "CREATE TABLE " + tableName + " ("
                + TextUtils.join(", ", columns) + ");";
        db.execSQL(sql);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {

        Cursor cursor;
        final List<String> pathSegments = uri.getPathSegments();
        // Each segment must be one of the four table names, so the FROM list is built only from
        // these constants.
        if(pathSegments.size() > 1){
            for(String segment : pathSegments){
                if(!isKnownTable(segment)){
                    throw new IllegalArgumentException("Unknown URI " + uri);
                }
            }
            // Example: documents/tags_documents becomes FROM documents,tags_documents; without a
            // selection this returns every pairing of rows.
            final String tableName = toCommaSeparatedList(pathSegments.toArray(new String[pathSegments.size()]));
            cursor = mDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            // Lets the cursor watch the queried URI for change notifications.
            if(null != cursor)
                cursor.setNotificationUri(getContentResolver(), uri);
        } else {
            cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }

    private static boolean isKnownTable(String name) {
        return CATEGORIES_TABLE.equals(name)
                || DOCUMENTS_TABLE.equals(name)
                || TAGS_TABLE.equals(name)
                || TAGS_DOCUMENTS_TABLE.equals(name);
    }

    private String toCommaSeparatedList(String[] strings) {
        // Returns * for null; the caller here always passes at least two names.
        if(strings == null)
            return "*";
        final StringBuilder builder = new StringBuilder(strings[0]);
        for(int index = 1; index < strings.length; index++){
            builder.append("," + strings[index]);
        }
        return builder.toString();
    }

    private ContentResolver getContentResolver(){
        final Context context = getContext();
        // Null only when the provider has no context.
        return context == null ? null : context.getContentResolver();
    }

    /**
     * parent_id holds the _id of the enclosing category and is unset at top level; type holds the
     * DocumentsHelper type constant.
     */
    @Table(CATEGORIES_TABLE)
    public static final class Categories {

        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String KEY_ID = "_id";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_TITLE = "title";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_PARENT_ID = "parent_id";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_SORT = "sort";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_TYPE = "type";
    }

    /**
     * type stores the reply's own type string, while main_type stores the DocumentsHelper type
     * that clean uses to clear rows.
     */
    @Table(DOCUMENTS_TABLE)
    public static final class Documents {

        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String KEY_ID = "_id";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_TITLE = "title";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_TYPE = "type";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_ICON = "icon";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_CONTENT = "content";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_CATEGORY_ID = "category_id";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_SORT = "sort";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_MAIN_TYPE = "main_type";
    }

    /**
     * Its column names end in _tag, so they differ from the documents columns _id and title when
     * both tables appear in one FROM list.
     */
    @Table(TAGS_TABLE)
    public static final class Tags{

        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String KEY_ID = "_id_tag";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_TITLE = "title_tag";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_BRAND = "brand_tag";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_PARENT = "parent_tag";

        @Column(Column.FieldType.TEXT)
        public static final String KEY_TYPE = "type_tag";

    }

    /**
     * Links document_id to tag_id; _id_join and main_type_join differ from the documents columns
     * for the same reason, so a joined query can name them without table prefixes.
     */
    @Table(TAGS_DOCUMENTS_TABLE)
    public static final class TagsDocuments{

        @Column(value = Column.FieldType.INTEGER, primaryKey = true)
        public static final String KEY_ID = "_id_join";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_DOCUMENT_ID = "document_id";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_TAG_ID = "tag_id";

        @Column(Column.FieldType.INTEGER)
        public static final String KEY_MAIN_TYPE = "main_type_join";

    }

}
