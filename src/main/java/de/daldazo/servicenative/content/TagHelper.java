/*
 * Replaces the stored tag tree of one brand with a tree parsed from a JSON array, writing through
 * DocumentsProvider's tags URI. insertResponse builds one list of operations: first a brand-wide
 * delete from clean, then, for each JSON object taken recursively, a delete by id followed by an
 * insert. The whole list goes to applyBatch in one call. Any exception during parsing or applying
 * is printed and dropped, so the caller gets no error.
 */
package de.daldazo.servicenative.content;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagHelper {
	
	/**
	 * These are the keys read from each JSON tag object.
	 */
	public static final String JSON_KEY_ID = "id";
	public static final String JSON_KEY_TITLE = "title";
	public static final String JSON_KEY_TYPE = "type";
	public static final String DEFAULT_TYPE = "model";
	public static final String JSON_KEY_CHILDREN = "children";
	
	public static final String JSON_VALUE_PKW = "PKW";
	/**
	 * These codes are what is stored in brand_tag, and clean and insertTag must use the same pair.
	 */
	public static final String BRAND_VALUE_PKW = "V";
	public static final String JSON_VALUE_VWN = "VWN";
	public static final String BRAND_VALUE_VWN = "C";

	public static void insertResponse(Context c, String json, int method) {
		
		try {
			JSONArray array = new JSONArray(json);
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			// clear all tags of this family
			operations.addAll(clean(c, method));
			
			// insert objects recursively
			operations.addAll(insertTags(c, array, -1));
			
			ContentResolver resolver = c.getContentResolver();
			// Operations run in list order, so the brand delete comes before the inserts it must
			// not remove.
			resolver.applyBatch(DocumentsProvider.AUTHORITY, operations);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all tags of one brand: method 2 selects the commercial
	 * vehicles, any other value the passenger cars.
	 */
	private static ArrayList<ContentProviderOperation> clean(Context c, int method) {
		
		// A method of 2 deletes rows with brand "C". Any other value, such as 0 or 1, deletes rows
		// with brand "V".
		String brand = method == 2 ? BRAND_VALUE_VWN : BRAND_VALUE_PKW;
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Uri contentUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, "tags");
		operations.add(ContentProviderOperation.newDelete(contentUri).withSelection("brand_tag = ?", new String[] {brand}).build());
		
		return operations;
	}
	
	/**
	 * A parent of -1 marks top-level tags; nested calls pass the id of the enclosing tag.
	 */
	private static ArrayList<ContentProviderOperation> insertTags(Context c, JSONArray array, long parent) {
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		if(array != null) {
			Uri contentUri = Uri.withAppendedPath(DocumentsProvider.CONTENT_URI, "tags");
			
			for(int i = 0; i < array.length(); i++) {
				
				JSONObject object = array.optJSONObject(i);
				ArrayList<ContentProviderOperation> tags = insertTag(c, object, contentUri, parent);
				operations.addAll(tags);
			}
		}
		return operations;
	}
	
	private static ArrayList<ContentProviderOperation> insertTag(Context c, JSONObject object, Uri contentUri, long parent) {
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		ContentValues values = new ContentValues();
		// optLong yields 0 when the id is missing or not numeric.
		long id = object.optLong(JSON_KEY_ID);
		values.put("_id_tag", id);
		values.put("title_tag", object.optString(JSON_KEY_TITLE));
		// The brand comes from each object's own type, not from method. A type of "VWN" gives "C",
		// and anything else, including a missing type, gives "V".
		values.put("brand_tag", JSON_VALUE_VWN.equals(object.optString(JSON_KEY_TYPE)) ? BRAND_VALUE_VWN : BRAND_VALUE_PKW);
		values.put("type_tag", DEFAULT_TYPE);
		values.put("parent_tag", parent);
		
		// The delete by id comes before the insert, so a tag id that is already stored is replaced
		// rather than duplicated.
		operations.add(ContentProviderOperation.newDelete(contentUri).withSelection("_id_tag = ?", new String[] {String.valueOf(id)}).build());
		operations.add(ContentProviderOperation.newInsert(contentUri).withValues(values).build());

		// check and insert the children
		JSONArray children = object.optJSONArray(JSON_KEY_CHILDREN);
		if(children != null && children.length() > 0) {
			// Children receive this tag's id as their parent. Their operations follow the parent's
			// own, so the list is in depth-first order.
			operations.addAll(insertTags(c, children, id));
		}
		
		return operations;
	}
}
