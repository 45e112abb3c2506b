/*
 * Resolves user-facing strings, by key or by resource id, against a downloaded translation map for
 * the configured country language, and falls back to the bundled string resources when no
 * translation is available. Every lookup first checks whether the configured language code differs
 * from the one currently loaded. If it does, the TextView or listener is queued as a
 * PendingUpdate, and a throttled network LanguageRequest is started or reused. In parallel, an
 * AsyncTask reads stored translations for that language. Whichever source delivers first sets
 * translations and currentLanguage and replays the queue. The network callback then empties the
 * queue. translateKey only finds entries after loadResourceIds has filled resourceIds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.TextView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CountryLocalData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;

/**
 * A single shared instance through getInstance. It is its own ResponseListener, so language
 * responses land in onSuccess or onError.
 */
public class Translator implements ResponseListener<HashMap<String, String>> {
   private static Translator instance;
   /**
    * Maps the displayed text of every string resource whose entry name starts with NEXTGEN to its
    * id. If two resources share the same text, the one enumerated later overwrites the earlier id.
    */
   private static HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();
   private TranslationLoader loader;
   private HashMap<String, String> translations;
   private String currentLanguage;
   /**
    * Views and listeners waiting for the translations of a new language. Every access synchronizes
    * on this list itself.
    */
   private final ArrayList<PendingUpdate> pendingUpdates = new ArrayList<PendingUpdate>();
   private LanguageRequest request;
   /**
    * False while a request is in flight and true once onSuccess or onError has run. shouldReload
    * reads it to tell a pending request from a finished one.
    */
   private boolean loaded = false;

   public interface UpdateListener {
      void onTextReady(String value);
   }

   protected Translator() {
   }

   /**
    * Enumerates the generated R.string fields and resolves each one by name. Because the map is
    * keyed by resolved text, translateKey can map shown text back to its resource. Clearing first
    * drops text from an earlier locale.
    */
   public static void loadResourceIds(Context context) {
      resourceIds.clear();

      final Field[] fields = com.global.hellofood.android.R.string.class.getFields();
      final String packageName = context.getPackageName();
      final Resources resources = context.getResources();

      if (resources != null) {
         for (Field f : fields) {
            int id = resources.getIdentifier(f.getName(), "string", packageName);
            if (id > 0) {
               String entryName = resources.getResourceEntryName(id);
               if (entryName != null && entryName.startsWith("NEXTGEN")) {
                  try {
                     String target = context.getString(id);
                     resourceIds.put(target, id);
                  } catch (Resources.NotFoundException e) {
                     // this shouldn't happen
                  }
               }
            }
         }
      }
   }

   public static Translator getInstance() {
      if (instance == null) {
         instance = new Translator();
      }
      return instance;
   }

   /**
    * Asks shouldReload to start a request for the configured language code. Does nothing when no
    * country data or language is set.
    */
   public void reload(LoadingEvents.LoadingListener listener) {
      CountryLocalData d1 = AppConfig.getCountryData();
      if (d1 != null && d1.getLanguage() != null) {
         instance.shouldReload(listener, d1.getLanguage().getCode());
      }
   }

   private void addPendingUpdate(PendingUpdate pendingUpdate) {
      synchronized (pendingUpdates) {
         // PendingUpdate does not override equals, so this only skips re-adding the very same
         // object.
         if (!pendingUpdates.contains(pendingUpdate)) {
            pendingUpdates.add(pendingUpdate);
         }
      }
   }

   /**
    * Matches by reference on both view and listener, so a null view with a given listener matches
    * only entries whose view is also null. Matches are collected first and removed afterwards,
    * because removing inside the for-each would throw ConcurrentModificationException.
    */
   public void removePendingUpdates(TextView view, UpdateListener listener){
      ArrayList<PendingUpdate> removeNotifications = null;
      synchronized (pendingUpdates) {
         for (PendingUpdate pendingUpdate : pendingUpdates) {
            PendingUpdate update = pendingUpdate;
            if (view == update.view && listener == update.listener) {
               if (removeNotifications == null) {
                  removeNotifications = new ArrayList<PendingUpdate>();
               }
               removeNotifications.add(update);
            }
         }
         if (removeNotifications != null) {
            pendingUpdates.removeAll(removeNotifications);
         }
      }
   }

