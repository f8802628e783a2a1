/*
 * Rebuilds the phrases content provider from the bundled YAML resource on a background thread. The
 * YAML root maps each language code to a map holding "languages" (language code to that language's
 * name) and "phrases" (section name to key to text). The parsed tree is flattened into a single
 * operation batch: two deletes clear the languages and phrases tables, then one insert follows per
 * non-null entry. applyBatch then sends the whole list to the provider authority. Only
 * RemoteException, OperationApplicationException and IOException are caught, and they are silently
 * dropped.
 */
package de.daldazo.servicenative.translator;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;

import de.daldazo.servicenative.R;
import de.daldazo.servicenative.content.PhrasesContentProvider;
import de.daldazo.servicenative.content.Pinyin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.yaml.snakeyaml.Yaml;

public class TranslatorParser {

    /**
     * Returns at once after queueing the task; the caller gets no result or completion signal.
     */
    public static void parse(final Context context) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Load the YAML file.
                    Yaml yaml = new Yaml();
                    InputStream is = context.getResources().openRawResource(R.raw.translator);
                    HashMap<?, ?> root;
                    // The finally block closes the raw resource stream even when YAML parsing
                    // throws.
                    try {
                        // Yaml.load returns an Object, and SnakeYAML builds mappings as
                        // LinkedHashMap, a HashMap subclass, so this cast holds for a mapping
                        // root.
                        root = (HashMap<?, ?>) yaml.load(is);
                    } finally {
                        is.close();
                    }

                    // Get access to the PhrasesContentProvider.
                    ContentResolver resolver = context.getContentResolver();
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                    // Clear the databases.
                    operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "languages")).build());
                    // The deletes are added before any insert, and the batch runs its operations
                    // in list order, so old rows are cleared before the new ones arrive.
                    operations.add(ContentProviderOperation.newDelete(Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "phrases")).build());

                    // Process each language node.
                    for (Object languageCodeObject : root.keySet()) {
                        String languageCode = languageCodeObject.toString();
                        HashMap<?, ?> languageMap = (HashMap<?, ?>) root.get(languageCodeObject);
                        // Each language contributes its language-name rows and its phrase rows to
                        // the same batch.
                        operations.addAll(parseLanguage(languageCode, languageMap));
                    }

                    // Insert the content into the ContentProvider.
                    resolver.applyBatch(PhrasesContentProvider.AUTHORITY, operations);
                }
                catch (RemoteException ignored) { }
                catch (OperationApplicationException ignored) { }
                catch (IOException ignored) { }

                // Void tasks must return null.
                return null;
            }

        }.execute();
    }

    private static ArrayList<ContentProviderOperation> parseLanguage(String languageCode, HashMap<?, ?> languageMap) {

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();

        // Parse languages.
        HashMap<?, ?> languageList = (HashMap<?, ?>) languageMap.get("languages");
        // Rows for the language names as written in this language.
        list.addAll(parseLanguageTranslations(languageCode, languageList));

        // Parse translations.
        HashMap<?, ?> phrasesMap = (HashMap<?, ?>) languageMap.get("phrases");
        // Rows for this language's phrase texts.
        list.addAll(parsePhrases(languageCode, phrasesMap));

        return list;
    }

    private static ArrayList<ContentProviderOperation> parseLanguageTranslations(String languageCode, HashMap<?, ?> languageMap) {

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
        
        // Get to the languages node.
        for (Object keyLanguageObject : languageMap.keySet()) {
            // A YAML key with no value maps to null and is skipped below.
            Object translation = languageMap.get(keyLanguageObject);

            // Make sure we have a translation...
            if (translation != null) {

                // Build the content URI.
                Uri uri = Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "languages");

                // Build the content values.
                String translationStr = ArabicBrackedOrderer.reorder(translation.toString(), languageCode);
                // Example: under "de", the entry fr with the value "Französisch" gives code fr,
                // language_string "Französisch" and translated_to_code de.
                // TranslatorLanguagesActivity filters on translated_to_code.
                ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                        .withValue("code", keyLanguageObject)
                        .withValue("language_string", translationStr)
                        .withValue("translated_to_code", languageCode)
                        .build();

                // Add the insert operation to the batch.
                list.add(operation);
            }
        }

        return list;
    }

    private static ArrayList<ContentProviderOperation> parsePhrases(String languageCode, HashMap<?, ?> phrasesMap) {

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();

        // Loop through the phrases section names.
        for (Object sectionNameObject : phrasesMap.keySet()) {
            String sectionName = sectionNameObject.toString();
            // Each section's map is cast to HashMap, so every section in the YAML must itself be a
            // mapping.
            list.addAll(parsePhrasesSection(languageCode, sectionName, (HashMap<?, ?>) phrasesMap.get(sectionNameObject)));
        }

        return list;
    }

    private static ArrayList<ContentProviderOperation> parsePhrasesSection(String languageCode, String sectionName, HashMap<?, ?> phrasesMap) {

        ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();

        // Loop through the phrases.
        for (Object translationKeyObject : phrasesMap.keySet()) {
            // The section "greetings" with the key "hello" gives "greetings_hello". The same key
            // in every language links its translations through phrase_id.
            String translationKey = String.format("%s_%s", sectionName, translationKeyObject.toString());
            Object translation = phrasesMap.get(translationKeyObject);

            // Make sure we have a translation...
            if (translation != null) {

                // Build the content URI.
                Uri uri = Uri.withAppendedPath(PhrasesContentProvider.CONTENT_URI, "phrases");

                // Get the first character that should be used to determine the header of the entry, by default the first letter
                // of the value, but for questions an empty character
                String value = ArabicBrackedOrderer.reorder(translation.toString(), languageCode);
                // The first character of the possibly reordered value decides the header, and an
                // empty value falls back to a blank.
                char sortChar = value.length() > 0 ? value.charAt(0) : ' ';

                if ("zh".equals(languageCode)) {
                    // Chinese sort characters are passed through Pinyin.pinyinFirstLetter, and the
                    // result becomes this row's header letter.
                    sortChar = Pinyin.pinyinFirstLetter(sortChar);
                }

                if ("questions".equals(sectionName)) {
                    // Questions always sort under the blank header, even for zh, because this
                    // check runs after the Pinyin step.
                    sortChar = ' ';
                }

                // Build the content values.
                ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                        .withValue("phrase_id", translationKey)
                        .withValue("code", languageCode)
                        .withValue("sort_char", String.valueOf(sortChar))
                        .withValue("value", value)
                        .build();

                // Add the insert operation to the batch.
                list.add(operation);
            }
        }

        return list;
    }
}
