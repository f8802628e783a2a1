/*
 * Turns a JSON reply into one list of provider operations for the documents provider and applies
 * it with a single applyBatch call. For the given type, the stored documents, document-tag links
 * and categories are deleted first. Then categories are added depth-first with their parent ids,
 * and each document is added after its tag links. After the batch, the link table is queried and
 * the result is saved in shared preferences as whether any document has tags. Parse or batch
 * errors are printed and swallowed, and preferences are then left unchanged.
 */
package de.daldazo.servicenative.content;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import de.daldazo.servicenative.Constants;

public class DocumentsHelper {

    /**
     * Stored as main_type on documents and links and as type on categories, so each data set can
     * be cleared and refilled without touching the others.
     */
    public static final int TYPE_OFFERS = 0;
    public static final int TYPE_VWN_OFFERS = 1;
    public static final int TYPE_SERVICE = 2;
    public static final int TYPE_VWN_SERVICE = 3;
    public static final int TYPE_FIRST_MEASURES = 4;

    /**
     * Shared by all calls: insertTagsForDocument sets it while building operations, and
     * insertResponse overwrites it with the query result after the batch has run.
     */
    private static boolean hasTags = false;

    public static void insertResponse(final Context context, final String msg, final int type){

        try{

            // A malformed message throws here, before any operation is built, so nothing is
            // deleted or inserted.
            JSONObject response = new JSONObject(msg);

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // List order is execution order, so the type's old rows are removed before any new row
            // is inserted; a missing categories or documents array adds no inserts, leaving that
            // part of the type empty.
            ops.addAll(clean(context, type));
            ops.addAll(insertCategories(context, response.optJSONArray("categories"), null, type));
            ops.addAll(insertDocuments(context, response.optJSONArray("documents"), type));

            ContentResolver cr = context.getContentResolver();
            cr.applyBatch(DocumentsProvider.AUTHORITY, ops);

            // personal offers exist while any stored document carries a tag
            Cursor tagged = cr.query(Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.TAGS_DOCUMENTS_TABLE), null, null, null, null);
            // The query has no selection, so it counts links of every type, not only the type just
            // stored.
            hasTags = tagged != null && tagged.getCount() > 0;
            if (tagged != null) tagged.close();

            SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
            // commit writes synchronously and returns whether it succeeded; that result is not
            // checked.
            prefs.edit().putBoolean("hasTags", hasTags).commit();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each delete matches only rows whose type column equals the given value; the link table uses
     * its own main type column.
     */
    public static ArrayList<ContentProviderOperation> clean(Context context, int type){

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        String[] selectionArgs = new String[]{String.valueOf(type)};
        Uri documentsUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.DOCUMENTS_TABLE);
        ops.add(ContentProviderOperation.newDelete(documentsUri).withSelection(DocumentsProvider.Documents.KEY_MAIN_TYPE + " = ?", selectionArgs).build());
        Uri joinUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.TAGS_DOCUMENTS_TABLE);
        ops.add(ContentProviderOperation.newDelete(joinUri).withSelection(DocumentsProvider.TagsDocuments.KEY_MAIN_TYPE + " = ?", selectionArgs).build());
        Uri categoriesUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.CATEGORIES_TABLE);
        ops.add(ContentProviderOperation.newDelete(categoriesUri).withSelection(DocumentsProvider.Categories.KEY_TYPE + " = ?", selectionArgs).build());

        return ops;
    }

    /**
     * Walks the tree depth-first, so a parent's operations always come before its children's.
     * Example: [{id:1, categories:[{id:2}]}] yields delete 1, insert 1, delete 2, then insert 2
     * with parent_id 1.
     */
    private static ArrayList<ContentProviderOperation> insertCategories(Context context, JSONArray categoriesArr, Long parentId, int type) {

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        if(categoriesArr != null){
            Uri categoriesUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.CATEGORIES_TABLE);
            for(int i = 0; i < categoriesArr.length(); i++){

                JSONObject category = categoriesArr.optJSONObject(i);

                if(category != null){

                    // optLong gives 0 when id is missing or not a number, so all such categories
                    // share id 0.
                    Long categoryID = category.optLong("id");

                    //Create ContentValues for current category
                    ContentValues categoryValues = new ContentValues();
                    categoryValues.put(DocumentsProvider.Categories.KEY_ID, categoryID);
                    categoryValues.put(DocumentsProvider.Categories.KEY_TITLE, category.optString("title"));
                    // Top-level calls pass a null parent, so parent_id is left unset and stored as
                    // NULL.
                    if(parentId != null){
                        categoryValues.put(DocumentsProvider.Categories.KEY_PARENT_ID, parentId);
                    }
                    categoryValues.put(DocumentsProvider.Categories.KEY_SORT, category.optInt("sort"));
                    categoryValues.put(DocumentsProvider.Categories.KEY_TYPE, type);

                    // Deleting by id first also removes a category with this id stored under
                    // another type or earlier in the same reply, so the insert cannot hit an
                    // existing primary key.
                    ops.add(ContentProviderOperation
                            .newDelete(categoriesUri)
                            .withSelection(DocumentsProvider.Categories.KEY_ID + " = ?", new String[]{String.valueOf(categoryID)})
                            .build());
                    ops.add(ContentProviderOperation
                            .newInsert(categoriesUri)
                            .withValues(categoryValues)
                            .build());

                    //recur if there are subcategories
                    ops.addAll(insertCategories(context, category.optJSONArray("categories"), categoryID, type));

                }

            }
        }

        return ops;
    }

    /**
     * For each document the operations are: delete by id, insert its tag links, then insert the
     * document row.
     */
    private static final ArrayList<ContentProviderOperation> insertDocuments(Context context, JSONArray documentsArr, int type){

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        if(documentsArr != null){
            Uri documentsUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.DOCUMENTS_TABLE);
            for(int i = 0; i < documentsArr.length(); i++){

                JSONObject document = documentsArr.optJSONObject(i);
                if(document != null){

                    ContentValues documentValues = new ContentValues();
                    documentValues.put(DocumentsProvider.Documents.KEY_ID, document.optLong("id"));
                    documentValues.put(DocumentsProvider.Documents.KEY_TITLE, document.optString("title"));
                    documentValues.put(DocumentsProvider.Documents.KEY_TYPE, document.optString("type"));
                    documentValues.put(DocumentsProvider.Documents.KEY_ICON, document.optString("icon"));
                    documentValues.put(DocumentsProvider.Documents.KEY_CONTENT, document.optString("content"));
                    // isNull is true both for a missing key and for JSON null, so such documents
                    // keep category_id NULL rather than 0.
                    if(!document.isNull("categoryId")){
                        documentValues.put(DocumentsProvider.Documents.KEY_CATEGORY_ID, document.optLong("categoryId"));
                    }
                    documentValues.put(DocumentsProvider.Documents.KEY_SORT, document.optInt("sort"));
                    documentValues.put(DocumentsProvider.Documents.KEY_MAIN_TYPE, type);

                    // Removes a document with the same id under any type, so the insert below
                    // cannot clash on the primary key.
                    ops.add(ContentProviderOperation
                            .newDelete(documentsUri)
                            .withSelection(DocumentsProvider.Documents.KEY_ID + " = ?", new String[]{String.valueOf(document.optLong("id"))})
                            .build());

                    ops.addAll(insertTagsForDocument(document, type));

                    ops.add(ContentProviderOperation
                            .newInsert(documentsUri)
                            .withValues(documentValues)
                            .build());

                }

            }
        }

        return ops;

    }

    /**
     * Adds one link row per array entry: duplicate entries give duplicate rows, and non-numeric
     * entries become tag 0 through optInt. The link's own primary key is omitted, so SQLite
     * assigns it.
     */
    private static ArrayList<ContentProviderOperation> insertTagsForDocument(JSONObject document, int type){

        Uri tagsDocumentsUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, DocumentsProvider.TAGS_DOCUMENTS_TABLE);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        JSONArray tagsArr = document.optJSONArray("tags");
        if(tagsArr != null && tagsArr.length() > 0){
            // Only records that a tag was seen while building; the saved value comes from the
            // query in insertResponse.
            hasTags = true;
            for(int i = 0; i < tagsArr.length(); i++){
                int tagID = tagsArr.optInt(i);

                ContentValues values = new ContentValues();
                values.put(DocumentsProvider.TagsDocuments.KEY_DOCUMENT_ID, document.optLong("id"));
                values.put(DocumentsProvider.TagsDocuments.KEY_TAG_ID, tagID);
                values.put(DocumentsProvider.TagsDocuments.KEY_MAIN_TYPE, type);
                ops.add(ContentProviderOperation.newInsert(tagsDocumentsUri).withValues(values).build());

            }
        }

        return ops;
    }

}