   /**
    * When the arguments do not fit the template, the unformatted template is returned. Null args
    * leave the text untouched.
    */
   private String formatString(String translation, Object... args) {
      if (translation != null && args != null) {
         try {
            translation = String.format(translation, args);
         } catch (IllegalFormatException e) {
            // ignore, probably arguments did not match
         }
      }
      return translation;
   }

   private String setTextFormatted(TextView tv, String translation, Object... args) {
      if (translation != null && tv != null) {
         translation = formatString(translation, args);
         tv.setText(translation);
      }
      return translation;
   }

   /**
    * A null return means no language is configured, no map is loaded yet, or the key is absent,
    * and it tells callers to fall back.
    */
   private String lookupTranslation(String key) {
      String translation = null;
      final CountryLocalData data = AppConfig.getCountryData();
      if (data != null && data.getLanguage() != null && translations != null && translations.containsKey(key)) {
         translation = translations.get(key);
      }
      return translation;
   }

   /**
    * Acts only when the configured language code differs from currentLanguage. Once that language
    * is loaded, this method does nothing.
    */
   private void ensureTranslations(Context context, final UpdateListener listener, final TextView tv, final String key, final Object... args) {
      final CountryLocalData data = AppConfig.getCountryData();
      if (data != null && data.getLanguage() != null && !data.getLanguage().getCode().equals(currentLanguage)) {
         final String currentLangSnapshot = data.getLanguage().getCode();

         LoadingEvents.LoadingListener loadingListener = null;
         if (context instanceof LoadingEvents.LoadingListener) {
            loadingListener = (LoadingEvents.LoadingListener) context;
         }

         PendingUpdate pendingUpdate = null;
         if (listener != null || tv != null) {
            // Queued before shouldReload, so a response arriving for the new request can already
            // find it.
            pendingUpdate = new PendingUpdate(tv, listener, key, args);
            addPendingUpdate(pendingUpdate);
         }

         boolean reloading = shouldReload(loadingListener, data.getLanguage().getCode());

         // No reload is needed, so nothing will replay this entry. Dropping it keeps the queue
         // from holding the view.
         if (!reloading && pendingUpdate != null) {
            // nevermind, no need to translate the string
            synchronized (pendingUpdates) {
               pendingUpdates.remove(pendingUpdate);
            }
         }

         // In parallel, load stored translations for the language from PreferencesStore. A loader for
         // another language is cancelled so only one runs.
         if (loader == null || !loader.language.equals(currentLangSnapshot)) {
            if (loader != null) {
               loader.cancel(true);
            }

            loader = new TranslationLoader(currentLangSnapshot);
            loader.execute(new Void[]{null});
         }
      }
   }

   /**
    * The lookup uses whatever map is loaded now, which may still be the previous language's, while
    * a reload proceeds. The tv text is set from the unformatted translation, but the raw
    * translation is returned.
    */
   private String resolveAndShow(Context context, TextView tv, UpdateListener listener, String key, Object... args) {
      ensureTranslations(context, listener, tv, key, args);
      String text = lookupTranslation(key);
      setTextFormatted(tv, text, args);
      return text;
   }

   private String resolveById(Context context, TextView tv, UpdateListener listener, int id, Object... args) {
      final String key = resourceName(context, id);
      return resolveAndShow(context, tv, listener, key, args);
   }

   /**
    * Returns null for a null context or an id with no resource entry.
    */
   private String resourceName(Context context, int id) {
      String key = null;
      if (context != null) {
         try {
            key = context.getResources().getResourceEntryName(id);
         } catch (Resources.NotFoundException e) {
            // not really possible
         }
      }
      return key;
   }

   /**
    * Here key is display text, not a resource name. For example, text registered by
    * loadResourceIds becomes its entry name and is translated. Text that is unregistered or
    * untranslated is returned unchanged. No view is updated; the listener may be queued for later.
    */
   public String translateKey(Context context, final UpdateListener listener, String key) {
      String original = key;

      if (context == null) {
         context = FoodpandaApplication.getContext();
      }

      Integer id = resourceIds.get(key);
      if (id != null) {
         key = resourceName(context, id);
         String text = resolveAndShow(context, null, listener, key, (Object[]) null);
         if (text != null) {
            original = text;
         }
      }

      return original;
   }

   public String getText(Context context, TextView tv, UpdateListener listener, String key) {
      return getTextFormatted(context, tv, listener, key, true, (Object[]) null);
   }

   public String getTextWithFlag(Context context, TextView tv, UpdateListener listener, String key, boolean forceNotify) {
      return getTextFormatted(context, tv, listener, key, forceNotify, (Object[]) null);
   }

   public String getTextById(Context context, TextView tv, UpdateListener listener, int id) {
      return getTextByIdFormatted(context, tv, listener, id, (Object[]) null);
   }

   /**
    * When no translation exists yet, the bundled resource with the same name is used. The listener
    * is told about that fallback only when forceNotify is set; otherwise the queued PendingUpdate
    * notifies it once translations arrive.
    */
   public String getTextFormatted(Context context, TextView tv, UpdateListener listener, String key, boolean forceNotify, Object... args) {
      if (context == null) {
         context = FoodpandaApplication.getContext();
      }

      String text = resolveAndShow(context, tv, listener, key, args);

      // notify only if it was available
      // else the update listener will schedule the update later
      boolean lookupSucceded = text != null;

      if (text == null) {
         // fallback to normal string if the translation cannot be retrieved
         // or loading is not supported or if had never been set
         Resources res = context.getResources();
         // getIdentifier returns 0 for an unknown name, and getString(0) then throws
         // NotFoundException. That exception is caught, so text stays null and nothing is shown or
         // notified.
         int id = res.getIdentifier(key, "string", context.getPackageName());

         try {
            text = context.getString(id);
         } catch (Resources.NotFoundException e) {
            // pass
         }
      }

      if (text != null) {
         // Formats once here and passes null args on, so the text is not formatted a second time.
         text = formatString(text, args);
         setTextFormatted(tv, text, (Object[]) null);

         if (listener != null && (lookupSucceded || forceNotify)) {
            listener.onTextReady(text);
         }
      }

      return text;
   }

   /**
    * Unlike getTextFormatted, this always notifies the listener when any text is found, including
    * the bundled fallback.
    */
   public String getTextByIdFormatted(Context context, TextView tv, UpdateListener listener, int id, Object... args) {
      if (context == null) {
         context = FoodpandaApplication.getContext();
      }

      String text = resolveById(context, tv, listener, id, args);

      if (text == null) {
         try {
            text = context.getString(id);
         } catch (Resources.NotFoundException e) {
            // pass
         }
      }

      if (text != null) {
         text = formatString(text, args);
         setTextFormatted(tv, text, (Object[]) null);

         if (listener != null) {
            listener.onTextReady(text);
         }
      }

      return text;
   }

   /**
    * Starts a new request when there is none, its language differs, it was cancelled, or it
    * finished more than 60000 ms ago. For example, a request that finished and started at t is
    * reused until t+60000 and replaced after that. It returns true for a new request and true for
    * an unfinished one. It returns false only after a finished request for this language within
    * the last 60 s, including one that ended in onError.
    */
   private boolean shouldReload(LoadingEvents.LoadingListener listener, String country) {
      boolean reloading = false;

      // wait 60 seconds before reloading languages
      if (request == null || !request.getLanguageId().equals(country) || (loaded && request.getStartTime() < System.currentTimeMillis() - 60000) || request.isCanceled()) {
         // Other requests tagged languages are cancelled, so only the newest response updates the
         // state.
         AppInfo.cancelRequestsByTag("languages");
         if (request != null) {
            request.cancel();
         }

         request = new LanguageRequest(country, listener, this);
         request.setTag("languages");
         loaded = false;
         request.send();

         reloading = true;
      } else if (request == null || !request.getLanguageId().equals(country) || request.isCanceled() || !loaded) {
         // request still pending
         reloading = true;
      }

      return reloading;
   }

   /**
    * Does nothing while translations is still null, so entries are never applied against a missing
    * map.
    */
   private synchronized void notifyPending(ArrayList<PendingUpdate> notifications) {
      if (notifications != null && notifications.size() > 0 && translations != null) {
         for (PendingUpdate pendingUpdate : notifications) {
            pendingUpdate.apply();
         }
      }
   }

   @Override
   public void onSuccess(HashMap<String, String> result) {
      if (request != null) {
         translations = result;
         currentLanguage = request.getLanguageId();
         synchronized (pendingUpdates) {
            // Applies a copy of the queue so the list is not iterated while other code changes it.
            notifyPending((ArrayList<PendingUpdate>) pendingUpdates.clone());
         }
         request.hideProgress();
      }

      loaded = true;

      synchronized (pendingUpdates) {
         pendingUpdates.clear();
      }
   }

   @Override
   public void onError(ApiError error) {
      // Clearing the queue leaves waiting views with their fallback text. Setting loaded makes
      // shouldReload wait 60 s before retrying.
      request.hideProgress();

      loaded = true;

      synchronized (pendingUpdates) {
         pendingUpdates.clear();
      }

   }

   /**
    * Remembers the view, listener, key and format arguments of a lookup made before the new
    * language's translations arrived.
    */
   class PendingUpdate {
      private final TextView view;
      private final UpdateListener listener;
      private final String key;
      private final Object[] args;

      public PendingUpdate(TextView pView, UpdateListener pListener, String pKey, Object... pArgs) {
         this.view = pView;
         this.key = pKey;
         this.args = pArgs;
         this.listener = pListener;
      }

      /**
       * Reads the map in place at apply time. A key missing there yields null, which leaves the
       * view alone and skips the listener.
       */
      private void apply() {

         String text = translations.get(key);
         text = formatString(text, args);
         setTextFormatted(view, text, (Object[]) null);

         if (text != null && listener != null) {
            listener.onTextReady(text);
         }

      }
   }

   /**
    * Reads translations stored for one language off the main thread. ensureTranslations cancels it
    * when another language is requested.
    */
   class TranslationLoader extends AsyncTask<Void, Void, HashMap<String, String>> {
      private String language;

      public TranslationLoader(String language) {
         this.language = language;
      }

      @Override
      protected HashMap<String, String> doInBackground(Void... voids) {
         return PreferencesStore.getTranslations(language);
      }

      @Override
      protected void onPostExecute(HashMap<String, String> result) {
         super.onPostExecute(result);

         // A loader cancelled by a language switch must not install its outdated result.
         if (!isCancelled()) {
            if (AppConfig.getCountryData() != null && AppConfig.getCountryData().getLanguage() != null) {
               // Applies only if something was stored, is still not current and still matches the
               // configured language, so a late or empty stored load cannot replace newer data. The
               // queue is kept for the network response.
               if (result != null && !language.equals(currentLanguage) && language.equals(AppConfig.getCountryData().getLanguage().getCode())) {
                  translations = result;
                  currentLanguage = language;

                  synchronized (pendingUpdates) {
                     notifyPending((ArrayList<PendingUpdate>) pendingUpdates.clone());
                  }
               }
            }
         }

      }
   }
}
